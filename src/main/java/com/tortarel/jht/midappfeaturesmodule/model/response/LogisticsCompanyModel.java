/*
 * A selectable logistics company entry that can be copied with clone.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

public class LogisticsCompanyModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String lcId = "";
    public String logisticsCompany = "";
    public boolean isSelect;

    @Override
    public LogisticsCompanyModel clone() {
        LogisticsCompanyModel model = null;
        try {
            // Object.clone copies all three fields, and the strings are immutable, so the copy
            // shares nothing that can change. CloneNotSupportedException cannot occur because the
            // class implements Cloneable.
            model = (LogisticsCompanyModel) super.clone();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return model;
    }
}
