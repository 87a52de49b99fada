/*
 * Pairs a sort field with a direction string. If no direction is given, it sorts descending.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

data class OrderByModel(
    val fieldName : String,
    val sortType : String = DESC
){
    companion object{
        const val ASC = "Asc"
        const val DESC = "Desc"
    }
}
