/*
 * Robolectric tests that drive the account flows end to end through AppRunner, with ApiServer
 * answering REST calls on localhost. Each test first sets up accounts by calling the API directly,
 * then taps views and waits with AppRunner.until. until runs the main looper, starts any
 * activities asked for, and polls a probe until it gives a non-null, non-false value. Checks read
 * visible fragment tags, alert messages from lblHeader, saved preferences, and fresh server
 * replies. alertAfter fails if an alert is already showing, so each alert a step raises is closed
 * before the next tap.
 */
package com.fenlalin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.standin.ApiServer;
import com.fenlalin.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    //region start and routing

    @Test
    public void signInWithAPairedRouterOpensHome() throws Exception {
        // Signs up, verifies and pairs a new router over REST before the app starts, so the app
        // signs in to an account that already has a router.
        AppRunner.pairedAccount("parent1@example.com", "secret123");
        // signIn launches from SplashActivity, taps Log In, fills the fields and settles for up to
        // 15 s, then returns whatever activity is on top.
        Activity top = new AppRunner().signIn("parent1@example.com", "secret123");
        assertTrue(top.toString(), top instanceof HomeActivity);
        // The phone keeps no plain password.
        assertFalse(top.getSharedPreferences("key", Context.MODE_PRIVATE).getAll().containsValue("secret123"));
    }

    @Test
    public void signedInWithoutARouterTheAppStartsOnQrSetup() throws Exception {
        // Verified but never paired, so the account has no router.
        verifiedAccount("acct-noroute@example.com", "secret123");
        AppRunner app = new AppRunner();
        app.signIn("acct-noroute@example.com", "secret123");
        assertNotNull(shown(app.top(), "QrCodeSetupFragment"));

        // A second AppRunner relaunches from SplashActivity with the static flags reset but the
        // same preferences. This checks that routing works from the saved session alone.
        Activity top = new AppRunner().launch();
        assertTrue(top.toString(), top instanceof MainActivity);
        assertNotNull(shown(top, "QrCodeSetupFragment"));
    }

    @Test
    public void aSignInWaitingForItsEmailCodeStartsOnTheLandingScreenAgain() throws Exception {
        unverifiedAccount("acct-waiting@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = app.signIn("acct-waiting@example.com", "secret123");
        app.until(() -> shown(main, "EmailValidationFragment"), 10000);
        // Closes the alert that says the code was sent. The relaunch then expects the landing
        // screen, not the code screen.
        closeAlert(app);

        Activity top = new AppRunner().launch();
        assertTrue(top.toString(), top instanceof MainActivity);
        assertNotNull(shown(top, "LandingPageFragment"));
    }

    @Test
    public void whenTheStatusProbeFailsTheNoInternetBannerShows() throws Exception {
        ApiServer.start();
        // The finally block puts the status back, because ApiServer's setting is static and would
        // otherwise still be off for later tests.
        ApiServer.statusReachable(false);
        try {
            AppRunner app = new AppRunner();
            Activity top = app.launch();
            app.until(() -> top.findViewById(R.id.lblNoInternet).isShown(), 10000);
        } finally {
            ApiServer.statusReachable(true);
        }
    }

    @Test
    public void anUnreachableRouterShowsTheOfflineScreenUntilRetryFindsItBack() throws Exception {
        AppRunner.pairedAccount("acct-offline@example.com", "secret123");
        // ROUTER_ID is static and holds the router that the latest pairedAccount call made, so it
        // is read straight after that call.
        String router = AppRunner.ROUTER_ID;
        ApiServer.routerReachable(router, false);
        AppRunner app = new AppRunner();
        Activity home = app.signIn("acct-offline@example.com", "secret123");
        app.until(() -> shown(home, "OfflineFragment"), 15000);

        ApiServer.routerReachable(router, true);
        home.findViewById(R.id.lblRetry).performClick();
        app.until(() -> shown(home, "DashboardFragment"), 15000);
        // findFragmentByTag gives null only once the offline fragment has been removed, not merely
        // hidden.
        assertNull(home.getFragmentManager().findFragmentByTag("OfflineFragment"));
    }

    //endregion

    //region sign up and email verification

    @Test
    public void signUpAsksForTheEmailedCodeAndResendsIt() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = app.launch();
        main.findViewById(R.id.lblCreateAccount).performClick();
        // until accepts any non-null value, so it returns as soon as the sign-up button exists.
        app.until(() -> main.findViewById(R.id.lblSignUp), 5000);
        fillSignUp(main, "New Parent", "acct-newparent@example.com", "secret123", "secret123");
        main.findViewById(R.id.lblSignUp).performClick();

        app.until(() -> shown(main, "EmailValidationFragment"), 15000);
        assertTrue(text(main, R.id.lblEmailInfo).contains("acct-newparent@example.com"));
        // The code the server issued for this email; its 3 digits match the three fields that
        // enterCode fills.
        String code = ApiServer.verificationCode("acct-newparent@example.com");
        assertEquals(3, code.length());
        // The sign-in reply gives email_verified as a string, so it is compared with "false".
        assertEquals("false", signInReply("acct-newparent@example.com", "secret123").getString("email_verified"));

        ((TextView) main.findViewById(R.id.code_first)).setText("9");
        // A digit is typed first so that the next check can show that resending clears the code
        // fields.
        assertEquals(main.getString(R.string.verificationcodeSentToEmail), alertAfter(app, main.findViewById(R.id.lblResendCode)));
        assertEquals("", text(main, R.id.code_first));
    }

    @Test
    public void signUpRulesAndTheServersRefusalAreShown() throws Exception {
        // An existing account, so the last case reaches the server's duplicate-email refusal.
        unverifiedAccount("acct-taken@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = app.launch();
        main.findViewById(R.id.lblCreateAccount).performClick();
        View signUp = app.until(() -> main.findViewById(R.id.lblSignUp), 5000);

        // Each fill breaks one rule and keeps the other fields valid, so each alert names just
        // that rule.
        fillSignUp(main, "", "acct-rules@example.com", "secret123", "secret123");
        assertEquals(main.getString(R.string.please_enter_name), alertAfter(app, signUp));
        fillSignUp(main, "A", "acct-rules@example.com", "secret123", "secret123");
        assertEquals(main.getString(R.string.namelengthInvalid), alertAfter(app, signUp));
        fillSignUp(main, "Al", "not-an-email", "secret123", "secret123");
        assertEquals(main.getString(R.string.please_enter_valid_email_id), alertAfter(app, signUp));
        fillSignUp(main, "Al", "acct-rules@example.com", "12345", "12345");
        // "12345" has 5 characters, below the 6 to 32 range in the message.
        assertEquals(main.getString(R.string.password_should_be_6_to_32_characters), alertAfter(app, signUp));
        fillSignUp(main, "Al", "acct-rules@example.com", "secret123", "secret124");
        assertEquals(main.getString(R.string.please_enter_valid_password_and_confirm_password), alertAfter(app, signUp));
        fillSignUp(main, "Al", "acct-taken@example.com", "secret123", "secret123");
        // This message comes from the server, not from string resources, so it is compared as a
        // literal.
        assertEquals("An account with this email already exists", alertAfter(app, signUp));
        // No code exists for this email, so none of the rejected attempts created an account on
        // the server.
        assertNull(ApiServer.verificationCode("acct-rules@example.com"));
    }

    @Test
    public void signInWithAnUnverifiedEmailSendsACodeThatVerifiesIt() throws Exception {
        unverifiedAccount("acct-unverified@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = app.signIn("acct-unverified@example.com", "secret123");
        Fragment codeScreen = app.until(() -> shown(main, "EmailValidationFragment"), 10000);
        // The fragment's "type" argument records that the code screen was opened from sign-in.
        assertEquals("SignIn", codeScreen.getArguments().getString("type"));
        assertEquals(main.getString(R.string.verificationcodeSentToEmail), closeAlert(app));

        // enterCode puts one digit in each of the three fields.
        enterCode(main, ApiServer.verificationCode("acct-unverified@example.com"));
        main.findViewById(R.id.lblNext).performClick();
        // With the email verified and no router, the app moves on to QR setup.
        app.until(() -> shown(main, "QrCodeSetupFragment"), 15000);
        assertEquals("true", signInReply("acct-unverified@example.com", "secret123").getString("email_verified"));
    }

    @Test
    public void aShortOrWrongCodeIsRefused() throws Exception {
        unverifiedAccount("acct-wrongcode@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = app.signIn("acct-wrongcode@example.com", "secret123");
        app.until(() -> shown(main, "EmailValidationFragment"), 10000);
        closeAlert(app);

        // "12" leaves the third field empty, so the app refuses it before any server call.
        enterCode(main, "12");
        assertEquals(main.getString(R.string.enter_verification_code), alertAfter(app, main.findViewById(R.id.lblNext)));
        String code = ApiServer.verificationCode("acct-wrongcode@example.com");
        // The issued code plus one, mod 1000, padded to three digits. This always differs from the
        // real code and stays three digits, e.g. "041" gives "042" and "999" gives "000".
        enterCode(main, String.format(Locale.US, "%03d", (Integer.parseInt(code) + 1) % 1000));
        assertEquals("The verification code is incorrect", alertAfter(app, main.findViewById(R.id.lblNext)));
        assertNotNull(shown(main, "EmailValidationFragment"));
        // A wrong code leaves the account unverified.
        assertEquals("false", signInReply("acct-wrongcode@example.com", "secret123").getString("email_verified"));
    }

    //endregion

    //region sign in and passwords

    @Test
    public void signInRulesAndAWrongPasswordAreShown() throws Exception {
        verifiedAccount("acct-wrongpass@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = app.launch();
        main.findViewById(R.id.lblLogIn).performClick();
        View signIn = app.until(() -> main.findViewById(R.id.lblSignIn), 5000);

        // Each case breaks one rule in turn, in the order the alerts are checked.
        fillSignIn(main, "", "secret123");
        assertEquals(main.getString(R.string.please_enter_username_email), alertAfter(app, signIn));
        fillSignIn(main, "wrongpass", "secret123");
        assertEquals(main.getString(R.string.please_enter_valid_email_id), alertAfter(app, signIn));
        fillSignIn(main, "acct-wrongpass@example.com", "");
        assertEquals(main.getString(R.string.please_enter_password), alertAfter(app, signIn));
        fillSignIn(main, "acct-wrongpass@example.com", "12345");
        assertEquals(main.getString(R.string.password_should_be_6_to_32_characters), alertAfter(app, signIn));
        fillSignIn(main, "acct-wrongpass@example.com", "secret999");
        // A wrong password reaches the server, and the server's message is compared as a literal.
        assertEquals("Invalid email or password", alertAfter(app, signIn));
        assertNotNull(shown(main, "SigninFragment"));
        // After every failure no session is kept, so the saved token is still "".
        assertEquals("", ApplicationPreferences.getToken(main));
    }

    @Test
    public void forgotPasswordSendsANewOne() throws Exception {
        verifiedAccount("acct-forgot@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = openForgotPassword(app);
        ((TextView) main.findViewById(R.id.txtUserName)).setText("acct-forgot@example.com");
        assertEquals(main.getString(R.string.passwordResetSentToEmail), alertAfter(app, main.findViewById(R.id.lblSubmit)));
        // After the alert closes, the app goes back to the sign-in screen.
        app.until(() -> shown(main, "SigninFragment"), 5000);
        // Signing in with the old password now fails, which shows the server changed it.
        assertEquals("fail", signInReply("acct-forgot@example.com", "secret123").getString("status"));
    }

    @Test
    public void forgotPasswordRulesAndAnUnknownEmailAreShown() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = openForgotPassword(app);
        View submit = main.findViewById(R.id.lblSubmit);
        TextView email = main.findViewById(R.id.txtUserName);

        // Spaces alone are expected to count as an empty field.
        email.setText("  ");
        assertEquals(main.getString(R.string.please_enter_username_email), alertAfter(app, submit));
        email.setText("forgot.example.com");
        assertEquals(main.getString(R.string.LoginusernameInvalid), alertAfter(app, submit));
        email.setText("acct-nobody@example.com");
        // An unknown email gets the same message as a malformed one.
        assertEquals(main.getString(R.string.LoginusernameInvalid), alertAfter(app, submit));
        assertNotNull(shown(main, "ForgotPasswordFragment"));
    }

    //endregion

    //region Facebook, help video, log out

    @Test
    public void facebookSignInOpensQrSetup() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = app.launch();
        main.findViewById(R.id.lblFacebook).performClick();
        app.until(() -> shown(main, "QrCodeSetupFragment"), 15000);
        // The Facebook token saved in preferences must be this fixed value, and the app token must
        // still be accepted by the server.
        assertEquals("standin-facebook-access-token", ApplicationPreferences.getFbToken(main));
        assertTrue(tokenAccepted(ApplicationPreferences.getToken(main)));
    }

    @Test
    public void theNeedHelpLinkOpensTheGettingStartedVideo() {
        AppRunner app = new AppRunner();
        Activity main = app.launch();
        View help = main.findViewById(R.id.lblNeedHelp);
        // Waits until the link is on screen before tapping it.
        app.until(() -> help.isShown(), 10000);
        help.performClick();

        // Read straight after the click. until takes the next started intent and drops it when it
        // names no component, which this ACTION_VIEW intent does not.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://videos.fenlalin.example/getting-started", browser.getDataString());
    }

    @Test
    public void logOutFromQrSetupReturnsToTheLandingScreen() throws Exception {
        verifiedAccount("acct-logout@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity main = app.signIn("acct-logout@example.com", "secret123");
        app.until(() -> shown(main, "QrCodeSetupFragment"), 5000);
        // Kept so that after log out the test can check the server no longer accepts it.
        String token = ApplicationPreferences.getToken(main);

        main.findViewById(R.id.frmBackArrow).performClick();
        // The confirmation is found like any alert, by its lblHeader.
        Dialog confirm = app.until(AppRunner::alertDialog, 5000);
        assertEquals(main.getString(R.string.logoutConfirmation), ((TextView) confirm.findViewById(R.id.lblHeader)).getText().toString());
        confirm.findViewById(R.id.lblOK).performClick();

        // Waits for a new top activity, other than main, that shows the landing fragment. The
        // ternary gives null until then, so until keeps polling.
        Activity top = app.until(() -> app.top() != main && shown(app.top(), "LandingPageFragment") != null ? app.top() : null, 15000);
        assertTrue(top instanceof MainActivity);
        assertEquals("", ApplicationPreferences.getToken(top));
        // The old token is refused, so log out ended the session on the server.
        assertFalse(tokenAccepted(token));
    }

    //endregion

    //region helpers

    /** An account just signed up: its email is not verified yet. */
    static void unverifiedAccount(String email, String password) throws Exception {
        ApiServer.start();
        // The sign-up reply is not used; the call is made only to create the account.
        AppRunner.call("POST", "users_signup", null, new JSONObject().put("name", "Parent").put("email", email).put("password", password));
    }

    /** An account whose email is verified, with no router. */
    static void verifiedAccount(String email, String password) throws Exception {
        unverifiedAccount(email, password);
        AppRunner.call("POST", "email_verification", null, new JSONObject().put("email", email)
                .put("email_verification_code", ApiServer.verificationCode(email)));
    }

    /** Whether the stand-in still takes the token (a call that changes nothing; else HTTP 400, custom_error_code 104). */
    static boolean tokenAccepted(String token) throws Exception {
        // users_unpair with an empty body. If the server refuses the token,
        // HttpURLConnection.getInputStream throws an IOException, which counts as not accepted.
        try {
            return AppRunner.call("PUT", "users_unpair", token, new JSONObject()).getString("status").equals("ok");
        } catch (IOException refused) {
            return false;
        }
    }

    /**
     * The raw sign-in reply, read for email_verified and status.
     */
    static JSONObject signInReply(String email, String password) throws Exception {
        return AppRunner.call("POST", "users_signin", null, new JSONObject().put("email", email).put("password", password));
    }

    /** The fragment with this tag when it is on screen, else null. */
    static Fragment shown(Activity activity, String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is still added but hidden counts as not shown.
        return f != null && f.isVisible() ? f : null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void fillSignUp(Activity a, String name, String email, String password, String confirm) {
        ((TextView) a.findViewById(R.id.txtName)).setText(name);
        ((TextView) a.findViewById(R.id.txtUserName)).setText(email);
        ((TextView) a.findViewById(R.id.txtPassword)).setText(password);
        ((TextView) a.findViewById(R.id.txtConfirmPassword)).setText(confirm);
    }

    static void fillSignIn(Activity a, String email, String password) {
        ((TextView) a.findViewById(R.id.txtUserName)).setText(email);
        ((TextView) a.findViewById(R.id.txtPassword)).setText(password);
    }

    static void enterCode(Activity a, String code) {
        // A shorter code leaves the rest of the fields blank, e.g. "12" gives "1", "2" and "".
        int[] fields = {R.id.code_first, R.id.code_second, R.id.code_third};
        for (int i = 0; i < fields.length; i++)
            ((TextView) a.findViewById(fields[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
    }

    static Activity openForgotPassword(AppRunner app) {
        Activity main = app.launch();
        main.findViewById(R.id.lblLogIn).performClick();
        // The type witness is needed because until is generic and performClick needs a View.
        app.<View>until(() -> main.findViewById(R.id.lblSignForgotPassword), 5000).performClick();
        app.until(() -> shown(main, "ForgotPasswordFragment"), 5000);
        return main;
    }

    /** Waits for the app's alert, taps its OK and returns its message. */
    static String closeAlert(AppRunner app) {
        Dialog d = app.until(AppRunner::alertDialog, 15000);
        // The message is read before OK is tapped, because tapping dismisses the dialog.
        String message = ((TextView) d.findViewById(R.id.lblHeader)).getText().toString();
        d.findViewById(R.id.lblOK).performClick();
        return message;
    }

    /** Taps the view and returns the message of the alert it leads to, closing the alert. */
    static String alertAfter(AppRunner app, View view) {
        // Makes sure the alert read after the tap is the one this tap caused, not an older one.
        assertFalse("an alert is already up", AppRunner.alertDialog() != null);
        view.performClick();
        return closeAlert(app);
    }

    //endregion
}
