package com.tortarel.common_http;

import com.alibaba.fastjson.JSON;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.RequestParams;

/**
 * 网络请求入口
 */
public class RequestCenter {
	/**
	 * 发送POST请求
	 * @param tag     请求的ID
	 * @param url     请求URL
	 * @param params  请求参数
	 * @param mListener 监听回调
	 */
	public static <T>void postData(int tag, String url, RequestParams params, DataListener<T> mListener) {
		// Null goes in the head slot.
		postData(tag, url, null, params, mListener);
	}

	/**
	 * 发送POST请求
	 * @param tag     请求的ID
	 * @param url     请求URL
	 * @param head
	 * @param params  请求参数
	 * @param mListener 监听回调
	 */
	public static <T>void postData(int tag, String url, RequestParams head, RequestParams params, DataListener<T> mListener) {
		// params goes in the params slot and head in the headers slot of OkHttpUtils.postData.
		OkHttpUtils.getInstance().postData(tag, url, params, head, mListener);
	}

	/**
	 * 发送GET请求
	 * @param tag     请求的ID
	 * @param url     请求URL
	 * @param params  请求参数
	 * @param mListener 监听回调
	 */
	public static <T>void getData(int tag, String url, RequestParams params, DataListener<T> mListener) {
		// Null goes in the head slot.
		getData(tag, url, null, params, mListener);
	}

	/**
	 * 发送GET请求
	 * @param tag     请求的ID
	 * @param url     请求URL
	 * @param head
	 * @param params  请求参数
	 * @param mListener 监听回调
	 */
	public static <T>void getData(int tag, String url, RequestParams head, RequestParams params, DataListener<T> mListener) {
		// params goes in the params slot and head in the heads slot of OkHttpUtils.getData.
		OkHttpUtils.getInstance().getData(tag, url, params, head, mListener);
	}

	/**
	 * POST发送字符串请求参数
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param head
	 * @param json     请求参数
	 * @param mListener
	 */
	public static <T>void postData(int tag, String url, RequestParams head, String json, DataListener<T> mListener) {
		// Resolves to the String json overload because of the declared type of json.
		OkHttpUtils.getInstance().postData(tag, url, head, json, mListener);
	}

	/**
	 * POST发送JSON请求参数
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param head
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postData(int tag, String url, RequestParams head, JSON params, DataListener<T> mListener) {
		// params must not be null; it is serialized before sending.
		OkHttpUtils.getInstance().postData(tag, url, head, params, mListener);
	}

	/**
	 * POST发送JSON请求参数
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postData(int tag, String url, JSON params, DataListener<T> mListener) {
		// The JSON type of params selects the serializing overload with a null head.
		postData(tag, url, null, params, mListener);
	}
	/**
	 * POST发送字符串请求参数
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postData(int tag, String url, String params, DataListener<T> mListener) {
		// The String type of params selects the string-body overload with a null head.
		postData(tag, url, null, params, mListener);
	}

	/**
	 * POST发送字符串请求参数，返回列表
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param head
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postList(int tag, String url, RequestParams head, String params, DataListListener<T> mListener) {
		// Response is delivered as a list through JsonListCallback.
		OkHttpUtils.getInstance().postList(tag, url, head, params, mListener);
	}
	/**
	 * POST发送JSON请求参数，返回列表
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param head
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postList(int tag, String url, RequestParams head, JSON params, DataListListener<T> mListener) {
		// params must not be null; serialized, then the response is parsed as a list.
		OkHttpUtils.getInstance().postList(tag, url, head, params, mListener);
	}

	/**
	 * POST发送字符串请求参数，返回列表
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postList(int tag, String url, String params, DataListListener<T> mListener) {
		// Null head; string body, list response.
		postList(tag, url, null, params, mListener);
	}

	/**
	 * POST发送JSON请求参数，返回列表
	 * @param tag      请求的ID
	 * @param url      请求的URL
	 * @param params   json参数
	 * @param mListener
	 */
	public static <T>void postList(int tag, String url, JSON params, DataListListener<T> mListener) {
		// Null head; JSON body, list response.
		postList(tag, url, null, params, mListener);
	}

}
