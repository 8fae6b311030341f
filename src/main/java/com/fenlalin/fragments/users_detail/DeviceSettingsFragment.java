/*
 * Lets the user edit one device's name, assigned user and device type, or delete it, and then
 * reports the change to the server. The DeviceBean passed in the arguments is copied into string
 * fields, and those fields are what the requests later send. Two 3-column grids share the lower
 * area: users read from the local tbl_UserList table, and device types from DeviceUtils. The grid
 * adapters report taps to mHandler, which updates the selection, strUserId or strDeviceType, and
 * valueChanged. Save and Delete each queue their steps on a single-thread executor, in a fixed
 * order. The static flags on FenlalinApplication tell other screens what changed.
 */
package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenlalin.tasks.DashboardDbInsertFromStringTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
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
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Must be hosted by HomeActivity: onCreateView casts the activity to read its dbConnect, and
 * onResume/onPause cast it again to toggle its bottom bar.
 */
public class DeviceSettingsFragment extends Fragment {

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImage;

    @BindView(R.id.frmDevices)
    FrameLayout frmDevices;

    @BindView(R.id.frmUsers)
    FrameLayout frmUsers;

    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;

    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;

    @BindView(R.id.lblUserSelecter)
    TextView lblUserSelecter;

    @BindView(R.id.lblDeviceTypeSelecter)
    TextView lblDeviceTypeSelecter;

    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;

    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;

    /**
     * Editable name field. Its TextWatcher sets valueChanged on every edit, and Save acts only
     * once valueChanged is true.
     */
    @BindView(R.id.lblDeviceName)
    EditText lblDeviceName;

    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;

    @BindView(R.id.lnrSelctionBar)
    LinearLayout lnrSelctionBar;
    /**
     * Layout managers and adapters are created on the first showUsers/showDevices call and reused
     * afterwards, so each grid gets its GridDivider decoration just once.
     */
    GridLayoutManager deviceSettingsDevicesLayoutManager;
    GridLayoutManager deviceSettingsUsersLayoutManager;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    /**
     * Cleared and refilled from tbl_UserList on each non-IoT showUsers call. mHandler indexes into
     * it with the adapter's position, so its order must match what the adapter shows.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<UsersBean>();
    /**
     * Replaced by a fresh list from DeviceUtils on each showDevices call. An existing adapter
     * receives the new list through setNewList.
     */
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<DeviceImagesBean>();
    DatabaseConnection dbConnect;
    /**
     * Compared in the delete flow to decide whether to pop a second back-stack entry.
     */
    String from = "";
    /**
     * Device from the "data" argument. init reads data.device_type and DeleteDeviceTask reads
     * data.device_id, so without that argument both throw a NullPointerException.
     */
    DeviceBean data;
    /**
     * Row index that was selected before the latest tap, so the handler can redraw both the old
     * and the new row.
     */
    int user_list_old_position = 0, device_list_old_position = 0;
    /**
     * Set by name edits and by grid picks. It is never reset, so one change keeps Save enabled for
     * the rest of this view.
     */
    boolean valueChanged = false;
    /**
     * Copied from data in getArgs. mHandler later overwrites strUserId and strDeviceType, and
     * EditDeviceTask sends the current values.
     */
    String strDeviceType = "", strUserId = "", strLastSeen = "", strInternetStatus = "", strDeviceId = "", StrDeviceName = "";

    public DeviceSettingsFragment() {
    }
    /**
     * Cached in onCreateView and used from executor threads, where getActivity() is not called.
     */
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    View v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A cast failure here means the fragment was added to an activity other than HomeActivity.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        // The inflated view is kept in v, so a later onCreateView call reuses it instead of
        // inflating again. ButterKnife still rebinds the fields on every call.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_settings, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and above, both bar colours are set. setStatusBarColor only takes effect while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    void init(View v) {

        // Must run first, because the rest of init reads strUserId, strDeviceType, StrDeviceName
        // and data, which getArgs fills.
        getArgs();

        FenlalinApplication.getInstance();
        // Cleared on entry so the flag reports only a successful edit or delete made during this
        // visit.
        FenlalinApplication.isDeviceUpdated = false;

        // Each view gets its own OnClick instance, and the shared onClick dispatches on the view
        // id.
        frmBackArrow.setOnClickListener(new OnClick());
        imgDeviceImage.setOnClickListener(new OnClick());
        lblDeviceDelete.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        lblUserSelecter.setOnClickListener(new OnClick());
        lblDeviceTypeSelecter.setOnClickListener(new OnClick());

        // Delete is shown only for a device that already has a user and whose type is not "TV".
        // For example, a user_id of "" hides it.
        if(!strUserId.equals("") && !strDeviceType.equals("TV"))
            lblDeviceDelete.setVisibility(View.VISIBLE);
        else
            lblDeviceDelete.setVisibility(View.GONE);

