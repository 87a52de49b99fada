/*
 * Serializable record of one crash: device id, crash time, message, detail text, an optional
 * cookie and a local id. The four-argument constructor fills everything except the cookie and the
 * id. The id is mapped for fastjson under the key sqLiteId instead of id.
 */
package com.tortarel.juhuotong.speed.crashlog;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;

import java.io.Serializable;

public class CrashModel extends BaseModel implements Serializable {
	/**
	 * A fixed value lets serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String cookie;
	private String device_id;
	private String crash_time;
	private String crash_message;
	private String crash_detail;
	private int id;
	
	public CrashModel(){
		
	}
	
	public CrashModel(String device_id,String crash_time,String crash_message,String crash_detail){
		this.device_id=device_id;
		this.crash_time=crash_time;
		this.crash_message=crash_message;
		this.crash_detail=crash_detail;
	}
	
	
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}		
	/**
	 * Overrides an accessor declared in BaseModel, so code that holds a BaseModel reads this
	 * device_id.
	 */
	@Override
	public String getDevice_id() {
		return device_id;
	}
	@Override
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getCrash_time() {
		return crash_time;
	}
	public void setCrash_time(String crash_time) {
		this.crash_time = crash_time;
	}
	public String getCrash_message() {
		return crash_message;
	}
	public void setCrash_message(String crash_message) {
		this.crash_message = crash_message;
	}
	public String getCrash_detail() {
		return crash_detail;
	}
	public void setCrash_detail(String crash_detail) {
		this.crash_detail = crash_detail;
	}

	@JSONField(name = "sqLiteId")
	public int getId() {
		return id;
	}
	/**
	 * Carries the same annotation as the getter, so parsing reads the same key that serialization
	 * writes.
	 */
	@JSONField(name = "sqLiteId")
	public void setId(int id) {
		this.id = id;
	}
}
