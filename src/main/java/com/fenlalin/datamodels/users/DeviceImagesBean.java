/*
 * Serializable pairing of a device type and category with an int image value, unselected ("no") by
 * default.
 */
package com.fenlalin.datamodels.users;

import java.io.Serializable;

public class DeviceImagesBean implements Serializable {

	public String device_type = "";
	public int device_image = 0;
	public String device_category = "";
	public String selected = "no";
}
