/*
 * Pairs a numeric table option with its display name and template type.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.print;

public class TableOptionsModel {
    public int tableOption;
    public String tableOptionName;
    public String templateType;
}
