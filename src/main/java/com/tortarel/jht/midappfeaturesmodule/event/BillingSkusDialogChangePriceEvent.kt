package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 开单商品弹窗改价事件
 */
class BillingSkusDialogChangePriceEvent
