/*
 * Parcelable base for model items: subclasses must give a description, while id and text colour
 * default to empty strings and the lock flag to false.
 */
package com.tortarel.jht.basemodule.model;

import android.os.Parcelable;

public abstract class DFModelBean implements Parcelable {

    public abstract String getDescription();

    public String getIdStr() {
        return "";
    }

    public String getTextColorStr() {
        return "";
    }

    public boolean isLock() {
        return false;
    }
}
