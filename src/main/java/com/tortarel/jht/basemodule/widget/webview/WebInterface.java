/*
 * A JavaScript bridge for a WebView: page script calls _do with a command name and up to three
 * string arguments, or calls the other annotated methods directly. Most calls become Handler
 * messages, each carrying an integer what code and string extras under the keys "content",
 * "content2" and "content3", so the real work runs on the handler's thread. Results go back to the
 * page by filling a "javascript:app.callback(...)" template and posting it as a message. State
 * shared between calls lives in AppConfig's static map and its FINISH_* fields, which the
 * set/get/remove/close commands and the map methods read and write.
 */
package com.tortarel.jht.basemodule.widget.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.service.ServicesPrint;
import com.king.zxing.CaptureActivity;

import timber.log.Timber;

public class WebInterface {
    private BaseActivity mContext;
    private WebView webview;
    private Handler mHandler;

    /**
     * Every message path uses the handler, so it must not be null.
     */
    public WebInterface(BaseActivity context, WebView webview, Handler handler) {
        this.mContext = context;
        this.webview = webview;
        this.mHandler = handler;
    }

    @JavascriptInterface
    public void _do(String command, String callback, String args0, String args1, String args2) {
        Timber.e("\ncommand:%s\ncallback:%s\nargs0:%s\nargs1:%s\nargs2:%s", command, callback, args0, args1, args2);
        int callbackQuery = 0;
        // A trailing "?" marks a query callback, and only "back" reads that flag. replace strips
        // every "?", so "onBack?" becomes "onBack".
        if (callback.endsWith("?")) {
            callback = callback.replace("?", "");
            callbackQuery = 1;
            Timber.e(callback);
        }
        // fn keeps one %s slot for the value: callback "done" gives
        // javascript:app.callback('done', %s);, which String.format fills later.
        String fn = "javascript:app.callback('" + callback + "', %s);";

        if ("scan".equals(command)) {
            Intent i = new Intent(mContext, CaptureActivity.class);
            i.putExtra("from", "js");
            i.putExtra("jsFun", fn);
            mContext.startActivityForResult(i, 0);
        } else if ("location".equals(command)) {
            Timber.e("location");
            SendMsg(88812, fn);
        } else if ("title".equals(command)) {
            //设置title
            SendMsg(88801, args0);
        } else if ("print".equals(command)) {
            String ip = "", port = "";
            // Exactly one colon yields two parts. No colon, or more than one, leaves ip and port
            // empty and falls through to the error toast.
            String[] appStr = args0.split(":");
            if (appStr.length == 2) {
                ip = appStr[0];
                port = appStr[1];
            }
            if (StringUtil.isEmpty(ip) || StringUtil.isEmpty(port) || StringUtil.isEmpty(args1) || StringUtil.isEmpty(fn)) {
                mContext.showToast("调用'print'失败：无效的参数！");
            } else {
                TaskPrint task = new TaskPrint();
                task.ip = ip;
                task.printCode = args1;
                task.port = StringUtil.toInt(port);
                ServicesPrint.startPrint(mContext, task);
                // Success is reported as soon as the print service is started, before any printing
                // result is known.
                CallBack(fn, "{err_code:0,err_message:\"发送成功！\"}");
            }
        } else if ("menu".equals(command)) {
            SendMsg(88814, args0);
        } else if ("open".equals(command)) {
            // Calls back into page script, which reads app.data['open'][3], serialises it with
            // JSON.stringify and passes it with fn and args2 to android.openDataGet. The arguments
            // are inserted raw inside double-quoted JS literals.
            String jsFun = String.format("javascript:android.openDataGet(\"%s\",\"%s\",JSON.stringify(app.data['open'][3]),\"%s\");", args0, fn, args2);
            SendMsg(88823, jsFun);
        } else if ("back".equals(command)) {
            if (callbackQuery == 1) {
                SendMsg(88809);
            } else {
                SendMsg(88810, args0, args1);
            }
        } else if ("msg".equals(command)) {
            SendMsg(88820, args0);
        } else if ("cfm".equals(command)) {
            SendMsg(88821, args0);
        } else if ("opt".equals(command)) {
            SendMsg(88822, args0);
        } else if ("set".equals(command)) {
            // Objects in app.data['set'][3] are stringified and other values are passed as they
            // are. The script then hands args0 as the key to android.mapAdd, which stores the
            // value.
            String jsFun = "javascript:var v=  typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3];android.mapAdd('" + args0 + "',v,'" + args2 + "')";
            SendMsg(88823, jsFun);
        } else if ("get".equals(command)) {
            // The value is read at once and sent back through fn. A missing or empty value becomes
            // the JS literal null.
            String val = AppConfig.getMapVal(args0);
            val = StringUtil.isEmpty(val) ? "null" : val;
            String jsFun = String.format(fn, val);
            SendMsg(88823, jsFun);
        } else if ("remove".equals(command)) {
            AppConfig.map.remove(args0);

        } else if ("close".equals(command)) {
            // The URL is cleared first so that only the HTTP branch leaves one set. "true" gives
            // FINISH_HOME, anything starting with "http" in any case gives FINISH_HOME_OPEN plus
            // the URL, and empty or "false" gives FINISH_OPENED. Any other value leaves FINISH_NOW
            // unchanged, but the message is still sent.
            AppConfig.FINISH_OPEN_URL = "";
            if (!StringUtil.isEmpty(args0) && !args0.equals("false")) {
                if (args0.equals("true")) {
                    AppConfig.FINISH_NOW = AppConfig.FINISH_HOME;
                } else if (args0.toUpperCase().startsWith("HTTP")) {
                    AppConfig.FINISH_NOW = AppConfig.FINISH_HOME_OPEN;
                    AppConfig.FINISH_OPEN_URL = args0;
                }
            } else {
                AppConfig.FINISH_NOW = AppConfig.FINISH_OPENED;
            }
            SendMsg(88824);

        } else if ("goto".equals(command)) {
            // Reuses the same message code as openDataGet's non-jht branch, with empty data and
            // load set to "false".
            SendMsg(88808, args0, "", "false");
        } else if ("landscape".equals(command)) {
            SendMsg(88829, args0);
        } else if ("finish".equals(command)) {
            // Unlike the other commands, this acts on the activity directly instead of going
            // through the handler.
            mContext.finish();
        }
    }

