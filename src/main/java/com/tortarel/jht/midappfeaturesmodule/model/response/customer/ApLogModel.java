/*
 * Plain log entry with creation time, creator id and name, a name and a remark.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

public class ApLogModel {
    public String created;
    public String creator;
    public String creatorName;
    public String name;
    public String remark;

}
