/*
 * Holds a single device_id string with a plain getter and setter; it is null until set.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * 日志记录的基类：记录所属的设备
 */
public class BaseModel {
    private String device_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
