package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * Abnormal traffic seen from a device (key intrusion_detection_notification). client_id holds
 * client_device_id when the server sends it.
 */
public class PendingIntrusionDetectionNotificationBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String client_id = "";
	public String client_name = "";
	public String device_type = "";
	public String ip_address = "";
	public String external_ip = "";
	public String external_port = "";
	public String __v = "";
}
