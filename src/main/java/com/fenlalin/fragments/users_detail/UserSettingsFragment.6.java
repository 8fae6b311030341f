package com.fenlalin.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenlalin.R;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {
    File cacheFile;
    UsersBean data;
    DatabaseConnection dbConnect;
    private String filePath;
    @BindView(R.id.imgUser)
    ImageView imgUser;
    private String mCurrentPhotoPath;
    Resources res;
    Activity thisActivity;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    /**
     * Position values start at 270 and are replaced once a time is read in getArgs.
     */
    double bedTimeStartPos = 270;
    double bedTimeEndPos = 270;
    double homeworkTimeStartPos = 270;
    double homeworkTimeEndPos = 270;
    boolean isBedTimeStartEmpty = false;
    boolean isBedTimeEndEmpty = false;
    boolean isHomeWorkTimeStartEmpty = false;
    boolean isHomeWorkTimeEndEmpty = false;
    String profile_picture = "";
    String user_name = "";
    String user_id = "";
    String age_profile = "";
    String safe_search = "true";
    String filter_mode = "";
    String youtube_safe_search = "true";
    String enable_browsing_history = "true";
    String is_vpn_allowed = "true";
    boolean bedtime_enable = false;
    boolean homeworktime_enable = false;
    String bedtime_start_time = "0";
    String homeworktime_start_time = "0";
    String bedtime_end_time = "0";
    String homeworktime_end_time = "0";
    List<String> lstBedtimeEnabledDays = new ArrayList();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList();
    HashSet<String> hsUserNames = new HashSet();
    /**
     * Set once the user changes something, such as a new profile picture.
     */
    boolean valueChanged = false;
    /**
     * "UsersFragment.imgAddUser" marks the add-user flow; any other value is treated as editing an
     * existing user.
     */
    String from = "";
    String from2 = "";

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234:
                // -1 is Activity.RESULT_OK. A cancelled pick returns without changing filePath or
                // the image.
                if (resultCode == -1) {
                    if (data != null) {
                        try {
                            Uri selectedImage;
                            // Before API 19 the picker returns a media URI whose "_data" column
                            // holds a file path. From API 19 on, the stream is decoded and
                            // re-saved as a local JPEG instead.
                            if (Build.VERSION.SDK_INT < 19) {
                                Utilities.logV("SELECT_PICTURE Data==>> " + data);
                                selectedImage = data.getData();
                                String[] filePathColumn = new String[]{"_data"};
                                Cursor cursor = this.thisActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                this.filePath = cursor.getString(columnIndex);
                                cursor.close();
                            } else {
                                Utilities.logV("SELECT_PICTURE Data else==>> " + data);
                                try {
                                    this.filePath = saveGalaryImageOnLitkat(BitmapFactory.decodeStream(this.thisActivity.getContentResolver().openInputStream(data.getData())));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (this.filePath != null) {
                                File image = new File(this.filePath);
                                try {
                                    // The copy is kept in the external cache so the crop step
                                    // works on a duplicate, not on the picked original.
                                    this.cacheFile = new File(this.thisActivity.getExternalCacheDir() + image.getName());
                                    FileUtils.copyFile(image, this.cacheFile);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                // The gallery crop reports back under 1339 and the camera crop
                                // under 1338. Both branches then preview the image and upload the
                                // cropped path.
                                performCrop(this.cacheFile.getAbsolutePath(), 1339);
                                return;
                            }
                            return;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1337:
                // An empty mCurrentPhotoPath means no capture was prepared, so nothing is copied
                // or cropped.
                if (resultCode == -1 && !this.mCurrentPhotoPath.equalsIgnoreCase("")) {
                    File mydir = new File(this.thisActivity.getExternalCacheDir(), "");
                    String toPath = mydir + File.separator + new File(this.mCurrentPhotoPath).getName();
                    System.out.println("path of toPath: " + toPath);
                    try {
                        FileUtils.copyFileToDirectory(new File(this.mCurrentPhotoPath), mydir);
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                    System.out.println("path of photo in gallery" + this.filePath);
                    performCrop(this.mCurrentPhotoPath, 1338);
                    return;
                }
                return;
            case 1338:
                if (resultCode == -1) {
                    // Without internet the cropped image is neither shown nor uploaded, and only
                    // an alert appears.
                    if (Utilities.haveInternet(this.thisActivity)) {
                        Utilities.logV("CAMERA_PIC__CROP Data==>> " + data);
                        final String path = data.getStringExtra("image-path");
                        if (path != null) {
                            if (path != null) {
                                // onActivityResult already runs on the UI thread, so this post
                                // simply queues the Glide load after the rest of this method.
                                this.thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Glide.with(UserSettingsFragment.this.thisActivity).load(FileProvider.getUriForFile(UserSettingsFragment.this.thisActivity, UserSettingsFragment.this.thisActivity.getApplicationContext().getPackageName() + ".provider", new File(path))).apply(new RequestOptions().circleCrop()).into(UserSettingsFragment.this.imgUser);
                                    }
                                });
                                // Marks the form dirty so the save button and the save-changes
                                // prompt apply to the new picture.
                                this.valueChanged = true;
                                enableSaveButton();
                                // A single-thread executor runs its tasks one at a time in
                                // submission order, so the loading indicator starts before the
                                // upload and ends only after UserImageUploadTask returns.
                                // shutdown() still lets the queued tasks finish; it only refuses
                                // new ones.
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.submit(new Runnable() {
                                    public void run() {
                                        MessageProgress.startLoading(UserSettingsFragment.this.thisActivity, "Uploading");
                                    }
                                });
                                exe.submit(new UserImageUploadTask(path));
                                exe.submit(new Runnable() {
                                    public void run() {
                                        MessageProgress.endLoading(UserSettingsFragment.this.thisActivity);
                                    }
                                });
                                exe.shutdown();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Utilities.showAlert(this.thisActivity, this.res.getString(R.string.internet_not_connected));
                    return;
                }
                return;
            case 1339:
                // Here connectivity is checked before resultCode, so a cancelled crop while
                // offline still shows the alert.
                if (Utilities.haveInternet(this.thisActivity)) {
                    if (resultCode == -1) {
                        if (data != null) {
                            System.out.println("------------------------------------  " + data.getExtras());
                        }
                        final String thisPath = data.getStringExtra("image-path");
                        // A crop result without "image-path" ends here with nothing shown or
                        // uploaded.
                        if (thisPath == null) {
                            Utilities.logV("Path in cropped image===" + thisPath);
                            return;
                        }
                        if (thisPath != null) {
                            Utilities.logV("Path in cropped image===" + thisPath);
                            Utilities.logV("Path in cropped image name ===" + new File(thisPath).getName());
                            this.thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Uri mImageCaptureUri = FileProvider.getUriForFile(UserSettingsFragment.this.thisActivity, UserSettingsFragment.this.thisActivity.getApplicationContext().getPackageName() + ".provider", new File(thisPath));
                                    UserSettingsFragment.this.imgUser.setImageURI(mImageCaptureUri);
                                    Glide.with(UserSettingsFragment.this.thisActivity).load(mImageCaptureUri).apply(new RequestOptions().circleCrop()).into(UserSettingsFragment.this.imgUser);
                                }
                            });
                            this.valueChanged = true;
                            enableSaveButton();
                            ExecutorService exe2 = Executors.newSingleThreadExecutor();
                            exe2.submit(new Runnable() {
                                public void run() {
                                    MessageProgress.startLoading(UserSettingsFragment.this.thisActivity, "Uploading");
                                }
                            });
                            exe2.submit(new UserImageUploadTask(thisPath));
                            exe2.submit(new Runnable() {
                                public void run() {
                                    MessageProgress.endLoading(UserSettingsFragment.this.thisActivity);
                                }
                            });
                            exe2.shutdown();
                            return;
                        }
                        return;
                    }
                    return;
                }
                Utilities.showAlert(this.thisActivity, this.res.getString(R.string.internet_not_connected));
                return;
            default:
                return;
        }
    }

    /**
     * Writes the bitmap at JPEG quality 100 into a "cache" folder under the app's private
     * directory, named by the current time in milliseconds. Returns the absolute path, or "" if
     * any step throws.
     */
    private String saveGalaryImageOnLitkat(Bitmap bitmap) {
        String path = "";
        try {
            ContextWrapper cw = new ContextWrapper(this.thisActivity.getApplicationContext());
            File directory = cw.getDir(this.thisActivity.getPackageName(), 0);
            File cacheDir = new File(directory + "/cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File f2 = new File(cacheDir, System.currentTimeMillis() + ".jpg");
            f2.createNewFile();
            FileOutputStream fos = new FileOutputStream(f2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return f2.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Asks whether to save. aprocSaveChanges and bprocSaveChanges are evaluated before the dialog
     * is built and are passed as its yes and no actions.
     */
    void actionValuesChanged() {
        try {
            new DialogHandler().Confirm(this.thisActivity, "", this.thisActivity.getResources().getString(R.string.save_changes), this.thisActivity.getResources().getString(R.string.yes), this.thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void actionDeleteUser() {
        try {
            new DialogHandler().Confirm(this.thisActivity, "", "Are you sure you want to delete user?", this.thisActivity.getResources().getString(R.string.yes), this.thisActivity.getResources().getString(R.string.no), aprocUserDelete(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void actionAddUser() {
        boolean duplicate;
        try {
            if (this.hsUserNames == null && getArguments().containsKey("hsUserNames")) {
                this.hsUserNames = (HashSet) getArguments().getSerializable("hsUserNames");
            }
            // Clearing first leaves the set empty, so GetUserList runs on every call, and names
            // passed in the arguments are never used here.
            this.hsUserNames.clear();
            if (this.hsUserNames.size() == 0) {
                GetUserList();
            }
        } catch (Exception e) {
        }
        try {
            // Rebuilds the set in lower case so contains() with a lower-cased name acts as a
            // case-insensitive match. Any failure leaves the set as it was.
            HashSet<String> hsUserNamesNew = new HashSet();
            Iterator itr = this.hsUserNames.iterator();
            while (itr.hasNext()) {
                hsUserNamesNew.add(itr.next().toString().toLowerCase());
            }
            this.hsUserNames.clear();
            this.hsUserNames = hsUserNamesNew;
        } catch (Exception e2) {
        }
        try {
            this.user_name = this.txtUserName.getText().toString().trim();
            this.dbConnect.getWritableDatabase().beginTransaction();
            // COLLATE NOCASE makes this lookup case-insensitive, which matches the lower-cased
            // name set used for the duplicate check.
            Cursor c = this.dbConnect.getWritableDatabase().rawQuery("select user_id from tbl_UserList where user_name = ? COLLATE NOCASE", new String[]{this.user_name});
            this.dbConnect.getWritableDatabase().setTransactionSuccessful();
            this.dbConnect.getWritableDatabase().endTransaction();
            // Moves to the first matching row. The edit branch reads user_id from it, which needs
            // at least one row; that holds whenever the name is in hsUserNames.
            c.moveToNext();
            // Adding a user rejects any existing name. Editing rejects a name only if it exists
            // and the matching row belongs to another user_id, so a user may keep its own name.
            if (this.from.equals("UsersFragment.imgAddUser")) {
                duplicate = this.hsUserNames.contains(this.user_name.toLowerCase());
            } else if (!this.hsUserNames.contains(this.user_name.toLowerCase()) || c.getString(c.getColumnIndex("user_id")).equals(this.user_id)) {
                duplicate = false;
            } else {
                duplicate = true;
            }
            // Checks run in a fixed order and only the first failure is shown: empty name,
            // duplicate name, missing age group, no internet.
            if (this.user_name.equals("")) {
                Utilities.showAlert(this.thisActivity, "Please enter username");
            } else if (duplicate) {
                Utilities.showAlert(this.thisActivity, "User name already exists");
            } else if (getSelectedAgeGroup().equals("")) {
                Utilities.showAlert(this.thisActivity, "Please select age group");
            } else if (Utilities.haveInternet(this.thisActivity)) {
                // All four tasks share this single-thread executor, so they run strictly in order:
                // show progress, convert times to 24-hour form, run AddUserTask, then update
                // delayed pauses and hide progress. AddUserTask therefore always sees the
                // converted time strings.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    public void run() {
                        MessageProgress.startLoading(UserSettingsFragment.this.thisActivity, "Saving changes");
                    }
                });
                exe.submit(new Runnable() {
                    public void run() {
                        // Only the text before the first colon is parsed as the hour. With no
                        // colon the whole string must be an integer, or the task throws and the
                        // executor stops that task only.
                        int bedTime24 = Integer.parseInt(UserSettingsFragment.this.bedtime_start_time.split(":")[0]);
                        int bedTime246 = Integer.parseInt(UserSettingsFragment.this.bedtime_end_time.split(":")[0]);
                        if (bedTime24 >= 6 && bedTime246 > 6) {
                            UserSettingsFragment.this.bedtime_start_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_start_time);
                            UserSettingsFragment.this.bedtime_end_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_end_time);
                        } else if (bedTime24 >= 6 && bedTime246 < 6) {
                            UserSettingsFragment.this.bedtime_start_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_start_time);
                        } else if (bedTime24 < 6 && bedTime246 < 6) {
                            UserSettingsFragment.this.bedtime_start_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_start_time);
                            UserSettingsFragment.this.bedtime_end_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_end_time);
                        } else if (bedTime24 < 6 && bedTime246 >= 6) {
                            UserSettingsFragment.this.bedtime_start_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_start_time);
                            UserSettingsFragment.this.bedtime_end_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.bedtime_end_time);
                        }
                        // Homework times are always treated as PM, so "7:00" becomes "19:00".
                        UserSettingsFragment.this.homeworktime_start_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.homeworktime_start_time);
                        UserSettingsFragment.this.homeworktime_end_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.homeworktime_end_time);
                    }
                });
                exe.submit(new AddUserTask());
                exe.submit(new Runnable() {
                    public void run() {
                        UserSettingsFragment.this.deleteOREditDelayedPauseforThisUser(true);
                        MessageProgress.endLoading(UserSettingsFragment.this.thisActivity);
                    }
                });
                exe.shutdown();
            } else {
                Utilities.showAlert(this.thisActivity, this.res.getString(R.string.internet_not_connected));
            }
        } catch (Exception e3) {
            Utilities.logI("UserSettings : actionAddEditUser : " + e3.getLocalizedMessage());
        }
    }

    /**
     * Adds 12 to the hour and keeps the text after the first colon, so "9:00" becomes "21:00". The
     * result does not wrap, so "13:00" becomes "25:00"; callers rely on the hour being below 12.
     */
    String timeToPm(String time) {
        int timeInMins = Integer.parseInt(time.split(":")[0]) + 12;
        return timeInMins + ":" + time.split(":")[1];
    }

    /**
     * Subtracts 12 from hours of 12 or more, so "21:30" becomes "9:30" and "12:15" becomes "0:15".
     * Unparsable input is returned unchanged.
     */
    String timeTo12hours(String time) {
        try {
            if (Integer.parseInt(time.split(":")[0]) >= 12) {
                time = (Integer.parseInt(time.split(":")[0]) - 12) + ":" + time.split(":")[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    void getArgs() {
        try {
            // A user detail refresh is started only when block_unblock is true and the device is
            // online. It runs in the background, so the fields below may be set before it
            // completes.
            if (getArguments() != null && getArguments().containsKey("block_unblock") && getArguments().getBoolean("block_unblock", false) && Utilities.haveInternet(this.thisActivity)) {
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new UserDetailsFetchTask());
                exe.shutdown();
            }
        } catch (Exception e) {
        }
        // Default enabled days are set first, so they stay in place when no data or enabled_days
        // is supplied.
        this.lstBedtimeEnabledDays.clear();
        this.lstBedtimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th", "Su"}));
        this.lstHomeworkTimeEnabledDays.clear();
        this.lstHomeworkTimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th"}));
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                try {
                    this.data = (UsersBean) getArguments().getSerializable("data");
                    this.profile_picture = this.data.profile_picture;
                    this.user_name = this.data.user_name;
                    this.user_id = this.data.user_id;
                    this.age_profile = this.data.age_profile;
                    this.safe_search = this.data.safe_search;
                    this.youtube_safe_search = this.data.youtube_safe_search;
                    this.is_vpn_allowed = this.data.is_vpn_allowed;
                    this.enable_browsing_history = this.data.enable_browsing_history;
                    this.filter_mode = this.data.filter_mode;
                    // Bed time parsing has its own try, so a malformed bed_time string keeps its
                    // defaults while work_time is still read.
                    try {
                        JSONObject jsonObject = new JSONObject(this.data.bed_time);
                        if (jsonObject.has("enable")) {
                            this.bedtime_enable = jsonObject.getBoolean("enable");
                        }
                        if (jsonObject.has("start_time")) {
                            this.bedtime_start_time = jsonObject.getString("start_time");
                            // An empty start time is replaced by an age-based default, and the
                            // flag records that the value was substituted rather than stored.
                            // Profiles "T" and "E" get 9:00 PM; others get 10:00 PM.
                            if (this.bedtime_start_time.equals("")) {
                                this.bedTimeStartPos = 210.0d;
                                this.isBedTimeStartEmpty = true;
                                if (this.age_profile.equals("T") || this.age_profile.equals("E")) {
                                    this.bedtime_start_time = "9:00 PM";
                                } else {
                                    this.bedtime_start_time = "10:00 PM";
                                }
                            } else {
                                this.bedTimeStartPos = calculateAngleFromTime(this.bedtime_start_time);
                                this.isBedTimeStartEmpty = false;
                            }
                        }
                        if (jsonObject.has("end_time")) {
                            this.bedtime_end_time = jsonObject.getString("end_time");
                            // An empty end time is defaulted the same way: 6:00 AM for "T" and
                            // "E", 4:00 AM for others.
                            if (this.bedtime_end_time.equals("")) {
                                this.bedTimeEndPos = 30.0d;
                                this.isBedTimeEndEmpty = true;
                                if (this.age_profile.equals("T") || this.age_profile.equals("E")) {
                                    this.bedtime_end_time = "6:00 AM";
                                } else {
                                    this.bedtime_end_time = "4:00 AM";
                                }
                            } else {
                                this.bedTimeEndPos = calculateAngleFromTime(this.bedtime_end_time);
                                this.isBedTimeEndEmpty = false;
                            }
                        }
                        this.bedtime_start_time = getTimeAsTwelveAMorPM(this.bedtime_start_time);
                        this.bedtime_end_time = getTimeAsTwelveAMorPM(this.bedtime_end_time);
                        correctBedtimeTo24Hours(this.bedtime_start_time, this.bedtime_end_time);
                        if (jsonObject.has("enabled_days")) {
                            // Turns the JSON array text into a list by stripping brackets and
                            // quotes, so ["M","W"] yields M and W. Blank entries are skipped, and
                            // an empty result falls back to the default days.
                            String[] arr = jsonObject.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                            this.lstBedtimeEnabledDays.clear();
                            for (int i = 0; i < arr.length; i++) {
                                if (!arr[i].trim().equals("")) {
                                    this.lstBedtimeEnabledDays.add(arr[i]);
                                }
                            }
                            if (this.lstBedtimeEnabledDays.size() <= 0) {
                                this.lstBedtimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th", "Su"}));
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // A malformed work_time throws to the outer catch and skips the rest of this
                    // block. hsUserNames, from and from2 are still read below.
                    JSONObject jsonObject2 = new JSONObject(this.data.work_time);
                    if (jsonObject2.has("enable")) {
                        this.homeworktime_enable = jsonObject2.getBoolean("enable");
                    }
                    if (jsonObject2.has("start_time")) {
                        this.homeworktime_start_time = jsonObject2.getString("start_time");
                        // An empty homework start defaults to 7:00 PM and an empty end to 8:00 PM,
                        // with flags marking the substitution.
                        if (this.homeworktime_start_time.equals("")) {
                            this.homeworktime_start_time = "7:00 PM";
                            this.homeworkTimeStartPos = 120.0d;
                            this.isHomeWorkTimeStartEmpty = true;
                        } else {
                            this.homeworkTimeStartPos = calculateAngleFromTime(this.homeworktime_start_time);
                            this.isHomeWorkTimeStartEmpty = false;
                        }
                    }
                    if (jsonObject2.has("end_time")) {
                        this.homeworktime_end_time = jsonObject2.getString("end_time");
                        if (this.homeworktime_end_time.equals("")) {
                            this.homeworktime_end_time = "8:00 PM";
                            this.homeworkTimeEndPos = 150.0d;
                            this.isHomeWorkTimeEndEmpty = true;
                        } else {
                            this.homeworkTimeEndPos = calculateAngleFromTime(this.homeworktime_end_time);
                            this.isHomeWorkTimeEndEmpty = false;
                        }
                    }
                    this.homeworktime_start_time = getTimeAsTwelveAMorPM(this.homeworktime_start_time);
                    this.homeworktime_end_time = getTimeAsTwelveAMorPM(this.homeworktime_end_time);
                    correctHomeworkTimeTo24Hours(this.homeworktime_start_time, this.homeworktime_end_time);
                    if (jsonObject2.has("enabled_days")) {
                        this.lstHomeworkTimeEnabledDays.clear();
                        // Homework days are parsed the same way as bed time days and fall back to
                        // Monday through Thursday when none remain.
                        String[] arr2 = jsonObject2.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                        for (int i2 = 0; i2 < arr2.length; i2++) {
                            if (!arr2[i2].trim().equals("")) {
                                this.lstHomeworkTimeEnabledDays.add(arr2[i2]);
                            }
                        }
                        if (this.lstHomeworkTimeEnabledDays.size() <= 0) {
                            this.lstHomeworkTimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th"}));
                        }
                    }
                } catch (Exception e22) {
                    e22.printStackTrace();
                    Utilities.logErrors("UserSettings getArgs : " + e22.getLocalizedMessage());
                }
            }
            if (getArguments().containsKey("hsUserNames")) {
                this.hsUserNames = (HashSet) getArguments().getSerializable("hsUserNames");
            }
            if (getArguments().containsKey("from")) {
                this.from = getArguments().getString("from");
            }
            if (getArguments().containsKey("from2")) {
                this.from2 = getArguments().getString("from2");
            }
        }
    }
}
