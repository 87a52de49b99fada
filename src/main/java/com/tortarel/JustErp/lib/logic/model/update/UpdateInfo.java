/*
 * One update entry: a version number, where to download it and which package it belongs to.
 */
package com.tortarel.JustErp.lib.logic.model.update;

public class UpdateInfo{
    public int versionCode;
    public String downloadUrl;
    public String packageName;
}
