/*
 * Shows and edits the port-forwarding rules of one device: an on/off switch plus a list of rule
 * rows, each holding an external port or range, an internal port and a protocol.
 * processstrDeviceResponse parses the device JSON from the fragment arguments and inflates one row
 * per stored rule, and the add-rule button inflates empty rows wired the same way. saveDevice
 * walks every row, checks ports, ranges, duplicates and overlaps, flags failing rows through
 * port_duplicate_list and rebuilds portRules. On save, one single-thread executor runs these steps
 * in order: show the loading indicator, read the cache when no manufacturer is known, post the
 * form in EditDeviceTask, then hide the indicator. A successful response is merged into the cached
 * device-details entry, if one exists, and the fragment pops itself off the back stack.
 */
package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared between the UI thread and executor threads. saveDevice fills portRules and
 * enable_PortFrwd on the UI thread, and EditDeviceTask later reads them on a background thread.
 * GetDeviceDetailsOfflineTask1 writes data and manufacturer from a background thread.
 */
public class PortForwardingFragment extends Fragment {

    Resources res;
    /**
     * Root view kept across onCreateView calls, so a fragment that comes back reuses the same
     * inflated layout and the rule rows already in ll_portRules.
     */
    View v;
    Activity thisActivity;
    /**
     * Taken from the hosting HomeActivity and used for every tbl_OfflineCache read and write in
     * this fragment.
     */
    DatabaseConnection dbConnect;
    /**
     * Released in onDestroyView, and a new one is created on each onCreateView because the
     * bindings are made again then.
     */
    Unbinder unbinder;

    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;
    @BindView(R.id.lblNoRules)
    TextView lblNoRules;
    @BindView(R.id.llPortsHeader)
    LinearLayout llPortsHeader;
    @BindView(R.id.lblAddRules)
    RelativeLayout lblAddRules;
    @BindView(R.id.lblAddRulesSymbol)
    TextView lblAddRulesSymbol;
    /**
     * Its tag, "selected" or "not_selected", records the switch state, and the click handler reads
     * it to choose the next state.
     */
    @BindView(R.id.imgEnablePortForwardSwitch)
    ImageView imgEnablePortForwardSwitch;
    /**
     * Kept as the string "true" or "false". It is sent as the port_forwarding form value, and
     * adding or closing rows is allowed only when it equals "true".
     */
    String enable_PortFrwd = "false";
    /**
     * Set by every edit through enableSaveButton. When it is true, the back handler asks whether
     * to save. When it is false, a tap on save does nothing.
     */
    boolean valueChanged = false;
    /**
     * Row counter checked against the limit of 30 when adding. Loading sets it to the number of
     * stored rules, adding increments it and closing a row decrements it.
     */
    int totalPorts = 0;
    /**
     * External-port text of each row visited so far during saveDevice, in row order, so index j in
     * this list is row j of ll_portRules.
     */
    private List<String> portsList = new ArrayList<>();

    /**
     * Row indices that failed validation. setPortsColorInRed reveals the failure label on these
     * rows. Being a set, a row flagged by several checks is stored once.
     */
    HashSet<Integer> port_duplicate_list = new HashSet<>();
    @BindView(R.id.ll_portRules)
    LinearLayout ll_portRules;
    @BindView(R.id.lblStaticIpLoading)
    TextView lblStaticIpLoading;
    /**
     * Stays empty until the arguments or a cache read fill it. An empty value makes the save path
     * queue GetDeviceDetailsOfflineTask1 first.
     */
    String manufacturer = "";
    /**
     * Device being edited. processstrDeviceResponse replaces it, processDeviceDetailsJson updates
     * parts of it, and EditDeviceTask reads it for the form fields.
     */
    DeviceBean data;
    @BindView(R.id.rytStaticIpDetails)
    RelativeLayout rytStaticIpDetails;
    /**
     * Valid rules collected by the latest saveDevice call, one object per row with r_port_range,
     * d_port_range and protocol. It is sent as port_forwarding_range_rules.
     */
    JSONArray portRules = new JSONArray();

