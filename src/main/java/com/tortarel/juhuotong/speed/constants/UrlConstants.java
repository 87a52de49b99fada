/*
 * Holds H5 page paths and full page URLs. Their %s placeholders are filled by format arguments in
 * the order shown.
 */
package com.tortarel.juhuotong.speed.constants;

//HTML5地址 常量
public class UrlConstants {
    public final static String SET_SETMESSAGETEMP_URL="/jht/h5/userset/setmessagetemp.html";
    //经销商详情页
    public final static String JUHUOXUAN_DETIAL_TEST_URL="https://hxtest.supplier.example/enterSupplier.html?supplierId=%s&shopName=%s&phone=%s";
    public final static String JUHUOXUAN_DETIAL_URL="https://hx.supplier.example/app/enterSupplier.html?supplierId=%s&shopName=%s&phone=%s";

    //分销客户详情
    public final static String DRP_CUSTOM_DETIAL_URL="/jht/h5/customer/detail.html?id=%s&color=ffffff";

    /**
     * The query sits after the # fragment, so the page's client-side code reads it and it is not
     * sent to the server.
     */
    public final static String PAYMENT_HF_URL="/jht/h5/payment/#/pages/payment/main/index?from=jisuapp";
    //开户地址
    public final static String PAYMENT_WS_URL="/jht/h5/payment/#/pages/payment/account/open";
}
