package com.tortarel.jht.basemodule.model

import android.os.Parcelable

/**
 * Base for display items: subclasses supply a description, and id, text colour and lock state
 * default to empty or false.
 */
abstract class DFModelBean() : Parcelable {

    abstract fun getDescription(): String

    open fun getIdStr(): String {
        return ""
    }

    open fun getTextColorStr(): String {
        return ""
    }

    open fun isLock(): Boolean {
        return false
    }
}
