/*
 * Upload info for one file: the upload uses uploadUrl and contentType, then isCover is set and all
 * fields are posted for import.
 */
package com.tortarel.juhuotong.speed.ui.loginNew.quickuse;

public class UpUrlModel {
    public String uploadUrl = "";
    public String fileUrl = "";
    public String contentType = "";
    public String docId = "";
    public String docUrl = "";
    public String actionType = "";
    public String accessObjectName = "";
    public String domain = "";
    public boolean isCover;

}
