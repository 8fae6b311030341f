/*
 * Holds an ssid, a password and a broad_cast flag, starting empty and false.
 */
package com.fenlalin.fragments.signin_section.newsignin;

class WifiObjects {
    public String ssid;
    public String password;
    public boolean broad_cast;
    WifiObjects(){
        ssid="";
        password="";
        broad_cast=false;
    }
}
