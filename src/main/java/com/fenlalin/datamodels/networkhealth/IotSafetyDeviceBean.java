package com.fenlalin.datamodels.networkhealth;

import java.io.Serializable;

/**
 * A scanned device. ports holds the device's open ports as JSON array text, and safe is false
 * only when that array is not empty.
 */
public class IotSafetyDeviceBean implements Serializable {
	public String device_id = "";
	public String host_name = "";
	public String ip_address = "";
	public String ports = "";
	public boolean safe = true;
}
