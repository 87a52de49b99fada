/*
 * Plain data holder with two public fields and no behaviour.
 */
package com.tortarel.juhuotong.speed.ui.setting.model.bean;

/**
 * 仓位：名称与是否选中（BinAdapter 的行）
 */
public class BinModel {
    public String name;
    public boolean isChecked;
}
