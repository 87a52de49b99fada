/*
 * Source-only int constants for horizontal placement beside an anchor or aligned with one of its
 * edges.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface XGravity {
    int CENTER = 0;
    int LEFT = 1;
    int RIGHT = 2;
    //边缘x轴对齐
    int ALIGN_LEFT = 3;// 对齐控件的左边
    int ALIGN_RIGHT = 4;// 对齐控件的右边

}
