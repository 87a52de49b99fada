/*
 * Builds file uploads over OkHttp, each on a new client and run asynchronously. post_file packs an
 * optional file and string parameters into one multipart form and posts it to a fixed upload
 * endpoint, tagged with the stored context. It reports the outcome to the caller's Handler as a
 * Message whose obj is a map with a boolean "flag" and a string "reStr". okGetUpLoad instead sends
 * one file as a PUT body with a media type the caller picks, and hands the OkHttp callback
 * straight to the caller.
 */
package com.tortarel.jht.basemodule.old.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

	/**
	 * Set once in the constructor and used only as the OkHttp request tag on form uploads.
	 */
	private Context mContext;

	public FileUploader(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * 上传文件
	 * 
	 * @param params
	 * @param file
	 */
	public void post_file(Map<String, String> params, File file,
			final Handler callHandle) {
		OkHttpClient client = new OkHttpClient();
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		// A null file gives a form holding only the params. Otherwise the file name is sent twice:
		// with the "file" part and again as a plain "filename" field.
		if (file != null) {
			RequestBody fileBody = RequestBody.create(MediaType.parse("text/*"),
					file);
			String filename = file.getName();
			// 参数分别为, 文件参数名, 文件名称, RequestBody
			builder.addFormDataPart("file", filename, fileBody);
			builder.addFormDataPart("filename", filename);
		}
		if (params != null) {
			// Each map entry becomes its own text field, in the map's iteration order.
			for (String key : params.keySet()) {
				builder.addFormDataPart(key, params.get(key));
			}
		}
		Request request = new Request.Builder()
				.url("http://files.example/mobile/upload.aspx").post(builder.build()).tag(mContext).build();
		// Both callbacks run on an OkHttp background thread, so callHandle must be non-null.
		// Sending a Message moves the result onto the Handler's own thread.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = new Message();
				map.put("flag", false);
				map.put("reStr", "请求失败！");
				msg.obj = map;
				callHandle.sendMessage(msg);
			}

			@Override
			public void onResponse(Call c, Response rsp) throws IOException {
				Map<String, Object> map = new HashMap<String, Object>();
				String reStr = rsp.body().string();
				Message msg = new Message();
				map.put("flag", rsp.isSuccessful());// 请求是否成功。
				map.put("reStr", reStr);// 得到的返回值
				msg.obj = map;
				callHandle.sendMessage(msg);
			}
		});
	};

	/**
	 *
	 * @param filePath
	 * @param type
	 * @param callback
	 */
	public static void okGetUpLoad(String url, String filePath, String type, Callback callback) {
		// The caller supplies the full URL and the media type string, and the file at filePath
		// becomes the whole PUT body.
		RequestBody fromfile = RequestBody.create(MediaType.parse(type),
				new File(filePath));
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder()
				.url(url)
				.put(fromfile)
				.build();
		okHttpClient.newCall(request).enqueue(callback);
	}

}
