/*
 * Builds preference delegates that read and write the shared system-config preferences file.
 */
package com.tortarel.jht.basemodule.utils.preference

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.jht.smallmodule.BaseApplication

fun <I,T> I.preferencesE(defaultValue:T,
                            key: () -> String = {""}
): PreferencesBy<T> {
    val sharedPreferencesName=AbstractSP.JUST_SYSTEM_CONFIG
    return PreferencesBy(
        BaseApplication.getAppContext(), defaultValue, key,sharedPreferencesName
    )
}
