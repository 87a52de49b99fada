package com.tortarel.JustErp.lib.logic.config;

import android.content.Intent;
import android.os.Bundle;

import com.tortarel.JustErp.lib.logic.model.BaseParam;

import java.util.HashMap;

public class AppConfig {

    public static Bundle bundle = new Bundle();//可用全局数据传递
    public static Intent data = new Intent(); //可用全局数据传递
    public static int FINISH_NOW = 89101;
    public static final int FINISH_NORMAL = 89101;
    public static final int FINISH_OPENED = 89102;
    public static final int FINISH_HOME = 89103;
    public static final int FINISH_HOME_OPEN = 89104;
    public static String FINISH_OPEN_URL = "";
    public static final int MSG_VIEW_FRESH = 88901;
    public static final int MSG_CK_CANEL = 88902;
    public static final int MSG_CK_DEL = 88903;
    public static final int MSG_CK_READ = 88904;
    public static final int MSG_CK_TOGGLE = 88905;
    public static final int MSG_CK_ALL = 88906;
    public static boolean VOICE_TYPE = true;
    public static boolean SHOW_DEBUG = false;
    public static final String WX_CORP_ID = "YOUR_WX_CORP_ID";
    public static final String PRINT_RESULT = "PRINT_RESULT";
    public static final String PRINT_STATUS_RESULT = "PRINT_STATUS_RESULT";
    public static final String MESSAGE_NEW_NOTIFILE_RESULT = "MESSAGE_NEW_NOTIFILE_RESULT";
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public final static String WX_APPLETS_ID = "YOUR_WX_APPLETS_ID"; //投用户微信小程序原始id
    public final static String DD_APP_KEY_IN = "YOUR_DD_APP_KEY";
    public static  int AT_MAIN_MSG = 1;
    public static HashMap<String, Object> map = new HashMap<>();

    public static String getMapVal(String key) {
        if (map.containsKey(key))
            return (String) map.get(key);

        return "";
    }

    public static void setMapVal(String key, Object value) {
        map.put(key, value);
    }

    public static BaseParam sBaseParam = new BaseParam();
}
