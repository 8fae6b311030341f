/*
 * Runs one user's settings screen, both for editing a saved profile and for creating a new one.
 * init parses the arguments through getArgs on a background executor and then posts uiInit, which
 * wires listeners and paints switches, age rows, day labels and dials from the parsed fields.
 * Control taps go through OnClick. The switchOn and enable helpers keep each switch's drawable,
 * tag and field together, and setSelectedAgeGroup layers age defaults over them. Save runs
 * actionAddUser, which validates on the UI thread and then runs a progress dialog, AddUserTask's
 * form post and cleanup in order on one worker thread; a new picture goes through camera or
 * gallery, a crop activity and UserImageUploadTask.
 */
package com.fenlalin.fragments.users_detail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.users.AppOnOffBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.tasks.UserListDbInsertFromStringTask;
import com.fenlalin.ui.InterceptableScrollView;
import com.fenlalin.ui.Slider.CircularSliderRange;
import com.fenlalin.ui.Slider.ThumbEvent;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.widgets.ClockWidget;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for one user, used both to edit an existing user and to create a new one. The
 * value of `from` decides which mode uiInit sets up.
 * <p>
 * Settings screen for one user. Each switch keeps its drawable, its view tag ("selected" or
 * "not_selected") and a matching field in step, so all three must be changed together.
 * <p>
 * Fragment for editing one user's settings. Edits are written into the local tbl_OfflineCache row
 * for that user, and the app lists it builds are kept as JSON arrays of JSON strings.
 * <p>
 * Settings screen for a user. Holds the bound view fields and the click handler
 * that routes taps on the settings controls to their actions.
 */
public class UserSettingsFragment extends Fragment {

