/*
 * Serializable user profile held entirely as strings. Counts start at "0", the safe-search, VPN
 * and browsing-history flags at "true", and selected at "no".
 */
package com.fenlalin.datamodels.users;

import java.io.Serializable;

public class UsersBean implements Serializable {
	public String selected = "no";
	public String user_id = "";
	public String user_name = "";
	/**
	 * Kept as text, so it must be parsed before any arithmetic.
	 */
	public String number_of_devices = "0";
	public String active_hours = "0";
	public String age_profile = "";
	public String filter_mode = "";
	public String profile_picture = "";
	public String internet_status = "";
	public String safe_search = "true";
	public String youtube_safe_search = "true";
	public String is_vpn_allowed = "true";
	public String enable_browsing_history = "true";
	public String bed_time = "";
	public String work_time = "";
	public String devices = "";
	public String apps = "";
}
