/*
 * Plain string record of version, buyYear, payment, contractEDate and created.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

public class VersionRecordModel {
    public String version;
    public String buyYear;
    public String payment;
    public String contractEDate;
    public String created;
}
