/*
 * Shows one app's two allow/block toggles, for normal time and homework, filled from an
 * AppOnOffBean passed in the fragment arguments. On leaving, it writes the toggled values back
 * into the shared FenlalinApplication.defaultAppsList JSON string. onCreateView binds the views
 * and calls init. init reads the arguments, maps the bean's normal/homework strings to 0/1, sets
 * the switch images through the two switchOn methods, loads the icon and picks a warning text.
 * OnClick flips a switch and sets valueChanged. The back arrow, also fired by the hardware back
 * key, then goes through showSaveAlert, which replaces the app's entry in the list, sorts the list
 * and pops the back stack.
 */
package com.fenlalin.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.datamodels.users.AppOnOffBean;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one app's "allow during normal time" and "allow during homework" switches. Leaving it
 * after a toggle writes the edited entry into FenlalinApplication.defaultAppsList before popping
 * back.
 */
public class AppOnOffDetailsFragment extends Fragment {

    /**
     * Views looked up in fragment_app_onoff_details; AppOnOffDetailsFragment_ViewBinding assigns
     * these fields directly and nulls them on unbind, so they cannot be private.
     */
    @BindView(R.id.imgUserImage)
    ImageView imgUserImage;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.frmBg)
    FrameLayout frmBg;
    @BindView(R.id.lblAppName)
    TextView lblAppName;
    @BindView(R.id.lblBlockAppsAlert)
    TextView lblBlockAppsAlert;
    @BindView(R.id.imgAllowDuringNormalTime)
    ImageView imgAllowDuringNormalTime;
    @BindView(R.id.imgallowduringHomeworkSwitch)
    ImageView imgallowduringHomeworkSwitch;
    @BindView(R.id.lblDelete)
    TextView lblDelete;
    @BindView(R.id.ll_allowduringHomework)
    LinearLayout ll_allowduringHomework;

    /**
     * Root view kept on the instance so the layout is inflated only when v is still null.
     */
    View v;
    Unbinder unbinder;

    Resources res;
    /**
     * Taken from HomeActivity in onCreateView, so the host activity must be a HomeActivity or the
     * cast throws.
     */
    DatabaseConnection dbConnect;

    /**
     * App being edited, from the "data" argument; the icon lookup in init reads data.url outside
     * any try, so this argument is required.
     */
    AppOnOffBean data;
    Activity thisActivity;

    /**
     * Parsed toggle states, 1 for allow and 0 for block; any other number sets neither switch,
     * leaving its image as laid out and its string field empty.
     */
    int normal = 0;
    int homework = 0;

    /**
     * Set by either toggle; decides whether the back arrow saves through showSaveAlert or simply
     * pops.
     */
    boolean valueChanged = false;

    /**
     * "1" or "0" as last set by the switchOn methods; showSaveAlert writes these strings, not
     * normal/homework. They stay empty until a switch method runs.
     */
    String allowDuringNormalTime = "", allowduringHomeworkSwitch = "";



    /**
     * Optional arguments; "imgEditUser" and "T" are the only values compared here.
     */
    String userType = "", ageProfile = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        if (v==null)
            v = inflater.inflate(R.layout.fragment_app_onoff_details, container, false);

        // Binding must follow inflation and come before init, which uses the bound views.
        unbinder = ButterKnife.bind(this, v);

        // Bar colors are changed only when SDK_INT is at least 23; below that the window keeps its
        // theme colors.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the home bottom bar while this screen is shown; this fragment does not make it
        // visible again.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    void init(View v) {

        FenlalinApplication.getInstance();
        FenlalinApplication.isAppUpdated = false;

        // Delete is hidden on this screen.
        lblDelete.setVisibility(View.GONE);
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must hold focus for its key listener to receive the hardware back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back reuses the arrow's click path so changed toggles are saved the same
                        // way; only ACTION_DOWN is consumed, so the matching up event returns
                        // false.
                        frmBackArrow.performClick();
                        b = true;
                    }
                }
                return b;
            }
        });

        if (getArguments() != null) {
            if (getArguments().containsKey("data"))
                data = (AppOnOffBean) getArguments().getSerializable("data");

            if (getArguments().containsKey("userType")) {
                userType = getArguments().getString("userType");
            }

            if (getArguments().containsKey("ageProfile")) {
                ageProfile = getArguments().getString("ageProfile");
            }
        }

        imgAllowDuringNormalTime.setOnClickListener(new OnClick());
        imgallowduringHomeworkSwitch.setOnClickListener(new OnClick());

        // A null data or name is swallowed here and just leaves the label blank.
        try {
            lblAppName.setText(data.app_name);
        } catch (Exception e) {

        }
        // 1 - Allow \\ 0 - Block
        try {
            // Values may arrive as "true"/"false" or as "1"/"0", e.g. homework "true" becomes "1"
            // and normal "0" stays "0", giving homework 1 and normal 0.
            String str_homework = data.homework;
            String str_normal = data.normal;
            // A null string throws here and is swallowed; parseInt then fails, and the outer catch
            // only logs, so neither switch is set.
            try {
                if (str_homework.equals("true")) {
                    str_homework = "1";
                } else if (str_homework.equals("false")) {
                    str_homework = "0";
                }

                if (str_normal.equals("true")) {
                    str_normal = "1";
                } else if (str_normal.equals("false")) {
                    str_normal = "0";
                }
            } catch (Exception e) {

            }

            if (userType.equals("imgEditUser")) {
                normal = Integer.parseInt(str_normal);
                homework = Integer.parseInt(str_homework);
            } else {
                normal = Integer.parseInt(str_normal);
                homework = Integer.parseInt(str_homework);
            }

            // Only an exact 0 or 1 sets a switch.
            if (normal == 0) {
                switchOnAllowDuringNormalTime(false);
            } else if (normal == 1) {
                switchOnAllowDuringNormalTime(true);
            }
            if (homework == 0) {
                switchOnAllowduringHomeworkSwitch(false);
            } else if (homework == 1) {
                switchOnAllowduringHomeworkSwitch(true);
            }
        } catch (Exception e) {
            Log.i("AppOnOffDeta Error : ",e.getLocalizedMessage());
        }

        // The bean's own url wins; otherwise the cached default app list from
        // ApplicationPreferences is searched by exact name for an icon_url, with a URL built from
        // the name as the fallback.
        String appURL = "";
        if (data.url.length() == 0) {
            // Name is lowercased with spaces turned into hyphens, e.g. "Clash Royale" becomes
            // "clash-royale"; "tumbler" is respelled "tumblr" before the fallback URL is built.
            String app_name = data.app_name.toLowerCase(Locale.ROOT).replace(" ", "-");
            try {
                JSONArray jsonArrayApps = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
                // Every entry is checked, so a later match overwrites an earlier one.
                for (int i = 0; i < jsonArrayApps.length(); i++) {
                    JSONObject jsonObjectApps = new JSONObject(jsonArrayApps.getString(i));
                    if (data.app_name.equals(jsonObjectApps.getString("name"))) {
                        if (jsonObjectApps.has("icon_url")) {
                            appURL = jsonObjectApps.getString("icon_url");
                        } else {
                            if (app_name.equals("tumbler")) {
                                app_name = "tumblr";
                            }
                            appURL = "https://app-icons.example/icons/" + app_name + ".png";
                        }
                    }
                }
            }catch (Exception e){
                // If the cached list is missing or unparsable, the URL is built from the name
                // instead.
                if (app_name.equals("tumbler")) {
                    app_name = "tumblr";
                }
                appURL = "https://app-icons.example/icons/" + app_name + ".png";
            }
        } else {
            appURL = data.url;
        }

        // Reached when the list parsed but had no entry with this exact name, or when a found
        // icon_url was empty.
        if (appURL.length() == 0) {
            String app_name = data.app_name.toLowerCase(Locale.ROOT).replace(" ", "-");
            if (app_name.equals("tumbler")) {
                app_name = "tumblr";
            }
            appURL = "https://app-icons.example/icons/" + app_name + ".png";
        }

        ((ParentActivity) thisActivity).picasso.with(thisActivity.getApplicationContext()).load(appURL).placeholder(R.drawable.image_loading_fenlalin)
                .error(R.drawable.image_not_available_fenlalin).into(imgUserImage);

        //if Age is T  then hide & disable "Allow during homework" option toggle.
        if (ageProfile.equals("T")) {
            // For ageProfile "T" the homework row is hidden and its value forced to "0". That
            // value is saved only if the normal toggle also changed, since only a click sets
            // valueChanged.
            ll_allowduringHomework.setVisibility(View.GONE);
            switchOnAllowduringHomeworkSwitch(false);
        } else {
            ll_allowduringHomework.setVisibility(View.VISIBLE);
        }

        // The warning is chosen by matching the displayed name. The "facebook" and "fortnite"
        // checks ignore case, while the combined label, "FB" and the two YouTube spellings must
        // match exactly.
        if (lblAppName.getText().toString().equals("FB, FB Messenger, Instagram")
                || lblAppName.getText().toString().equals("FB")
                || lblAppName.getText().toString().toLowerCase().equals("facebook")) {
            lblBlockAppsAlert.setText(thisActivity.getResources().getText(R.string.blocking_facebook));
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        } else if (lblAppName.getText().toString().equals("YouTube")
                ||lblAppName.getText().toString().equals("Youtube")) {
            lblBlockAppsAlert.setText(thisActivity.getResources().getText(R.string.blocking_youtube));
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        } else if (lblAppName.getText().toString().toLowerCase().equals("fortnite")) {
            lblBlockAppsAlert.setText(thisActivity.getResources().getText(R.string.blocking_fortnite));
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            lblBlockAppsAlert.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps three things in step: the image, the tag that OnClick reads to learn the current
     * state, and the string that showSaveAlert saves.
     */
    void switchOnAllowDuringNormalTime(boolean show) {
        if (show) {
            imgAllowDuringNormalTime.setImageResource(R.drawable.on);
            imgAllowDuringNormalTime.setTag("selected");
            allowDuringNormalTime = "1";
        } else {
            imgAllowDuringNormalTime.setImageResource(R.drawable.off);
            imgAllowDuringNormalTime.setTag("not_selected");
            allowDuringNormalTime = "0";
        }
    }

    /**
     * Same pattern for the homework switch.
     */
    void switchOnAllowduringHomeworkSwitch(boolean show) {
        if (show) {
            imgallowduringHomeworkSwitch.setImageResource(R.drawable.on);
            imgallowduringHomeworkSwitch.setTag("selected");
            allowduringHomeworkSwitch = "1";
        } else {
            imgallowduringHomeworkSwitch.setImageResource(R.drawable.off);
            imgallowduringHomeworkSwitch.setTag("not_selected");
            allowduringHomeworkSwitch = "0";
        }
    }

    /**
     * One listener class is shared by the back arrow and both switches, dispatching on view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.frmBackArrow:
                    // An unchanged screen pops without touching defaultAppsList.
                    if (valueChanged) {
                        showSaveAlert();
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

                case R.id.imgAllowDuringNormalTime:
                    FenlalinApplication.getInstance();

                    FenlalinApplication.isAppUpdatedforSaveButton = true;
                    valueChanged = true;
                    // Current state comes from the tag, not from normal, so repeated taps flip
                    // back and forth.
                    if (view.getTag().toString().equals("selected")) {
                        switchOnAllowDuringNormalTime(false);
                    } else {
                        switchOnAllowDuringNormalTime(true);
                    }
                    break;

                case R.id.imgallowduringHomeworkSwitch:
                    FenlalinApplication.getInstance();

                    FenlalinApplication.isAppUpdatedforSaveButton = true;
                    valueChanged = true;
                    if (view.getTag().toString().equals("selected")) {
                        switchOnAllowduringHomeworkSwitch(false);
                    } else {
                        switchOnAllowduringHomeworkSwitch(true);
                    }
                    break;
            }

        }
    }

    /**
     * Shows no dialog: it rewrites defaultAppsList and pops. Both userType branches run the same
     * steps.
     */
    @TargetApi(19)
    void showSaveAlert() {

        if (userType.equals("imgEditUser")) {

            try {
                FenlalinApplication.getInstance();
                String defaultAppsList = FenlalinApplication.defaultAppsList;

                // Invalid list JSON jumps to the catch, which only logs; the screen still pops
                // without saving.
                JSONArray arr = new JSONArray(defaultAppsList);

                // replace the entry of this app with the edited values
                for (int i = 0; i < arr.length(); i++) {
                    // Each element is read as a string and reparsed, so entries stored either as
                    // objects or as JSON text both work.
                    String string = arr.getString(i);
                    JSONObject jsonObj = new JSONObject(string);

                    // The matched entry is rebuilt with only name, the two "1"/"0" strings,
                    // allowed_age_group from the bean and isEdited true, dropping any other keys
                    // of the old entry. It is then removed and appended at the end.
                    if (jsonObj.getString("name").equals(data.app_name)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", data.app_name);
                        jsonObject.put("homework", allowduringHomeworkSwitch);
                        jsonObject.put("normal", allowDuringNormalTime);
                        jsonObject.put("allowed_age_group", data.ageProfile);
                        jsonObject.put("isEdited", true);
                        arr.remove(i);
                        arr.put(jsonObject);
                    }
                }
                // put each element of the array into a list and sort it
                List<String> jsonValues = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    jsonValues.add(arr.getString(i));
                }

                // Sorting compares each entry's serialized JSON text, not a chosen field, which
                // moves the appended entry back among the others.
                Collections.sort(jsonValues);

                JSONArray sortedJsonArray = new JSONArray(jsonValues);
                // Only the static field is replaced; nothing here persists it.
                FenlalinApplication.getInstance(); FenlalinApplication.defaultAppsList = sortedJsonArray.toString();

            } catch (Exception e) {
                Utilities.logI("AppsListEdit " + e.getLocalizedMessage());
            }

            // Pops whether or not the update succeeded.
            thisActivity.getFragmentManager().popBackStack();
        } else {
            try {
                FenlalinApplication.getInstance();
                String defaultAppsList = FenlalinApplication.defaultAppsList;
                JSONArray arr = new JSONArray(defaultAppsList);

                // replace the entry of this app with the edited values
                for (int i = 0; i < arr.length(); i++) {

                    String string = arr.getString(i);
                    JSONObject jsonObj = new JSONObject(string);

                    if (jsonObj.getString("name").equals(data.app_name)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", data.app_name);
                        jsonObject.put("homework", allowduringHomeworkSwitch);
                        jsonObject.put("normal", allowDuringNormalTime);
                        jsonObject.put("allowed_age_group", data.ageProfile);
                        jsonObject.put("isEdited", true);
                        arr.remove(i);
                        arr.put(jsonObject);
                    }
                }
                // put each element of the array into a list and sort it
                List<String> jsonValues = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    jsonValues.add(arr.getString(i));
                }

                Collections.sort(jsonValues);

                JSONArray sortedJsonArray = new JSONArray(jsonValues);
                FenlalinApplication.getInstance(); FenlalinApplication.defaultAppsList = sortedJsonArray.toString();

            } catch (Exception e) {
                Utilities.logI("AppsListEdit " + e.getLocalizedMessage());
            }

            thisActivity.getFragmentManager().popBackStack();
        }
    }

}
