/*
 * Plain result holder for a request; IsSuccess stays false until set.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 默认的访问结果
 *
 */
public class AjaxInfo {

  public boolean IsSuccess = false;
  public String Message;
  public String ErrorCode;
  public String ErrorMsg;
  public String SrcReturnValue;
  public Object Obj;

}
