/*
 * Shows and edits a device's LAN settings (router IP, subnet mask, manual primary and secondary
 * DNS, and a DNS-rebind toggle), loading them from and writing them to one REST endpoint built
 * from API_SERVER_URL, the lan_settings path and the device ID. On creation it renders any copy
 * cached in tbl_OfflineCache under that URL, then GetLANSubnetTask refreshes it on a background
 * thread. processLANSubnetIpJson fills the fields and records the loaded values that later change
 * checks compare against. Text watchers and toggle taps set valueChanged and per-field edited
 * flags, which stop later server refreshes from overwriting the user's input. Save or back leads
 * to checkChangesAndSave, which validates in a fixed order and passes the normalized values to
 * SetLANSubnetIpTask for a PUT; on success the response is cached and timed callbacks show an
 * applying screen before leaving the fragment.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * The background tasks are inner classes that read and write this fragment's fields and views
 * directly, posting every view change through thisActivity.runOnUiThread.
 */
public class FenlalinLANSettingsFragment extends Fragment{
	@BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
	@BindView(R.id.lblSave) TextView lblSave;
	@BindView(R.id.rytDNSDetails) RelativeLayout rytDNSDetails;
    @BindView(R.id.rytLANSubnetIpDetails) RelativeLayout rytLANSubnetIpDetails;
	/**
	 * The three DNS-named ids below are bound to the LAN saving layout and its labels; the save
	 * flow and the back-key handler key off layoutLANSubnetIPSaving's visibility.
	 */
	@BindView(R.id.layoutDNSSaving) LinearLayout layoutLANSubnetIPSaving;
	@BindView(R.id.lblDNSSaving) TextView lblLANSubnetIPSaving;
	@BindView(R.id.lblDNSLoading) TextView lblLANSubnetIpLoading;
	@BindView(R.id.imgEnableFenlalinDNSSwitch) ImageView imgEnableFenlalinDNSSwitch;
	@BindView(R.id.imgEnableFenlalinDNSRebind) ImageView imgEnableFenlalinDNSRebind;
	@BindView(R.id.imgDNSRebindInfo) ImageView imgDNSRebindInfo;
	@BindView(R.id.txtPrimaryDNS) EditText txtPrimaryDNS;
	@BindView(R.id.txtSecondaryDNS) EditText txtSecondaryDNS;
    @BindView(R.id.llDNSSettingsFields) LinearLayout llDNSSettingsFields;
    @BindView(R.id.llDNSRebindScreen) LinearLayout llDNSRebindScreen;
	@BindView(R.id.scrNetworkScreen) ScrollView scrNetworkScreen;
	/**
	 * ip_fourth holds a full dotted router address: its text is compared with the loaded subnet_ip
	 * and validated by isValidIp and checkSubnetIPRange as a whole address.
	 */
	@BindView(R.id.ip_fourth) EditText ip_fourth;
	@BindView(R.id.ip_subnetMask) EditText ip_subnetMask;
	/**
	 * Filled from the response's optional wan_ip; checkChangesAndSave rejects a DNS or router
	 * address whose text equals this label's trimmed text.
	 */
	@BindView(R.id.lblWanIP) TextView lblWanIP;

	/**
	 * Inflated only once per fragment instance and reused if onCreateView runs again, while
	 * ButterKnife binds it afresh each time.
	 */
	View v;
	Activity thisActivity;
	Resources res;
	Unbinder unbinder;
	PopupWindow popupWindow;
	/**
	 * Set by the text watchers and the toggle taps; cleared after a cached render, after
	 * discarding changes, and after each save request finishes.
	 */
	boolean valueChanged = false;
	/**
	 * Baseline values from the last parsed response; checkIsValueChanged and checkChangesAndSave
	 * compare the normalized field text against these four strings.
	 */
	String str_primary_dns = "";
	String str_secondary_dns = "";
	String str_subnet_ip = "";
	String str_subnet_mask = "";
	/**
	 * Loaded toggle states. The defaults match the toggles init sets before data arrives (DNS off,
	 * rebind on), so nothing counts as changed until a response or a tap alters them.
	 */
	boolean init_dns_status = false;
	boolean init_dns_rebind_status = true;
	/**
	 * Current toggle states, written only by switchOnDNSStatus and switchOnDNSRebindStatus, and
	 * sent as manual_dns and dns_rebind.enable in the PUT.
	 */
	boolean str_enable_dns = false;
	boolean str_enable_dns_rebind = false;
	/**
	 * Once the user taps a toggle, processLANSubnetIpJson stops overriding that toggle from later
	 * responses.
	 */
	boolean isDNSRebindChanged = false;
	boolean isDNSSettingChanged = false;
	DatabaseConnection dbConnect;
	/**
	 * Four dot-separated octets each 0 to 255, allowing one- to three-digit forms with a leading
	 * zero such as "010"; isValidIp applies it after its non-zero check.
	 */
	private static final Pattern IP_ADDRESS = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

	/**
	 * Exact-string set; checkChangesAndSave rejects a router IP or subnet mask found here. The
	 * lookup is on the normalized text, so only the exact dotted form matches.
	 */
	private Set<String> publicDNSList = new HashSet<String>(Arrays.asList(
			new String[]{"209.244.0.3","209.244.0.4",
					"64.6.64.6","64.6.65.6",
					"8.8.8.8","8.8.4.4",
					"9.9.9.9","149.112.112.112",
					"84.200.69.80","84.200.70.40",
					"8.26.56.26","8.20.247.20",
					"208.67.222.222","208.67.220.220",
					"199.85.126.10","199.85.127.10",
					"81.218.119.11","209.88.198.133",
					"195.46.39.39","195.46.39.40",
					"69.195.152.204","23.94.60.240",
					"208.76.50.50","208.76.51.51",
					"216.146.35.35","216.146.36.36",
					"37.235.1.174","37.235.1.177",
					"198.101.242.72","23.253.163.53",
					/*Yandex public DNS servers*/
					"77.88.8.8","77.88.8.1",
					"91.239.100.100","89.233.43.71",
					"74.82.42.42","109.69.8.51",
					"156.154.70.1","156.154.71.1",
					"1.1.1.1","1.0.0.1","45.77.165.194"}
			));

	/**
	 * Exact-match addresses; checkFenlalinIPList adds two ranges on top of these.
	 */
	private Set<String> localFenlalinIPList = new HashSet<String>(Arrays.asList(
			new String[]{"2.2.2.1","2.2.2.5",
					"2.2.2.7","2.2.2.8",
					"2.2.2.9"}
	));

