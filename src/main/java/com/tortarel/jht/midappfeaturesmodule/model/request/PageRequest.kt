/*
 * Gives a page position. current is mutable so it can move to another page, while pageSize stays
 * fixed.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

data class PageRequest(var current:Int,val pageSize:Int)
