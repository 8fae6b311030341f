package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A firmware release waiting for the owner's go-ahead (key fw_update_confirmation_notification).
 * release_priority is "urgent" or another value.
 */
public class FwUpdateConfirmationNotificationBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String release_version = "";
	public String release_checksum = "";
	public String release_priority = "";
	public String ts_req_sent = "";
	public String __v = "";
}
