/*
 * OkHttp callback that turns a wrapped server reply (BaseErpResponse with IsSuccess, Message,
 * ReturnValue and GotoLogin) into a BaseResponse and hands it to a DataListener. onFailure and
 * onResponse both end in callback2UI. On the way, handleResponse checks the status and body,
 * strips a "0|" prefix, maps the success flags to a code, and may parse ReturnValue into the
 * listener's generic type based on getJsonType. callback2UI posts delivery to the main thread and
 * keeps listener exceptions from escaping.
 */
package com.tortarel.common_http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseErpResponse;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.util.tools.GenericsUtils;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求回调，解析ReturnValue格式的响应
 */
public class ReturnValueCallback implements Callback {
	private static final String TAG = "ReturnValueCallback";
	protected final int NETWORK_ERROR = -1;
	protected final int JSON_ERROR = -2;
	protected final int OTHER_ERROR = -3;

	private int eventId;
	
	private Handler mUIHandler;

	private DataListener mListener;

	public ReturnValueCallback(int eventId, DataListener mListener) {
		this.eventId = eventId;
		this.mListener = mListener;
		// The handler is bound to the main looper here, so the callback can be built on any thread
		// and still deliver on the main thread.
		this.mUIHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onFailure(Call call, IOException e) {
		callback2UI(false, eventId, new BaseResponse<>(NETWORK_ERROR, "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25"));
	}

	@Override
	public void onResponse(Call call, Response response) {
		handleResponse(response);
	}

	/**
	 * 处理服务器响应
	 */
	private void handleResponse(Response response) {
		BaseResponse baseResponse;
		// Any status other than 200, including other 2xx codes, is reported as NETWORK_ERROR.
		if(response.code()!=200){
			response.close();
			baseResponse = new BaseResponse<>(NETWORK_ERROR, "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25");
			callback2UI(false, eventId, baseResponse);
			return;
		}
		if(response.body()==null){
			baseResponse = new BaseResponse<>(NETWORK_ERROR, "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25");
			callback2UI(false, eventId, baseResponse);
			return;
		}
		try {
			String mdata = response.body().string();
			//有此报文头，去掉前两个字符再转换JSON
			if (mdata.startsWith("0|")){
				// For example "0|{...}" becomes "{...}" before parsing.
				mdata=mdata.substring(2);
			}
			BaseErpResponse baseErpResponse = JSONObject.parseObject(mdata, BaseErpResponse.class);
			baseResponse = new BaseResponse<>();
			String returnValue = baseErpResponse.ReturnValue == null ? "" : baseErpResponse.ReturnValue.toString();
			baseResponse.data = returnValue;
			baseResponse.msg = baseErpResponse.Message;
			// IsSuccess maps to 0 and otherwise to 1. GotoLogin then overrides this with -1, the
			// same value as NETWORK_ERROR.
			baseResponse.code = baseErpResponse.IsSuccess ? 0 : 1;
			if(baseErpResponse.GotoLogin){
				baseResponse.code=-1;
			}
			if (baseResponse.isSuccess()) {//数据请求且解析成功
				// A null class means the ReturnValue string is delivered unparsed.
				Class dataClass = GenericsUtils.getRecursiveTypeClass(mListener.getClass().getGenericSuperclass());
				if (dataClass == null) {//不需要解析，直接返回
					callback2UI(true, eventId, baseResponse);
				} else {
					// For example "{...}" is parsed into one dataClass instance and "[...]" into a
					// list. Any other text, including "", stays a string.
					TEXT_FORMAT format = getJsonType(returnValue);
					switch (format) {
						case JSON_OBJECT: {
							baseResponse.data = JSON.parseObject(returnValue, dataClass);
							callback2UI(true, eventId, baseResponse);
						}
						break;
						case JSON_ARRAY: {
							baseResponse.data = JSON.parseArray(returnValue, dataClass);
							callback2UI(true, eventId, baseResponse);
						}
						break;
						default: {
							callback2UI(true, eventId, baseResponse);
						}
						break;
					}
				}
			} else {
				callback2UI(false, eventId, baseResponse);
			}

		} catch (Throwable e) {
			//数据不合法
			baseResponse = new BaseResponse<>(JSON_ERROR, "\u6570\u636e\u4e0d\u5408\u6cd5");
			// Any Throwable from reading, unwrapping or type parsing ends here, so a successful
			// reply whose ReturnValue fails to parse is still reported as JSON_ERROR.
			callback2UI(false, eventId, baseResponse);
			e.printStackTrace();
		}
	}

	public enum TEXT_FORMAT {
		//json对象
		JSON_OBJECT,
		//json数组
		JSON_ARRAY,
		//既不是json对象又不是json数组
		JSON_ERROR,
		//纯文本
		TEXT,
		//空响应
		EMPTY
	}

	/**
	 * 判断服务器返回的文本是{@link TEXT_FORMAT  json对象/json数组/半残json/纯文本}
	 *
	 * @param text 服务器返回的文本
	 */
	public static TEXT_FORMAT getJsonType(String text) {
		// Both null and "" give EMPTY.
		if (TextUtils.isEmpty(text)) {
			return TEXT_FORMAT.EMPTY;
		}

		// Only the first and last characters are checked. "{abc}" counts as JSON_OBJECT, "[1,2" as
		// JSON_ERROR, and " {}" with a leading space as TEXT.
		char chars[] = text.toCharArray();
		//第一个和最后一个
		char first = chars[0];
		char end = chars[chars.length - 1];

		//json对象
		if (first == '{' && end == '}') {
			return TEXT_FORMAT.JSON_OBJECT;
		}
		//json数组
		if (first == '[' && end == ']') {
			return TEXT_FORMAT.JSON_ARRAY;
		}
		//象征JSON
		if (first == '{' || first == '[') {
			//既不是json对象又不是json数组
			return TEXT_FORMAT.JSON_ERROR;
		}
		return TEXT_FORMAT.TEXT;
	}

	/**
	 * 返回到主线程，回调中的异常在此处捕获
	 */
	private void callback2UI(final boolean isSuccess, final int eventId, final BaseResponse response) {
		// If mListener is null, nothing is delivered. An exception thrown by the listener is
		// logged and dropped.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					try {
						if (isSuccess) {
							mListener.onSuccess(eventId, response);
						} else {
							mListener.onFailure(eventId, response);
						}
					} catch (Throwable e) {//任何异常都必须限制在回调中，不能抛给使用方
						Logs.e(TAG, "callUI-" + e.toString());
					}
				}
			}
		});
	}
}
