package com.fenlalin.datamodels.generic;

import java.io.Serializable;

/**
 * One row of the mesh node location list. It travels in a Bundle under "data", so it is
 * Serializable. The id and the name are both the location_array text.
 */
public class SelectLocation implements Serializable {
    public String location_id = "";
    public String location_name = "";
    public boolean isSelected = false;
}
