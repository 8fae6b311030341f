/*
 * Drives the Users tab end to end under Robolectric. Each test pairs a fresh account with the
 * router on the local API server, signs in through the UI, taps and drags views, then checks both
 * the screen and the router's state read back over HTTP. The fixture helpers find views by id or
 * by their visible text, wait with AppRunner.until, and let the app's follow-up work run with
 * settle after every tap. The token and router fields set by claimRouter feed every server query
 * in the last region, so claimRouter must run before any of them; app is set by signInToUsers and
 * must exist before any view helper is used.
 */
package com.fenlalin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlalin.activities.MainActivity;
import com.fenlalin.standin.ApiServer;
import com.fenlalin.utils.ApplicationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Users tab: the users of the home, their pauses, details, browsing history, settings and apps. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    //region jobs

    @Test
    public void theListShowsEachUserWithItsDeviceCountOrPause() throws Exception {
        // Every test in this class signs in with a different address, so none sees the users
        // another test paused, renamed or deleted.
        openUsers("users-list@example.com");
        List<String> texts = shown();
        // containsAll needs each string exactly; "Paused" is the label that takes the place of a
        // device count for a paused user, as the pause test checks on lblDeviceCount.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Liam", "Paused", "Emma", "2 devices", "Family", "3 devices")));
        // the first user (the last added) is selected: its devices are listed
        assertTrue(texts.toString(), texts.contains("Xbox"));
    }

    @Test
    public void selectingAUserShowsItsDevices() throws Exception {
        openUsers("users-select@example.com");
        // Tapping a tile that is not selected selects it, so the device list switches from the
        // first user's to Emma's and the Xbox is no longer listed.
        tap(tile("Emma"));
        List<String> texts = shown();
        assertTrue(texts.toString(), texts.contains("Emma's iPad") && texts.contains("Emma's laptop"));
        assertFalse(texts.toString(), texts.contains("Xbox"));
    }

    @Test
    public void pausingAUserNowPausesItOnTheRouter() throws Exception {
        openUsers("users-pause@example.com");
        tap(tile("Emma"));
        // On an active user the pause button opens a dialog of timing choices; lblNow pauses at
        // once.
        tap(tile("Emma").findViewById(R.id.imgPauseResume));
        tap(dialogView(R.id.lblNow));
        // Both the router's record and the tile label are polled, since the app changes them after
        // the tap has returned.
        app.until(() -> "paused".equals(user("user_2").getString("internet_status")), 10000);
        app.until(() -> "Paused".equals(label(tile("Emma"), R.id.lblDeviceCount)), 10000);
    }

    @Test
    public void pausingAUserIn5MinutesCountsDownAndLeavesItActive() throws Exception {
        openUsers("users-delayed@example.com");
        tap(tile("Family"));
        tap(tile("Family").findViewById(R.id.imgPauseResume));
        // Choosing In 5 minutes only starts a countdown; tapping the button again while it runs
        // shows the countdown dialog instead of the choices.
        tap(dialogView(R.id.lblIn5Minutes));
        tap(tile("Family").findViewById(R.id.imgPauseResume));
        String countdown = String.join(" ", AppRunner.dialogTexts());
        // The pattern accepts 4:00 to 4:59, since some seconds pass between the choice and the
        // dialog; the joined texts also carry the dialog's three buttons in order.
        assertTrue(countdown, countdown.matches("Family will be paused in 4:[0-5][0-9] minutes\\. OK Cancel Pause"));
        // user_1 is Family on the router, which must still be active while the countdown runs.
        assertEquals("active", user("user_1").getString("internet_status"));
    }

    @Test
    public void resumingAPausedUserResumesItOnTheRouter() throws Exception {
        openUsers("users-resume@example.com");
        // Liam starts paused, so the same button resumes him straight away with no timing dialog;
        // user_3 is his id on the router.
        tap(tile("Liam").findViewById(R.id.imgPauseResume));
        app.until(() -> "active".equals(user("user_3").getString("internet_status")), 10000);
        // Liam's Xbox stays paused on its own
        app.until(() -> "1 paused".equals(label(tile("Liam"), R.id.lblDeviceCount)), 10000);
    }

    @Test
    public void userDetailsShowTheUserAndItsBrowsingHistory() throws Exception {
        openUsers("users-details@example.com");
        // openDetails may tap twice: once to select Emma, once to open her details.
        openDetails("Emma");
        List<String> texts = shown();
        // The expected texts come from the seeded home: Emma's age profile, device count, online
        // state and the entries of her browsing history with a visit time.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Emma", "Toddler", "2 devices", "Online",
                "www.wikipedia.org", "Today 3:12 PM", "www.khanacademy.org")));
    }

    @Test
    public void blockingASiteFromTheHistoryBlocksItForTheUser() throws Exception {
        openUsers("users-block@example.com");
        openDetails("Emma");
        // Tapping a history row opens its actions; ll_history_block is the block action for that
        // row.
        tap(historyRow("www.wikipedia.org"));
        tap(app.top().findViewById(R.id.ll_history_block));
        app.until(() -> site("user_2", "www.wikipedia.org").getBoolean("is_blocked"), 10000);
        // The "Blocked" text is looked for only among that row's own texts, not the whole screen.
        app.until(() -> AppRunner.visibleTexts(historyRow("www.wikipedia.org")).contains("Blocked"), 10000);
    }

    @Test
    public void unblockingABlockedSiteUnblocksIt() throws Exception {
        openUsers("users-unblock@example.com");
        openDetails("Emma");
        RecyclerView history = app.top().findViewById(R.id.rvHistory);
        // row() only searches children the RecyclerView has laid out, so the list is scrolled to
        // position 3 to bring the free-skins.example row into view before it can be found.
        history.scrollToPosition(3);
        app.until(() -> historyRow("free-skins.example"), 5000);
        tap(historyRow("free-skins.example"));
        // A row that is already blocked offers Unblock in place of Block.
        assertTrue(shown().toString(), shown().contains("Unblock this site"));
        tap(app.top().findViewById(R.id.ll_history_unblock));
        app.until(() -> !site("user_2", "free-skins.example").getBoolean("is_blocked"), 10000);
    }

    @Test
    public void hidingASiteRemovesItFromTheHistory() throws Exception {
        openUsers("users-hide@example.com");
        openDetails("Emma");
        tap(historyRow("www.khanacademy.org"));
        tap(app.top().findViewById(R.id.ll_history_hide));
        app.until(() -> site("user_2", "www.khanacademy.org") == null, 10000);
        // The kept wikipedia row is checked too, so an emptied or unloaded list cannot pass.
        app.until(() -> historyRow("www.khanacademy.org") == null && historyRow("www.wikipedia.org") != null, 10000);
    }

    @Test
    public void clearingTheHistoryEmptiesIt() throws Exception {
        openUsers("users-clear@example.com");
        openDetails("Emma");
        tap(app.top().findViewById(R.id.lblClearHistory));
        // The confirmation text, including its space before the question mark, is matched exactly.
        assertTrue(AppRunner.dialogTexts().toString(), AppRunner.dialogTexts().contains("Would you like to clear Browsing History ?"));
        tap(dialogView(R.id.lblOK));
        // history() reads user_2's list from the router, so length 0 means the server cleared it,
        // not only the screen.
        app.until(() -> history("user_2").length() == 0, 10000);
        app.until(() -> shown().contains("No history found"), 10000);
    }

    @Test
    public void clearingTheHistoryOnceTheServerEndedTheSessionSignsOut() throws Exception {
        openUsers("users-clear-revoked@example.com");
        openDetails("Emma");
        // Logs out on the server with the token the app itself stored, so the clear request that
        // follows is sent with a session the server has ended.
        AppRunner.call("DELETE", "users_logout", ApplicationPreferences.getToken(app.top()), new JSONObject());
        tap(app.top().findViewById(R.id.lblClearHistory));
        tap(dialogView(R.id.lblOK));
        // The app is expected to drop back to the landing page and forget its stored token; the
        // timeout is longer than the others to cover the sign-out.
        app.until(() -> app.top() instanceof MainActivity && app.top().getFragmentManager().findFragmentByTag("LandingPageFragment").isVisible(), 15000);
        assertEquals("", ApplicationPreferences.getToken(app.top()));
    }

    @Test
    public void addingAUserWithABedtimeSetOnTheClock() throws Exception {
        openUsers("users-add@example.com");
        Activity home = app.top();
        tap(home.findViewById(R.id.imgAddUser));
        tap(home.findViewById(R.id.imgEdit));
        ((TextView) home.findViewById(R.id.txtUserName)).setText("Noah");
        // lnrElementary picks the age profile the router stores as "E".
        tap(home.findViewById(R.id.lnrElementary));
        tap(home.findViewById(R.id.imgBedTimeSwitch));
        tap(home.findViewById(R.id.lblBedtimeStartTimer));
        // The start timer opens a clock dialog; dragging its thumb from the 9 to the 8 hour mark
        // gives 8:00, which the dialog's Save writes back as 8:00 PM on the form.
        drag(dialogView(R.id.csrTime), 9, 8);
        tap(dialogView(R.id.lblSave));
        assertEquals("8:00 PM", label(home, R.id.lblBedtimeStartTimer));
        // The form's own Save sends the new user; the success dialog must be closed before the
        // list shows Noah.
        tap(home.findViewById(R.id.lblSave));
        app.until(() -> AppRunner.dialogTexts().contains("New user added"), 10000);
        tap(dialogView(R.id.lblOK));
        app.until(() -> tile("Noah"), 10000);

        // The router is expected to give the new user the id user_4.
        JSONObject noah = user("user_4");
        assertEquals("Noah", noah.getString("user_name"));
        assertEquals("E", noah.getString("age_profile"));
        JSONObject bedtime = noah.getJSONObject("bed_time");
        assertTrue(bedtime.getBoolean("enable"));
        assertEquals("8:00 PM", bedtime.getString("start_time"));
        // The end time was never touched, so 6:00 AM is the form's preset bedtime end.
        assertEquals("6:00 AM", bedtime.getString("end_time"));
    }

    @Test
    public void editingAUserRenamesItAndSetsItsHomeworkTime() throws Exception {
        openUsers("users-edit@example.com");
        openSettings("Liam");
        Activity home = app.top();
        tap(home.findViewById(R.id.imgEdit));
        ((TextView) home.findViewById(R.id.txtUserName)).setText("William");
        tap(home.findViewById(R.id.imgHomeWorkSwitch));
        tap(home.findViewById(R.id.lblHomeworkTimeEndTimer));
        // Switching homework on and dragging the end timer from the 5 to the 6 hour mark sets its
        // end to 6:00 PM; the 3:30 PM start is left as the form had it.
        drag(dialogView(R.id.csrTime), 5, 6);
        tap(dialogView(R.id.lblSave));
        tap(home.findViewById(R.id.lblSave));
        app.until(() -> AppRunner.dialogTexts().contains("Changes saved"), 10000);
        tap(dialogView(R.id.lblOK));
        // Waiting for the details screen to show the new name means the save has come back before
        // the router is queried.
        app.until(() -> "William".equals(label(app.top(), R.id.lblUserName)), 5000);

        JSONObject liam = user("user_3");
        assertEquals("William", liam.getString("user_name"));
        JSONObject homework = liam.getJSONObject("work_time");
        assertTrue(homework.getBoolean("enable"));
        assertEquals("3:30 PM", homework.getString("start_time"));
        assertEquals("6:00 PM", homework.getString("end_time"));
    }

    @Test
    public void deletingAUserRemovesIt() throws Exception {
        openUsers("users-delete@example.com");
        openSettings("Emma");
        tap(app.top().findViewById(R.id.lblDelete));
        assertTrue(AppRunner.dialogTexts().toString(), AppRunner.dialogTexts().contains("Are you sure you want to delete user?"));
        // After OK the router no longer has user_2 by the time the success dialog is up, which is
        // why user() is checked before that dialog is closed.
        tap(dialogView(R.id.lblOK));
        app.until(() -> AppRunner.dialogTexts().contains("User deleted successfully"), 10000);
        assertNull(user("user_2"));
        tap(dialogView(R.id.lblOK));
        // Checking that Liam is still listed keeps an empty or unloaded list from passing.
        app.until(() -> tile("Liam") != null && tile("Emma") == null, 10000);
    }

    @Test
    public void aPictureTakenWithTheCameraIsCroppedAndUploadedAsTheUsersPicture() throws Exception {
        openUsers("users-camera@example.com");
        openSettings("Emma");
        Activity home = app.top();
        // the phone's storage is there and the person has let the app use the camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Item 0 of the picture chooser is the camera; the Intent returned is the one the app
        // started, read back from Robolectric's shadow application.
        Intent capture = choosePicture(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its photo where the app asked
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing a JPEG to that Uri plays the camera's part, since the app reads the photo from
        // there.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result comes back with no data Intent, as the photo already sits at
        // EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndReturn(home);
        tap(home.findViewById(R.id.lblSave));
        // The longer timeout covers the crop result and the picture upload before Save reports.
        app.until(() -> AppRunner.dialogTexts().contains("Changes saved"), 15000);

        String picture = user("user_2").getString("profile_picture");
        // Any port is accepted; the name must be picture-, digits, then .jpg on the local server's
        // /rest/files path.
        assertTrue(picture, picture.matches("http://localhost:\\d+/rest/files/picture-\\d+\\.jpg"));
        byte[] jpeg = download(picture);
        // The picture is fetched back and must start with 0xFF 0xD8, the JPEG start-of-image
        // marker, so real JPEG bytes were uploaded.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void aPictureFromTheGalleryGoesToTheCropScreenAsACopy() throws Exception {
        openUsers("users-gallery@example.com");
        openSettings("Emma");
        Activity home = app.top();
        // Only read storage is granted here; item 1 of the chooser is the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = choosePicture(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(home.getCacheDir(), "beach.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file in the app's cache dir comes back as a file Uri in the result's data, as
        // a gallery pick would.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.until(() -> app.top() instanceof eu.janmuller.android.simplecropimage.CropImage, 5000);
        // the crop screen works on a copy of the picture in the external cache, not on the pick
        File copy = new File(app.top().getIntent().getStringExtra("image-path"));
        assertEquals(home.getExternalCacheDir(), copy.getParentFile());
        assertTrue(copy.length() > 0);
        // (Robolectric's ImageDecoder can't show the cropped picture from its content Uri, which
        // this path does next; the camera path's test covers the crop result and the upload.)
    }

    @Test
    public void appOnOffSavesAnAppsHomeworkFlagWithTheUser() throws Exception {
        openUsers("users-apps@example.com");
        openSettings("Liam");
        Activity home = app.top();
        // rytAppOnOff opens the user's app list, where Liam's Fortnite starts as Always Block.
        tap(home.findViewById(R.id.rytAppOnOff));
        assertEquals("Always Block", label(appRow("Fortnite"), R.id.lblAppStatus));
        tap(appRow("Fortnite"));
        tap(home.findViewById(R.id.imgallowduringHomeworkSwitch));
        // Turning on allow during homework in Fortnite's detail and going back changes its status
        // line.
        tap(home.findViewById(R.id.frmBackArrow));
        assertEquals("Allowed During Homework Time", label(appRow("Fortnite"), R.id.lblAppStatus));
        // A second back returns to the settings screen, whose Save sends the apps along with the
        // user.
        tap(home.findViewById(R.id.frmBackArrow));
        tap(home.findViewById(R.id.lblSave));
        app.until(() -> AppRunner.dialogTexts().contains("Changes saved"), 10000);

        // Homework true and normal false are the stored form of the status shown as Allowed During
        // Homework Time.
        JSONObject fortnite = app(user("user_3"), "Fortnite");
        assertTrue(fortnite.getBoolean("homework"));
        assertFalse(fortnite.getBoolean("normal"));
    }

    //endregion

    //region rules

    @Test
    public void aNewUserNeedsAFreeNameAndAnAgeProfile() throws Exception {
        openUsers("users-form@example.com");
        Activity home = app.top();
        tap(home.findViewById(R.id.imgAddUser));
        TextView name = home.findViewById(R.id.txtUserName);
        tap(home.findViewById(R.id.imgEdit));
        name.setText("emma");
        // Checks come in this order: a name already taken (here differing from Emma only in case),
        // a name of spaces only, then no age group; save() returns each alert and closes it.
        assertEquals("User name already exists", save());
        name.setText("  ");
        assertEquals("Please enter username", save());
        name.setText("Olivia");
        assertEquals("Please select age group", save());
        // Opening the apps list also needs an age profile first.
        tap(home.findViewById(R.id.rytAppOnOff));
        assertEquals("Please select user's age profile", lastAlert());
        // The seeded home's four users are still four, so no refused save added one.
        assertEquals(4, users().length());
    }

    @Test
    public void aNewUsersAppsStartFromTheFullListByAgeProfile() throws Exception {
        openUsers("users-newapps@example.com");
        Activity home = app.top();
        tap(home.findViewById(R.id.imgAddUser));
        tap(home.findViewById(R.id.lnrMiddleSchool));
        tap(home.findViewById(R.id.rytAppOnOff));
        // Waiting for Tumblr's row means the full list has loaded before the statuses are read.
        app.until(() -> appRow("Tumblr"), 10000);
        // With the middle-school profile the defaults are Always Allow for YouTube and Allowed
        // During Normal Time for Instagram and Fortnite.
        assertEquals("Always Allow", label(appRow("YouTube"), R.id.lblAppStatus));
        assertEquals("Allowed During Normal Time", label(appRow("Instagram"), R.id.lblAppStatus));
        assertEquals("Allowed During Normal Time", label(appRow("Fortnite"), R.id.lblAppStatus));
    }

    @Test
    public void fiftyUsersIsTheMost() throws Exception {
        String email = "users-max@example.com";
        claimRouter(email);
        for (int i = 0; i < 46; i++)
            AppRunner.call("POST", "add_new_user", token, new JSONObject().put("device_id", router).put("name", "Child " + i).put("age_profile", "E"));
        signInToUsers(email);
        tap(app.top().findViewById(R.id.imgAddUser));
        assertEquals("You have reached the maximum number of users.", lastAlert());
        // The add button then only alerts, and no UserSettingsFragment is opened.
        assertNull(app.top().getFragmentManager().findFragmentByTag("UserSettingsFragment"));
    }

    @Test
    public void whileTheWholeNetworkIsPausedAUserCantBePaused() throws Exception {
        String email = "users-allpaused@example.com";
        claimRouter(email);
        // Pauses the whole network through the API with scope all, before the app signs in.
        AppRunner.call("POST", "internet_pause", token, new JSONObject().put("device_id", router).put("action", "pause").put("scope", "all"));
        signInToUsers(email);
        tap(tile("Emma"));
        tap(tile("Emma").findViewById(R.id.imgPauseResume));
        assertEquals("The internet is paused for the whole network. Resume it first.", lastAlert());
        // The app refuses with an alert, so Emma stays active on the router.
        assertEquals("active", user("user_2").getString("internet_status"));
    }

    @Test
    public void theDetailsScreenPausesAnActiveUserAndResumesAPausedOne() throws Exception {
        openUsers("users-detailspause@example.com");
        openDetails("Emma");
        tap(app.top().findViewById(R.id.imgPauseResume));
        tap(dialogView(R.id.lblNow));
        app.until(() -> "paused".equals(user("user_2").getString("internet_status")), 10000);
        // now paused, the same button resumes at once
        app.until(() -> "paused".equals(app.top().findViewById(R.id.imgPauseResume).getTag(R.id.imgPauseResume)), 5000);
        tap(app.top().findViewById(R.id.imgPauseResume));
        app.until(() -> "active".equals(user("user_2").getString("internet_status")), 10000);
    }

    @Test
    public void theEmptyHistorySaysWhyForUsersWithoutIt() throws Exception {
        openUsers("users-nohistory@example.com");
        openDetails("Family");
        // Family has history turned off; Guest, reached after going back and scrolling, is
        // unfiltered, and each gets its own empty-history message.
        app.until(() -> shown().contains("Browsing history is turned off for this user."), 10000);
        tap(app.top().findViewById(R.id.frmBackArrow));
        app.until(() -> tile("Family"), 5000);
        ((RecyclerView) app.top().findViewById(R.id.rvUserList)).scrollToPosition(3);
        app.until(() -> tile("Guest"), 5000);
        openDetails("Guest");
        app.until(() -> shown().contains("Browsing history is not kept for unfiltered users."), 10000);
    }

    @Test
    public void savingAUserDeletedMeanwhileShowsTheRoutersAnswer() throws Exception {
        openUsers("users-gone@example.com");
        openSettings("Emma");
        // another parent's phone deletes Emma
        AppRunner.call("POST", "delete_old_user", token, new JSONObject().put("device_id", router).put("user_id", "user_2"));
        tap(app.top().findViewById(R.id.imgAllowVpnSwitch));
        tap(app.top().findViewById(R.id.lblSave));
        // The dialog shows the router's own answer for a user it no longer has.
        app.until(() -> AppRunner.dialogTexts().contains("User not found"), 10000);
    }

    //endregion

    //region fixture

    static final String PASSWORD = "secret123";

    /**
     * Set by signInToUsers; every view helper reads the top activity through it.
     */
    AppRunner app;
    /**
     * Set by claimRouter: token authorizes every server request below, and router is the id used
     * in their paths and in the setup calls.
     */
    String token, router;

    /**
     * A verified account that has paired a router of its own (so each test starts from the seed
     * home, whatever the other tests did to theirs).
     */
    void claimRouter(String email) throws Exception {
        // The account is made and paired before the app starts, so the app signs in to a home that
        // already exists.
        token = AppRunner.pairedAccount(email, PASSWORD);
        router = AppRunner.ROUTER_ID;
    }

    /** Signs in through the app and opens the Users tab. */
    void signInToUsers(String email) {
        app = new AppRunner();
        app.signIn(email, PASSWORD);
        app.top().findViewById(R.id.lnrUsers).performClick();
        // Waits until the user list has at least one child, so callers can look tiles up at once.
        app.until(() -> ((RecyclerView) app.top().findViewById(R.id.rvUserList)).getChildCount() > 0, 15000);
    }

    void openUsers(String email) throws Exception {
        claimRouter(email);
        signInToUsers(email);
    }

    /** Taps the user's tile until its details open (the first tap selects an unselected user). */
    void openDetails(String name) {
        tap(tile(name));
        // lblUserName exists only once details are open; when the first tap merely selected the
        // user, a second tap opens them.
        if (app.top().findViewById(R.id.lblUserName) == null) tap(tile(name));
        app.until(() -> name.equals(label(app.top(), R.id.lblUserName)), 5000);
    }

    void openSettings(String name) {
        openDetails(name);
        tap(app.top().findViewById(R.id.imgEditUser));
        app.until(() -> app.top().findViewById(R.id.lblSave), 5000);
        // After Save appears, a further settle lets the screen finish loading before its fields
        // are touched.
        app.settle(1000);
    }

    void tap(View view) {
        view.performClick();
        // performClick runs the handler at once; settle then gives the app's follow-up work time
        // to run before the next step.
        app.settle(1000);
    }

    List<String> shown() {
        return AppRunner.visibleTexts(app.top().getWindow().getDecorView());
    }

    static String label(Object in, int id) {
        // Takes an Activity or a View to search in; returns null when the id is not there,
        // otherwise the view is read as a TextView.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The item of a list whose texts include text, or null. */
    static View row(RecyclerView list, String text) {
        if (list == null) return null;
        // Only the children the RecyclerView has laid out are searched, so rows scrolled out of
        // view are not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppRunner.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    View tile(String name) {
        return row(app.top().findViewById(R.id.rvUserList), name);
    }

    View historyRow(String url) {
        return row(app.top().findViewById(R.id.rvHistory), url);
    }

    View appRow(String name) {
        return row(app.top().findViewById(R.id.rvAppsList), name);
    }

    /** Save on the user settings screen; returns the alert it gives. */
    String save() {
        tap(app.top().findViewById(R.id.lblSave));
        // Returns the alert's message, or null when the save showed none.
        return lastAlert();
    }

    /** The message of the alert on screen, which the test then closes. */
    String lastAlert() {
        Dialog alert = AppRunner.alertDialog();
        if (alert == null) return null;
        String message = ((TextView) alert.findViewById(R.id.lblHeader)).getText().toString();
        // Tapping lblOK closes the alert, so a later check sees only the next one.
        tap(alert.findViewById(R.id.lblOK));
        return message;
    }

    static View dialogView(int id) {
        // AppRunner.dialog finds the dialog holding this id, and the view is then looked up in it.
        return AppRunner.dialog(id, null).findViewById(id);
    }

    /** Drags a thumb of a clock dial from one hour mark to another, as a finger does. */
    void drag(View dial, int fromHour, int toHour) {
        long t = SystemClock.uptimeMillis();
        float[] from = hourMark(dial, fromHour);
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Sends a down at the start mark, four moves a quarter of the way each, then an up at the
        // end mark, 20 ms apart in event time; for 9 to 8 the moves fall at 8.75, 8.5, 8.25 and 8.
        for (int step = 1; step <= 4; step++) {
            float[] p = hourMark(dial, fromHour + (toHour - fromHour) * step / 4.0);
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        float[] to = hourMark(dial, toHour);
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to[0], to[1], 0));
        app.settle(500);
    }

    /** Where an hour mark lies on the dial's ring (12 at the top, clockwise). */
    static float[] hourMark(View dial, double hour) {
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
        // The radius is half the dial's smaller side less 15dp, so the point sits just inside its
        // edge.
        float r = Math.min(dial.getWidth(), dial.getHeight()) / 2f - 15 * dial.getResources().getDisplayMetrics().density;
        // Angle is 270 degrees plus 30 per hour; with y growing downward, hour 12 gives 630
        // degrees, the same as 270, i.e. (cx, cy - r) at the top, and hour 3 gives 360, i.e. (cx +
        // r, cy) on the right; fractional hours fall between marks.
        double a = Math.toRadians(270 + hour * 30);
        return new float[]{(float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a))};
    }

    /** Taps the picture and the chooser's item; returns the Intent the app sends to the camera or gallery. */
    Intent choosePicture(int item) {
        app.top().findViewById(R.id.imgUser).performClick();
        // idle() runs the main looper so the chooser dialog is up before its item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Saves on the crop screen the app opened and hands its result back, as the system does. */
    void cropAndReturn(Activity home) {
        app.until(() -> app.top() instanceof eu.janmuller.android.simplecropimage.CropImage, 5000);
        Activity crop = app.top();
        crop.findViewById(R.id.save).performClick();
        ShadowActivity cropped = shadowOf(crop);
        // The result is delivered against the crop screen's own Intent, which Robolectric matches
        // to the app's earlier start for result, with the code and data the crop screen set.
        shadowOf(home).receiveResult(crop.getIntent(), cropped.getResultCode(), cropped.getResultIntent());
        app.settle(3000);
    }

    static Bitmap photo() {
        // A small bitmap of one colour is enough: both picture tests only need it to compress to
        // valid JPEG bytes.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        return photo;
    }

    //endregion

    //region the stand-in's state

    /** The user as the router now has it, or null when there is none. */
    JSONObject user(String userId) throws Exception {
        JSONObject reply = get("get_user_info/" + router + "?user_id=" + userId);
        // A reply whose status is not ok counts as no such user; the delete test relies on this.
        return reply.getString("status").equals("ok") ? reply.getJSONObject("data") : null;
    }

    JSONArray users() throws Exception {
        return get("get_user_and_device_list/" + router).getJSONObject("data").getJSONArray("users");
    }

    JSONArray history(String userId) throws Exception {
        // The router id is not part of this path; the user id alone picks the history.
        return get("browser_history_request?type=user_history&user_id=" + userId).getJSONObject("sites").getJSONArray("browser-history");
    }

    JSONObject site(String userId, String url) throws Exception {
        JSONArray sites = history(userId);
        for (int i = 0; i < sites.length(); i++)
            if (sites.getJSONObject(i).getString("url").equals(url)) return sites.getJSONObject(i);
        return null;
    }

    static JSONObject app(JSONObject user, String name) throws Exception {
        JSONArray apps = user.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++)
            if (apps.getJSONObject(i).getString("name").equals(name)) return apps.getJSONObject(i);
        return null;
    }

    JSONObject get(String command) throws Exception {
        // Every command goes to /rest/ on the local ApiServer.PORT, and the reply is read as UTF-8
        // and parsed as one JSON object.
        return new JSONObject(new String(download("http://localhost:" + ApiServer.PORT + "/rest/" + command), "UTF-8"));
    }

    byte[] download(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // The token goes in the Authorization header as it is.
        http.setRequestProperty("Authorization", token);
        // An HTTP error status makes getInputStream throw, so a refused request fails the test
        // rather than returning JSON.
        try (InputStream in = http.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    //endregion
}
