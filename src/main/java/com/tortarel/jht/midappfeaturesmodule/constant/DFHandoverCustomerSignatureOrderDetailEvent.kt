package com.tortarel.jht.midappfeaturesmodule.constant

//订单详情界面的事件通知
data class DFHandoverCustomerSignatureOrderDetailEvent(val type: String = "")
