/*
 * Source-only int constants for vertical placement above or below an anchor, or aligned with its
 * top or bottom edge.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface YGravity {
    int CENTER = 0;
    int ABOVE = 1;
    int BELOW = 2;
    //边缘y轴对齐方式
    int ALIGN_TOP = 3;//对齐控件的顶部
    int ALIGN_BOTTOM = 4;// 对齐控件的底部

}
