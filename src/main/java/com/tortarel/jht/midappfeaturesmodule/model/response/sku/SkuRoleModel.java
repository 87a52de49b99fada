/*
 * Holds the prefix, separator and serial number of a SKU code, as plain public fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

public class SkuRoleModel {
    public String prefix;
    public String separator;
    public String serialNumber;
}
