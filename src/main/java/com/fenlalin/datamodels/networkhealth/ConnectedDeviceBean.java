package com.fenlalin.datamodels.networkhealth;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One mesh node of the network hierarchy with the devices connected to it. Every string starts
 * empty, not null.
 */
public class ConnectedDeviceBean implements Serializable {
	public String host_name = "";
	public String location = "";
	public String device_count = "";
	public String signal_strength = "";
	public ArrayList<NetworkHeirarchyDeviceBean> lstNetworkHeirarchyDeviceBeen = new ArrayList<>();
}
