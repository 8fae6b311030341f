/*
 * Drives the app in Robolectric through router setup and mesh-node setup, and checks both what the
 * screens show and what ApiServer stores. Each test creates or reuses an account on ApiServer and
 * signs in through AppRunner. It then moves from screen to screen with tap, which clicks a view
 * and waits for the next fragment tag to become visible. Bluetooth devices exist only as
 * Robolectric shadow state built by advertise and Router. A Router must exist before the app's
 * scan runs, or before a retry, for pairing to find it. Assertions read server state back with the
 * token from signInOnServer or pairedAccount.
 */
package com.fenlalin;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.standin.ApiServer;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.CustomScannerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.fenlalin.AppRunner.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Router setup from a signed-in account without a router (activation code, setup screens,
 * Bluetooth pairing, Wi-Fi) and adding a mesh node, run from the app's start against the stand-in.
 * Bluetooth is Robolectric's: a Router here advertises and answers over GATT as the router does.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Every account here is created and signed in with this one password, so the server-side
     * sign-ins in assertions succeed for any test's email.
     */
    static final String PASSWORD = "secret123";

    //region router setup jobs

    @Test
    public void scanningTheActivationCodeShowsThePlanAndWhatIsInTheBox() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-plan@example.com");
        main.findViewById(R.id.lblScanCode).performClick();
        // Both fields are separated by ';'. The first field has 12 hex characters; the refused
        // code in aMalformedCode has only 8.
        scanCode(app, main, "f3a1c0de1102;0123456789");
        // The texts are joined so that contains matches the plan name inside a longer text; a
        // contains on the list would need an exact element.
        app.until(() -> String.join("\n", texts(main)).contains("Mesh Wi-Fi with 2 Fenlalin units"), 10000);

        tap(app, main, R.id.lblOk, "InTheBoxFragment");
        // The plan's pack count (2) is what the box holds.
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("Fenlalin (2)", "Power adapter (2)", "Ethernet cable (2)")));
    }

    @Test
    public void theSetupScreensLeadFromTheBoxToPairing() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-screens@example.com");
        // activate already ends on InTheBoxFragment, so the walk starts from the box screen.
        activate(app, main, "f3a1c0de1202;0123456789");
        tap(app, main, R.id.lblSetupNewFenlalin, "UnplugCurrentModemAndWifiFragment");
        tap(app, main, R.id.lblNext, "PluginYourMainFenlalinFragment");
        tap(app, main, R.id.lblNext, "WaitForFenlalinToPowerupFragment");
        // The no-blinking branch leads to NotBlinkingFragment, whose Next returns to the power-up
        // screen, so the detour and the way back are both covered.
        tap(app, main, R.id.lblNextNoBlinking, "NotBlinkingFragment");
        tap(app, main, R.id.lblNext, "WaitForFenlalinToPowerupFragment");
        tap(app, main, R.id.lblNext, "PairingFenlalinWithThisAppFragment");
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.signin_pairing_title)));
    }

    @Test
    public void bluetoothPairingPairsTheRouterWithTheAccount() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-pair@example.com");
        // The Bluetooth address differs from the code's first field in its last character only.
        Router router = new Router("F3:A1:C0:DE:13:01", "Fenlalin-1301", "F3A1C0DE1301");
        toPairing(app, main, "f3a1c0de1302;0123456789");

        // lblOK appears only on the paired screen; 20 s leaves room for the main-looper posts that
        // carry each notification.
        app.until(() -> main.findViewById(R.id.lblOK).isShown(), 20000);
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.signin_paired_title)));
        // The app writes GET, receives the reply pieces, then writes DONE; Router only answers the
        // GET.
        assertEquals(Arrays.asList("{\"pair\":\"GET\"}", "{\"pair\":\"DONE\"}"), router.heard);
        // The server stores the id the Router sent over GATT, not the code's first field.
        assertEquals("F3A1C0DE1301", signInOnServer("setup-pair@example.com").getString("device_id"));
    }

    @Test
    public void wifiSetupSavesTheNetworksAndOpensHome() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-wifi@example.com");
        // No reference is kept, because this test checks nothing the router heard.
        new Router("F3:A1:C0:DE:14:01", "Fenlalin-1401", "F3A1C0DE1401");
        toPairing(app, main, "f3a1c0de1402;0123456789");
        toWifiForm(app, main);
        // The form already holds both networks' names and passwords before anything is typed;
        // later tests edit these values.
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("Fenlalin-Home", "maple-garden-42", "Fenlalin-Guest", "welcome-guest")));

        main.findViewById(R.id.lblNext).performClick();
        // Next starts a new MainActivity; the lambda yields null until a different MainActivity is
        // on top, and until then returns that activity.
        Activity setup = app.until(() -> app.top() != main && app.top() instanceof MainActivity ? app.top() : null, 5000);
        app.until(() -> setup.findViewById(R.id.lblDoneWithMySetup).isShown(), 20000);
        // The settings are read back under the token from a fresh sign-in, because account's
        // signup token is not kept by signInUnpaired.
        JSONObject wifi = get("wifi_settings/F3A1C0DE1401", signInOnServer("setup-wifi@example.com").getString("token")).getJSONObject("wifi_settings");
        assertEquals("Fenlalin-Home", wifi.getJSONObject("primary-network").getString("ssid"));
        assertEquals("welcome-guest", wifi.getJSONObject("guest-network").getString("password"));
        // The app always sends the things network empty.
        assertEquals("", wifi.getJSONObject("things-network").getString("ssid"));

        setup.findViewById(R.id.lblDoneWithMySetup).performClick();
        String shown = String.join("\n", texts(setup));
        // The connect screen puts two spaces after each colon, so the asserted substrings include
        // them.
        assertTrue(shown, shown.contains(setup.getString(R.string.ConnectWithFenlalin)) && shown.contains("SSID :  Fenlalin-Home")
                && shown.contains("Password :  maple-garden-42"));
        setup.findViewById(R.id.lblOK).performClick();
        app.until(() -> app.top() instanceof HomeActivity, 10000);
    }

    //endregion

    //region mesh node jobs

    @Test
    public void aMeshNodeAddedFromSettingsJoinsTheNetworkWhereItStands() throws Exception {
        AppRunner app = new AppRunner();
        // pairedAccount returns a token for an account already paired with AppRunner.ROUTER_ID,
        // the router the mesh node is saved under.
        String token = AppRunner.pairedAccount("setup-mesh@example.com", PASSWORD);
        String router = AppRunner.ROUTER_ID;
        Activity home = toMeshPairing(app, "setup-mesh@example.com", "6c4e86aa15b3;0123456789");
        // Advertised after the node-search screen opened, so the running LeScanCallback hears it
        // too. Across these tests, -65 shows good, -75 fair and -85 weak.
        advertise("6C:4E:86:AA:15:B1", "Fenlalin-15b1", -65);
        app.until(() -> home.findViewById(R.id.lblDone).isShown(), 15000);
        assertTrue(texts(home).toString(), texts(home).contains(home.getString(R.string.mesh_signal_good)));

        tap(app, home, R.id.lblDone, "SetupFenlalinMeshNodeFragment");
        // locationRow returns the row's frmBg view, which is the part that takes the click.
        locationRow(home, "Kitchen").performClick();
        app.until(() -> shown(home, "SetUpMeshNodeCompleteFragment") && home.findViewById(R.id.lblDoneWithMySetup).isShown(), 15000);
        // The node is looked up by mac_id, which equals the scanned code's first field.
        assertEquals("Kitchen", meshNode(token, router, "6c4e86aa15b3").getString("location"));

        home.findViewById(R.id.lblDoneWithMySetup).performClick();
        // A new HomeActivity must replace the one the mesh setup ran in.
        app.until(() -> app.top() != home && app.top() instanceof HomeActivity, 10000);
    }

    @Test
    public void rightAfterTheRouterAMeshNodeIsAddedFromTheLabelScreen() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-label@example.com");
        new Router("F3:A1:C0:DE:16:01", "Fenlalin-1601", "F3A1C0DE1601");
        toPairing(app, main, "f3a1c0de1602;0123456789");
        toWifiForm(app, main);
        main.findViewById(R.id.lblNext).performClick();
        Activity setup = app.until(() -> app.top() != main && app.top() instanceof MainActivity ? app.top() : null, 5000);
        app.until(() -> setup.findViewById(R.id.lblContinueMesh).isShown(), 20000);

        TextView link = setup.findViewById(R.id.lblContinueMesh);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        app.until(() -> shown(setup, "LabelMainFenlalinFragment"), 5000);
        // The label screen opens the mesh QR screen under the tag of the screen after it.
        tap(app, setup, R.id.lblNext, "PluginYourNextFenlalinFragment");
        setup.findViewById(R.id.lblScanCode).performClick();
        scanCode(app, setup, "6c4e86aa16b3;0123456789");
        // This waits on a view of the plug-in screen rather than its tag, because that screen
        // carries the next screen's tag.
        app.until(() -> setup.findViewById(R.id.llPuligInNext) != null, 5000);
        tap(app, setup, R.id.lblNext, "MeshPairingFenlalinWithThisAppFragment");
        // -75 falls in the fair band, as the signal text below asserts.
        advertise("6C:4E:86:AA:16:B1", "Fenlalin-16b1", -75);
        app.until(() -> setup.findViewById(R.id.lblDone).isShown(), 15000);
        assertTrue(texts(setup).toString(), texts(setup).contains(setup.getString(R.string.mesh_signal_fair)));
        tap(app, setup, R.id.lblDone, "SetupFenlalinMeshNodeFragment");
        locationRow(setup, "Office").performClick();
        app.until(() -> shown(setup, "SetUpMeshNodeCompleteFragment") && setup.findViewById(R.id.lblDoneWithMySetup).isShown(), 15000);
        // The token is fetched here because signInUnpaired does not return one.
        String token = signInOnServer("setup-label@example.com").getString("token");
        // The node is stored under the device id the Router reported, not under
        // AppRunner.ROUTER_ID.
        assertEquals("Office", meshNode(token, "F3A1C0DE1601", "6c4e86aa16b3").getString("location"));

        // No user list has been loaded on this phone yet: first the phone is to join the new network.
        setup.findViewById(R.id.lblDoneWithMySetup).performClick();
        assertTrue(texts(setup).toString(), texts(setup).contains(setup.getString(R.string.ConnectWithFenlalin)));
        // The connect screen uses the same lblDoneWithMySetup id, so this second click is that
        // screen's button.
        setup.findViewById(R.id.lblDoneWithMySetup).performClick();
        app.until(() -> app.top() instanceof HomeActivity, 10000);
    }

    //endregion

    //region rules

    @Test
    public void aMalformedCodeIsRefusedAndACancelledScanOffersToLogOut() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-badcode@example.com");
        main.findViewById(R.id.lblScanCode).performClick();
        scanCode(app, main, "f3a1c0de;0123456789");
        // A refused code still lands on the activation screen, which shows the error instead of a
        // plan.
        app.until(() -> shown(main, "AccountActivatedFragment"), 5000);
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.invalid_qr_scanned)));
        // With the error shown, the back arrow is hidden, so lblOk is the only way back to the QR
        // screen.
        assertFalse(main.findViewById(R.id.frmBackArrow).isShown());
        tap(app, main, R.id.lblOk, "QrCodeSetupFragment");

        main.findViewById(R.id.lblScanCode).performClick();
        // The earlier scanner may still be on top while finishing, so only a live one is taken.
        Activity scanner = app.until(() -> app.top() instanceof CustomScannerActivity && !app.top().isFinishing() ? app.top() : null, 5000);
        scanner.finish();
        // Robolectric does not route a finished activity's result back on its own, so the cancel
        // is delivered to main by hand.
        shadowOf(main).receiveResult(scanner.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.logoutConfirmation), app.until(AppRunner::alertText, 3000));
        AppRunner.alertDialog().findViewById(R.id.lblOK).performClick();
        // Confirming logout opens a fresh MainActivity on the landing screen and leaves the stored
        // token empty.
        Activity landing = app.until(() -> app.top() != main && app.top() instanceof MainActivity ? app.top() : null, 10000);
        app.until(() -> shown(landing, "LandingPageFragment"), 5000);
        assertEquals("", ApplicationPreferences.getToken(landing));
    }

    @Test
    public void pairingFailsWithoutTheCodesRouterAndWhenTheServerRefusesIt() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-pairfail@example.com");
        // In range: a Fenlalin with another address, and a speaker with the router's address.
        advertise("F3:A1:C0:DE:99:01", "Fenlalin-9901", -40);
        advertise("F3:A1:C0:DE:17:05", "Speaker", -40);
        // With no matching device in range, pairing ends on the failure screen with the not-found
        // message.
        toPairing(app, main, "f3a1c0de1702;0123456789");
        app.until(() -> main.findViewById(R.id.lblTryagain).isShown(), 20000);
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList(main.getString(R.string.signin_pairing_failed_title),
                main.getString(R.string.signin_pairing_not_found))));

        // The code's router is found now, but another account already owns it.
        AppRunner.pairedAccount("setup-owner@example.com", PASSWORD);
        // The address follows the code's pattern, so the retry finds this device; its id is the
        // one already owned.
        Router router = new Router("F3:A1:C0:DE:17:01", "Fenlalin-1701", AppRunner.ROUTER_ID);
        main.findViewById(R.id.lblTryagain).performClick();
        app.until(() -> texts(main).contains("This Fenlalin is already paired with another account"), 20000);
        assertTrue(main.findViewById(R.id.lblTryagain).isShown());
        // Only GET was written: after the server refused the id, the app never sent DONE.
        assertEquals(Collections.singletonList("{\"pair\":\"GET\"}"), router.heard);
        // Trying again drops the first connection and asks the router once more.
        main.findViewById(R.id.lblTryagain).performClick();
        // A second entry means the retry reconnected and wrote GET again.
        app.until(() -> router.heard.size() == 2 && main.findViewById(R.id.lblTryagain).isShown(), 20000);
        // The refused account stays unpaired: its device_id is empty.
        assertEquals("", signInOnServer("setup-pairfail@example.com").getString("device_id"));
    }

    @Test
    public void theWifiFormRefusesSharedNamesAndShortPasswords() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-wifirules@example.com");
        new Router("F3:A1:C0:DE:18:01", "Fenlalin-1801", "F3A1C0DE1801");
        toPairing(app, main, "f3a1c0de1802;0123456789");
        toWifiForm(app, main);

        ((TextView) main.findViewById(R.id.txtGuestWifiName)).setText("Fenlalin-Home");
        main.findViewById(R.id.lblNext).performClick();
        assertEquals(main.getString(R.string.please_use_different_ssids_for_primary_and_guest_networks), app.until(AppRunner::alertText, 3000));
        // The dialog is dismissed so the next alertText reads the new dialog, not this one.
        AppRunner.alertDialog().dismiss();

        ((TextView) main.findViewById(R.id.txtGuestWifiName)).setText("Fenlalin-Guest");
        ((TextView) main.findViewById(R.id.txtPrimaryWifiPass)).setText("short");
        // With distinct names, only the five-character primary password is left to fail
        // validation.
        main.findViewById(R.id.lblNext).performClick();
        assertEquals(main.getString(R.string.WifiPrimaryPasswordValidation), app.until(AppRunner::alertText, 3000));
        // Both refusals keep the app on the Wi-Fi form.
        assertTrue(shown(main, "SetupWifiNetworkFragment"));
    }

    @Test
    public void renamedNetworksAreSavedAndSetupEndsOnceTheRouterHasRestartedWifi() throws Exception {
        AppRunner app = new AppRunner();
        Activity main = signInUnpaired(app, "setup-rename@example.com");
        new Router("F3:A1:C0:DE:20:01", "Fenlalin-2001", "F3A1C0DE2001");
        toPairing(app, main, "f3a1c0de2002;0123456789");
        toWifiForm(app, main);
        ((TextView) main.findViewById(R.id.txtPrimaryWifiName)).setText("Maple House");
        // Only the primary name changes; the other prefilled values are submitted as they are.
        main.findViewById(R.id.lblNext).performClick();
        Activity setup = app.until(() -> app.top() != main && app.top() instanceof MainActivity ? app.top() : null, 5000);

        String token = signInOnServer("setup-rename@example.com").getString("token");
        // The server's copy is polled until the new name appears, because saving runs after the
        // screen has already changed.
        app.until(() -> get("wifi_settings/F3A1C0DE2001", token).getJSONObject("wifi_settings")
                .getJSONObject("primary-network").getString("ssid").equals("Maple House"), 10000);
        // Saving alone does not end setup: the done button is still hidden at this point.
        assertFalse(setup.findViewById(R.id.lblDoneWithMySetup).isShown());
        // The router restarts its Wi-Fi; the app reads the settings back after 45 seconds.
        app.until(() -> setup.findViewById(R.id.lblDoneWithMySetup).isShown(), 60000);
        setup.findViewById(R.id.lblDoneWithMySetup).performClick();
        // The connect screen shows the saved name, not the one that was prefilled.
        assertTrue(texts(setup).toString(), String.join("\n", texts(setup)).contains("SSID :  Maple House"));
    }

    @Test
    public void aMeshNodeOutOfRangeIsReportedAndAWeakOneSaysSo() throws Exception {
        AppRunner app = new AppRunner();
        AppRunner.pairedAccount("setup-meshweak@example.com", PASSWORD);
        Activity home = toMeshPairing(app, "setup-meshweak@example.com", "6c4e86aa19b3;0123456789");
        // Nothing is advertised, so the search ends in the error panel.
        app.until(() -> home.findViewById(R.id.rytError).isShown(), 15000);
        assertTrue(texts(home).toString(), texts(home).contains(home.getString(R.string.mesh_node_not_found)));

        home.findViewById(R.id.lblScanAgain).performClick();
        // The device is advertised after Scan again, while the new scan's callback is registered.
        advertise("6C:4E:86:AA:19:B1", "Fenlalin-19b1", -85);
        app.until(() -> home.findViewById(R.id.lblDone).isShown(), 15000);
        assertTrue(texts(home).toString(), texts(home).containsAll(Arrays.asList(home.getString(R.string.mesh_signal_weak),
                home.getString(R.string.mesh_signal_weak_msg))));
    }

    @Test
    public void aMeshNodeLeftOnTheShownPlaceIsSavedThereOnceTheRouterAnswers() throws Exception {
        AppRunner app = new AppRunner();
        String token = AppRunner.pairedAccount("setup-meshnext@example.com", PASSWORD);
        Activity home = toMeshPairing(app, "setup-meshnext@example.com", "6c4e86aa1ab3;0123456789");
        advertise("6C:4E:86:AA:1A:B1", "Fenlalin-1ab1", -65);
        app.until(() -> home.findViewById(R.id.lblDone).isShown(), 15000);
        tap(app, home, R.id.lblDone, "SetupFenlalinMeshNodeFragment");

        // From here ApiServer answers for this router as unreachable.
        ApiServer.routerReachable(AppRunner.ROUTER_ID, false);
        // No location is clicked, so the preselected place is submitted.
        tap(app, home, R.id.lblNext, "SetUpMeshNodeCompleteFragment");
        // The server's message is shown as the alert text.
        assertEquals("device not reachable", app.until(AppRunner::alertText, 15000));
        AppRunner.alertDialog().findViewById(R.id.lblOK).performClick();
        app.until(() -> shown(home, "SetupFenlalinMeshNodeFragment"), 5000);
        // After the failure, the location screen is back with its six rows.
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.llLocations)).getChildCount());

        ApiServer.routerReachable(AppRunner.ROUTER_ID, true);
        tap(app, home, R.id.lblNext, "SetUpMeshNodeCompleteFragment");
        app.until(() -> home.findViewById(R.id.lblDoneWithMySetup).isShown(), 15000);
        // The preselected place, Living room, is what gets saved.
        assertEquals("Living room", meshNode(token, AppRunner.ROUTER_ID, "6c4e86aa1ab3").getString("location"));
    }

    //endregion

    //region helpers

    /** A verified account with no router, signed in through the app, which then opens on the QR setup screen. */
    static Activity signInUnpaired(AppRunner app, String email) throws Exception {
        // The account exists and is verified before the app signs in.
        account(email);
        Activity main = app.signIn(email, PASSWORD);
        // An account without a router lands on the QR setup screen after sign-in.
        app.until(() -> shown(main, "QrCodeSetupFragment"), 5000);
        // Permissions, location and Bluetooth are set only after the QR screen shows, and before
        // any scan or pairing step needs them.
        phoneReady();
        return main;
    }

    /** Signs up on the stand-in and verifies the email; returns the token. */
    static String account(String email) throws Exception {
        // start is called before any request is made.
        ApiServer.start();
        // The signup reply carries the token returned at the end.
        String token = AppRunner.call("POST", "users_signup", null, new JSONObject().put("name", "Parent").put("email", email)
                .put("password", PASSWORD).put("mobile_device_type", "android").put("app_version", "1.0")).getString("token");
        // The verification code is read from ApiServer, so no email is involved.
        AppRunner.call("POST", "email_verification", null, new JSONObject().put("email", email)
                .put("email_verification_code", ApiServer.verificationCode(email)));
        return token;
    }

    /** Signs in a paired account, opens Settings, "Connect a mesh repeater", scans code and goes on to the node search. */
    static Activity toMeshPairing(AppRunner app, String email, String code) {
        // For a paired account, signIn returns the home activity, on which the whole mesh flow
        // runs.
        Activity home = app.signIn(email, PASSWORD);
        phoneReady();
        home.findViewById(R.id.lnrSettings).performClick();
        // until waits for the settings row to exist, not for its visibility, before tapping it.
        app.until(() -> home.findViewById(R.id.rytConnectWithRepeater), 5000);
        tap(app, home, R.id.rytConnectWithRepeater, "MeshQrCodeSetupFragment");
        home.findViewById(R.id.lblScanCode).performClick();
        scanCode(app, home, code);
        // After a valid mesh code, the plug-in screen shows under its own tag here.
        app.until(() -> shown(home, "PluginYourNextFenlalinFragment"), 5000);
        tap(app, home, R.id.lblNext, "MeshPairingFenlalinWithThisAppFragment");
        return home;
    }

    /** The phone lets the app use the camera and location, its location is on and so is Bluetooth. */
    static void phoneReady() {
        // Camera is needed for the scanner, and coarse location for Bluetooth scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is switched on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The scanner screen the app opened reads code and hands it back as zxing's capture screen does. */
    static void scanCode(AppRunner app, Activity host, String code) {
        // An activity that is finishing may still be on top, so the lambda waits for a live
        // scanner.
        Activity scanner = app.until(() -> app.top() instanceof CustomScannerActivity && !app.top().isFinishing() ? app.top() : null, 5000);
        // The extras use the keys and format that zxing's capture screen puts in its result.
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        scanner.setResult(Activity.RESULT_OK, result);
        scanner.finish();
        // Robolectric does not pass the result back by itself, so the host receives it against the
        // scanner's own start intent.
        shadowOf(host).receiveResult(scanner.getIntent(), Activity.RESULT_OK, result);
    }

    /** Scans the activation code, waits for the plan and goes on to the box contents. */
    static void activate(AppRunner app, Activity main, String code) {
        main.findViewById(R.id.lblScanCode).performClick();
        scanCode(app, main, code);
        // The plan text is filled in after the screen appears, so the wait also needs
        // lblPlanDetails to be non-empty.
        app.until(() -> shown(main, "AccountActivatedFragment") && ((TextView) main.findViewById(R.id.lblPlanDetails)).length() > 0, 10000);
        tap(app, main, R.id.lblOk, "InTheBoxFragment");
    }

    /** From the QR screen through the setup screens to the pairing screen, which starts pairing. */
    static void toPairing(AppRunner app, Activity main, String code) {
        activate(app, main, code);
        tap(app, main, R.id.lblSetupNewFenlalin, "UnplugCurrentModemAndWifiFragment");
        tap(app, main, R.id.lblNext, "PluginYourMainFenlalinFragment");
        tap(app, main, R.id.lblNext, "WaitForFenlalinToPowerupFragment");
        // The last Next skips the no-blinking branch and opens the pairing screen, which starts
        // scanning at once.
        tap(app, main, R.id.lblNext, "PairingFenlalinWithThisAppFragment");
    }

    /** Waits for the pairing to succeed and opens the Wi-Fi form once the router's settings fill it. */
    static void toWifiForm(AppRunner app, Activity main) {
        // lblOK appears only when pairing has succeeded.
        app.until(() -> main.findViewById(R.id.lblOK).isShown(), 20000);
        tap(app, main, R.id.lblOK, "SetupWifiNetworkFragment");
        // lblNext shows once the router's settings have filled the form.
        app.until(() -> main.findViewById(R.id.lblNext).isShown(), 10000);
    }

    /**
     * Clicks the view, then waits up to 5 s for the fragment tagged nextScreen to be visible in
     * the same activity.
     */
    static void tap(AppRunner app, Activity host, int id, String nextScreen) {
        host.findViewById(id).performClick();
        app.until(() -> shown(host, nextScreen), 5000);
    }

    /**
     * findFragmentByTag gives null for a tag that was never added, so shown is then false.
     */
    static boolean shown(Activity host, String tag) {
        Fragment f = host.getFragmentManager().findFragmentByTag(tag);
        // isVisible is false for a fragment that is added but hidden or has no attached view.
        return f != null && f.isVisible();
    }

    static List<String> texts(Activity activity) {
        // Reads the visible texts from the whole window's view tree, which includes views outside
        // the fragment.
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    static ViewGroup locationRow(Activity host, String name) {
        ViewGroup rows = host.findViewById(R.id.llLocations);
        // Each row is a ViewGroup holding a name label and a clickable frmBg background.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.lblDeviceName)).getText().toString().equals(name)) return row.findViewById(R.id.frmBg);
        }
        // A missing place fails the test with its name.
        throw new AssertionError("no location " + name);
    }

    /** Signs in on the stand-in as the app does; the reply carries the token and the paired router's id. */
    static JSONObject signInOnServer(String email) throws Exception {
        // No token is sent, because this is a fresh sign-in.
        return AppRunner.call("POST", "users_signin", null, new JSONObject().put("email", email).put("password", PASSWORD));
    }

    static JSONObject meshNode(String token, String routerId, String macId) throws Exception {
        // The mesh data of the router holds a mesh_view array with one object per node.
        JSONArray nodes = get("get_mesh_data_update/" + routerId, token).getJSONObject("data").getJSONArray("mesh_view");
        for (int i = 0; i < nodes.length(); i++) if (nodes.getJSONObject(i).getString("mac_id").equals(macId)) return nodes.getJSONObject(i);
        // With no match, the error message lists every node the server returned.
        throw new AssertionError("no mesh node " + macId + " in " + nodes);
    }

    /**
     * A device that advertises over Bluetooth LE: the phone's scans report it, both a scan that
     * starts later (BluetoothLeScanner) and one running now (LeScanCallback).
     */
    static BluetoothDevice advertise(String address, String name, int rssi) {
        // getRemoteDevice with the same address gives the device that the app's scan will report.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The scan result has no scan record and a timestamp of 0; only the device and rssi matter
        // here.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
        // The callback list is copied first, because a callback may stop the scan and change the
        // live list while it is being walked.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) scan.onLeScan(device, rssi, new byte[0]);
        return device;
    }

    /**
     * A Fenlalin in pairing mode: it advertises, and over GATT answers {"pair":"GET"} on its
     * 8b00ace7 characteristic with its device id and temporary key in 20-byte notifications, as
     * the radio delivers them. What the phone writes to it is kept in heard.
     */
    static final class Router {
        /**
         * A synchronized list, so the test can read it while the GATT callback adds to it.
         */
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());

        Router(String address, String name, String deviceId) throws Exception {
            // -50 is a strong signal, so the pairing scan finds this device.
            BluetoothDevice device = advertise(address, name, -50);
            // The service and characteristic UUIDs follow the standard Bluetooth base UUID form.
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("8b00ace6-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic pairing = new BluetoothGattCharacteristic(UUID.fromString("8b00ace7-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            // 0x2902 is the standard client configuration descriptor; the app writes it to enable
            // notifications.
            pairing.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(pairing);
            // The reply is built once per Router. For example, a 45-character reply goes out as
            // pieces 0–20, 20–40 and 40–45.
            String reply = new JSONObject().put("device_id", deviceId).put("temp_key", "T" + deviceId.hashCode()).toString();
            // Posting to the main looper delivers each piece after the write callback has
            // returned, in the order it was posted.
            Handler air = new Handler(Looper.getMainLooper());
            // The interceptor runs when the app connects to this device, and sets up that
            // connection's GATT.
            shadowOf(device).setGattConnectionInterceptor(gatt -> {
                ShadowBluetoothGatt radio = shadowOf(gatt);
                radio.addDiscoverableService(service);
                radio.allowCharacteristicNotification(pairing);
                // The app's own callback is kept and wrapped, so every event still reaches it.
                BluetoothGattCallback phone = radio.getGattCallback();
                radio.setGattCallback(new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                        phone.onConnectionStateChange(g, status, state);
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt g, int status) {
                        phone.onServicesDiscovered(g, status);
                    }

                    @Override
                    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                        phone.onDescriptorWrite(g, d, status);
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                        String text = new String(c.getValue());
                        heard.add(text);
                        phone.onCharacteristicWrite(g, c, status);
                        // Any write other than GET, such as DONE, is only recorded.
                        if (!text.equals("{\"pair\":\"GET\"}")) return;
                        for (int i = 0; i < reply.length(); i += 20) {
                            // Pieces are cut by character and then turned into bytes; this keeps
                            // 20 bytes per piece for a plain ASCII reply.
                            byte[] piece = reply.substring(i, Math.min(reply.length(), i + 20)).getBytes();
                            // As BluetoothGatt delivers a notification.
                            air.post(() -> {
                                // The value is set before the callback, as a real characteristic
                                // holds its last notified value.
                                pairing.setValue(piece);
                                phone.onCharacteristicChanged(g, pairing, piece);
                            });
                        }
                    }
                });
                // The connection is posted so that connectGatt has returned before the app sees
                // the connected state.
                air.post(() -> radio.notifyConnection(address));
            });
        }
    }

    //endregion
}
