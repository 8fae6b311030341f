package com.fenlalin.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Utilities;

import java.io.File;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {

    Activity thisActivity;
    Resources res;

    @BindView(R.id.imgUser) ImageView imgUser;
    String profile_picture = "";

    /**
     * Uploads the picture at the given path as the user's profile picture
     * and shows the returned image, or an alert if the upload fails.
     */
    class UserImageUploadTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String file_path = "";

        public UserImageUploadTask(String file_path) {
            this.file_path = file_path;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("UserSettings uploading userImage API");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.file_upload_api);

                OkHttpClient client = new OkHttpClient();

                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("profile_picture", new File(file_path).getName(),
                                RequestBody.create(MediaType.parse("image/"+ FilenameUtils.getExtension(new File(file_path).getName())),
                                        new File(file_path)))
                        .build();

                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(api_url + api_command))
                        .post(requestBody)
                        .build();

                // execute() blocks until the server answers, so this task must run off the main
                // thread; Android rejects network calls made on it.
                Response response = client.newCall(request).execute();

                strResponse = response.body().string();
                // This plain-text reply is not JSON, so it is matched before parsing; otherwise
                // JSONObject would throw and the catch would show the timeout alert instead.
                if (!strResponse.equals("No files were uploaded.")) {
                    JSONObject jsonObj = new JSONObject(strResponse);

                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                        Utilities.logI("UserSettings uploading userImage API response status : " + status);
                        Utilities.logI("UserSettings uploading userImage API response message : " + message);

                        // A status of "ok" without "data" changes nothing on screen. Any other
                        // status shows the server message, which is empty if the reply has none.
                        if (status.equals("ok")) {
                            if (jsonObj.has("data")) {

                                // This writes the fragment's own field, so the new URL stays after
                                // the task ends.
                                profile_picture = jsonObj.getJSONObject("data").getString("image");
                                // Glide must target the ImageView on the UI thread, so loading is
                                // posted there.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide
                                                .with(thisActivity)
                                                .load(profile_picture)
                                                .apply(new RequestOptions().circleCrop())
                                                .into(imgUser);
                                    }
                                });

                            }
                        } else {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    } else {
                        // Alerts in this branch and below are shown only while the fragment is
                        // attached.
                        if(isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, "Status not found");
                                    imgUser.setImageResource(R.drawable.guest);
                                }
                            });
                        }
                    }
                } else {
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Image upload failed. Please try again");
                                imgUser.setImageResource(R.drawable.guest);
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }
}
