/*
 * Drives the Network tab of the signed-in app under Robolectric and checks both what it shows and
 * what the server records after each action. Each test seeds a home through HomeTest.home, which
 * returns a token. networkTab then signs in, taps the Network entry and waits until the status
 * label and the mesh list are filled, so assertions run only after the fragment has loaded its
 * data. Screens opened from the tab are found by fragment tag through screen, and their rows are
 * tapped through tapRow. Effects on the router are read back with get on network_data for the
 * home's router id, or set up beforehand with send and the ApiServer switches.
 */
package com.fenlalin;

import android.app.Activity;
import android.view.View;

import com.fenlalin.standin.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.fenlalin.AppRunner.find;
import static com.fenlalin.AppRunner.get;
import static com.fenlalin.HomeTest.home;
import static com.fenlalin.HomeTest.router;
import static com.fenlalin.HomeTest.send;
import static com.fenlalin.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Network tab (NetworkFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    //region helpers

    /** Signs in and opens the Network tab once it shows the home's network. */
    static AppRunner networkTab(String email) {
        // Defaults to "Online", the status the seeded router reports; a test that marks the
        // router's internet down passes "Offline" instead.
        return networkTab(email, "Online");
    }

    /** Signs in and opens the Network tab once it shows the home's network with this internet status. */
    static AppRunner networkTab(String email, String status) {
        AppRunner app = HomeTest.signedInHome(email);
        app.top().findViewById(R.id.lnrNetwork).performClick();
        // Waiting for the status first and then for the repeater row means the method returns only
        // once both the connection status and the node list have arrived; if either wait runs out,
        // the test stops here.
        app.until(() -> text(app.top(), R.id.lblConnectionStatus).equals(status), 15000);
        app.until(() -> shown(app.top().findViewById(R.id.rvConnectedDevices)).contains("Mesh repeater (Upstairs)"), 5000);
        return app;
    }

    /**
     * Assertions compare this list with Arrays.asList element by element, so the order of the
     * drawn texts matters as well as their content.
     */
    static List<String> shown(View v) {
        return AppRunner.visibleTexts(v);
    }

    /** The view of the fragment on screen under this tag, once it shows the text. */
    static View screen(AppRunner app, String tag, String text) {
        // Polls until the fragment registered under the tag has a view showing the text, then
        // returns that view; returning null keeps the wait going.
        return app.until(() -> {
            View v = app.top().getFragmentManager().findFragmentByTag(tag).getView();
            return shown(v).contains(text) ? v : null;
        }, 10000);
    }

    /** Taps the list row that shows this text. */
    static void tapRow(View list, String text) {
        // find returns the matching label; the walk up to the frmBg container taps the whole row
        // rather than the text inside it.
        View v = find(list, text);
        while (v.getId() != R.id.frmBg) v = (View) v.getParent();
        v.performClick();
    }

    /** The speed test result the router has measured, once there is one. */
    static JSONObject measured(String token, String email) throws Exception {
        // Reads speed_test_data from the router's network_data; an empty ts means no test has run
        // yet, so null is returned instead of the empty record.
        JSONObject s = get("network_data/" + router(email), token).getJSONObject("data").getJSONObject("speed_test_data");
        return s.getString("ts").isEmpty() ? null : s;
    }

    //endregion

    //region jobs

    @Test
    public void networkTabShowsStatusMeshNodesSafetyAndPriority() throws Exception {
        // home seeds the account and its router; the returned token is unused because only the
        // screen is checked.
        home("net-status@example.com");
        AppRunner app = networkTab("net-status@example.com");
        Activity a = app.top();
        // Each mesh node is drawn as name, device count and "Devices", here 7 on the base and 3 on
        // the upstairs repeater.
        assertEquals(Arrays.asList("Fenlalin base", "7", "Devices", "Mesh repeater (Upstairs)", "3", "Devices"),
                shown(a.findViewById(R.id.rvConnectedDevices)));
        assertEquals("Alerts present", text(a, R.id.lblIotPortSafety));
        assertEquals("No device prioritized", text(a, R.id.lblPrioritizedDeviceName));
        assertEquals("No speed test data available", text(a, R.id.lblLastSeenTimeValue));
    }

    /**
     * The speed test result is not in the tap's response: the test waits for it to reach the
     * screen afterwards.
     */
    @Test
    public void speedTestResultArrivesAsAPushAndIsShown() throws Exception {
        String email = "net-speed@example.com", token = home(email);
        AppRunner app = networkTab(email);
        Activity a = app.top();

        // While the test runs, the not-allowed notice shows and the value block is hidden, which
        // the next two lines check before the result arrives.
        a.findViewById(R.id.lblTestNow).performClick();
        app.until(() -> a.findViewById(R.id.lblSpeedTestNowAllowed).isShown(), 5000);
        assertFalse(a.findViewById(R.id.llDownloadUpalodValues).isShown());
        // The router measures the line; the cloud pushes the result.
        app.until(() -> text(a, R.id.lblDownloadSpeedValue).equals("94.6"), 15000);
        // Read only after the download value is shown, so ts is already set and measured is not
        // null; the label must then carry the router's own timestamp.
        JSONObject measured = measured(token, email);
        assertEquals("12", text(a, R.id.lblUploadSpeedValue));
        assertEquals(measured.getString("ts"), text(a, R.id.lblLastSeenTimeValue));
        // Once the result is in, the notice is hidden again and Test now can be tapped again.
        assertFalse(a.findViewById(R.id.lblSpeedTestNowAllowed).isShown());
        assertTrue(a.findViewById(R.id.lblTestNow).isEnabled());
    }

    @Test
    public void aMeshNodeOpensTheDevicesConnectedToIt() throws Exception {
        home("net-mesh@example.com");
        AppRunner app = networkTab("net-mesh@example.com");
        // Tapping the repeater row opens NhDeviceListFragment for that node, titled by its
        // location.
        tapRow(app.top().findViewById(R.id.rvConnectedDevices), "Mesh repeater (Upstairs)");

        View list = screen(app, "NhDeviceListFragment", "Emma's laptop");
        assertEquals("Upstairs", text(app.top(), R.id.lblTitle).trim());
        assertTrue(shown(list).containsAll(Arrays.asList("Emma's iPad", "Emma's laptop", "Front door camera")));
        // Only devices attached to this node are listed; a device on another node must not appear.
        assertFalse(shown(list).contains("Dad's phone"));
    }

    @Test
    public void iotPortSafetyListsTheThingsAndADevicesOpenPorts() throws Exception {
        home("net-ports@example.com");
        AppRunner app = networkTab("net-ports@example.com");
        // Tapping the safety label opens IotPortSafetyFragment, which lists name, MAC and status
        // for each thing; the two with alerts give the count of 2 warnings.
        app.top().findViewById(R.id.lblIotPortSafety).performClick();

        View safety = screen(app, "IotPortSafetyFragment", "Kitchen plug");
        assertEquals("2 security warnings found", text(app.top(), R.id.lblSecurityIssuesCount));
        assertEquals(Arrays.asList("Thermostat", "d0:73:d5:08:45:05", "Alerts present", "Front door camera", "ec:fa:bc:61:7e:06",
                "Alerts present", "Kitchen plug", "5c:cf:7f:9b:01:09", "Secure"), shown(safety.findViewById(R.id.rvIotPortSafetyDevices)));

        // Opening a device with alerts leads to OpenPortsFragment, whose list gives each service
        // followed by its port.
        tapRow(safety, "Front door camera");
        View ports = screen(app, "OpenPortsFragment", "rtsp");
        assertEquals("2 security warnings found", text(app.top(), R.id.lblSecurityDeviceCount));
        assertEquals("IP Address : 192.168.50.41", text(app.top(), R.id.lblSecurityDeviceIP));
        assertEquals("MAC Address : ec:fa:bc:61:7e:06", text(app.top(), R.id.lblSecurityDeviceMAC));
        assertEquals(Arrays.asList("http", "80", "rtsp", "554"), shown(ports.findViewById(R.id.rvOpenPorts)));
    }

    @Test
    public void choosingAPrioritizedDeviceSavesItOnTheRouter() throws Exception {
        String email = "net-priority@example.com", token = home(email);
        AppRunner app = networkTab(email);
        app.top().findViewById(R.id.lblPrioritizedDeviceName).performClick();

        // Tapping a row in PrioritizeFragment saves right away with no Save tap; the tab then
        // shows the name, and the router stores the device's MAC as device_id with enabled true.
        tapRow(screen(app, "PrioritizeFragment", "Emma's iPad"), "Emma's iPad");
        app.until(() -> text(app.top(), R.id.lblPrioritizedDeviceName).equals("Emma's iPad"), 10000);
        JSONObject priority = get("network_data/" + router(email), token).getJSONObject("data").getJSONObject("priority_device");
        assertEquals("3c:22:fb:10:aa:01", priority.getString("device_id"));
        assertTrue(priority.getBoolean("enabled"));
    }

    //endregion

    //region rules

    @Test
    public void aSpeedTestOnAPausedNetworkReadsFailed() throws Exception {
        String email = "net-speed-paused@example.com", token = home(email);
        // Pausing all internet on the router before the tab opens makes the speed test fail, so
        // both values stay "--" and the time label shows the failure text.
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "all"));
        AppRunner app = networkTab(email);
        Activity a = app.top();
        a.findViewById(R.id.lblTestNow).performClick();
        app.until(() -> text(a, R.id.lblLastSeenTimeValue).equals("Failed. Please try again later"), 15000);
        assertEquals("--", text(a, R.id.lblDownloadSpeedValue));
        assertEquals("--", text(a, R.id.lblUploadSpeedValue));
    }

    @Test
    public void aRouterWhoseInternetIsDownReadsOffline() throws Exception {
        home("net-internet-down@example.com");
        // routerOnline false only marks the internet down: the tab still loads its mesh list and
        // shows "Offline". Compare routerReachable in the last test, which replaces the tab
        // entirely.
        ApiServer.routerOnline(router("net-internet-down@example.com"), false);
        networkTab("net-internet-down@example.com", "Offline");
    }

    @Test
    public void refreshShowsANewMeshNodeAndAnEmptyNodeSaysNoDevices() throws Exception {
        String email = "net-refresh@example.com", token = home(email);
        AppRunner app = networkTab(email);
        // The PUT registers a new repeater after the tab has already loaded, so the node appears
        // only once the refresh icon is tapped.
        send("PUT", "repeater_settings/6c:4e:86:12:99:c4", token, email,
                new JSONObject().put("primary_router_id", router(email)).put("location", "Garage").put("is_repeater", "true"));

        app.top().findViewById(R.id.imgRefresh).performClick();
        View nodes = app.top().findViewById(R.id.rvConnectedDevices);
        app.until(() -> shown(nodes).contains("Mesh repeater (Garage)"), 10000);
        tapRow(nodes, "Mesh repeater (Garage)");
        // The Garage node has no devices, so tapping it raises a "No Devices" alert instead of
        // opening the device list.
        assertEquals("No Devices", app.until(AppRunner::alertText, 5000));
    }

    @Test
    public void choosingNoPrioritizedDeviceClearsItOnTheRouter() throws Exception {
        String email = "net-no-priority@example.com", token = home(email);
        // Seeds a prioritized device on the router before sign-in, so the tab starts out showing
        // its name.
        send("PUT", "service_quality_settings/" + router(email), token, email,
                new JSONObject().put("client_device_id", "f0:18:98:4e:21:02").put("name", "Family laptop").put("enabled", "true"));
        AppRunner app = networkTab(email);
        assertEquals("Family laptop", text(app.top(), R.id.lblPrioritizedDeviceName));
        app.top().findViewById(R.id.lblPrioritizedDeviceName).performClick();

        // Choosing the "No device prioritized" row leaves the priority_device entry in place with
        // enabled false.
        tapRow(screen(app, "PrioritizeFragment", "No device prioritized"), "No device prioritized");
        app.until(() -> text(app.top(), R.id.lblPrioritizedDeviceName).equals("No device prioritized"), 10000);
        assertFalse(get("network_data/" + router(email), token).getJSONObject("data").getJSONObject("priority_device").getBoolean("enabled"));
    }

    @Test
    public void savingWhileNoDeviceIsPrioritizedKeepsItSoWithoutAnError() throws Exception {
        String email = "net-save-no-priority@example.com", token = home(email);
        AppRunner app = networkTab(email);
        app.top().findViewById(R.id.lblPrioritizedDeviceName).performClick();
        // Save with no row chosen closes PrioritizeFragment; the test then checks that no alert
        // was raised and that priority stays disabled.
        screen(app, "PrioritizeFragment", "Emma's iPad").findViewById(R.id.lblSave).performClick();
        app.until(() -> app.top().getFragmentManager().findFragmentByTag("PrioritizeFragment") == null, 10000);
        assertEquals(null, AppRunner.alertText());
        assertFalse(get("network_data/" + router(email), token).getJSONObject("data").getJSONObject("priority_device").getBoolean("enabled"));
    }

    @Test
    public void anUnreachableRouterTurnsTheNetworkTabIntoTheOfflineScreen() throws Exception {
        String email = "net-offline@example.com";
        home(email);
        AppRunner app = HomeTest.signedInHome(email);
        // The router is made unreachable after sign-in but before the tab is opened. The Network
        // tab itself therefore finds it unreachable and is replaced by OfflineFragment, and until
        // returns once that fragment exists.
        ApiServer.routerReachable(router(email), false);
        app.top().findViewById(R.id.lnrNetwork).performClick();
        app.until(() -> app.top().getFragmentManager().findFragmentByTag("OfflineFragment"), 15000);
    }

    //endregion
}
