/*
 * A null-safe emptiness check for collections that Java can call statically.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

object Lists {

    @JvmStatic
    fun notEmpty(list: Collection<*>?): Boolean = !list.isNullOrEmpty()
}
