/*
 * Shows a screen for approving a newly connected network device. It fills the name, MAC id, vendor
 * and image from a PendingClientRequestsBean passed in the arguments, then asks the user to pick a
 * device type and, for types that are not IoT, the user who owns the device. Taps in the two grid
 * adapters arrive as messages to mHandler, which sets strDeviceType and strUserId and switches
 * between showDevices and showUsers. actionSave checks those fields and then runs, in order on one
 * background thread, the approval PUT request, a user-list refresh and the end of the loading
 * dialog. On success it refreshes the device details, removes the approved request from the cached
 * pending-notifications JSON and pops the fragment, and leaving after any selection first asks
 * whether to save.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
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
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.fenlalin.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.fenlalin.datamodels.notificationlist.PendingClientRequestsBean;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.datamodels.users.DeviceImagesBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.decorator.GridDivider;
import com.fenlalin.tasks.DevicesDetailsDbInsertTask;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the host being HomeActivity: getActivity() is cast to it to borrow its dbConnect and
 * to hide its bottom bar.
 */
public class NewDeviceConnetedFragment extends Fragment {


    Activity thisActivity;
    Resources res;
    /**
     * Kept across view recreation: onCreateView inflates only when this is null, so widget state
     * such as the image tag and visibilities survives a return from the back stack.
     */
    View rootView;
    DatabaseConnection dbConnect;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.frmMACHelp)
    FrameLayout frmMACHelp;
    @BindView(R.id.rytUsers)
    RelativeLayout rytUsers;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblManufacturer)
    TextView lblManufacturer;
    @BindView(R.id.lblDeviceId)
    TextView lblDeviceId;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImage;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;
    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceName;
    /**
     * Backing list for the users grid; showUsers rebuilds it from tbl_UserList plus a trailing
     * add-user entry, and the handler indexes it by adapter position.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
    /**
     * Backing list for the device-type grid, replaced on each showDevices call by the list from
     * DeviceUtils.
     */
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<>();
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    GridLayoutManager deviceSettingsDevicesLayoutManager;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.rytDevices)
    RelativeLayout rytDevices;
    @BindView(R.id.lblChangeUserDevice)
    TextView lblChangeUserDevice;
    /**
     * Chosen owner and device type. Both start empty, and actionSave refuses to save while the
     * type is empty, or while the owner is empty for a type that is not IoT.
     */
    String strUserId = "", strDeviceType = "";
    /**
     * The pending request being handled, read from the "data" argument only on a fresh instance;
     * the API call and the cache cleanup read its request_id, vendor, client_id and type.
     */
    PendingClientRequestsBean data;
    DeviceBean deviceBean;
    PopupWindow popupWindow;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    GridLayoutManager deviceSettingsUsersLayoutManager;
    /**
     * Index of the previously selected grid cell, so the handler can refresh both the old and the
     * new cell; it keeps its last value when no item is marked selected.
     */
    int user_list_old_position = 0, device_list_old_position = 0;
    /**
     * Creation time of the view, passed with the current time to Utilities.canEnableBackPress when
     * the back arrow is clicked.
     */
    long fragment_enter_time = 0;
    String str_status = "";
    /**
     * Set by every message the handler receives; while true, leaving through the back arrow first
     * asks whether to save.
     */
    boolean valueChanged = false;
    /**
     * Held so onDestroyView can remove exactly the listeners that init added.
     */
    ViewTreeObserver.OnScrollChangedListener usersScrollListener, devicesScrollListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        fragment_enter_time = System.currentTimeMillis();
        // The database connection belongs to the activity; this fragment only borrows it for its
        // queries and for the background tasks.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // Reusing the old view means ButterKnife rebinds to the same widgets below and init runs
        // again against them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_device_connected1, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // Status and navigation bar colours are only changed on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);
        return rootView;
    }


    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks the arguments so that, when the view is created again, init does not reload the
        // request data and reset the choices but restores the users grid instead.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        // The catch also covers popupWindow being null if a pause comes before init has created
        // it.
        try {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init adds a new pair of scroll listeners every time the view is created, so they are
        // removed here to keep them from piling up on the reused recycler views.
        rvUsers.getViewTreeObserver().removeOnScrollChangedListener(usersScrollListener);
        rvDevices.getViewTreeObserver().removeOnScrollChangedListener(devicesScrollListener);

    }

    /**
     * Wires the click listeners, fills the screen from the request on a fresh instance, routes the
     * back key, and builds the help popup with scroll listeners that close it.
     */
    void init(View rootView) {

        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        frmMACHelp.setOnClickListener(new OnClick());
        lblDeviceName.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());
        // Only a fresh instance with a "data" argument fills the screen; once onPause has set
        // "oldInstance" the labels keep the values they already hold on the reused view.
        if (getArguments() != null && !getArguments().containsKey("oldInstance") && getArguments().containsKey("data")) {
            data = (PendingClientRequestsBean) getArguments().getSerializable("data");
            lblDeviceName.setText(data.client_name);
            lblDeviceId.setText(thisActivity.getResources().getString(R.string.mac_id) + ": " + data.client_id);
            // An empty vendor shows the unknown string; data.vendor itself is still sent unchanged
            // as the manufacturer on save.
            if (data.vendor.equals("")) {
                lblManufacturer.setText(thisActivity.getResources().getString(R.string.unknown));
            } else {
                lblManufacturer.setText(data.vendor);
            }
            Utilities.logE("NewDeviceConnected screen device_type : " + data.device_type);
            imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
            // The grey circle background is only for the exact values "unknown" and "". For
            // example "Unknown" gets a transparent background here, yet still opens the
            // device-type grid below, because that check ignores case.
            if (data.device_type.equals("unknown") || data.device_type.equals("")) {
                imgDeviceImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
            } else {
                imgDeviceImage.setBackgroundResource(android.R.color.transparent);
            }
            //show users or devices
            if (data.device_type.equals("") || data.device_type.equalsIgnoreCase("Others") || data.device_type.equalsIgnoreCase("unknown")) {
                showDevices();
            } else {
                strDeviceType = data.device_type;
                showUsers();
            }
        } else if (getArguments().containsKey("oldInstance")) {
            if (imgDeviceImage.getTag() != null && imgDeviceImage.getTag().toString().trim().equals("users")) {
                showUsers();
            }
        }

        // Focus in touch mode lets the root view receive key events, so the hardware back key goes
        // through the back arrow's click handler and gets the same popup dismissal, timing check
        // and save prompt.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            handled = true;
                            break;
                    }
                }
                return handled;
            }
        });


        // The help popup is built once per init and reused by showPopup. It does not take focus
        // and ignores outside touches, so it closes on a tap on its text, a scroll of either grid,
        // or one of the explicit dismiss calls.
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        }
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        TextView lblPopupContent = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        usersScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        };
        rvUsers.getViewTreeObserver().addOnScrollChangedListener(usersScrollListener);
        devicesScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        };
        rvDevices.getViewTreeObserver().addOnScrollChangedListener(devicesScrollListener);

    }

    /**
     * Checks run in order, and the first one that fails shows its alert: empty trimmed name, a
     * name shorter than 2 characters (" A " trims to length 1), no device type, no owner for a
     * type that is not IoT, then no connection.
     */
    void actionSave() {

        if (lblDeviceName.getText().toString().trim().length() == 0) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));

        } else if (lblDeviceName.getText().toString().trim().length() < 2) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters));

        } else if (strDeviceType.equals("")) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_device_type));

        } else if (!DeviceUtils.isIotDevice(strDeviceType) && strUserId.equals("")) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_assign_device_under_user));

        } else if (Utilities.haveInternet(thisActivity)) {

            // A single-thread executor runs the four tasks one after another in submission order.
            // The loading dialog is shown before the request, the user list is refreshed only
            // after the request has finished, and the dialog is ended last even when the request
            // failed.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                        }
                    });
                }
            });
            exe.submit(new NewClientRequestActionApi());
            exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown lets the queued tasks finish and then ends the thread; it does not wait for
            // them, so actionSave returns at once.
            exe.shutdown();

        } else {

            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }
    }


    /**
     * Sends the approval for data.request_id as a form-encoded PUT with the chosen name, owner,
     * type and vendor, and reports the outcome on the UI thread.
     */
    class NewClientRequestActionApi implements Runnable {

        String strResponse = "", api_url, api_command, status = "", message = "";

        @Override
        public void run() {


            try {
                api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.new_client_requests_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("name", lblDeviceName.getText().toString().trim()));
                lstParams.add(new FormDataModel("request_id", data.request_id));
                // approval_response is always "1" here, because this screen only approves
                // requests.
                lstParams.add(new FormDataModel("approval_response", "1"));
                // strUserId may still be empty for IoT types, since actionSave lets those through
                // without an owner.
                lstParams.add(new FormDataModel("user_id", strUserId));
                lstParams.add(new FormDataModel("device_type", strDeviceType));
                lstParams.add(new FormDataModel("manufacturer", data.vendor));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The auth token and device id come from stored preferences and are sent as
                // headers on every request.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same timeout value of 15 is used for connecting, writing and reading.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                // A response that is not JSON throws here and falls to the outer catch, which
                // shows the timed-out toast, just as a network failure does.
                JSONObject jsonObj = new JSONObject(strResponse);

                // check if status node exists
                if (jsonObj.has("status")) {

                    status = jsonObj.getString("status");
                    // check message node
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // check status is "ok"
                    if (status.equals("ok")) {
                        str_status = status;

                        // The device-details refresh runs on its own executor, so it runs
                        // alongside the cache cleanup below rather than strictly before it.
                        try {
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            exe.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.client_id));
                            exe.shutdown();
                        } catch (Exception e) {

                        }
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new NotificationListOfflineDataTask());
                        exe.shutdown();
                        // The application-wide flag is set and the fragment popped on the UI
                        // thread, flag first.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FenlalinApplication.getInstance().isNewDeviceConnectedIsManaged = true;
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });

                    } else {
                        // show alert message
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-ok status shows the server message after
                                // Utilities.checkForTokenInvalidMsg has processed it; message
                                // stays empty when the response had none.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });

                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A response without a status node gets a fixed toast and leaves the
                            // screen open.
                            Utilities.showToast(thisActivity, "Status not found.");
                        }
                    });
                }

            } catch (final Exception e) {
                // Any failure in building, sending or parsing the request ends here, and the
                // screen stays open so the user can retry.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }


    /**
     * Switches the screen to the owner grid, tags the image with "users" for restore, and rebuilds
     * lstUsersBeen from tbl_UserList with the highest index_id first.
     */
    void showUsers() {
        imgDeviceImage.setTag("users");
        lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.who_uses_this_device));
        rytDevices.setVisibility(View.GONE);
        rytUsers.setVisibility(View.VISIBLE);
        lblSave.setVisibility(View.VISIBLE);

        // The query runs inside a transaction that is committed at once; the rows are then read
        // from the returned cursor.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        lstUsersBeen.clear();

        // The cursor starts before the first row, so moveToNext at the top of each pass visits
        // every row exactly once.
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

        // The "add user" entry is appended after the last row, so it always comes last in the
        // grid, also when there are no users.
        // trailing "add user" entry
        UsersBean usersBean1 = new UsersBean();
        usersBean1.user_name = "##add_user##";
        lstUsersBeen.add(usersBean1);

        if (lstUsersBeen.size() > 0) {
            rvUsers.setVisibility(View.VISIBLE);
            lblNoUsers.setVisibility(View.GONE);

            // The adapter, layout manager and divider are created once. Later calls only hand over
            // the list and refresh it, so the divider decoration is not added a second time.
            if (deviceSettingsUsersAdapter == null) {
                deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);

                // Three columns, matching the column count given to GridDivider.
                deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, GridLayoutManager.VERTICAL, false);

                rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);
                GridDivider gridDivider = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp),
                        res.getDimensionPixelOffset(R.dimen._1dp), 3);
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

        c.close();


    }

    /**
     * Receives item taps from both grid adapters, with msg.obj a Bundle holding the tapped
     * position. Any message, even one without a position, marks the screen as changed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            valueChanged = true;
            switch (msg.what) {


                // a user was selected in the users grid
                case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:
                    Bundle b2 = (Bundle) msg.obj;
                    if (b2.containsKey("position")) {
                        int user_list_position = b2.getInt("position");
                        strUserId = "" + String.valueOf(lstUsersBeen.get(user_list_position));

                        // One pass records the old selection and marks only the tapped position as
                        // "yes". For example, with user 1 selected and user 3 tapped, cells 1 and
                        // 3 are refreshed and strUserId becomes user 3's id; if two items were
                        // marked, the last one found counts as old.
                        for (int i = 0; i < lstUsersBeen.size(); i++) {
                            UsersBean data = lstUsersBeen.get(i);
                            if (data.selected.equals("yes")) {
                                user_list_old_position = i;
                            }
                            if (i == user_list_position) {
                                data.selected = "yes";
                                strUserId = data.user_id;
                            } else {
                                data.selected = "no";
                            }
                        }
                        // The keyboard is hidden so it does not stay open over the grid after a
                        // pick.
                        Utilities.hideSoftKeyboard(thisActivity);
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_position);
                    }
                    break;

                // a device type was selected in the devices grid
                case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:
                    Bundle b = (Bundle) msg.obj;
                    if (b.containsKey("position")) {
                        final int device_list_position = b.getInt("position");
                        // Same single pass for device types: the tapped type becomes
                        // strDeviceType, and the header image switches to its picture without the
                        // grey circle.
                        for (int i = 0; i < lstDeviceImagesBeen.size(); i++) {
                            DeviceImagesBean data = lstDeviceImagesBeen.get(i);
                            if (data.selected.equals("yes")) {
                                device_list_old_position = i;
                            }
                            if (i == device_list_position) {
                                data.selected = "yes";
                                strDeviceType = data.device_type;
                                // The image change is posted to the UI thread and reads
                                // strDeviceType when it runs.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgDeviceImage.setBackgroundResource(android.R.color.transparent);
                                        imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(strDeviceType));
                                    }

                                });
                            } else {
                                data.selected = "no";
                            }
                        }
                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_position);
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // IoT types need no owner, so picking one saves at once through actionSave;
                    // any other type moves on to the users grid. This also runs for a message
                    // without a position, using the type chosen earlier.
                    if (DeviceUtils.isIotDevice(strDeviceType))
                        actionSave();
                    else
                        showUsers();
                    break;

            }
        }
    };

    /**
     * Switches to the device-type grid, hides Save so that a type must be picked first, and tags
     * the image with "devices".
     */
    void showDevices() {
        imgDeviceImage.setTag("devices");
        lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.select_device_type));
        rytDevices.setVisibility(View.VISIBLE);
        rytUsers.setVisibility(View.GONE);
        lblSave.setVisibility(View.GONE);

        lstDeviceImagesBeen.clear();
        // The field is replaced by the returned list, and an existing adapter is given that same
        // list, so handler positions match the cells on screen.
        lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();
        if (lstDeviceImagesBeen.size() > 0) {
            rvDevices.setVisibility(View.VISIBLE);
            lblNoDevices.setVisibility(View.GONE);

            if (deviceSettingsDevicesAdapter == null) {
                deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
                deviceSettingsDevicesAdapter.setAdapterType(1002);

                deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, GridLayoutManager.VERTICAL, false);

                rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);
                GridDivider gridDivider = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp),
                        res.getDimensionPixelOffset(R.dimen._1dp), 3);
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
     * One listener class serves the five clickable views and dispatches on the view id; init
     * creates a separate instance for each view.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            ExecutorService exe = Executors.newSingleThreadExecutor();
            switch (v.getId()) {

                case R.id.frmBackArrow:
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    // Back is ignored unless Utilities.canEnableBackPress accepts the elapsed
                    // time; after any selection the save dialog appears instead of the fragment
                    // closing.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {

                        if (valueChanged) {
                            actionValuesChanged();
                        } else {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    }
                    break;

                // Tapping the name only closes the help popup; editing is unlocked through the
                // pencil icon.
                case R.id.lblDeviceName:
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    break;

                case R.id.imgEdit:
                    // Unlocking the name enables the field, focuses it with the cursor at the end,
                    // opens the keyboard and hides the pencil.
                    lblDeviceName.setEnabled(true);
                    lblDeviceName.requestFocus();
                    lblDeviceName.setSelection(lblDeviceName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.GONE);
                    break;

                case R.id.lblSave:

                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    // Save checks the connection here as well as in actionSave, and each check
                    // shows its own message.
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.hideSoftKeyboard(thisActivity);
                        actionSave();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.frmMACHelp:

                    // The popup anchors on the help icon's parent, so it drops below that whole
                    // row.
                    showPopup((View) v.getParent(), res.getString(R.string.pop_upmacId_help));

                    break;


            }
        }
    }


    /**
     * Marks Save as active by tinting its text orange.
     */
    void enableSaveButton() {

        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }

    /**
     * Asks whether to save: yes runs aprocSaveChanges and no runs bprocSaveChanges. An exception
     * from the dialog is only logged, and the screen stays open.
     */
    void actionValuesChanged() {

        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving goes through the Save button's click path, so it gets the same popup dismissal and
     * connection check.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
    }

    /**
     * Clearing valueChanged before clicking back again makes the second pass pop the fragment
     * instead of reopening this dialog, provided canEnableBackPress allows it.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * Shows the popup 10dp to the right of the anchor's bottom-left corner. If it is already open,
     * it is closed and reopened at the new anchor. The content is filled after showing: the text
     * is set, and the image and second text are hidden.
     */
    void showPopup(View anchor, String text) {
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        int coordinates[] = new int[2];
        anchor.getLocationOnScreen(coordinates);
        int yPos = coordinates[1];
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, x_pos, 0);
        } else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(anchor, x_pos, 0);

        }
        LinearLayout ll_popup_usersettings_background = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_popup_usersettings_background);
        ll_popup_usersettings_background.setBackground(getResources().getDrawable(R.drawable.fenlalin_popup_two));

        TextView lblPopupContent = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(text);
        TextView lblPopupImage = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage);
        lblPopupImage.setVisibility(View.GONE);
        TextView lblPopupContent2 = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2);
        lblPopupContent2.setVisibility(View.GONE);

    }


    /**
     * Removes the approved request from the cached pending-notifications response so that the
     * offline data no longer lists it. JSONArray.remove needs API 19, which the annotation
     * declares.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {

        String strResponse = "";

        @Override
        public void run() {
            try {


                // The cache row is keyed by the pending-notifications API string itself.
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '"
                        + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // With no cached row there is nothing to clean, and the task stops.
                if (c.getCount() <= 0) {
                    c.close();
                    return;
                }

                c.moveToNext();

                strResponse = c.getString(c.getColumnIndex("data"));
                c.close();

                JSONObject jsonObj = new JSONObject(strResponse);
                // A missing or non-ok part of the cached JSON ends the task without changes.
                if (!jsonObj.has("status"))
                    return;
                String status = jsonObj.getString("status");
                if (!(status.equals("ok")))
                    return;

                if (!jsonObj.has("data"))
                    return;

                JSONArray jsonData = jsonObj.getJSONArray("data");
                // Only entries whose "key" equals data.type are searched. For example, with groups
                // for two types, only the group matching the request's type is scanned for its
                // request_id.
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject tempJsonObj = jsonData.getJSONObject(i);

                    if (!tempJsonObj.has("key"))
                        continue;

                    String type = tempJsonObj.getString("key");
                    if (!type.equals(data.type))
                        continue;


                    // a failure inside one entry only skips that entry
                    try {
                        JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String request_id = jsonObject.getString("request_id");
                            if (request_id.equals(data.request_id)) {
                                jsonArray.remove(j);

                                ContentValues values = new ContentValues();
                                values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                values.put("data", "" + jsonObj);
                                values.put("insert_time", "" + System.currentTimeMillis());

                                try {
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null,
                                            values, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    dbConnect.getWritableDatabase().endTransaction();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
