/*
 * Plain holder for a Wi-Fi SSID, password and broadcast flag, empty by default.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

class WifiObjects {
    public String ssid = "";
    public String password = "";
    public boolean broad_cast = false;
}