    @BindView(R.id.llPortScreen)
    LinearLayout llPortScreen;
    /**
     * One info popup reused by showPopup. Scrolling either container, tapping its text, tapping
     * the overlay, back or save dismisses it.
     */
    PopupWindow popupWindow;
    @BindView(R.id.scrPortRules)
    ScrollView scrPortRules;
    /**
     * The listeners are kept in fields so onDestroyView can remove the exact instances that init
     * added.
     */
    ViewTreeObserver.OnScrollChangedListener scrScrollListener, rytScrollListener;
    @BindView(R.id.imgPortInfo)
    ImageView imgPortInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity is read first because both dbConnect and res come from it. The cast means
        // the fragment must be hosted by HomeActivity, or a ClassCastException is thrown.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // Inflates only on the first call; later calls reuse v. Binding still runs every time
        // because onDestroyView unbinds the fields.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_port_forwarding,
                    container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // Colors the status and navigation bars on API 23 and later. The window needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for these colors to be drawn.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Runs after binding because init uses the bound views.
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The listeners are removed before unbind, while scrPortRules and rytStaticIpDetails still
        // refer to the views. Without this, the listeners would go on dismissing the popup after
        // the view is gone.
        scrPortRules.getViewTreeObserver().removeOnScrollChangedListener(scrScrollListener);
        rytStaticIpDetails.getViewTreeObserver().removeOnScrollChangedListener(rytScrollListener);
        unbinder.unbind();
        super.onDestroyView();
    }

    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        // The root must be focusable and hold focus to receive key events, otherwise the key
        // listener below never sees BACK.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBackPressed = false;
                // Only ACTION_DOWN is handled, so one press runs the back logic once rather than
                // on both down and up. Returning true consumes the key, so the activity does not
                // also handle BACK.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        isBackPressed = true;
                    }
                }
                return isBackPressed;
            }
        });
        // Each view gets its own OnClick instance, and OnClick picks its action from the view id.
        lblSave.setOnClickListener(new OnClick());
        lblAddRules.setOnClickListener(new OnClick());
        imgPortInfo.setOnClickListener(new OnClick());
        llPortScreen.setOnClickListener(new OnClick());
        // The "data" argument supplies the DeviceBean and the name shown at once.
        // strDeviceResponse is processed only when "data" is present too.
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (DeviceBean) getArguments().getSerializable("data");
            lblDeviceName.setText(data.device_name);
            if (getArguments() != null && getArguments().containsKey("strDeviceResponse")) {
                // init runs on the UI thread, so the runOnUiThread call inside
                // processstrDeviceResponse builds the rows right away. Filling the rows fires
                // their TextWatchers, which call enableSaveButton. Clearing valueChanged and
                // greying the save label afterwards undoes that, so the screen opens with nothing
                // to save.
                processstrDeviceResponse(getArguments().getString("strDeviceResponse"));
                valueChanged = false;
                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
            }
        }
        // Optional argument. When it is absent, manufacturer stays empty and a later save first
        // tries the offline cache.
        if (getArguments() != null && getArguments().containsKey("manufacturer")) {
            manufacturer = getArguments().getString("manufacturer");
        }

        /**********
         * Popups
         **********/
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        // The last argument false makes the popup non-focusable, so showing it does not take focus
        // or key events from the screen.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);


        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        }
        // Outside touches do not dismiss it, so the code closes it through the text tap, the
        // scroll listeners, the llPortScreen overlay, back and save.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);

        TextView lblPopupContent = (TextView) popupWindow.getContentView()
                .findViewById(R.id.lblPopupContent);
        lblPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The listener is assigned to its field inside the call, so onDestroyView can remove this
        // same instance.
        scrPortRules.getViewTreeObserver().addOnScrollChangedListener(scrScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        });
        // rytStaticIpDetails gets its own listener for the same reason, so scrolling either
        // container hides the popup.
        rytStaticIpDetails.getViewTreeObserver().addOnScrollChangedListener(rytScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sets the port-forwarding switch on or off: icon, tag, enable_PortFrwd, the add-rule symbol
     * color and whether row inputs can be edited. Every row currently in ll_portRules is affected,
     * so it must run after the rows exist.
     */
    void switchOnStaticIp(boolean show) {
        if (show) {
            imgEnablePortForwardSwitch.setImageResource(R.drawable.on);
            imgEnablePortForwardSwitch.setTag("selected");
            enable_PortFrwd = "true";
            lblAddRulesSymbol.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
            // switched on
            enableDisablePortsEditTexts(true);
        } else {
            imgEnablePortForwardSwitch.setImageResource(R.drawable.off);
            imgEnablePortForwardSwitch.setTag("not_selected");
            enable_PortFrwd = "false";
            // switched off
            lblAddRulesSymbol.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
            enableDisablePortsEditTexts(false);
        }
    }

    /**
     * Enables or disables both port fields, the protocol label and the inline protocol selector of
     * every row. The close buttons stay enabled, but their handlers check enable_PortFrwd.
     */
    void enableDisablePortsEditTexts(boolean isEdited) {
        int childCount = ll_portRules.getChildCount();
        View v;
        for (int i = 0; i < childCount; i++) {
            v = ll_portRules.getChildAt(i);
            EditText port_internal = (EditText) v.findViewById(R.id.port_internal);
            EditText port_external = (EditText) v.findViewById(R.id.port_external);
            port_external.setEnabled(isEdited);
            port_internal.setEnabled(isEdited);
            TextView port_protocol = (TextView) v.findViewById(R.id.port_protocol);
            port_protocol.setEnabled(isEdited);
            LinearLayout ll_protocol_selection = (LinearLayout) v.findViewById(R.id.ll_protocol_selection);
            ll_protocol_selection.setEnabled(isEdited);
        }
    }

    /**
     * Marks the screen as changed and turns the save label orange. Every row edit, protocol
     * choice, row removal and switch toggle goes through here.
     */
    void enableSaveButton() {
        valueChanged = true;
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }


    /**
     * Asks whether to save changes. Yes runs aprocSaveChanges and No runs bprocSaveChanges. Any
     * exception from building the dialog is only printed, and the screen stays open.
     */
    void actionValuesChanged() {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity
                            .getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving goes through lblSave's click, so the Yes answer takes the same path as a tap on save,
     * including the valueChanged check and validation.
     */
    public Runnable aprocSaveChanges() {
        Runnable a = new Runnable() {

            @Override
            public void run() {
                lblSave.performClick();
            }
        };
        return a;
    }

    public Runnable bprocSaveChanges() {
        Runnable a = new Runnable() {

            @Override
            public void run() {
                // valueChanged is cleared before the back click, so the back handler pops the
                // fragment instead of asking again.
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
        return a;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the "no rules" label or the column header based on the real child count, not
     * totalPorts.
     */
    void checkTotalPorts() {
        int childCount = ll_portRules.getChildCount();
        if (childCount == 0) {
            lblNoRules.setVisibility(View.VISIBLE);
            llPortsHeader.setVisibility(View.GONE);
        } else {
            lblNoRules.setVisibility(View.GONE);
            llPortsHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks every row and returns true when an alert was shown. With isSave false it only
     * validates and marks rows, which is how adding a row checks the existing ones. With isSave
     * true and no errors, it queues the save. All error flags are local, so each call starts
     * clean.
     */
    boolean saveDevice(boolean isSave) {
        boolean isHaveError = false;
        // Both collections are recreated on each call, so they reflect only the rows present now,
        // in their current order.
        portsList = new ArrayList<>();
        portRules = new JSONArray();
        portsList.clear();
        boolean int_port_empty = false;
        boolean ext_port_empty = false;
        boolean protocol_empty = false;
        boolean is_dport_duplicate = false;
        boolean port_not_in_range = false;
        boolean invalid_ext_port_range = false;
        boolean external_port_start_empty = false;
        boolean external_port_end_empty = false;
        boolean is_start_port_greater_end = false;
        boolean is_port_conflict = false;

        // A new set, so failure markers come only from this call.
        port_duplicate_list = new HashSet<>();
        try {
            int childCount = ll_portRules.getChildCount();
            View v;
            String r_port, d_port, protocol;
            for (int i = 0; i < childCount; i++) {
                v = ll_portRules.getChildAt(i);

                EditText port_internal = (EditText) v.findViewById(R.id.port_internal);
                EditText port_external = (EditText) v.findViewById(R.id.port_external);
                TextView port_protocol = (TextView) v.findViewById(R.id.port_protocol);

                r_port = port_internal.getText().toString().trim();
                d_port = port_external.getText().toString().trim();
                protocol = port_protocol.getText().toString().trim();
                // The value is added before the duplicate check so that portsList index i is row
                // i. The inner loop then covers rows 0 to i and skips i itself. Each pair of rows
                // is compared once, when the later row is reached. Example: rows "8080" and "8080"
                // give a match at i=1, j=0 and flag rows 0 and 1.
                portsList.add(d_port);

                if (i > 0) {
                    // check for duplicate external port
                    for (int j = 0; j < portsList.size(); j++) {
                        if (i != j) {
                            // Both values go through Utilities.trimNoofZeroOnStarting
                            // before being compared.
                            if (portsList.get(j).length() > 0 && Utilities.trimNoofZeroOnStarting(portsList.get(j)).equals(Utilities.trimNoofZeroOnStarting(d_port))) {
                                is_dport_duplicate = true;
                                port_duplicate_list.add(j);
                                port_duplicate_list.add(i);
                            }

                        }
                    }
                }

                JSONObject jsonObject = new JSONObject();
                // A row is turned into a rule only when all three fields have text. A range row's
                // internal field shows "Same", so it counts as filled.
                if (r_port.length() > 0 && d_port.length() > 0 && protocol.length() > 0) {
                    // Range branch: the external value contains a dash and is read as start-end.
                    if (d_port.contains("-")) {
                        int distinct = 0;
                        String str_value;
                        // validating if multiple '-' present
                        for (int j = 0; j < d_port.length(); j++) {
                            str_value = String.valueOf(d_port.charAt(j));
                            if (str_value.equals("-")) {
                                distinct++;
                            }
                        }

                        // The dash count is checked before leading and trailing dashes, so "-5-"
                        // is reported as an invalid range and not as a missing start. Missing
                        // start or end sets only the flag and adds no row to port_duplicate_list.
                        if (distinct > 1) {
                            invalid_ext_port_range = true;
                            port_duplicate_list.add(i);
                        } else if (d_port.startsWith("-")) {
                            external_port_start_empty = true;
                        } else if (d_port.endsWith("-")) {
                            external_port_end_empty = true;
                        } else {
                            try {
                                // "100-200".split("-") gives ["100", "200"]. A part that is not a
                                // number throws NumberFormatException, and the catch below reports
                                // it as out of range.
                                int ext_port_start = Integer.parseInt(d_port.split("-")[0]);
                                int ext_port_end = Integer.parseInt(d_port.split("-")[1]);

                                // Allowed values are 1..65535 inclusive. 0 and anything above
                                // 65535 flag this row.
                                if (ext_port_start > 65535 || ext_port_start == 0) {
                                    port_not_in_range = true;
                                    port_duplicate_list.add(i);
                                } else if (ext_port_end > 65535 || ext_port_end == 0) {
                                    port_not_in_range = true;
                                    port_duplicate_list.add(i);
                                } else if (ext_port_start > ext_port_end) {
                                    is_start_port_greater_end = true;
                                    port_duplicate_list.add(i);
                                }
                                // check for port range conflict
                                else if (i > 0) {
                                    int ext_port_start_previous;
                                    int ext_port_end_previous;
                                    String ext_port_range_values;
                                    for (int j = 0; j < portsList.size(); j++) {
                                        if (i != j) {
                                            ext_port_range_values = portsList.get(j);
                                            if (ext_port_range_values.length() > 0) {
                                                if (ext_port_range_values.contains("-")) {
                                                    ext_port_start_previous = Integer.parseInt(ext_port_range_values.split("-")[0]);
                                                    ext_port_end_previous = Integer.parseInt(ext_port_range_values.split("-")[1]);

                                                    // First test: does the current start or end fall
                                                    // inside the earlier range? Example: 100-200 against
                                                    // 150-300 matches because 200 lies in 150..300. The
                                                    // second test catches an earlier range lying fully
                                                    // inside the current one, such as 120-130 against
                                                    // 100-200, since 120 lies in 100..200.
                                                    if ((ext_port_start >= ext_port_start_previous && ext_port_start <= ext_port_end_previous) || (ext_port_end >= ext_port_start_previous && ext_port_end <= ext_port_end_previous)) {
                                                        is_port_conflict = true;
                                                        port_duplicate_list.add(j);
                                                        port_duplicate_list.add(i);
                                                    } else if ((ext_port_start_previous >= ext_port_start && ext_port_start_previous <= ext_port_end) || (ext_port_end_previous >= ext_port_start && ext_port_end_previous <= ext_port_end)) {
                                                        is_port_conflict = true;
                                                        port_duplicate_list.add(j);
                                                        port_duplicate_list.add(i);
                                                    }
                                                } else {
                                                    // An earlier single port conflicts when it lies
                                                    // inside the current range. Example: 8080 against
                                                    // 8000-8100.
                                                    int current_port = Integer.parseInt(ext_port_range_values);
                                                    if (current_port >= ext_port_start && current_port <= ext_port_end) {
                                                        is_port_conflict = true;
                                                        port_duplicate_list.add(j);
                                                        port_duplicate_list.add(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // is_port_conflict is not reset for each row. After the first
                                    // conflict no later range row is added to portRules, and the
                                    // conflict alert then blocks saving.
                                    if (!is_port_conflict) {
                                        // Both keys get the external range, because the internal
                                        // field of a range row only shows "Same".
                                        jsonObject.put("r_port_range", d_port);
                                        jsonObject.put("d_port_range", d_port);
                                        jsonObject.put("protocol", protocol);
                                        portRules.put(jsonObject);
                                    }
                                }
                                // adding data to devices array if has no port conflict
                                else {
                                    jsonObject.put("r_port_range", d_port);
                                    jsonObject.put("d_port_range", d_port);
                                    jsonObject.put("protocol", protocol);
                                    portRules.put(jsonObject);
                                }
                            } catch (Exception e) {
                                Utilities.logErrors(" converting&validating the port ranges : "+e.getLocalizedMessage());
                                port_not_in_range = true;
                                port_duplicate_list.add(i);
                            }
                        }
                    } else {
                        // Single-port branch: both fields must parse as integers, and "Same" or
                        // any other text throws into the catch below.
                        try {
                            int int_port_internal = Integer.parseInt(r_port);
                            int int_port_external = Integer.parseInt(d_port);
                            // Same 1..65535 range as for port ranges, checked for both the
                            // internal and the external port.
                            if (int_port_internal > 65535 || int_port_internal == 0) {
                                port_not_in_range = true;
                                port_duplicate_list.add(i);
                            } else if (int_port_external > 65535 || int_port_external == 0) {
                                port_not_in_range = true;
                                port_duplicate_list.add(i);
                            }
                            // check for port range conflict
                            else if (i > 0) {
                                int ext_port_start_previous;
                                int ext_port_end_previous;
                                String ext_port_range_values;
                                for (int j = 0; j < portsList.size(); j++) {
                                    if (i != j) {
                                        ext_port_range_values = portsList.get(j);
                                        if (ext_port_range_values.length() > 0) {
                                            if (ext_port_range_values.contains("-")) {
                                                ext_port_start_previous = Integer.parseInt(ext_port_range_values.split("-")[0]);
                                                ext_port_end_previous = Integer.parseInt(ext_port_range_values.split("-")[1]);

                                                if ((int_port_external >= ext_port_start_previous && int_port_external <= ext_port_end_previous)) {
                                                    is_port_conflict = true;
                                                    port_duplicate_list.add(j);
                                                    port_duplicate_list.add(i);
                                                }
                                            }
                                        }
                                    }
                                }
                                // As in the range branch, once is_port_conflict is set no later
                                // row is added to portRules.
                                if (!is_port_conflict) {
                                    // Unlike ranges, the internal and external ports are stored
                                    // separately.
                                    jsonObject.put("r_port_range", r_port);
                                    jsonObject.put("d_port_range", d_port);
                                    jsonObject.put("protocol", protocol);
                                    portRules.put(jsonObject);
                                }
                            }
                            // adding data to devices array if has no port conflict
                            else {

                                jsonObject.put("r_port_range", r_port);
                                jsonObject.put("d_port_range", d_port);
                                jsonObject.put("protocol", protocol);
                                portRules.put(jsonObject);
                            }

                        } catch (Exception e) {
                            Utilities.logErrors(" converting&validating the ports without ranges : "+e.getLocalizedMessage());
                            port_not_in_range = true;
                            port_duplicate_list.add(i);
                        }
                    }
                } else if (r_port.length() != 0 || d_port.length() != 0) {
                    if (d_port.length() == 0) {
                        ext_port_empty = true;
                    } else if (r_port.length() == 0) {
                        int_port_empty = true;
                    } else if (protocol.length() == 0) {
                        protocol_empty = true;
                    }
                }
            }

            Utilities.logI("portRules : " + portRules + " duplicate values position "+port_duplicate_list);

            // Failure labels are shown before the alert, so the flagged rows are visible behind
            // the message.
            setPortsColorInRed();

            // Only one alert is shown, chosen by this fixed order even when several problems were
            // found. Example: a row out of range and a duplicate elsewhere show only the range
            // message.
            if (invalid_ext_port_range) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_external_port_valid));
                isHaveError = true;
            } else if (ext_port_empty) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_external_port));
                isHaveError = true;
            } else if (int_port_empty) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_internal_port));
                isHaveError = true;
            } else if (port_not_in_range) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.port_values_range));
                isHaveError = true;
            } else if (is_dport_duplicate) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.external_port_cannot_be_same));
                isHaveError = true;
            } else if (external_port_start_empty) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.port_start_number_required));
                isHaveError = true;
            } else if (external_port_end_empty) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.port_end_number_required));
                isHaveError = true;
            }
            else if (is_start_port_greater_end) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.port_end_should_be_greaterthan_start));
                isHaveError = true;
            }
            else if (is_port_conflict) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.port_range_rule_conflict));
                isHaveError = true;
            } else if (protocol_empty) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.select_protocol));
                isHaveError = true;
            } else {
                // With isSave false nothing is sent. Only the markers and alerts above take
                // effect.
                if (isSave) {
                    // A single-thread executor runs these tasks strictly in order: show
                    // loading, any cache read, upload, hide loading. shutdown() still lets the queued tasks
                    // finish.
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Saving changes");
                        }
                    });

                    // The cache read is queued on the same executor before EditDeviceTask, so any
                    // manufacturer it finds is already set when the form is built.
                    if (manufacturer.length() == 0) {
                        exe.submit(new GetDeviceDetailsOfflineTask1());
                    }
                    exe.submit(new EditDeviceTask());

                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    exe.shutdown();
                }
            }

        } catch (Exception e) {
        }
        // An exception thrown anywhere above is swallowed by the outer catch. The result is then
        // the value reached so far, which is false if the failure came before the alerts.
        return isHaveError;
    }

    /**
     * Reveals lblFailure on each row index in port_duplicate_list. No text color is changed here.
     * With an empty set it returns at once.
     */
    void setPortsColorInRed(){
        try {
            if(port_duplicate_list.size()<=0) {
                return;
            }
            // The set is copied into a list because HashSet has no indexed get.
            ArrayList<Integer> values = new ArrayList<>();
            values.addAll(port_duplicate_list);
            TextView lblFailure;
            View v;
            int childCount = port_duplicate_list.size();
            for (int i = 0; i < childCount; i++) {
                try {
                    // getChildAt returns null for an index with no row. The NullPointerException
                    // is caught per row, so the remaining rows are still marked.
                    v = ll_portRules.getChildAt(values.get(i));
                    lblFailure = (TextView) v.findViewById(R.id.lblFailure);
                    lblFailure.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e){
        }
    }
    /**
     * Resets every row: external text back to orange and the failure label hidden. INVISIBLE keeps
     * the label's space, so rows do not shift. Every external-port watcher calls it, so editing
     * any row clears the marks on all rows.
     */
    void setPortsColorInNormalColor(){
        try {
            int childCount = ll_portRules.getChildCount();
            View v;
            EditText port_external;
            TextView lblFailure;
            for (int i = 0; i < childCount; i++) {
                try {
                    v = ll_portRules.getChildAt(i);
                    port_external = (EditText) v.findViewById(R.id.port_external);
                    port_external.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));

                    lblFailure = (TextView) v.findViewById(R.id.lblFailure);
                    lblFailure.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e){
        }

    }

    /**
     * Reads a response of the form {"status":"ok","data":{...}}. It rebuilds data from it, then
     * rebuilds all rule rows and the switch state. Any other status, or a missing data key,
     * returns with nothing changed.
     */
    void processstrDeviceResponse(final String strDeviceResponse) {
        try {
            String device_id;
            String device_name;
            String device_type;
            String last_seen;
            String user_id;
            String ip_address, static_ip, isStaticIP;

            JSONObject obj = new JSONObject(strDeviceResponse);
            String status = "";
            if (obj.has("status")) {
                status = obj.getString("status");
            }

            // The status is compared without regard to case, so "OK" is accepted too.
            if (!status.equalsIgnoreCase("ok") || !obj.has("data")) {
                return;
            }

            final JSONObject dataObj = obj.getJSONObject("data");
            try {
                // getString throws when a key is missing. The catch below then logs, and no rows
                // are built.
                device_id = dataObj.getString("device_id");
                device_name = dataObj.getString("device_name");
                device_type = dataObj.getString("device_type");
                last_seen = dataObj.getString("last_seen");
                user_id = dataObj.getString("user_id");
                // Defaults to off when the response has no port_forwarding key.
                boolean port_forwarding = false;
                if (dataObj.has("port_forwarding")) {
                    port_forwarding = dataObj.getBoolean("port_forwarding");
                }
                // Keeps intrusion_monitoring from the previous bean when the response lacks it,
                // because optString returns that fallback.
                String previous_intrusion = data != null ? data.intrusion_monitoring : null;
                data = new DeviceBean();
                data.intrusion_monitoring = dataObj.optString("intrusion_monitoring", previous_intrusion);
                data.device_id = device_id;
                data.device_name = device_name;
                data.device_type = device_type;
                data.last_seen = last_seen;
                data.user_id = user_id;
                // All three IP values are read before any is assigned, so if one is missing none
                // of them reach data.
                try {
                    ip_address = dataObj.getString("ip_address");
                    static_ip = dataObj.getString("static_ip");
                    isStaticIP = dataObj.getString("isStaticIP");
                    data.isStaticIP = isStaticIP;
                    data.static_ip = static_ip;
                    data.ip_address = ip_address;
                } catch (Exception e) {
                }
                try {
                    Utilities.logI("IPAddress : " + data.isStaticIP + "   " + data.static_ip);
                    lblDeviceName.setText(data.device_name);
                    // Skips view work when the fragment is not attached to an activity.
                    if (isAdded()) {
                        // Copied into a final local so the Runnable below can read it.
                        final boolean finalPort_forwarding = port_forwarding;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Populate device details
                                    JSONArray port_forwarding_arr = dataObj.getJSONArray("port_forwarding_range_rules");

                                    if (port_forwarding_arr.length() == 0) {
                                        lblNoRules.setVisibility(View.VISIBLE);
                                        llPortsHeader.setVisibility(View.GONE);
                                    } else {
                                        lblNoRules.setVisibility(View.GONE);
                                        llPortsHeader.setVisibility(View.VISIBLE);
                                    }

                                    // Clears old rows so a second load does not duplicate them.
                                    ll_portRules.removeAllViews();
                                    for (int i = 0; i < port_forwarding_arr.length(); i++) {
                                        // Ends equal to the number of stored rules, matching the
                                        // row count used by the 30-row limit.
                                        totalPorts = (i + 1);
                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                        // Inflated with no parent, so addView gives the row
                                        // default LinearLayout parameters.
                                        final View portsView = factory.inflate(R.layout.inflate_portforward, null);

                                        final EditText port_internal = (EditText) portsView.findViewById(R.id.port_internal);
                                        final EditText port_external = (EditText) portsView.findViewById(R.id.port_external);
                                        final TextView lblClose = (TextView) portsView.findViewById(R.id.lblClose);
                                        final TextView port_protocol = (TextView) portsView.findViewById(R.id.port_protocol);
                                        final LinearLayout ll_protocol_selection = (LinearLayout) portsView.findViewById(R.id.ll_protocol_selection);
                                        final TextView lblTCP = (TextView) portsView.findViewById(R.id.protocol_tcp);
                                        final TextView lblUDP = (TextView) portsView.findViewById(R.id.protocol_udp);
                                        final TextView lblBOTH = (TextView) portsView.findViewById(R.id.protocol_both);

                                        // Each of the three protocol options closes the row's
                                        // inline selector, sets the label and marks the screen as
                                        // changed.
                                        lblTCP.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ll_protocol_selection.setVisibility(View.GONE);
                                                port_protocol.setText("TCP");
                                                enableSaveButton();
                                            }
                                        });
                                        lblUDP.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ll_protocol_selection.setVisibility(View.GONE);
                                                port_protocol.setText("UDP");
                                                enableSaveButton();
                                            }
                                        });
                                        lblBOTH.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ll_protocol_selection.setVisibility(View.GONE);
                                                port_protocol.setText("BOTH");
                                                enableSaveButton();
                                            }
                                        });

                                        // Closes any open selector in every row first, so at most
                                        // one selector shows at a time.
                                        port_protocol.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideProtocolSelectionIn();
                                                ll_protocol_selection.setVisibility(View.VISIBLE);
                                            }
                                        });

                                        lblClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (enable_PortFrwd.equals("true")) {
                                                    enableSaveButton();
                                                    ll_portRules.removeView(portsView);
                                                    totalPorts = totalPorts - 1;
                                                    checkTotalPorts();
                                                }
                                            }
                                        });

                                        port_internal.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideProtocolSelectionIn();
                                            }
                                        });
                                        port_external.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideProtocolSelectionIn();
                                            }
                                        });

                                        // Keeps the last real internal value in the tag and skips
                                        // the "Same" placeholder. The external watcher uses this
                                        // to restore the value when the dash is removed.
                                        port_internal.addTextChangedListener(new android.text.TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                enableSaveButton();
                                                String str_internal_port = port_internal.getText().toString();
                                                try {
                                                    if (!str_internal_port.equals("Same")) {
                                                        port_internal.setTag(str_internal_port);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                        // While the external text contains a dash, the internal
                                        // field shows "Same" and is disabled. Otherwise it is
                                        // editable again and is refilled from its tag. Example:
                                        // typing "8000-8100" switches to "Same" at the dash, and
                                        // deleting the dash brings back the port typed before.
                                        // Setting "Same" does not overwrite the tag because of the
                                        // check in the internal watcher.
                                        port_external.addTextChangedListener(new android.text.TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                if (port_external.getText().toString().contains("-")) {
                                                    port_internal.setInputType(InputType.TYPE_CLASS_TEXT);
                                                    port_internal.setText("Same");
                                                    port_internal.setEnabled(false);
                                                } else {
                                                    port_internal.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                    port_internal.setEnabled(true);
                                                    try {
                                                        if (port_internal.getTag().toString().equals("Same")) {
                                                            port_internal.setText("");
                                                        } else {
                                                            port_internal.setText(port_internal.getTag().toString());
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                enableSaveButton();
                                                setPortsColorInNormalColor();
                                            }
                                        });

                                        // Removal works only while the switch is on.
                                        // checkTotalPorts reads the child count, so calling it
                                        // before the decrement still sees the removed row gone.
                                        lblClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (enable_PortFrwd.equals("true")) {
                                                    enableSaveButton();
                                                    ll_portRules.removeView(portsView);
                                                    checkTotalPorts();
                                                    totalPorts = totalPorts - 1;
                                                }
                                            }
                                        });

                                        // The order matters. Setting the internal text first lets
                                        // its watcher store it in the tag. Setting the external
                                        // text then runs the external watcher, which puts "Same"
                                        // in place for a range or restores the tag value
                                        // otherwise.
                                        JSONObject jsonObject = port_forwarding_arr.getJSONObject(i);
                                        port_internal.setText(jsonObject.getString("r_port_range"));
                                        port_external.setText(jsonObject.getString("d_port_range"));

                                        try {
                                            // The tags are set directly again after the watchers
                                            // have run, holding the stored values.
                                            port_internal.setTag(jsonObject.getString("r_port_range"));
                                            port_external.setTag(jsonObject.getString("d_port_range"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            // A missing protocol leaves the label's layout
                                            // default.
                                            port_protocol.setText(jsonObject.getString("protocol"));
                                        } catch (Exception e) {
                                        }

                                        ll_portRules.addView(portsView);
                                    }
                                } catch (Exception e) {
                                    lblNoRules.setVisibility(View.VISIBLE);
                                    llPortsHeader.setVisibility(View.GONE);
                                    e.printStackTrace();
                                    Utilities.logErrors("Portforwarding processstrDeviceResponse 1 : " +
                                            e.getLocalizedMessage());
                                }


                                // The switch is applied after the rows are built, so
                                // enableDisablePortsEditTexts reaches every row.
                                if (finalPort_forwarding) {
                                    switchOnStaticIp(true);
                                } else {
                                    switchOnStaticIp(false);
                                }
                                // The switch listener is attached only here, so the switch does
                                // nothing until a response has been processed.
                                imgEnablePortForwardSwitch.setOnClickListener(new OnClick());
                            }
                        });
                    }
                } catch (Exception e) {
                    Utilities.logErrors("Portforwarding processstrDeviceResponse 2 : " +
                            e.getLocalizedMessage());
                }
            } catch (Exception e) {
                Utilities.logErrors("Portforwarding processstrDeviceResponse 2 : " +
                        e.getLocalizedMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("Portforwarding processstrDeviceResponse 3 : " +
                    e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the save executor after a successful edit. It looks up the cached device-details
     * response under the same URL key that GetDeviceDetailsOfflineTask1 uses. It copies
     * port_forwarding and the rules from the edit response into that entry and writes it back.
     * With no cached entry, nothing is written.
     */
    void SaveDeviceDetailsWithPortForwardOfflineTask(String staticIpResponse) {
        String api_url, api_command;
        String complete_url;
        String status = "";
        api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
        // Key format: API_SERVER_URL + get_device_details_api + "/" + this installation's device
        // id + "/" + the edited device's id.
        complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

        // The query runs inside a transaction that ends before the cursor is read. Only the first
        // matching row is used.
        dbConnect.getWritableDatabase().beginTransaction();
        // Reading from database to get and check if data present
        Cursor c = dbConnect.getWritableDatabase()
                .rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        // No cached entry means there is nothing to update.
        if (c.getCount() <= 0) {
            c.close();
        } else {
            c.moveToNext();
            String strResponse = c.getString(c.getColumnIndex("data"));
            c.close();
            try {
                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                }
                // A cached entry whose status is not ok, or that has no data, is left untouched.
                if (!status.equalsIgnoreCase("ok") || !obj.has("data")) {
                    return;
                }
                final JSONObject dataObj = obj.getJSONObject("data");
                try {
                    JSONObject jsonObjectstaticIpResponse = new JSONObject(staticIpResponse);
                    JSONObject jsonObjectData = jsonObjectstaticIpResponse.getJSONObject("data");
                    // port_forwarding is stored as a string. processstrDeviceResponse reads it
                    // with getBoolean, and org.json's getBoolean also accepts the strings "true"
                    // and "false".
                    dataObj.put("port_forwarding", jsonObjectData.getString("port_forwarding"));
                    dataObj.put("port_forwarding_range_rules", jsonObjectData.getJSONArray("port_forwarding_range_rules"));

                    JSONObject jsonObjectnew = new JSONObject();
                    // Wrapped again as status ok with data, the same shape the readers in this
                    // file expect.
                    jsonObjectnew.put("status", "ok");
                    jsonObjectnew.put("data", dataObj);
                    Utilities.logEwithoutLogStore("Saving device details with PortFrwd changes : " + complete_url + "/   ::::::   " + jsonObjectnew);

                    ContentValues values = new ContentValues();
                    values.put("unique_id", complete_url);
                    values.put("data", jsonObjectnew.toString());
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // CONFLICT_REPLACE removes any row the insert collides with on a unique
                        // constraint, then inserts the new row.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 1 : " +
                                e.getLocalizedMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 2 : " +
                            e.getLocalizedMessage());
                }
            } catch (Exception e) {
                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask : " +
                        e.getLocalizedMessage());
            }
        }
    }

    /**
     * Copies device fields from a cached device-details response into data and sets the
     * manufacturer field. All eleven reads must succeed before any assignment, so one missing key
     * leaves data unchanged. intrusion_monitoring is optional and falls back to "No".
     */
    void processDeviceDetailsJson(String strResponse, boolean offline) {
        try {
            String device_id;
            String device_name;
            String device_type;
            String last_seen;
            String internet_status;
            String user_id;
            String user_name;
            String vendor;
            String ip_address, static_ip, isStaticIP;

            JSONObject obj = new JSONObject(strResponse);
            String status = "";
            if (obj.has("status")) {
                status = obj.getString("status");
            }

            if (!status.equalsIgnoreCase("ok") || !obj.has("data")) {
                return;
            }

            final JSONObject dataObj = obj.getJSONObject("data");
            try {
                device_id = dataObj.getString("device_id");
                device_name = dataObj.getString("device_name");
                device_type = dataObj.getString("device_type");
                last_seen = dataObj.getString("last_seen");
                internet_status = dataObj.getString("internet_status");
                user_id = dataObj.getString("user_id");
                user_name = dataObj.getString("user_name");
                vendor = dataObj.getString("manufacturer");
                ip_address = dataObj.getString("ip_address");
                static_ip = dataObj.getString("static_ip");
                isStaticIP = dataObj.getString("isStaticIP");
                String intrusion;
                if (dataObj.has("intrusion_monitoring")) {
                    intrusion = dataObj.getString("intrusion_monitoring");
                } else {
                    intrusion = "No";
                }

                data.device_name = device_name;
                data.device_id = device_id;
                data.user_id = user_id;
                data.device_type = device_type;
                data.manufacturer = vendor;
                // The field is set as well as the bean, because EditDeviceTask sends the field,
                // not data.manufacturer.
                manufacturer = vendor;
                data.intrusion_monitoring = intrusion;
                data.last_seen = last_seen;

            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Background task that reads the cached device-details entry for data.device_id and hands it
     * to processDeviceDetailsJson. It needs data to be set, and it changes only data and
     * manufacturer. If nothing is cached, it does nothing.
     */
    class GetDeviceDetailsOfflineTask1 implements Runnable {

        String api_url, api_command;
        String complete_url;
        String strResponse = "";

        @Override
        public void run() {
            api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            // Same key format as SaveDeviceDetailsWithPortForwardOfflineTask, so both refer to one
            // cache row.
            complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            dbConnect.getWritableDatabase().beginTransaction();
            // Reading from database to get and check if data present
            Cursor c = dbConnect.getWritableDatabase()
                    .rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (c.getCount() <= 0) {
                c.close();
            } else {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
                c.close();
                processDeviceDetailsJson(strResponse, true);
            }
        }
    }

    /**
     * Closes the inline protocol selector in every row. Each row has its own try, so one bad row
     * does not stop the loop.
     */
    void hideProtocolSelectionIn() {
        int childCount = ll_portRules.getChildCount();
        View v;
        LinearLayout ll_protocol_selection;
        for (int i = 0; i < childCount; i++) {
            try {
                v = ll_portRules.getChildAt(i);
                ll_protocol_selection = (LinearLayout) v.findViewById(R.id.ll_protocol_selection);
                ll_protocol_selection.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Protocol picker as a dialog with three radio buttons that set TCP, UDP or BOTH on txtPort.
     * It cannot be cancelled, so only Cancel or a choice closes it.
     */
    void showProtocolListInAlert(final TextView txtPort) {
        final Dialog dialog = new Dialog(thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.inflate_port_protocol);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
        RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
        RadioButton radioButton3 = (RadioButton) dialog.findViewById(R.id.radioButton3);

        TextView lblDialogCancel = (TextView) dialog.findViewById(R.id.lblDialogCancel);

        lblDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The current value is checked before the listeners are attached, so pre-checking does not
        // set the text or dismiss the dialog.
        if (txtPort.getText().toString().equals("TCP")) {
            radioButton1.setChecked(true);
        } else if (txtPort.getText().toString().equals("UDP")) {
            radioButton2.setChecked(true);
        } else if (txtPort.getText().toString().equals("BOTH")) {
            radioButton3.setChecked(true);
        }

        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change dismisses the dialog, but only a newly checked button writes its
                // protocol.
                if (isChecked) {
                    txtPort.setText("TCP");
                }
                dialog.dismiss();
            }
        });

        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtPort.setText("UDP");
                }
                dialog.dismiss();
            }
        });

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtPort.setText("BOTH");
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the device's fields plus the switch value and portRules as a form POST to
     * edit_device_api. On status "ok" it updates the offline cache and pops this fragment. Any
     * other status shows the server message unless the response carries custom_error_code. It runs
     * on the save executor, after the optional cache read.
     */
    class EditDeviceTask implements Runnable {

        String strResponse = "", status = "", message = "";
        String api_url, api_command;

        @Override
        public void run() {
            try {
                api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // device_id is this installation's id from preferences, and client_device_id is
                // the id of the device being edited.
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("name", data.device_name));
                lstParams.add(new FormDataModel("client_device_id", data.device_id));

                lstParams.add(new FormDataModel("user_id", data.user_id));
                lstParams.add(new FormDataModel("device_type", data.device_type));
                lstParams.add(new FormDataModel("manufacturer", manufacturer));
                lstParams.add(new FormDataModel("intrusion_monitoring", data.intrusion_monitoring));

                lstParams.add(new FormDataModel("ip_address", data.ip_address));
                lstParams.add(new FormDataModel("static_ip", data.static_ip));
                lstParams.add(new FormDataModel("isStaticIP", data.isStaticIP));
                try {
                    lstParams.add(new FormDataModel("port_forwarding", enable_PortFrwd));
                    // portRules is sent as a JSON text string inside the form field.
                    lstParams.add(new FormDataModel("port_forwarding_range_rules", portRules.toString()));
                } catch (Exception e) {

                }

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The token from preferences goes in the Authorization header.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                // A body that is not JSON throws here, and the catch reports a timeout alert.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // The exact, case-sensitive "ok" is required here, unlike the case-insensitive
                    // checks in the parsers.
                    if (status.equals("ok")) {
                        SaveDeviceDetailsWithPortForwardOfflineTask(strResponse);
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        // With custom_error_code present, no alert is shown here.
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
                    // A response without a status key only shows a toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Device Name edit failed. Please try again");
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                // The alert is posted only while the fragment is attached.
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
     * Shows the shared popup below v, shifted 10dp to the right. If it is already showing, it is
     * dismissed and shown again at the new anchor. The background and content are set each time,
     * and the image and second line are hidden.
     */
    void showPopup(View v, String str) {
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        int i1[] = new int[2];
        v.getLocationOnScreen(i1);
        int y_pos = i1[1];

        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v, x_pos, 0);
        } else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(v, x_pos, 0);
        }

        LinearLayout layout = (LinearLayout) popupWindow.getContentView().
                findViewById(R.id.ll_popup_usersettings_background);
        layout.setBackground(getResources().
                getDrawable(R.drawable.fenlalin_popup_center));

        TextView lblPopupContent = (TextView) popupWindow.getContentView().
                findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(str);

        TextView lblPopupImage = (TextView) popupWindow.getContentView().
                findViewById(R.id.lblPopupImage);
        lblPopupImage.setVisibility(View.GONE);

        TextView lblPopupContent2 = (TextView) popupWindow.getContentView().
                findViewById(R.id.lblPopupContent2);
        lblPopupContent2.setVisibility(View.GONE);

    }

    /**
     * One listener class for all tappable views, which picks its action from the view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    try{
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }catch (Exception e){
                    }
                    // With unsaved changes, it closes the row selectors and asks whether to save.
                    // Otherwise it hides the keyboard and pops this fragment.
                    if (valueChanged) {
                        hideProtocolSelectionIn();
                        actionValuesChanged();
                    } else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblSave:
                    try{
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }catch (Exception e){
                    }
                    // Save does nothing unless something has changed.
                    if (valueChanged) {
                        hideProtocolSelectionIn();
                        // This separate executor is independent of the one saveDevice creates, so
                        // its three cache reads run alongside that queue.
                        if (manufacturer.length() == 0) {
                            ExecutorService exe1 = Executors.newSingleThreadExecutor();
                            exe1.submit(new GetDeviceDetailsOfflineTask1());
                            exe1.submit(new GetDeviceDetailsOfflineTask1());
                            exe1.submit(new GetDeviceDetailsOfflineTask1());
                            exe1.shutdown();
                        }
                        saveDevice(true);
                    }
                    break;
                case R.id.imgEnablePortForwardSwitch:
                    enableSaveButton();
                    hideProtocolSelectionIn();
                    // The tag set by switchOnStaticIp decides the direction, so the tag must match
                    // the shown state.
                    if (v.getTag().toString().equals("selected")) {
                        // turn off the switch
                        switchOnStaticIp(false);
                    } else {
                        // turn on the switch
                        switchOnStaticIp(true);
                    }
                    break;
                case R.id.imgPortInfo:
                    // Shows the llPortScreen overlay, whose own tap handler hides both the overlay
                    // and the popup. The popup is anchored to the info icon's parent.
                    llPortScreen.setVisibility(View.VISIBLE);
                    showPopup((View) v.getParent(),
                            "Port forwarding allows remote computers to connect to this device. Specify the router port (or range) to connect to from outside and the device port (or range) to forward the traffic to."
                    );
                    break;
                case R.id.lblAddRules:
                    // Rows can be added only while the switch is on.
                    if (enable_PortFrwd.equals("true")) {
                        hideProtocolSelectionIn();
                        lblNoRules.setVisibility(View.GONE);
                        llPortsHeader.setVisibility(View.VISIBLE);
                        // Limited by totalPorts. At 30 an alert replaces the new row.
                        if (totalPorts < 30) {
                            int currentChilds = ll_portRules.getChildCount();
                            // Existing rows are validated first with isSave false. If any is
                            // invalid, the alert and markers appear and no row is added. Adding to
                            // an empty list skips this check.
                            if (currentChilds > 0) {
                                // Validate before adding one more row
                                if (saveDevice(false)) {
                                    return;
                                }
                            }
                            totalPorts = totalPorts + 1;
                            final View portsView = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_portforward, null);

                            final EditText port_internal = (EditText) portsView.findViewById(R.id.port_internal);
                            final EditText port_external = (EditText) portsView.findViewById(R.id.port_external);
                            final TextView port_protocol = (TextView) portsView.findViewById(R.id.port_protocol);
                            final TextView lblClose = (TextView) portsView.findViewById(R.id.lblClose);
                            final TextView lblFailure = (TextView) portsView.findViewById(R.id.lblFailure);
                            final LinearLayout ll_protocol_selection = (LinearLayout) portsView.findViewById(R.id.ll_protocol_selection);
                            port_internal.setTag("" + totalPorts);

                            final TextView lblTCP = (TextView) portsView.findViewById(R.id.protocol_tcp);
                            final TextView lblUDP = (TextView) portsView.findViewById(R.id.protocol_udp);
                            final TextView lblBOTH = (TextView) portsView.findViewById(R.id.protocol_both);

                            // New rows start with BOTH, so a new row never lacks a protocol.
                            port_protocol.setText("BOTH");
                            lblTCP.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ll_protocol_selection.setVisibility(View.GONE);
                                    port_protocol.setText("TCP");
                                    enableSaveButton();
                                }
                            });
                            lblUDP.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ll_protocol_selection.setVisibility(View.GONE);
                                    port_protocol.setText("UDP");
                                    enableSaveButton();
                                }
                            });
                            lblBOTH.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ll_protocol_selection.setVisibility(View.GONE);
                                    port_protocol.setText("BOTH");
                                    enableSaveButton();
                                }
                            });
                            port_protocol.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideProtocolSelectionIn();
                                    ll_protocol_selection.setVisibility(View.VISIBLE);
                                }
                            });

                            // Removal works only while the switch is on, and the header and label
                            // are updated from the remaining child count.
                            lblClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (enable_PortFrwd.equals("true")) {
                                        enableSaveButton();
                                        ll_portRules.removeView(portsView);
                                        totalPorts = totalPorts - 1;
                                        checkTotalPorts();
                                    }
                                }
                            });

                            port_internal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideProtocolSelectionIn();
                                }
                            });
                            port_external.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideProtocolSelectionIn();
                                }
                            });

                            // Same tag-keeping watcher as on loaded rows, so removing a dash
                            // restores the typed internal port.
                            port_internal.addTextChangedListener(new android.text.TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    String str_internal_port = port_internal.getText().toString();
                                    try {
                                        if (!str_internal_port.equals("Same")) {
                                            port_internal.setTag(str_internal_port);
                                        }
                                    } catch (Exception e) {
                                    }
                                    enableSaveButton();
                                }
                            });

                            // Same range handling as on loaded rows: a dash turns the internal
                            // field into a disabled "Same".
                            port_external.addTextChangedListener(new android.text.TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (port_external.getText().toString().contains("-")) {
                                        port_internal.setInputType(InputType.TYPE_CLASS_TEXT);
                                        port_internal.setText("Same");
                                        port_internal.setEnabled(false);
                                    } else {
                                        port_internal.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        port_internal.setEnabled(true);
                                        try {
                                            if (port_internal.getTag().toString().equals("Same")) {
                                                port_internal.setText("");
                                            } else {
                                                port_internal.setText(port_internal.getTag().toString());
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    enableSaveButton();
                                    setPortsColorInNormalColor();
                                }
                            });

                            // Empty tags mean that removing a dash before any internal port was
                            // typed leaves an empty internal field.
                            port_internal.setTag("");
                            port_external.setTag("");
                            // Added as the last child, so its index matches its position in
                            // portsList during the next saveDevice.
                            ll_portRules.addView(portsView);
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources()
                                    .getString(R.string.only_30_port_can_added));
                        }
                    }
                    break;
                case R.id.llPortScreen:
                    // Tapping the overlay hides the popup and then the overlay itself.
                    popupWindow.dismiss();
                    llPortScreen.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
