/*
 * Holds the filters for a goods search. Every field is mutable and has a default, so a caller can
 * start from the empty constructor and set only the filters it needs.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

data class GoodsRequestModel(var jx:String ="jx",var isFuzzy:Boolean = true,var isEnabled:Boolean = false,var keyword:String ?=null,
                             var cId:String ?=null,var orderByStr:String ?= null,var sortType:String?=null,var containsLables:String?= null,
                             var noContainsLables:String?= null,var supplierIds:ArrayList<String>?=null,)
