/*
 * Forwards debug and error messages to Android's Log only while JstNet reports debug mode;
 * String.valueOf turns a null message into the text "null".
 */
package com.tortarel.common_http.util.tools;

import android.util.Log;

import com.tortarel.common_http.JstNet;

/**
 * 日志：调试模式(JstNet.setDebug)下才输出
 */
public class Logs {

    public static void d(String tag, String msg) {
        if (JstNet.isDebug()) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (JstNet.isDebug()) Log.e(tag, String.valueOf(msg));
    }
}