	/**
	 * Set by each field's watcher; on a network refresh processLANSubnetIpJson then leaves that
	 * field's text as the user typed it.
	 */
	boolean isLANipEdited = false;
	boolean isPrimaryDNSEdited = false;
	boolean isSecondaryDNSEdited = false;

	/**
	 * Caches the activity, its dbConnect and its resources before binding, because init and the
	 * background tasks use these fields; the cast requires the host to be a HomeActivity.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		dbConnect = ((HomeActivity)thisActivity).dbConnect;
		res = thisActivity.getResources();
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_lan_subnet, container, false);
		}
		unbinder = ButterKnife.bind(this, v);
		// Colors the status and navigation bars; guarded at API 23 and above, which also covers
		// the API 21 need of setStatusBarColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = thisActivity.getWindow();
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
			window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
		}
		// Must follow ButterKnife.bind, since init uses the bound views immediately.
		init(v);
		return v;
	}

	/**
	 * Wires the click listeners and back key, sets the default toggles, renders any cached data
	 * and builds the reusable info popup; the order matters because the cached render expects the
	 * toggles already set.
	 */
	void init(View v)
	{
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableFenlalinDNSSwitch.setOnClickListener(new OnClick());
        imgEnableFenlalinDNSRebind.setOnClickListener(new OnClick());
        imgDNSRebindInfo.setOnClickListener(new OnClick());
        llDNSRebindScreen.setOnClickListener(new OnClick());
		// Making the root focusable and giving it focus lets it receive the hardware back key
		// through the listener below.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// On ACTION_DOWN the back key is always consumed, but it only acts like
						// the back arrow while the saving layout is GONE, so back does nothing
						// during a save.
						if (layoutLANSubnetIPSaving.getVisibility() == View.GONE)
						frmBackArrow.performClick();
						return true;
					}
					return false;
				}
				return false;
			}
		});
		lblSave.setOnClickListener(new OnClick());
		// Defaults before any data arrives; they equal init_dns_status and init_dns_rebind_status
		// so the change checks see no difference.
		switchOnDNSStatus(false);
		switchOnDNSRebindStatus(true);
		// Runs on the UI thread here, so the runOnUiThread blocks in processLANSubnetIpJson
		// execute at once and the cached values are on screen before this returns.
		OfflineLANSubnetGetOperation();
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        // Built once, not focusable and not dismissed by outside touches; showPopup reuses it and
        // sets its text each time.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        if(Build.VERSION.SDK_INT>=21){
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        }
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        TextView lblPopupContent = (TextView)popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        // Tapping the popup text dismisses it; the overlay click handler dismisses it too.
        lblPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
	}

	@Override
	public void onResume(){
		super.onResume();
		((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    /**
     * Looks up the cached response for this endpoint and renders it at once as an offline render,
     * then always starts GetLANSubnetTask to refresh from the network.
     */
    void OfflineLANSubnetGetOperation() {
        String strResponse = "";
        try {
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(
                    R.string.lan_settings);
            // This URL is also the tbl_OfflineCache key that both tasks write, so the GET and PUT
            // responses share one cache row.
            String complete_url = api_url
                    + api_command + "/"
                    + ApplicationPreferences.getDeviceID(thisActivity);
            // The query runs inside a transaction that ends before the cursor is read; only the
            // first matching row's data column is used.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if (c.getCount() > 0) {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
            }
            c.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Utilities.logI("Network setup strResponse length : " + strResponse.length());
        if(strResponse.length()>0) {
            // offline=true fills all fields directly and resets valueChanged; the network response
            // that follows uses the non-overwriting refresh path.
            processLANSubnetIpJson(strResponse,true);
            // shutdown after submit lets the submitted task finish and then releases the
            // executor's thread.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetLANSubnetTask());
            exe.shutdown();
        }
        else {
            // With nothing cached, the details are shown empty with a loading dialog;
            // GetLANSubnetTask ends that dialog on every outcome.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblLANSubnetIpLoading.setVisibility(View.GONE);
                    rytLANSubnetIpDetails.setVisibility(RelativeLayout.VISIBLE);
                    MessageProgress.startLoading(thisActivity, "Loading..");
                }
            });
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetLANSubnetTask());
            exe.shutdown();
        }
    }

	/**
	 * The image tag records the state that the click handler reads back to flip it. When off, the
	 * DNS fields are disabled and made INVISIBLE, so they keep their layout space.
	 */
	void switchOnDNSStatus(boolean show)
	{
		if(show) {
			imgEnableFenlalinDNSSwitch.setImageResource(R.drawable.on);
			imgEnableFenlalinDNSSwitch.setTag("selected");
			str_enable_dns = true;
			txtPrimaryDNS.setEnabled(true);
			txtSecondaryDNS.setEnabled(true);
			llDNSSettingsFields.setVisibility(View.VISIBLE);
		}
		else
		{
			imgEnableFenlalinDNSSwitch.setImageResource(R.drawable.off);
			imgEnableFenlalinDNSSwitch.setTag("not_selected");
			str_enable_dns = false;
			txtPrimaryDNS.setEnabled(false);
			txtSecondaryDNS.setEnabled(false);
            llDNSSettingsFields.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * As with the DNS switch, the "selected" or "not_selected" tag is the only state the click
	 * handler reads to decide the flip.
	 */
	void switchOnDNSRebindStatus(boolean show)
	{
		if(show) {
			imgEnableFenlalinDNSRebind.setImageResource(R.drawable.on);
			imgEnableFenlalinDNSRebind.setTag("selected");
			str_enable_dns_rebind = true;
		}
		else
		{
			imgEnableFenlalinDNSRebind.setImageResource(R.drawable.off);
			imgEnableFenlalinDNSRebind.setTag("not_selected");
			str_enable_dns_rebind = false;
		}
	}

    /**
     * Orange marks the Save label as active; an offline render sets it back to light orange.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }

	/**
	 * Back-arrow confirmation when something changed. The raw trimmed ip_fourth text is compared
	 * with the loaded IP to choose the plain save prompt or the LAN IP change warning. Yes leads
	 * to checkChangesAndSave(false), because the warning has already been shown. No discards the
	 * changes and leaves.
	 */
	void actionValuesChanged()
	{
		try {
			String subnetIP = ip_fourth.getText().toString().trim();
			if (str_subnet_ip.equals(subnetIP)) {
				DialogHandler appdialog = new DialogHandler();
				appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
			}
			else
			{
				DialogHandler appdialog = new DialogHandler();
				appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.lan_ip_change_alert), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocSaveChanges(), bprocSaveChanges());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Used as the Yes action of actionValuesChanged's dialog; passes false so no second LAN IP
     * warning is shown.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            public void run() {
				checkChangesAndSave(false);
            }
        };
    }

	public Runnable aprocCheckSaveChanges() {
		return new Runnable() {
			public void run() {
				checkChangesAndSave(false);
			}
		};
	}

	/**
	 * Captures the already validated and normalized values, so confirming the warning saves
	 * exactly what was checked.
	 */
	public Runnable aprocsaveLANSubnetIp(final String subnetIP, final String subnetMask, final String str_primary, final String str_secondary) {
		return new Runnable() {
			public void run() {
				saveLANSubnetIp(subnetIP, subnetMask, str_primary, str_secondary);
			}
		};
	}

    /**
     * Discards edits by clearing valueChanged and popping this fragment off the back stack.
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
     * Enables the router IP field and colors it orange each time data is rendered.
     */
    void switchOnLANSubnetIp(boolean show)
    {
            ip_fourth.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            ip_fourth.setEnabled(true);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns true when any normalized field or toggle differs from the loaded baseline. It
	 * repeats the normalization in checkChangesAndSave so both agree on what counts as changed.
	 */
	private boolean checkIsValueChanged()
	{
		String str_primary = txtPrimaryDNS.getText().toString().trim();
		String str_secondary = txtSecondaryDNS.getText().toString().trim();
		String subnetIP = ip_fourth.getText().toString().trim();
		String subnetMask = ip_subnetMask.getText().toString().trim();
		// Each non-empty field is replaced by InetAddress.getByName(...).getHostAddress(), its
		// canonical text; on failure the trimmed text is kept and only a log line is written.
		try
		{
			if(str_primary.length()>0)
				str_primary = InetAddress.getByName(str_primary).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in primary dns in validation before save : " + e.getLocalizedMessage());
		}
		try
		{
			if(str_secondary.length()>0)
				str_secondary = InetAddress.getByName(str_secondary).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in secondary dns in validation before save : " + e.getLocalizedMessage());
		}
		try
		{
			if(subnetIP.length()>0)
				subnetIP = InetAddress.getByName(subnetIP).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in subnetIP in validation before save : " + e.getLocalizedMessage());
		}
		try
		{
			if(subnetMask.length()>0)
				subnetMask = InetAddress.getByName(subnetMask).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in subnetMask in validation before save : " + e.getLocalizedMessage());
		}
		if(!str_enable_dns) {
			if (str_primary_dns.length() == 0)
				str_primary = "";

			if (str_secondary_dns.length() == 0)
				str_secondary = "";
		}
		return !(init_dns_rebind_status == str_enable_dns_rebind && init_dns_status == str_enable_dns && str_primary_dns.equals(str_primary) && str_secondary.equals(str_secondary_dns) && str_subnet_ip.equals(subnetIP) && str_subnet_mask.equals(subnetMask)) ;
	}

	/**
	 * Validates the inputs and starts a save. Each failed check shows one alert and stops, so the
	 * branch order below sets which message wins. isShowLANAlert asks for a confirmation when the
	 * router IP changed.
	 */
	private void checkChangesAndSave(boolean isShowLANAlert)
	{
		String str_primary = txtPrimaryDNS.getText().toString().trim();
		String str_secondary = txtSecondaryDNS.getText().toString().trim();
		String subnetIP = ip_fourth.getText().toString().trim();
		String subnetMask = ip_subnetMask.getText().toString().trim();
		try
		{
			if(str_primary.length()>0)
				str_primary = InetAddress.getByName(str_primary).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in primary dns in validation before save : " + e.getLocalizedMessage());
		}
		try
		{
			if(str_secondary.length()>0)
				str_secondary = InetAddress.getByName(str_secondary).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in secondary dns in validation before save : " + e.getLocalizedMessage());
		}
		try
		{
			if(subnetIP.length()>0)
				subnetIP = InetAddress.getByName(subnetIP).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in subnetIP in validation before save : " + e.getLocalizedMessage());
		}
		try
		{
			if(subnetMask.length()>0)
				subnetMask = InetAddress.getByName(subnetMask).getHostAddress();
		}
		catch(Exception e)
		{
			Utilities.logErrors("while removing leading zeros in subnetMask in validation before save : " + e.getLocalizedMessage());
		}
		if(!str_enable_dns) {
			if (str_primary_dns.length() == 0)
				str_primary = "";

			if (str_secondary_dns.length() == 0)
				str_secondary = "";
		}
		boolean isSubnetMask = false;
		try {
			String str_subnetMask = subnetMask.replace(".", "");
			int int_p = Integer.parseInt(str_subnetMask);
			if (int_p > 0) {
				Pattern p = Pattern.compile("^((25[0-5]|2[0-4][\\d]|1[\\d][\\d]|[\\d][\\d]|[\\d])\\.){3}(25[0-5]|2[0-4][\\d]|1[\\d][\\d]|[\\d][\\d]|[\\d])$");
				Matcher matcherSubnetMask = p.matcher(subnetMask);
				isSubnetMask = matcherSubnetMask.matches();
			}
		}
		catch (Exception e)
		{
			Pattern p = Pattern.compile("^((25[0-5]|2[0-4][\\d]|1[\\d][\\d]|[\\d][\\d]|[\\d])\\.){3}(25[0-5]|2[0-4][\\d]|1[\\d][\\d]|[\\d][\\d]|[\\d])$");
			Matcher matcherSubnetMask = p.matcher(subnetMask);
			isSubnetMask = matcherSubnetMask.matches();
		}
        // The first branch catches the case where nothing differs from the loaded values, even if
        // valueChanged is set, for example after typing and then restoring a field.
        if (init_dns_rebind_status == str_enable_dns_rebind && init_dns_status == str_enable_dns && str_primary_dns.equals(str_primary) && str_secondary.equals(str_secondary_dns) && str_subnet_ip.equals(subnetIP) && str_subnet_mask.equals(subnetMask)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
        } else if(str_primary.length()==0 && str_enable_dns){
            Utilities.showAlert(thisActivity, "Please enter Primary DNS");
        }else if(str_primary.length() > 0 && !(isValidIp(str_primary))){
            Utilities.showAlert(thisActivity,"Please enter a valid Primary DNS");
        }else if(str_secondary.length() > 0 && !(isValidIp(str_secondary))){
            Utilities.showAlert(thisActivity,"Please enter a valid Secondary DNS");
        }else if(str_primary.length() > 0 && str_primary.equals(str_secondary)){
            Utilities.showAlert(thisActivity,"Primary and Secondary DNS addresses cannot be same, please check and re-enter.");
        }else if(str_primary.length() > 0 && str_primary.equals(lblWanIP.getText().toString().trim())){
            Utilities.showAlert(thisActivity,"Primary DNS and WAN IP addresses cannot be same, please check and re-enter.");
        }else if(str_secondary.length() > 0 && str_secondary.equals(lblWanIP.getText().toString().trim())){
            Utilities.showAlert(thisActivity,"Secondary DNS and WAN IP addresses cannot be same, please check and re-enter.");
		}else if(subnetIP.length() == 0){
			Utilities.showAlert(thisActivity, "Please enter IP address");
		}else if(subnetIP.length() > 0 && !(isValidIp(subnetIP))){
			Utilities.showAlert(thisActivity,"Please enter a valid IP address");
		}else if(subnetIP.length() > 0 && !(checkSubnetIPRange(subnetIP))){
			Utilities.showAlert(thisActivity,"Please select Router address from the ranges shown below:\n 10.0.0.1  -  10.255.255.254\n  172.16.0.1 - 172.31.255.254\n  192.168.0.1 - 192.168.255.254");
		}else if(subnetIP.length() > 0 && subnetIP.equals(lblWanIP.getText().toString().trim())){
			Utilities.showAlert(thisActivity,"IP and WAN IP addresses cannot be same, please check and re-enter.");
		}else if(subnetMask.length() == 0){
			Utilities.showAlert(thisActivity,"Please enter Subnet Mask address");
		}else if(subnetMask.length() > 0 && !isSubnetMask){
			Utilities.showAlert(thisActivity,"Please enter a valid Subnet Mask address");
		}else if(subnetMask.length() > 0 && subnetMask.equals(subnetIP)){
			Utilities.showAlert(thisActivity,"IP and Subnet Mask addresses cannot be same, please check and re-enter.");
		}else if(str_primary.length() > 0 && str_primary.equals(subnetIP)){
			Utilities.showAlert(thisActivity,"Primary DNS and IP addresses cannot be same, please check and re-enter.");
		}else if(str_primary.length() > 0 && str_primary.equals(subnetMask)){
			Utilities.showAlert(thisActivity,"Primary DNS and Subnet Mask addresses cannot be same, please check and re-enter.");
		}else if(str_secondary.length() > 0 && str_secondary.equals(subnetIP)){
			Utilities.showAlert(thisActivity,"Secondary DNS and IP addresses cannot be same, please check and re-enter.");
		}else if(str_secondary.length() > 0 && str_secondary.equals(subnetMask)){
			Utilities.showAlert(thisActivity,"Secondary DNS and Subnet Mask addresses cannot be same, please check and re-enter.");
		}else if(subnetIP.length() > 0 && publicDNSList.contains(subnetIP)){
                Utilities.showAlert(thisActivity,"This IP address is used by a known public DNS server. Please input a different IP address");
        }else if(subnetIP.length() > 0 && checkFenlalinIPList(subnetIP)){
                Utilities.showAlert(thisActivity,"This IP address is used by Fenlalin. Please input a different IP address");
        }else if(subnetMask.length() > 0 && publicDNSList.contains(subnetMask)){
                Utilities.showAlert(thisActivity,"This IP address is used by a known public DNS server. Please input a different Subnet Mask address");
        }else if(subnetMask.length() > 0 && checkFenlalinIPList(subnetMask)){
                Utilities.showAlert(thisActivity,"This IP address is used by Fenlalin. Please input a different Subnet Mask address");
        }
		else if (str_subnet_ip.equals(subnetIP))
		{
			// An unchanged router IP saves without any extra prompt, even if the DNS or mask
			// changed.
			saveLANSubnetIp(subnetIP, subnetMask, str_primary,str_secondary);
		}
		else {
			// A changed IP from the Save button gets the LAN IP change confirmation, whose Yes
			// saves the captured values. From the back dialog (false) it saves directly.
			if(isShowLANAlert) {
				DialogHandler appdialog = new DialogHandler();
				appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.lan_ip_change_alert), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocsaveLANSubnetIp(subnetIP, subnetMask, str_primary, str_secondary), bprocSaveChanges());
			}
			else
				saveLANSubnetIp(subnetIP, subnetMask, str_primary, str_secondary);
		}
	}
	/**
	 * Background PUT of all settings. Form fields dns_settings, dns_rebind and lan_subnet_settings
	 * each hold a JSON string. The toggle states are read from the fragment at run time, not from
	 * the constructor arguments.
	 */
	class SetLANSubnetIpTask implements Runnable {
		String strResponse = "";
		String status = "";
		String message = "";
		String api_command = "";
		String mode = "";
		String ip = "";
		boolean cancelTask = false;
		String subnetIP,subnetMask,str_primary,str_secondary;
		SetLANSubnetIpTask(String subnetIPt, String subnetMaskt, String primaryt, String secondaryt)
		{
			subnetIP = subnetIPt;
			subnetMask = subnetMaskt;
			str_primary = primaryt;
			str_secondary = secondaryt;
		}

		/**
		 * The only writer of cancelTask; when it is true, run builds the request but skips sending
		 * it.
		 */
		private void setCancel(boolean cancelTask) {
			this.cancelTask = cancelTask;
		}

		@Override
		public void run() {
			try {
				String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				api_command = thisActivity.getResources().getString(R.string.lan_settings);
				final String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
				ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
				try {
					JSONObject dns_settings = new JSONObject();
					// With manual DNS off, empty DNS strings are sent whatever was typed, together
					// with manual_dns false.
					if(!str_enable_dns) {
						str_primary = "";
						str_secondary = "";
					}
					dns_settings.put("manual_dns", str_enable_dns);
					dns_settings.put("primary_dns", str_primary);
					dns_settings.put("secondary_dns", str_secondary);
					// Each JSON block is built in its own try, so a failure drops only that form
					// field and the request is still sent.
					lstParams.add(new FormDataModel("dns_settings", "" + dns_settings));
				} catch (Exception e) {
					Utilities.logErrors(" forming the dns_settings json in write lan_settings " + e.getLocalizedMessage());
				}
				try {
					JSONObject dns_rebind = new JSONObject();
					dns_rebind.put("enable", str_enable_dns_rebind);
					lstParams.add(new FormDataModel("dns_rebind", dns_rebind.toString()));
				} catch (Exception e) {
					Utilities.logErrors(" forming the dns_rebind json in write lan_settings " + e.getLocalizedMessage());
				}
				try {
					JSONObject lan_subnet_settings = new JSONObject();
					lan_subnet_settings.put("subnet_ip", subnetIP);
					lan_subnet_settings.put("subnet_mask", subnetMask);
					lstParams.add(new FormDataModel("lan_subnet_settings", lan_subnet_settings.toString()));
				} catch (Exception e) {
					Utilities.logErrors(" forming the lan_subnet_settings json in write lan_settings " + e.getLocalizedMessage());
				}
				ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
				lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
				// Authorization carries the stored token and device_id the stored device ID, the
				// same headers GetLANSubnetTask sends.
				lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
				OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
				okHttpHelper.setConnectionTimeout(20);
				okHttpHelper.setWriteTimeout(20);
				okHttpHelper.setReadTimeout(20);
				okHttpHelper.setApiUrl(complete_url);
				okHttpHelper.setHeaders(lstHeaders);
				okHttpHelper.setParameters(lstParams);
				okHttpHelper.setMediaType(MultipartBody.FORM);
				okHttpHelper.setMethod("put");
				if (!cancelTask) {
					strResponse = okHttpHelper.execute();
					// Cleared as soon as any response arrives, before its status is checked.
					valueChanged = false;
					JSONObject jsonObj = new JSONObject(strResponse);
					if (jsonObj.has("status")) {
						status = jsonObj.getString("status");
						if (jsonObj.has("message")) {
							message = jsonObj.getString("message");
						}
						// On "ok" the cache row for this URL is deleted and replaced with the PUT
						// response. The next cached render parses that response, so it must carry
						// the same data shape as the GET.
						if (status.equals("ok")) {
							thisActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										dbConnect.getWritableDatabase().beginTransaction();
										dbConnect.getWritableDatabase().execSQL("delete from tbl_OfflineCache where unique_id=?", new Object[]{complete_url});
										dbConnect.getWritableDatabase().setTransactionSuccessful();
										dbConnect.getWritableDatabase().endTransaction();
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								try
									{
										ContentValues values = new ContentValues();
										values.put("unique_id", complete_url);
										values.put("data", strResponse);
										values.put("insert_time", String.valueOf(System.currentTimeMillis()));
										dbConnect.getWritableDatabase().beginTransaction();
										dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
										dbConnect.getWritableDatabase().setTransactionSuccessful();
										dbConnect.getWritableDatabase().endTransaction();
									}catch (Exception e)
									{
										e.printStackTrace();
									}
									MessageProgress.endLoading(thisActivity);
									// Keeps the saving layout shown with back arrow and Save
									// hidden; the back-key handler ignores back while this layout
									// is visible.
									layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
									rytLANSubnetIpDetails.setVisibility(RelativeLayout.GONE);
									frmBackArrow.setVisibility(View.GONE);
									lblSave.setVisibility(View.GONE);
									// Repeating task first due at 10 s and a cancel also due at 10
									// s on the same one-thread scheduler. The repeat was scheduled
									// first, so its first run comes before the cancel, and it
									// effectively runs once to set the "Applying Network settings"
									// text.
									ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
									final ScheduledFuture<?> beepHandler =
											scheduler.scheduleAtFixedRate(new Runnable() {
												public void run() {
													thisActivity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															MessageProgress.endLoading(thisActivity);
															layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
															rytLANSubnetIpDetails.setVisibility(RelativeLayout.GONE);
															lblLANSubnetIPSaving.setText("Applying Network settings");
														}
													});
												}
											}, 10000, 10000, TimeUnit.MILLISECONDS);
									scheduler.schedule(new Runnable() {
										public void run() { beepHandler.cancel(true);scheduler.shutdown();
										}
									}, 10000, TimeUnit.MILLISECONDS);
									// Same pattern at 45 s: one run restores the details layout,
									// clears valueChanged and pops the fragment. Any exception
									// from popBackStack, for example after the activity state is
									// saved, is ignored.
									final ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);
									final ScheduledFuture<?> beepHandlerTwo =
											schedulerTwo.scheduleAtFixedRate(new Runnable() {
												public void run() {
													thisActivity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															valueChanged = false;
															MessageProgress.endLoading(thisActivity);
															layoutLANSubnetIPSaving.setVisibility(View.GONE);
															rytLANSubnetIpDetails.setVisibility(RelativeLayout.VISIBLE);
                                                            try
                                                            {
                                                                thisActivity.getFragmentManager().popBackStack();
                                                            }
                                                            catch (Exception e)
                                                            {

                                                            }
														}
													});
												}
											}, 45000, 45000, TimeUnit.MILLISECONDS);
									schedulerTwo.schedule(new Runnable() {
										public void run() {beepHandlerTwo.cancel(true);schedulerTwo.shutdown();
										}
									}, 45000, TimeUnit.MILLISECONDS);
								}
							});
						} else {
							// A non-ok status restores the form controls and shows the server
							// message through Utilities.checkForTokenInvalidMsg; posting is
							// skipped if the fragment is no longer added.
							if (isAdded()) {
								thisActivity.runOnUiThread(new Runnable() {
									public void run() {
										valueChanged = false;
										rytDNSDetails.setVisibility(RelativeLayout.VISIBLE);
										layoutLANSubnetIPSaving.setVisibility(View.GONE);
										lblSave.setVisibility(View.VISIBLE);
										frmBackArrow.setVisibility(View.VISIBLE);
										Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
									}
								});
							}
						}
					} else {
						// A response without a status field restores the form the same way and
						// shows a fixed message.
						if (isAdded()) {
							thisActivity.runOnUiThread(new Runnable() {
								public void run() {
									valueChanged = false;
									rytDNSDetails.setVisibility(RelativeLayout.VISIBLE);
									layoutLANSubnetIPSaving.setVisibility(View.GONE);
									lblSave.setVisibility(View.VISIBLE);
									frmBackArrow.setVisibility(View.VISIBLE);
									Utilities.showAlert(thisActivity, "Status not found");
								}
							});
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (isAdded()) {
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							valueChanged = false;
							rytDNSDetails.setVisibility(RelativeLayout.VISIBLE);
							layoutLANSubnetIPSaving.setVisibility(View.GONE);
							lblSave.setVisibility(View.VISIBLE);
							frmBackArrow.setVisibility(View.VISIBLE);
							Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
						}
					});
				}
			}
		}
	}

	/**
	 * Background GET of the current settings. The response is always passed to
	 * processLANSubnetIpJson, then the status decides caching or error handling. Every branch ends
	 * the loading dialog.
	 */
	class GetLANSubnetTask implements Runnable {
		String strResponse = "";
		String status = "";
		String message = "";
		String api_command = "";
		String mode = "";
		boolean cancelTask = false;

		private void setCancel(boolean cancelTask) {
			this.cancelTask = cancelTask;
		}

		@Override
		public void run() {
			try {
				String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				api_command = thisActivity.getResources().getString(R.string.lan_settings);
				final String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
				ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
				ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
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
				okHttpHelper.setMediaType(MultipartBody.FORM);
				okHttpHelper.setMethod("get");
				if (!cancelTask) {
					strResponse = okHttpHelper.execute();
					final JSONObject jsonObj = new JSONObject(strResponse);
					// Parsed before the status check, so the view updates and the baseline fields
					// come from processLANSubnetIpJson, which handles its own non-ok case.
					processLANSubnetIpJson(strResponse,false);
					if (jsonObj.has("status")) {
						status = jsonObj.getString("status");
						if (jsonObj.has("message")) {
							message = jsonObj.getString("message");
						}
						if (status.equals("ok")) {
							thisActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MessageProgress.endLoading(thisActivity);
								}
							});
							// Caches the raw response under the request URL with CONFLICT_REPLACE;
							// OfflineLANSubnetGetOperation reads it on the next visit.
							ContentValues values = new ContentValues();
							values.put("unique_id", complete_url);
							values.put("data", strResponse);
							values.put("insert_time", String.valueOf(System.currentTimeMillis()));
							try {
									dbConnect.getWritableDatabase().beginTransaction();
									dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
									dbConnect.getWritableDatabase().setTransactionSuccessful();
									dbConnect.getWritableDatabase().endTransaction();
								}catch(Exception e){
								e.printStackTrace();
							}

						}
						else {
							// Without custom_error_code, the message "device not reachable" sets
							// the dashboard flag and switches the host to its offline fragment;
							// any other message is shown as an alert.
							if (!jsonObj.has("custom_error_code"))
							{
								if (isAdded()) {
									final String finalMessage = message;
									thisActivity.runOnUiThread(new Runnable() {
										public void run() {
											if (finalMessage.equals("device not reachable")) {
												ApplicationPreferences.setDashBoardApi(thisActivity, true);
												((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
											}
											else
											thisActivity.runOnUiThread(new Runnable() {
												public void run() {
													Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
												}
											});
										}
									});
								}
							}
							else
							{
								// A custom_error_code of 106 silently pops the fragment; any other
								// code falls through with no message.
								if (jsonObj.has("custom_error_code") && (Integer.parseInt(jsonObj.getString("custom_error_code")) == 106))
								{
									thisActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											valueChanged = false;
                                            try
                                            {
                                                thisActivity.getFragmentManager().popBackStack();
                                            }
                                            catch (Exception e)
                                            {

                                            }
										}
									});
								}
							}
							MessageProgress.endLoading(thisActivity);
						}
					} else {
						// A response without status shows a fetch-failed alert.
						if (isAdded()) {
							thisActivity.runOnUiThread(new Runnable() {
								public void run() {
									Utilities.showAlert(thisActivity, "LANSubnet ip page data fetch failed. Please try again");
									MessageProgress.endLoading(thisActivity);
								}
							});
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (isAdded()) {
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
							MessageProgress.endLoading(thisActivity);
						}
					});
				}
			}
		}
	}

    /**
     * One listener class serves every clickable view; a new instance is created per view, and it
     * dispatches on the view id.
     */
    class OnClick implements View.OnClickListener {
        public void onClick(View view) {
            switch (view.getId()) {
				// Back arrow: dismisses the popup, hides the keyboard, then confirms unsaved
				// changes or leaves at once. Errors from popBackStack are ignored.
				case R.id.frmBackArrow:
					try {
						if (popupWindow.isShowing())
							popupWindow.dismiss();
					}
					catch (Exception e)
					{

					}
					Utilities.hideSoftKeyboard(thisActivity);
					if(checkIsValueChanged())
						actionValuesChanged();
					else
					try
					{
						thisActivity.getFragmentManager().popBackStack();
					}
					catch (Exception e)
					{}
					break;
				case R.id.lblSave:
					try {
						if (popupWindow.isShowing())
							popupWindow.dismiss();
					}
					catch (Exception e)
					{

					}
					// Save does nothing until an edit or toggle has set valueChanged, or a field
					// differs from the loaded values.
					if(valueChanged || checkIsValueChanged()) {
						Utilities.hideSoftKeyboard(thisActivity);
						// Already on the UI thread, so this runs at once; true asks
						// checkChangesAndSave to confirm a router IP change.
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                checkChangesAndSave(true);
							}
						});
					}
					break;
                // Tapping the DNS switch marks it as user-changed, so later responses will not
                // override it, and flips it according to the image tag.
                case R.id.imgEnableFenlalinDNSSwitch:
                    isDNSSettingChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if(view.getTag().toString().equals("selected"))
                    {
                        switchOnDNSStatus(false);
                    }
                    else
                        {
                            switchOnDNSStatus(true);
                        }
                    break;
				// The rebind toggle follows the same rule as the DNS switch.
				case R.id.imgEnableFenlalinDNSRebind:
					isDNSRebindChanged = true;
					valueChanged = true;
					enableSaveButton();
					if(view.getTag().toString().equals("selected"))
					{
						switchOnDNSRebindStatus(false);
					}
					else
					{
						switchOnDNSRebindStatus(true);
					}
					break;
                // Shows the full-screen overlay and the info popup anchored below the icon's
                // parent; tapping the overlay closes both.
                case R.id.imgDNSRebindInfo:
                    llDNSRebindScreen.setVisibility(View.VISIBLE);
                    showPopup((View)view.getParent(),"\nYou may need to disable this for certain cameras, pool, sprinkler controllers to work. But disabling this protection increases your risk to network breach.\n");
                    break;
                case R.id.llDNSRebindScreen:
                    popupWindow.dismiss();
                    llDNSRebindScreen.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Applies a settings response. offline=true means a cached copy: the fields are overwritten
	 * and the watchers attached. A network copy instead leaves user-edited fields alone. It also
	 * stores the baseline values the change checks use. It may be called from a background thread;
	 * every view change is posted to the UI thread.
	 */
	void processLANSubnetIpJson(String strResponse, boolean offline)
	{
		try {
			String status = "", subnet_ip = "",subnet_mask = "";
			String message = "", primary_dns = "", secondary_dns = "",wan_ip = "";
            boolean is_enabled = false,is_dns_rebind_status = false;
            JSONObject obj = new JSONObject(strResponse);
			if (obj.has("status")) {
				status = obj.getString("status");
			}
			// The status is compared case-insensitively here, while both tasks require exactly
			// "ok".
			if (status.equalsIgnoreCase("ok")) {
				thisActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        lblLANSubnetIpLoading.setVisibility(View.GONE);
                        rytLANSubnetIpDetails.setVisibility(RelativeLayout.VISIBLE);
					}
				});
				// data, lan_subnet_settings and dns_settings are required: a missing one throws
				// into the catch below, which switches to the offline fragment.
				JSONObject objData = obj.getJSONObject("data");
				JSONObject lan_subnet_settings = objData.getJSONObject("lan_subnet_settings");
				if (lan_subnet_settings.has("subnet_ip"))
					subnet_ip = lan_subnet_settings.getString("subnet_ip");
				if (lan_subnet_settings.has("subnet_mask"))
					subnet_mask = lan_subnet_settings.getString("subnet_mask");
                JSONObject obj_dns_settings = objData.getJSONObject("dns_settings");
                if (obj_dns_settings.has("manual_dns")) {
                    is_enabled = obj_dns_settings.getBoolean("manual_dns");
                }
                if (obj_dns_settings.has("primary_dns")) {
                    primary_dns = obj_dns_settings.getString("primary_dns");
                }
                if (obj_dns_settings.has("secondary_dns")) {
                    secondary_dns = obj_dns_settings.getString("secondary_dns");
                }
				// dns_rebind and wan_ip are optional; when absent, rebind reads as false and the
				// WAN IP as "".
				try {
					JSONObject obj_dns_rebind = objData.getJSONObject("dns_rebind");
					if (obj_dns_rebind.has("enable")) {
						is_dns_rebind_status = obj_dns_rebind.getBoolean("enable");
					}
				}catch (Exception e)
				{

				}
				try {
					wan_ip = objData.getString("wan_ip");
				}catch (Exception e)
				{

				}
                // The baseline is written on the calling thread before the UI update, so the
                // change checks compare against this response even while the fields still show
                // older text.
                init_dns_status = is_enabled;
                str_primary_dns = primary_dns;
                str_secondary_dns = secondary_dns;
				init_dns_rebind_status = is_dns_rebind_status;
				str_subnet_ip = subnet_ip;
				str_subnet_mask = subnet_mask;
                if (isAdded()) {
					final String finalLANSubnet_ip = subnet_ip;
					final String finalLANSubnet_mask = subnet_mask;
                    final boolean finalIs_enabled = is_enabled;
					final boolean finalIs_enabled_rebind = is_dns_rebind_status;
					final String final_primary = primary_dns;
					final String final_secondary = secondary_dns;
					final String final_wan_ip = wan_ip;
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            switchOnLANSubnetIp(true);
							String last_digit  = finalLANSubnet_ip;
								// Network refresh: the watchers are removed so these setText calls
								// do not mark fields as edited, then they are added back. Removing
								// a watcher that was never added has no effect, so each field ends
								// up with one.
								if (!offline) {
									// Refresh fields from the server without overwriting values the user has edited
									txtPrimaryDNS.removeTextChangedListener(txtPrimaryDNSTextWatcher);
									txtSecondaryDNS.removeTextChangedListener(txtSecondaryDNSTextWatcher);
									ip_fourth.removeTextChangedListener(txtSubnetIPTextWatcher);
									// A field is overwritten if it is empty, or if it differs from
									// the server value and the user has not edited it; edited text
									// is kept.
									if(ip_fourth.getText().toString().trim().length() > 0) {
										if(!ip_fourth.getText().toString().trim().equals(last_digit) && !isLANipEdited )
											ip_fourth.setText(last_digit);
									}else
										ip_fourth.setText(last_digit);
									if(txtPrimaryDNS.getText().toString().trim().length() > 0) {
										if(!txtPrimaryDNS.getText().toString().trim().equals(final_primary) && !isPrimaryDNSEdited)
											txtPrimaryDNS.setText(final_primary);
									}else
										txtPrimaryDNS.setText(final_primary);
									if(txtSecondaryDNS.getText().toString().trim().length() > 0) {
										if(!txtSecondaryDNS.getText().toString().trim().equals(final_secondary) && !isSecondaryDNSEdited)
											txtSecondaryDNS.setText(final_secondary);
									}else
										txtSecondaryDNS.setText(final_secondary);

									txtPrimaryDNS.addTextChangedListener(txtPrimaryDNSTextWatcher);
									txtSecondaryDNS.addTextChangedListener(txtSecondaryDNSTextWatcher);
									ip_fourth.addTextChangedListener(txtSubnetIPTextWatcher);
								}
							else
								{
									// Cached render: sets all fields, places the cursor at the end
									// of the IP, then attaches the watchers. The setText calls
									// therefore do not count as edits, and the Save label goes
									// back to light orange.
									ip_fourth.setText(last_digit);
									ip_fourth.setSelection(last_digit.length()>0?last_digit.length():0);
									txtPrimaryDNS.setText(final_primary);
									txtSecondaryDNS.setText(final_secondary);
									txtPrimaryDNS.addTextChangedListener(txtPrimaryDNSTextWatcher);
									txtSecondaryDNS.addTextChangedListener(txtSecondaryDNSTextWatcher);
                                    ip_fourth.addTextChangedListener(txtSubnetIPTextWatcher);
                                    valueChanged = false;
                                    lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
								}
							ip_subnetMask.setText(finalLANSubnet_mask);
							lblWanIP.setText(final_wan_ip);
							// Toggles follow the response only until the user taps them.
							if(!isDNSSettingChanged) {
								if (finalIs_enabled)
									switchOnDNSStatus(true);
								else
									switchOnDNSStatus(false);
							}
							if (!isDNSRebindChanged) {
								if (finalIs_enabled_rebind) {
									switchOnDNSRebindStatus(true);
								}
								else
									switchOnDNSRebindStatus(false);
							}
							imgEnableFenlalinDNSSwitch.setOnClickListener(new OnClick());
                        }
                    });
                }
            }
            else {
				final String finalMessage = message;
				thisActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (finalMessage.equals("device not reachable")) {
							ApplicationPreferences.setDashBoardApi(thisActivity, true);
							((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
						}
					}
				});
            }
        }
        catch (Exception e)
		{
            e.printStackTrace();
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
						((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }
	}

	boolean isValidIp(String ip)
	{
		boolean isZerosOnly = true;
		try {
			String str_ip = ip.replace(".", "");
			int int_p = Integer.parseInt(str_ip);
			if (int_p > 0) {
				isZerosOnly = true;
			}
			else
				isZerosOnly = false;
		}
		catch (Exception e)
		{
			isZerosOnly = true;
			Utilities.logErrors("while checking all zeros are in ip : " + e.getLocalizedMessage());
		}
		if (isZerosOnly) {
			Matcher matcherPrimary = IP_ADDRESS.matcher(ip);
			isZerosOnly = matcherPrimary.matches();
		}
		return isZerosOnly;
	}
    public boolean checkFenlalinIPList(String ip)
    {
        boolean isFenlalinIp = localFenlalinIPList.contains(ip);
        if(!isFenlalinIp) {
            isFenlalinIp = isValidRange("1.1.1.0","1.1.1.255",ip);
            if(!isFenlalinIp)
                isFenlalinIp = isValidRange("3.3.3.0","3.3.3.255",ip);
        }
        return isFenlalinIp;
    }
    public static long ipToLong(InetAddress ip) {
        byte[] octets = ip.getAddress();
        long result = 0;
        for (byte octet : octets) {
            result <<= 8;
            result |= octet & 0xff;
        }
        return result;
    }

    public static boolean isValidRange(String ipStart, String ipEnd, String ipToCheck) {
        try {
            long ipLo = ipToLong(InetAddress.getByName(ipStart));
            long ipHi = ipToLong(InetAddress.getByName(ipEnd));
            long ipToTest = ipToLong(InetAddress.getByName(ipToCheck));

            return (ipToTest >= ipLo && ipToTest <= ipHi);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Each of the three watchers records that its field was user-edited, sets valueChanged and
     * turns the Save label orange; they are attached only by processLANSubnetIpJson.
     */
    protected TextWatcher txtSubnetIPTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isLANipEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

	protected TextWatcher txtPrimaryDNSTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isPrimaryDNSEdited = true;
			valueChanged = true;
			enableSaveButton();
		}
	};
	protected TextWatcher txtSecondaryDNSTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isSecondaryDNSEdited = true;
			valueChanged = true;
			enableSaveButton();
		}
	};

    /**
     * Checks connectivity, then queues two tasks on one single-thread executor: first a post that
     * hides the form and shows the saving layout, then SetLANSubnetIpTask. The posted UI change is
     * therefore queued before the PUT starts.
     */
    void saveLANSubnetIp(final String subnetIP,final String subnetMask,final String str_primary,final String str_secondary)
    {
        String ip = ip_fourth.getText().toString().trim();
        try {
            int ip_int = Integer.parseInt(ip);
            ip = ip_int + "";
        }catch (Exception e)
        {}
        // Without connectivity nothing is sent and the form stays as it is.
        if(!Utilities.haveInternet(thisActivity)){
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }
        else{
            ExecutorService exe = Executors.newSingleThreadExecutor();
			exe.submit(new Runnable() {
				@Override
				public void run() {
					thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            ip_fourth.clearFocus();
                            rytDNSDetails.setVisibility(RelativeLayout.GONE);
                            layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
                            lblSave.setVisibility(View.GONE);
                            frmBackArrow.setVisibility(View.GONE);
                        }
                    });
				}
			});
            exe.submit(new SetLANSubnetIpTask(subnetIP, subnetMask, str_primary,str_secondary));
            exe.shutdown();
        }
    }

    /**
     * Accepts 10.x.x.y, 172.16-31.x.y and 192.168.x.y with a last octet y from 1 to 254. Fewer
     * than four parts leave zeros, so "10.1" fails on its last octet. More than four parts or
     * non-numeric parts throw and return false.
     */
    boolean checkSubnetIPRange(String subnetIP)
    {

         try{
            int arr[] = new int[4];
            int i=0;
            String octate[] = subnetIP.split("[.]");
            for(String x:octate){
                arr[i++] = Integer.parseInt(x);
            }
            if(arr[0] == 10)
            {
                if((arr[1] >= 0 && arr[1] <= 255) && (arr[2] >= 0 && arr[2] <= 255) && (arr[3] >= 1 && arr[3] <= 254))
                    return true;
            }
            else if(arr[0] == 172)
            {
                if((arr[1] >= 16 && arr[1] <= 31) && (arr[2] >= 0 && arr[2] <= 255) && (arr[3] >= 1 && arr[3] <= 254))
                    return true;
            }
            else if(arr[0] == 192)
            {
                if((arr[1] == 168) && (arr[2] >= 0 && arr[2] <= 255) && (arr[3] >= 1 && arr[3] <= 254))
                    return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Shows the shared popup below v, shifted right by the _10dp dimension. If it is already
     * showing, it is dismissed and shown again to re-anchor it. It then sets the background and
     * text and hides the image and second label.
     */
    void showPopup(View v,String str) {
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        int[] coordinates = new int[2];
        v.getLocationOnScreen(coordinates);
        int y = coordinates[1];
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v, x_pos, 0);
        }
        else
        {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(v, x_pos, 0);
        }
        LinearLayout ll_popup_usersettings_background = (LinearLayout)popupWindow.getContentView().findViewById(R.id.ll_popup_usersettings_background);
        ll_popup_usersettings_background.setBackground(getResources().getDrawable(R.drawable.fenlalin_popup_center));
        TextView lblPopupContent = (TextView)popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(str);
        ((TextView)popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.GONE);
        ((TextView)popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.GONE);
    }
}
