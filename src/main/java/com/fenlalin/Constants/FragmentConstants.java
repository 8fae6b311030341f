/*
 * Defines the integer codes 1201 and 1202 that identify two fragments.
 */
package com.fenlalin.Constants;

public class FragmentConstants {

    public static final int NOTIFICATION_FRAGMENT = 1201;
    public static final int OPEN_PORTS_FRAGMENT = 1202;

}
