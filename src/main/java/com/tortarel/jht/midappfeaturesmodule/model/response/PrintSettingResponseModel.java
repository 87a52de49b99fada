/*
 * Groups a printer setting response: available paper sizes and cloud templates, the selected
 * setting and its OptionModel options. autoCreateOptions starts true and isShare starts false
 * until something assigns them.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.util.ArrayList;

public class PrintSettingResponseModel {

    /**
     * 云打印机才有的属性
     */
    public ArrayList<String> paperSizes;
    public ArrayList<CloudTemplateModel> cloudTemplates;
    public boolean isCompanyLevel;
    public String printerType;
    public PrintSettingNewModel selected;
    public OptionModel options;
    public String printerId;
    public boolean autoCreateOptions = true;
    public boolean isShare = false;
}
