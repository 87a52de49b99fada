/*
 * Immutable key and value pair, fixed at construction and read through getters.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 表单提交的一个键值
 */
public class PostDataArg {
    private String key;
    private String value;

    public PostDataArg(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
