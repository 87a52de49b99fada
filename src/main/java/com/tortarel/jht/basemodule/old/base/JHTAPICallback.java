/*
 * Receives a call's outcome: onSuccess gets the data plus a string, and onFailed gets a code and a
 * message.
 */
package com.tortarel.jht.basemodule.old.base;

public interface JHTAPICallback<T> {
     void onSuccess(T data,String iv);

     void onFailed(int code, String message);
}
