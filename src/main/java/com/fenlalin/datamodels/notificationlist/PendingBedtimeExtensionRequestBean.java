package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A user's request to start bedtime later (key bedtime_extension_request). period is in
 * minutes.
 */
public class PendingBedtimeExtensionRequestBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String user_id = "";
	public String user_name = "";
	public String client_device_id = "";
	public String approval_response = "";
	public String period = "";
	public String __v = "";
}
