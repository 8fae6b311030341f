package com.fenlalin.datamodels.home;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One entry of the dashboard info panel: its text and icon, and the user it is about. An empty
 * user_id means the entry is about the whole network. The icon is not serialized.
 */
public class DashboardInfoBean implements Serializable {
	public String user_id = "";
	public String user_name = "";
	public boolean internet_pause = false;
	public boolean device_pause = false;
	public boolean bed_time = false;
	public boolean work_time = false;
	public String info_text = "";
	public String type = "";
	public transient Drawable image;
}
