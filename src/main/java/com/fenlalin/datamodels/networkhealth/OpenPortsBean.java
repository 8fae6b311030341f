package com.fenlalin.datamodels.networkhealth;

import java.io.Serializable;

/**
 * One open port of a device: the service name and the port number, both as strings.
 */
public class OpenPortsBean implements Serializable {
	public String name = "";
	public String port = "";
}
