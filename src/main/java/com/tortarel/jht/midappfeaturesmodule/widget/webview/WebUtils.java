/*
 * Builds and adjusts URLs for in-app web pages, and shows a call prompt. urlAutoFull switches one
 * fixed host to https and puts the API base URL in front of relative paths, then passes the result
 * to customUrl. customUrl asks isContainerParam, which parses the query with
 * getUrlPramNameAndValue, whether vt exists. It then either rewrites vt with replaceParamReg or
 * appends a new one. The other static helpers add or remove an http scheme, and showPhoneDialog
 * asks for confirmation before placing a call.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.old.utils.DialogJst;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {

    /**
     * 自身页面智能补全url方法
     * 比较简单的处理，没有协议头的补上接口域名，再追加 vt 参数
     *
     * @param url url
     */
    public static String urlAutoFull(String url) {
        // Empty input gives "" rather than null.
        if (StringUtil.isEmpty(url)) {
            return "";
        }

        // Only this host's plain-http form is rewritten. Other http URLs keep their scheme.
        if (url.contains("http://www.erp.example")) {
            url = url.replace("http://www.erp.example", "https://www.erp.example");
        }

        // The uppercase copy makes the scheme test case-insensitive. contains also treats a scheme
        // anywhere, such as inside a query, as absolute. For example "a/b" becomes the API URL +
        // "/a/b", while "/a/b" gets no extra slash.
        String safeUrl = url.toUpperCase();
        if (!safeUrl.contains("HTTP://") && !safeUrl.contains("HTTPS://")) {
            if (safeUrl.startsWith("/")) {
                url = ApiUrlConstant.getApiUrl() + url;
            } else {
                url = ApiUrlConstant.getApiUrl() + "/" + url;
            }
        }


        // Every non-empty result gets a vt parameter set to the current time in milliseconds.
        return customUrl(url);
    }


    /**
     * 获取 url 参数
     */
    public static Map<String, String> getUrlPramNameAndValue(String url) {
        // Empty input returns null. A URL with no parameters returns an empty map.
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        // Group 2 is the shortest name before "=" after a "?" or a run of "&", and group 3 is the
        // value up to the next "&". For example "p?a=1&b=2" gives {a=1, b=2} in that order, and a
        // repeated name keeps its last value.
        String reg = "(\\?|&+)(.+?)=([^&]*)";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(url);

        Map<String, String> hashMap = new LinkedHashMap<String, String>();
        while (matcher.find()) {
            hashMap.put(matcher.group(2), matcher.group(3));
        }
        return hashMap;
    }


    /**
     * url 是否包含某一个参数
     */
    private static boolean isContainerParam(String url, String prameName) {
        Map<String, String> hashMap = getUrlPramNameAndValue(url);
        // A null map from an empty URL counts as not containing the parameter.
        if (null != hashMap && hashMap.containsKey(prameName)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 个性化修改URL
     */
    public static String customUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        //URL添加vt参数
        if (isContainerParam(url, "vt")) {
            //重置已经存在的vt参数
            url = replaceParamReg(url, "vt", System.currentTimeMillis() + "");
        } else {
            String param = "vt=" + System.currentTimeMillis();
            if (url.contains("?")) {
                if (!url.endsWith("?")) {//url 结尾是 ？ 时不再加 &
                    url = url + "&" + param;
                } else {
                    url = url + param;
                }
            } else {
                url = url + "?" + param;
            }
        }

        return url;
    }


    /**
     * 为url中指定字段换成指定值
     */
    public static String replaceParamReg(String url, String strKey, String restValue) {
        if (StringUtil.isEmpty(url))
            return url;
        // strKey goes into the regex as written. Every "strKey=" match, with its value up to the
        // next "&", is replaced, so "a?vt=5" becomes "a?vt=<restValue>".
        String pattern = "(" + strKey + "=[^&]*)";
        return url.replaceAll(pattern, strKey + "=" + restValue);
    }

    /**
     * Takes the text after the first "?", or the whole string when there is none because indexOf
     * gives -1. It returns the first "&" segment that contains name anywhere, with "name="
     * removed.
     */
    private String getValueByName(String url, String name) {
        if(StringUtil.isEmpty(url)){
            return "";
        }

        // 以？为分隔符分割
        String temp = url.substring(url.indexOf("?") + 1);
        // 以&为分隔符分割
        String[] result = temp.split("&");

        for (String str:result) {
            if (str.contains(name))
                return str.replace(name+ "=", "");
        }

        return "";
    }

    /**
     * 弹窗提示拨号
     *
     * @param phoneNumber 电话号码
     */
    public static void showPhoneDialog(final String phoneNumber, final Activity activity) {

        String message = "是否现在拨打电话(" + phoneNumber + ")";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any exception thrown while starting the ACTION_CALL intent, such as when the
                // call permission is missing, is caught and shown as an error dialog instead of
                // crashing.
                try {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(activity, "电话功能被系统禁用，请用户自行到设置->应用权限->云货通 去开启！", 3);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 如果 URl不包含 http://, 给URl加上
     */
    public static String urlPlusHttp(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String safeUrl = url.toUpperCase();
        if (safeUrl.indexOf("HTTP://") < 0) {
            return "http://" + url;
        }
        return url;
    }


    /**
     * 如果 URl包含 http:// 或 https://, 去掉
     */
    public static String urlClearHttp(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String safeUrl = url.toUpperCase();
        if (safeUrl.startsWith("HTTP://")) {
            return url.replaceAll("(?i)" + "http://", "");
        }
        if (safeUrl.startsWith("HTTPS://")) {
            return url.replaceAll("(?i)" + "https://", "");
        }

        return url;
    }


    /**
     * 安全验证 ，仅针对项目中的内部网址跳转。
     *
     * @return 空 url 返回 false, 其余均返回 true
     */
    public static boolean urlIsSafe(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        String safeUrl = url.toUpperCase();
        if (safeUrl.indexOf("HTTP://") >= 0 || safeUrl.indexOf("HTTPS://") >= 0) {
            if (!(urlClearHttp(safeUrl).startsWith("HTTP://WWW.STOCKBOOK.EXAMPLE")
                    || urlClearHttp(safeUrl).startsWith("HTTPS://WWW.PGYER.COM")
                    || urlClearHttp(safeUrl).startsWith("HTTP://WWW.PGYER.COM")
                    || urlClearHttp(safeUrl).startsWith("HTTP://APP.PGYER.COM")
            )) {

                String secureDomainUrl = ApiUrlConstant.getApiUrl().replace("http:", "https:");
                if (!(urlClearHttp(safeUrl).startsWith(ApiUrlConstant.getApiUrl().toUpperCase())
                        || urlClearHttp(safeUrl).startsWith(secureDomainUrl.toUpperCase()))) {
                    return true;
                }
            }
        }

        return true;
    }
}
