/*
 * Serializable report filter entry for one payee: a display name and the creator id, plus a
 * selection flag.
 */
package com.tortarel.juhuotong.speed.ui.home.model.report;

import java.io.Serializable;

public class PayeeModel implements Serializable {
    public String creator_name;
    public String creator;
    public boolean isSelected;

    /**
     * Leaves both fields null; the two-argument constructor fills them.
     */
    public PayeeModel(){}

    public PayeeModel(String creator_name, String creator) {
        this.creator_name = creator_name;
        this.creator = creator;
    }
}
