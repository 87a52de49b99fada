/*
 * One named on/off message setting; customerMsg tells whether its key is "customerMsg".
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

data class PurchaseWXMsgItemModel(
    val name :String? = null,
    val key :String? = null,
    var value :Boolean? = null,
    val des:String? = null
){
    fun customerMsg() = key == "customerMsg"
}
