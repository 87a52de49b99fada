/*
 * Serializable record for one version notice: version name and code, an id, title and body text,
 * creation time, a read flag, an attachment name and URL, and client and project type strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.file;

import java.io.Serializable;

public class NewVersionModel implements Serializable {

    public String versionName;
    public String versionCode;
    public String autoid;
    public String title;
    public String content;
    public String created;
    public boolean isRead;//是否已经阅读
    public String attachmentName;//附件名称
    public String attachmentUrl;
    public String clientTypes;
    public String projectType;
}
