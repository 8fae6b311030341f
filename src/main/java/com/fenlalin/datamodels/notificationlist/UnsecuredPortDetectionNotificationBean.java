package com.fenlalin.datamodels.notificationlist;

import java.io.Serializable;

/**
 * A device found with open ports (key unsecured_port_detection). count is the number of
 * unsecured ports.
 */
public class UnsecuredPortDetectionNotificationBean implements Serializable {
	public String type = "";
	public String _id = "";
	public String updatedAt = "";
	public String createdAt = "";
	public String device_id = "";
	public String request_id = "";
	public String client_device_id = "";
	public String host_name = "";
	public String count = "";
	public String __v = "";
}
