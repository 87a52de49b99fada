/*
 * Plain data holder with public fields only: a return value, boolean flags, and message, URL,
 * script, exception and body strings; it has no behavior.
 */
package com.tortarel.common_http.model.base;

/**
 * 基础应答类
 */
public class BaseErpResponse {
    public Object ReturnValue;

    public boolean IsReloadPage;
    public boolean GotoLogin;
    public String OpenUrl;
    public String LocationUrl;

    public boolean IsResetData;
    public boolean IsReloadData;
    public String Message;

    public boolean IsSuccess;
    public String ClientScript;
    public String ExceptionMessage;
    public String ExceptionText;

    public String ResponseBody;
}
