/*
 * Plain data holder for a cloud template; a new instance starts with empty strings and ptid zero,
 * so no field is null until set.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

public class CloudTemplateModel {
    public int ptid = 0;
    public String name = "";
    public String tip = "";
    public String paper_size = "";
    public String template_type = "";
}
