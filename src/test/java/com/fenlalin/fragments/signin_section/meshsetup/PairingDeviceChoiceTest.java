package com.fenlalin.fragments.signin_section.meshsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.fenlalin.activities.MainActivity;
import com.fenlalin.datamodels.generic.OurBluetoothDevice;
import com.fenlalin.utils.ApplicationPreferences;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Which scanned device the setup screens pair with: the router by the activation code
 * (MainActivity.chooseBestDevice), the mesh node by the mesh code, and the strength handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingDeviceChoiceTest {

    static OurBluetoothDevice scanned(String address, String name, int rssi) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        org.robolectric.Shadows.shadowOf(device).setName(name);
        OurBluetoothDevice ourBluetoothDevice = new OurBluetoothDevice();
        ourBluetoothDevice.device = device;
        ourBluetoothDevice.rssi = rssi;
        return ourBluetoothDevice;
    }

    @Test
    public void routerIsTheFenlalinWhoseAddressIsInTheCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArrayList<Object> lstDeviceBean = new ArrayList<>();
        OurBluetoothDevice other = scanned("11:22:33:44:55:66", "Fenlalin", -40);
        OurBluetoothDevice router = scanned("AA:BB:CC:DD:EE:F1", "Fenlalin", -70);
        OurBluetoothDevice namedOtherwise = scanned("AA:BB:CC:DD:EE:F2", "Speaker", -30);
        lstDeviceBean.add(other);
        lstDeviceBean.add(router);
        lstDeviceBean.add(namedOtherwise);

        // The code's address differs from the Bluetooth one only in the last character.
        ApplicationPreferences.setQrCode(activity, "aabbccddeef3;0123456789");
        assertSame(router, MainActivity.chooseBestDevice(activity, lstDeviceBean));

        ApplicationPreferences.setQrCode(activity, "001122334455;0123456789");
        assertNull(MainActivity.chooseBestDevice(activity, lstDeviceBean));
    }

    @Test
    public void meshNodeFollowsTheSameRuleWithTheMeshCode() {
        assertTrue(MeshPairingFenlalinWithThisAppFragment.isMeshNode("aabbccddeef3;0123456789", "AA:BB:CC:DD:EE:F1", "Fenlalin"));
        assertFalse(MeshPairingFenlalinWithThisAppFragment.isMeshNode("aabbccddeef3;0123456789", "AA:BB:CC:DD:EE:F1", "Speaker"));
        assertFalse(MeshPairingFenlalinWithThisAppFragment.isMeshNode("aabbccddeef3;0123456789", "AA:BB:CC:DD:E0:F1", "Fenlalin"));
        assertFalse(MeshPairingFenlalinWithThisAppFragment.isMeshNode("aabbccddeef3", "AA:BB:CC:DD:EE:F1", "Fenlalin"));
        assertFalse(MeshPairingFenlalinWithThisAppFragment.isMeshNode("aabbccddeef3;0123456789", "AA:BB:CC:DD:EE:F1", null));
    }

    @Test
    public void signalStrengthFallsInTheNextScreensBands() {
        // SetupFenlalinMeshNodeFragment: below 20 red, 20 to 30 yellow, above 30 green.
        assertEquals(15, MeshPairingFenlalinWithThisAppFragment.signalStrength(-85));
        assertEquals(25, MeshPairingFenlalinWithThisAppFragment.signalStrength(-75));
        assertEquals(40, MeshPairingFenlalinWithThisAppFragment.signalStrength(-60));
        assertEquals(0, MeshPairingFenlalinWithThisAppFragment.signalStrength(-120));
    }
}
