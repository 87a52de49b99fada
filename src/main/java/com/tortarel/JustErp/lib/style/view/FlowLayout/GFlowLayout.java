/*
 * FlowLayout subclass with no behavior of its own, used where a distinct class name is needed.
 */
package com.tortarel.JustErp.lib.style.view.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 筛选弹窗里放选项的流式布局
 */
public class GFlowLayout extends FlowLayout {

    public GFlowLayout(Context context) {
        super(context);
    }

    public GFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
