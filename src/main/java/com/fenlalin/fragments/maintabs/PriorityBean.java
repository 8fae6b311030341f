/*
 * Holds a device id, name and enabled flag, with empty strings and false as defaults.
 */
package com.fenlalin.fragments.maintabs;

class PriorityBean {
    String device_id = "";
    String name = "";
    boolean enabled = false;
}
