/*
 * Adds no fields to BaseModel, only Serializable and a fixed serialVersionUID.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import java.io.Serializable;

/**
 * 一次接口请求的日志记录
 */
public class ApiRequestModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
