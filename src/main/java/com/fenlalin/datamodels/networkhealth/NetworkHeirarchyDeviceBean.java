package com.fenlalin.datamodels.networkhealth;

import java.io.Serializable;

/**
 * A device connected to one mesh node. Every field is a string that starts empty, not null.
 */
public class NetworkHeirarchyDeviceBean implements Serializable {
	public String device_id = "";
	public String device_name = "";
	public String device_type = "";
	public String signal_strength = "";
	public String band = "";
}
