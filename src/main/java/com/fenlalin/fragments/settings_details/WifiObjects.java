/*
 * Holder of an ssid, a password and the broad_cast flag, defaulting to empty strings and false.
 */
package com.fenlalin.fragments.settings_details;

class WifiObjects {
    public String ssid = "";
    public String password = "";
    public boolean broad_cast = false;
}
