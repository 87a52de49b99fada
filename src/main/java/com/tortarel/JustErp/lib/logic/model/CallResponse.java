/*
 * Mutable call result; IsSuccess, GotoLogin and the reload and reset flags start false, and code
 * starts at 0.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 默认的访问结果
 *
 */
public class CallResponse {

  public boolean IsSuccess = false;
  public boolean GotoLogin = false;
  public String Message;
  public Object ReturnValue;
  public String ResponseBody;
  public String ClientScript;
  public String OpenUrl;
  public String ExceptionMessage;
  public String ExceptionText; // 信息字符长
  public String LocationUrl;
  public boolean IsReloadData = false;
  public boolean IsResetData = false;
  public boolean IsReloadPage;
  public int code;

}
