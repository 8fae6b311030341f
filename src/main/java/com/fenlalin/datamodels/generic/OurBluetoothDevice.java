package com.fenlalin.datamodels.generic;

import android.bluetooth.BluetoothDevice;

/**
 * One BLE scan result: the device and the signal strength (RSSI, in dBm) it was last seen with.
 */
public class OurBluetoothDevice {
    public BluetoothDevice device;
    public int rssi;
}
