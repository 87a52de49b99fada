/*
 * Holds a broadcast action string and the Intent that came with it as one event object with public
 * mutable fields.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import android.content.Intent;

/**
 * 蓝牙打印接收广播
 */
public class BlueEventMessage {
    public String action;
    public Intent data;

    public BlueEventMessage(String action, Intent data) {
        this.action = action;
        this.data = data;
    }
}
