package com.tortarel.juhuotong.speed.ui.msg.launchicon;

/**
 * Brand
 * 缺少的品牌可以自行添加 常量
 */
public class MobileBrand {
    /** 三星 **/
    public static final String SAMSUNG = "SAMSUNG";
    /** 小米 **/
    public static final String XIAOMI = "XIAOMI";
    /** 魅族 **/
    public static final String MEIZU = "MEIZU";
    /** 华为 **/
    public static final String HUAWEI = "HUAWEI";
    /** VIVO **/
    public static final String VIVO = "VIVO";
    /** OPPO **/
    public static final String OPPO = "OPPO";
    /** Google **/
    public static final String GOOGLE = "GOOGLE";
}
