/*
 * Shows one network client device and lets the user edit it. Managed devices get a details layout
 * inside scrMain, and unmanaged devices get a new-device layout with user and type grids. Device
 * JSON comes both from a cached response in tbl_OfflineCache and from the device-details API.
 * Worker threads hand it to processDeviceDetailsJson, which posts all view updates to the UI
 * thread. Edits, deletes and pause requests run as Runnable tasks queued on single-thread
 * executors, so each sequence of loading dialog, request, table refresh and cleanup runs in
 * submission order. Delayed pauses live as JSON in ApplicationPreferences at dashboard, user and
 * device scope, and isDeviceLevelDelayedPause records which scope applies to the countdown dialog
 * and its one-second timer.
 */
package com.fenlalin.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.fenlalin.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.datamodels.users.DeviceImagesBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.decorator.GridDivider;
import com.fenlalin.tasks.DevicesDetailsDbInsertFromStringTask;
import com.fenlalin.tasks.DevicesDetailsDbInsertTask;
import com.fenlalin.tasks.DevicesListDbInsertTask;
import com.fenlalin.tasks.GetNetworkOfflineDataInsertTask;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.texts.EditTextCustom;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Constants;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment state is held in plain fields that both the UI thread and executor worker threads read
 * and write. Tasks read data, strUserIdNew, strDeviceTypeNew and the name labels, and they write
 * strDeviceResponse and str_status, so a new task must take these values at the moment it runs,
 * not at the moment it is queued.
 */
public class DeviceDetailsFragment extends Fragment {
    /**
     * Captured in onCreateView and used by every task. Each cast to HomeActivity below assumes the
     * fragment is always hosted by that activity.
     */
    Activity thisActivity;
    /**
     * Kept across onCreateView calls. A fragment that returns from the back stack therefore reuses
     * the same view tree, with the listeners added by earlier init calls still attached.
     */
    View v;
    /**
     * Device bean taken from the "data" argument. processDeviceDetailsJson overwrites its fields
     * with server values, and the same object is passed as the "data" argument to the user, type,
     * static IP, port forwarding, intrusion and settings screens.
     */
    DeviceBean data;
    /**
     * strDeviceResponse holds the last raw JSON read from the API or the cache, and it is
     * forwarded to child screens. strDeviceName starts from the "deviceName" argument, is cleared
     * when the app-wide isDeviceUpdated flag is set, and then follows the trimmed name label
     * through the text watcher.
     */
    String strDeviceResponse = "", strDeviceName = "";

    DatabaseConnection dbConnect;
    Resources res;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    GridLayoutManager deviceSettingsUsersLayoutManager;
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    GridLayoutManager deviceSettingsDevicesLayoutManager;
    KeyBoardCloseReceiver keyBoardCloseReceiver;

    /**
     * Written by DeleteDeviceTask from the delete response's status. The last step queued in
     * aprocDeleteDevice reads it to decide whether to leave the screen, which works because both
     * run one after another on the same executor.
     */
    String str_status = "";
    /**
     * Created at most once, in showDelayedPauseProgressAlert, and cancelled only in onDestroy.
     * After it starts, timerTaskProgressAlertDevice runs every second for as long as the fragment
     * exists.
     */
    Timer mTimerProgress;
    TextView textProgressAlertMsg;
    /**
     * dialog_delayed_pause is the countdown dialog that showDelayedPauseProgressAlert builds, and
     * textProgressAlertMsg is its message view. The timer task rewrites the message each second,
     * and DelayedPauseReceiver dismisses the dialog when the pause fires.
     */
    Dialog dialog_delayed_pause;
    DelayedPauseReceiver delayedPauseReceiver;
    /**
     * isDeviceNameEdited and isDeviceNameNewEdited stop a server render from replacing text in a
     * non-empty name label. valueChanged is set by any grid selection in mHandler, and it makes
     * the new-device back arrow ask whether to save before leaving.
     */
    boolean isDeviceDisconnectAlertShown = false, isDeviceNameEdited = false,
            isDeviceNameNewEdited = false, valueChanged = false;

    /**
     * lstUsersBeen is rebuilt by showUsers, and positions sent by the users adapter index into it.
     * lstDeviceImagesBeen is replaced by showDevices, and positions from the device type adapter
     * index into it.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<>();
    /**
     * Choices made on the new-device layout, sent by EditDeviceTask(true). An empty value means
     * nothing has been picked yet, which actionSave rejects: strDeviceTypeNew is always required,
     * and strUserIdNew is required only for non-IoT types.
     */
    String strUserIdNew = "", strDeviceTypeNew = "";
    /**
     * Index of the row marked selected before the latest tap. The handler notifies both the old
     * and the new index so that only those two grid cells redraw.
     */
    int user_list_old_position = 0, device_list_old_position = 0;
    Unbinder unbinder;
    /**
     * The MAC help popup, built in init. Scrolling either grid, pausing the fragment, tapping its
     * text or pressing either back arrow dismisses it.
     */
    PopupWindow popupWindow;
    /**
     * The same listener instances added in init are kept here so that onDestroyView can remove
     * exactly them from each view tree observer.
     */
    ViewTreeObserver.OnScrollChangedListener usersScrollListener, devicesScrollListener;
    String str_header = "";

