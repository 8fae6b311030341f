package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A user's request to open a blocked site (key pending_site_acces_requests). user_name is
 * looked up in tbl_UserList by user_id.
 */
public class PendingSiteAccessRequestsBean implements Serializable {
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
	public String age_profile = "";
	// Left null when the server sends none: Picasso shows the placeholder for null but rejects "".
	public String web_page_image_id;
	public String fenlalin_rank = "";
	public String parental_approval = "";
	public String ts_req_rcvd = "";
	public String ts_req_ack_sent = "";
	public String ts_req_sent = "";
	public String __v = "";
}
