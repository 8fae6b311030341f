/*
 * Defines the integer codes 1301 and 1302 that describe how a new connected device was selected.
 */
package com.fenlalin.Constants;

public class GeneralConstants
{
    public static final int NEW_DEVICE_CONNECTED_DEVICE_SELECTED = 1301;
    public static final int NEW_DEVICE_CONNECTED_USER_SELECTED = 1302;
}
