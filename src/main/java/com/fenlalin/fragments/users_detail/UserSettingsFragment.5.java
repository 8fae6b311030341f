package com.fenlalin.fragments.users_detail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserSettingsFragment extends Fragment {

    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.lblBedTimeMonday)
    TextView lblBedTimeMonday;
    @BindView(R.id.lblBedTimeTuesday)
    TextView lblBedTimeTuesday;
    @BindView(R.id.lblBedTimeWednesday)
    TextView lblBedTimeWednesday;
    @BindView(R.id.lblBedTimeThursday)
    TextView lblBedTimeThursday;
    @BindView(R.id.lblBedTimeFriday)
    TextView lblBedTimeFriday;
    @BindView(R.id.lblBedTimeSaturday)
    TextView lblBedTimeSaturday;
    @BindView(R.id.lblBedTimeSunday)
    TextView lblBedTimeSunday;
    @BindView(R.id.lblHomeWorkMonday)
    TextView lblHomeWorkMonday;
    @BindView(R.id.lblHomeWorkTuesday)
    TextView lblHomeWorkTuesday;
    @BindView(R.id.lblHomeWorkWednesday)
    TextView lblHomeWorkWednesday;
    @BindView(R.id.lblHomeWorkThursday)
    TextView lblHomeWorkThursday;
    @BindView(R.id.lblHomeWorkFriday)
    TextView lblHomeWorkFriday;
    @BindView(R.id.lblHomeWorkSaturday)
    TextView lblHomeWorkSaturday;
    @BindView(R.id.lblHomeWorkSunday)
    TextView lblHomeWorkSunday;

    @BindView(R.id.imgUser)
    ImageView imgUser;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;

    Activity thisActivity;
    /**
     * An empty profile_picture means no picture is set, which drops "Remove profile picture" from
     * the chooser.
     */
    String profile_picture = "";
    String user_id = "";
    private String mCurrentPhotoPath;

    List<String> lstBedtimeEnabledDays = new ArrayList();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList();
    boolean valueChanged = false;

    /**
     * Every bedtime label is reset to transparent and "not_selected" first, so a day absent from
     * the list loses any earlier highlight. Codes are matched case-sensitively against M, Tu, W,
     * Th, F, Sa and Su. Unknown codes are ignored, duplicates change nothing, and an empty list
     * leaves all seven unselected. Entries must not be null. The tag carries the selection state
     * alongside the background.
     */
    void setUpBedTimeDays(List<String> lstBedtimeEnabledDays) {
        lblBedTimeMonday.setBackgroundResource(R.color.transparent);
        lblBedTimeTuesday.setBackgroundResource(R.color.transparent);
        lblBedTimeWednesday.setBackgroundResource(R.color.transparent);
        lblBedTimeThursday.setBackgroundResource(R.color.transparent);
        lblBedTimeFriday.setBackgroundResource(R.color.transparent);
        lblBedTimeSaturday.setBackgroundResource(R.color.transparent);
        lblBedTimeSunday.setBackgroundResource(R.color.transparent);

        lblBedTimeMonday.setTag("not_selected");
        lblBedTimeTuesday.setTag("not_selected");
        lblBedTimeWednesday.setTag("not_selected");
        lblBedTimeThursday.setTag("not_selected");
        lblBedTimeFriday.setTag("not_selected");
        lblBedTimeSaturday.setTag("not_selected");
        lblBedTimeSunday.setTag("not_selected");


        for (int i = 0; i < lstBedtimeEnabledDays.size(); i++) {
            if (lstBedtimeEnabledDays.get(i).equals("M")) {
                lblBedTimeMonday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeMonday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Tu")) {
                lblBedTimeTuesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeTuesday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("W")) {
                lblBedTimeWednesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeWednesday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Th")) {
                lblBedTimeThursday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeThursday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("F")) {
                lblBedTimeFriday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeFriday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Sa")) {
                lblBedTimeSaturday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeSaturday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Su")) {
                lblBedTimeSunday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeSunday.setTag("selected");
            }
        }

    }


    /**
     * Same rules as setUpBedTimeDays, applied to the homework labels.
     */
    void setUpHomeWorkTimeDays(List<String> lstHomeworkTimeEnabledDays) {
        lblHomeWorkMonday.setBackgroundResource(R.color.transparent);
        lblHomeWorkTuesday.setBackgroundResource(R.color.transparent);
        lblHomeWorkWednesday.setBackgroundResource(R.color.transparent);
        lblHomeWorkThursday.setBackgroundResource(R.color.transparent);
        lblHomeWorkFriday.setBackgroundResource(R.color.transparent);
        lblHomeWorkSaturday.setBackgroundResource(R.color.transparent);
        lblHomeWorkSunday.setBackgroundResource(R.color.transparent);
        lblHomeWorkMonday.setTag("not_selected");
        lblHomeWorkTuesday.setTag("not_selected");
        lblHomeWorkWednesday.setTag("not_selected");
        lblHomeWorkThursday.setTag("not_selected");
        lblHomeWorkFriday.setTag("not_selected");
        lblHomeWorkSaturday.setTag("not_selected");
        lblHomeWorkSunday.setTag("not_selected");

        for (int i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
            if (lstHomeworkTimeEnabledDays.get(i).equals("M")) {
                lblHomeWorkMonday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkMonday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Tu")) {
                lblHomeWorkTuesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkTuesday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("W")) {
                lblHomeWorkWednesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkWednesday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Th")) {
                lblHomeWorkThursday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkThursday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("F")) {
                lblHomeWorkFriday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkFriday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Sa")) {
                lblHomeWorkSaturday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkSaturday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Su")) {
                lblHomeWorkSunday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkSunday.setTag("selected");
            }
        }

    }


    void showImageChooser() {
        try {
            final ArrayList<String> filterItems = new ArrayList<>();
            filterItems.add("Take a picture");
            filterItems.add("Choose from Gallery");
            // Item indices depend on this list. Without a picture it is camera, gallery, Cancel;
            // with one it is camera, gallery, Remove, Cancel. So index 2 means Remove only when
            // there are four items, and index 3 needs no branch because dismissing is all Cancel
            // does.
            if (profile_picture.length() == 0) {
                filterItems.add("Cancel");
            } else {
                filterItems.add("Remove profile picture");
                filterItems.add("Cancel");
            }

            CharSequence[] cs = filterItems.toArray(new CharSequence[filterItems.size()]);

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(thisActivity);
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                // 12401 and 12402 must match the cases in
                                // onRequestPermissionsResult, which resume the chosen action once
                                // permission is granted.
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 12401);
                            }

                        } else {
                            performUserCameraAction();
                        }
                    } else if (item == 1) {
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12402);
                            }
                        } else {
                            performUserGalleryAction();
                        }
                    } else if (item == 2) {
                        // with three items the third one is "Cancel"
                        if (filterItems.size() != 3) {
                            // Removing the picture counts as an edit, so the save button is
                            // enabled before the image is reset.
                            valueChanged = true;
                            enableSaveButton();

                            profile_picture = "";
                            // The user_0 and user_1 profiles fall back to fixed artwork, with the
                            // edit icon hidden and the name locked. Any other user gets the guest
                            // image.
                            if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
                                imgEdit.setVisibility(View.INVISIBLE);
                                imgUser.setImageResource(R.drawable.guest);
                                txtUserName.setEnabled(false);
                            } else if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
                                imgEdit.setVisibility(View.INVISIBLE);
                                imgUser.setImageResource(R.drawable.family);
                                txtUserName.setEnabled(false);
                            } else {
                                imgUser.setImageResource(R.drawable.guest);
                            }
                        }
                    }

                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // requestWindowFeature must run before show(), since a window feature cannot be
            // requested once the dialog's content exists.
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void performUserCameraAction() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            File f = setUpPhotoFile();
            // The path is kept so the result handled under request code 1337 can find the
            // full-size image the camera writes to EXTRA_OUTPUT.
            mCurrentPhotoPath = f.getAbsolutePath();

            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for this app, or getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName() + ".provider", f);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        } catch (IOException e) {
            e.printStackTrace();
        }

        startActivityForResult(cameraIntent, 1337);

    }

    void performUserGalleryAction() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Gallery picks come back under request code 1234.
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 12401: {
                // An interrupted permission request delivers empty arrays, so the length is
                // checked before grantResults[0] is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    performUserCameraAction();
                    return;
                }

                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "", "Camera permission need to capture image for user image", thisActivity.getResources().getString(R.string.ok), "", aprocUserCameraPermission(), bproc());

                return;

            }

            case 12402:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserGalleryAction();
                    return;
                }
                // The braces around the 12401 case keep its appdialog local to that block. Without
                // them, this second declaration of the same name would not compile.
                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "", "Read external storage permission need to get image from gallery for user image", thisActivity.getResources().getString(R.string.ok), "", aprocUserReadExternal(), bproc());
                return;

        }
    }

    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        if (f != null) {
            mCurrentPhotoPath = f.getAbsolutePath();
        }

        return f;
    }

    private File createImageFile() throws IOException {

        // The name is fixed, so every capture reuses profile_pic.jpg. An existing file is deleted
        // and recreated so the camera writes into a fresh empty file. Returns null when
        // getAlbumDir gives none.
        final String imageFileName = "profile_pic";
        File file = null;
        File albumF = getAlbumDir();

        if (albumF != null) {
            file = new File(albumF + File.separator + imageFileName + ".jpg");
            if (!albumF.exists()) {
                albumF.createNewFile();
            } else if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
        }
        return file;
    }

    private File getAlbumDir() {
        File storageDir = null;


        // The directory is named after the package inside the external cache dir. The result is
        // null when external storage is not mounted or the directory cannot be made.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(
                    getActivity().getApplicationContext().getExternalCacheDir(),
                    thisActivity.getPackageName());


            if (storageDir != null) {
                // mkdirs returns false both on failure and when the directory already exists, so
                // exists() tells the two apart. Only a real failure yields null.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Utilities.logE("CameraSamplefailed to create directory");
                        return null;
                    } else {
                        Utilities.logE("CameraSamplestorage directory exists");
                    }

                } else Utilities.logE("CameraSamplefailed to create directory");

            } else {
                Utilities.logE("storage null");
            }
        } else {
            Utilities.logE("External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    private void performCrop(String path , int PIC_CROP) {
        try {
            Intent intent = new Intent(thisActivity, CropImage.class);
            intent.putExtra("image-path", path);
            intent.putExtra("scale", true);

            // Equal aspectX and aspectY give a square crop. The result returns under the caller's
            // PIC_CROP request code.
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 2);
            startActivityForResult(intent, PIC_CROP);
        }

        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Utilities.showAlert(thisActivity, errorMessage);
        }


    }

}
