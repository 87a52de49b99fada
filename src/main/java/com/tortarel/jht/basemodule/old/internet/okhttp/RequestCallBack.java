/*
 * Abstract result sink whose type argument T names the class OkNetCore parses successful bodies
 * into; T is read from the subclass's generic superclass. innerRequestCallBack receives results
 * before this callback.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

public abstract class RequestCallBack<T> {
    public boolean returnResponse;

    public String method ="";
    public String url = "";
    public String args = "";

    //内部回调, 请求结果会先分发给它
    RequestCallBack innerRequestCallBack;

    public RequestCallBack setReturnResponse(boolean returnResponse) {
        this.returnResponse = returnResponse;
        return this;
    }

    public RequestCallBack getInnerRequestCallBack() {
        return innerRequestCallBack;
    }

    public void setInnerRequestCallBack(RequestCallBack innerRequestCallBack) {
        this.innerRequestCallBack = innerRequestCallBack;
    }


    public abstract void onFailure(int code,String msg);

    public abstract void onSuccess(T resposedata,String message);
}