    /**
     * Views bound by ButterKnife in onCreateView. Fields ending in New belong to layout_new_device
     * and the rest to the details layout in scrMain. Field and id names do not always match:
     * lblDeviceName is bound to lblDeviceNameDetails, and lblDeviceNameNew to lblDeviceName.
     */
    @BindView(R.id.imgEditDevice)
    ImageView imgEditDevice;
    @BindView(R.id.frmBackArrowDetails)
    FrameLayout frmBackArrowDetails;
    @BindView(R.id.imgDeviceImageDetails)
    ImageView imgDeviceImage;
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;
    @BindView(R.id.lblLastSeen)
    TextView lblLastSeen;
    @BindView(R.id.lblUserName)
    TextView lblUserName;
    @BindView(R.id.lblDeviceType)
    TextView lblDeviceType;
    @BindView(R.id.lblVendor)
    TextView lblVendor;
    @BindView(R.id.lblIpAddress)
    TextView lblIpAddress;
    @BindView(R.id.lblMacAddress)
    TextView lblMacAddress;
    @BindView(R.id.lblStaticIpAddress)
    TextView lblStaticIpAddress;
    @BindView(R.id.imgIp)
    ImageView imgIp;
    @BindView(R.id.imgPort)
    ImageView imgPort;
    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    @BindView(R.id.lblPortForwading)
    TextView lblPortForwading;
    @BindView(R.id.scrMain)
    ScrollView scrMain;
    @BindView(R.id.rllStaticIP)
    RelativeLayout rllStaticIP;
    @BindView(R.id.rllPortForwarding)
    RelativeLayout rllPortForwarding;
    @BindView(R.id.rllDeviceType)
    RelativeLayout rllDeviceType;
    @BindView(R.id.rllIntrusionDetection)
    RelativeLayout rllIntrusionDetection;
    @BindView(R.id.lblStaticIPHeader)
    TextView lblStaticIPHeader;
    @BindView(R.id.rllAssignedUser)
    RelativeLayout rllAssignedUser;
    @BindView(R.id.ivAssignedUser)
    ImageView ivAssignedUser;
    @BindView(R.id.ivPortForwarding)
    ImageView ivPortForwarding;
    /**
     * Bound to R.id.frmBackArrow, so the OnClick case for that id is the new-device layout's back
     * arrow. The details layout's arrow is frmBackArrowDetails.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrowNew;
    @BindView(R.id.lbl_header)
    TextView lbl_header;
    @BindView(R.id.lblSave)
    TextView lblSaveNew;
    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImageNew;
    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceNameNew;
    @BindView(R.id.lblDeviceId)
    TextView lblDeviceIdNew;
    @BindView(R.id.lblManufacturer)
    TextView lblManufacturerNew;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.rytUsers)
    RelativeLayout rytUsers;
    @BindView(R.id.rytDevices)
    RelativeLayout rytDevices;
    @BindView(R.id.lblChangeUserDevice)
    TextView lblChangeUserDevice;
    @BindView(R.id.layout_new_device)
    View layout_new_deviceNew;
    /**
     * The ids are swapped relative to the field names. imgEditNew is bound to R.id.imgEdit and
     * imgEdit to R.id.imgEditDetails, so the OnClick case R.id.imgEdit unlocks the new-device name
     * and R.id.imgEditDetails unlocks the details name.
     */
    @BindView(R.id.imgEdit)
    ImageView imgEditNew;
    @BindView(R.id.imgEditDetails)
    ImageView imgEdit;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.lblIntrusionDetection)
    TextView lblIntrusionDetection;
    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblDeviceAdmin)
    TextView lblDeviceAdmin;
    @BindView(R.id.lblNoHistory)
    TextView lblNoHistory;
    @BindView(R.id.frmMACHelp)
    FrameLayout frmMACHelp;

    /**
     * Inflates the layout only the first time, then binds views and calls init on every call. Each
     * return from the back stack therefore re-reads the arguments, attaches another set of
     * listeners and starts the data load again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        // The database connection is owned by HomeActivity. This fragment only borrows it for
        // reads and cache writes.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_details, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colours are changed only on API 23 and above. Older devices
        // keep the activity's own colours.
        if (Build.VERSION.SDK_INT >= 23) {
            final Window window = thisActivity.getWindow();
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
        rvUsers.getViewTreeObserver().removeOnScrollChangedListener(usersScrollListener);
        rvDevices.getViewTreeObserver().removeOnScrollChangedListener(devicesScrollListener);
        try {
            if (delayedPauseReceiver != null) {
                thisActivity.unregisterReceiver(delayedPauseReceiver);
                delayedPauseReceiver = null;
            }
            if (keyBoardCloseReceiver != null) {
                thisActivity.unregisterReceiver(keyBoardCloseReceiver);
                keyBoardCloseReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimerProgress != null) {
            mTimerProgress.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
        try {
            showUsers();
        } catch (Exception e) {
        }
        try {
            // Receivers are registered on resume when not already registered and released in
            // onDestroyView.
            if (delayedPauseReceiver == null) {
                delayedPauseReceiver = new DelayedPauseReceiver();
                thisActivity.registerReceiver(delayedPauseReceiver, new IntentFilter("DeviceDetails.DelayedPause"));
            }
        } catch (Exception ignored) {
        }
        try {
            if (keyBoardCloseReceiver == null) {
                keyBoardCloseReceiver = new KeyBoardCloseReceiver();
                thisActivity.registerReceiver(keyBoardCloseReceiver, new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        try {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets up key handling, reads the arguments, starts the load and attaches listeners. The
     * loading overlay is shown and the tasks are queued before any click listener exists, so taps
     * on the rows during a first render already reach the OnClick handler.
     */
    void init(View v) {
        frmBackArrowDetails.setOnClickListener(new OnClick());
        isDeviceLevelDelayedPause = 0;
        // The root view must take focus in touch mode for its key listener to get the back key.
        // Back is routed to whichever layout's arrow is currently visible, and returning true
        // consumes the event so the activity does not also pop the fragment.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (layout_new_deviceNew.getVisibility() == View.VISIBLE) {
                            frmBackArrowNew.performClick();
                        } else {
                            frmBackArrowDetails.performClick();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // getArguments() must be non-null here. On a first load, without oldInstance, the flag is
        // set to true, so processDeviceDetailsJson shows the disconnected alert only on a later
        // load where the flag is still false.
        if (!getArguments().containsKey("oldInstance")) {
            isDeviceDisconnectAlertShown = true;
        }
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (DeviceBean) getArguments().getSerializable("data");
        }
        if (getArguments() != null && getArguments().containsKey("deviceName")) {
            strDeviceName = getArguments().getString("deviceName");
        }

        if (getArguments() != null && getArguments().containsKey("header")) {
            try {
                str_header = getArguments().getString("header");
                if (str_header.equals(thisActivity.getResources()
                        .getString(R.string.un_managed_devices))) {
                    lbl_header.setText("NEW DEVICE");
                }
            } catch (Exception ignored) {
            }
        }
        // isDeviceUpdated is an app-wide flag set after a successful save. Clearing the name label
        // makes the next render fill it from the server's device_name instead of keeping stale
        // text.
        if (FenlalinApplication.getInstance().isDeviceUpdated) {
            strDeviceName = "";
            lblDeviceName.setText("");
        }
        if (getArguments() != null && getArguments().containsKey("device_type")) {
            strSelectedDeviceTypeList = getArguments().getString("device_type");
        }

        // The loading overlay covers the details until processDeviceDetailsJson receives an ok
        // status and hides it. The back arrows pop at once while the overlay is still visible.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frmLoading.setVisibility(View.VISIBLE);
                scrMain.setVisibility(View.GONE);
            }
        });

        // A single-thread executor runs its tasks one by one in submission order. On a first load
        // with internet, the cached copy renders first, then the API fetch refreshes the cache,
        // and then GetDeviceDetailsOfflineTask1 renders the fresh copy, or fetches again if no
        // cached copy exists. shutdown lets the queued tasks finish and accepts no more.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new GetDeviceDetailsOfflineTask());

        if (!getArguments().containsKey("oldInstance")
                && Utilities.haveInternet(thisActivity)) {
            exe.submit(new GetDeviceDetailsTask());
            exe.submit(new GetDeviceDetailsOfflineTask1());
        }
        exe.shutdown();

        imgIp.setOnClickListener(new OnClick());
        imgPort.setOnClickListener(new OnClick());
        rllDeviceType.setOnClickListener(new OnClick());
        rllAssignedUser.setOnClickListener(new OnClick());
        rllStaticIP.setOnClickListener(new OnClick());
        rllPortForwarding.setOnClickListener(new OnClick());
        rllIntrusionDetection.setOnClickListener(new OnClick());
        lblDeviceDelete.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());
        // afterTextChanged also fires for setText calls, including those made by
        // processDeviceDetailsJson. isDeviceNameEdited and strDeviceName therefore follow every
        // change to the label, not only typing.
        lblDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isDeviceNameEdited = true;
                strDeviceName = lblDeviceName.getText().toString().trim();
            }
        });

        // Marks the new-device name as touched, so later renders of an unmanaged device do not
        // replace a non-empty label with the server name.
        lblDeviceNameNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isDeviceNameNewEdited = true;
            }
        });

        // Handles only the keyboard Done action, returning false for any other action. Trimmed
        // names are checked first. For example, an empty name shows the enter-name alert, "A"
        // shows the 2-to-32-characters alert, and a name equal to data.device_name does nothing
        // beyond hiding the keyboard.
        lblDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (lblDeviceName.getText().toString().trim().length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources()
                                .getString(R.string.please_enter_device_name));
                    } else if (lblDeviceName.getText().toString().trim().length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources()
                                .getString(R.string.device_name_should_be_2_to_32_characters));
                    } else if (Utilities.haveInternet(thisActivity)) {
                        if (!data.device_name.equals(lblDeviceName.getText().toString().trim())) {
                            // The user label text decides the path. "Please assign user" locks the
                            // field and asks for a user. Any other real user name saves at once.
                            // "None" and "Guest" fall into the type checks below.
                            if (lblUserName.getText().toString()
                                    .equals("Please assign user")) {
                                lblDeviceName.setEnabled(false);
                                imgEdit.setVisibility(View.VISIBLE);
                                Utilities.showAlert(thisActivity,
                                        res.getString(R.string.please_assign_device_under_user));
                            } else if (!lblUserName.getText().toString()
                                    .equals("None") && !lblUserName.getText().toString()
                                    .equals("Guest")) {
                                EditDeviceTask(false);
                            } else {
                                // For a None or Guest device, an IoT type saves at once. "Unknown
                                // Type" with Guest asks for a type. A hidden assigned-user arrow
                                // asks for a user. Anything else saves.
                                final String strDeviceType = lblDeviceType.getText().toString();
                                if (DeviceUtils.isIotDevice(strDeviceType)) {
                                    EditDeviceTask(false);
                                } else if (lblDeviceType.getText().equals("Unknown Type")
                                        && lblUserName.getText().equals("Guest")) {
                                    lblDeviceName.setEnabled(false);
                                    imgEdit.setVisibility(View.VISIBLE);
                                    Utilities.showAlert(thisActivity,
                                            res.getString(R.string.select_device_type));
                                } else if (ivAssignedUser.getVisibility() == View.GONE) {
                                    lblDeviceName.setEnabled(false);
                                    imgEdit.setVisibility(View.VISIBLE);
                                    Utilities.showAlert(thisActivity,
                                            res.getString(R.string.please_assign_device_under_user));
                                } else {
                                    EditDeviceTask(false);
                                }
                            }
                        }
                    } else {
                        // Without internet the edit is abandoned. The field is locked again and
                        // the pencil icon returns, while the typed text stays in the label.
                        lblDeviceName.setEnabled(false);
                        imgEdit.setVisibility(View.VISIBLE);
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.internet_not_connected));
                    }
                    return true;
                }
                return false;
            }
        });

        // The popup is built once per init. The final false makes it non-focusable, so the
        // fragment keeps its input focus while the popup is shown. Elevation is applied only on
        // API 21 and above.
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        popupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        }
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilities.hideSoftKeyboard(thisActivity);
                        popupWindow.dismiss();
                    }
                });
        // Any scroll of either grid dismisses the help popup. The listener is kept in a field so
        // onDestroyView can remove it.
        rvUsers.getViewTreeObserver().addOnScrollChangedListener(usersScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        });
        rvDevices.getViewTreeObserver().addOnScrollChangedListener(devicesScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        });
        frmMACHelp.setOnClickListener(new OnClick());
        lblSaveNew.setOnClickListener(new OnClick());
        frmBackArrowNew.setOnClickListener(new OnClick());
        imgEditNew.setOnClickListener(new OnClick());
        // Reset last, after every listener is attached. A watcher left over from an earlier init
        // may have set the flag during the clearing above, so the first render here starts with
        // the flag false.
        isDeviceNameEdited = false;
    }

    /**
     * Saves the details layout's name. The three steps share one executor, so the loading dialog
     * appears, EditDeviceTask completes, and only then is the name field locked again and the
     * dialog closed.
     */
    void EditDeviceTask(boolean isUnmanaged) {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, "Saving changes");
                    }
                });
            }
        });

        exe.submit(new EditDeviceTask(isUnmanaged));
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblDeviceName.setEnabled(false);
                        imgEdit.setVisibility(View.VISIBLE);
                        MessageProgress.endLoading(thisActivity);
                        // Tells init on the next load to clear the name label. The users table is
                        // then reloaded on its own executor, because a name change can also change
                        // what tbl_UserList holds.
                        FenlalinApplication.getInstance().isDeviceUpdated = true;
                        ExecutorService exeUsers = Executors.newSingleThreadExecutor();
                        exeUsers.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        exeUsers.shutdown();
                    }
                });
            }
        });
        exe.shutdown();
    }

    /**
     * Flips the pause icon and its tag after the server accepts a pause or un-pause. The tag
     * stored under R.id.imgPauseResume is what the click handler reads to choose between pausing
     * and resuming. The flip is skipped while a delayed pause is pending, because the timer icon
     * stays in place.
     */
    void switchResumePause() {
        if (isDeviceLevelDelayedPause == 0) {
            if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused")) {
                imgPauseResume.setImageResource(R.drawable.play_orange);
                imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                Utilities.blinkView(imgPauseResume);
            } else {
                imgPauseResume.setImageResource(R.drawable.pause_orange);
                imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");
                Utilities.blinkViewStop(imgPauseResume);
            }
        }
    }

    /**
     * With no pending delayed pause, this blocks a second request while ApplicationPreferences
     * reports one in progress, and otherwise offers Now, 5 minutes or 15 minutes. When a delayed
     * pause is pending, it shows that scope's countdown instead.
     */
    void actionPauseUser() {
        if (isDeviceLevelDelayedPause == 0) {

            if (ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
                Utilities.showAlert(thisActivity,
                        thisActivity.getResources().getString(R.string.previous_pause_inprogress));
            } else {
                try {
                    final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
                    dialog.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                            } else {
                                try {
                                    // The pause request, the users table refresh and the dialog
                                    // close run in order on exe. The details refetch runs on a
                                    // separate executor, so it can overlap the pause request
                                    // instead of waiting for it.
                                    ExecutorService exe = Executors.newSingleThreadExecutor();
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, "Pausing Internet");
                                        }
                                    });
                                    exe.submit(new PauseUnPauseDeviceTask("pause"));
                                    ExecutorService exeDevices = Executors.newSingleThreadExecutor();
                                    exeDevices.submit(new GetDeviceDetailsTask());
                                    exeDevices.shutdown();
                                    exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    });
                                    exe.shutdown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // A delayed choice stores the device's pause time, sets the level to 3 (device
                    // scope) and shows the timer icon. No request is sent now; setDelayedPause
                    // also schedules a job to act later.
                    dialog.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            setDelayedPause(5);
                            isDeviceLevelDelayedPause = 3;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgPauseResume.setImageResource(R.drawable.timer);
                                }
                            });
                        }
                    });
                    dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            setDelayedPause(15);
                            isDeviceLevelDelayedPause = 3;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgPauseResume.setImageResource(R.drawable.timer);
                                }
                            });
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (isDeviceLevelDelayedPause == 1) {
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isDeviceLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        } else if (isDeviceLevelDelayedPause == 3) {
            showDelayedPauseProgressAlert("delayed_pause_device");
        }
    }

    /**
     * Resuming is refused while the whole internet or this device's user is paused, because
     * un-pausing the device alone would not restore access. The last else covers any level value
     * other than 0 to 3 and repeats those two alerts.
     */
    void actionResumeUser() {
        if (isDeviceLevelDelayedPause == 0) {
            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
            } else if (getUserLevelInternet(data.user_id).equals("paused")) {
                Utilities.showAlert(thisActivity, res.getString(R.string.user_paused));
            } else {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Resuming Internet");
                        }
                    });
                    // Same ordering as pausing: the loading dialog, the un-pause request, the
                    // users table refresh and then the dialog close run in sequence, while the
                    // details refetch runs on its own executor.
                    exe.submit(new PauseUnPauseDeviceTask("un-pause"));
                    ExecutorService exeDevices = Executors.newSingleThreadExecutor();
                    exeDevices.submit(new GetDeviceDetailsTask());
                    exeDevices.shutdown();
                    exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    exe.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        } else if (isDeviceLevelDelayedPause == 1) {
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isDeviceLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        } else if (isDeviceLevelDelayedPause == 3) {
            showDelayedPauseProgressAlert("delayed_pause_device");
        } else {
            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
            } else if (getUserLevelInternet(data.user_id).equals("paused")) {
                Utilities.showAlert(thisActivity, res.getString(R.string.user_paused));
            }
        }
    }


    /**
     * Called from worker threads with raw JSON. Parsing happens on the calling thread, and every
     * view change is posted with runOnUiThread. A body that cannot be parsed lands in the outer
     * catch, which shows HomeActivity's offline fragment. An ok status is matched without regard
     * to case.
     */
    void processDeviceDetailsJson(String strResponse, boolean offline) {
        String status = "";
        try {
            JSONObject obj = new JSONObject(strResponse);
            if (obj.has("status")) {
                status = obj.getString("status");
            }
            if (status.equalsIgnoreCase("ok")) {
                // This first post picks the layout from the category already in data, taken from
                // the arguments or an earlier render. The response's own category is applied again
                // further down in the second post.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frmLoading.setVisibility(View.GONE);
                        if (data.category.equals("Unmanaged")) {
                            scrMain.setVisibility(View.GONE);
                            layout_new_deviceNew.setVisibility(View.VISIBLE);
                        } else {
                            lbl_header.setText("DEVICE DETAILS");
                            scrMain.setVisibility(View.VISIBLE);
                            layout_new_deviceNew.setVisibility(View.GONE);
                        }
                    }
                });
                if (obj.has("data")) {
                    final JSONObject dataObj = obj.getJSONObject("data");
                    // Rendering is skipped when the fragment is no longer attached. The loading
                    // overlay may already have been hidden by the post above.
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each getString throws JSONException when its key is missing.
                                    // Any missing key aborts the rest of this render in the inner
                                    // catch, which only logs, leaving the views as they were.
                                    String device_id = dataObj.getString("device_id"),
                                            device_name = dataObj.getString("device_name"),
                                            device_type = dataObj.getString("device_type"),
                                            last_seen = dataObj.getString("last_seen"),
                                            internet_status = dataObj.getString("internet_status"),
                                            user_id = dataObj.getString("user_id"),
                                            user_name = dataObj.getString("user_name"),
                                            vendor = dataObj.getString("manufacturer"),
                                            ip_address = dataObj.getString("ip_address"),
                                            static_ip = dataObj.getString("static_ip"),
                                            isStaticIP = dataObj.getString("isStaticIP"),
                                            intrusion;
                                    // Devices without an intrusion_monitoring key are treated as
                                    // "No", which later shows the plain "Intrusion Monitoring"
                                    // label.
                                    if (dataObj.has("intrusion_monitoring")) {
                                        intrusion = dataObj.getString("intrusion_monitoring");
                                    } else
                                        intrusion = "No";
                                    // Drops exactly one trailing newline from the manufacturer.
                                    // For example, a value ending with a newline loses that
                                    // character, while a value ending with two newlines keeps one
                                    // of them.
                                    try {
                                        if (vendor.endsWith("\n"))
                                            vendor = vendor.substring(0, vendor.length() - 1);
                                    } catch (Exception e) {
                                    }

                                    // The bean is updated before any view, so a later save, pause
                                    // or child screen sends the server's current values rather
                                    // than those from the arguments.
                                    data.device_id = device_id;
                                    data.device_name = device_name;
                                    data.device_type = device_type;
                                    data.last_seen = last_seen;
                                    data.user_id = user_id;
                                    data.manufacturer = vendor;
                                    data.intrusion_monitoring = intrusion;
                                    data.isStaticIP = isStaticIP;
                                    data.static_ip = static_ip;
                                    data.ip_address = ip_address;

                                    String str_deviceType = device_type;

                                    imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(str_deviceType));


                                    // The name label takes the server name when it is empty, or
                                    // when it holds different text that the user has not edited.
                                    // Edited text is kept so a render does not wipe typing in
                                    // progress.
                                    if (lblDeviceName.getText().toString().trim().length() > 0) {
                                        if (!lblDeviceName.getText().toString().trim().equals(device_name) && !isDeviceNameEdited) {
                                            lblDeviceName.setText(device_name);
                                        }
                                    } else {
                                        lblDeviceName.setText(device_name);
                                    }

                                    // The value is only changed for display here; data.last_seen
                                    // keeps the empty string the server sent.
                                    if (last_seen.equals("")) {
                                        last_seen = "Unknown Time";
                                    }

                                    lblLastSeen.setText(last_seen);

                                    // The label is chosen when there is no user name. IoT devices
                                    // and unknown types show "None" with the arrow hidden, and the
                                    // rest show "Please assign user". lblDeviceType still holds
                                    // the previous render's text at this point, because it is set
                                    // further down.
                                    if (user_name.length() == 0) {
                                        if (DeviceUtils.isIotDevice(str_deviceType)) {
                                            lblUserName.setText("None");
                                            ivAssignedUser.setVisibility(View.GONE);
                                        } else {
                                            if (device_type.equals("unknown")
                                                    || lblDeviceType.getText().toString().equals("Unknown Type")) {
                                                lblUserName.setText("None");
                                                ivAssignedUser.setVisibility(View.GONE);
                                            } else {
                                                lblUserName.setText("Please assign user");
                                                ivAssignedUser.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        lblUserName.setText(user_name);
                                        ivAssignedUser.setVisibility(View.VISIBLE);
                                    }

                                    // Pause and delete controls exist only for devices that have a
                                    // user_id. Without one, both are hidden and nothing below
                                    // attaches the pause click.
                                    if (user_id.equals("")) {
                                        imgPauseResume.setVisibility(View.GONE);
                                        lblDeviceDelete.setVisibility(View.GONE);
                                    } else {
                                        // Must run before the icon branches. When it finds a
                                        // pending delayed pause it sets the timer icon and a
                                        // non-zero level, and the level checks below then leave
                                        // that icon alone while still updating the tag.
                                        showDelayedPauseIfAny();
                                        lblDeviceDelete.setVisibility(View.VISIBLE);
                                        imgPauseResume.setVisibility(View.VISIBLE);
                                        lblDeviceAdmin.setVisibility(View.GONE);
                                        imgPauseResume.setOnClickListener(new OnClick());
                                        // Active internet shows a pause icon: grey when the whole
                                        // network or the user is already paused, orange when this
                                        // device alone can be paused. In every case the tag
                                        // becomes "un-paused".
                                        if (internet_status.equals("active")) {
                                            if (isDeviceLevelDelayedPause == 0) {
                                                if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                                    imgPauseResume.setImageResource(R.drawable.pause_grey);
                                                    Utilities.blinkViewStop(imgPauseResume);
                                                } else if (getUserLevelInternet(user_id).equals("paused")) {
                                                    imgPauseResume.setImageResource(R.drawable.pause_grey);
                                                    Utilities.blinkViewStop(imgPauseResume);
                                                } else {
                                                    imgPauseResume.setImageResource(R.drawable.pause_orange);
                                                    Utilities.blinkViewStop(imgPauseResume);
                                                }
                                            }
                                            imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");
                                        } else if (internet_status.equals("paused")) {
                                            if (isDeviceLevelDelayedPause == 0) {
                                                if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                                    imgPauseResume.setImageResource(R.drawable.play_grey);
                                                } else if (getUserLevelInternet(user_id).equals("paused")) {
                                                    imgPauseResume.setImageResource(R.drawable.play_grey);
                                                    Utilities.blinkViewStop(imgPauseResume);
                                                } else {
                                                    imgPauseResume.setImageResource(R.drawable.play_orange);
                                                    Utilities.blinkView(imgPauseResume);
                                                }
                                                Utilities.blinkView(imgPauseResume);
                                            }
                                            imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                                        } else {
                                            imgPauseResume.setVisibility(View.GONE);
                                            lblDeviceAdmin.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // A type of "unknown" or an empty string is shown as "Unknown
                                    // Type". Several click and save checks compare against exactly
                                    // that label text.
                                    if (device_type.equals("unknown") || device_type.equals("")) {
                                        lblDeviceType.setText("Unknown Type");
                                    } else {
                                        lblDeviceType.setText(device_type);
                                    }

                                    // The intrusion row appears only for IoT types. A value of
                                    // "No" or an empty value shows the generic label, and the
                                    // rllIntrusionDetection click handler ignores taps while that
                                    // generic label is shown.
                                    if (DeviceUtils.isIotDevice(str_deviceType)) {
                                        if (intrusion.equals("No") || intrusion.length() == 0) {
                                            rllIntrusionDetection.setVisibility(View.VISIBLE);
                                            lblIntrusionDetection.setText("Intrusion Monitoring");
                                        } else {
                                            if (DeviceUtils.isIotDevice(str_deviceType)) {
                                                rllIntrusionDetection.setVisibility(View.VISIBLE);
                                                lblIntrusionDetection.setText(intrusion);
                                            }
                                        }
                                    } else {
                                        rllIntrusionDetection.setVisibility(View.GONE);
                                    }

                                    // A second pass for unknown types: an empty user becomes
                                    // "None", and a "Guest" user keeps its name but loses the
                                    // assign arrow, so the arrow-visibility checks treat it as
                                    // unassigned.
                                    if (device_type.equals("unknown")
                                            || lblDeviceType.getText().toString().equals("Unknown Type")) {
                                        if (user_name.length() == 0) {
                                            lblUserName.setText("None");
                                            ivAssignedUser.setVisibility(View.GONE);
                                        }
                                        if (user_name.equals("Guest")) {
                                            ivAssignedUser.setVisibility(View.GONE);
                                        }
                                    }

                                    // "Unknown" is display-only. EditDeviceTask and the port
                                    // forwarding screen turn it back into an empty manufacturer
                                    // before sending.
                                    if (vendor.length() == 0) {
                                        vendor = "Unknown";
                                    }
                                    lblVendor.setText(vendor);
                                    lblIpAddress.setText(ip_address);
                                    lblMacAddress.setText(device_id);
                                    // The header follows the isStaticIP string. Only the exact
                                    // value "true" gives "Static IP Address", and anything else
                                    // gives "IP Address".
                                    if (static_ip.equals("")) {
                                        lblStaticIpAddress.setText("Unknown IP");
                                    } else {
                                        lblStaticIpAddress.setText(static_ip);
                                    }

                                    if (isStaticIP.equals("true")) {
                                        lblStaticIPHeader.setText("Static IP Address");
                                    } else {
                                        lblStaticIPHeader.setText("IP Address");
                                    }

                                    // Port forwarding rules are stored as the array's JSON text so
                                    // EditDeviceTask can send them back unchanged. When the key is
                                    // missing, the previous value in data stays.
                                    try {
                                        JSONArray port_forwarding_arr = dataObj.getJSONArray("port_forwarding_range_rules");
                                        data.port_forwarding_rules = port_forwarding_arr + "";
                                    } catch (Exception e) {
                                    }

                                    // A missing or non-boolean port_forwarding shows "Off" and
                                    // leaves data.port_forwarding as it was.
                                    try {
                                        boolean port_forwarding = dataObj.getBoolean("port_forwarding");
                                        data.port_forwarding = port_forwarding + "";

                                        if (port_forwarding) {
                                            lblPortForwading.setText("See rules");
                                        } else {
                                            lblPortForwading.setText("Off");
                                        }
                                    } catch (Exception e) {
                                        lblPortForwading.setText("Off");
                                    }

                                    // Listeners are attached again on every render, replacing the
                                    // previous ones, so each of these views keeps a single
                                    // OnClick.
                                    imgEditDevice.setOnClickListener(new OnClick());
                                    lblStaticIpAddress.setOnClickListener(new OnClick());
                                    lblPortForwading.setOnClickListener(new OnClick());
                                    lblDeviceType.setOnClickListener(new OnClick());
                                    lblUserName.setOnClickListener(new OnClick());

                                    // The disconnected alert appears at most once per flag reset.
                                    // It needs an Unmanaged category with an empty IP and an empty
                                    // user_id, and it is skipped when the category key is missing.
                                    try {
                                        if (!isDeviceDisconnectAlertShown && dataObj.getString("category").equals("Unmanaged")
                                                && ip_address.equals("") && user_id.equals("")) {
                                            isDeviceDisconnectAlertShown = true;
                                            Utilities.showAlert(thisActivity,
                                                    thisActivity.getResources()
                                                            .getString(R.string.device_is_not_connected_to_the_network_anymore));
                                        }
                                    } catch (Exception e) {
                                    }

                                    // Re-applies the layout choice using the response's category,
                                    // which may differ from the category the first post used.
                                    if (dataObj.getString("category").equals("Unmanaged")) {
                                        scrMain.setVisibility(View.GONE);
                                        layout_new_deviceNew.setVisibility(View.VISIBLE);
                                    } else {
                                        lbl_header.setText("DEVICE DETAILS");
                                        scrMain.setVisibility(View.VISIBLE);
                                        layout_new_deviceNew.setVisibility(View.GONE);
                                    }

                                    // Managed and Entertainment devices get the "Do not manage"
                                    // action and port forwarding. Iot devices get "Do not monitor"
                                    // and port forwarding. Any other category hides port
                                    // forwarding. The delete label text chosen here later selects
                                    // the confirmation message in actionDeleteDevice.
                                    if ((dataObj.getString("category").equals("Managed")) || (dataObj.getString("category").equals("Entertainment"))) {
                                        lblDeviceDelete.setText("Do not manage this device");
                                        rllPortForwarding.setEnabled(true);
                                        lblPortForwading.setEnabled(true);
                                        rllPortForwarding.setVisibility(View.VISIBLE);
                                        ivPortForwarding.setVisibility(View.VISIBLE);
                                    } else if (dataObj.getString("category").equals("Iot")) {
                                        lblDeviceDelete.setText("Do not monitor this device");
                                        lblDeviceDelete.setVisibility(View.VISIBLE);
                                        rllPortForwarding.setEnabled(true);
                                        lblPortForwading.setEnabled(true);
                                        rllPortForwarding.setVisibility(View.VISIBLE);
                                        ivPortForwarding.setVisibility(View.VISIBLE);

                                    } else {
                                        rllPortForwarding.setEnabled(false);
                                        lblPortForwading.setEnabled(false);
                                        rllPortForwarding.setVisibility(View.GONE);
                                        ivPortForwarding.setVisibility(View.INVISIBLE);
                                    }
                                    // A quarantined IoT device never shows the port forwarding
                                    // row, even when the category branch just made it visible.
                                    if (rllIntrusionDetection.getVisibility() == View.VISIBLE) {
                                        if (intrusion.equals("Quarantined")) {
                                            rllPortForwarding.setVisibility(View.GONE);
                                        }
                                    }

                                    // Fills the new-device layout. The name follows the same
                                    // keep-if-edited rule as the details name, and the image comes
                                    // from the server type only until the user picks a type in the
                                    // grid.
                                    if (dataObj.getString("category").equals("Unmanaged")) {
                                        if (lblDeviceNameNew.getText().toString().trim().length() > 0) {
                                            if (!lblDeviceNameNew.getText().toString().trim()
                                                    .equals(device_name) && !isDeviceNameNewEdited) {
                                                lblDeviceNameNew.setText(device_name);
                                            }
                                        } else {
                                            lblDeviceNameNew.setText(device_name);
                                        }

                                        if (strDeviceTypeNew.length() == 0) {
                                            imgDeviceImageNew.setImageResource(DeviceUtils.getDeviceImage(str_deviceType));
                                            if (str_deviceType.equals("unknown") || str_deviceType.equals("")) {
                                                imgDeviceImageNew.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
                                            } else {
                                                imgDeviceImageNew.setBackgroundResource(android.R.color.transparent);
                                            }
                                        }
                                        lblDeviceIdNew.setText(thisActivity.getResources().getString(R.string.mac_id) + ": " + device_id);
                                        if (vendor.equals("")) {
                                            lblManufacturerNew.setText(thisActivity.getResources().getString(R.string.unknown));
                                        } else {
                                            lblManufacturerNew.setText(vendor);
                                        }

                                        // An unknown, empty or "Others" type shows the type grid
                                        // first. Any other type is adopted as strDeviceTypeNew and
                                        // the user grid is shown. Each grid is built here only
                                        // while its adapter is still null.
                                        if (device_type.equalsIgnoreCase("unknown") || device_type.equals("") || device_type.equalsIgnoreCase("Others")) {
                                            if (deviceSettingsDevicesAdapter == null) {
                                                showDevices();
                                            }
                                        } else {
                                            strDeviceTypeNew = device_type;
                                            if (deviceSettingsUsersAdapter == null) {
                                                showUsers();
                                            }
                                        }
                                    } else {
                                        lblDeviceNameNew.setText(device_name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utilities.logI("error in device detaisl : " + e.getLocalizedMessage());
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("DeviceDetailsFragment " + "processDeviceDetailsJson : " + e.getLocalizedMessage());

            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }
    }

    /**
     * Returns the internet_status string for one user_id from tbl_UserList. It scans every row,
     * and the last row with a matching id wins. An unknown user or any database error gives an
     * empty string, which callers treat as not paused.
     */
    String getUserLevelInternet(String userId) {
        String getUserLevelInternet = "";
        try {
            // The transaction only brackets the query call. The cursor is read after
            // endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (c.getCount() > 0) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToNext();
                    String user_id = c.getString(c.getColumnIndex("user_id")),
                            internet_status = c.getString(c.getColumnIndex("internet_status"));
                    if (userId.equals(user_id)) {
                        getUserLevelInternet = internet_status;
                    }
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("getUserLevelInternet", getUserLevelInternet);
        return getUserLevelInternet;
    }

    /**
     * Chooses the confirmation text from the label that processDeviceDetailsJson set: unmanage for
     * managed categories, stop monitoring for Iot, and a generic delete message otherwise. "Yes"
     * runs aprocDeleteDevice and "No" does nothing.
     */
    void actionDeleteDevice() {
        try {
            String message = "Are you sure you want to delete device ?";
            if (lblDeviceDelete.getText().equals("Do not manage this device"))
                message = "Are you sure you want to unmanage this device?";
            else if (lblDeviceDelete.getText().equals("Do not monitor this device"))
                message = "Are you sure you do not want to monitor this device ?";

            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocDeleteDevice(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the delete sequence on one executor: loading dialog, DeleteDeviceTask, users table
     * refresh, dialog close, then a back-stack pop if str_status is "ok". The status check can
     * rely on DeleteDeviceTask having finished, because the executor has a single thread.
     */
    public Runnable aprocDeleteDevice() {
        return new Runnable() {
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Changing");
                        }
                    });
                    exe.submit(new DeleteDeviceTask());
                    exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            // On API 26 and above, the dialog close is posted to the UI thread and
                            // delayed by 2000 ms. Below that, it runs directly on the executor
                            // thread.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                            }
                                        }, 2000);

                                    }
                                });
                            } else {
                                MessageProgress.endLoading(thisActivity);
                            }

                        }
                    });

                    // Leaves the screen only after an ok delete. On API 26 and above the pop is
                    // delayed the same 2000 ms, so it happens together with the delayed dialog
                    // close.
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (str_status.equals("ok")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            }, 2000);
                                        }
                                    });

                                } else {
                                    thisActivity.getFragmentManager().popBackStack();
                                }

                            }
                        }
                    });
                    exe.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    /**
     * No-op callbacks passed to DialogHandler for the button that should only close the dialog,
     * such as "No" on delete and "OK" on the success message.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {

            }
        };
    }

    public Runnable aproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * Switches the new-device layout to the type grid. It tags the image "devices", hides Save (a
     * type tap continues the flow through mHandler), and loads the type list from DeviceUtils.
     */
    void showDevices() {
        imgDeviceImageNew.setTag("devices");
        lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.select_device_type));
        rytDevices.setVisibility(View.VISIBLE);
        rytUsers.setVisibility(View.GONE);
        lblSaveNew.setVisibility(View.GONE);
        // Clearing empties the old list object, which the adapter still holds until setNewList
        // gives it the new one.
        lstDeviceImagesBeen.clear();
        lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();

        if (lstDeviceImagesBeen.size() > 0) {
            rvDevices.setVisibility(View.VISIBLE);
            lblNoDevices.setVisibility(View.GONE);
            if (deviceSettingsDevicesAdapter == null) {
                deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
                deviceSettingsDevicesAdapter.setAdapterType(1002);
                // Three columns, with a GridDivider of 15dp and 1dp for those three columns. The
                // adapter, layout manager and divider are created only once, so a later call swaps
                // the list instead of stacking another divider.
                deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, LinearLayoutManager.VERTICAL, false);
                rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);
                GridDivider gridDivider = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                rvDevices.addItemDecoration(gridDivider);
                rvDevices.setAdapter(deviceSettingsDevicesAdapter);
            } else {
                deviceSettingsDevicesAdapter.setNewList(lstDeviceImagesBeen);
                deviceSettingsDevicesAdapter.notifyDataSetChanged();
            }
            rvDevices.setHasFixedSize(true);
        } else {
            rvDevices.setVisibility(View.GONE);
            lblNoDevices.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the new-device layout to the user grid and shows Save. Rows are read from
     * tbl_UserList newest index_id first. Any exception, including a failed read, leaves the grid
     * as it was.
     */
    void showUsers() {
        try {
            imgDeviceImageNew.setTag("users");
            lblChangeUserDevice.setText(thisActivity
                    .getResources().getString(R.string.who_uses_this_device));
            rytDevices.setVisibility(View.GONE);
            rytUsers.setVisibility(View.VISIBLE);
            lblSaveNew.setVisibility(View.VISIBLE);

            // The transaction only brackets the query call. The cursor is read after
            // endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase()
                    .rawQuery("select * from tbl_UserList order by index_id DESC", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            lstUsersBeen.clear();
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                UsersBean usersBean = new UsersBean();
                usersBean.user_id = c.getString(c.getColumnIndex("user_id"));
                usersBean.user_name = c.getString(c.getColumnIndex("user_name"));
                usersBean.number_of_devices = c.getString(c.getColumnIndex("number_of_devices"));
                usersBean.active_hours = c.getString(c.getColumnIndex("active_hours"));
                usersBean.age_profile = c.getString(c.getColumnIndex("age_profile"));
                usersBean.filter_mode = c.getString(c.getColumnIndex("filter_mode"));
                usersBean.profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                usersBean.internet_status = c.getString(c.getColumnIndex("internet_status"));
                usersBean.safe_search = c.getString(c.getColumnIndex("safe_search"));
                usersBean.bed_time = c.getString(c.getColumnIndex("bed_time"));
                usersBean.work_time = c.getString(c.getColumnIndex("work_time"));
                usersBean.devices = c.getString(c.getColumnIndex("devices"));
                lstUsersBeen.add(usersBean);
            }
            c.close();

                    // A marker bean with the name "##add_user##" and no id is appended last. The
                    // grid therefore always has at least one cell, after the real users.
                    UsersBean usersBean1 = new UsersBean();
                    usersBean1.user_name = "##add_user##";
                    lstUsersBeen.add(usersBean1);

                    if (lstUsersBeen.size() > 0) {
                        rvUsers.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);
                        // The adapter receives mHandler, and a tap on a cell comes back as a
                        // DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION message carrying the
                        // tapped position.
                        if (deviceSettingsUsersAdapter == null) {
                            deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);
                            deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, LinearLayoutManager.VERTICAL, false);
                            rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);
                            GridDivider gridDivider = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                            rvUsers.addItemDecoration(gridDivider);
                            rvUsers.setAdapter(deviceSettingsUsersAdapter);
                        } else {
                            deviceSettingsUsersAdapter.setNewList(lstUsersBeen);
                            deviceSettingsUsersAdapter.notifyDataSetChanged();
                        }
                        rvUsers.setHasFixedSize(true);
                    } else {
                        rvUsers.setVisibility(View.GONE);
                        lblNoUsers.setVisibility(View.VISIBLE);
                    }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the popup below the anchor, shifted 10dp to the right. A popup that is already showing
     * is dismissed and shown again so it moves to the new anchor. Its text and background are set
     * after it is shown, and the image and second text are hidden.
     */
    void showPopup(View v, String str) {
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        int[] coordinates = new int[2];
        v.getLocationOnScreen(coordinates);
        int y_value = coordinates[1];
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v, x_pos, 0);
        } else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(v, x_pos, 0);
        }
        ((LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_popup_usersettings_background)).setBackground(getResources().getDrawable(R.drawable.fenlalin_popup_two));
        ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent)).setText(str);
        ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.GONE);
        ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.GONE);
    }

    /**
     * Asks whether to save. "Yes" saves either the details name (true) or the new-device form
     * (false), and "No" discards and leaves.
     */
    void actionValuesChanged(boolean isTrue) {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(isTrue), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the dialog's "Yes". true saves the details layout's name with EditDeviceTask(false),
     * and false runs the new-device validation and save in actionSave.
     */
    public Runnable aprocSaveChanges(final boolean isTrue) {
        return new Runnable() {
            public void run() {
                if (isTrue) {
                    EditDeviceTask(false);
                } else {
                    actionSave();
                }
            }
        };
    }

    /**
     * Runs on the dialog's negative button. It puts the saved device name back into the details
     * label and locks it again behind the pencil icon.
     */
    public Runnable bprocSetName() {
        return new Runnable() {
            public void run() {
                lblDeviceName.setText(data.device_name);
                lblDeviceName.setEnabled(false);
                imgEdit.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Discards unsaved grid choices by clearing valueChanged and leaves the screen.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            public void run() {
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Restores the saved name after an invalid-name alert. Posting to the UI thread also works
     * when a dialog callback runs on another thread.
     */
    public Runnable aprocSetDeviceName() {
        return new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblDeviceName.setText(data.device_name);
                    }
                });
            }
        };
    }

    //------------------------------------------------New Device View----------------------------------------------------------------------------------------------------------------------------------//
    String strSelectedDeviceTypeList = "";

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, normally the main thread, so these cases can touch views directly. The two
     * adapters send the tapped position in a Bundle under "position".
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any grid tap counts as an unsaved change, so the new-device back arrow asks to save
            // even if the same cell is tapped again.
            valueChanged = true;
            switch (msg.what) {
                case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:
                    Bundle b = (Bundle) msg.obj;
                    if (b.containsKey("position")) {
                        int user_list_position = b.getInt("position");
                        // The placeholder from the bean's string form is overwritten in the loop
                        // below with the tapped bean's user_id whenever the position is inside the
                        // list.
                        strUserIdNew = "" + lstUsersBeen.get(user_list_position);
                        // One pass finds the previous selection and marks only the tapped row
                        // "yes". For example, with user 2 selected and user 4 tapped,
                        // user_list_old_position becomes 2, only row 4 is "yes", and rows 2 and 4
                        // are notified.
                        for (int i = 0; i < lstUsersBeen.size(); i++) {
                            UsersBean data = lstUsersBeen.get(i);
                            if (data.selected.equals("yes")) {
                                user_list_old_position = i;
                            }

                            if (i == user_list_position) {
                                data.selected = "yes";
                                strUserIdNew = data.user_id;
                            } else {
                                data.selected = "no";
                            }
                        }
                        Utilities.hideSoftKeyboard(thisActivity);
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_position);
                    }
                    try {
                        lblDeviceNameNew.setEnabled(false);
                        imgEditNew.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                    break;
                // Marks the tapped type as selected, stores its device_type as strDeviceTypeNew
                // and shows its image on a transparent background. runOnUiThread runs the image
                // change at once, since the handler is already on the main thread.
                case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:
                    Bundle b1 = (Bundle) msg.obj;
                    if (b1.containsKey("position")) {
                        int device_list_position = b1.getInt("position");
                        for (int i = 0; i < lstDeviceImagesBeen.size(); i++) {
                            DeviceImagesBean data = lstDeviceImagesBeen.get(i);
                            if (data.selected.equals("yes")) {
                                device_list_old_position = i;
                            }

                            if (i == device_list_position) {
                                data.selected = "yes";
                                strDeviceTypeNew = data.device_type;

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgDeviceImageNew.setBackgroundResource(android.R.color.transparent);
                                        imgDeviceImageNew.setImageResource(DeviceUtils.getDeviceImage(strDeviceTypeNew));
                                    }
                                });
                            } else {
                                data.selected = "no";
                            }
                        }
                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_position);
                    }
                    // Tags the image with "true" after a type choice. The "users" and "devices"
                    // tags set by showUsers and showDevices are overwritten.
                    imgDeviceImageNew.setTag("true");
                    Utilities.hideSoftKeyboard(thisActivity);
                    // A non-IoT type still needs a user, so the user grid follows. An IoT type
                    // needs none, so actionSave runs straight away with the chosen type.
                    if (!DeviceUtils.isIotDevice(strDeviceTypeNew)) {
                        showUsers();
                    } else {
                        actionSave();
                    }

                    try {
                        lblDeviceNameNew.setEnabled(false);
                        imgEditNew.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    };

    /**
     * Validates the new-device form in order: name not empty, name of at least two trimmed
     * characters, a type chosen, and a user chosen unless the type is IoT. Only then is the
     * internet checked.
     */
    void actionSave() {
        if (lblDeviceNameNew.getText().toString().trim().length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));
        } else if (lblDeviceNameNew.getText().toString().trim().length() < 2) {
            Utilities.showAlert(thisActivity, thisActivity
                    .getResources().getString(R.string.device_name_should_be_2_to_32_characters));
        } else if (strDeviceTypeNew.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity
                    .getResources().getString(R.string.please_select_device_type));
        } else if (!DeviceUtils.isIotDevice(strDeviceTypeNew)
                && strUserIdNew.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity
                    .getResources().getString(R.string.please_assign_device_under_user));
        } else if (Utilities.haveInternet(thisActivity)) {
            // Runs in order on one executor: loading dialog, save as unmanaged (true), users table
            // refresh, re-render from the cached details, and dialog close.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,
                                    thisActivity.getResources().getString(R.string.saving));
                        }
                    });
                }
            });
            exe.submit(new EditDeviceTask(true));
            exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
            exe.submit(new GetDeviceDetailsOfflineTask());
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            exe.shutdown();

        } else {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }
    }

    //------------------------------Delayed Pause---------------------------------------//
    int isDeviceLevelDelayedPause = 0;
    // isDeviceLevelDelayedPause = 0   Normal (No Timer)
    // isDeviceLevelDelayedPause = 1   Delayed Pause through Dashboard
    // isDeviceLevelDelayedPause = 2   Delayed Pause through Users List
    // isDeviceLevelDelayedPause = 3   Delayed Pause through Device Details Screen

    void showDelayedPauseIfAny() {
        // Detects a pending delayed pause and shows the timer icon for it, checking dashboard,
        // then this device's user, then this device. Stored times are epoch seconds, so a time is
        // pending while it is greater than System.currentTimeMillis()/1000.
        boolean isDashBoardDelayed = false, isUserDelayed = false;
        long delayedPauseTime = 0;

        //First check if delayed pause is set at dashboard level
        long delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        if (delayedPauseTimeDashBoard > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime < delayedPauseTimeDashBoard) {
                imgPauseResume.setImageResource(R.drawable.timer);
                isDeviceLevelDelayedPause = 1;
                isDashBoardDelayed = true;
            }
        }

        // The user-level list is searched by the user name currently in lblUserName, so the label
        // must already hold the server value, as it does when processDeviceDetailsJson calls this.
        if (!isDashBoardDelayed) {
            try {
                JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                    if (jsonObject.getString("user_name").equals(lblUserName.getText().toString().trim())) {
                        delayedPauseTime = jsonObject.getLong("pause_time");
                        if (delayedPauseTime > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (delayedPauseTime > currentTime) {
                                imgPauseResume.setImageResource(R.drawable.timer);
                                isDeviceLevelDelayedPause = 2;
                                isUserDelayed = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whenever no user-level timer matched, including after a dashboard match. A pending
        // entry for this device_id then sets the level to 3.
        if (!isUserDelayed) {
            try {
                JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                    String user_name = jsonObject.getString("device_id");
                    if (user_name.equals(data.device_id)) {
                        delayedPauseTime = jsonObject.getLong("pause_time");
                        if (delayedPauseTime > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (delayedPauseTime > currentTime) {
                                isDeviceLevelDelayedPause = 3;
                                imgPauseResume.setImageResource(R.drawable.timer);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logErrors("In showDelayedPauseIfAny : " + e.getLocalizedMessage());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int mins) {

        long milliseconds = TimeUnit.MINUTES.toMillis(mins);
        long delayedPauseTime = (System.currentTimeMillis() + milliseconds) / 1000;
        Utilities.logI("DeviceLevelDelayedPause(DeviceDetailsFragment) time set for " + mins
                + " mins and the milliseconds is  : " + delayedPauseTime);

        JSONArray jsonArrayDevices;
        boolean isUserpresent = false;
        jsonArrayDevices = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesAddingDelayedPause : 1 " + jsonArrayDevices);
            // An entry with the same device_name gets the new time and is moved to the end of the
            // array, so each device keeps a single entry.
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (jsonObject.getString("device_name").equals(data.device_name)) {
                    isUserpresent = true;
                    jsonObject.put("pause_time", delayedPauseTime);
                    jsonArrayDevices.remove(i);
                    jsonArrayDevices.put(jsonObject);
                }
            }

            // A device with no entry gets a new one holding its name, device_id, user_id and pause
            // time.
            if (!isUserpresent) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_name", data.device_name);
                jsonObject.put("device_id", data.device_id);
                jsonObject.put("user_id", data.user_id);
                jsonObject.put("pause_time", delayedPauseTime);
                jsonArrayDevices.put(jsonObject);
            }
            Utilities.logI("jsonArrayDevicesAddingDelayedPause : 2 " + jsonArrayDevices);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_name", data.device_name);
                jsonObject.put("device_id", data.device_id);
                jsonObject.put("user_id", data.user_id);
                jsonObject.put("pause_time", delayedPauseTime);
                jsonArrayDevices.put(jsonObject);
                Utilities.logI("jsonArrayDevicesAddingDelayedPause : 3 " + jsonArrayDevices);
                ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
            } catch (Exception ignored) {
            }
        }

        // On API 21 and above a job is scheduled through Utilities.scheduleJob. No job is
        // scheduled below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utilities.scheduleJob(thisActivity, "DeviceDetailsFragment");
        }
    }

    /**
     * Reuses the three-button dialog as a countdown. Now becomes "OK", the 15-minute button
     * becomes "Cancel Pause" and the 5-minute one is hidden. The first text comes from the
     * fragment's minutes and seconds fields, and the timer task keeps it current afterwards.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(final String type) {
        try {
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
            if (type.equals("delayed_pause_dashboard")) {
                final long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0) {
                    final long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < delayedPauseTime) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // runOnUiThread runs at once here, because this is called from a
                                // click on the main thread, so the fields are set before the text
                                // below is built. For example, 125 seconds remaining gives 125000
                                // ms, minutes 2 and seconds 5, shown as "2:05".
                                long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                minutes = (gettimeDuration / 1000) / 60;
                                seconds = (gettimeDuration / 1000) % 60;
                            }
                        });
                    } else if (currentTime == delayedPauseTime) {
                        minutes = 0;
                        seconds = 0;
                    }
                }

                // Zero minutes and zero seconds means the pause is due, so no countdown is shown.
                // When no future time is stored, the fields keep whatever an earlier call left in
                // them.
                if ((minutes == 0) && (seconds == 0)) {
                    textProgressAlertMsg.setText("Internet pause is in progress");
                } else {
                    String secs = seconds + "";
                    if (seconds < 10) {
                        secs = "0" + seconds;
                    }
                    textProgressAlertMsg.setText("Internet will be paused for all in " + minutes + ":" + secs + " minutes.");
                }

            } else if (type.equals("delayed_pause_user")) {
                // User scope resets the fields first, so a user with no pending entry shows
                // "Internet pause is in progress".
                minutes = 0;
                seconds = 0;
                try {
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        if (jsonObject.getString("user_name").equals(lblUserName.getText().toString().trim())) {
                            final long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0) {
                                final long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPauseTime) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                            minutes = (gettimeDuration / 1000) / 60;
                                            seconds = (gettimeDuration / 1000) % 60;
                                        }
                                    });

                                } else if (currentTime == delayedPauseTime) {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                if ((minutes == 0) && (seconds == 0)) {
                    textProgressAlertMsg.setText("Internet pause is in progress");
                } else {
                    String secs = seconds + "";
                    if (seconds < 10) {
                        secs = "0" + seconds;
                    }
                    textProgressAlertMsg.setText(lblUserName.getText().toString().trim() + " will be paused in " + minutes + ":" + secs + " minutes.");
                }

            } else {
                // Device scope matches entries by device_name against the trimmed details label.
                // It also writes the array back to preferences unchanged.
                minutes = 0;
                seconds = 0;
                JSONArray jsonArrayDevices;
                jsonArrayDevices = new JSONArray();
                try {
                    jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 1 " + jsonArrayDevices);
                    for (int i = 0; i < jsonArrayDevices.length(); i++) {
                        JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                        if (jsonObject.getString("device_name").equals(lblDeviceName.getText().toString().trim())) {
                            final long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0) {
                                final long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPauseTime) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                            minutes = (gettimeDuration / 1000) / 60;
                                            seconds = (gettimeDuration / 1000) % 60;
                                        }
                                    });
                                } else if (currentTime == delayedPauseTime) {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                        }
                    }
                    Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 2 " + jsonArrayDevices);
                    ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
                } catch (Exception ignored) {
                }

                if ((minutes == 0) && (seconds == 0)) {
                    textProgressAlertMsg.setText("Internet pause is in progress");
                } else {
                    String secs = seconds + "";
                    if (seconds < 10) {
                        secs = "0" + seconds;
                    }
                    textProgressAlertMsg.setText(data.device_name + " will be paused in " + minutes + ":" + secs + " minutes.");
                }
            }
            // Both the OK button and a later zero from the timer close this same dialog, which is
            // held in a field.
            textProgressAlertMsg.setVisibility(View.VISIBLE);
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblNow)).setText("OK");
            dialog_delayed_pause.findViewById(R.id.lblNow)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_delayed_pause.dismiss();
                        }
                    });
            // A TimerTask can be scheduled only once, and scheduling it again throws
            // IllegalStateException. The null check therefore starts the one-second timer on the
            // first call only, and later dialogs reuse it.
            try {
                if (mTimerProgress == null) {
                    mTimerProgress = new Timer();
                    mTimerProgress.schedule(timerTaskProgressAlertDevice, 1000, 1000);
                }
            } catch (Exception e) {
                Utilities.logErrors("scheduling the TimerTask in DeviceDetailsFragment delayedPause progress alert : " + e.getLocalizedMessage());
            }

            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText("Cancel Pause");
            // Cancel clears the pending pause for the dialog's scope. Dashboard is set to 0. User
            // scope removes entries matching the user name. Device scope removes entries matching
            // this device_id.
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_delayed_pause.dismiss();
                    if (type.equals("delayed_pause_dashboard")) {
                        //Canceling the Dashboard pause
                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0);
                    } else if (type.equals("delayed_pause_user")) {
                        JSONArray jsonArrayUsers;
                        jsonArrayUsers = new JSONArray();
                        try {
                            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                            Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
                            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                                if (jsonObject.getString("user_name").equals(lblUserName.getText().toString().trim())) {
                                    jsonObject.put("pause_time", "");
                                    jsonArrayUsers.remove(i);
                                }
                            }
                            Utilities.logI("jsonArrayUsers : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
                        } catch (Exception ignored) {
                        }
                    } else {
                        JSONArray jsonArrayUsers;
                        jsonArrayUsers = new JSONArray();
                        try {
                            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                            Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 1 " + jsonArrayUsers);
                            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                                if (jsonObject.getString("device_id").equals(data.device_id)) {
                                    jsonObject.put("pause_time", "");
                                    jsonArrayUsers.remove(i);
                                }
                            }
                            Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayUsers.toString());
                        } catch (Exception ignored) {
                        }
                    }
                    // With the level back at 0, the icon is rebuilt from the tag: "un-paused"
                    // gives the orange pause, and otherwise grey or orange play by the same rules
                    // processDeviceDetailsJson uses.
                    isDeviceLevelDelayedPause = 0;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused")) {
                                imgPauseResume.setImageResource(R.drawable.pause_orange);
                                Utilities.blinkViewStop(imgPauseResume);
                            } else {
                                if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                    imgPauseResume.setImageResource(R.drawable.play_grey);
                                } else if (getUserLevelInternet(data.user_id).equals("paused")) {
                                    imgPauseResume.setImageResource(R.drawable.play_grey);
                                    Utilities.blinkViewStop(imgPauseResume);
                                } else {
                                    imgPauseResume.setImageResource(R.drawable.play_orange);
                                    Utilities.blinkView(imgPauseResume);
                                }
                                Utilities.blinkView(imgPauseResume);
                            }
                        }
                    });
                }
            });
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);
            dialog_delayed_pause.show();
        } catch (Exception e) {
            Utilities.logErrors("In showDelayedPauseProgressAlert DeviceDetailsFragment " + ":   type : " + type
                    + "    error : " + " " + e.getLocalizedMessage());
        }
    }

    /**
     * Fragment-level countdown values, read only by showDelayedPauseProgressAlert. The timer task
     * below declares its own fields with the same names, so its updates never reach these.
     */
    long minutes = 0, seconds = 0;
    /**
     * Runs once a second on the Timer's thread and recomputes the countdown for the current level.
     * Each tick posts the text update, or the dialog dismissal at zero, to the UI thread. It does
     * nothing while the level is 0.
     */
    TimerTask timerTaskProgressAlertDevice = new TimerTask() {
        // These fields shadow the fragment's, so every minutes and seconds reference inside the
        // task and its posted Runnables uses them.
        long minutes = 0, seconds = 0;

        @Override
        public void run() {
            // The dashboard value is re-read each tick. The computing Runnable and the display
            // Runnable are posted in that order and run in that order on the main looper, so the
            // text always uses the just-computed values.
            if (isDeviceLevelDelayedPause == 1) {
                //Delayed Pause Dashboard Level
                long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0) {
                    final long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < delayedPauseTime) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                minutes = (gettimeDuration / 1000) / 60;
                                seconds = (gettimeDuration / 1000) % 60;
                            }
                        });
                    } else {
                        minutes = 0;
                        seconds = 0;
                    }
                }
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((minutes == 0) && (seconds == 0)) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                String secs = seconds + "";
                                if (seconds < 10) {
                                    secs = "0" + seconds;
                                }
                                textProgressAlertMsg.setText("Internet will be paused for all in " + minutes + ":" + secs + " minutes.");
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            } else if (isDeviceLevelDelayedPause == 2) {
                // Delayed Pause User Level

                JSONArray jsonArrayUsers;
                // The user-level value is computed directly on the timer thread, matched against
                // the untrimmed user label. A missing entry leaves the values from the last tick
                // in place.
                try {

                    jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        if (jsonObject.getString("user_name").equals(lblUserName.getText().toString())) {
                            final long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0) {
                                final long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPauseTime) {
                                    long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                    minutes = (gettimeDuration / 1000) / 60;
                                    seconds = (gettimeDuration / 1000) % 60;
                                } else {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((minutes == 0) && (seconds == 0)) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                String secs = seconds + "";
                                if (seconds < 10) {
                                    secs = "0" + seconds;
                                }
                                textProgressAlertMsg.setText(lblUserName.getText().toString() + " will be paused in " + minutes + ":" + secs + " minutes.");
                            }
                        }
                    });
                } catch (Exception ignored) {
                }

            } else if (isDeviceLevelDelayedPause == 3) {
                // Delayed Pause Device Level
                minutes = 0;
                // Reset on each tick, so a device whose entry was removed or expired reads as
                // 0:00, and the posted check then dismisses the dialog.
                seconds = 0;

                JSONArray jsonArrayDevices = new JSONArray();
                try {
                    jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    for (int i = 0; i < jsonArrayDevices.length(); i++) {
                        JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                        if (jsonObject.getString("device_name").equals(lblDeviceName.getText().toString().trim())) {
                            final long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0) {
                                final long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPauseTime) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                            minutes = (gettimeDuration / 1000) / 60;
                                            seconds = (gettimeDuration / 1000) % 60;
                                        }
                                    });
                                } else if (currentTime == delayedPauseTime) {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                        }
                    }
                    ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
                } catch (Exception ignored) {
                }

                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((minutes == 0) && (seconds == 0)) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                String secs = seconds + "";
                                if (seconds < 10) {
                                    secs = "0" + seconds;
                                }
                                textProgressAlertMsg.setText(data.device_name + " will be paused in " + minutes + ":" + secs + " minutes.");
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Keeps the device-level pause list in step with this device after a save or delete. An edit
     * renames the entry matched by device_id to the current label text and moves it to the end,
     * while a delete removes it. An unparsable preference leaves everything untouched.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisDevice(boolean isEdit) {
        JSONArray jsonArrayUsers;
        jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
        } catch (Exception e) {
            return;
        }
        try {
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseDeviceDetailsFragment : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("device_id").equals(data.device_id)) {
                    if (isEdit) {
                        jsonObject.put("device_name", lblDeviceName.getText().toString().trim());
                        jsonArrayUsers.remove(i);
                        jsonArrayUsers.put(jsonObject);
                    } else {
                        jsonObject.put("pause_time", "");
                        jsonArrayUsers.remove(i);
                    }
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseDeviceDetailsFragment : 2 " + jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayUsers.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Registered for "DeviceDetails.DelayedPause". It closes any countdown dialog, resets the
     * level to 0 and re-renders from the cached details, so the icon is rebuilt from the pause
     * state the render reads.
     */
    class DelayedPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (dialog_delayed_pause.isShowing()) {
                    dialog_delayed_pause.dismiss();
                }
            } catch (Exception ignored) {
            }
            isDeviceLevelDelayedPause = 0;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetDeviceDetailsOfflineTask());
            exe.shutdown();
        }
    }

    /**
     * Returns 0 when the details name is unchanged, 1 when it changed and may be saved, and 2 when
     * it is invalid or the device lacks a user, showing an alert in that case. For example, "A"
     * gives 2 with the length alert, and an unchanged name gives 0.
     */
    int checkDeviceNameEdited() {
        int isDeviceEdited = 0;
        //0 --> No Change
        //1 --> Changed OK
        //2 --> Changed but invalid
        Utilities.hideSoftKeyboard(thisActivity);
        if (lblDeviceName.getText().toString().trim().length() == 0) {
            isDeviceEdited = 2;
            try {
                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "",
                        thisActivity.getResources().getString(R.string.please_enter_device_name),
                        thisActivity.getResources().getString(R.string.ok), "", aprocSetDeviceName(), bprocSetName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (lblDeviceName.getText().toString().trim().length() != 0
                && lblDeviceName.getText().toString().trim().length() >= 2) {
            // "Please assign user" always blocks the save. "None" passes for IoT types or when the
            // assign arrow is visible. Any other user label, including "Guest", passes.
            if (!data.device_name.equals(lblDeviceName.getText().toString().trim())) {
                if (lblUserName.getText().toString().equals("Please assign user")) {
                    isDeviceEdited = 2;
                    Utilities.showAlert(thisActivity,
                            res.getString(R.string.please_assign_device_under_user));
                } else if (lblUserName.getText().toString().equals("None")) {
                    String strDeviceType = lblDeviceType.getText().toString();
                    if (DeviceUtils.isIotDevice(strDeviceType)) {
                        isDeviceEdited = 1;
                    } else if (ivAssignedUser.getVisibility() == View.GONE) {
                        isDeviceEdited = 2;
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.please_assign_device_under_user));
                    } else {
                        isDeviceEdited = 1;
                    }
                } else {
                    isDeviceEdited = 1;
                }
            }
        } else {
            isDeviceEdited = 2;
            try {
                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "",
                        thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters),
                        thisActivity.getResources().getString(R.string.ok), "", aprocSetDeviceName(), bprocSetName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDeviceEdited;
    }

    /**
     * Registered for "DeviceDetails.KeyboardCloseEvent". On the details layout it validates the
     * name and offers to save a valid change, and in every case it locks whichever name field is
     * showing.
     */
    class KeyBoardCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received Keyboard closed event in DeviceDetails screen");
            if (scrMain.getVisibility() == View.VISIBLE) {
                int isDeviceEdited = checkDeviceNameEdited();
                if (isDeviceEdited == 1) {
                    try {
                        DialogHandler appdialog = new DialogHandler();
                        appdialog.Confirm(thisActivity, "",
                                thisActivity.getResources().getString(R.string.save_changes),
                                thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no),
                                aprocSaveChanges(true), bprocSetName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    lblDeviceName.setEnabled(false);
                    imgEdit.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else {
                try {
                    lblDeviceNameNew.setEnabled(false);
                    imgEditNew.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fetches this device's details with a GET and, on an ok status, stores the raw body in
     * tbl_OfflineCache. It does not render anything itself; a cache-reading task queued after it
     * shows the new data.
     */
    class GetDeviceDetailsTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";
        String mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {

            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_device_details_api);

                // The URL ends with the app's own device id. The client device's MAC address goes
                // as the client_device_id parameter.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);


                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    strDeviceResponse = strResponse;

                    JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }

                        if (status.equals("ok")) {
                            // The cache key is the request URL plus "/" plus data.device_id, the
                            // same string both offline tasks build, so a stored row is found by
                            // them. CONFLICT_REPLACE keeps only the newest copy per device.
                            ContentValues values = new ContentValues();
                            values.put("unique_id", complete_url + "/" + lstParams.get(0).value);
                            values.put("data", strResponse);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // "device not reachable" sets the dashboard API flag and switches to
                            // HomeActivity's offline fragment. Any other server message is shown
                            // as a toast.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.logI("DeviceDetails data error message " + message);
                                    if (message.equals("device not reachable")) {
                                        ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        Utilities.showToast(thisActivity, message);
                                    }
                                }
                            });
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, "Device detail data fetch failed. Please try again");
                            }
                        });
                    }
                }

            } catch (final Exception e) {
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

    /**
     * Sends a pause or un-pause for this one client device. mode is "pause" or "un-pause", and
     * scope "client_device_id" limits the action to client_id.
     */
    class PauseUnPauseDeviceTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";
        String mode = "";

        public PauseUnPauseDeviceTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {

            try {
                // The in-progress flag stays set only for the duration of the request and is
                // cleared on both the success path and the error path. actionPauseUser checks it
                // to refuse a second pause while this one is in flight.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_pause_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("action", mode));
                lstParams.add(new FormDataModel("scope", "client_device_id"));
                lstParams.add(new FormDataModel("client_id", data.device_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // Only an ok status flips the icon and tag. A failed request leaves the icon
                    // showing the old state.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchResumePause();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });

                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Pause/Un-pause user failed. Please try again");
                        }
                    });
                }

            } catch (final Exception e) {
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the delete or unmanage request for this client device and publishes the status through
     * str_status for the step aprocDeleteDevice queues after it.
     */
    class DeleteDeviceTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_device_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    // Written before the ok check, so a failed response also leaves its own status
                    // here, and the pop step then stays on the screen.
                    str_status = status;
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {
                        // After an ok response, this device's delayed pause entry is removed, the
                        // devices list and this device's details are refreshed on their own
                        // executors, and the success dialog is shown.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deleteOREditDelayedPauseforThisDevice(false);
                                ExecutorService exeDevicesList = Executors.newSingleThreadExecutor();
                                exeDevicesList.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                exeDevicesList.shutdown();

                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.device_id));
                                exe.shutdown();
                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity, "", "Device moved to unmanaged successfully",
                                        thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());


                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utilities.showToast(thisActivity, "Delete device failed. Please try again");
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the device's name, user, type, manufacturer, intrusion setting and port forwarding
     * values. isUnmanaged chooses the new-device layout's name, user and type over the details
     * layout's values.
     */
    class EditDeviceTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";
        boolean isUnmanaged = false;

        public EditDeviceTask(boolean is_unmanaged) {
            this.isUnmanaged = is_unmanaged;

        }

        @Override
        public void run() {

            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("client_device_id", data.device_id));

                // For a managed device only the name comes from the label, while the user and type
                // are data's server values. For an unmanaged device all three come from the
                // new-device choices.
                if (!isUnmanaged) {
                    Utilities.logI("Editing device from Device Details screen : " + data.device_type);
                    lstParams.add(new FormDataModel("name", lblDeviceName.getText().toString().trim()));
                    lstParams.add(new FormDataModel("user_id", data.user_id));
                    lstParams.add(new FormDataModel("device_type", data.device_type));
                } else {
                    Utilities.logI("Editing device from Device Details screen as New client : " + strDeviceTypeNew);
                    lstParams.add(new FormDataModel("name", lblDeviceNameNew.getText().toString().trim()));
                    lstParams.add(new FormDataModel("user_id", strUserIdNew));
                    lstParams.add(new FormDataModel("device_type", strDeviceTypeNew));
                }

                // Undoes the "Unknown" display substitution so the server receives an empty
                // manufacturer instead.
                String vendor = lblVendor.getText().toString();
                if (vendor.equals("Unknown")) {
                    vendor = "";
                }

                lstParams.add(new FormDataModel("manufacturer", vendor));
                lstParams.add(new FormDataModel("intrusion_monitoring", data.intrusion_monitoring));


                try {
                    lstParams.add(new FormDataModel("port_forwarding", data.port_forwarding));
                    lstParams.add(new FormDataModel("port_forwarding_range_rules", data.port_forwarding_rules));
                } catch (Exception e) {
                }

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Timeouts are 20 seconds here, while the fetch, pause and delete requests use 15.
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // On ok, the response is stored as this device's details and the network data
                    // is refreshed, each on its own executor. The name label is cleared, and the
                    // response is rendered right away.
                    if (status.equals("ok")) {
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DevicesDetailsDbInsertFromStringTask(thisActivity, dbConnect, data.device_id, strResponse));
                        exe.shutdown();

                        ExecutorService exeNetwork = Executors.newSingleThreadExecutor();
                        exeNetwork.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                        exeNetwork.shutdown();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted before the render's Runnables, so the main looper clears
                                // the label first. The render then sees an empty label and fills
                                // it with the saved name.
                                lblDeviceName.setText("");
                            }
                        });

                        // Called on this worker thread. It parses here and posts its own view
                        // updates. valueChanged is cleared after this call returns.
                        processDeviceDetailsJson(strResponse, false);
                        deleteOREditDelayedPauseforThisDevice(true);
                        valueChanged = false;
                    } else {

                        // A response carrying custom_error_code shows no alert. Other failures
                        // show the server message after Utilities.checkForTokenInvalidMsg has
                        // processed it.
                        if (!jsonObj.has("custom_error_code")) {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Device Name edit failed. Please try again");
                        }
                    });
                }
            } catch (final Exception e) {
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

    /**
     * Renders the cached details for this device when a cached row exists, and otherwise does
     * nothing, so the loading overlay stays until another task renders.
     */
    class GetDeviceDetailsOfflineTask implements Runnable {

        String api_command = "", strResponse = "";

        @Override
        public void run() {

            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            // Must match the key GetDeviceDetailsTask writes: API_SERVER_URL, the details command,
            // the app's device id and the client device_id, joined by "/".
            String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            // The transaction only brackets the query. The cursor is read after endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (c.getCount() > 0) {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
                strDeviceResponse = strResponse;
                processDeviceDetailsJson(strResponse, true);
            }
            c.close();
        }
    }

    /**
     * Like GetDeviceDetailsOfflineTask, but a cache miss is not left alone. It shows the loading
     * overlay, fetches from the API, and then renders whatever the fetch cached, in that order on
     * a new executor.
     */
    class GetDeviceDetailsOfflineTask1 implements Runnable {

        String api_command = "", strResponse = "";

        @Override
        public void run() {

            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (c.getCount() > 0) {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
                strDeviceResponse = strResponse;
                processDeviceDetailsJson(strResponse, false);
            } else {
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frmLoading.setVisibility(View.VISIBLE);
                                scrMain.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                exe.submit(new GetDeviceDetailsTask());
                exe.submit(new GetDeviceDetailsOfflineTask());
                exe.shutdown();
            }
            c.close();
        }
    }

    /**
     * One handler for every clickable view, chosen by view id. Empty cases fall through to the
     * next case, so a row and its label share one action.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lblSave: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        actionSave();
                    }
                    break;
                }
                // New-device back arrow. While loading it leaves at once. With a pending grid
                // choice it asks whether to save the new-device form, and otherwise it leaves.
                case R.id.frmBackArrow: {
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (frmLoading.getVisibility() == View.VISIBLE) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        if (valueChanged) {
                            try {
                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity, "", thisActivity.getResources()
                                                .getString(R.string.save_changes),
                                        thisActivity.getResources().getString(R.string.yes),
                                        thisActivity.getResources().getString(R.string.no),
                                        aprocSaveChanges(false), bprocSaveChanges());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    }
                    break;
                }
                // Details back arrow. While loading it leaves at once. A valid changed name (1)
                // asks whether to save, an unchanged name (0) leaves, and an invalid one (2) stays
                // on the screen behind the alert that checkDeviceNameEdited showed.
                case R.id.frmBackArrowDetails: {
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    if (frmLoading.getVisibility() == View.VISIBLE) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        int isDeviceEdited = checkDeviceNameEdited();
                        if (isDeviceEdited == 1) {
                            try {
                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity, "",
                                        thisActivity.getResources().getString(R.string.save_changes),
                                        thisActivity.getResources().getString(R.string.yes),
                                        thisActivity.getResources().getString(R.string.no),
                                        aprocSaveChanges(true), bprocSetName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (isDeviceEdited == 0) {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    }
                    break;
                }
                case R.id.lblDeviceName: {
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                // The tag chooses the action. "un-paused" means the device is online and may be
                // paused, unless the whole network or the user is already paused. "paused" goes to
                // the resume checks.
                case R.id.imgPauseResume: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused")) {
                        if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
                        } else if (getUserLevelInternet(data.user_id).equals("paused")) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.user_paused));
                        } else {
                            actionPauseUser();
                        }
                    } else {
                        actionResumeUser();
                    }
                    break;
                }
                // R.id.imgEdit is the new-device pencil. It unlocks lblDeviceNameNew, puts the
                // cursor at the end and opens the keyboard.
                case R.id.imgEdit: {
                    lblDeviceNameNew.setEnabled(true);
                    lblDeviceNameNew.requestFocus();
                    lblDeviceNameNew.setSelection(lblDeviceNameNew.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEditNew.setVisibility(View.GONE);
                    break;
                }
                // R.id.imgEditDetails is the details pencil. It is made invisible rather than
                // gone, so the row keeps its layout while the name is edited.
                case R.id.imgEditDetails: {
                    lblDeviceName.setEnabled(true);
                    lblDeviceName.requestFocus();
                    lblDeviceName.setSelection(lblDeviceName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.lblDeviceDelete: {
                    actionDeleteDevice();
                    break;
                }
                // The assigned-user row falls through to the user label case.
                case R.id.rllAssignedUser: {
                }
                case R.id.lblUserName: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Opens user selection unless the label is "None", or the device is a Guest
                    // with "Unknown Type". For example, Guest with the type "Laptop" opens it,
                    // while Guest with "Unknown Type" does nothing.
                    if (!lblUserName.getText().equals("None")
                            && (!lblUserName.getText().toString().equals("Guest")
                            || !lblDeviceType.getText().toString().equals("Unknown Type"))) {
                        lblDeviceName.setEnabled(false);
                        imgEdit.setVisibility(View.VISIBLE);

                        Bundle argsUser = new Bundle();
                        // The label's current name is copied into data before it is serialized, so
                        // the next screen sees unsaved edits too.
                        data.device_name = lblDeviceName.getText().toString().trim();
                        argsUser.putSerializable("data", data);
                        argsUser.putString("type", "Select User");
                        DeviceEditFragment deviceUserEditFragment = new DeviceEditFragment();
                        deviceUserEditFragment.setArguments(argsUser);
                        FragmentTransaction transactionUser = thisActivity.getFragmentManager().beginTransaction();
                        transactionUser.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transactionUser.replace(R.id.frmRoot, deviceUserEditFragment, "DeviceSettingsFragment");
                        transactionUser.addToBackStack("DeviceSettingsFragment");
                        transactionUser.commit();
                        // Clearing the label after the transaction means the next render, when
                        // this screen returns, refills the name from the server.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceName.setText("");
                            }
                        });
                    }
                    break;
                }
                // The device type row falls through to the type label case, which always opens
                // type selection with the current name copied into data.
                case R.id.rllDeviceType: {
                }
                case R.id.lblDeviceType: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    lblDeviceName.setEnabled(false);
                    imgEdit.setVisibility(View.VISIBLE);

                    Bundle argsDevice = new Bundle();
                    data.device_name = lblDeviceName.getText().toString().trim();
                    argsDevice.putSerializable("data", data);
                    argsDevice.putString("type", "Select type");
                    DeviceEditFragment deviceEditFragment = new DeviceEditFragment();
                    deviceEditFragment.setArguments(argsDevice);
                    FragmentTransaction transactionDevice = thisActivity.getFragmentManager().beginTransaction();
                    transactionDevice.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transactionDevice.replace(R.id.frmRoot, deviceEditFragment, "DeviceSettingsFragment");
                    transactionDevice.addToBackStack("DeviceSettingsFragment");
                    transactionDevice.commit();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceName.setText("");
                        }
                    });

                    break;
                }
                // Opens the device settings screen with the bean exactly as it stands. Unlike the
                // user and type cases, no name is copied from the label first.
                case R.id.imgEditDevice: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle args = new Bundle();
                    args.putSerializable("data", data);

                    DeviceSettingsFragment deviceSettingsFragment = new DeviceSettingsFragment();
                    deviceSettingsFragment.setArguments(args);
                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, deviceSettingsFragment, "DeviceSettingsFragment");
                    transaction.addToBackStack("DeviceSettingsFragment");
                    transaction.commit();
                    break;
                }
                // The static IP row falls through. Both open the static IP screen with the bean
                // and the raw response, unless the device is a Guest with "Unknown Type", which
                // asks for a type first.
                case R.id.rllStaticIP: {
                }
                case R.id.lblStaticIpAddress: {
                    Utilities.hideSoftKeyboard(thisActivity);

                    if (lblDeviceType.getText().equals("Unknown Type")
                            && lblUserName.getText().equals("Guest")) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.select_device_type));
                    } else {
                        Bundle args = new Bundle();
                        args.putSerializable("data", data);
                        args.putSerializable("strDeviceResponse", strDeviceResponse);
                        StaticIpFragment staticIpFragment = new StaticIpFragment();
                        staticIpFragment.setArguments(args);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, staticIpFragment, "StaticIpFragment");
                        transaction.addToBackStack("StaticIpFragment");
                        transaction.commit();
                    }
                    break;
                }
                // The port forwarding label falls through to the row case. Both pass the bean, the
                // raw response and the manufacturer, with "Unknown" sent as an empty string.
                case R.id.lblPortForwading: {
                }
                case R.id.rllPortForwarding: {

                    if (lblDeviceType.getText().equals("Unknown Type")
                            && lblUserName.getText().equals("Guest")) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.select_device_type));
                    } else {

                        Utilities.hideSoftKeyboard(thisActivity);
                        Bundle argsport = new Bundle();
                        data.device_name = lblDeviceName.getText().toString().trim();
                        argsport.putSerializable("data", data);
                        argsport.putSerializable("strDeviceResponse", strDeviceResponse);
                        String vendor = lblVendor.getText().toString();
                        if (vendor.equals("Unknown")) {
                            vendor = "";
                        }
                        argsport.putSerializable("manufacturer", vendor);
                        PortForwardingFragment portForwardingFragment = new PortForwardingFragment();
                        portForwardingFragment.setArguments(argsport);
                        FragmentTransaction transactionPort = thisActivity.getFragmentManager().beginTransaction();
                        transactionPort.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transactionPort.replace(R.id.frmRoot, portForwardingFragment, "PortForwardingFragment");
                        transactionPort.addToBackStack("PortForwardingFragment");
                        transactionPort.commit();
                    }
                    break;
                }
                // Opens intrusion monitoring only when the label shows a real value. The generic
                // "Intrusion Monitoring" text set for "No" or empty values makes the tap do
                // nothing.
                case R.id.rllIntrusionDetection: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!lblIntrusionDetection.getText().equals("Intrusion Monitoring")) {
                        Bundle argsIntru = new Bundle();
                        data.device_name = lblDeviceName.getText().toString().trim();
                        argsIntru.putSerializable("data", data);
                        argsIntru.putSerializable("strDeviceResponse", strDeviceResponse);
                        IntrusionMonitoringFragment intrusionMonitoringFragment = new IntrusionMonitoringFragment();
                        intrusionMonitoringFragment.setArguments(argsIntru);
                        FragmentTransaction transactionIntru = thisActivity.getFragmentManager().beginTransaction();
                        transactionIntru.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transactionIntru.replace(R.id.frmRoot, intrusionMonitoringFragment, "IntrusionMonitoringFragment");
                        transactionIntru.addToBackStack("IntrusionMonitoringFragment");
                        transactionIntru.commit();
                    }
                    break;
                }
                // The popup is anchored to the help icon's parent rather than the icon, so it
                // drops below the whole MAC row.
                case R.id.frmMACHelp: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    showPopup(((View) view.getParent()), res.getString(R.string.pop_upmacId_help));
                    break;
                }
            }
        }
    }

}
