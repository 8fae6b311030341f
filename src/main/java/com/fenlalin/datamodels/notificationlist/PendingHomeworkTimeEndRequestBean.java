package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A user saying homework is done and asking for full internet (key homework_time_end_request).
 */
public class PendingHomeworkTimeEndRequestBean implements Serializable {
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
	public String __v = "";
}
