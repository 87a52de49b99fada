/*
 * Serializable entry whose id and name strings both default to empty, plus an index.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.address;

import java.io.Serializable;

public class StreeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id = "";
    public String name = "";
    public int index;
}
