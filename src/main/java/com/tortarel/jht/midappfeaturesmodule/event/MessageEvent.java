/*
 * Event holding an integer kind in eventIndex, such as a NOTIFY_ constant, plus an arbitrary
 * payload.
 */
package com.tortarel.jht.midappfeaturesmodule.event;

/**
 * 观察者模式 消息事件
 */
public class MessageEvent {

    public final static int NOTIFY_PEIDAN = 3;
    public final static int NOTIFY_PEIHUO = 4;

    public final static int NOTIFY_PRINT_SETTING = 80;
    /**
     * 消息标记
     */
    public int eventIndex;

    public Object object;
}