    public void showSource(String html) {
        Timber.i("html=" + html);
    }

    protected void CallBack(String fn, String value) {
        // value fills fn's single %s as an argument, so any % characters inside value are not
        // treated as format codes.
        String jsFun = String.format(fn, value);
        SendMsg(88823, jsFun);
    }

    protected void SendMsg(int i) {
        // obtainMessage takes a pooled Message that already targets mHandler. The overloads differ
        // only in how many extras they put in the Bundle.
        Message m = mHandler.obtainMessage();
        m.what = i;
        mHandler.sendMessage(m);
    }

    protected void SendMsg(int i, String obj) {
        Message m = mHandler.obtainMessage();
        m.what = i;
        Bundle b = new Bundle();
        b.putString("content", obj);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    protected void SendMsg(int i, String obj, String obj2) {
        Message m = mHandler.obtainMessage();
        m.what = i;
        Bundle b = new Bundle();
        b.putString("content", obj);
        b.putString("content2", obj2);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    protected void SendMsg(int i, String obj, String obj2, String obj3) {
        Message m = mHandler.obtainMessage();
        m.what = i;
        Bundle b = new Bundle();
        b.putString("content", obj);
        b.putString("content2", obj2);
        b.putString("content3", obj3);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    @JavascriptInterface
    public void reLoadHome() {
        Message m = new Message();
        m.what = 88802;
        mHandler.sendMessage(m);
    }

    @JavascriptInterface
    public void unLoadClear(String out) {
        Timber.i("unLoadClear=" + out);
        SendMsg(88806, out);
    }

    @JavascriptInterface
    public void openDataGet(final String url, final String fn, final String data, String load) {
        String d = StringUtil.jsonClear(data);
        Timber.i("openDataGet:" + d);
        if (url.startsWith("jht://") && !StringUtil.isEmpty(d)) {
            if (!StringUtil.isEmpty(url)) {
                SendMsg(88838, url, d, "");
            }
        } else {
            SendMsg(88808, url, d, load);
        }
    }

    //jsWebReturnVal:返回数据到调用页面
    @JavascriptInterface
    public void webReturnVal(String data) {
        // Script passes a missing value as the literal string "undefined", so that is turned into
        // an empty string before cleaning.
        if (data.equals("undefined")) {
            data = "";
        }
        String d = StringUtil.jsonClear(data);
        Timber.i("webReturnVal:" + d);
        SendMsg(88818, d);
    }

    //jsDoBackFinish:执行返回上一页
    @JavascriptInterface
    public void doBackFinish() {
        Timber.i("JavascriptInterface");
        SendMsg(88811);
    }

    //mapAdd:新增值
    @JavascriptInterface
    public void mapAdd(String k, String v, String toBack) {
        Timber.i("mapAdd");
        // Overwrites any earlier value for the key. mapSet stores in exactly the same way.
        AppConfig.map.put(k, StringUtil.jsonClear(v));
    }

    //mapSet:设置值
    @JavascriptInterface
    public void mapSet(String k, String v) {
        Timber.i("mapAdd");
        AppConfig.map.put(k, StringUtil.jsonClear(v));
    }

    //mapGet:取值，无值时返回"null"
    @JavascriptInterface
    public String mapGet(String k) {
        // Returns to script synchronously, unlike the "get" command, which answers through a
        // callback message. An empty value comes back as the string "null".
        String val = AppConfig.getMapVal(k);
        val = StringUtil.isEmpty(val) ? "null" : val;
        return val;
    }

    //unSerialFinsh:中断串口
    @JavascriptInterface
    public void unSerialFinsh() {
        // Resets the finish state to FINISH_NORMAL and clears the URL, undoing what the "close"
        // command set.
        AppConfig.FINISH_NOW = AppConfig.FINISH_NORMAL;
        AppConfig.FINISH_OPEN_URL = "";
    }

    //keybHide:隐藏虚拟键盘
    @JavascriptInterface
    public void keybHide() {
        SendMsg(88826);
    }

    //keybShow:显示虚拟键盘
    @JavascriptInterface
    public void keybShow() {
        SendMsg(88825);
    }

    //keypHide:隐藏自定义数字键盘
    @JavascriptInterface
    public void keypHide() {
        SendMsg(88827);
    }

    //keypShow:显示自定义数字键盘
    @JavascriptInterface
    public void keypShow() {
        SendMsg(88828);
    }

    //keypSysShow:显示系统数字键盘
    @JavascriptInterface
    public void keypSysShow() {
        SendMsg(88832);
    }

    //webLog:H5Log
    @JavascriptInterface
    public void webLog(String val) {
        Timber.e(val);
    }
}
