/*
 * Three constants; their declaration order fixes the ordinals 0, 1 and 2.
 */
package com.tortarel.juhuotong.speed.ui.setting.model.bean;

/**
 * 采购商绑定列表的批量操作状态：无、批量绑定、批量取消绑定
 */
public enum BindPurchaserEnum {
    NONE, LOTS_BIND, LOTS_CANCEL_BIND
}
