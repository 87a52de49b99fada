/*
 * One row of a multi-select list, holding its display text, an arbitrary payload and its checked
 * state.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model;

import java.io.Serializable;

public class MulCheckModel implements Serializable {
    public String text;
    public Object data;
    /**
     * Flipped in place by MulCheckPopu row clicks and read when the popup gathers rows to commit.
     */
    public boolean isChecked;

    public MulCheckModel() {
    }

    public MulCheckModel(String text) {
        this.text = text;
    }

    public MulCheckModel(String text, Object data) {
        this.text = text;
        this.data = data;
    }

    public MulCheckModel(String text, Object data, boolean isChecked) {
        this.text = text;
        this.data = data;
        this.isChecked = isChecked;
    }
}