        // IoT devices open on the device-type grid because no user can be assigned to them; other
        // devices open on the users grid.
        if(DeviceUtils.isIotDevice(strDeviceType))
            switchUserDeviceLayouts("devices");
        else
            switchUserDeviceLayouts("users");

        // The text is set before the watcher is added, so filling the initial name does not set
        // valueChanged.
        lblDeviceName.setText(StrDeviceName);
        lblDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                valueChanged = true;
            }
        });

        // Shows the image for the original device type. mHandler replaces it when another type is
        // picked.
        imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));

        // The root view must be focusable and focused to receive key events at all.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Back is consumed, and it is routed through frmBackArrow, so
                // hardware Back also hides the keyboard before popping. Returning true keeps the
                // activity's own Back handling from also running.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * With no arguments, or no "data" key, every string stays "" and data stays null.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (DeviceBean) getArguments().getSerializable("data");
                strDeviceType = data.device_type;
                strUserId = data.user_id;
                strLastSeen = data.last_seen;
                strDeviceId = data.device_id;
                StrDeviceName = data.device_name;
            }
        }
    }

    @Override
    public void onResume() {
        // The bottom bar is hidden while this screen is resumed and restored in onPause.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * "users" opens the users pane, with the IoT flag taken from the current strDeviceType. Any
     * other string opens the device-type pane.
     */
    void switchUserDeviceLayouts(String force_switch){
        if(force_switch.equals("users"))
            if(DeviceUtils.isIotDevice(strDeviceType))
                showUsers(true);
            else
                showUsers(false);
        else
            showDevices();
    }

    /**
     * Highlights the users tab. For IoT it shows the cannot-assign message; otherwise it reloads
     * every row of tbl_UserList and marks the one matching strUserId.
     */
    void showUsers(boolean is_iot) {
        imgDeviceImage.setTag("users");

        frmDevices.setVisibility(View.GONE);
        frmUsers.setVisibility(View.VISIBLE);

        lblUserSelecter.setBackgroundResource(R.drawable.left_curved_orange_fill_rect);
        lblUserSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.white));
        lblDeviceTypeSelecter.setBackgroundResource(R.drawable.right_curved_orange_outline_rect);
        lblDeviceTypeSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));

        if (is_iot) {
            rvUsers.setVisibility(View.GONE);
            lblNoUsers.setVisibility(View.VISIBLE);
            lblNoUsers.setText(res.getString(R.string.cant_assign_user_for_this_device_type));
        } else {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            lstUsersBeen.clear();

            // Each pass moves the cursor one row on from before-first. The finishing work runs
            // only on the last row, once all rows are in the list. For example, with 3 rows,
            // marking and binding happen at i == 2.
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

                if (i == c.getCount() - 1) {

                    // Marks the row whose user_id equals strUserId. If no row matches, the list
                    // shows no selection.
                    if (!strUserId.equals("")) {
                        Iterator<UsersBean> itr = lstUsersBeen.iterator();
                        while (itr.hasNext()) {
                            UsersBean usersData = itr.next();
                            if (usersData.user_id.equals(strUserId)) {
                                usersData.selected = "yes";
                            }
                        }
                    }

                    if (lstUsersBeen.size() > 0) {
                        rvUsers.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);

                        // The first call creates the adapter, a 3-column vertical grid and the
                        // divider. Later calls only hand over the refilled list and redraw.
                        if (deviceSettingsUsersAdapter == null) {
                            deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen,mHandler);
                            deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, GridLayoutManager.VERTICAL, false);
                            rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);

                            GridDivider gridDivider = new GridDivider(
                                    thisActivity,
                                    res.getDimensionPixelOffset(R.dimen._15dp),
                                    res.getDimensionPixelOffset(R.dimen._1dp),
                                    3);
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
                        lblNoUsers.setText(res.getString(R.string.no_devices_found));
                    }
                }
            }
            // An empty table never enters the loop above, so this branch shows the empty message
            // instead.
            if (c.getCount() == 0) {
                rvUsers.setVisibility(View.GONE);
                lblNoUsers.setVisibility(View.VISIBLE);
                lblNoUsers.setText(res.getString(R.string.no_devices_found));
            }
            // The cursor is closed after every row has been copied into UsersBean objects.
            c.close();
        }
    }

    /**
     * Highlights the device-type tab, rebuilds the type list and marks the entry whose device_type
     * equals strDeviceType.
     */
    void showDevices() {
        lblUserSelecter.setBackgroundResource(R.drawable.left_curved_orange_outline_rect);
        lblUserSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));

        lblDeviceTypeSelecter.setBackgroundResource(R.drawable.right_curved_orange_fill_rect);
        lblDeviceTypeSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.white));

        imgDeviceImage.setTag("devices");

        frmDevices.setVisibility(View.VISIBLE);
        frmUsers.setVisibility(View.GONE);

        lstDeviceImagesBeen.clear();
        lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();

        if (!strDeviceType.equals("")) {
            Iterator<DeviceImagesBean> itr = lstDeviceImagesBeen.iterator();
            while (itr.hasNext()) {
                DeviceImagesBean deviceImagesBean = itr.next();
                if (deviceImagesBean.device_type.equals(strDeviceType)) {
                    deviceImagesBean.selected = "yes";
                }
            }
        }

        // An empty list from DeviceUtils hides the grid and shows lblNoDevices.
        if (lstDeviceImagesBeen.size() > 0) {
            rvDevices.setVisibility(View.VISIBLE);
            lblNoDevices.setVisibility(View.GONE);

            if (deviceSettingsDevicesAdapter == null) {
                deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen,mHandler);
                deviceSettingsDevicesAdapter.setAdapterType(1001);
                deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, GridLayoutManager.VERTICAL, false);
                rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);

                GridDivider gridDivider = new GridDivider(
                        thisActivity,
                        res.getDimensionPixelOffset(R.dimen._15dp),
                        res.getDimensionPixelOffset(R.dimen._1dp),
                        3);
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
     * Shows a Yes/No dialog. Yes runs the Runnable from aprocDeleteDevice, and No runs the empty
     * one from bproc. An exception while building the dialog is only printed.
     */
    void actionDeleteDevice() {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(
                thisActivity, "", "Are you sure you want to delete device?",
                thisActivity.getResources().getString(R.string.yes), "No",
                aprocDeleteDevice(), bproc());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: the name, trimmed, must be non-empty; a type must be chosen; and a
     * non-IoT type needs a user. For example, a name of "  " trims to "" and gives the first
     * alert.
     */
    void actionEditDeviceUsers() {
        StrDeviceName = lblDeviceName.getText().toString().trim();
        if (StrDeviceName.equals("")) {
            Utilities.showAlert(thisActivity, "Please enter a valid Device Name");
        } else if (strDeviceType.equals("")) {
            Utilities.showAlert(thisActivity, "Please select device type");
        } else if (!DeviceUtils.isIotDevice(strDeviceType) && strUserId.equals("")) {
            Utilities.showAlert(thisActivity, "Please select a valid User");
        } else {
            if (Utilities.haveInternet(thisActivity)) {
                // A single thread runs the three submitted tasks one after another: the spinner,
                // then the request, then the finish step. This is why the finish step sees the
                // status the request wrote.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Loading");
                            }
                        });
                    }
                });
                // Held in a final local so the finishing Runnable can read its status field
                // afterwards.
                final EditDeviceTask editDeviceTask = new EditDeviceTask();
                exe.submit(editDeviceTask);
                // This runs after EditDeviceTask has returned, whatever the outcome, because that
                // task catches its own exceptions. It hides the spinner and, when the server took
                // the edit, sets isDeviceUpdated and pops two back stack entries.
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                if (editDeviceTask.status.equals("ok")) {
                                    FenlalinApplication.getInstance();
                                    FenlalinApplication.isDeviceUpdated = true;
                                    thisActivity.getFragmentManager().popBackStack();
                                    thisActivity.getFragmentManager().popBackStack();
                                }
                            }
                        });
                    }
                });
                // shutdown lets the queued tasks finish but accepts no new ones, so the thread
                // ends after the last step.
                exe.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        }
    }

    /**
     * Posts the edited name, user and type as a form. status stays "" unless the response carries
     * a "status" key, and the finish step in actionEditDeviceUsers reads it to decide whether to
     * leave the screen.
     */
    class EditDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        public EditDeviceTask() {

        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                // device_id comes from ApplicationPreferences and client_device_id is the device
                // being edited; both are sent.
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("name", StrDeviceName));
                lstParams.add(new FormDataModel("client_device_id", strDeviceId));

                // IoT devices are always sent with an empty user_id, whatever strUserId holds.
                if (DeviceUtils.isIotDevice(strDeviceType)) {
                    lstParams.add(new FormDataModel("user_id", ""));
                } else {
                    lstParams.add(new FormDataModel("user_id", strUserId));
                }
                lstParams.add(new FormDataModel("device_type", strDeviceType));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                // Blocks the executor thread until a response arrives or a timeout fires, with
                // each timeout set to 15.
                strResponse = okHttpHelper.execute();
                // A body that is not a JSON object throws here and ends in the catch, which shows
                // the timed-out alert.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // On "ok", isUSerFragmentRefresh is set on the UI thread. Any other status
                    // shows the server message, passed through checkForTokenInvalidMsg.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FenlalinApplication.isUSerFragmentRefresh = true;
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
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
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is shown only while the fragment is still added to its activity.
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
     * Returned to the delete dialog as its Yes action. It queues four steps on one thread in
     * order: spinner, DeleteDeviceTask, hide spinner, and finally one back-stack pop whatever the
     * result.
     */
    public Runnable aprocDeleteDevice() {
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Deleting");
                        }
                    });
                    exe.submit(new DeleteDeviceTask());
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.getFragmentManager().popBackStack();
                            // A second entry is popped only when from holds this exact string.
                            if (from.equals("UserDetailsFragment.imgEditUser")) {
                                thisActivity.getFragmentManager().popBackStack();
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
     * No action for the dialog's No button.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Posts this app's device_id and the client_device_id of data. On "ok" it refreshes local
     * data, sets both refresh flags and pops on the UI thread. Other results show an alert.
     */
    class DeleteDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        public DeleteDeviceTask() {

        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_device_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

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
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {
                        // The response is handed to DashboardDbInsertFromStringTask on its own
                        // executor, so the database insert runs alongside the remaining delete
                        // steps rather than before them.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DashboardDbInsertFromStringTask(thisActivity, dbConnect, strResponse));
                        exe.shutdown();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, "Device deleted successfully");
                                FenlalinApplication.getInstance();
                                FenlalinApplication.isUSerFragmentRefresh = true;
                                FenlalinApplication.getInstance();
                                FenlalinApplication.isDeviceUpdated=true;
                                // This pop runs only on success. The last step queued in
                                // aprocDeleteDevice adds its own pop after this task returns.
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Delete device failed. Please try again");
                        }
                    });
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

    // 1002: a user was picked in the users grid, 1003: a device type was picked in the devices grid
    Handler mHandler = new Handler() {
        // Runs on the thread that created the fragment. Each case makes one pass over its list,
        // recording the old selected index, marking only the tapped index "yes" and every other
        // row "no".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:
                    Bundle b = (Bundle) msg.obj;
                    // A message without "position" is ignored.
                    if (b.containsKey("position")) {

                        int user_list_position = b.getInt("position");

                        for (int i = 0; i < lstUsersBeen.size(); i++) {
                            UsersBean data = lstUsersBeen.get(i);

                            if (data.selected.equals("yes")) {
                                // If no row was marked before, the index keeps its previous value,
                                // which starts at 0.
                                user_list_old_position = i;
                            }

                            if (i == user_list_position) {
                                data.selected = "yes";
                                strUserId = data.user_id;
                                valueChanged = true;
                            } else {
                                data.selected = "no";
                            }
                        }

                        // Only the two affected rows are redrawn. For example, moving the
                        // selection from 0 to 2 refreshes rows 0 and 2.
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_position);
                    }
                    break;

                case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:
                    Bundle bb = (Bundle) msg.obj;
                    if (bb.containsKey("position")) {
                        // The tapped type becomes strDeviceType, which a later Save sends.
                        int device_list_position = bb.getInt("position");

                        for (int i = 0; i < lstDeviceImagesBeen.size(); i++) {
                            DeviceImagesBean data = lstDeviceImagesBeen.get(i);

                            if (data.selected.equals("yes")) {
                                device_list_old_position = i;
                            }

                            if (i == device_list_position) {
                                data.selected = "yes";
                                strDeviceType = data.device_type;
                                Utilities.logE("device_category: " + data.device_category);
                                // Clickability follows device_category, and the image resource
                                // follows the new device type.
                                if (data.device_category.equals("iot")) {
                                    imgDeviceImage.setClickable(false);
                                } else {
                                    imgDeviceImage.setClickable(true);
                                }
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String str_deviceType = strDeviceType;
                                        imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(str_deviceType));
                                    }
                                });
                                valueChanged = true;
                            } else {
                                data.selected = "no";
                            }
                        }

                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_position);

                        // After a type is picked, the screen moves to the users pane. IoT types
                        // show the cannot-assign message there, and other types show the list.
                        if (DeviceUtils.isIotDevice(strDeviceType)) {
                            showUsers(true);
                        } else {
                            showUsers(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Back hides the keyboard and pops one entry. Save hides the keyboard and submits only if
     * something changed. The two tab labels switch panes.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // A Save with no change does nothing apart from hiding the keyboard.
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (valueChanged) {
                        actionEditDeviceUsers();
                    }
                    break;

                case R.id.lblDeviceDelete:
                    actionDeleteDevice();
                    break;

                case R.id.lblUserSelecter:
                    switchUserDeviceLayouts("users");
                    break;

                case R.id.lblDeviceTypeSelecter:
                    switchUserDeviceLayouts("devices");
                    break;
            }
        }
    }
}
