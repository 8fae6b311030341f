package com.fenlalin.datamodels.home;

import java.io.Serializable;

/**
 * The dashboard counts as the server sends them, all strings starting empty. internet_status is
 * "active" while the network is not paused.
 */
public class DashboardBean implements Serializable {
	public String status = "";
	public String total_devices = "";
	public String managed_devices = "";
	public String unmanged_devices = "";
	public String connected_things = "";
	public String media_devices = "";
	public String internet_status = "";
}
