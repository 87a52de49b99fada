/*
 * Serializable leaf node of the address tree, with value and label defaulting to empty strings
 * plus an index.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.address;

import java.io.Serializable;

public class CountryModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String value = "";
    public String label = "";
    public int index;

}
