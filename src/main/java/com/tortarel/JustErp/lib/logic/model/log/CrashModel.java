/*
 * Holds one crash record (device id, crash time, message and detail, plus a cookie and an integer
 * id) as a serializable bean that fastjson reads and writes through its getters and setters. The
 * four-argument constructor fills only the crash fields, so cookie stays null and id stays 0 until
 * their setters run. The device-id accessors override ones declared in BaseModel.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CrashModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public CrashModel() {

    }

    /**
     * Takes the record's content but not its storage id or cookie, which are set later.
     */
    public CrashModel(String device_id, String crash_time, String crash_message, String crash_detail) {
        this.device_id = device_id;
        this.crash_time = crash_time;
        this.crash_message = crash_message;
        this.crash_detail = crash_detail;
    }

    private String cookie;
    private String device_id;
    /**
     * Local row id, exposed to JSON as sqLiteId by the annotated accessors below.
     */
    private int id;
    private String crash_time;
    private String crash_message;
    private String crash_detail;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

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

    /**
     * Both accessors carry the same name, so fastjson writes and reads this value under the key
     * sqLiteId rather than id, and a record round-trips through JSON with its row id intact.
     */
    @JSONField(name = "sqLiteId")
    public int getId() {
        return id;
    }

    @JSONField(name = "sqLiteId")
    public void setId(int id) {
        this.id = id;
    }
}
