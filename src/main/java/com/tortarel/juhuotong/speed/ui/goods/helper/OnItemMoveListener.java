package com.tortarel.juhuotong.speed.ui.goods.helper;

/**
 * Implemented by the adapter, which must swap its own data when two items exchange positions.
 */
public interface OnItemMoveListener {
    /**
     * item 发生交换创建
     * @param fromPos: 原位置
     * @param toPos： 目标位置
     */
    void onItemMove(int fromPos, int toPos);
}
