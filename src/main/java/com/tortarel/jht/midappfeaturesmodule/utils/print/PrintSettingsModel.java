/*
 * Groups the print settings data: template, printer, paper size, cloud template and admin template
 * lists, plus the currently selected printer. Every list field starts null, so a consumer must
 * check each one before iterating.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;

import java.util.ArrayList;

public class PrintSettingsModel {
    public ArrayList<PrintTemplateModel> templates;
    public ArrayList<PrinterModel> printers;
    public SelectedPrinter selected;
    public ArrayList<String> paper_sizes;
    public ArrayList<CloudTemplateModel> cloud_templates;
    public ArrayList<AdminTemplates> admin_templates;

    /**
     * The chosen printer and its options; paper_size starts empty and the other fields, apart from
     * copies, keep Java defaults such as 0 and null.
     */
    public static class SelectedPrinter {
        public int ptid;
        public String printer_id;
        //默认1
        public int copies = 1;
        public String paper_size = "";
        public String printer;
        public int col_span;
    }

    /**
     * A named group of templates that share one type and sub_type.
     */
    public static class AdminTemplates {
        public String name;
        public String type;
        public String sub_type;
        public ArrayList<PrintTemplateModel> templates;
    }

}
