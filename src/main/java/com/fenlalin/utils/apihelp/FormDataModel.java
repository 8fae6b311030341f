/*
 * Pairs one key with one value for a request parameter or header.
 */
package com.fenlalin.utils.apihelp;

public class FormDataModel {
    public String key = "";
    public String value = "";

    public FormDataModel(String key, String value){
        this.key = key;
        this.value = value;
    }
}
