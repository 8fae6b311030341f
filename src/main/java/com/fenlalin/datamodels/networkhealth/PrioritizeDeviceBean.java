package com.fenlalin.datamodels.networkhealth;

import java.io.Serializable;

/**
 * Fields start as empty strings and false, so they are non-null until assigned.
 */
public class PrioritizeDeviceBean implements Serializable {
    public String device_id = "";
    public String device_name = "";
    public boolean is_prioritized = false;

    /**
     * The prioritized device spinner shows each bean through its ArrayAdapter, which reads this.
     */
    @Override
    public String toString() {
        return device_name;
    }
}
