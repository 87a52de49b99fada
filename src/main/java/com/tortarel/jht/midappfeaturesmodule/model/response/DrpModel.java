/*
 * A distributor option with a value, display text, flag, secondary text, pinyin fields and an
 * enabled string; only value, text and flag have getters and setters.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

/**
 * Description :分销商
 */
public class DrpModel implements Serializable {
    public String value;
    public String text;
    /**
     * 代表是否VIP
     */
    public String flag;
    public String text2 = "";
    public String pinyin = "";
    public String pinyinHeader = "";

    public String enabled = "";

    private int gid;

    public DrpModel() {
        this.value = value;
        this.text = text;
    }

    /**
     * The two- and three-argument constructors store what they are given, nulls included, and
     * leave text2, pinyin, pinyinHeader and enabled at their empty-string defaults.
     */
    public DrpModel(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public DrpModel(String value, String text, String flag) {
        this.value = value;
        this.text = text;
        this.flag = flag;
    }

    /**
     * A null flag, text2 or value becomes an empty string here, but text is stored as passed, so
     * it can still be null.
     */
    public DrpModel(String value, String text, String flag, String text2) {
        this.flag = flag==null?"":flag;
        this.text2 = text2==null?"":text2;
        this.value =value==null?"":value;
        this.text = text;
    }

    public DrpModel(String value, String text, String flag, String text2, String pinyin, String pinyinHeader) {
        this.flag = flag==null?"":flag;
        this.text2 = text2==null?"":text2;
        this.value =value==null?"":value;
        this.text = text;
        // pinyin and pinyinHeader are taken as passed, so a null argument replaces their
        // empty-string default with null.
        this.pinyin = pinyin;
        this.pinyinHeader = pinyinHeader;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
