/*
 * Plain message entry with sort order, title, remark, text, type and name fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.admin;

public class MessageModel {
    public int sort;
    public String title;
    public String remark;
    public String messageText;
    public String messageType;
    public String name;

}
