/*
 * Serializable history entry whose natural order is by the int timestamp, so sorting puts earlier
 * timestamps first.
 */
package com.fenlalin.datamodels.users;

import java.io.Serializable;

public class HistoryBean implements Serializable, Comparable<HistoryBean> {

	public String url = "";
	public String log_time = "";
	public int timestamp = 0;
	public boolean is_blocked = false;
	public boolean is_options_visible = true;

	@Override
	public int compareTo(HistoryBean other) {
		if (this.timestamp > other.timestamp) {
			return 1;
		} else if (this.timestamp < other.timestamp) {
			return -1;
		} else
			return 0;
	}
}
