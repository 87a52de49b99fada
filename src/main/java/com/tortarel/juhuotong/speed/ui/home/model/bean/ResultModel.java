/*
 * Generic response wrapper with a code, a message, a success flag and an untyped data payload.
 */
package com.tortarel.juhuotong.speed.ui.home.model.bean;

public class ResultModel<T> {
    public int code;
    public String msg;
    public Object data;
    public boolean success;

}
