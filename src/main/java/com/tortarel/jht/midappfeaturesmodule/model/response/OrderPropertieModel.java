/*
 * A selectable label entry that can be copied.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

public class OrderPropertieModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String labels;
    public boolean isSelect;

    @Override
    public OrderPropertieModel clone() throws CloneNotSupportedException {
        OrderPropertieModel newObj = new OrderPropertieModel();
        newObj.labels = this.labels;
        newObj.isSelect = this.isSelect;
        return newObj;
    }
}
