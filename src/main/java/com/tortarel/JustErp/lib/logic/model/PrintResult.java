/*
 * Mutable holder for a print outcome: an int status, 0 until set, and a message, null until set.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 打印结果：状态和提示
 */
public class PrintResult {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
