/*
 * Serializable middle node of the address tree, holding value, label and index, with its
 * CountryModel entries as children.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.address;

import java.io.Serializable;
import java.util.List;

public class CityModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String value = "";
    public String label = "";
    public List<CountryModel> children;
    public int index;
}
