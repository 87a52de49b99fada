/*
 * Carries one tracked event, its name plus up to three free-form string arguments and a time
 * string, alongside a local row id. fastjson maps each field through its accessor pair, and the
 * row id appears in JSON as sqLiteId. Unlike the other log models here, the class does not itself
 * declare Serializable.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户行为数据埋点实体类
 */
public class TrackingModel extends BaseModel {
    /**
     * Event name; the three event_arg fields hold optional extra values, and any left unset stay
     * null.
     */
    private String event;
    private String event_arg1;
    private String event_arg2;
    private String event_arg3;
    /**
     * Kept as a string, so whatever format the caller writes is stored unchanged.
     */
    private String track_time;
    private int id;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent_arg1() {
        return event_arg1;
    }

    public void setEvent_arg1(String event_arg1) {
        this.event_arg1 = event_arg1;
    }

    public String getEvent_arg2() {
        return event_arg2;
    }

    public void setEvent_arg2(String event_arg2) {
        this.event_arg2 = event_arg2;
    }

    public String getEvent_arg3() {
        return event_arg3;
    }

    public void setEvent_arg3(String event_arg3) {
        this.event_arg3 = event_arg3;
    }

    public void setTrack_time(String track_time) {
        this.track_time = track_time;
    }

    public String getTrack_time() {
        return this.track_time;
    }

    /**
     * The JSON key is sqLiteId on both read and write, so the local id is not emitted as id.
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
