/*
 * Identifies one printer together with its print setting. printerType defaults to "pc", and the
 * inline comment lists the other values used.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class PrinterModel {
    public String   sn;
    public String   name;
    public String   id;
    public String   androidPrinterId;
    public PrintSettingNewModel setting;
    public boolean selected;
    public String printerType = "pc"; //"pc" "cloud" "usb" "bt"
    public String printerId;
    public String msn;
}
