/*
 * A plain Serializable holder whose string fields all start as "", so any field that is never
 * assigned reads as an empty string rather than null.
 */
package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A firmware update that has been installed (key fw_update_completed_notification).
 */
public class FwUpdateCompletedNotificationBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String release_version = "";
	public String release_checksum = "";
	public String ts_req_sent = "";
	public String __v = "";
}
