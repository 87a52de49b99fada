package com.tortarel.JustErp.lib.logic.model;

import android.os.Build;

import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.smallmodule.BaseApplication;

/**
 * 基类
 * 
 */
public class BaseParam {
    /**
     * Every field is filled in when the object is built, so a subclass sends device and app
     * details with each request.
     */
    public String opsystem = "android";// 操作系统
    public String opsystem_version = android.os.Build.VERSION.RELEASE;// 操作系统版本
    public String phone_model = android.os.Build.MODEL.toLowerCase();// 设备型号
    public String factory = Build.BRAND;// 手机厂商
    public String app_name = "聚货通";// 软件名称
    public String app_version = SystemUtil.getAPPVersion(BaseApplication.getAppContext());// 软件版本
    /**
     * The screen width and height in pixels, joined by a star, for example "1080*1920".
     */
    public String screen_resolution = ScreenUtil.getInstance(BaseApplication.getAppContext()).getScreenWidth() + "*"
            + ScreenUtil.getInstance(BaseApplication.getAppContext()).getScreenHeight();// 屏幕分辨率
    public String service_providers; // 运营商
    public String source_channel; // 访问来源
}
