/*
 * Adds the current API root URL as the "URL_ROOT" extra when an intent's component short class
 * name equals the web-view activity name; null intents, intents without a component and all others
 * pass through unchanged.
 */
package com.tortarel.jht.basemodule.old.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.tortarel.jht.basemodule.constant.ApiUrlConstant;

/**
 * 跳转模块辅助工具类
 */
public class IntentUtil {
    public static final String JST_WEB_STRING="com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity";
    public static Intent setLocalIntent(Intent intent) {
        if(intent!=null&&intent.getComponent()!=null){
            if(TextUtils.equals(intent.getComponent().getShortClassName(), JST_WEB_STRING)){
                intent.putExtra("URL_ROOT",ApiUrlConstant.getApiUrl());
            }
        }
        return intent;
    }
}
