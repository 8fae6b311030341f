package com.fenlalin.datamodels.notificationlist;

/**
 * A spacer row placed before each non-empty group of the notification list. type stays "".
 */
public class EmptySpaceBean {
	public String type = "";
}
