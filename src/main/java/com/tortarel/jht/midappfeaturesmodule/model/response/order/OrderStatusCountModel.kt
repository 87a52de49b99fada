/*
 * Holds three order-status counts, kept as nullable strings that default to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

data class OrderStatusCountModel(val deliveringQty:String? = "",
                                  val sendingQty:String? = "",
                                  val partSentQty:String? = "")
