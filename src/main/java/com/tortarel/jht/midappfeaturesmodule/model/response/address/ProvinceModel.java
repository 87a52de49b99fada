/*
 * Top node of the address tree, holding value, label and index, with its CityModel entries kept as
 * children.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.address;

import java.io.Serializable;
import java.util.List;

public class ProvinceModel implements Serializable {
    public String value = "";
    public String label = "";
    public List<CityModel> children;
    public int index;

}