  /**
   * Registered in each onResume for the "DeviceDetails.KeyboardCloseEvent" action and unregistered
   * in onPause. Each broadcast runs disableUserName, so closing the soft keyboard locks the name
   * field again and shows the edit pencil again for names that may be edited.
   */
  class KeyBoardCloseReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      Utilities.logI("Recevied Ketboard closed event in UserSettings screen");
      disableUserName();
    }
  }

  private static final String JPEG_FILE_SUFFIX = ".jpg";
  /**
   * Request codes for startActivityForResult and requestPermissions. onActivityResult and
   * onRequestPermissionsResult switch on these exact values, so each must stay distinct. A camera
   * shot goes CAMERA_PIC_REQUEST then CAMERA_PIC__CROP, and a gallery pick goes SELECT_PICTURE
   * then GALLERY_PIC_CROP.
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
  /**
   * Shows the dial's arc as a duration. setUpBedTimeClock writes
   * calculateTimeIntervalFromAngularLength of the arc plus " Hrs", e.g. "8:00 Hrs" for an arc of
   * 240 degrees.
   */
  @BindView(R.id.lblBedTimeHour) TextView lblBedTimeHour;
  @BindView(R.id.lblBedTimeAm) TextView lblBedTimeAm;
  @BindView(R.id.lblBedTimePm) TextView lblBedTimePm;
  /**
   * The start and end labels hold display text such as "9:00 PM" or the midnight and noon words.
   * AddUserTask and SaveUserDetailsAfterEditTask read these labels, not the time fields, when they
   * build the saved schedule.
   */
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
  /**
   * Save turns orange through enableSaveButton or checkAppChangeStatus, and its click handler
   * posts only while valueChanged is true.
   */
  @BindView(R.id.lblSave) TextView lblSave;
  @BindView(R.id.lblDelete) TextView lblDelete;
  @BindView(R.id.imgAdult) ImageView imgAdult;
  @BindView(R.id.imgHighSchool) ImageView imgHighSchool;
  @BindView(R.id.imgMiddleSchool) ImageView imgMiddleSchool;
  @BindView(R.id.imgElementary) ImageView imgElementary;
  @BindView(R.id.imgPreSchool) ImageView imgPreSchool;
  @BindView(R.id.imgUnfiltered) ImageView imgUnfiltered;
  //user image
  @BindView(R.id.imgUser) ImageView imgUser;
  @BindView(R.id.imgHomeWorkTimeInfo) ImageView imgHomeWorkTimeInfo;
  @BindView(R.id.imgBedTimeInfo) ImageView imgBedTimeInfo;
  @BindView(R.id.imgSafeSearchInfo) ImageView imgSafeSearchInfo;
  @BindView(R.id.imgAgeInfo) ImageView imgAgeInfo;
  /**
   * Range dials. setUpBedTimeClock and setUpHomeworkTimeClock place the thumbs from the angle
   * fields, or put both thumbs at 270 when a schedule is off. Press events from their thumbs lock
   * scrolling of isvUserSettings.
   */
  @BindView(R.id.csrBedTime) CircularSliderRange csrBedTime;
  @BindView(R.id.csrHomeWorkTime) CircularSliderRange csrHomeWorkTime;
  @BindView(R.id.rytBedTime) RelativeLayout rytBedTime;
  /**
   * Overlay on the bedtime dial. Its tag, "enabled" or "disabled" from enableBedTime, decides
   * whether a tap opens ClockWidget; vwHomeworkTimeDisabler plays the same role for homework.
   */
  @BindView(R.id.vwBedTimeDisabler) View vwBedTimeDisabler;
  @BindView(R.id.flBedTimeTimes) FrameLayout flBedTimeTimes;
  @BindView(R.id.rytHomeworkTime) RelativeLayout rytHomeworkTime;
  @BindView(R.id.flHomeworkTimes) FrameLayout flHomeworkTimes;
  @BindView(R.id.vwHomeworkTimeDisabler) View vwHomeworkTimeDisabler;
  @BindView(R.id.lnrUserSettingsParent) LinearLayout lnrUserSettingsParent;
  @BindView(R.id.lnrParentTouchHandler) LinearLayout lnrParentTouchHandler;
  /**
   * Kept disabled except right after a tap on the pencil or an eligible tap on the field. The
   * TextWatcher set in uiInit marks the form changed on every edit except the first one after a
   * view reuse.
   */
  @BindView(R.id.txtUserName) EditText txtUserName;
  /**
   * Scrolling is switched off while a dial thumb is pressed, and each scroll change dismisses
   * popupWindow.
   */
  @BindView(R.id.isvUserSettings) InterceptableScrollView isvUserSettings;
  @BindView(R.id.llAppOnOffImages) LinearLayout llAppOnOffImages;
  @BindView(R.id.imgBedTimeSwitch) ImageView imgBedTimeSwitch;
  @BindView(R.id.imgHomeWorkSwitch) ImageView imgHomeWorkSwitch;
  @BindView(R.id.imgSafeSearchSwitch) ImageView imgSafeSearchSwitch;
  @BindView(R.id.imgAppOnOffInfo) ImageView imgAppOnOffInfo;
  /**
   * Carries the selected age code as a keyed tag under R.id.imgAgeGroup. getSelectedAgeGroup reads
   * only this tag, so every path that changes the group writes it through setSelectedAgeGroup or
   * one of the two ByAPI methods.
   */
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
  /**
   * The inflated root is kept when the view is recreated. onCreateView inflates only while v is
   * null, so a fragment coming back from the back stack binds the same tree again, with the edits
   * still on it.
   */
  View v;
  Activity thisActivity;
  Resources res;
  /**
   * One help popup shared by all the info icons. showPopup rewrites its text each time. Scrolling,
   * a tap on its text, a tap on lnrParentTouchHandler and onPause all dismiss it.
   */
  PopupWindow popupWindow;
  /**
   * Kept so that onDestroyView removes exactly the listener instance that init added.
   */
  ViewTreeObserver.OnScrollChangedListener isvScrollListener;
  /**
   * Taken from HomeActivity in onCreateView. The queries below wrap their reads in begin,
   * setTransactionSuccessful and end calls on getWritableDatabase.
   */
  DatabaseConnection dbConnect;
  KeyBoardCloseReceiver keyBoardCloseReceiver;
  /**
   * Copy of a picked gallery image in getExternalCacheDir, under the same file name; its path is
   * what the crop screen receives.
   */
  File cacheFile;
  /**
   * Gallery image path. Below API 19 it is the media store's _data value; from 19 up it is the
   * JPEG written by saveGalaryImageOnLitkat.
   */
  private String filePath;
  /**
   * Target file of the camera intent, set in setUpPhotoFile and performUserCameraAction. The
   * CAMERA_PIC_REQUEST handling runs only while this is non-empty.
   */
  private String mCurrentPhotoPath = "";
  /**
   * Both angles start at 270, the same angle the clock is reset to when bedtime is switched off,
   * so start and end sit on one point.
   * Position values start at 270 and are replaced once a time is read in getArgs.
   */
  double bedTimeStartPos = 270, bedTimeEndPos = 270;
  /**
   * Homework dial angles. They also start at 270, and are then replaced by getArgs or by the
   * add-path defaults in uiInit: 120 and 150 degrees, which calculateTimeFromAngle reads as 7:00
   * and 8:00.
   */
  double homeworkTimeStartPos = 270, homeworkTimeEndPos = 270;
  /**
   * Set in getArgs when the stored time was an empty string. While a flag is set, turning the
   * schedule off in setUpBedTimeClock or setUpHomeworkTimeClock refills that time field with its
   * default. ClockListener clears the flags once the user picks a time.
   */
  boolean isBedTimeStartEmpty = false, isBedTimeEndEmpty = false;
  boolean isHomeWorkTimeStartEmpty = false, isHomeWorkTimeEndEmpty = false;

  /**
   * Filled from the passed UsersBean in getArgs. The user_id values "user_0" and "user_1" are
   * checked throughout: they get the guest and family images, a locked name, no delete button and
   * locked homework time, and "user_0" also gets locked bedtime.
   */
  String profile_picture = "", user_name = "", user_id = "", age_profile = "";
  /**
   * These start as the string "true", the same values that switchOnSafeSearch and
   * switchOnSafeYouTube write, so a user who never touches the switches is sent "true".
   * These settings are held as the strings "true" and "false", not booleans. Only the switchOn
   * methods below change them.
   * These flags are held as strings and sent as-is, so they must stay "true" or "false" text.
   */
  String safe_search = "true", filter_mode = "", youtube_safe_search = "true",
      enable_browsing_history = "true", allow_tor_browser = "true", is_vpn_allowed = "true";
  /**
   * Sent as the boolean "enable" key of each schedule's JSON. After getArgs, only switchOnBedTime
   * and switchOnHomeworkTime write them.
   */
  boolean bedtime_enable = false, homeworktime_enable = false;
  /**
   * The "0" start value means "no time yet". On the add path, setUpBedTimeClock and
   * setUpHomeworkTimeClock show default labels only while start and end both still equal "0".
   * After getArgs or a clock pick the fields hold 12-hour text such as "9:00 PM".
   */
  String bedtime_start_time = "0", homeworktime_start_time = "0";
  String bedtime_end_time = "0", homeworktime_end_time = "0";
  //form
  UsersBean data;

  /**
   * Day codes M, Tu, W, Th, F, Sa and Su for each schedule. The day labels carry the same codes as
   * keyed tags, and switchDays adds and removes them so that each list mirrors the highlighted
   * labels. AddUserTask posts the lists as enabled_days.
   */
  List<String> lstBedtimeEnabledDays = new ArrayList<>(),
      lstHomeworkTimeEnabledDays = new ArrayList<>();
  /**
   * Names used for the duplicate check. actionAddUser reloads them from tbl_UserList and
   * lower-cases them, and the set is also passed on to AppOnOffFragment.
   */
  HashSet<String> hsUserNames = new HashSet<>();
  /**
   * valueChanged decides whether back asks to save and whether Save posts at all. oldInsatnce is
   * set when init finds a reused view, so the next name change only checks the application's
   * app-update flag again instead of marking the form changed.
   */
  boolean valueChanged = false, oldInsatnce = false;
  /**
   * Set by the opening screen; it decides edit versus create and which dialog is shown.
   * Compared with "UsersFragment.imgAddUser" to pick the new-user path, which shows default
   * times on the labels.
   * "UsersFragment.imgAddUser" marks the add-user flow; any other value is treated as editing an
   * existing user.
   */
  String from = "", from2 = "";
  long last_time_space_entered = 0;
  Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
    }
  };

  /**
   * Needs a HomeActivity host, because the database connection is taken from it by a cast.
   * Inflation happens once per fragment instance while binding runs on every call; init then
   * chooses between a fresh setup and reuse of the existing view.
   */
  @Override @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    thisActivity = getActivity();
    dbConnect = ((HomeActivity) thisActivity).dbConnect;
    res = thisActivity.getResources();

    if (v == null) {
      v = inflater.inflate(R.layout.fragment_user_settings, container, false);
    }
    unbinder = ButterKnife.bind(this, v);

    // Bar colours are set only from API 23 up. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
    // setStatusBarColor and setNavigationBarColor to take effect.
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

  /**
   * Removes the scroll listener from the same observer it was added to. The keyboard receiver is
   * unregistered here only if onPause has not already done it; onPause clears the field, so the
   * usual pause-then-destroy order unregisters it once.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    isvUserSettings.getViewTreeObserver().removeOnScrollChangedListener(isvScrollListener);
    if (keyBoardCloseReceiver != null) thisActivity.unregisterReceiver(keyBoardCloseReceiver);
  }

  /**
   * The clock receiver lives from the first onResume until onDestroy, not only while the fragment
   * is resumed, so clock broadcasts are still handled while it is paused.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (clockListener != null) {
      getActivity().unregisterReceiver(clockListener);
    }
  }

  /**
   * Created once; the null check in onResume prevents a second registration on later resumes.
   */
  ClockListener clockListener;
  @Override public void onResume() {
    super.onResume();
    if (clockListener == null) {
      clockListener = new ClockListener();
      getActivity().registerReceiver(clockListener,new
          IntentFilter("clockListener"));
    }
    ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    // A new keyboard receiver is registered on each resume. onPause unregisters it and clears the
    // field, so registrations do not pile up. Failures here are ignored.
    try {
      keyBoardCloseReceiver = new KeyBoardCloseReceiver();
      thisActivity.registerReceiver(keyBoardCloseReceiver,
          new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
    } catch (Exception e) {
    }
  }

  @Override public void onPause() {
    super.onPause();
    // Marks the arguments so that the next init on this fragment finds "oldInstance". It then
    // skips reading the arguments again and rebuilding the UI, and keeps the on-screen edits on
    // the reused view.
    if (getArguments() != null) {
      getArguments().putBoolean("oldInstance", true);
    }
    if (keyBoardCloseReceiver != null) {
      thisActivity.unregisterReceiver(keyBoardCloseReceiver);
      keyBoardCloseReceiver = null;
    }
    // Dismissed so that the popup, which is a separate window, does not stay over the next screen.
    popupWindow.dismiss();
  }

  /**
   * Sets up the help popup and its dismiss triggers, then either resumes on a reused view or
   * starts a fresh load. Reuse is detected by missing arguments or by the "oldInstance" mark from
   * onPause; in that case only the back-key handler is installed again and oldInsatnce is set. A
   * fresh load parses the arguments off the UI thread and then runs uiInit.
   */
  void init(View v) {
    View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
    popupWindow = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT, false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      popupWindow.setElevation(res.getDimension(R.dimen._5dp));
    }
    popupWindow.setOutsideTouchable(false);
    popupWindow.setAnimationStyle(R.style.AnimationPopup);
    ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent)).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            popupWindow.dismiss();
          }
        });

    // Any scroll closes the popup. showAsDropDown pins it to the anchor's position at the time it
    // is shown, so it would otherwise stay put while the content moves.
    isvUserSettings.getViewTreeObserver()
        .addOnScrollChangedListener(isvScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
          @Override public void onScrollChanged() {
            popupWindow.dismiss();
          }
        });

    if (getArguments() == null || getArguments().containsKey("oldInstance")) {
      try {
        // The root view takes focus so that its key listener receives the hardware back key. That
        // key is passed to frmBackArrow, which reuses the unsaved-changes check.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
          @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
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
        thisActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            uiInit();
          }
        });
      }
    });
    // shutdown lets both queued tasks finish and then releases the worker thread; init itself
    // returns at once.
    exe.shutdown();

  }



    /**
     * Runs on the UI thread after getArgs has filled the fields. It wires the listeners, sets
     * delete, name and picture state from from and user_id, paints each switch from its field,
     * picks the age group, and sets up the dial and name listeners. It must come after getArgs
     * because the switch values, dial angles and day lists all come from there.
     */
    void uiInit() {

        // Each control gets its own OnClick instance. All instances share the fragment's state and
        // dispatch only on the view id.
        lnrParentTouchHandler.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        lblDelete.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());
        txtUserName.setOnClickListener(new OnClick());

        lnrPreSchool.setOnClickListener(new OnClick());
        lnrElementary.setOnClickListener(new OnClick());
        lnrMiddleSchool.setOnClickListener(new OnClick());
        lnrHighSchool.setOnClickListener(new OnClick());
        lnrAdult.setOnClickListener(new OnClick());
        lnrUnfiltered.setOnClickListener(new OnClick());


        imgSafeSearchSwitch.setOnClickListener(new OnClick());
        imgSafeYoutubeSwitch.setOnClickListener(new OnClick());
        imgStoreBrowsingHistorySwitch.setOnClickListener(new OnClick());
        imgAllowTorBrowserSwitch.setOnClickListener(new OnClick());
        imgAllowVpnSwitch.setOnClickListener(new OnClick());
        imgBedTimeSwitch.setOnClickListener(new OnClick());
        imgHomeWorkSwitch.setOnClickListener(new OnClick());

        lblBedTimeMonday.setOnClickListener(new OnClick());
        lblBedTimeTuesday.setOnClickListener(new OnClick());
        lblBedTimeWednesday.setOnClickListener(new OnClick());
        lblBedTimeThursday.setOnClickListener(new OnClick());
        lblBedTimeFriday.setOnClickListener(new OnClick());
        lblBedTimeSaturday.setOnClickListener(new OnClick());
        lblBedTimeSunday.setOnClickListener(new OnClick());

        // Keyed tags store each label's day code under the label's own id, and switchDays reads it
        // with view.getTag(view.getId()). The plain tag holds "selected" or "not_selected".
        lblBedTimeMonday.setTag(R.id.lblBedTimeMonday, "M");
        lblBedTimeTuesday.setTag(R.id.lblBedTimeTuesday, "Tu");
        lblBedTimeWednesday.setTag(R.id.lblBedTimeWednesday, "W");
        lblBedTimeThursday.setTag(R.id.lblBedTimeThursday, "Th");
        lblBedTimeFriday.setTag(R.id.lblBedTimeFriday, "F");
        lblBedTimeSaturday.setTag(R.id.lblBedTimeSaturday, "Sa");
        lblBedTimeSunday.setTag(R.id.lblBedTimeSunday, "Su");

        lblHomeWorkMonday.setOnClickListener(new OnClick());
        lblHomeWorkTuesday.setOnClickListener(new OnClick());
        lblHomeWorkWednesday.setOnClickListener(new OnClick());
        lblHomeWorkThursday.setOnClickListener(new OnClick());
        lblHomeWorkFriday.setOnClickListener(new OnClick());
        lblHomeWorkSaturday.setOnClickListener(new OnClick());
        lblHomeWorkSunday.setOnClickListener(new OnClick());

        imgAgeInfo.setOnClickListener(new OnClick());
        imgSafeSearchInfo.setOnClickListener(new OnClick());
        imgSafeYoutubeInfo.setOnClickListener(new OnClick());
        imgStoreBrowsingHistoryInfo.setOnClickListener(new OnClick());
        imgAllowVpnInfo.setOnClickListener(new OnClick());
        imgBedTimeInfo.setOnClickListener(new OnClick());
        imgHomeWorkTimeInfo.setOnClickListener(new OnClick());
        imgAppOnOffInfo.setOnClickListener(new OnClick());
        rytAppOnOff.setOnClickListener(new OnClick());
        llAppOnOffImages.setOnClickListener(new OnClick());

        lblHomeWorkMonday.setTag(R.id.lblHomeWorkMonday, "M");
        lblHomeWorkTuesday.setTag(R.id.lblHomeWorkTuesday, "Tu");
        lblHomeWorkWednesday.setTag(R.id.lblHomeWorkWednesday, "W");
        lblHomeWorkThursday.setTag(R.id.lblHomeWorkThursday, "Th");
        lblHomeWorkFriday.setTag(R.id.lblHomeWorkFriday, "F");
        lblHomeWorkSaturday.setTag(R.id.lblHomeWorkSaturday, "Sa");
        lblHomeWorkSunday.setTag(R.id.lblHomeWorkSunday, "Su");

        lnrBedtimeStartTimer.setOnClickListener(new OnClick());
        lnrBedtimeEndTimer.setOnClickListener(new OnClick());
        lblBedtimeStartTimer.setOnClickListener(new OnClick());
        lblBedtimeEndTimer.setOnClickListener(new OnClick());
        lnrHomeworkTimeStartTimer.setOnClickListener(new OnClick());
        lnrHomeworkTimeEndTimer.setOnClickListener(new OnClick());
        lblHomeworkTimeStartTimer.setOnClickListener(new OnClick());
        lblHomeworkTimeEndTimer.setOnClickListener(new OnClick());


        // Delete appears only when editing a user other than user_0 and user_1. INVISIBLE keeps
        // its space in the layout.
        if (from.equals("UserDetailsFragment.imgEditUser")) {
            if (!user_id.equals("user_0") && !user_id.equals("user_1"))
            {
                lblDelete.setVisibility(View.VISIBLE);
            } else {
                lblDelete.setVisibility(View.INVISIBLE);
            }

        } else {
            //when create new user
            lblDelete.setVisibility(View.INVISIBLE);

        }


        // Provisional visibility for the app on/off row. The block after the name setup works it
        // out again from the age code and the user's identity.
        if (!from.equals("UserDetailsFragment.imgAddUser") && user_name.length() != 0)
            rytAppOnOff.setVisibility(View.VISIBLE);
        else
            rytAppOnOff.setVisibility(View.GONE);

        // Every path except edit forces default dial angles. Bedtime gets 210 and 30 degrees,
        // which calculateTimeFromAngle reads as 10:00 and 4:00; homework gets 120 and 150, read as
        // 7:00 and 8:00. The name starts disabled on both paths, and the pencil enables it.
        if (!from.equals("UserDetailsFragment.imgEditUser")) {
            //when create new user
            bedTimeStartPos = 210;
            bedTimeEndPos = 30;

            homeworkTimeStartPos = 120;
            homeworkTimeEndPos = 150;

            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
            txtUserName.setHint("Enter new user's name");

        } else {
            txtUserName.setHint("Username");
            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
        }

        // Replaces any earlier key listener with the same back-key routing, now that the full UI
        // is wired.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        b = true;
                        frmBackArrow.performClick();
                    }
                }
                return b;
            }
        });
        // Guest, Family and the two built-in ids are shown grey with the pencil hidden. Other
        // names stay disabled and orange until the pencil or the field is tapped.
        if (!user_name.equals("")) {

            txtUserName.setText(user_name);//if Guest or Family no edit of name
            //check if username is Guest,Family or user_0,user_1

            if (txtUserName.getText().toString().equals("Guest") || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_grey));


            } else {
                //dont allow to edit username
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
            }

        }

        // Decides the app on/off row from the saved age code and the user's identity: hidden for
        // "U" and for built-ins, shown otherwise. The age-group methods called later can still
        // hide it.
        if (age_profile.equals("U") || txtUserName.getText().toString().equals("Guest") || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);

        }

        // With no picture, user_0 shows the guest image and user_1 the family image, both with the
        // pencil hidden; everyone else gets the guest image.
        if (profile_picture == null || profile_picture.equals("")) {
            //assign default image to user
            if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
                imgEdit.setVisibility(View.INVISIBLE);
                imgUser.setImageResource(R.drawable.guest);
                txtUserName.setEnabled(false);
            } else if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                imgUser.setImageResource(R.drawable.family);
                txtUserName.setEnabled(false);
            } else {
                imgUser.setImageResource(R.drawable.guest);
            }

        } else {

            Glide.with(thisActivity).load(profile_picture).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning true keeps the guest image set below, so Glide does not clear
                    // the view on failure.
                    imgUser.setImageResource(R.drawable.guest);
                    return true;
                }

                // Returning false lets Glide set the loaded image into imgUser itself.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(new RequestOptions()
                    .circleCrop()).into(imgUser);
        }


        // On the add path, the stored age code is applied after one second by a simulated row tap,
        // which runs the full setSelectedAgeGroup defaults and marks the form changed. Other paths
        // repaint the saved group and switch enablement without changing switch values, then
        // rebuild the app list from data.apps. The Handler is created on the UI thread, so
        // runOnUiThread runs the call at once.
        if (from.equals("UsersFragment.imgAddUser"))
            new Handler().postDelayed(new Runnable() {


                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAgeGroup(age_profile);
                        }
                    });
                }
            }, 1000);
        else {
            setAgeGroupByAPI(age_profile);
            setSelectedAgeGroupByAPI(age_profile);
            processAppOnOffData();
        }
        //Set switches depending on user
        if (safe_search != null && safe_search.equals("true")) {
            switchOnSafeSearch(true);
        } else {
            switchOnSafeSearch(false);
        }


        if (youtube_safe_search != null && youtube_safe_search.equals("true")) {
            switchOnSafeYouTube(true);
        } else {
            switchOnSafeYouTube(false);
        }


        if (enable_browsing_history != null && enable_browsing_history.equals("true")) {
            switchOnStoreBrowsingHistory(true);
        } else {
            switchOnStoreBrowsingHistory(false);
        }

        if (allow_tor_browser != null && allow_tor_browser.equals("true")) {

            switchOnAllowTorBrowser(true);
        } else {
            switchOnAllowTorBrowser(false);
        }
        if (is_vpn_allowed != null && is_vpn_allowed.equals("true")) {
            switchOnAllowVpn(true);

        } else {
            switchOnAllowVpn(false);
        }

        // switchOnBedTime also paints the days, labels and dial, so the bedtime fields and
        // lstBedtimeEnabledDays must already hold the parsed values.
        if (bedtime_enable) {
            switchOnBedTime(true);
        } else {
            switchOnBedTime(false);
        }
        if (homeworktime_enable) {
            switchOnHomeworkTime(true);
        } else {
            switchOnHomeworkTime(false);
        }
        // The moved callbacks are empty. Only thumb press and release are used, to stop the scroll
        // view from taking over a drag that starts on a thumb.
        csrBedTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(int hour, double angle) {
            }

            @Override
            public void onEndSliderMoved(int hour, double angle) {
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event) {
                // Stop the scroll view while a slider thumb is held
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);
                } else {
                    isvUserSettings.setEnableScrolling(true);
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent event) {
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);
                } else {
                    isvUserSettings.setEnableScrolling(true);
                }

            }
        });


        csrHomeWorkTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(int hour, double angle) {
            }

            @Override
            public void onEndSliderMoved(int hour, double angle) {
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event) {
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);

                } else {
                    isvUserSettings.setEnableScrolling(true);
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent event) {
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);

                } else {
                    isvUserSettings.setEnableScrolling(true);
                }

            }
        });
        imgUser.setOnClickListener(new OnClick());

        // The text is centred when the field is non-empty; otherwise the hint is left-aligned. The
        // first change after a reuse only checks the app-update flag again. Every other change
        // marks the form changed, since both inner branches do the same thing.
        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txtUserName.length() > 0) {
                    txtUserName.setGravity(Gravity.CENTER);
                } else {
                    txtUserName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (oldInsatnce) {
                    checkAppChangeStatus();
                    oldInsatnce = false;
                } else {
                    if (!getSelectedAgeGroup().toString().equals("") && txtUserName.length() > 0) {
                        valueChanged = true;
                        enableSaveButton();
                    } else {
                        valueChanged = true;
                        enableSaveButton();
                    }

                }


            }
        });
        // Applies the same gravity rule once to text that was set before the watcher was attached.
        if (txtUserName.length() > 0) {
            txtUserName.setGravity(Gravity.CENTER);
        } else {
            txtUserName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }


    }

    /**
     * Inverse of calculateAngleFromTime on a 12-hour face. 90 degrees are added so that 270 lands
     * on 360, and values above 360 wrap. Example: 210 gives 300, so 600 minutes, "10:00". 270
     * gives exactly 360, which does not wrap, so 720 minutes, "12:00".
     */
    String calculateTimeFromAngle(double angle) {
        double _angle = angle + 90;
        if (_angle > 360.0) {
            _angle = _angle % 360;
        }

        // One degree on the dial stands for two minutes
        int hours = (int) (_angle * 2 / 60);
        int minutes = (int) ((_angle * 2) % 60);

        return String.format("%d:%02d", hours, minutes);


    }

    /**
     * Converts an arc length in degrees to h:mm on the same scale as calculateTimeFromAngle: 60
     * gives 120 minutes, "2:00"; 270 gives "9:00"; a full 360 gives "12:00".
     */
    String calculateTimeIntervalFromAngularLength(double arc_angular_length) {
        int hours = (int) (arc_angular_length * 2 / 60);
        int minutes = (int) ((arc_angular_length * 2) % 60);
        return String.format("%d:%02d", hours, minutes);

    }

    /**
     * Parses "h:mm" with an optional AM/PM suffix; the midnight and noon words first become "12:00
     * AM" and "12:00 PM". PM adds 12 to the hour and AM changes nothing. Then angle =
     * (hours*60+minutes)/2 - 90, with 360 added only when the result is negative. Examples: "4:00
     * AM" gives 120 - 90 = 30; "10:00 PM" gives 660 - 90 = 570; "12:00 AM" gives 270.
     */
    Double calculateAngleFromTime(String time) {

        double hours, mins, angle;

        if (time.equals(thisActivity.getResources().getString(R.string.midnight)) || time.equals("MIDNIGHT")) {
            time = "12:00 AM";
        } else if (time.equals(thisActivity.getResources().getString(R.string.noon)) || time.equals("NOON")) {
            time = "12:00 PM";
        }

        try {
            time = time.toUpperCase();
        } catch (Exception ex) {
        }


        hours = Double.parseDouble(time.split(":")[0]);

        // The suffix is taken to be the last three characters, a space and two letters. So "9:30
        // PM" yields minutes "30", while "9:30PM" would yield "3".
        if (time.split(":")[1].contains("PM") || time.split(":")[1].contains("AM")) {
            String strMin = time.split(":")[1];
            mins = Double.parseDouble(strMin.substring(0, strMin.length() - 3));
            if (time.split(":")[1].contains("PM")) {
                hours += 12;
            }
        } else {
            mins = Double.parseDouble(time.split(":")[1]);
        }


        angle = (hours * 60 + mins) / 2.0 - 90;
        if (angle < 0.0)
            angle = 360.0 + angle;
        return angle;
    }

    /**
     * Turns Save orange and sets valueChanged. Every branch sets it to true, whatever the age
     * group or name.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));

        if (!getSelectedAgeGroup().equals("")) {
            if (!txtUserName.getText().toString().equals(""))
                valueChanged = true;
            else valueChanged = true;

        } else valueChanged = true;

    }

    /**
     * Clears only the flag; the Save colour is left unchanged.
     */
    void disableSaveButton() {
        valueChanged = false;
    }

    /**
     * Marks the form changed only when the static isAppUpdatedforSaveButton flag on the
     * application class is set.
     */
    void checkAppChangeStatus() {
        FenlalinApplication.getInstance();
        if (FenlalinApplication.isAppUpdatedforSaveButton) {
            valueChanged = true;
            lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
        }

    }


    /**
     * Shows the popup window as a drop down below the target view
     * @param targetView target view
     * @param strMessage displayed message on popup window
     */
    void showPopup(View targetView, String strMessage) {

        // The popup drops below the anchor, shifted 10dp to the right.
        int x_offset = Math.round(res.getDimension(R.dimen._10dp));
        int[] location_on_screen = new int[2];
        targetView.getLocationOnScreen(location_on_screen);
        int positionY = location_on_screen[1];

        // An open popup is dismissed and shown again so that it anchors to the new view instead of
        // staying at the old one.
        if (!popupWindow.isShowing())
            popupWindow.showAsDropDown(targetView, x_offset, 0);
        else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(targetView, x_offset, 0);
        }

        ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent)).setText(strMessage);
        // Only the age-group help shows the image row and the second text. Every other message
        // hides both and clears the text, so nothing from an earlier age-group popup remains.
        if (strMessage.equals(res.getString(R.string.popup_age_group))) {
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.VISIBLE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.VISIBLE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setText(thisActivity.getResources().getText(R.string.popup_age_group_2));

        } else {
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.GONE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.GONE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setText("");
        }
    }

    /**
     * Reads age_profile, not its argument, and taps the matching row. The click handler then runs
     * the full selection: valueChanged, the Save colour and the setSelectedAgeGroup defaults. An
     * empty or unknown code taps nothing.
     */
    void setAgeGroup(String view_id) {

        if (age_profile.equals("T"))
            lnrPreSchool.performClick();
        else if (age_profile.equals("E"))
            lnrElementary.performClick();
        else if (age_profile.equals("M"))
            lnrMiddleSchool.performClick();
        else if (age_profile.equals("H"))
            lnrHighSchool.performClick();
        else if (age_profile.equals("A"))
            lnrAdult.performClick();
        else if (age_profile.equals("U"))
            lnrUnfiltered.performClick();
    }

    /**
     * Paints the saved group's row as selected and stores its code in the imgAgeGroup tag without
     * running setSelectedAgeGroup, so the user's saved switch values survive. It uses age_profile
     * for the row and strAgeGroup for the tag; uiInit passes the same value for both. Other rows
     * are not touched.
     */
    void setAgeGroupByAPI(String strAgeGroup) {

        imgAgeGroup.setTag(R.id.imgAgeGroup, strAgeGroup);

        if (age_profile.equals("T")) {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrPreSchool.setTag("selected");
        } else if (age_profile.equals("E")) {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrElementary.setTag("selected");
        } else if (age_profile.equals("M")) {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrMiddleSchool.setTag("selected");
        } else if (age_profile.equals("H")) {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrHighSchool.setTag("selected");
        } else if (age_profile.equals("A")) {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrAdult.setTag("selected");
        } else if (age_profile.equals("U")) {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrUnfiltered.setTag("selected");
        }

    }


    /**
     * Toggles one day label and keeps the list in step, using the label's keyed day code. While
     * days remain, the dial is redrawn enabled. When the last day goes, the list is reloaded from
     * the arguments (or the defaults) before the schedule is switched off, so switching it on
     * again brings back the saved days instead of none.
     */
    void switchDays(View view, List<String> lstStrings, String source_view) {

        if (view.getTag().toString().equals("selected")) {
            view.setTag("not_selected");
            view.setBackgroundResource(R.color.transparent);
            removeIfExists(lstStrings, (String) view.getTag(view.getId()));
        } else {
            view.setTag("selected");
            view.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
            replaceIfAlreadyExists(lstStrings, (String) view.getTag(view.getId()));
        }

        if (lstStrings.size() > 0) {

            if (source_view.equals("bedtime")) {
                setUpBedTimeClock(true);
            } else {
                setUpHomeworkTimeClock(true);
            }

        } else {

            if (source_view.equals("bedtime")) {
                getBedTimeDaysFromArguments();
                setUpBedTimeClock(false);
                switchOnBedTime(false);
            } else {
                getHomeworkTimeDaysFromArguments();
                setUpHomeworkTimeClock(false);
                switchOnHomeworkTime(false);
            }
        }
    }

    // If an item is already exists in list then replace it
    void replaceIfAlreadyExists(List<String> lstString, String str_tag) {

        // Removes every copy before adding, so the code appears once and moves to the end of the
        // list. The posted order therefore follows the order of taps, not the week.
        for (Iterator<String> it = lstString.iterator(); it.hasNext(); ) {
            String f = it.next();
            if (f.equals(str_tag))
                it.remove();
        }
        lstString.add(str_tag);
    }

    // Removes every occurrence of the item from the list
    void removeIfExists(List<String> lstString, String str_tag) {

        for (Iterator<String> it = lstString.iterator(); it.hasNext(); ) {
            String f = it.next();
            if (f.equals(str_tag))
                it.remove();
        }
    }

    /**
     * Each show*Selected(true) call highlights its row, calls the other five with false, and
     * records its own code last. The order matters: each false call runs setSelectedAgeGroup("")
     * with its defaults and an app-list rebuild, so the final call with the real code must come
     * after them to win. With false, the row is painted plain and the code is cleared.
     */
    void showPreSchoolSelected(boolean show_select) {
        if (show_select) {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrPreSchool.setTag("selected");

            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("T");
        } else {
            setSelectedAgeGroup("");
            imgPreSchool.setImageResource(R.drawable.pre_normal);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrPreSchool.setTag("not_selected");
        }
    }

    /**
     * Same pattern as showPreSchoolSelected with code "E". Selecting one row runs
     * setSelectedAgeGroup six times in all: five times with "" and once with "E".
     */
    void showElementarySelected(boolean show_select) {
        if (show_select) {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrElementary.setTag("selected");

            showPreSchoolSelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("E");
        } else {
            setSelectedAgeGroup("");
            imgElementary.setImageResource(R.drawable.elementry_normal);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrElementary.setTag("not_selected");
        }
    }

    /**
     * Same pattern with code "M"; its own setSelectedAgeGroup call comes after the five clearing
     * calls.
     */
    void showMiddleSchoolSelected(boolean show_select) {
        if (show_select) {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrMiddleSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("M");
        } else {
            setSelectedAgeGroup("");
            imgMiddleSchool.setImageResource(R.drawable.middle_normal);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrMiddleSchool.setTag("not_selected");
        }
    }

    /**
     * Same pattern with code "H".
     */
    void showHighSchoolSelected(boolean show_select) {
        if (show_select) {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrHighSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("H");
        } else {
            setSelectedAgeGroup("");
            imgHighSchool.setImageResource(R.drawable.high_normal);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrHighSchool.setTag("not_selected");
        }
    }

    /**
     * Same pattern with code "A".
     */
    void showAdultSelected(boolean show_select) {
        if (show_select) {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrAdult.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("A");
        } else {
            setSelectedAgeGroup("");
            imgAdult.setImageResource(R.drawable.adult_normal);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrAdult.setTag("not_selected");
        }
    }

    /**
     * Same pattern with code "U". Its plain drawable is R.drawable.unfiltered, unlike the *_normal
     * names used by the other rows.
     */
    void showUnfilteredSelected(boolean show_select) {
        if (show_select) {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrUnfiltered.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);

            setSelectedAgeGroup("U");
        } else {
            setSelectedAgeGroup("");
            imgUnfiltered.setImageResource(R.drawable.unfiltered);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrUnfiltered.setTag("not_selected");
        }
    }

    /**
     * Applies the age rules in layers. Two blocks set, by broad class, whether the safe-search and
     * homework switches can be tapped. One block per code then sets each switch's value and
     * enablement, the app row's visibility follows, and the built-in user checks run last so they
     * override the age rules. Finally the default app list is rebuilt for the code. An empty code,
     * sent while rows are being cleared, matches no per-code block.
     */
    void setSelectedAgeGroup(String strAgeGroup) {

        imgAgeGroup.setTag(R.id.imgAgeGroup, strAgeGroup);

        // A and U leave both safe-search switches tappable. Every other code, including "", locks
        // them on.
        if (strAgeGroup.equals("A") || strAgeGroup.equals("U")) {
            enableSafeSearchSwitch(true);
            enableSafeYouTubeSwitch(true);
        } else {
            enableSafeSearchSwitch(false);
            enableSafeYouTubeSwitch(false);
            switchOnSafeSearch(true);
            switchOnSafeYouTube(true);
        }

        // A and T lose the homework switch; the per-code blocks below state this again for their
        // own codes.
        if (strAgeGroup.equals("A") || strAgeGroup.equals("T")) {
            enableHomeworkTimeSwitch(false);
            switchOnHomeworkTime(false);
        } else {
            enableHomeworkTimeSwitch(true);
        }

        // T: safe search locked on, history on and tappable, VPN locked off, bedtime off but
        // tappable, homework locked off.
        if (strAgeGroup.equals("T")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(false);
            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(false);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        // E, M and H share one rule set. Safe search, history, VPN, bedtime and homework are all
        // tappable; safe search and history are on, and VPN, bedtime and homework are off. Safe
        // video search keeps the locked-on state from the first block.
        if (strAgeGroup.equals("E")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("M")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("H")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(true);
        }

        // A: safe search on and tappable, history off, VPN allowed, bedtime off but tappable,
        // homework locked off.
        if (strAgeGroup.equals("A")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(false);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(true);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        // U: every listed switch locked, with safe search, history, bedtime and homework off and
        // VPN on.
        if (strAgeGroup.equals("U")) {
            switchOnSafeSearch(false);
            enableSafeSearchSwitch(false);

            switchOnStoreBrowsingHistory(false);
            enableBrowsingHistorySwitch(false);
            switchOnAllowVpn(true);
            enableAllowVPNSwitch(false);

            switchOnBedTime(false);
            enableBedTimeSwitch(false);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        // Hides the app on/off row for A, U and the two built-in ids, and shows it for every other
        // code, including "".
        if (strAgeGroup.equals("A") || strAgeGroup.equals("U") || user_id.equals("user_0") || user_id.equals("user_1")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);
        }

        // Built-in users override the age rules: user_1 loses homework time, and user_0 loses both
        // schedules, each switched off and locked.
        if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }
        if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
            switchOnBedTime(false);
            enableBedTimeSwitch(false);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }


        // Rebuilds the application's defaultAppsList for this code, or starts the one-time
        // download while no list is cached.
        getApplistByAgeGroupSelection(strAgeGroup);
    }

    /**
     * Edit-path counterpart of setSelectedAgeGroup. Only tapability changes, so the saved on/off
     * values stay, except that built-ins have their schedules forced off. The T block does not
     * touch the history switch, and no block touches the safe video search switch. No app list is
     * built here; uiInit calls processAppOnOffData next.
     */
    void setSelectedAgeGroupByAPI(String strAgeGroup) {

        imgAgeGroup.setTag(R.id.imgAgeGroup, strAgeGroup);

        if (strAgeGroup.equals("T")) {
            enableSafeSearchSwitch(false);
            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("E")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("M")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("H")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("A")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("U")) {
            enableSafeSearchSwitch(false);
            enableBrowsingHistorySwitch(false);

            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(false);
            enableHomeworkTimeSwitch(false);
        }

        if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }
        if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
            switchOnBedTime(false);
            enableBedTimeSwitch(false);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        // This only hides the row. For other codes the visibility decided earlier in uiInit
        // stands.
        if (strAgeGroup.equals("A") || strAgeGroup.equals("U")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" until a group is chosen; actionAddUser and the app on/off tap treat "" as
     * missing.
     */
    String getSelectedAgeGroup() {

        String strAgeGroup = "";
        if (imgAgeGroup.getTag(R.id.imgAgeGroup) != null)
            strAgeGroup = imgAgeGroup.getTag(R.id.imgAgeGroup).toString();

        return strAgeGroup;
    }

    /**
     * OnClick reads the tag to choose the next state, so the tag and the drawable must agree. The
     * String field is what AddUserTask posts.
     */
    void switchOnSafeSearch(boolean show_on_switch) {
        if (show_on_switch) {
            imgSafeSearchSwitch.setImageResource(R.drawable.on);
            imgSafeSearchSwitch.setTag("selected");
            safe_search = "true";
        } else {
            imgSafeSearchSwitch.setImageResource(R.drawable.off);
            imgSafeSearchSwitch.setTag("not_selected");
            safe_search = "false";
        }
    }

    /**
     * Same drawable, tag and field triple for safe video search; youtube_safe_search is posted by
     * AddUserTask.
     */
    void switchOnSafeYouTube(boolean show_on_switch) {
        if (show_on_switch) {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.on);
            imgSafeYoutubeSwitch.setTag("selected");
            youtube_safe_search = "true";
        } else {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.off);
            imgSafeYoutubeSwitch.setTag("not_selected");
            youtube_safe_search = "false";
        }
    }

    /**
     * Disabling only dims the switch to half alpha and removes clickability. The value stays, and
     * switchOn calls from code still change it.
     */
    void enableSafeSearchSwitch(boolean enable_switch) {
        if (!enable_switch) {
            imgSafeSearchSwitch.setAlpha(0.5f);
            imgSafeSearchSwitch.setClickable(false);
        } else {
            imgSafeSearchSwitch.setAlpha(1f);
            imgSafeSearchSwitch.setClickable(true);
        }
    }


    void enableSafeYouTubeSwitch(boolean show) {
        if (!show) {
            imgSafeYoutubeSwitch.setAlpha(0.5f);
            imgSafeYoutubeSwitch.setClickable(false);
        } else {
            imgSafeYoutubeSwitch.setAlpha(1.0f);
            imgSafeYoutubeSwitch.setClickable(true);
        }
    }

    /**
     * setSelectedAgeGroup calls this several times per selection, and the last call wins.
     */
    void enableHomeworkTimeSwitch(boolean show) {
        if (!show) {
            imgHomeWorkSwitch.setAlpha(0.5f);
            imgHomeWorkSwitch.setClickable(false);
        } else {
            imgHomeWorkSwitch.setAlpha(1.0f);
            imgHomeWorkSwitch.setClickable(true);
        }
    }


    void enableAllowVPNSwitch(boolean show) {
        if (!show) {
            imgAllowVpnSwitch.setAlpha(0.5f);
            imgAllowVpnSwitch.setClickable(false);
        } else {
            imgAllowVpnSwitch.setAlpha(1.0f);
            imgAllowVpnSwitch.setClickable(true);
        }
    }

    void enableBrowsingHistorySwitch(boolean show) {
        if (!show) {
            imgStoreBrowsingHistorySwitch.setAlpha(0.5f);
            imgStoreBrowsingHistorySwitch.setClickable(false);
        } else {
            imgStoreBrowsingHistorySwitch.setAlpha(1.0f);
            imgStoreBrowsingHistorySwitch.setClickable(true);
        }
    }

    void enableBedTimeSwitch(boolean show) {
        if (!show) {
            imgBedTimeSwitch.setAlpha(0.5f);
            imgBedTimeSwitch.setClickable(false);
        } else {
            imgBedTimeSwitch.setAlpha(1.0f);
            imgBedTimeSwitch.setClickable(true);
        }
    }

    /**
     * Same triple for stored history; enable_browsing_history is posted and also written to the
     * offline cache.
     */
    void switchOnStoreBrowsingHistory(boolean show) {
        if (show) {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.on);
            imgStoreBrowsingHistorySwitch.setTag("selected");
            enable_browsing_history = "true";
        } else {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.off);
            imgStoreBrowsingHistorySwitch.setTag("not_selected");
            enable_browsing_history = "false";
        }
    }

    void switchOnAllowTorBrowser(boolean show) {
        if (show) {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.on);
            imgAllowTorBrowserSwitch.setTag("selected");
            allow_tor_browser = "true";
        } else {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.off);
            imgAllowTorBrowserSwitch.setTag("not_selected");
            allow_tor_browser = "false";
        }
    }

    /**
     * is_vpn_allowed is posted as the text "true" or "false".
     */
    void switchOnAllowVpn(boolean show) {
        if (show) {
            imgAllowVpnSwitch.setImageResource(R.drawable.on);
            imgAllowVpnSwitch.setTag("selected");
            is_vpn_allowed = "true";
        } else {
            imgAllowVpnSwitch.setImageResource(R.drawable.off);
            imgAllowVpnSwitch.setTag("not_selected");
            is_vpn_allowed = "false";
        }
    }

    /**
     * On: repaints the day labels from lstBedtimeEnabledDays, redraws the labels and dial as
     * enabled, and shows the days. Off: paints no day as selected but leaves lstBedtimeEnabledDays
     * intact, so turning it on later shows the same days; the dial rests at 270.
     */
    void switchOnBedTime(boolean show) {
        if (show) {
            imgBedTimeSwitch.setImageResource(R.drawable.on);
            imgBedTimeSwitch.setTag("selected");
            setUpBedTimeDays(lstBedtimeEnabledDays);
            setUpBedTimeClock(true);

            setBedTimeDaysEnabled(true);
            bedtime_enable = true;
        } else {
            imgBedTimeSwitch.setImageResource(R.drawable.off);
            imgBedTimeSwitch.setTag("not_selected");
            setUpBedTimeDays(new ArrayList<String>());
            setUpBedTimeClock(false);
            setBedTimeDaysEnabled(false);
            bedtime_enable = false;
        }
    }

    /**
     * Same as switchOnBedTime, for the homework schedule and lstHomeworkTimeEnabledDays.
     */
    void switchOnHomeworkTime(boolean show) {
        if (show) {
            imgHomeWorkSwitch.setImageResource(R.drawable.on);
            imgHomeWorkSwitch.setTag("selected");
            setUpHomeWorkTimeDays(lstHomeworkTimeEnabledDays);
            setUpHomeworkTimeClock(true);
            setHomeworkTimeDaysEnabled(true);
            homeworktime_enable = true;
        } else {
            imgHomeWorkSwitch.setImageResource(R.drawable.off);
            imgHomeWorkSwitch.setTag("not_selected");
            setUpHomeWorkTimeDays(new ArrayList<String>());
            setUpHomeworkTimeClock(false);
            setHomeworkTimeDaysEnabled(false);
            homeworktime_enable = false;
        }
    }

    /**
     * Shows or hides the day row and the time labels together, and sets each day label's
     * clickability to match.
     */
    void setBedTimeDaysEnabled(boolean show) {
        if (show) {
            llBedTimeDays.setVisibility(View.VISIBLE);
            flBedTimeTimes.setVisibility(View.VISIBLE);
            lblBedTimeMonday.setClickable(true);
            lblBedTimeTuesday.setClickable(true);
            lblBedTimeWednesday.setClickable(true);
            lblBedTimeThursday.setClickable(true);
            lblBedTimeFriday.setClickable(true);
            lblBedTimeSaturday.setClickable(true);
            lblBedTimeSunday.setClickable(true);
        } else {
            llBedTimeDays.setVisibility(View.GONE);
            flBedTimeTimes.setVisibility(View.GONE);
            lblBedTimeMonday.setClickable(false);
            lblBedTimeTuesday.setClickable(false);
            lblBedTimeWednesday.setClickable(false);
            lblBedTimeThursday.setClickable(false);
            lblBedTimeFriday.setClickable(false);
            lblBedTimeSaturday.setClickable(false);
            lblBedTimeSunday.setClickable(false);
        }
    }

    void setHomeworkTimeDaysEnabled(boolean show) {
        if (show) {
            llHomeworkDays.setVisibility(View.VISIBLE);
            flHomeworkTimes.setVisibility(View.VISIBLE);
            lblHomeWorkMonday.setClickable(true);
            lblHomeWorkTuesday.setClickable(true);
            lblHomeWorkWednesday.setClickable(true);
            lblHomeWorkThursday.setClickable(true);
            lblHomeWorkFriday.setClickable(true);
            lblHomeWorkSaturday.setClickable(true);
            lblHomeWorkSunday.setClickable(true);
        } else {
            llHomeworkDays.setVisibility(View.GONE);
            flHomeworkTimes.setVisibility(View.GONE);
            lblHomeWorkMonday.setClickable(false);
            lblHomeWorkTuesday.setClickable(false);
            lblHomeWorkWednesday.setClickable(false);
            lblHomeWorkThursday.setClickable(false);
            lblHomeWorkFriday.setClickable(false);
            lblHomeWorkSaturday.setClickable(false);
            lblHomeWorkSunday.setClickable(false);
        }
    }

    /**
     * On: shows the stored times on the labels, tags them enabled and moves the thumbs to the
     * stored angles. Off: fills empty times with defaults, tags everything disabled and puts both
     * thumbs at 270. Both cases then apply the add-path label defaults and work out the hour label
     * again from the slider's arc.
     */
    void setUpBedTimeClock(boolean show) {

        if (show) {
            correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);
            enableBedTime(true);

            csrBedTime.setStartAngle(bedTimeStartPos);
            csrBedTime.setEndAngle(bedTimeEndPos);
            csrBedTime.invalidate();
        } else {
            // Only times marked empty in getArgs are refilled: T and E get 9:00 PM to 6:00 AM,
            // other codes 10:00 PM to 4:00 AM.
            if ((getSelectedAgeGroup().equals("T") || getSelectedAgeGroup().equals("E"))) {
                if (isBedTimeStartEmpty) {
                    bedtime_start_time = "9:00 PM";
                }

                if (isBedTimeEndEmpty) {
                    bedtime_end_time = "6:00 AM";
                }
            } else {
                if (isBedTimeStartEmpty) {
                    bedtime_start_time = "10:00 PM";
                }

                if (isBedTimeEndEmpty) {
                    bedtime_end_time = "4:00 AM";
                }
            }

            enableBedTime(false);

            csrBedTime.setStartAngle(270);
            csrBedTime.setEndAngle(270);
            csrBedTime.invalidate();
        }
        // On the add path, while both times are still the "0" placeholders, the labels show the
        // age defaults, and AddUserTask later posts these labels. For T and E, real times are
        // reformatted instead; other codes leave real times as already shown.
        if (from.equals("UsersFragment.imgAddUser")) {
            if ((getSelectedAgeGroup().equals("T") || getSelectedAgeGroup().equals("E"))) {
                if (bedtime_start_time.equals("0") && bedtime_end_time.equals("0")) {
                    lblBedtimeStartTimer.setText("9:00 PM");
                    lblBedtimeEndTimer.setText("6:00 AM");
                } else {
                    correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);
                }
            } else {
                if (bedtime_start_time.equals("0") && bedtime_end_time.equals("0")) {
                    lblBedtimeStartTimer.setText("10:00 PM");
                    lblBedtimeEndTimer.setText("4:00 AM");
                }
            }
        }

        vwBedTimeDisabler.setOnClickListener(new OnClick());
        // Worked out again from the slider's arc on every call; an arc of 270 degrees reads "9:00
        // Hrs".
        lblBedTimeHour.setText(calculateTimeIntervalFromAngularLength(csrBedTime.getArcAngularLength()) + " Hrs");
    }

    /**
     * Formats the two times for the bedtime labels. An exact "12:00 AM" or "12:00 PM" becomes the
     * midnight or noon string with caps off; anything else keeps caps on. One leading zero is
     * dropped, so "09:00 PM" shows as "9:00 PM". An exception, such as an empty string reaching
     * trimZeroOnStarting, stops at that point, so the start label may be set while the end label
     * is not.
     */
    void correctBedtimeTo24Hours(String startAngle, String endAngle) {
        String newStartTime, newEndTime;
        try {
            newStartTime = startAngle;
            newEndTime = endAngle;
            if (newStartTime.equals("12:00 AM")) {
                newStartTime = res.getString(R.string.midnight);
                lblBedtimeStartTimer.setAllCaps(false);
            } else if (newStartTime.equals("12:00 PM")) {
                newStartTime = res.getString(R.string.noon);
                lblBedtimeStartTimer.setAllCaps(false);
            } else {
                lblBedtimeStartTimer.setAllCaps(true);
            }
            if (newEndTime.equals("12:00 AM")) {
                newEndTime = res.getString(R.string.midnight);
                lblBedtimeEndTimer.setAllCaps(false);
            } else if (newEndTime.equals("12:00 PM")) {
                newEndTime = res.getString(R.string.noon);
                lblBedtimeEndTimer.setAllCaps(false);
            } else {
                lblBedtimeEndTimer.setAllCaps(true);
            }
            lblBedtimeStartTimer.setText(trimZeroOnStarting(newStartTime));
            lblBedtimeEndTimer.setText(trimZeroOnStarting(newEndTime));
        } catch (Exception e) {

        }

    }

    /**
     * Parses 24-hour "H:mm" and reformats it as "hh:mm aa" in the default locale, e.g. "21:05"
     * becomes "09:05 PM". On a parse failure the trace is printed and the input is returned as
     * given.
     */
    String to12hoursFormat(String time) {
        SimpleDateFormat sdf = null;
        Date dateObj = null;

        try {
            sdf = new SimpleDateFormat("H:mm");
            dateObj = sdf.parse(time);

            time = new SimpleDateFormat("hh:mm aa").format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Same formatting as correctBedtimeTo24Hours, for the homework labels.
     */
    void correctHomeworkTimeTo24Hours(String startAngle, String endAngle) {
        String newStartTime, newEndTime;
        try {
            newStartTime = startAngle;
            newEndTime = endAngle;
            if (newStartTime.equals("12:00 AM")) {
                newStartTime = res.getString(R.string.midnight);
                lblHomeworkTimeStartTimer.setAllCaps(false);
            } else if (newStartTime.equals("12:00 PM")) {
                newStartTime = res.getString(R.string.noon);
                lblHomeworkTimeStartTimer.setAllCaps(false);
            } else {
                lblHomeworkTimeStartTimer.setAllCaps(true);
            }
            if (newEndTime.equals("12:00 AM")) {
                newEndTime = res.getString(R.string.midnight);
                lblHomeworkTimeEndTimer.setAllCaps(false);
            } else if (newEndTime.equals("12:00 PM")) {
                newEndTime = res.getString(R.string.noon);
                lblHomeworkTimeEndTimer.setAllCaps(false);
            } else {
                lblHomeworkTimeEndTimer.setAllCaps(true);
            }

            lblHomeworkTimeStartTimer.setText(trimZeroOnStarting(newStartTime));
            lblHomeworkTimeEndTimer.setText(trimZeroOnStarting(newEndTime));
        } catch (Exception e) {

        }
    }

    /**
     * Drops one leading zero: "09:00 PM" becomes "9:00 PM", while "10:00" is kept because only the
     * first character is checked. An empty string throws.
     */
    String trimZeroOnStarting(String time) {
        if (time.charAt(0) == '0') {
            time = time.replaceFirst("0", "");
        }
        return time;
    }

    /**
     * OnClick checks these tags before opening ClockWidget, so the labels and overlay of a
     * switched-off schedule ignore taps; the grey text shows the same state.
     */
    void enableBedTime(boolean enable) {
        if (enable) {
            vwBedTimeDisabler.setTag("enabled");
            lnrBedtimeStartTimer.setTag("enabled");
            lblBedtimeStartTimer.setTag("enabled");
            lnrBedtimeEndTimer.setTag("enabled");
            lblBedtimeEndTimer.setTag("enabled");
            lblBedtimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lblBedtimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
        } else {
            vwBedTimeDisabler.setTag("disabled");
            lnrBedtimeStartTimer.setTag("disabled");
            lblBedtimeStartTimer.setTag("disabled");
            lnrBedtimeEndTimer.setTag("disabled");
            lblBedtimeEndTimer.setTag("disabled");
            lblBedtimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
            lblBedtimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
        }
    }

    void enableHomeworkTime(boolean enable) {
        if (enable) {
            vwHomeworkTimeDisabler.setTag("enabled");
            lnrHomeworkTimeStartTimer.setTag("enabled");
            lblHomeworkTimeStartTimer.setTag("enabled");
            lnrHomeworkTimeEndTimer.setTag("enabled");
            lblHomeworkTimeEndTimer.setTag("enabled");
            lblHomeworkTimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lblHomeworkTimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
        } else {
            vwHomeworkTimeDisabler.setTag("disabled");
            lnrHomeworkTimeStartTimer.setTag("disabled");
            lblHomeworkTimeStartTimer.setTag("disabled");
            lnrHomeworkTimeEndTimer.setTag("disabled");
            lblHomeworkTimeEndTimer.setTag("disabled");
            lblHomeworkTimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
            lblHomeworkTimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
        }
    }


    /**
     * Same as setUpBedTimeClock, with one default pair, 7:00 PM to 8:00 PM, for every age code. It
     * also shows or hides the day row itself.
     */
    void setUpHomeworkTimeClock(boolean show) {
        if (show) {
            correctHomeworkTimeTo24Hours(homeworktime_start_time, homeworktime_end_time);
            enableHomeworkTime(true);
            setHomeworkTimeDaysEnabled(true);
            csrHomeWorkTime.setStartAngle(homeworkTimeStartPos);
            csrHomeWorkTime.setEndAngle(homeworkTimeEndPos);
            csrHomeWorkTime.invalidate();
        } else {
            if (isHomeWorkTimeStartEmpty) {
                homeworktime_start_time = "7:00 PM";
            }

            if (isHomeWorkTimeEndEmpty) {
                homeworktime_end_time = "8:00 PM";
            }
            enableHomeworkTime(false);
            setHomeworkTimeDaysEnabled(false);
            csrHomeWorkTime.setStartAngle(270);
            csrHomeWorkTime.setEndAngle(270);
            csrHomeWorkTime.invalidate();
        }

        // On the add path, unlike bedtime, any real time is reformatted here for every age code.
        if (from.equals("UsersFragment.imgAddUser")) {
            if (homeworktime_start_time.equals("0") && homeworktime_end_time.equals("0")) {
                lblHomeworkTimeStartTimer.setText("7:00 PM");
                lblHomeworkTimeEndTimer.setText("8:00 PM");
            } else {
                correctHomeworkTimeTo24Hours(homeworktime_start_time, homeworktime_end_time);
            }
        }

        vwHomeworkTimeDisabler.setOnClickListener(new OnClick());
        lblHomeWorkTimeHour.setText((calculateTimeIntervalFromAngularLength(csrHomeWorkTime.getArcAngularLength())) + " Hrs");
    }


    /**
     * Resets all seven labels, then highlights each code found in the list. Codes are compared
     * exactly, so " Tu" with a leading space, or "tu", matches no label; duplicates repaint the
     * same label. The parameter shadows the field of the same name.
     */
    void setUpBedTimeDays(List<String> lstBedtimeEnabledDays) {
        lblBedTimeMonday.setBackgroundResource(R.color.transparent);
        lblBedTimeTuesday.setBackgroundResource(R.color.transparent);
        lblBedTimeWednesday.setBackgroundResource(R.color.transparent);
        lblBedTimeThursday.setBackgroundResource(R.color.transparent);
        lblBedTimeFriday.setBackgroundResource(R.color.transparent);
        lblBedTimeSaturday.setBackgroundResource(R.color.transparent);
        lblBedTimeSunday.setBackgroundResource(R.color.transparent);

        lblBedTimeMonday.setTag("not_selected");
        lblBedTimeTuesday.setTag("not_selected");
        lblBedTimeWednesday.setTag("not_selected");
        lblBedTimeThursday.setTag("not_selected");
        lblBedTimeFriday.setTag("not_selected");
        lblBedTimeSaturday.setTag("not_selected");
        lblBedTimeSunday.setTag("not_selected");


        for (int i = 0; i < lstBedtimeEnabledDays.size(); i++) {
            if (lstBedtimeEnabledDays.get(i).equals("M")) {
                lblBedTimeMonday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeMonday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Tu")) {
                lblBedTimeTuesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeTuesday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("W")) {
                lblBedTimeWednesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeWednesday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Th")) {
                lblBedTimeThursday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeThursday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("F")) {
                lblBedTimeFriday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeFriday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Sa")) {
                lblBedTimeSaturday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeSaturday.setTag("selected");
            }
            if (lstBedtimeEnabledDays.get(i).equals("Su")) {
                lblBedTimeSunday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblBedTimeSunday.setTag("selected");
            }
        }

    }


    /**
     * Homework counterpart of setUpBedTimeDays, with the same exact-match rule for day codes.
     */
    void setUpHomeWorkTimeDays(List<String> lstHomeworkTimeEnabledDays) {
        lblHomeWorkMonday.setBackgroundResource(R.color.transparent);
        lblHomeWorkTuesday.setBackgroundResource(R.color.transparent);
        lblHomeWorkWednesday.setBackgroundResource(R.color.transparent);
        lblHomeWorkThursday.setBackgroundResource(R.color.transparent);
        lblHomeWorkFriday.setBackgroundResource(R.color.transparent);
        lblHomeWorkSaturday.setBackgroundResource(R.color.transparent);
        lblHomeWorkSunday.setBackgroundResource(R.color.transparent);
        lblHomeWorkMonday.setTag("not_selected");
        lblHomeWorkTuesday.setTag("not_selected");
        lblHomeWorkWednesday.setTag("not_selected");
        lblHomeWorkThursday.setTag("not_selected");
        lblHomeWorkFriday.setTag("not_selected");
        lblHomeWorkSaturday.setTag("not_selected");
        lblHomeWorkSunday.setTag("not_selected");

        for (int i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
            if (lstHomeworkTimeEnabledDays.get(i).equals("M")) {
                lblHomeWorkMonday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkMonday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Tu")) {
                lblHomeWorkTuesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkTuesday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("W")) {
                lblHomeWorkWednesday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkWednesday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Th")) {
                lblHomeWorkThursday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkThursday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("F")) {
                lblHomeWorkFriday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkFriday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Sa")) {
                lblHomeWorkSaturday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkSaturday.setTag("selected");
            }
            if (lstHomeworkTimeEnabledDays.get(i).equals("Su")) {
                lblHomeWorkSunday.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                lblHomeWorkSunday.setTag("selected");
            }
        }

    }


    /**
     * Items 0 and 1 are always camera and gallery. Item 2 is "Remove profile picture" only when a
     * picture exists; otherwise it is "Cancel". A missing permission is requested from API 23 up,
     * and the action resumes in onRequestPermissionsResult; if the check fails below 23 the tap
     * does nothing. Removing clears profile_picture locally and marks the form changed, and the
     * empty value is sent only on Save.
     */
    void showImageChooser() {
        try {
            final ArrayList<String> filterItems = new ArrayList<>();
            filterItems.add("Take a picture");
            filterItems.add("Choose from Gallery");
            if (profile_picture.length() == 0) {
                filterItems.add("Cancel");
            } else {
                filterItems.add("Remove profile picture");
                filterItems.add("Cancel");
            }

            CharSequence[] cs = filterItems.toArray(new CharSequence[filterItems.size()]);

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(thisActivity);
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                            }

                        } else {
                            performUserCameraAction();
                        }
                    } else if (item == 1) {
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
                            }
                        } else {
                            performUserGalleryAction();
                        }
                    } else if (item == 2) {
                        // with three items the third one is "Cancel"
                        if (filterItems.size() != 3) {
                            valueChanged = true;
                            enableSaveButton();

                            profile_picture = "";
                            if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
                                imgEdit.setVisibility(View.INVISIBLE);
                                imgUser.setImageResource(R.drawable.guest);
                                txtUserName.setEnabled(false);
                            } else if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
                                imgEdit.setVisibility(View.INVISIBLE);
                                imgUser.setImageResource(R.drawable.family);
                                txtUserName.setEnabled(false);
                            } else {
                                imgUser.setImageResource(R.drawable.guest);
                            }
                        }
                    }

                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // Requested before show, since window features must be set before the dialog builds
            // its content.
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates profile_pic.jpg in the album folder and passes its FileProvider content URI, with
     * authority "<package>.provider", as EXTRA_OUTPUT so the camera app may write into it. If no
     * file can be made, the intent starts without EXTRA_OUTPUT.
     */
    void performUserCameraAction() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            File f = setUpPhotoFile();
            if (f == null) throw new IOException("Album directory unavailable");
            mCurrentPhotoPath = f.getAbsolutePath();

            Uri uri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName() + ".provider", f);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        } catch (IOException e) {
            e.printStackTrace();
        }

        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

    }

    void performUserGalleryAction() {
        // The result arrives in onActivityResult under SELECT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * Only the first result is read, since each request asks for one permission. An empty array,
     * as after a cancelled request, counts as a denial. A denial shows a dialog whose OK button
     * opens the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    performUserCameraAction();
                    return;
                }

                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "", "Camera permission need to capture image for user image", thisActivity.getResources().getString(R.string.ok), "", aprocUserCameraPermission(), bproc());

                return;

            }

            case READ_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserGalleryAction();
                    return;
                }
                DialogHandler appdialog = new DialogHandler();
                appdialog.Confirm(thisActivity, "", "Read external storage permission need to get image from gallery for user image", thisActivity.getResources().getString(R.string.ok), "", aprocUserReadExternal(), bproc());
                return;

        }
    }

    /**
     * Returns null when there is no album folder; performUserCameraAction turns that into an
     * IOException.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        if (f != null) {
            mCurrentPhotoPath = f.getAbsolutePath();
        }

        return f;
    }

    /**
     * Uses one fixed name, so each capture replaces the previous file: an existing file is deleted
     * and recreated empty.
     */
    private File createImageFile() throws IOException {

        final String imageFileName = "profile_pic";
        File file = null;
        File albumF = getAlbumDir();

        if (albumF != null) {
            file = new File(albumF + File.separator + imageFileName + ".jpg");
            if (!albumF.exists()) {
                albumF.createNewFile();
            } else if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
        }
        return file;
    }

    /**
     * Returns a folder named after the package inside getExternalCacheDir, or null when external
     * storage is not mounted or the folder can be neither made nor found. mkdirs returns false for
     * a folder that already exists, so exists() tells that case apart from a real failure.
     */
    private File getAlbumDir() {
        File storageDir = null;


        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(
                    getActivity().getApplicationContext().getExternalCacheDir(),
                    thisActivity.getPackageName());


            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Utilities.logE("CameraSamplefailed to create directory");
                        return null;
                    } else {
                        Utilities.logE("CameraSamplestorage directory exists");
                    }

                } else Utilities.logE("CameraSamplefailed to create directory");

            } else {
                Utilities.logE("storage null");
            }
        } else {
            Utilities.logE("External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    /**
     * Opens the crop library's CropImage activity on the given file. aspectX and aspectY of 2 ask
     * for a square, and the request code passed in tells onActivityResult whether the picture came
     * from the camera or the gallery. The cropped path comes back in the "image-path" extra.
     */
    private void performCrop(String path , int PIC_CROP) {
        try {
            Intent intent = new Intent(thisActivity, CropImage.class);
            intent.putExtra("image-path", path);
            intent.putExtra("scale", true);

            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 2);
            startActivityForResult(intent, PIC_CROP);
        }

        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Utilities.showAlert(thisActivity, errorMessage);
        }


    }


    /**
     * SELECT_PICTURE copies the picked image to the cache and crops it as GALLERY_PIC_CROP;
     * CAMERA_PIC_REQUEST crops the shot as CAMERA_PIC__CROP. Each crop result shows the cropped
     * file, marks the form changed, and queues progress start, UserImageUploadTask and progress
     * end on one single-thread executor so they run in that order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
                // A cancelled pick returns without changing filePath or the image.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            Uri selectedImage;
                            // Below API 19 the picked URI is resolved to a file through the media
                            // store's _data column. From 19 up the stream is decoded and
                            // re-encoded as a private JPEG, since picked URIs there need not have
                            // a _data path.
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
                                    InputStream imageStream = this.thisActivity.getContentResolver().openInputStream(data.getData());
                                    try {
                                        this.filePath = saveGalaryImageOnLitkat(BitmapFactory.decodeStream(imageStream));
                                    } finally {
                                        imageStream.close();
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The file is copied into getExternalCacheDir under its own name, and
                            // the crop runs on that copy.
                            if (this.filePath != null) {
                                File image = new File(this.filePath);
                                try {
                                    this.cacheFile = new File(this.thisActivity.getExternalCacheDir(), image.getName());
                                    FileUtils.copyFile(image, this.cacheFile);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                performCrop(this.cacheFile.getAbsolutePath(), GALLERY_PIC_CROP);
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
            case CAMERA_PIC_REQUEST:
                // Runs only for an OK result with a target path. The photo is also copied into the
                // external cache root, but the crop runs on the original file at
                // mCurrentPhotoPath.
                if (resultCode == Activity.RESULT_OK && !this.mCurrentPhotoPath.equalsIgnoreCase("")) {
                    File mydir = new File(this.thisActivity.getExternalCacheDir(), "");
                    String toPath = mydir + File.separator + new File(this.mCurrentPhotoPath).getName();
                    System.out.println("path of toPath: " + toPath);
                    try {
                        FileUtils.copyFileToDirectory(new File(this.mCurrentPhotoPath), mydir);
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                    System.out.println("path of photo in gallery" + this.filePath);
                    performCrop(this.mCurrentPhotoPath, CAMERA_PIC__CROP);
                    return;
                }
                return;
            case CAMERA_PIC__CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Without internet an alert is shown, and the cropped picture is neither
                    // displayed nor uploaded.
                    if (Utilities.haveInternet(this.thisActivity)) {
                        Utilities.logV("CAMERA_PIC__CROP Data==>> " + data);
                        final String path = data.getStringExtra("image-path");
                        if (path != null) {
                            if (path != null) {
                                this.thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Shown through a FileProvider URI with a circular crop; a
                                        // successful upload later loads the server's URL into the
                                        // same view.
                                        Glide.with(UserSettingsFragment.this.thisActivity).load(FileProvider.getUriForFile(UserSettingsFragment.this.thisActivity, UserSettingsFragment.this.thisActivity.getApplicationContext().getPackageName() + ".provider", new File(path))).apply(new RequestOptions().circleCrop()).into(UserSettingsFragment.this.imgUser);
                                    }
                                });
                                this.valueChanged = true;
                                enableSaveButton();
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
            // Here internet is checked before the result code, so a cancelled crop while offline
            // still shows the no-internet alert. A missing image-path only logs.
            case GALLERY_PIC_CROP:
                if (Utilities.haveInternet(this.thisActivity)) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            System.out.println("------------------------------------  " + data.getExtras());
                        }
                        final String thisPath = data.getStringExtra("image-path");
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
                                    // The URI is set directly, and then the same URI is loaded
                                    // through Glide with a circular crop into the same view.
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
     * Writes the bitmap as a JPEG at quality 100 into a cache folder inside the app's private
     * package-named directory (getDir mode 0), named by the current time in milliseconds, and
     * returns the path. Any failure, including a null bitmap from a stream that could not be
     * decoded, returns "".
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
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            return f2.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Yes runs aprocSaveChanges, which taps Save. No runs bprocSaveChanges, which clears
     * valueChanged and taps back, so the back handler leaves without asking again.
     */
    void actionValuesChanged() {
        try {
            new DialogHandler().Confirm(this.thisActivity, "", this.thisActivity.getResources().getString(R.string.save_changes), this.thisActivity.getResources().getString(R.string.yes), this.thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete runs only after confirmation, and aprocUserDelete checks internet again before
     * posting.
     */
    void actionDeleteUser() {
        try {
            new DialogHandler().Confirm(this.thisActivity, "", "Are you sure you want to delete user?", this.thisActivity.getResources().getString(R.string.yes), this.thisActivity.getResources().getString(R.string.no), aprocUserDelete(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates and saves. The names are reloaded from tbl_UserList and lower-cased, and a NOCASE
     * query finds which user owns the typed name. When adding, any match is a duplicate; when
     * editing, only a match owned by another user_id is. An empty name, a duplicate and a missing
     * age are reported in that order. Then, with internet, the save runs on a single-thread
     * executor; any exception is only logged.
     */
    void actionAddUser() {
        boolean duplicate;
        try {
            if (this.hsUserNames == null && getArguments().containsKey("hsUserNames")) {
                this.hsUserNames = (HashSet) getArguments().getSerializable("hsUserNames");
            }
            // The set is emptied and refilled from tbl_UserList on every save, so it follows the
            // database rather than the names passed in.
            this.hsUserNames.clear();
            if (this.hsUserNames.size() == 0) {
                GetUserList();
            }
        } catch (Exception e) {
        }
        try {
            // Lower-cased into a new set so that contains on the lower-cased input is
            // case-insensitive: "Ann" and "ann" clash.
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
            // The trimmed text becomes user_name, so "  Ann " is checked and posted as "Ann".
            this.user_name = this.txtUserName.getText().toString().trim();
            this.dbConnect.getWritableDatabase().beginTransaction();
            // COLLATE NOCASE folds ASCII letters only, which matches the lower-cased set for plain
            // Latin names.
            Cursor c = this.dbConnect.getWritableDatabase().rawQuery("select user_id from tbl_UserList where user_name = ? COLLATE NOCASE", new String[]{this.user_name});
            this.dbConnect.getWritableDatabase().setTransactionSuccessful();
            this.dbConnect.getWritableDatabase().endTransaction();
            c.moveToNext();
            // When editing, the cursor's user_id is read only when the set holds the name, so a
            // user keeping their own name is not a duplicate.
            if (this.from.equals("UsersFragment.imgAddUser")) {
                duplicate = this.hsUserNames.contains(this.user_name.toLowerCase());
            } else if (!this.hsUserNames.contains(this.user_name.toLowerCase()) || c.getString(c.getColumnIndex("user_id")).equals(this.user_id)) {
                duplicate = false;
            } else {
                duplicate = true;
            }
            c.close();
            if (this.user_name.equals("")) {
                Utilities.showAlert(this.thisActivity, "Please enter username");
            } else if (duplicate) {
                Utilities.showAlert(this.thisActivity, "User name already exists");
            } else if (getSelectedAgeGroup().equals("")) {
                Utilities.showAlert(this.thisActivity, "Please select age group");
            } else if (Utilities.haveInternet(this.thisActivity)) {
                // The time fields are copied before the conversion task rewrites them and restored
                // by the last task, so after saving they hold the same text as before.
                final String savedBedStart = this.bedtime_start_time, savedBedEnd = this.bedtime_end_time;
                final String savedHomeworkStart = this.homeworktime_start_time, savedHomeworkEnd = this.homeworktime_end_time;
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    public void run() {
                        MessageProgress.startLoading(UserSettingsFragment.this.thisActivity, "Saving changes");
                    }
                });
                exe.submit(new Runnable() {
                    public void run() {
                        // Hours are the number before the first colon, compared with 6. A start of
                        // at least 6 with an end above 6, or any start below 6, adds 12 to both. A
                        // start of at least 6 with an end below 6 adds 12 to the start only.
                        // Example: "10:00 PM" and "4:00 AM" become "22:00 PM" and "4:00 AM".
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
                        // Homework times always get 12 added, e.g. "7:00 PM" becomes "19:00 PM".
                        UserSettingsFragment.this.homeworktime_start_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.homeworktime_start_time);
                        UserSettingsFragment.this.homeworktime_end_time = UserSettingsFragment.this.timeToPm(UserSettingsFragment.this.homeworktime_end_time);
                    }
                });
                // Runs after the conversion and before the restore, because all the tasks run in
                // order on this one thread.
                exe.submit(new AddUserTask());
                exe.submit(new Runnable() {
                    public void run() {
                        UserSettingsFragment.this.bedtime_start_time = savedBedStart;
                        UserSettingsFragment.this.bedtime_end_time = savedBedEnd;
                        UserSettingsFragment.this.homeworktime_start_time = savedHomeworkStart;
                        UserSettingsFragment.this.homeworktime_end_time = savedHomeworkEnd;
                        // Runs whatever AddUserTask's result, since that task catches its own
                        // errors. The delayed-pause entry gets the current name and the progress
                        // dialog closes.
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
     * Adds 12 to the number before the first colon and keeps everything after it, e.g. "7:30 PM"
     * becomes "19:30 PM". A non-numeric hour throws NumberFormatException.
     */
    String timeToPm(String time) {
        int timeInMins = Integer.parseInt(time.split(":")[0]) + 12;
        return timeInMins + ":" + time.split(":")[1];
    }

    /**
     * Subtracts 12 from hours of 12 or more and adds no marker: "21:05" gives "9:05" and "12:30"
     * gives "0:30". A parse error returns the input.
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

    /**
     * Runs on init's background thread. It may start a fresh details fetch, seeds the default day
     * lists, copies the passed UsersBean, and parses the bed_time and work_time JSON. An empty
     * time gets a default text and dial angle with its Empty flag set, a given time is turned into
     * an angle, and days come from enabled_days. Finally it reads hsUserNames, from and from2.
     */
    void getArgs() {
        try {
            // When the arguments carry block_unblock true and the device is online, the details
            // are fetched again on a separate executor. That fetch runs alongside the rest of
            // getArgs and replaces data and the offline cache row when it returns.
            if (getArguments() != null && getArguments().containsKey("block_unblock") && getArguments().getBoolean("block_unblock", false) && Utilities.haveInternet(this.thisActivity)) {
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new UserDetailsFetchTask());
                exe.shutdown();
            }
        } catch (Exception e) {
        }
        // Seeded first so that a user without schedule JSON, or with a parse failure, still has
        // days: M, Tu, W, Th, Su for bedtime and M to Th for homework.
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
                    // Bed-time parsing has its own try, so a bad bed_time string still lets
                    // work_time be read. A bad work_time ends the data block, but hsUserNames,
                    // from and from2 are still read after it.
                    try {
                        JSONObject jsonObject = new JSONObject(this.data.bed_time);
                        if (jsonObject.has("enable")) {
                            this.bedtime_enable = jsonObject.getBoolean("enable");
                        }
                        if (jsonObject.has("start_time")) {
                            this.bedtime_start_time = jsonObject.getString("start_time");
                            // An empty stored start sets angle 210, which calculateTimeFromAngle
                            // reads as 10:00, and label text 9:00 PM for T and E or 10:00 PM for
                            // other codes.
                            if (this.bedtime_start_time.equals("")) {
                                this.bedTimeStartPos = 210.0d;
                                this.isBedTimeStartEmpty = true;
                                if (this.age_profile.equals("T") || this.age_profile.equals("E")) {
                                    this.bedtime_start_time = "9:00 PM";
                                } else {
                                    this.bedtime_start_time = "10:00 PM";
                                }
                            } else {
                                // A stored time becomes an angle, e.g. "9:00 PM" gives 21 hours,
                                // 1260 minutes, 630 - 90 = 540.
                                this.bedTimeStartPos = calculateAngleFromTime(this.bedtime_start_time);
                                this.isBedTimeStartEmpty = false;
                            }
                        }
                        if (jsonObject.has("end_time")) {
                            this.bedtime_end_time = jsonObject.getString("end_time");
                            // An empty stored end sets angle 30, which reads as 4:00 on the dial,
                            // and text 6:00 AM for T and E or 4:00 AM otherwise.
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
                        // Midnight and noon words become "12:00 AM" and "12:00 PM" in the fields;
                        // only the labels show the words again.
                        this.bedtime_start_time = getTimeAsTwelveAMorPM(this.bedtime_start_time);
                        this.bedtime_end_time = getTimeAsTwelveAMorPM(this.bedtime_end_time);
                        correctBedtimeTo24Hours(this.bedtime_start_time, this.bedtime_end_time);
                        if (jsonObject.has("enabled_days")) {
                            // enabled_days is read as text, stripped of brackets and quotes and
                            // split on commas, so ["M","Tu"] gives M and Tu. Entries are not
                            // trimmed, so a space after a comma stays in the code. An empty result
                            // falls back to the default days.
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
                    JSONObject jsonObject2 = new JSONObject(this.data.work_time);
                    if (jsonObject2.has("enable")) {
                        this.homeworktime_enable = jsonObject2.getBoolean("enable");
                    }
                    if (jsonObject2.has("start_time")) {
                        this.homeworktime_start_time = jsonObject2.getString("start_time");
                        // Empty homework times get 7:00 PM at angle 120 and 8:00 PM at angle 150,
                        // for every age code.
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
            // Read whether or not data was present; from decides edit versus add in uiInit and in
            // the tasks.
            if (getArguments().containsKey("from")) {
                this.from = getArguments().getString("from");
            }
            // from2 is read only by aprocUserAdd, to decide how many screens to pop.
            if (getArguments().containsKey("from2")) {
                this.from2 = getArguments().getString("from2");
            }
        }
    }




    /**
     * Turns the user's saved data.apps array into the application's defaultAppsList. Each entry
     * becomes an object string with name, an empty allowed_age_group, homework ("0" when absent),
     * normal and icon_url ("" when absent). An empty or null apps string, or missing data, leaves
     * the list unchanged, and a missing name or normal drops the whole update.
     */
    void processAppOnOffData()
    {
        try {
            String str_apps = data.apps;
            if (str_apps.length() > 0 && str_apps != null) {
                try {
                    JSONArray jsonArrayApps = new JSONArray(str_apps);
                    JSONArray jsonArrayAppsToSend = new JSONArray();
                    for (int i = 0; i < jsonArrayApps.length(); i++) {

                        JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);

                        AppOnOffBean app = new AppOnOffBean();
                        app.user_id = data.user_id;

                        if (jsonObjectApps.has("icon_url")) {
                            app.url = jsonObjectApps.getString("icon_url");
                        } else {
                            app.url = "";
                        }
                        app.app_name = jsonObjectApps.getString("name");
                        app.normal = jsonObjectApps.getString("normal");
                        try {
                            app.homework = jsonObjectApps.getString("homework");
                        } catch (Exception e) {
                            app.homework = "0";
                        }
                        app.ageProfile = "";


                        JSONObject jsonObjToSend = new JSONObject();
                        jsonObjToSend.put("name",jsonObjectApps.getString("name"));
                        jsonObjToSend.put("allowed_age_group","");
                        try {
                            jsonObjToSend.put("homework",jsonObjectApps.getString("homework"));
                        } catch (Exception e) {
                            jsonObjToSend.put("homework","0");
                        }
                        jsonObjToSend.put("normal",jsonObjectApps.getString("normal"));
                        if (jsonObjectApps.has("icon_url")) {
                            jsonObjToSend.put("icon_url",jsonObjectApps.getString("icon_url"));
                        } else {
                            jsonObjToSend.put("icon_url","");
                        }

                        // Entries are added as strings, not objects, so the array text carries
                        // escaped inner JSON; AddUserTask undoes this with string replacements.
                        jsonArrayAppsToSend.put(jsonObjToSend.toString());


                    }
                    FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();


                } catch (Exception e) {
                    Utilities.logErrors("processAppOnOffData" + e.getLocalizedMessage());
                }
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Runs GetAllAppsFetchTask on its own executor and returns at once. Until that task stores the
     * list in preferences, each getApplistByAgeGroupSelection call starts another fetch.
     */
    void callGetAppsListOneTime() {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new GetAllAppsFetchTask());
        exe.shutdown();
    }

    /**
     * Turns the server's full list, its "data" array, into the cached default list: homework and
     * normal both "1", allowed_age_group copied, icon_url or "". A missing name, icon_url or
     * allowed_age_group throws inside the loop, so nothing is saved.
     */
    void processAPICALLAppOnOffData(String str_apps) {
        try {
            JSONObject obj = new JSONObject(str_apps);
            if (obj.has("status")) {
                obj.getString("status");
            }

            if (!str_apps.equals(null)) {
                try {
                    JSONArray jsonArrayApps = obj.getJSONArray("data");
                    JSONArray jsonArrayAppsToSend = new JSONArray();
                    for (int i = 0; i < jsonArrayApps.length(); i++) {

                        JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);

                        AppOnOffBean app = new AppOnOffBean();
                        app.user_id = "0";
                        app.url = jsonObjectApps.getString("icon_url");
                        app.app_name = jsonObjectApps.getString("name");

                        JSONObject jsonObjToSend = new JSONObject();

                        jsonObjToSend.put("name",jsonObjectApps.getString("name"));
                        jsonObjToSend.put("allowed_age_group",jsonObjectApps.getString("allowed_age_group"));
                        jsonObjToSend.put("homework","1");
                        jsonObjToSend.put("normal","1");
                        if (jsonObjectApps.has("icon_url")) {
                            jsonObjToSend.put("icon_url",jsonObjectApps.getString("icon_url"));
                        } else {
                            jsonObjToSend.put("icon_url","");
                        }
                        jsonArrayAppsToSend.put(jsonObjToSend.toString());


                    }
                    // Saved in preferences, so the list survives restarts and the download is
                    // needed only while this value is empty.
                    ApplicationPreferences.setDefaultAppListRequestApi(thisActivity,jsonArrayAppsToSend.toString());


                } catch (Exception e) {
                    Utilities.logErrors("processAPICALLAppOnOffData : " + e.getLocalizedMessage());
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * With no cached list, the download starts and no age rules are applied, so defaultAppsList
     * keeps its earlier value for this selection.
     */
    void getApplistByAgeGroupSelection(String ageProfile) {
        if (ApplicationPreferences.getDefaultAppListRequestApi(thisActivity).length()==0) {
            callGetAppsListOneTime();
        } else {
           processStringAppOnOffData(ageProfile);
        }

    }


    /**
     * Applies the age-profile rules to the cached default app list and publishes the result to
     * FenlalinApplication.defaultAppsList. After a rule fires, homework is always "0". isEdited is
     * read but not copied into the output entries. If any entry fails to parse, the previous list
     * is kept.
     */
    void processStringAppOnOffData(String ageProfile) {

        try {
            JSONArray jsonArrayApps = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
            JSONArray jsonArrayAppsToSend = new JSONArray();
            for (int i = 0; i < jsonArrayApps.length(); i++) {

                // Each item is itself a JSON string, as written by processAPICALLAppOnOffData, so
                // it is parsed again.
                JSONObject jsonObjectApps = new JSONObject(jsonArrayApps.getString(i));

                AppOnOffBean app = new AppOnOffBean();
                app.user_id = "0";
                if (jsonObjectApps.has("icon_url")) {
                    app.url = jsonObjectApps.getString("icon_url");
                } else {
                    app.url = "";
                }
                app.app_name = jsonObjectApps.getString("name");
                app.normal = jsonObjectApps.getString("normal");
                try {
                    app.homework = jsonObjectApps.getString("homework");
                } catch (Exception e) {
                    app.homework = "0";
                }
                app.ageProfile = jsonObjectApps.getString("allowed_age_group");



                JSONObject jsonObjToSend = new JSONObject();
                jsonObjToSend.put("name",jsonObjectApps.getString("name"));
                try {
                    jsonObjToSend.put("homework",jsonObjectApps.getString("homework"));
                } catch (Exception e) {
                    jsonObjToSend.put("homework","0");
                }
                jsonObjToSend.put("normal",jsonObjectApps.getString("normal"));

                jsonObjToSend.put("allowed_age_group",jsonObjectApps.getString("allowed_age_group"));


                if (jsonObjectApps.has("icon_url")) {
                    jsonObjToSend.put("icon_url", jsonObjectApps.getString("icon_url"));
                } else {
                    jsonObjToSend.put("icon_url", "");
                }
                boolean isEdited = false;
                if (jsonObjectApps.has("isEdited"))
                    isEdited = jsonObjectApps.getBoolean("isEdited");

                // Age profile defaults apply only to apps that have not been edited
                if (!isEdited) {
                    String ageGrouop = jsonObjectApps.getString("allowed_age_group");

                    // Entries with an empty allowed_age_group keep their stored homework and
                    // normal values.
                    if (ageGrouop.length()>0) {
                        // H allows every grouped entry for normal use except one app name compared
                        // literally, which is switched off.
                        if (ageProfile.equals("H"))
                        {
                            if (jsonObjectApps.getString("name").equals("Tumblr")) {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "0");
                                app.normal = "0";
                                app.homework = "0";
                            } else {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "1");
                                app.normal = "1";
                                app.homework = "0";
                            }

                        }
                        else if (ageProfile.equals("T") && ageGrouop.equals("T"))
                        {
                            // An entry tagged T is allowed for T, E and M profiles, and M also
                            // allows entries tagged M.
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else if (ageProfile.equals("E") && ageGrouop.equals("T"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else if (ageProfile.equals("M") && ageGrouop.equals("T"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else if (ageProfile.equals("M") && ageGrouop.equals("A"))
                        {
                            // For M, an A-tagged entry is allowed only for that one app name.
                            // Other A-tagged entries keep their stored values, because nothing is
                            // written for them.
                            if (jsonObjectApps.getString("name").equals("Tumblr")) {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "1");
                                app.normal = "1";
                                app.homework = "0";
                            }

                        }
                        else if (ageProfile.equals("M") && ageGrouop.equals("M"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else
                        {
                            // Every other pairing is switched off, for example an E profile with
                            // an E-tagged entry, or any A or U profile.
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "0");
                            app.normal = "0";
                            app.homework = "0";
                        }

                    }


                }
                jsonArrayAppsToSend.put(jsonObjToSend.toString());


            }
            // Only a fully parsed list replaces the published one.
            FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();


        }
        catch (Exception e)
        {
            try {
                Utilities.logErrors("processStringAppOnOffData 2  : " +e.getLocalizedMessage());
            }catch (Exception ex)
            {}

        }
    }
    /**
     * Pops once when from2 is "UsersFragment.imgAddUser", otherwise twice.
     */
    public Runnable aprocUserAdd() {
        return new Runnable() {
            @Override
            public void run() {
                if (from2.equals("UsersFragment.imgAddUser")) {
                    thisActivity.getFragmentManager().popBackStack();
                } else {
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    /**
     * Pops this screen after the "Changes saved" dialog.
     */
    public Runnable aprocUserEdit() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Opens this app's details page in system settings so the user can grant the camera
     * permission. The general apps list is the fallback when that screen is missing.
     */
    public Runnable aprocUserCameraPermission() {
        return new Runnable() {
            @Override

            public void run() {
                String packageName = thisActivity.getPackageName();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Same settings route for the storage permission needed by the gallery pick.
     */
    public Runnable aprocUserReadExternal() {
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Queues progress, DeleteUserTask, progress end and the back-stack pops on one single-thread
     * executor, so the pops come after the delete finishes, whatever its result. The edit path
     * pops a second screen.
     */
    public Runnable aprocUserDelete() {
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
                    exe.submit(new DeleteUserTask());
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

    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
    }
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
     * No-op for dialog buttons that need no action.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }
    /**
     * Each step has its own try so that one failure does not skip the next; it ends with
     * disableUserName.
     */
    void hideKeyboardAndclearFocueonUserName() {
        try {
            Utilities.hideSoftKeyboard(thisActivity);
        } catch (Exception e) {

        }
        try {
            txtUserName.clearFocus();
        } catch (Exception e) {

        }
        disableUserName();
    }

    /**
     * After a successful edit, rewrites the cached user-details response in tbl_OfflineCache. The
     * row key is the details URL plus user_id, the same key UserDetailsFetchTask writes. The
     * cached data object is kept, and only the edited fields are overwritten from the fields and
     * the displayed labels. With no cached row, or a status other than ok, nothing is written.
     */
    void SaveUserDetailsAfterEditTask (String apps_list) {
        String strResponse = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.get_user_info_api);
        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_id = complete_url + user_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        if (c.getCount() > 0) {
            c.moveToNext();
            strResponse = c.getString(c.getColumnIndex("data"));
        }
        c.close();

        try {
            JSONObject resObj = new JSONObject(strResponse);

            if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("ok")) {

                JSONObject userObj = new JSONObject(strResponse).getJSONObject("data");
                JSONArray bed_arr = new JSONArray();
                int i;
                for (i = 0; i < lstBedtimeEnabledDays.size(); i++) {
                    if (!lstBedtimeEnabledDays.get(i).equals("")) {

                        bed_arr.put(lstBedtimeEnabledDays.get(i));
                    }
                }

                JSONObject bed_time_obj = new JSONObject();
                bed_time_obj.put("enable", bedtime_enable);
                // Times are taken from the labels, and only the midnight and noon words are turned
                // back into 12-hour text, so the cache stores the same form the server receives.
                String bed_start_time = lblBedtimeStartTimer.getText().toString();
                String bed_end_time = lblBedtimeEndTimer.getText().toString();
                bed_start_time = getTimeAsTwelveAMorPM(bed_start_time);
                bed_end_time = getTimeAsTwelveAMorPM(bed_end_time);

                bed_time_obj.put("start_time", bed_start_time);
                bed_time_obj.put("end_time", bed_end_time);
                bed_time_obj.put("enabled_days", bed_arr);

                JSONArray home_arr = new JSONArray();

                for (i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
                    if (!lstHomeworkTimeEnabledDays.get(i).equals("")) {

                        home_arr.put(lstHomeworkTimeEnabledDays.get(i));
                    }
                }

                JSONObject homeworktime_time_obj = new JSONObject();
                homeworktime_time_obj.put("enable", homeworktime_enable);
                String home_work_start_time = lblHomeworkTimeStartTimer.getText().toString();
                String home_work_end_time = lblHomeworkTimeEndTimer.getText().toString();
                home_work_start_time = getTimeAsTwelveAMorPM(home_work_start_time);
                home_work_end_time = getTimeAsTwelveAMorPM(home_work_end_time);
                homeworktime_time_obj.put("start_time", home_work_start_time);
                homeworktime_time_obj.put("end_time", home_work_end_time);
                homeworktime_time_obj.put("enabled_days", home_arr);

                userObj.put("user_name", user_name);
                userObj.put("age_profile", getSelectedAgeGroup());
                userObj.put("profile_picture", profile_picture);

                userObj.put("safe_search", safe_search);
                userObj.put("is_vpn_allowed", is_vpn_allowed);
                userObj.put("enable_browsing_history", enable_browsing_history);
                userObj.put("bed_time", bed_time_obj.toString());
                userObj.put("work_time", homeworktime_time_obj.toString());
                // apps is overwritten only when AddUserTask actually built a list; otherwise the
                // cached apps stay.
                if (apps_list.length()>0) {
                    userObj.put("apps", apps_list);
                }
                JSONObject jsonObjectnew = new JSONObject();
                jsonObjectnew.put("status", "ok");
                jsonObjectnew.put("data", userObj);
                ContentValues values = new ContentValues();
                values.put("unique_id", unique_id);
                values.put("data", jsonObjectnew.toString());
                values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead
                    // of failing.
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }catch (JSONException e) {
            Utilities.logErrors("SaveUserDetailsAfterEditTask : " + e.getLocalizedMessage());
        }
    }


    /**
     * Fills hsUserNames with every user_name in tbl_UserList; the newest-first order does not
     * matter for a set. Errors are printed.
     */
    void GetUserList()
    {
        try {

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            hsUserNames.clear();
            if (c.getCount()>0)
            {
                for (int i=0;i<c.getCount();i++)
                {
                    UsersBean data = null;
                    c.moveToNext();
                    data = new UsersBean();
                    data.user_name = c.getString(c.getColumnIndex("user_name"));
                    hsUserNames.add(data.user_name);

                }
            }
            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds data from a details response, copying only the keys present, and adds the name to
     * hsUserNames. When apps is present, defaultAppsList is rebuilt on the UI thread. A status
     * other than ok leaves data as a new, empty UsersBean.
     */
    void processUserDetailsJson(String strResponse, boolean offline) {
        try {
            data = new UsersBean();
            JSONObject resObj = new JSONObject(strResponse);
            if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("ok")) {
                JSONObject userObj = new JSONObject(strResponse).getJSONObject("data");
                if (userObj.has("user_id")) data.user_id = userObj.getString("user_id");
                if (userObj.has("user_name")) {
                    data.user_name = userObj.getString("user_name");
                    hsUserNames.add(data.user_name);
                }
                if (userObj.has("number_of_devices"))
                    data.number_of_devices = userObj.getString("number_of_devices");
                if (userObj.has("active_hours"))
                    data.active_hours = userObj.getString("active_hours");
                if (userObj.has("age_profile")) data.age_profile = userObj.getString("age_profile");
                if (userObj.has("filter_mode")) data.filter_mode = userObj.getString("filter_mode");
                if (userObj.has("profile_picture"))
                    data.profile_picture = userObj.getString("profile_picture");
                if (userObj.has("internet_status"))
                    data.internet_status = userObj.getString("internet_status");
                if (userObj.has("safe_search"))
                    data.safe_search = userObj.getString("safe_search");
                if (userObj.has("youtube_safe_search"))
                    data.youtube_safe_search = userObj.getString("youtube_safe_search");
                if (userObj.has("is_vpn_allowed"))
                    data.is_vpn_allowed = userObj.getString("is_vpn_allowed");
                if (userObj.has("enable_browsing_history"))
                    data.enable_browsing_history = userObj.getString("enable_browsing_history");
                if (userObj.has("bed_time")) data.bed_time = userObj.getString("bed_time");
                if (userObj.has("work_time")) data.work_time = userObj.getString("work_time");
                if (userObj.has("devices")) data.devices = userObj.getString("devices");
                try {
                    if (userObj.has("apps")) {
                        data.apps = userObj.getString("apps");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processAppOnOffData();

                            }
                        });
                    }

                } catch (Exception ex) {
                    Utilities.logErrors("UserSettings  : loadAppsAfterAPi call : " + ex.getLocalizedMessage());
                }


            }
        } catch (JSONException e) {
            Utilities.logErrors("UserSettings processUserDetailsJson : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Maps the midnight and noon resource strings, or the literals "MIDNIGHT" and "NOON", back to
     * "12:00 AM" and "12:00 PM"; anything else passes through. It undoes what the
     * correct*To24Hours methods put on the labels.
     */
    String getTimeAsTwelveAMorPM(String time) {
        String start_time = time;
        if (start_time.equals(thisActivity.getResources().getString(R.string.midnight)) || start_time.equals("MIDNIGHT")) {
            start_time = "12:00 AM";
        } else if (start_time.equals(thisActivity.getResources().getString(R.string.noon)) || start_time.equals("NOON")) {
            start_time = "12:00 PM";
        }

        return start_time;
    }

    /**
     * Reloads the bedtime days from the passed UsersBean; switchDays uses it when the last day is
     * cleared. A bad or missing bed_time keeps the current list, and an empty list then gets M,
     * Tu, W, Th, Su.
     */
    void getBedTimeDaysFromArguments() {
        try {
            UsersBean dataBedTime = (UsersBean) getArguments().getSerializable("data");
            try {
                JSONObject bedTimeObj = new JSONObject(dataBedTime.bed_time);
                if (bedTimeObj.has("enabled_days")) {
                    String arr[] = bedTimeObj.getString("enabled_days").
                            toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    lstBedtimeEnabledDays.clear();
                    for (int i = 0; i < arr.length; i++) {
                        if (!arr[i].trim().equals(""))
                            lstBedtimeEnabledDays.add(arr[i]);
                    }
                }
            } catch (Exception ignored) {
            }
            if (lstBedtimeEnabledDays.size() <= 0) {
                lstBedtimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th", "Su"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Homework counterpart of getBedTimeDaysFromArguments; an empty list gets M, Tu, W, Th.
     */
    void getHomeworkTimeDaysFromArguments() {
        try {
            UsersBean dataBedTime = (UsersBean) getArguments().getSerializable("data");
            try {

                JSONObject homeworkTimeObj = new JSONObject(dataBedTime.work_time);
                if (homeworkTimeObj.has("enabled_days")) {
                    lstHomeworkTimeEnabledDays.clear();
                    String arr[] = homeworkTimeObj.getString("enabled_days").
                            toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    for (int i = 0; i < arr.length; i++) {
                        if (!arr[i].trim().equals(""))
                            lstHomeworkTimeEnabledDays.add(arr[i]);
                    }
                }
            } catch (Exception ignored) {
            }
            if (lstHomeworkTimeEnabledDays.size() <= 0) {
                lstHomeworkTimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates both delayed-pause lists in preferences for user_id. In the user-level list, an edit
     * moves the entry to the end with the new name and a delete removes it; the device-level list
     * loses every entry for the user either way. JSONArray.remove needs API 19, which the
     * annotation reflects. A parse failure leaves that list's preference unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisUser(boolean isEdit) {
        JSONArray jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    if (isEdit) {
                        jsonObject.put("user_name", user_name);
                        jsonArrayUsers.remove(i);
                        jsonArrayUsers.put(jsonObject);
                    } else {
                        jsonObject.put("pause_time", "");
                        jsonArrayUsers.remove(i);
                    }
                }
            }
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 2 " + jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());

        } catch (Exception ex) {
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 3 Error : " + ex.getLocalizedMessage());
        }
        JSONArray jsonArrayDevices = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment : 1 " + jsonArrayDevices);
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    jsonArrayDevices.remove(i);
                    // Steps back after a removal so that the entry which slid into this index is
                    // checked too.
                    i--;
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment: 2 " + jsonArrayDevices);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
        } catch (Exception ex) {

        }

    }

    /**
     * Built-ins and the names Guest and Family keep the pencil hidden. Others show the pencil and
     * lock the field again, so typing is possible only after a tap on the pencil or the field.
     */
    void disableUserName() {
        String currentName = txtUserName.getText().toString();
        if (currentName.equals("Guest") || currentName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
            imgEdit.setVisibility(View.INVISIBLE);
        } else {
            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
        }
    }

    /**
     * GET of the full app list with 15-second timeouts and the stored token; a response with
     * status "ok" goes to processAPICALLAppOnOffData. cancelTask is checked once, before the
     * request.
     */
    class GetAllAppsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {

                String api_url = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().
                        getString(R.string.app_list_get_full_list);
                String complete_url = api_url + api_command;
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                if (cancelTask) {
                } else {
                    strResponse = okHttpHelper.execute();
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        processAPICALLAppOnOffData(strResponse);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UserSettingsFragment GetAllAppsFetchTask : " + e.getLocalizedMessage());
            }

        }
    }


    /**
     * GET of one user's details with user_id as a parameter. On "ok" it rebuilds data and stores
     * the raw response in tbl_OfflineCache under the details URL plus user_id, the key
     * SaveUserDetailsAfterEditTask reads. All errors are swallowed.
     */
    class UserDetailsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().
                        getString(R.string.get_user_info_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                String unique_id = complete_url + user_id;
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("user_id", user_id));


                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                if (cancelTask) {
                } else {
                    strResponse = okHttpHelper.execute();
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        processUserDetailsJson(strResponse, false);
                        ContentValues values = new ContentValues();
                        values.put("unique_id", unique_id);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Receives times picked in ClockWidget; the from extra names the schedule. Bedtime needs both
     * extras, while homework checks only start_time. The form is marked changed, the labels are
     * redrawn and the Empty flags cleared, so turning the schedule off no longer replaces the
     * picked times with defaults. Dial angles are not worked out again here.
     */
    class ClockListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("from")) {
                if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwBedTimeDisabler")) {
                    valueChanged = true;
                    enableSaveButton();
                    if ((intent.getExtras().containsKey("start_time")) && (intent.getExtras().containsKey("end_time"))) {
                        bedtime_start_time = intent.getExtras().getString("start_time");
                        bedtime_end_time = intent.getExtras().getString("end_time");
                        isBedTimeStartEmpty = false;
                        isBedTimeEndEmpty = false;
                        correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);
                    }
                } else if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwHomeworkTimeDisabler")) {
                    valueChanged = true;
                    enableSaveButton();
                    if ((intent.getExtras().containsKey("start_time"))) {
                        homeworktime_start_time = intent.getExtras().getString("start_time");
                        homeworktime_end_time = intent.getExtras().getString("end_time");
                        isHomeWorkTimeStartEmpty = false;
                        isHomeWorkTimeEndEmpty = false;
                        correctHomeworkTimeTo24Hours(homeworktime_start_time, homeworktime_end_time);
                    }
                }
            }
        }
    }

    /**
     * POSTs device_id and user_id as a form. On "ok" it clears the user's delayed-pause entries,
     * removes the user locally through UserListDbInsertFromStringTask, and confirms. Another
     * status shows the server message, a missing status shows a fixed alert, and an exception
     * shows a timeout alert if the fragment is still attached.
     */
    class DeleteUserTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().
                        getString(R.string.delete_old_user_api);


                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("user_id", user_id));


                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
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

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {


                        deleteOREditDelayedPauseforThisUser(false);
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, "delete", user_id));
                        exe.shutdown();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "User deleted successfully");

                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);

                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Delete user failed. Please try again");

                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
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

  // sends the add-user or edit-user request, depending on where the screen was opened from
  class AddUserTask implements Runnable {
    /**
     * Written on the worker thread and read by the UI-thread callbacks; apps_list keeps what was
     * posted so that the cache update can store the same list.
     */
    String strResponse = "", status="", message="", api_command ="", apps_list = "";
    @Override
    public void run() {
      try {
          String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);

              // Edit goes to the edit endpoint; everything else, including
              // "UsersFragment.imgAddUser", goes to the add endpoint.
              if (from.equals("UserDetailsFragment.imgEditUser")) {
                  // check from edit or create

                  api_command = thisActivity.getResources().getString(R.string.edit_old_user_api);
                  Utilities.logI("UserSettings calling editUser API");


              } else {
                  api_command = thisActivity.getResources().getString(R.string.add_new_user_api);
                  Utilities.logI("UserSettings calling createUser API");


              }


          ArrayList<FormDataModel>lstParams = new ArrayList<>();

          JSONArray bed_arr = new JSONArray();
          for(int i=0; i<lstBedtimeEnabledDays.size(); i++)
          {
              if(!lstBedtimeEnabledDays.get(i).equals(""))
                  bed_arr.put(lstBedtimeEnabledDays.get(i));
              // each day is a string in enable_days from above list
          }

          JSONObject bed_time_obj = new JSONObject();
          bed_time_obj.put("enable", bedtime_enable); //add bedtime enabled switch values
          // Times are posted from the labels, so what the user last saw is what is sent, with the
          // midnight and noon words turned back into "12:00 AM" and "12:00 PM".
          String bed_start_time =  lblBedtimeStartTimer.getText().toString();
          String bed_end_time =  lblBedtimeEndTimer.getText().toString();
          bed_start_time =getTimeAsTwelveAMorPM(bed_start_time);
          bed_end_time =getTimeAsTwelveAMorPM(bed_end_time);

          bed_time_obj.put("start_time", bed_start_time);
          bed_time_obj.put("end_time", bed_end_time);
          bed_time_obj.put("enabled_days", bed_arr);

          JSONArray home_arr = new JSONArray();
          for(int i=0; i<lstHomeworkTimeEnabledDays.size(); i++) {
              if (!lstHomeworkTimeEnabledDays.get(i).equals(""))
                  home_arr.put(lstHomeworkTimeEnabledDays.get(i));
              // each day is a string in enable_days from above list
          }
          JSONObject homeworktime_time_obj = new JSONObject();
          homeworktime_time_obj.put("enable", homeworktime_enable); //add homeworktime enabled switch values
          String home_work_start_time =  lblHomeworkTimeStartTimer.getText().toString();
          String home_work_end_time =  lblHomeworkTimeEndTimer.getText().toString();
          home_work_start_time =getTimeAsTwelveAMorPM(home_work_start_time);
          home_work_end_time =getTimeAsTwelveAMorPM(home_work_end_time);

          homeworktime_time_obj.put("start_time", home_work_start_time);
          homeworktime_time_obj.put("end_time", home_work_end_time);
          homeworktime_time_obj.put("enabled_days", home_arr);

          // Edit and add differ only in user_id, which only edit sends. Within each, the
          // picture-or-name test chooses between two lists with the same keys.
          if (from.equals("UserDetailsFragment.imgEditUser"))
          {
            if (profile_picture.equals("") || (user_name.equalsIgnoreCase("family") || user_name.equals("guest"))) {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));

              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = user_id;
              lstParams.add(new FormDataModel("user_id", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));

              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
            else
            {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));

              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = user_id;
              lstParams.add(new FormDataModel("user_id", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));

              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
          }
          else {
            if (profile_picture.equals("") || (user_name.equalsIgnoreCase("family") || user_name.equals("guest"))) {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));


              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));

              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
            else {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));

              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));


              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
          }


          // Apps are sent only for profiles other than A and U that are not built-ins, checked
          // both by displayed name and by user_id.
          if (!getSelectedAgeGroup().equals("A") &&  !getSelectedAgeGroup().equals("U") && !txtUserName.getText().toString().equals("Guest") && !txtUserName.getText().toString().equals("Family") && !user_id.equals("user_0") && !user_id.equals("user_1")) {
            try {
              JSONArray jsonArrayApps = new JSONArray();
              // normalise the stored default apps list into a parsable JSON array
              String defaultapp = FenlalinApplication.getInstance().defaultAppsList.replace("\\", "").replace("[\"{", "[{").replace("}\"]", "}]").replace("\"1\"", "true").replace("\"0\"", "false").replace(",\"{\"name", ",{\"name").replace("}\",{", "},{");
              // Example: ["{\"name\":\"X\",\"normal\":\"1\"}"] loses its backslashes and outer
              // quotes, and "1" becomes true, giving [{"name":"X","normal":true}] so that
              // getBoolean can read it.
              JSONArray jsonArray = new JSONArray(defaultapp);
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject apps_obj = jsonArray.getJSONObject(i);
                JSONObject appToSend = new JSONObject();

                appToSend.put("name", apps_obj.getString("name"));
                // T profiles leave homework out of each posted entry. For others, a missing or
                // non-boolean homework is skipped for that entry.
                if (!getSelectedAgeGroup().equals("T"))
                  try {
                    appToSend.put("homework", apps_obj.getBoolean("homework"));
                  } catch (Exception ex) {
                  }

                appToSend.put("normal", apps_obj.getBoolean("normal"));

                jsonArrayApps.put(appToSend);

              }
              String value = jsonArrayApps.toString();
              lstParams.add(new FormDataModel("apps", value));
              apps_list = jsonArrayApps.toString();


            } catch (Exception e) {
              Utilities.logErrors("AppsToSend Error :  " + e.getLocalizedMessage());
              // If the conversion fails, an empty apps value is still posted.
              String value = "";
              lstParams.add(new FormDataModel("apps", value));
            }
          }

          ArrayList<FormDataModel>lstHeaders = new ArrayList<>();

          String value = "application/x-www-form-urlencoded";
          lstHeaders.add(new FormDataModel("Content-Type", value));

          String value1 = ApplicationPreferences.getToken(thisActivity);
          lstHeaders.add(new FormDataModel("Authorization", value1));

          String value2 = ApplicationPreferences.getDeviceID(thisActivity);
          lstHeaders.add(new FormDataModel("device_id", value2));


          OkHttpHelper okHttpHelper=new OkHttpHelper(thisActivity);
          // 30-second timeouts, twice the 15 seconds used by the fetch and delete tasks.
          okHttpHelper.setConnectionTimeout(30);
          okHttpHelper.setWriteTimeout(30);
          okHttpHelper.setReadTimeout(30);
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
            Utilities.logI("UserSettings edit/createUser API message : " + message);

            if (status.equals("ok")) {


              // The local user list is updated on its own executor with the response and from,
              // without waiting for it.
              ExecutorService exe = Executors.newSingleThreadExecutor();
              exe.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, from ,""));
              exe.shutdown();



              // Edit rewrites the offline cache on the UI thread and then confirms; add only
              // confirms. Each OK button pops the back stack through aprocUserEdit or
              // aprocUserAdd.
              thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // success

                  if (from.equals("UserDetailsFragment.imgEditUser")) {

                    Utilities.logI("UserSettings editUser API status ok");
                    // call edit user

                    SaveUserDetailsAfterEditTask(apps_list);

                    try {
                      DialogHandler appdialog = new DialogHandler();
                      appdialog.Confirm(thisActivity, "", "Changes saved", thisActivity.getResources().getString(R.string.ok), "", aprocUserEdit(), bproc());
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }

                  } else {

                    Utilities.logI("UserSettings createUser API status ok");


                    try {
                      DialogHandler appdialog = new DialogHandler();
                      appdialog.Confirm(thisActivity, "", "New user added", thisActivity.getResources().getString(R.string.ok), "", aprocUserAdd(), bproc());
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }

                  }

                }
              });
            }
            else {
              thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // failure
                  if (message.equals("device not reachable")) {
                    // A "device not reachable" message switches to HomeActivity's offline screen
                    // instead of showing an alert.
                    HomeActivity homeActivity = (HomeActivity)thisActivity;
                    homeActivity.displayOfflineFragment(thisActivity);
                  }
                  else {
                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                  }
                }
              });
            }
          }
          else {
            // A response without status gets a fixed failure alert for the current mode.
            thisActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // failure

                if (from.equals("UserDetailsFragment.imgEditUser")) {
                  Utilities.showAlert(thisActivity, "Edit user failed. Please try again");
                }
                else
                {
                  Utilities.showAlert(thisActivity, "Add user failed. Please try again");
                }

              }
            });
          }




      } catch (Exception e) {
        e.printStackTrace();
        Utilities.logErrors("UserSettings edit/createUser API timeout : " +e.getLocalizedMessage());
        // The timeout alert is shown only while the fragment is attached.
        if (isAdded()) {
          thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // timeout
              Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
            }
          });
        }
      }

    }
  }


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

                // A plain OkHttpClient is used instead of OkHttpHelper, so OkHttp's default
                // timeouts apply.
                OkHttpClient client = new OkHttpClient();

                // One multipart part named profile_picture, with media type image/<extension>,
                // e.g. "image/jpg" for profile_pic.jpg.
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

                Response response = client.newCall(request).execute();

                strResponse = response.body().string();
                // The plain-text reply "No files were uploaded." is treated as a failure before
                // any JSON parsing.
                if (!strResponse.equals("No files were uploaded.")) {
                    JSONObject jsonObj = new JSONObject(strResponse);

                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                        Utilities.logI("UserSettings uploading userImage API response status : " + status);
                        Utilities.logI("UserSettings uploading userImage API response message : " + message);

                        if (status.equals("ok")) {
                            if (jsonObj.has("data")) {

                                // The server's image URL replaces profile_picture, so the next
                                // save posts that URL rather than a local path.
                                profile_picture = jsonObj.getJSONObject("data").getString("image");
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

                            // An error status keeps the cropped picture on screen and shows the
                            // server message.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    } else {
                        // A reply without status puts the guest image back.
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


    /**
     * Dispatches every bound control by view id. Setting taps mostly hide the keyboard, mark the
     * form changed and flip state by reading the view's current tag.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Unsaved changes bring up the save question; otherwise the screen pops without
                // saving.
                case R.id.frmBackArrow:
                    disableUserName();
                    if (valueChanged)
                        actionValuesChanged();
                    else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                // Delete needs internet both here and again in aprocUserDelete.
                case R.id.lblDelete:
                    disableUserName();
                    if (Utilities.haveInternet(thisActivity)) {
                        actionDeleteUser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                    case R.id.lnrBedtimeStartTimer:
                case R.id.lnrBedtimeEndTimer:
                case R.id.lblBedtimeStartTimer:
                case R.id.lblBedtimeEndTimer:
                    // Opens the clock only while the tag is "enabled". The labels supply its
                    // starting times, the bedtime faces are PM on the left and AM on the right,
                    // and the result returns through ClockListener, matched by the from string.
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblBedtimeStartTimer.getText().toString());
                        b.putString("end_time", lblBedtimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        b.putString("right_clock", "AM");
                        b.putString("from", "UserSettingsFragment.vwBedTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.lblSave:
                    disableUserName();
                    Utilities.hideSoftKeyboard(thisActivity);
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        break;
                    }
                   // Save with no change does nothing, even when online.
                   if (valueChanged) {
                        actionAddUser();
                    }
                    break;
                // Unlocks the name for typing with the cursor at the end, and hides the pencil
                // until disableUserName shows it again.
                case R.id.imgEdit:
                    txtUserName.setEnabled(true);
                    txtUserName.requestFocus();
                    txtUserName.setSelection(txtUserName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.INVISIBLE);
                    break;
                // A tap on the field acts like the pencil only on the edit path, while the pencil
                // is visible.
                case R.id.txtUserName:
                    if (from.equals("UserDetailsFragment.imgEditUser") && imgEdit.getVisibility() == View.VISIBLE) {
                        txtUserName.setEnabled(true);
                        txtUserName.requestFocus();
                        try {
                            txtUserName.setSelection(txtUserName.getText().length());
                        } catch (Exception e) {
                        }
                        Utilities.openSoftKeyboard(thisActivity);
                        imgEdit.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Taps on the background close the help popup.
                case R.id.lnrParentTouchHandler:
                    popupWindow.dismiss();
                    break;
                // Changing the picture needs internet, since a cropped picture is uploaded at
                // once.
                case R.id.imgUser:
                    hideKeyboardAndclearFocueonUserName();
                    if(Utilities.haveInternet(thisActivity)) {
                        showImageChooser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.imgAgeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_age_group));
                    break;
                // A tap on the row that is already selected still marks the form changed but does
                // not apply the age defaults again.
                case R.id.lnrPreSchool:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showPreSchoolSelected(true);
                    }
                    break;
                case R.id.lnrElementary:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showElementarySelected(true);
                    }
                    break;
                case R.id.lnrMiddleSchool:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showMiddleSchoolSelected(true);
                    }
                    break;
                case R.id.lnrHighSchool:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showHighSchoolSelected(true);
                    }
                    break;
                case R.id.lnrAdult:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showAdultSelected(true);
                    }
                    break;
                case R.id.lnrUnfiltered:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showUnfilteredSelected(true);
                    }
                    break;
                case R.id.imgSafeSearchInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_safe_search));
                    break;
                case R.id.imgSafeSearchSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnSafeSearch(false);
                    } else {
                        switchOnSafeSearch(true);
                    }
                    break;
                case R.id.imgSafeYoutubeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_safe_youtube));
                    break;
                case R.id.imgSafeYoutubeSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnSafeYouTube(false);
                    } else {
                        switchOnSafeYouTube(true);
                    }
                    break;
                case R.id.imgStoreBrowsingHistoryInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_enable_browsing_history));
                    break;
                case R.id.imgStoreBrowsingHistorySwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnStoreBrowsingHistory(false);
                    } else {
                        switchOnStoreBrowsingHistory(true);
                    }
                    break;
                case R.id.imgAllowTorBrowserSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowTorBrowser(false);
                    } else {
                        switchOnAllowTorBrowser(true);
                    }
                    break;
                case R.id.imgBedTimeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_bedtime));
                    break;
                case R.id.imgBedTimeSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnBedTime(false);
                    } else {
                        switchOnBedTime(true);
                    }
                    break;
                // Day taps mark the form changed before switchDays runs, even when the tap turns
                // the schedule off.
                case R.id.lblBedTimeMonday:
                case R.id.lblBedTimeTuesday:
                case R.id.lblBedTimeWednesday:
                case R.id.lblBedTimeThursday:
                case R.id.lblBedTimeFriday:
                case R.id.lblBedTimeSaturday:
                case R.id.lblBedTimeSunday:
                    valueChanged=true;
                    enableSaveButton();
                    switchDays(v, lstBedtimeEnabledDays, "bedtime");
                    break;
                case R.id.vwBedTimeDisabler:
                    disableUserName();
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblBedtimeStartTimer.getText().toString());
                        b.putString("end_time", lblBedtimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        b.putString("right_clock", "AM");
                        b.putString("from", "UserSettingsFragment.vwBedTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.imgHomeWorkTimeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_homework_time));
                    break;
                case R.id.imgHomeWorkSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnHomeworkTime(false);
                    } else {
                        switchOnHomeworkTime(true);
                    }
                    break;
                case R.id.lblHomeWorkMonday:
                case R.id.lblHomeWorkTuesday:
                case R.id.lblHomeWorkWednesday:
                case R.id.lblHomeWorkThursday:
                case R.id.lblHomeWorkFriday:
                case R.id.lblHomeWorkSaturday:
                case R.id.lblHomeWorkSunday:
                    valueChanged=true;
                    enableSaveButton();
                    switchDays(v, lstHomeworkTimeEnabledDays, "homeworktime");
                    break;
                case R.id.lnrHomeworkTimeStartTimer:
                case R.id.lblHomeworkTimeStartTimer:
                case R.id.lnrHomeworkTimeEndTimer:
                case R.id.lblHomeworkTimeEndTimer:
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblHomeworkTimeStartTimer.getText().toString());
                        b.putString("end_time", lblHomeworkTimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        // Homework uses PM on both faces, unlike bedtime's PM to AM.
                        b.putString("right_clock", "PM");
                        b.putString("from", "UserSettingsFragment.vwHomeworkTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.vwHomeworkTimeDisabler:
                    disableUserName();
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblHomeworkTimeStartTimer.getText().toString());
                        b.putString("end_time", lblHomeworkTimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        b.putString("right_clock", "PM");
                        b.putString("from", "UserSettingsFragment.vwHomeworkTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                // Needs an age group, clears the application's isAppUpdated flag, and opens
                // AppOnOffFragment with data, the names and the current age code; the two bundles
                // differ only in type.
                case R.id.rytAppOnOff:
                case R.id.llAppOnOffImages:
                    hideKeyboardAndclearFocueonUserName();
                    if (getSelectedAgeGroup().length()==0) {
                        Utilities.showAlert(thisActivity, "Please select user's age profile");
                        break;
                    }

                    FenlalinApplication.getInstance();
                    FenlalinApplication.isAppUpdated=false;
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    AppOnOffFragment userAppOnOffFragment = new AppOnOffFragment();
                    if (from.equals("UserDetailsFragment.imgEditUser")) {
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        b.putSerializable("hsUserNames", hsUserNames);
                        b.putSerializable("from", "UserSettingsFragment.rytAppOnOff");
                        b.putSerializable("type", "imgEditUser");
                        b.putSerializable("ageProfile",getSelectedAgeGroup());
                        userAppOnOffFragment.setArguments(b);
                     } else {
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        b.putSerializable("hsUserNames", hsUserNames);
                        b.putSerializable("from", "UserSettingsFragment.rytAppOnOff");
                        b.putSerializable("type", "imgAddUser");
                        b.putSerializable("ageProfile", getSelectedAgeGroup());
                        userAppOnOffFragment.setArguments(b);
                    }
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // replace with addToBackStack lets back return here, where onCreateView reuses
                    // v and init sees the oldInstance mark.
                    transaction.replace(R.id.frmRoot, userAppOnOffFragment, "AppOnOffFragment");
                    transaction.addToBackStack("AppOnOffFragment");
                    transaction.commit();
                    break;
                case R.id.imgAppOnOffInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_apponoff));
                    break;
                case R.id.imgAllowVpnInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_is_vpn_allowed));
                    break;
                // Flips VPN permission by the current tag, like the other switches.
                case R.id.imgAllowVpnSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowVpn(false);
                    } else {
                        switchOnAllowVpn(true);
                    }
                    break;
            }
        }
    }
}
