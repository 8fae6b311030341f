/*
 * Shows and edits a device's Wi‑Fi settings: primary and guest network names and passwords, their
 * broadcast switches, and auto band steering, which either merges or splits the primary network
 * into 2.4 and 5 GHz names. On first creation one background executor first paints the screen from
 * the SQLite offline cache and then fetches live settings over HTTP. Both paths go through
 * processWifiJson, which fills the fields and stores the loaded values as baselines. Watchers and
 * switch clicks set edit flags and valueChanged. Save or Back compares the fields with the
 * baselines, validates them, may ask about band steering, then sends a PUT, rewrites the cache and
 * runs timers before leaving.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be HomeActivity, because onCreateView, onResume and the error paths cast
 * getActivity() to it to reach dbConnect, frmBottomBar and displayOfflineFragment. The fragment
 * also expects an arguments bundle, since init reads getArguments() without a null check.
 */
public class WifiSettingsFragment extends Fragment {
    /**
     * Root view kept across onCreateView calls. It is inflated only while null, so a fragment
     * coming back from the back stack reuses the same widgets, with whatever text they still hold,
     * and init attaches its listeners to them again.
     */
    View v;
    Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    /**
     * Task handles are kept only so onPause can flag them cancelled; see setCancel in each task
     * for how far that flag reaches.
     */
    WifiSettingsFetchTask wifiSettingsFetchTask;
    WifiSettingsOfflineDataTask wifiSettingsOfflineDataTask;
    /**
     * Shared database helper borrowed from HomeActivity. It backs tbl_OfflineCache, which this
     * screen reads on load and rewrites after a fetch or a save.
     */
    DatabaseConnection dbConnect;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;
    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;
    @BindView(R.id.imgPriNetSwitch)
    ImageView imgPriNetSwitch;
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblWiFiSaving)
    TextView lblWiFiSaving;
    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    @BindView(R.id.llBandSteeringScreen)
    LinearLayout llBandSteeringScreen;
    @BindView(R.id.imgBansSteeringInfo)
    ImageView imgBansSteeringInfo;
    @BindView(R.id.rytAutoBandSwitch)
    RelativeLayout rytAutoBandSwitch;
    @BindView(R.id.lytPrimaryNetName)
    LinearLayout lytPrimaryNetName;
    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;
    @BindView(R.id.imgPriHelp)
    ImageView imgPriHelp;
    @BindView(R.id.lblBroadcastPrimary)
    TextView lblBroadcastPrimary;
    /**
     * Single popup built once in init and reused by showPopup for the band steering help text.
     */
    PopupWindow popupWindow;
    /**
     * Firmware update dialog shown by setPrimary5GHzOn; it is a field so the button listeners
     * created there can dismiss it.
     */
    Dialog dialog_fw_update;
    IntermediateProgressLoading loading;
    /**
     * Baselines taken from the last processed response: network names and passwords, plus
     * "on"/"off" for the three switches. saveWifiSettings and the back arrow compare the current
     * fields and switch tags with these to decide whether anything changed. str_PrimaryChangedName
     * instead holds the latest trimmed text typed into the single primary name field.
     */
    String str_PrimaryName = "", str_Primary2GHzName = "", str_Primary5GHzName = "", str_PrimaryChangedName = "", str_PrimaryPass, str_GuestName, str_GuestPass, str_PrimaryStatus = "", str_GuestStatus = "", str_AuroBandStatus = "";
    /**
     * Per-field edit flags stop a later refresh in processWifiJson from overwriting what the user
     * typed or toggled. valueChanged is the overall dirty flag that decides whether Save does
     * anything and whether Back asks before leaving.
     */
    boolean valueChanged = false, isPrimaryNameEdited = false, isPrimaryPassEdited = false, isGuestNameEdited = false, isGuestPassEdited = false, isPrimary5GHzNameEdited = false, isHomeNetworkButtonChanged = false, isGuestNetworkButtonChanged = false, isSSIDPasswordChanged = false, isAutoBandButtonChanged = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Activity and resources are cached in fields because the worker tasks use them off the UI
        // thread to build URLs, post runnables and show alerts.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Inflating only when v is null keeps the widget tree alive across view recreation, so
        // typed text and switch tags survive a trip to the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_wifi_settings, container, false);
        }

        // Binding runs on every creation, including when v is reused, so the @BindView fields
        // always point into the current tree.
        unbinder = ButterKnife.bind(this, v);
        // The cast makes HomeActivity a precondition; any other host throws ClassCastException
        // here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // setStatusBarColor and setNavigationBarColor need the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // flag to take effect. The code only does this from API 23 (M) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get the Window reference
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
        // A single-thread executor runs its tasks in order. The cache task always fills the screen
        // before the network task starts, and a live response, processed later, lands on top of
        // the cached one.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        // onPause puts "oldInstance" into the arguments. A fresh fragment loads cache and network,
        // while a returning one reloads only the cache. getArguments() must not be null here.
        if (!getArguments().containsKey("oldInstance")) {
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            exe.submit(wifiSettingsOfflineDataTask);
            wifiSettingsFetchTask = new WifiSettingsFetchTask();
            exe.submit(wifiSettingsFetchTask);
        } else {
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            exe.submit(wifiSettingsOfflineDataTask);
        }

        // shutdown only refuses new work. Tasks already submitted still run to completion on the
        // executor thread.
        exe.shutdown();
        frmBackArrow.setOnClickListener(new OnClick());
        imgBansSteeringInfo.setOnClickListener(new OnClick());
        llBandSteeringScreen.setOnClickListener(new OnClick());
        // The root view must be focusable and focused to receive key events, so the listener below
        // can catch the hardware Back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean dd = false;
                // Back key acts like the back arrow unless a save is in progress
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (layoutWiFiSaving.getVisibility() == View.GONE) {
                        frmBackArrow.performClick();
                    }

                    // Every Back ACTION_DOWN is consumed, even while saving. During a save Back
                    // therefore does nothing, instead of falling through to the activity's default
                    // pop.
                    dd = true;
                }
                return dd;
            }
        });

        // The focus listeners below move the cursor to the end of the text when a field gains
        // focus, so typing appends instead of inserting at the tap point.
        txtPriNetPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPriNetPass);
                }
            }
        });
        txtPri5GHzNetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The 5 GHz field only reacts while it is shown. It is hidden whenever auto band
                // steering is on.
                if (txtPri5GHzNetName.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        setSelection(txtPri5GHzNetName);
                    }
                }

            }
        });
        txtGuestNetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestNetName);
                }
            }
        });
        txtGuestNetPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestNetPass);
                }
            }
        });
        txtGuestNetPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action on the last field, the guest password, scrolls the form back to
                // the top. Returning false leaves the action unconsumed, so the editor's default
                // Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        isvWifiSettings.scrollTo(0, 0);
                    } catch (Exception e) {

                    }

                }
                return false;
            }
        });

        //Creating the instance of PopupWindow
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        // The popup is created non-focusable with outside touches ignored. It is dismissed by
        // tapping its text, by the llBandSteeringScreen overlay, or by the back arrow and Save
        // handlers.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // View elevation only exists from Lollipop (API 21), hence the version check.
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

    }


    /**
     * Puts the cursor after the last character. An empty field is skipped, and any exception from
     * setSelection is swallowed.
     */
    void setSelection(EditText et) {
        try {
            if (et.length() > 0)
                et.setSelection(et.length());
        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        // The home bottom bar is hidden while this screen is active.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment so the next init reloads from the cache only, and flags both loading
        // tasks as cancelled. The fetch task checks its flag only before the HTTP call, and the
        // cache task only after its query. A response already in flight is still processed.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        if (wifiSettingsFetchTask != null) {
            wifiSettingsFetchTask.setCancel(true);
        }
        if (wifiSettingsOfflineDataTask != null) {
            wifiSettingsOfflineDataTask.setCancel(true);
        }
    }


    /**
     * Full orange means there are unsaved changes. processWifiJson sets the dimmed light_orange
     * when valueChanged is false.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }


    /**
     * Chooses which confirmation to show. If the band steering switch still matches its baseline,
     * Back (isBackButton true) asks "save changes?" with the save and discard runnables, and any
     * other caller saves straight away with the band steering prompt still enabled. If the switch
     * differs, a band steering warning is shown whose first runnable saves without asking again
     * and whose second discards and leaves.
     */
    void actionBandSteeringChanged(boolean isBackButton) {
        if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {
            if (isBackButton) {
                try {
                    DialogHandler appdialog = new DialogHandler();
                    appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                saveWifiSettings(true);
            }
        } else {
            try {
                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.band_steering_alert), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocBandSteeringChangedChanges(), bprocSaveChanges());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Runnable given to DialogHandler.Confirm for the band steering warning. It calls
     * saveWifiSettings(false), so checkWifiSettings goes straight to WiFiSaveAPI instead of asking
     * about band steering a second time.
     */
    public Runnable aprocBandSteeringChangedChanges() {
        return new Runnable() {
            public void run() {
                saveWifiSettings(false);
            }
        };
    }


    void actionValuesChanged() {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Save runnable for the "save changes?" prompt. The false argument likewise suppresses the
     * band steering prompt on this pass.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            public void run() {
                saveWifiSettings(false);
            }
        };
    }

    /**
     * Discard runnable. Clearing valueChanged before performClick makes the back arrow handler
     * take its plain popBackStack branch instead of asking again.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * The switch state lives in the ImageView tag as "on" or "off". The save path, the comparisons
     * and formWifiSettingsJsonToUpload all read the tag, not the drawable.
     */
    void setPrimaryOn(boolean net_on) {
        if (net_on) {

            imgPriNetSwitch.setImageResource(R.drawable.on);
            imgPriNetSwitch.setTag("on");
        } else {
            imgPriNetSwitch.setImageResource(R.drawable.off);
            imgPriNetSwitch.setTag("off");
        }
    }

    /**
     * Applies the auto band steering switch. true shows one primary name field, false shows
     * separate 2.4 and 5 GHz fields. isManualChange is true only from a user tap, and only then
     * are the name fields refilled. Turning it off can be blocked by the firmware check below,
     * which returns before the switch or layout change.
     */
    void setPrimary5GHzOn(boolean net_on, boolean isManualChange) {
        // The firmware gate runs only when turning band steering off. processWifiJson also calls
        // this with false when the loaded state is off, so the gate can appear on load as well as
        // on a tap.
        if (!net_on) {
            try {
                String sw_version = ApplicationPreferences.getSoftwareVersion(thisActivity);
                // The last five characters of the stored software version are parsed as a float;
                // for example, a version ending in "54.10" gives 54.1. A version shorter than five
                // characters, or unparsable, throws into the empty catch, and the switch change
                // then goes ahead.
                float float_sw_verion = Float.parseFloat(sw_version.substring(sw_version.length() - 5, sw_version.length()));
                // Below 55 the off state is refused. The dialog's "now" button becomes OK and
                // simply dismisses.
                if (float_sw_verion < 55) {
                    dialog_fw_update = Utilities.getDialogWith3Buttons(thisActivity);
                    TextView textProgressAlertMsg = (TextView) dialog_fw_update.findViewById(R.id.lblMessage);
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                    textProgressAlertMsg.setVisibility(View.VISIBLE);
                    ((TextView) dialog_fw_update.findViewById(R.id.lblNow)).setText("OK");
                    dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_fw_update.dismiss();
                        }
                    });
                    // Below 54.04 the second button opens CustomerSupportFragment; from 54.04 up
                    // to below 55 it offers "Update Now". For example, 53.2 gets customer support
                    // and 54.1 gets Update Now.
                    if (float_sw_verion < 54.04f) {
                        ((TextView) dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText("Contact customer support");
                        dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_fw_update.dismiss();
                                Bundle b = new Bundle();
                                b.putString("type", thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                                // The support screen replaces the whole frmRoot container and is
                                // added to the back stack, so Back from it returns here.
                                FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                                customerSupportFragment.setArguments(b);
                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                transaction.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                                transaction.addToBackStack("CustomerSupportFragment");
                                transaction.commit();

                            }
                        });

                    } else {
                        ((TextView) dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText("Update Now");
                        dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After starting the update task, valueChanged is cleared so the
                                // back arrow click pops this screen without a save prompt.
                                dialog_fw_update.dismiss();
                                Utilities.UpdateNowTask(getActivity());
                                valueChanged = false;
                                frmBackArrow.performClick();
                            }
                        });


                    }

                    ((TextView) dialog_fw_update.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

                    // When Utilities.checkFor5MinforUpdateNow returns true, a cached message is
                    // shown instead of the dialog. It is read from tbl_OfflineCache under the key
                    // fw_update_force plus the device id.
                    if (Utilities.checkFor5MinforUpdateNow(thisActivity)) {
                        String api_command = thisActivity.getResources().getString(R.string.fw_update_force) + ApplicationPreferences.getDeviceID(thisActivity);
                        // The transaction only wraps the query. The cursor is read after
                        // endTransaction.
                        dbConnect.getWritableDatabase().beginTransaction();
                        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_command});
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                        String strMessage = "";
                        if (c.getCount() > 0) {
                            c.moveToNext();
                            strMessage = c.getString(c.getColumnIndex("data"));
                        }
                        // An empty row, a missing row, or the literal text "null" falls back to
                        // the download-in-progress string.
                        if (strMessage.length() == 0 || strMessage.equals(null) || strMessage.equals("null")) {
                            strMessage = thisActivity.getResources().getString(R.string.fw_update_download_in_progress);
                        }
                        Utilities.logI("steMessage : " + strMessage);
                        Utilities.showAlert(thisActivity, strMessage);
                    } else {
                        dialog_fw_update.show();
                    }

                    // Returning here leaves the switch tag, the image and the layout unchanged, so
                    // the blocked tap has no visible effect apart from the dialog or alert.
                    return;
                }
            } catch (Exception e) {

            }
        }
        if (net_on) {

            imgAutoBandSwitch.setImageResource(R.drawable.on);
            imgAutoBandSwitch.setTag("on");
            lytPrimaryNetName.setVisibility(View.VISIBLE);
            txtPri5GHzNetName.setVisibility(View.GONE);
            lytPri5GHzNetName.setVisibility(View.GONE);
            txtPri2GHzNetName.setVisibility(View.GONE);
            // The single primary name field is capped at 28 characters, the same upper bound
            // checkWifiSettings enforces on the primary name.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(28);
            txtPriNetName.setFilters(filterArray);
            // With band steering on, the single field is refilled. It gets the baseline name with
            // any "-2.4GHz" suffix removed, unless the user typed a name, which wins. An empty
            // field stays empty. The hidden 2.4 GHz field gets the full baseline name.
            if (isManualChange) {
                String priName = str_PrimaryName;
                try {
                    // Removes the last seven characters, the hyphen and "2.4GHz". For example,
                    // "MyNet-2.4GHz" (12 chars) becomes substring(0, 5) = "MyNet". A name that is
                    // exactly "2.4GHz" gives a negative end index; the exception is swallowed and
                    // the name is kept.
                    if (priName.endsWith("2.4GHz")) {
                        priName = priName.substring(0, priName.length() - 7);
                    }
                } catch (Exception e) {

                }
                // str_PrimaryChangedName is written by the primary name watcher, so any text the
                // user typed in the single field takes priority over the stored name.
                if (str_PrimaryChangedName.length() > 0) {
                    priName = str_PrimaryChangedName;
                } else {
                    if (txtPriNetName.getText().toString().trim().length() == 0) {
                        priName = "";
                    }
                }

                txtPri2GHzNetName.setText(str_PrimaryName);
                txtPriNetName.setText(priName);
                // Marks the primary name edited, so a later network refresh does not overwrite
                // these generated values.
                isPrimaryNameEdited = true;
            }
        } else {
            imgAutoBandSwitch.setImageResource(R.drawable.off);
            imgAutoBandSwitch.setTag("off");
            lytPrimaryNetName.setVisibility(View.GONE);
            txtPri5GHzNetName.setVisibility(View.VISIBLE);
            lytPri5GHzNetName.setVisibility(View.VISIBLE);
            txtPri2GHzNetName.setVisibility(View.VISIBLE);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(28);
            txtPriNetName.setFilters(filterArray);
            // With band steering off, the split fields are refilled. Each uses its stored band
            // name if the last response had one; otherwise the base name gets a suffix. For
            // example, base "MyNet" gives "MyNet-5GHz" and "MyNet-2.4GHz" when neither band name
            // was loaded.
            if (isManualChange) {
                String priName = str_PrimaryName;
                try {
                    if (priName.endsWith("2.4GHz")) {
                        priName = priName.substring(0, priName.length() - 7);
                    }
                } catch (Exception e) {

                }
                if (str_PrimaryChangedName.length() > 0) {
                    priName = str_PrimaryChangedName;
                } else {
                    if (txtPriNetName.getText().toString().trim().length() == 0) {
                        priName = "";
                    }
                }
                if (str_Primary5GHzName.length() == 0) {
                    txtPri5GHzNetName.setText(priName + "-5GHz");
                } else {
                    txtPri5GHzNetName.setText(str_Primary5GHzName);
                }
                if (str_Primary2GHzName.length() == 0) {
                    txtPri2GHzNetName.setText(priName + "-2.4GHz");
                } else {
                    txtPri2GHzNetName.setText(str_Primary2GHzName);
                }
                isPrimaryNameEdited = true;
            }
        }
    }

    /**
     * Same tag convention as setPrimaryOn, for the guest network broadcast switch.
     */
    void setGuestOn(boolean net_on) {
        if (net_on) {
            imgGuestNetSwitch.setImageResource(R.drawable.on);
            imgGuestNetSwitch.setTag("on");
        } else {
            imgGuestNetSwitch.setImageResource(R.drawable.off);
            imgGuestNetSwitch.setTag("off");

        }
    }


    /**
     * The watchers below only record that a field changed. They set its edit flag and valueChanged
     * and light the Save label. processWifiJson detaches them around its own setText calls so
     * loaded values are not counted as edits.
     */
    protected TextWatcher lblTextWatcherPrimaryName = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            isPrimaryNameEdited = true;
            valueChanged = true;
            enableSaveButton();
            try {
                // Keeps the trimmed single-field name for setPrimary5GHzOn, which prefers it over
                // the stored name when the user toggles band steering.
                String priName = txtPriNetName.getText().toString().trim();
                str_PrimaryChangedName = priName;
            } catch (Exception e) {

            }


        }
    };

    protected TextWatcher lblTextWatcherPrimaryPass = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            isPrimaryPassEdited = true;
            valueChanged = true;
            enableSaveButton();


        }
    };
    protected TextWatcher lblTextWatcherGuestName = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            isGuestNameEdited = true;
            valueChanged = true;
            enableSaveButton();


        }
    };

    protected TextWatcher lblTextWatcherGuestPass = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            isGuestPassEdited = true;
            valueChanged = true;
            enableSaveButton();


        }
    };
    /**
     * The 2.4 GHz name shares isPrimaryNameEdited with the single primary field, because both
     * carry the primary (2.4 GHz) SSID.
     */
    protected TextWatcher lblTextWatcher2GHzName = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            valueChanged = true;
            isPrimaryNameEdited = true;
            enableSaveButton();


        }
    };
    protected TextWatcher lblTextWatcher5GHzName = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            valueChanged = true;
            isPrimary5GHzNameEdited = true;
            enableSaveButton();


        }
    };

    /**
     * Parses a settings response on the worker thread, writes the SSIDs to preferences, then fills
     * the UI on the main thread. offline selects the cache path (plain overwrite) or the live path
     * (keeps user edits). Responses whose status is not "ok" show the message or switch to the
     * offline screen. Parse errors are only logged.
     */
    void processWifiJson(final String strResponse, final boolean offline) {
        try {
            JSONObject wifiObj = new JSONObject(strResponse);
            WifiObjects thingsObj;
            WifiObjects guestObj = null;

            WifiObjects primaryObj = null;
            WifiObjects primary5GHzObj = null;
            JSONObject obj;
            JSONObject subObj;
            // Defaults to "true", so a response without wifi_band_steering is treated as band
            // steering on.
            String is_wifi_band_steering = "true";
            if (wifiObj.has("status")) {
                String status = wifiObj.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject jsonData = wifiObj.getJSONObject("data");
                    if (jsonData.has("wifi_settings")) {
                        subObj = jsonData.getJSONObject("wifi_settings");
                        // The things network is only recorded in preferences; this screen does not
                        // display it.
                        if (subObj.has("things-network")) {
                            obj = subObj.getJSONObject("things-network");
                            thingsObj = new WifiObjects();
                            thingsObj.ssid = obj.getString("ssid");
                            thingsObj.password = obj.getString("password");
                            thingsObj.broad_cast = obj.getBoolean("broad_cast");
                            ApplicationPreferences.setThingsSsid(thisActivity, thingsObj.ssid);
                        }
                        if (subObj.has("primary-network")) {
                            obj = subObj.getJSONObject("primary-network");
                            primaryObj = new WifiObjects();
                            primaryObj.ssid = obj.getString("ssid");
                            primaryObj.password = obj.getString("password");
                            primaryObj.broad_cast = obj.getBoolean("broad_cast");
                            ApplicationPreferences.setPrimarySsid(thisActivity, primaryObj.ssid);
                        }
                        if (subObj.has("guest-network")) {
                            obj = subObj.getJSONObject("guest-network");
                            guestObj = new WifiObjects();
                            guestObj.ssid = obj.getString("ssid");
                            guestObj.password = obj.getString("password");
                            guestObj.broad_cast = obj.getBoolean("broad_cast");
                            ApplicationPreferences.setGuestSsid(thisActivity, guestObj.ssid);
                        }
                        // A primary-2.4 entry replaces any primary-network object read just above,
                        // so with both present the 2.4 GHz values become the primary ones and the
                        // baseline.
                        if (subObj.has("primary-2.4")) {
                            obj = subObj.getJSONObject("primary-2.4");
                            primaryObj = new WifiObjects();
                            primaryObj.ssid = obj.getString("ssid");
                            primaryObj.password = obj.getString("password");
                            primaryObj.broad_cast = obj.getBoolean("broad_cast");
                            str_Primary2GHzName = obj.getString("ssid");
                            ApplicationPreferences.setPrimarySsid(thisActivity,primaryObj.ssid);
                        }else {
                            str_Primary2GHzName = "";
                        }
                        // No primary-5.0 entry clears the stored 5 GHz SSID and its baseline.
                        // primary5GHzObj then stays null, which later selects the single-name
                        // layout.
                        if (subObj.has("primary-5.0")) {
                            obj = subObj.getJSONObject("primary-5.0");
                            primary5GHzObj = new WifiObjects();
                            primary5GHzObj.ssid = obj.getString("ssid");
                            primary5GHzObj.password = obj.getString("password");
                            primary5GHzObj.broad_cast = obj.getBoolean("broad_cast");
                            ApplicationPreferences.setPrimary5GHzSsid(thisActivity,primary5GHzObj.ssid);
                        }else {
                            ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
                            str_Primary5GHzName = "";
                        }
                         // "enabled" is read as a string. The UI block accepts "1" or "true";
                         // anything else counts as off.
                         try {
                             if (subObj.has("wifi_band_steering")) {
                                 JSONObject wifi_band_steering = subObj.getJSONObject("wifi_band_steering");
                                 is_wifi_band_steering = wifi_band_steering.getString("enabled");
                             }
                         } catch (Exception e) {

                         }

                    }
                    // Copies into finals for use inside the UI runnable.
                    final WifiObjects finalPrimaryObj = primaryObj;
                    final WifiObjects finalGuestObj = guestObj;
                    final WifiObjects finalPrimary5GHzObj = primary5GHzObj;
                    final String final_wifi_band_steering = is_wifi_band_steering;
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            lblLoading.setVisibility(View.GONE);
                            isvWifiSettings.setVisibility(View.VISIBLE);
                            lblSave.setVisibility(View.VISIBLE);
                            String priName;
                            if (!offline) {
                                // The watchers are removed first because setText fires
                                // afterTextChanged, which would otherwise mark every loaded value
                                // as a user edit and turn valueChanged on.
                                txtPriNetName.removeTextChangedListener(lblTextWatcherPrimaryName);
                                txtPriNetPass.removeTextChangedListener(lblTextWatcherPrimaryPass);
                                txtGuestNetName.removeTextChangedListener(lblTextWatcherGuestName);
                                txtGuestNetPass.removeTextChangedListener(lblTextWatcherGuestPass);
                                txtPri5GHzNetName.removeTextChangedListener(lblTextWatcher5GHzName);
                                txtPri2GHzNetName.removeTextChangedListener(lblTextWatcher2GHzName);
                                priName = finalPrimaryObj.ssid;
                                try {
                                    if (priName.endsWith("2.4GHz")) {
                                        priName = priName.substring(0, priName.length() - 7);
                                    }
                                } catch (Exception e) {

                                }
                                // Rule for each live field: an empty field always takes the server
                                // value. A non-empty field is replaced only when it differs and
                                // the user has not edited it. For example, a cached "Home"
                                // replaced by a live "Home2" updates the field, unless the user
                                // has typed in it.
                                if (txtPriNetName.getText().toString().trim().length() > 0) {
                                    if (!txtPriNetName.getText().toString().trim().equals(priName) && !isPrimaryNameEdited) {
                                        txtPriNetName.setText(priName);
                                    }
                                } else {
                                    txtPriNetName.setText(priName);
                                }
                                if (txtPriNetPass.getText().toString().trim().length() > 0) {
                                    if (!txtPriNetPass.getText().toString().trim().equals(finalPrimaryObj.password) && !isPrimaryPassEdited) {
                                        txtPriNetPass.setText(finalPrimaryObj.password);
                                    }
                                } else {
                                    txtPriNetPass.setText(finalPrimaryObj.password);
                                }
                                if (txtGuestNetName.getText().toString().trim().length() > 0) {
                                    if (!txtGuestNetName.getText().toString().trim().equals(finalGuestObj.ssid) && !isGuestNameEdited) {
                                        txtGuestNetName.setText(finalGuestObj.ssid);
                                    }

                                } else {
                                    txtGuestNetName.setText(finalGuestObj.ssid);
                                }
                                if (txtGuestNetPass.getText().toString().trim().length() > 0) {
                                    if (!txtGuestNetPass.getText().toString().trim().equals(finalGuestObj.password) && !isGuestPassEdited) {
                                        txtGuestNetPass.setText(finalGuestObj.password);
                                    }

                                } else {
                                    txtGuestNetPass.setText(finalGuestObj.password);
                                }

                                txtPriNetName.addTextChangedListener(lblTextWatcherPrimaryName);
                                txtPriNetPass.addTextChangedListener(lblTextWatcherPrimaryPass);
                                txtGuestNetName.addTextChangedListener(lblTextWatcherGuestName);
                                txtGuestNetPass.addTextChangedListener(lblTextWatcherGuestPass);
                                // Unless the user has already toggled band steering, the layout
                                // follows the response: no 5 GHz entry gives one name field, and
                                // both entries give the 2.4 and 5 GHz fields with the same
                                // keep-edits rule.
                                if (!isAutoBandButtonChanged) {
                                    if (finalPrimary5GHzObj == null) {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have only Primary SSID isOffline : " + offline);
                                        lytPrimaryNetName.setVisibility(View.VISIBLE);
                                        txtPri5GHzNetName.setVisibility(View.GONE);
                                        lytPri5GHzNetName.setVisibility(View.GONE);
                                        txtPri2GHzNetName.setVisibility(View.GONE);
                                        imgPriHelp.setVisibility(View.GONE);

                                    } else {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have 2.4 & 5.0 SSIDs isOffline : " + offline);
                                        lytPrimaryNetName.setVisibility(View.GONE);
                                        txtPri5GHzNetName.setVisibility(View.VISIBLE);
                                        lytPri5GHzNetName.setVisibility(View.VISIBLE);
                                        txtPri2GHzNetName.setVisibility(View.VISIBLE);
                                        imgPriHelp.setVisibility(View.GONE);
                                        if (txtPri5GHzNetName.getText().toString().trim().length() > 0) {
                                            if (!txtPri5GHzNetName.getText().toString().trim().equals(finalPrimary5GHzObj.ssid) && !isPrimary5GHzNameEdited) {
                                                txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                            }

                                        } else {
                                            txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                        }
                                        txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                        if (txtPri2GHzNetName.getText().toString().trim().length() > 0) {
                                            if (!txtPri2GHzNetName.getText().toString().trim().equals(finalPrimaryObj.ssid) && !isPrimaryNameEdited) {
                                                txtPri2GHzNetName.setText(finalPrimaryObj.ssid);
                                            }

                                        } else {
                                            txtPri2GHzNetName.setText(finalPrimaryObj.ssid);
                                        }
                                        txtPri2GHzNetName.addTextChangedListener(lblTextWatcher2GHzName);
                                    }
                                } else {
                                    // After a user toggle the layout is left as the user set it,
                                    // and only the 5 GHz name is refreshed.
                                    if (finalPrimary5GHzObj != null) {
                                        if (txtPri5GHzNetName.getText().toString().trim().length() > 0) {
                                            if (!txtPri5GHzNetName.getText().toString().trim().equals(finalPrimary5GHzObj.ssid) && !isPrimary5GHzNameEdited) {
                                                txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                            }

                                        } else {
                                            txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                        }

                                    }
                                    txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                }

                            } else {//Load Data From Offline DB
                                // The cache path overwrites the fields directly. It runs first on
                                // a fresh screen, before any watcher is attached, and then
                                // attaches them.
                                priName = finalPrimaryObj.ssid;
                                try {
                                    if (priName.endsWith("2.4GHz")) {
                                        priName = priName.substring(0, priName.length() - 7);
                                    }
                                } catch (Exception e) {

                                }
                                txtPriNetName.setText(priName);
                                txtPriNetPass.setText(finalPrimaryObj.password);
                                txtGuestNetName.setText(finalGuestObj.ssid);
                                txtGuestNetPass.setText(finalGuestObj.password);
                                txtPriNetName.addTextChangedListener(lblTextWatcherPrimaryName);
                                txtPriNetPass.addTextChangedListener(lblTextWatcherPrimaryPass);
                                txtGuestNetName.addTextChangedListener(lblTextWatcherGuestName);
                                txtGuestNetPass.addTextChangedListener(lblTextWatcherGuestPass);

                                if (!isAutoBandButtonChanged) {
                                    if (finalPrimary5GHzObj == null) {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have only Primary SSID isOffline : " + offline);
                                        lytPrimaryNetName.setVisibility(View.VISIBLE);
                                        txtPri5GHzNetName.setVisibility(View.GONE);
                                        lytPri5GHzNetName.setVisibility(View.GONE);
                                        txtPri2GHzNetName.setVisibility(View.GONE);
                                        imgPriHelp.setVisibility(View.GONE);
                                    } else {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have 2.4 & 5.0 SSIDs isOffline : " + offline);
                                        lytPrimaryNetName.setVisibility(View.GONE);
                                        txtPri5GHzNetName.setVisibility(View.VISIBLE);
                                        lytPri5GHzNetName.setVisibility(View.VISIBLE);
                                        txtPri2GHzNetName.setVisibility(View.VISIBLE);
                                        imgPriHelp.setVisibility(View.GONE);
                                        txtPri2GHzNetName.setText(finalPrimaryObj.ssid);
                                        txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                        txtPri2GHzNetName.addTextChangedListener(lblTextWatcher2GHzName);
                                        txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                    }
                                } else {
                                    if (finalPrimary5GHzObj != null) {
                                        txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                        txtPri2GHzNetName.setText(finalPrimaryObj.ssid);
                                    }

                                    txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                }

                            }

                            // Baselines are reset from this response on every call, so later
                            // comparisons are against the latest data processed. The 5 GHz
                            // baseline is kept as it was when primary5GHzObj is null; the
                            // NullPointerException is swallowed.
                            str_PrimaryName = finalPrimaryObj.ssid;
                            str_PrimaryPass = finalPrimaryObj.password;
                            str_GuestName = finalGuestObj.ssid;
                            str_GuestPass = finalGuestObj.password;
                            try {
                                str_Primary5GHzName = finalPrimary5GHzObj.ssid;
                            } catch (Exception e) {

                            }

                            priName = finalPrimaryObj.ssid;
                            try {
                                if (priName.endsWith("2.4GHz")) {
                                    priName = priName.substring(0, priName.length() - 7);
                                }
                            } catch (Exception e) {

                            }

                            // Switch baselines and images follow the response unless the user
                            // already toggled that switch.
                            if (!isHomeNetworkButtonChanged) {
                                if (finalPrimaryObj.broad_cast) {
                                    str_PrimaryStatus = "on";
                                    setPrimaryOn(true);
                                } else {
                                    str_PrimaryStatus = "off";
                                    setPrimaryOn(false);
                                }
                            }
                            if (!isGuestNetworkButtonChanged) {
                                if (finalGuestObj.broad_cast) {
                                    str_GuestStatus = "on";
                                    setGuestOn(true);
                                } else {
                                    str_GuestStatus = "off";
                                    setGuestOn(false);
                                }
                            }
                            if (!isAutoBandButtonChanged) {
                                // Band steering counts as on for "1" or "true". setPrimary5GHzOn
                                // is called with isManualChange false, so only the layout and the
                                // tag change, though the off case still passes the firmware check.
                                if (final_wifi_band_steering.equals("1") || final_wifi_band_steering.equals("true")) {
                                    str_AuroBandStatus = "on";
                                    setPrimary5GHzOn(true, false);
                                } else {
                                    str_AuroBandStatus = "off";
                                    setPrimary5GHzOn(false, false);
                                }
                            }
                            // Save and the three switches get their listeners only here. Until one
                            // response has been processed they do nothing when tapped.
                            lblSave.setOnClickListener(new OnClick());
                            imgPriNetSwitch.setOnClickListener(new OnClick());
                            imgGuestNetSwitch.setOnClickListener(new OnClick());
                            imgAutoBandSwitch.setOnClickListener(new OnClick());
                            // A screen without pending edits shows the dimmed Save colour.
                            if (valueChanged == false) {
                                valueChanged = false;
                                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                            }

                        }
                    });
                } else {
                    if (wifiObj.has("message")) {
                        final String message = wifiObj.getString("message");
                        // "device not reachable" sets the dashboard flag and switches HomeActivity
                        // to its offline screen. Any other message is shown as an alert.
                        if (message.equals("device not reachable")) {
                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                    Utilities.showAlert(thisActivity, message);
                                }
                            });
                        }
                    }
                }
            } else {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.showAlert(thisActivity, "Status not found");
                    }
                });
            }
        } catch (Exception e) {
            Utilities.logI("Error in processing the WifiSettings data : " + e.getLocalizedMessage());
        }
    }


    /**
     * Reads the fields the same way as the back arrow handler. If all three switches and all five
     * values match their baselines, it shows "no changes applied"; otherwise it hands off to
     * checkWifiSettings. isShowBandSteeringAlert is passed through unchanged.
     */
    void saveWifiSettings(boolean isShowBandSteeringAlert) {
        String str_PriNetName = txtPriNetName.getText().toString().trim();
        String str_GuestNetName = txtGuestNetName.getText().toString().trim();
        String str_PriNetPass = txtPriNetPass.getText().toString().trim();
        String str_GuestNetPass = txtGuestNetPass.getText().toString().trim();
        String str_Pri5GhzNetName = txtPri5GHzNetName.getText().toString().trim();
        // When the split layout is shown, the 2.4 GHz field is the primary name that is compared
        // and sent.
        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
            str_PriNetName = txtPri2GHzNetName.getText().toString().trim();
        }
        // With band steering on, the 5 GHz name compares as empty, which matches a baseline
        // cleared by a response without a 5 GHz entry.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("on")) {
            str_Pri5GhzNetName = "";
        }
        if (str_PrimaryStatus.equals(imgPriNetSwitch.getTag().toString().trim()) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) && str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {

            if (str_PrimaryName.equals(str_PriNetName) && str_PrimaryPass.equals(str_PriNetPass) && str_GuestName.equals(str_GuestNetName) && str_GuestPass.equals(str_GuestNetPass) && str_Primary5GHzName.equals(str_Pri5GhzNetName)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
            } else {
                checkWifiSettings(isShowBandSteeringAlert);
            }
        } else {
            checkWifiSettings(isShowBandSteeringAlert);
        }
    }

    /**
     * Validates the fields and shows only the first failing rule. The primary name is checked
     * first, then the 5 GHz name when its field is visible, the primary password, the guest name
     * and password, and finally that names and passwords differ between networks. When all rules
     * pass, it either saves or shows the band steering warning.
     */
    void checkWifiSettings(boolean isShowBandSteeringAlert) {
        String str_PriNetName = txtPriNetName.getText().toString().trim();
        String str_GuestNetName = txtGuestNetName.getText().toString().trim();
        String str_PriNetPass = txtPriNetPass.getText().toString().trim();
        String str_GuestNetPass = txtGuestNetPass.getText().toString().trim();
        String str_Pri5GhzNetName = txtPri5GHzNetName.getText().toString().trim();
        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
            str_PriNetName = txtPri2GHzNetName.getText().toString().trim();
        }
        // Whether the 5 GHz field is visible chooses between the single-network and 2.4 GHz
        // wording of each name message, and turns the 5 GHz checks on or off.
        int is5GHzVisible = txtPri5GHzNetName.getVisibility();

        // SSID names must be 2 to 28 characters after trimming. For example, "A" fails the minimum
        // and a 29-character name fails the maximum.
        if (str_PriNetName.length() == 0) {
            if (is5GHzVisible == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDEmpty));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDEmpty));
            }
        } else if (str_PriNetName.length() < 2) {
            if (is5GHzVisible == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDValidation));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDValidation));
            }
        } else if (str_PriNetName.length() > 28) {
            if (is5GHzVisible == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDLengthExceedValidation));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDLengthExceedValidation));
            }
        } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDEmpty));
        } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.length() < 2) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDValidation));
        } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.length() > 28) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDLengthExceedValidation));
        } else if (str_PriNetPass.length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty));
        } else if (str_PriNetPass.length() < 8) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation));
        } else if (str_GuestNetName.length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDEmpty));
        } else if (str_GuestNetName.length() < 2) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDValidation));
        } else if (str_GuestNetPass.length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordEmpty));
        } else if (str_GuestNetPass.length() < 8) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordValidation));
        } else if (str_PriNetName.equals(str_GuestNetName)) {
            if (is5GHzVisible == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_guest_networks));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_guest_networks));
            }
        } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.equals(str_GuestNetName)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_guest_networks));
        } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.equals(str_PriNetName)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_primary5GHz_networks));
        } else if (str_PriNetPass.equals(str_GuestNetPass)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_passwords_for_primary_and_guest_networks));
        } else {
            // If band steering matches its baseline, the settings are saved directly. If it
            // changed and isShowBandSteeringAlert is true, actionBandSteeringChanged(false) shows
            // the band steering warning. Its save runnable then re-enters through
            // saveWifiSettings(false), passes these checks again and reaches WiFiSaveAPI.
            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {
                WiFiSaveAPI();
            } else {
               if(isShowBandSteeringAlert){
                    actionBandSteeringChanged(false);
               }else {
                   WiFiSaveAPI();
               }
            }

        }

    }

    /**
     * Queues two steps on a one-thread executor. The first posts the saving overlay to the UI,
     * hiding the form, Save and the back arrow. The second runs the PUT. They run in order, but
     * the overlay step only posts to the UI thread, so it may appear while the request is already
     * running.
     */
    void WiFiSaveAPI() {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblWiFiSaving.setText("Saving WiFi Settings");
                        isvWifiSettings.setVisibility(View.GONE);
                        layoutWiFiSaving.setVisibility(View.VISIBLE);
                        lblSave.setVisibility(View.GONE);
                        frmBackArrow.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The JSON is built here, on the calling thread, before submission. The task receives it
        // as a string from JSONObject.toString via concatenation.
        exe.submit(new WriteWifiSettingsTask("" + formWifiSettingsJsonToUpload()));
        exe.shutdown();
    }

    /**
     * Called after a successful save. At 10 s the screen shows "Restarting WiFi"; at 45 s the form
     * is restored and the back arrow is clicked. Because valueChanged was cleared by the save
     * handler, that click pops this screen.
     */
    void loadWifiSettingsTimer() {

        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // The repeating task's first run is due at 10 s.
        final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isvWifiSettings.setVisibility(View.GONE);
                        layoutWiFiSaving.setVisibility(View.VISIBLE);
                        lblWiFiSaving.setText("Restarting WiFi");
                        Utilities.logI("Wifi Start 1");
                    }
                });
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);

        // This one-shot is also due at 10 s. It cancels the repeating task and shuts down its
        // scheduler, so the task cannot run again at 20 s.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);

        final ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        // Same pattern on a separate scheduler with a 45 s delay, cancelled by a one-shot at 45 s.
        final ScheduledFuture<?> beepHandlerThree = schedulerThree.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.logI("Wifi Start 2");
                        isvWifiSettings.setVisibility(View.VISIBLE);
                        layoutWiFiSaving.setVisibility(View.GONE);
                        lblSave.setVisibility(View.VISIBLE);
                        frmBackArrow.setVisibility(View.VISIBLE);
                        frmBackArrow.performClick();
                    }
                });
            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);

        schedulerThree.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }

    /**
     * One click handler for every clickable view, dispatched on the view id. A new instance is
     * created for each view, and it holds no state.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The back arrow closes the popup and keyboard. Without valueChanged it pops
                // straight away. Otherwise it repeats saveWifiSettings' comparison: values equal
                // to the baselines still pop, and real differences go to
                // actionBandSteeringChanged(true) to ask first.
                case R.id.frmBackArrow:
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // valueChanged can be true while every value is back at its baseline, for
                    // example after typing a character and deleting it, hence the full comparison.
                    if (valueChanged) {
                        String str_PriNetName = txtPriNetName.getText().toString().trim();
                        String str_GuestNetName = txtGuestNetName.getText().toString().trim();
                        String str_PriNetPass = txtPriNetPass.getText().toString().trim();
                        String str_GuestNetPass = txtGuestNetPass.getText().toString().trim();
                        String str_Pri5GhzNetName = txtPri5GHzNetName.getText().toString().trim();

                        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
                            str_PriNetName = txtPri2GHzNetName.getText().toString().trim();
                        }
                        if (imgAutoBandSwitch.getTag().toString().trim().equals("on")) {
                            str_Pri5GhzNetName = "";
                        }
                        if (str_PrimaryStatus.equals(imgPriNetSwitch.getTag().toString().trim()) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) && str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {
                            if (str_PrimaryName.equals(str_PriNetName) && str_PrimaryPass.equals(str_PriNetPass) && str_GuestName.equals(str_GuestNetName) && str_GuestPass.equals(str_GuestNetPass) && str_Primary5GHzName.equals(str_Pri5GhzNetName)) {
                                thisActivity.getFragmentManager().popBackStack();
                            } else {
                                actionBandSteeringChanged(true);
                            }
                        } else {
                            actionBandSteeringChanged(true);
                        }
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }

                    break;
                case R.id.lblSave:
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Save needs a connection reported by Utilities.haveInternet and pending
                    // edits. Without edits the tap does nothing, and without a connection only the
                    // alert is shown.
                    if (Utilities.haveInternet(thisActivity)) {
                        if (valueChanged) {
                            saveWifiSettings(true);
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    break;
                // The flags are set before setPrimary5GHzOn runs, so they are already set even if
                // the firmware check blocks the change.
                case R.id.imgAutoBandSwitch:
                    isAutoBandButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgAutoBandSwitch.getTag().toString().equals("on")) {
                        setPrimary5GHzOn(false, true);
                    } else {
                        setPrimary5GHzOn(true, true);
                    }
                    break;
                // Shows the dimmed overlay and anchors the help popup to the icon's parent. The
                // text describes the action the switch would perform next, which depends on its
                // current tag.
                case R.id.imgBansSteeringInfo:
                    llBandSteeringScreen.setVisibility(View.VISIBLE);
                    if (imgAutoBandSwitch.getTag().toString().equals("on")) {
                        showPopup((View) view.getParent(), "Disabling the auto band steering allows the user to manually select 2.4 or 5 GHz band.");
                    } else {
                        showPopup((View) view.getParent(), "Enabling Auto Band Steering allows Fenlalin to connect devices automatically on 2.4 or 5 GHz band based on the signal strength.");
                    }

                    break;
                // Tapping the overlay closes both the popup and the overlay.
                case R.id.llBandSteeringScreen:
                    popupWindow.dismiss();
                    llBandSteeringScreen.setVisibility(View.GONE);
                    break;
                // Flips the primary broadcast switch by its tag and records the change so
                // processWifiJson stops overriding it.
                case R.id.imgPriNetSwitch:
                    isHomeNetworkButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgPriNetSwitch.getTag().toString().equals("on")) {
                        setPrimaryOn(false);
                    } else {
                        setPrimaryOn(true);
                    }

                    break;
                // Same for the guest broadcast switch.
                case R.id.imgGuestNetSwitch:
                    isGuestNetworkButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgGuestNetSwitch.getTag().toString().equals("on")) {
                        setGuestOn(false);
                    } else {
                        setGuestOn(true);
                    }

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds the request body from the current views. It always includes guest-network and a
     * things-network with empty ssid and password and broad_cast true. It adds primary-network
     * when the 5 GHz row is hidden, and otherwise primary-2.4 plus primary-5.0. wifi_band_steering
     * is added only for versions of 55 or above.
     */
    JSONObject formWifiSettingsJsonToUpload() {
        JSONObject wifi_obj = new JSONObject();
        try {
            try {
                String sw_version = ApplicationPreferences.getSoftwareVersion(thisActivity);
                // The version is parsed the same way as in setPrimary5GHzOn. A version that
                // can't be read gets no firmware check there, so band steering is sent as from
                // 55. Any other failure than JSONException ends in the outer catch, which returns
                // whatever was put so far.
                float float_sw_verion = 55;
                try {
                    float_sw_verion = Float.parseFloat(sw_version.substring(sw_version.length() - 5, sw_version.length()));
                } catch (Exception e) {
                }
                // For example, with band steering on, a readable version of 55.00 and split fields
                // hidden, the keys are wifi_band_steering {"enabled":true}, primary-network,
                // guest-network and things-network.
                if (float_sw_verion >= 55) {
                    JSONObject bandSteering_obj = new JSONObject();
                    if (imgAutoBandSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                        bandSteering_obj.put("enabled", true);
                    } else {
                        bandSteering_obj.put("enabled", false);
                    }
                    wifi_obj.put("wifi_band_steering", bandSteering_obj);
                }

                // The visibility of the 5 GHz row, not the switch tag, decides which primary keys
                // are sent. setPrimary5GHzOn keeps the two in step.
                if (lytPri5GHzNetName.getVisibility() == View.GONE) {
                    JSONObject pri_obj = new JSONObject();
                    pri_obj.put("ssid", txtPriNetName.getText().toString().trim());
                    pri_obj.put("password", txtPriNetPass.getText().toString().trim());
                    if (imgPriNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                        pri_obj.put("broad_cast", true);
                    } else {
                        pri_obj.put("broad_cast", false);
                    }
                    wifi_obj.put("primary-network", pri_obj);
                } else {
                    JSONObject pri_obj = new JSONObject();
                    pri_obj.put("ssid", txtPri2GHzNetName.getText().toString().trim());
                    pri_obj.put("password", txtPriNetPass.getText().toString().trim());
                    if (imgPriNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                        pri_obj.put("broad_cast", true);
                    } else {
                        pri_obj.put("broad_cast", false);
                    }
                    wifi_obj.put("primary-2.4", pri_obj);

                    JSONObject pri_5GHz_obj = new JSONObject();
                    pri_5GHz_obj.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                    // Both primary bands share the one primary password field and the primary
                    // broadcast switch.
                    pri_5GHz_obj.put("password", txtPriNetPass.getText().toString().trim());
                    if (imgPriNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                        pri_5GHz_obj.put("broad_cast", true);
                    } else {
                        pri_5GHz_obj.put("broad_cast", false);
                    }
                    wifi_obj.put("primary-5.0", pri_5GHz_obj);
                }


                JSONObject guest_obj = new JSONObject();
                guest_obj.put("ssid", txtGuestNetName.getText().toString().trim());
                guest_obj.put("password", txtGuestNetPass.getText().toString().trim());
                if (imgGuestNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    guest_obj.put("broad_cast", true);
                } else {
                    guest_obj.put("broad_cast", false);
                }
                wifi_obj.put("guest-network", guest_obj);

                JSONObject things_obj = new JSONObject();
                things_obj.put("ssid", "");
                things_obj.put("password", "");
                things_obj.put("broad_cast", true);
                wifi_obj.put("things-network", things_obj);
                Utilities.logI("Wifisettings data prepared");

            } catch (JSONException e) {
                e.printStackTrace();
                Utilities.logErrors("while generating the WIFi Json for saving the WiFi settings");
            }

        } catch (Throwable e) {
        }
        // Returns whatever was put before any failure. On an exception the object may hold only
        // some of the keys.
        return wifi_obj;
    }

    /**
     * Loads live settings. It sends a GET with 20 s timeouts, passes an "ok" response to
     * processWifiJson, and then caches the raw response for the next offline load.
     */
    class WifiSettingsFetchTask implements Runnable {
        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;

        private void setCancel(boolean value) {
            cancelTask = value;
        }

        @Override
        public void run() {
            String api_command;
            try {
                String api_url = res.getString(R.string.API_SERVER_URL);
                api_command = res.getString(R.string.wifi_settings_api);
                // The URL is API_SERVER_URL, then wifi_settings_api, then "/" and the device id.
                // The same wifi_settings_api string is the cache key used when the response is
                // stored.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                // This is the only cancellation point. Once execute has started, the response is
                // processed even if onPause has run.
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();

            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request raises the timeout alert only while
                        // Utilities.is_Internet_status is set, so an already-known offline state
                        // produces no extra alert here.
                        if (Utilities.is_Internet_status)
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });

                return;
            }

            try {
                JSONObject wifiObj = new JSONObject(strResponse);
                if (wifiObj.has("status")) {
                    status = wifiObj.getString("status");
                    if (wifiObj.has("message")) {
                        message = wifiObj.getString("message");
                    }
                    if (status.equalsIgnoreCase("ok")) {
                        // Process the Data here
                        processWifiJson(strResponse, false);
                        ContentValues values = new ContentValues();
                        values.put("unique_id", api_command);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE replaces a row that collides on a table constraint
                            // instead of failing, so repeated fetches overwrite the cached
                            // response as long as unique_id is constrained.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // Error messages are shown only while the fragment is still attached.
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (message.equals("device not reachable")) {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                }
                            });
                        }

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the screen from the cached response of the last fetch or save, under the
     * wifi_settings_api key. With no row it shows the loading label until the network task
     * finishes.
     */
    class WifiSettingsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean value) {
            cancelTask = value;
        }

        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                // A cancelled task ends the transaction without marking it successful and
                // processes nothing.
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        String insert_time = c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        processWifiJson(strResponse, true);
                    } else {
                        // No cached row yet, so the form stays hidden behind the loading label and
                        // waits for the live fetch.
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                lblLoading.setVisibility(View.VISIBLE);
                                isvWifiSettings.setVisibility(View.GONE);
                                lblSave.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });

            }
        }
    }


    /**
     * Sends the settings JSON string as a PUT with 30 s timeouts. On "ok" it updates the cache and
     * preferences and starts loadWifiSettingsTimer. On other statuses and on errors it restores
     * the form and shows a message.
     */
    class WriteWifiSettingsTask implements Runnable {
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "", wifi_settings;

        public WriteWifiSettingsTask(String wifi_settings) {
            this.wifi_settings = wifi_settings;
        }

        @Override
        public void run() {
            try {
                String api_url = res.getString(R.string.API_SERVER_URL);
                String api_command = res.getString(R.string.wifi_settings_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // The whole settings document travels as one form field named wifi_settings.
                lstParams.add(new FormDataModel("wifi_settings", wifi_settings));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The cache update runs on its own background executor so the
                                // database work stays off the UI thread.
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.submit(new saveWifiSettingsOfflineDataTask(wifi_settings));
                                exe.shutdown();
                                valueChanged = false;
                                // The stored primary SSID is read from the single primary field,
                                // and the things SSID is cleared to match the empty things-network
                                // that was sent.
                                ApplicationPreferences.setPrimarySsid(thisActivity, txtPriNetName.getText().toString().trim());
                                ApplicationPreferences.setGuestSsid(thisActivity, txtGuestNetName.getText().toString().trim());
                                ApplicationPreferences.setThingsSsid(thisActivity, "");

                                loadWifiSettingsTimer();

                            }
                        });

                    } else {
                        // Only error responses without custom_error_code restore the form and show
                        // a message. Responses that carry the code get no UI handling here.
                        if (!jsonObj.has("custom_error_code")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    isvWifiSettings.setVisibility(View.VISIBLE);
                                    layoutWiFiSaving.setVisibility(View.GONE);
                                    lblSave.setVisibility(View.VISIBLE);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                    if (message.equals("device not reachable")) {
                                        ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                }
                            });

                        }
                    }
                } else {
                    // A response without a status field restores the form and shows "Status not
                    // found."
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            isvWifiSettings.setVisibility(View.VISIBLE);
                            layoutWiFiSaving.setVisibility(View.GONE);
                            lblSave.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.VISIBLE);
                            Utilities.showAlert(thisActivity, "Status not found.");
                        }
                    });

                }

            } catch (final Exception e) {
                e.printStackTrace();
                // Network and JSON failures both restore the form and show the request-timed-out
                // alert, so the user can try again.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isvWifiSettings.setVisibility(View.VISIBLE);
                        layoutWiFiSaving.setVisibility(View.GONE);
                        lblSave.setVisibility(View.VISIBLE);
                        frmBackArrow.setVisibility(View.VISIBLE);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Rewrites the cached response after a successful save, so the next cache load shows the saved
     * values instead of the pre-save ones. It acts only when the cached row exists and its status
     * is "ok".
     */
    class saveWifiSettingsOfflineDataTask implements Runnable {
        String strResponse = "", wifi_settings;

        public saveWifiSettingsOfflineDataTask(String wifi_settings) {
            this.wifi_settings = wifi_settings;
        }

        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                if (c.getCount() > 0) {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    JSONObject wifiObj = new JSONObject(strResponse);
                    if (wifiObj.has("status")) {
                        String status = wifiObj.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            JSONObject jsonData = wifiObj.getJSONObject("data");
                            // The passed string is checked only for emptiness. An empty string
                            // rebuilds the settings from the views and attaches them to the
                            // response root. Any other string stores a fresh
                            // formWifiSettingsJsonToUpload() result under data.wifi_settings,
                            // which is where processWifiJson reads.
                            if (wifi_settings.length() == 0) {
                                if (jsonData.has("wifi_settings")) {
                                    JSONObject new_wifi_obj = new JSONObject();
                                    JSONObject bandSteering_obj = new JSONObject();
                                    if (imgAutoBandSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                        bandSteering_obj.put("enabled", true);
                                    } else {
                                        bandSteering_obj.put("enabled", false);
                                    }
                                    new_wifi_obj.put("wifi_band_steering", bandSteering_obj);
                                    if (lytPri5GHzNetName.getVisibility() == View.GONE) {
                                        JSONObject pri_obj = new JSONObject();
                                        pri_obj.put("ssid", txtPriNetName.getText().toString().trim());
                                        pri_obj.put("password", txtPriNetPass.getText().toString().trim());
                                        if (imgPriNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                            pri_obj.put("broad_cast", true);
                                        } else {
                                            pri_obj.put("broad_cast", false);
                                        }
                                        new_wifi_obj.put("primary-network", pri_obj);
                                        // In this branch the stored 5 GHz SSID is updated too:
                                        // cleared for the single-name layout, or set from the 5
                                        // GHz field.
                                        ApplicationPreferences.setPrimary5GHzSsid(thisActivity,"");
                                    } else {
                                        JSONObject pri_obj = new JSONObject();
                                        pri_obj.put("ssid", txtPriNetName.getText().toString().trim());
                                        pri_obj.put("password", txtPriNetPass.getText().toString().trim());
                                        if (imgPriNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                            pri_obj.put("broad_cast", true);
                                        } else {
                                            pri_obj.put("broad_cast", false);
                                        }
                                        new_wifi_obj.put("primary-2.4", pri_obj);

                                        JSONObject pri_5GHz_obj = new JSONObject();
                                        pri_5GHz_obj.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                                        pri_5GHz_obj.put("password", txtPriNetPass.getText().toString().trim());
                                        if (imgAutoBandSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                            pri_5GHz_obj.put("broad_cast", true);
                                        } else {
                                            pri_5GHz_obj.put("broad_cast", false);
                                        }
                                        new_wifi_obj.put("primary-5.0", pri_5GHz_obj);
                                        ApplicationPreferences.setPrimary5GHzSsid(thisActivity,txtPri5GHzNetName.getText().toString().trim());
                                    }
                                    JSONObject guest_obj = new JSONObject();
                                    guest_obj.put("ssid", txtGuestNetName.getText().toString().trim());
                                    guest_obj.put("password", txtGuestNetPass.getText().toString().trim());
                                    if (imgGuestNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                        guest_obj.put("broad_cast", true);
                                    } else {
                                        guest_obj.put("broad_cast", false);
                                    }
                                    new_wifi_obj.put("guest-network", guest_obj);
                                    // This object is placed at the top level of the cached
                                    // response, beside status and data, not inside data.
                                    wifiObj.put("wifi_settings", new_wifi_obj);
                                }
                            } else {
                                // Replaces data.wifi_settings in the cached response while keeping
                                // its status and any other data fields.
                                jsonData.put("wifi_settings", formWifiSettingsJsonToUpload());
                            }
                            Utilities.logEwithoutLogStore("wifi_settings offline storing after save");
                            ContentValues values = new ContentValues();
                            values.put("unique_id", unique_id);
                            values.put("data", "" + wifiObj);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                // The same key and conflict rule as the fetch task, so this row
                                // replaces the one that was read above.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("wifi_settings offline storing after save : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Shows the shared popup below v, offset horizontally by the _10dp dimension. If it is already
     * showing, it is dismissed and shown again, so it re-anchors to the new view. Its content is
     * then reset to a single text line.
     */
    void showPopup(View v, String str) {
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        int[] coordinates = new int[2];
        v.getLocationOnScreen(coordinates);
        int i = coordinates[1];
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v, x_pos, 0);
        } else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(v, x_pos, 0);
        }


        LinearLayout ll_popup_usersettings_background = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_popup_usersettings_background);
        // Each call resets the background and hides the image and second text line, so only
        // lblPopupContent is visible.
        ll_popup_usersettings_background.setBackground(getResources().getDrawable(R.drawable.fenlalin_popup_center));
        TextView lblPopupContent = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(str);
        TextView lblPopupImage = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage);
        lblPopupImage.setVisibility(View.GONE);
        TextView lblPopupContent2 = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2);
        lblPopupContent2.setVisibility(View.GONE);

    }
}
