/*
 * Serializable record of one app's settings for a user, with every field held as a string that
 * starts empty.
 */
package com.fenlalin.datamodels.users;

import java.io.Serializable;

public class AppOnOffBean implements Serializable {
	public String user_id = "";
	public String url = "";
	public String app_name = "";
	public String normal = "";
	public String homework = "";
	public String ageProfile = "";
}
