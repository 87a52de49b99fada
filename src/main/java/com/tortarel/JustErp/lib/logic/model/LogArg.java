/*
 * Bundles four lists of log records for upload: login, request, crash and tracking logs. Getters
 * return the stored lists themselves, and setters replace them.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传的日志信息，包含功能和API的使用记录
 *
 */
public class LogArg {

  private List<StartModel> loginLogs;// 登录日志

  private List<ApiRequestModel> requestLogs;// 请求日志

  private List<CrashModel> crashLogs;// 错误日志

  private List<TrackingModel> trackingLogs;// 行为日志

  /**
   * Only trackingLogs is created here; loginLogs, requestLogs and crashLogs stay null until their
   * setters run, so check them before iterating.
   */
  public LogArg() {
    trackingLogs = new ArrayList<>();
  }

  public List<StartModel> getLoginLogs() {
    return loginLogs;
  }

  public void setLoginLogs(List<StartModel> loginLogs) {
    this.loginLogs = loginLogs;
  }

  public List<ApiRequestModel> getRequestLogs() {
    return requestLogs;
  }

  public void setRequestLogs(List<ApiRequestModel> requestLogs) {
    this.requestLogs = requestLogs;
  }

  public List<CrashModel> getCrashLogs() {
    return crashLogs;
  }

  public void setCrashLogs(List<CrashModel> crashLogs) {
    this.crashLogs = crashLogs;
  }

  public List<TrackingModel> getTrackingLogs() {
    return trackingLogs;
  }

  public void setTrackingLogs(List<TrackingModel> trackingLogs) {
    this.trackingLogs = trackingLogs;
  }
}
