/*
 * Serializable description of one print template and the printer it is bound to; type defaults to
 * order_order, sub_type to bill and the strings to empty. Java serialization only succeeds if
 * printerModel is null or is itself serializable.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;

import java.io.Serializable;

public class PrintTemplateModel implements Serializable {

    public int id;
    public int ptid;
    public String name = "";
    public String ip = "";
    public String printer = "";
    public boolean isDefault;

    public String type = "order_order";

    public String sub_type = "bill";
    public String jht_custom_info = "";
    public PrinterModel printerModel;
    public int printer_set_id;
}
