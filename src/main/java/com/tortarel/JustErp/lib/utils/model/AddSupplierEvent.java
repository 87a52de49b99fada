package com.tortarel.JustErp.lib.utils.model;

/**
 * EventBus 事件：新增了供应商
 */
public class AddSupplierEvent {
}
