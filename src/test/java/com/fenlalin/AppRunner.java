package com.fenlalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalin.activities.SplashActivity;
import com.fenlalin.standin.ApiServer;
import com.fenlalin.utils.FenlalinApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the system would under Robolectric: starts the stand-in API server, launches
 * the launcher activity, and starts each activity that the running ones ask for.
 */
public class AppRunner {
    /** The activities started so far, in order; the last one is on top. */
    public final List<Activity> started = new ArrayList<>();

    /**
     * Starts the stand-in server and SplashActivity, then follows the app until it settles. The
     * app's static flags start as declared, as in a new process (Robolectric keeps them in one JVM).
     */
    public Activity launch() {
        ApiServer.start();
        FenlalinApplication.isSpeedTestDone = false;
        FenlalinApplication.isAppUpdated = false;
        FenlalinApplication.isAppUpdatedforSaveButton = false;
        FenlalinApplication.isDeviceUpdated = false;
        FenlalinApplication.isUSerFragmentRefresh = false;
        FenlalinApplication.isNewDeviceConnectedIsManaged = false;
        FenlalinApplication.defaultAppsList = "";
        FenlalinApplication.isVideoLinkAvailable = "";
        FenlalinApplication.selectedUserId = "0";
        started.add(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Splash hands over after its database work and two seconds, which a busy machine stretches.
        until(() -> !(top() instanceof SplashActivity), 15000);
        return settle(8000);
    }

    /**
     * Runs the main looper (and the app's worker threads, which run for real) until no new
     * activity has been asked for during a quiet second or the time is up; starts each one asked
     * for from its Intent. Returns the activity on top.
     */
    public Activity settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2500) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started.add(start(next));
                quietSince = System.currentTimeMillis();
            } else {
                SystemClock.sleep(50);
                try { Thread.sleep(50); } catch (InterruptedException e) { break; }
            }
        }
        return top();
    }

    /**
     * Runs the main looper and the worker threads until the probe gives a value that is neither
     * null nor false, starting the activities asked for meanwhile; fails after maxMillis.
     */
    public <T> T until(Callable<T> probe, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) started.add(start(next));
            T value;
            try {
                value = probe.call();
            } catch (Exception e) {
                value = null;
            }
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in " + maxMillis + " ms");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /**
     * What a finished setup leaves on the stand-in: an account with a verified email and a router
     * of its own, new to the stand-in (so its home starts as the seed describes it), paired; its id
     * is then ROUTER_ID. Returns the account's token.
     */
    public static String pairedAccount(String email, String password) throws Exception {
        ApiServer.start();
        JSONObject session = call("POST", "users_signup", null, new JSONObject().put("name", "Parent").put("email", email)
                .put("password", password).put("mobile_device_type", "android").put("app_version", "1.0"));
        String token = session.getString("token");
        call("POST", "email_verification", null, new JSONObject().put("email", email)
                .put("email_verification_code", ApiServer.verificationCode(email)));
        ROUTER_ID = String.format("F3A1C0DE%04X", ++routers);
        call("PUT", "users_pairing", token, new JSONObject().put("device_id", ROUTER_ID).put("mobile_device_type", "android"));
        return token;
    }

    /** The router of the account that pairedAccount made last. */
    public static String ROUTER_ID = "";
    private static int routers;

    /** Calls the stand-in API as the app does (JSON body of strings, raw token). */
    public static JSONObject call(String method, String command, String token, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + ApiServer.PORT + "/rest/" + command).openConnection();
        http.setRequestMethod(method);
        if (token != null) http.setRequestProperty("Authorization", token);
        http.setRequestProperty("Content-Type", "application/json");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(http);
    }

    /** A GET on the stand-in, as the app makes it (raw token). */
    public static JSONObject get(String commandAndQuery, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + ApiServer.PORT + "/rest/" + commandAndQuery).openConnection();
        http.setRequestProperty("Authorization", token);
        return read(http);
    }

    /** The stand-in's JSON answer ({} when empty). */
    private static JSONObject read(HttpURLConnection http) throws Exception {
        try (InputStream in = http.getInputStream()) {
            java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /** Launches the app and signs in from the Landing screen as a person would; returns the top activity. */
    public Activity signIn(String email, String password) {
        launch();
        return logIn(email, password);
    }

    /** Signs in from the Landing screen on top as a person would; returns the top activity. */
    public Activity logIn(String email, String password) {
        top().findViewById(R.id.lblLogIn).performClick();
        until(() -> top().findViewById(R.id.lblSignIn), 5000);
        ((TextView) top().findViewById(R.id.txtUserName)).setText(email);
        ((TextView) top().findViewById(R.id.txtPassword)).setText(password);
        top().findViewById(R.id.lblSignIn).performClick();
        return settle(15000);
    }

    public Activity top() {
        return started.get(started.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first TextView in the tree under view that shows exactly this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the TextViews that are shown, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /**
     * The newest showing dialog whose view id shows text (any text when null), or null. Not simply the
     * latest dialog: the loader's dialog comes up a post after its request, so after a quick answer's alert.
     */
    public static Dialog dialog(int id, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null && (text == null || text.equals(((TextView) v).getText().toString()))) return dialogs.get(i);
        }
        return null;
    }

    /** The app's alert or confirmation (its message in lblHeader) on screen, or null. */
    public static Dialog alertDialog() {
        return dialog(R.id.lblHeader, null);
    }

    /** The message of the alert on screen, or null. */
    public static String alertText() {
        Dialog d = alertDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.lblHeader)).getText().toString();
    }

    /** The texts of the dialogs now showing. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) texts.addAll(visibleTexts(d.getWindow().getDecorView()));
        return texts;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
