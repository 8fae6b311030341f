package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A user's request to unpause the internet (key unpause_request). scope is "device", "user"
 * or "all".
 */
public class PendingUnpauseRequestBean implements Serializable {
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
	public String scope = "";
	public String __v = "";
}
