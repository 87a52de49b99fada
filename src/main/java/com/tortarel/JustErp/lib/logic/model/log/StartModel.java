/*
 * Stores one app-start record (device uuid, start time and a local row id) as a serializable
 * fastjson bean with plain accessors. The row id is exposed to JSON under the key sqLiteId.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class StartModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String device_uuid;//设备号
    private String login_time;//启动时间
    private int id;//sqlite自增id

    public String getDevice_uuid() {
        return device_uuid;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    /**
     * Getter and setter share the sqLiteId name, so the row id survives a JSON round trip.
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
