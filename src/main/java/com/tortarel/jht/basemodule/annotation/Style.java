/*
 * Limits int values tagged with this annotation to the platform Typeface style constants plus
 * NO_SET (-1). With SOURCE retention the check is made only by lint at build time and is gone at
 * runtime.
 */
package com.tortarel.jht.basemodule.annotation;

import android.graphics.Typeface;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        Style.NO_SET,
        Style.NORMAL,
        Style.BOLD,
        Style.ITALIC,
        Style.BOLD_ITALIC
})

@Retention(RetentionPolicy.SOURCE)
public @interface Style {
    int NO_SET = -1;
    int NORMAL = Typeface.NORMAL;
    int BOLD = Typeface.BOLD;
    int ITALIC = Typeface.ITALIC;
    int BOLD_ITALIC = Typeface.BOLD_ITALIC;

}
