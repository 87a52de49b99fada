/*
 * Splits a comma-separated string into a mutable ArrayList, yielding an empty list for empty
 * input.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import io.reactivex.rxjava3.functions.Function

internal object ItemApiGetItemTypeSplit : Function<String, ArrayList<String>> {
    override fun apply(it: String): ArrayList<String> {
        // Without this check, split would return a list holding one empty element.
        return if (it.isEmpty())
            ArrayList()
        else
            it.split(",").toCollection(ArrayList<String>())
    }
}
