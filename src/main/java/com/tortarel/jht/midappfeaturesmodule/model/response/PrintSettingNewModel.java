/*
 * Describes one saved print setting: printer identity, template, paper size, copy count and type
 * codes, plus a selected flag. Every value except that flag is a string.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class PrintSettingNewModel {
    public String printerName;
    public String printerId;
    public String remark;
    public String printerType;
    public String templateName;
    public String printType;
    public String printSetId;
    public boolean selected;
    public String paperSize;
    public String ptId;
    public String colSpan;
    public String type;
    public String copies;
    public String printName;
    public String templateType;
    public String sn;

}
