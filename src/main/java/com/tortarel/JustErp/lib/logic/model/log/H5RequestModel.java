/*
 * Records one visit to a web page (url and title) with the time of the request, as a serializable
 * fastjson bean. The two-argument constructor stamps the time itself, while the no-argument
 * constructor leaves every field empty for fastjson to fill.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class H5RequestModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public H5RequestModel() {

    }

    /**
     * requestTime becomes the current epoch time in milliseconds turned into a decimal string, so
     * it holds digits only and no formatted date.
     */
    public H5RequestModel(String url, String title) {
        this.url = url;
        this.title = title;
        requestTime = System.currentTimeMillis() + "";
    }

    /**
     * A second integer id, kept apart from id: this one is serialized under its own property name,
     * while id goes out as sqLiteId.
     */
    private int H5RequestLogId;
    private int id;
    private String url;
    private String title;
    private String requestTime;

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Renamed to sqLiteId in JSON on both getter and setter, matching the other log models.
     */
    @JSONField(name = "sqLiteId")
    public int getId() {
        return id;
    }

    @JSONField(name = "sqLiteId")
    public void setId(int id) {
        this.id = id;
    }

    public int getH5RequestLogId() {
        return H5RequestLogId;
    }

    public void setH5RequestLogId(int h5RequestLogId) {
        H5RequestLogId = h5RequestLogId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
