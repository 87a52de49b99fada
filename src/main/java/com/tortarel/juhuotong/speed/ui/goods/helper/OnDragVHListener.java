package com.tortarel.juhuotong.speed.ui.goods.helper;

/**
 * Implemented by view holders that change their look while they are being dragged.
 */
public interface OnDragVHListener {
    /**
     * 拖动/滑动 item选中时触发
     */
    void onItemSelected();
    /**
     * 拖动/滑动  item 完成（手指松开）时触发
     */
    void onItemFinish();
}
