package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.ui.InterceptableScrollView;
import com.fenlalin.ui.Slider.CircularSliderRange;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserSettingsFragment extends Fragment {

  /**
   * This receiver handles the "DeviceDetails.KeyboardCloseEvent" broadcast registered in onResume,
   * and ends user-name editing when the keyboard closes.
   */
  class KeyBoardCloseReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      Utilities.logI("Recevied Ketboard closed event in UserSettings screen");
      disableUserName();
    }
  }

  private static final String JPEG_FILE_SUFFIX = ".jpg";
  /**
   * Each request code must be distinct so activity and permission results can be told apart.
   */
  private static final int SELECT_PICTURE = 1234;
  private static final int CAMERA_PIC_REQUEST = 1337;
  private static final int CAMERA_PIC__CROP = 1338;
  private static final int GALLERY_PIC_CROP = 1339;
  private static final int CAMERA_PERMISSION = 12401;
  private static final int READ_STORAGE_PERMISSION = 12402;
  @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
  @BindView(R.id.imgEdit) ImageView imgEdit;
  @BindView(R.id.lnrAgeGroup) LinearLayout lnrAgeGroup;
  @BindView(R.id.lnrPreSchool) LinearLayout lnrPreSchool;
  @BindView(R.id.lnrElementary) LinearLayout lnrElementary;
  @BindView(R.id.lnrMiddleSchool) LinearLayout lnrMiddleSchool;
  @BindView(R.id.lnrHighSchool) LinearLayout lnrHighSchool;
  @BindView(R.id.lnrUnfiltered) LinearLayout lnrUnfiltered;
  @BindView(R.id.lnrAdult) LinearLayout lnrAdult;
  @BindView(R.id.llBedTimeDays) LinearLayout llBedTimeDays;
  @BindView(R.id.llHomeworkDays) LinearLayout llHomeworkDays;
  @BindView(R.id.lnrBedtimeStartTimer) LinearLayout lnrBedtimeStartTimer;
  @BindView(R.id.lnrBedtimeEndTimer) LinearLayout lnrBedtimeEndTimer;
  @BindView(R.id.lnrHomeworkTimeStartTimer) LinearLayout lnrHomeworkTimeStartTimer;
  @BindView(R.id.lnrHomeworkTimeEndTimer) LinearLayout lnrHomeworkTimeEndTimer;
  @BindView(R.id.lblBedtimeStartTimer) TextView lblBedtimeStartTimer;
  @BindView(R.id.lblBedtimeEndTimer) TextView lblBedtimeEndTimer;
  @BindView(R.id.lblBedTimeHour) TextView lblBedTimeHour;
  @BindView(R.id.lblBedTimeAm) TextView lblBedTimeAm;
  @BindView(R.id.lblBedTimePm) TextView lblBedTimePm;
  @BindView(R.id.lblHomeworkTimeStartTimer) TextView lblHomeworkTimeStartTimer;
  @BindView(R.id.lblHomeworkTimeEndTimer) TextView lblHomeworkTimeEndTimer;
  @BindView(R.id.lblHomeWorkTimeHour) TextView lblHomeWorkTimeHour;
  @BindView(R.id.lblHomeWorkTimeAm) TextView lblHomeWorkTimeAm;
  @BindView(R.id.lblHomeWorkTimePm) TextView lblHomeWorkTimePm;
  @BindView(R.id.lblUnfiltered) TextView lblUnfiltered;
  @BindView(R.id.lblAdult) TextView lblAdult;
  @BindView(R.id.lblHighSchool) TextView lblHighSchool;
  @BindView(R.id.lblMiddleSchool) TextView lblMiddleSchool;
  @BindView(R.id.lblElementary) TextView lblElementary;
  @BindView(R.id.lblPreSchool) TextView lblPreSchool;
  @BindView(R.id.lblBedTimeMonday) TextView lblBedTimeMonday;
  @BindView(R.id.lblBedTimeTuesday) TextView lblBedTimeTuesday;
  @BindView(R.id.lblBedTimeWednesday) TextView lblBedTimeWednesday;
  @BindView(R.id.lblBedTimeThursday) TextView lblBedTimeThursday;
  @BindView(R.id.lblBedTimeFriday) TextView lblBedTimeFriday;
  @BindView(R.id.lblBedTimeSaturday) TextView lblBedTimeSaturday;
  @BindView(R.id.lblBedTimeSunday) TextView lblBedTimeSunday;
  @BindView(R.id.lblHomeWorkMonday) TextView lblHomeWorkMonday;
  @BindView(R.id.lblHomeWorkTuesday) TextView lblHomeWorkTuesday;
  @BindView(R.id.lblHomeWorkWednesday) TextView lblHomeWorkWednesday;
  @BindView(R.id.lblHomeWorkThursday) TextView lblHomeWorkThursday;
  @BindView(R.id.lblHomeWorkFriday) TextView lblHomeWorkFriday;
  @BindView(R.id.lblHomeWorkSaturday) TextView lblHomeWorkSaturday;
  @BindView(R.id.lblHomeWorkSunday) TextView lblHomeWorkSunday;
  @BindView(R.id.lblSave) TextView lblSave;
  @BindView(R.id.lblDelete) TextView lblDelete;
  @BindView(R.id.imgAdult) ImageView imgAdult;
  @BindView(R.id.imgHighSchool) ImageView imgHighSchool;
  @BindView(R.id.imgMiddleSchool) ImageView imgMiddleSchool;
  @BindView(R.id.imgElementary) ImageView imgElementary;
  @BindView(R.id.imgPreSchool) ImageView imgPreSchool;
  @BindView(R.id.imgUnfiltered) ImageView imgUnfiltered;
  @BindView(R.id.imgUser) ImageView imgUser;
  @BindView(R.id.imgHomeWorkTimeInfo) ImageView imgHomeWorkTimeInfo;
  @BindView(R.id.imgBedTimeInfo) ImageView imgBedTimeInfo;
  @BindView(R.id.imgSafeSearchInfo) ImageView imgSafeSearchInfo;
  @BindView(R.id.imgAgeInfo) ImageView imgAgeInfo;
  @BindView(R.id.csrBedTime) CircularSliderRange csrBedTime;
  @BindView(R.id.csrHomeWorkTime) CircularSliderRange csrHomeWorkTime;
  @BindView(R.id.rytBedTime) RelativeLayout rytBedTime;
  @BindView(R.id.vwBedTimeDisabler) View vwBedTimeDisabler;
  @BindView(R.id.flBedTimeTimes) FrameLayout flBedTimeTimes;
  @BindView(R.id.rytHomeworkTime) RelativeLayout rytHomeworkTime;
  @BindView(R.id.flHomeworkTimes) FrameLayout flHomeworkTimes;
  @BindView(R.id.vwHomeworkTimeDisabler) View vwHomeworkTimeDisabler;
  @BindView(R.id.lnrUserSettingsParent) LinearLayout lnrUserSettingsParent;
  @BindView(R.id.lnrParentTouchHandler) LinearLayout lnrParentTouchHandler;
  @BindView(R.id.txtUserName) EditText txtUserName;
  @BindView(R.id.isvUserSettings) InterceptableScrollView isvUserSettings;
  @BindView(R.id.llAppOnOffImages) LinearLayout llAppOnOffImages;
  @BindView(R.id.imgBedTimeSwitch) ImageView imgBedTimeSwitch;
  @BindView(R.id.imgHomeWorkSwitch) ImageView imgHomeWorkSwitch;
  @BindView(R.id.imgSafeSearchSwitch) ImageView imgSafeSearchSwitch;
  @BindView(R.id.imgAppOnOffInfo) ImageView imgAppOnOffInfo;
  @BindView(R.id.imgAgeGroup) ImageView imgAgeGroup;
  @BindView(R.id.imgAllowTorBrowserSwitch) ImageView imgAllowTorBrowserSwitch;
  @BindView(R.id.imgAllowVpnInfo) ImageView imgAllowVpnInfo;
  @BindView(R.id.imgAllowVpnSwitch) ImageView imgAllowVpnSwitch;
  @BindView(R.id.imgSafeYoutubeInfo) ImageView imgSafeYoutubeInfo;
  @BindView(R.id.imgSafeYoutubeSwitch) ImageView imgSafeYoutubeSwitch;
  @BindView(R.id.imgStoreBrowsingHistoryInfo) ImageView imgStoreBrowsingHistoryInfo;
  @BindView(R.id.imgStoreBrowsingHistorySwitch) ImageView imgStoreBrowsingHistorySwitch;
  @BindView(R.id.rytAllowTorBrowser) RelativeLayout rytAllowTorBrowser;
  @BindView(R.id.rytAllowVpn) RelativeLayout rytAllowVpn;
  @BindView(R.id.rytAppOnOff) RelativeLayout rytAppOnOff;
  @BindView(R.id.rytSafeSearch) RelativeLayout rytSafeSearch;
  @BindView(R.id.rytSafeYoutube) RelativeLayout rytSafeYoutube;
  @BindView(R.id.rytStoreBrowsingHistory) RelativeLayout rytStoreBrowsingHistory;
  @BindView(R.id.rytUserSettingsParent) RelativeLayout rytUserSettingsParent;

  Unbinder unbinder;
  View v;
  Activity thisActivity;
  Resources res;
  PopupWindow popupWindow;
  DatabaseConnection dbConnect;
  KeyBoardCloseReceiver keyBoardCloseReceiver;
  File cacheFile;
  private String filePath;
  private String mCurrentPhotoPath;
  double bedTimeStartPos = 270, bedTimeEndPos = 270;
  double homeworkTimeStartPos = 270, homeworkTimeEndPos = 270;
  boolean isBedTimeStartEmpty = false, isBedTimeEndEmpty = false;
  boolean isHomeWorkTimeStartEmpty = false, isHomeWorkTimeEndEmpty = false;

  String profile_picture = "", user_name = "", user_id = "", age_profile = "";
  String safe_search = "true", filter_mode = "", youtube_safe_search = "true",
      enable_browsing_history = "true", allow_tor_browser = "true", is_vpn_allowed = "true";
  boolean bedtime_enable = false, homeworktime_enable = false;
  String bedtime_start_time = "0", homeworktime_start_time = "0";
  String bedtime_end_time = "0", homeworktime_end_time = "0";
  UsersBean data;

  List<String> lstBedtimeEnabledDays = new ArrayList<>(),
      lstHomeworkTimeEnabledDays = new ArrayList<>();
  HashSet<String> hsUserNames = new HashSet<>();
  boolean valueChanged = false, oldInsatnce = false;
  String from = "", from2 = "";
  long last_time_space_entered = 0;
  Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
    }
  };

  @Override @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    thisActivity = getActivity();
    // The host must be HomeActivity. Any other activity throws ClassCastException here.
    dbConnect = ((HomeActivity) thisActivity).dbConnect;
    res = thisActivity.getResources();

    // The inflated view is kept across onCreateView calls, so a fragment coming back from the back
    // stack keeps its state. ButterKnife still rebinds each time because onDestroyView leaves the
    // view to be bound again.
    if (v == null) {
      v = inflater.inflate(R.layout.fragment_user_settings, container, false);
    }
    unbinder = ButterKnife.bind(this, v);

    // Bar colours are set only on API 23 and up. Older versions keep the theme's colours.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Window window = thisActivity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(
          ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
      window.setNavigationBarColor(
          ContextCompat.getColor(thisActivity, R.color.black_trans1));
    }

    init(v);
    return v;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Only the keyboard receiver is unregistered here. The clock receiver is removed in onDestroy.
    if (keyBoardCloseReceiver != null) thisActivity.unregisterReceiver(keyBoardCloseReceiver);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (clockListener != null) {
      getActivity().unregisterReceiver(clockListener);
    }
  }

  ClockListener clockListener;
  @Override public void onResume() {
    super.onResume();
    // The clock receiver is registered only once per fragment instance and lasts until onDestroy,
    // not onDestroyView.
    if (clockListener == null) {
      clockListener = new ClockListener();
      getActivity().registerReceiver(clockListener,new
          IntentFilter("clockListener"));
    }
    ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    // A new keyboard-close receiver is registered on every resume. If registration throws, the
    // error is ignored so the rest of onResume still runs.
    try {
      keyBoardCloseReceiver = new KeyBoardCloseReceiver();
      thisActivity.registerReceiver(keyBoardCloseReceiver,
          new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
    } catch (Exception e) {
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (getArguments() != null) {
      // This flag makes the next onCreateView skip the data reload in init and keep the existing
      // view as it is.
      getArguments().putBoolean("oldInstance", true);
    }
    // init always runs from onCreateView and sets popupWindow, so it is not null here.
    popupWindow.dismiss();
  }

  void init(View v) {
    View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
    popupWindow = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT, false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      popupWindow.setElevation(res.getDimension(R.dimen._5dp));
    }
    // Outside touches do not close the popup. It closes when its text is tapped, when the list
    // scrolls, or in onPause.
    popupWindow.setOutsideTouchable(false);
    popupWindow.setAnimationStyle(R.style.AnimationPopup);
    ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent)).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            popupWindow.dismiss();
          }
        });

    // Any scroll dismisses the popup so it never stays on screen apart from the view it was shown
    // for.
    isvUserSettings.getViewTreeObserver()
        .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
          @Override public void onScrollChanged() {
            popupWindow.dismiss();
          }
        });

    // With no arguments, or once onPause has set "oldInstance", the reused view still holds its
    // earlier state, so only the back-key handler is attached again and loading and UI setup are
    // skipped.
    if (getArguments() == null || getArguments().containsKey("oldInstance")) {
      try {
        // The root view must be focusable in touch mode and hold focus to receive key events,
        // including Back.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
          @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            // Only ACTION_DOWN is handled, so one press does not fire on both down and up. Back
            // goes through the on-screen back arrow so both exits follow the same path.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
              frmBackArrow.performClick();
              result = true;
            }
            return result;
          }
        });
      } catch (Exception e) {
      }
      oldInsatnce = true;
      return;
    }

    // Single-thread executor: getArgs() finishes before uiInit() is posted to the UI thread
    ExecutorService exe = Executors.newSingleThreadExecutor();
    exe.submit(new Runnable() {
      @Override public void run() {
        getArgs();
      }
    });
    exe.submit(new Runnable() {
      @Override public void run() {
        // uiInit touches views, so it is posted to the UI thread instead of running on the
        // executor thread.
        thisActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            uiInit();
          }
        });
      }
    });
    // shutdown still runs both queued tasks in order but accepts no new ones, so the worker thread
    // ends after they finish.
    exe.shutdown();

  }

}
