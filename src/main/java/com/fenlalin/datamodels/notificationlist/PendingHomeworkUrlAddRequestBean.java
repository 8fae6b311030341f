package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A user's request to add a site to the homework list (key homework_url_add_request). image is
 * the site preview.
 */
public class PendingHomeworkUrlAddRequestBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String user_id = "";
	public String user_name = "";
	public String client_device_id = "";
	public String url = "";
	// Left null when the server sends none: Picasso shows the placeholder for null but rejects "".
	public String image;
	public String fenlalin_rank = "";
	public String parental_approval = "";
	public String approval_response = "";
	public String ts_req_rcvd = "";
	public String ts_req_ack_sent = "";
	public String ts_resp_rcvd = "";
	public String ts_resp_sent = "";
	public String __v = "";
}
