/*
 * Limits int values tagged with this annotation to the listed entries, which reuse the platform
 * view gravity constants, plus NO_SET (-1) meaning no gravity chosen.
 */
package com.tortarel.jht.basemodule.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        Gravity.NO_SET,
        Gravity.TOP,
        Gravity.BOTTOM,
        Gravity.CENTER
})

@Retention(RetentionPolicy.SOURCE)
public @interface Gravity {
    int NO_SET = -1;
    int TOP = android.view.Gravity.TOP;
    int BOTTOM = android.view.Gravity.BOTTOM;
    int CENTER = android.view.Gravity.CENTER;

}
