/*
 * Serializable record for one video entry, with every field a string that starts empty instead of
 * null.
 */
package com.fenlalin.datamodels.settings;

import java.io.Serializable;

public class WatchVideoList implements Serializable {
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String title = "";
	public String link_id = "";
	public String video_url = "";
	public String __v = "";
}
