package com.tortarel.jht.midappfeaturesmodule.constant

//公共的支付成功的回调枚举
enum class CommonPaySuccessEnum {
    //客户清账支付成功
    CUSTOMER_CLEAR_ACCOUNT,

    //供应商清账支付成功
    SUPPLIER_CLEAR_ACCOUNT
}
