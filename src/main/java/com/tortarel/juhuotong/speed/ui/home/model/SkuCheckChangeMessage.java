/*
 * Message carrying the colour whose quantity was just changed, so the pick page can recheck that
 * colour for shortfalls.
 */
package com.tortarel.juhuotong.speed.ui.home.model;

/**
 * 选货页：修改数量后点击ok购买商品成功后来检查是否需要显示多余颜色不足的问题
 */
public class SkuCheckChangeMessage {
    public String color;
    /**
     * Starts false because the constructor sets only the colour; the sender must set it when OK
     * was actually pressed.
     */
    public boolean doCommit = false;//是否点击了确定

    public SkuCheckChangeMessage(String color) {
        this.color = color;
    }
}
