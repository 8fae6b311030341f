package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A new device asking to join the network (key pending_client_requests). vendor holds the
 * manufacturer when one is given.
 */
public class PendingClientRequestsBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String client_id = "";
	public String client_name = "";
	public String device_type = "";
	public String vendor = "";
	public String ts_req_rcvd = "";
	public String ts_req_ack_sent = "";
	public String __v = "";
}
