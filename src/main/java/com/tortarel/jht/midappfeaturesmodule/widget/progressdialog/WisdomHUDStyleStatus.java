/*
 * Holds one HUD colour style, black (0) or white (1), in a final field set once by the
 * constructor. HUDStyleStatus is kept only in source so lint can reject other ints at annotated
 * parameters, fields and methods.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.progressdialog;

import androidx.annotation.IntDef;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class WisdomHUDStyleStatus {

    public final int state;
    public static final int WisdomHUDStyle_Black = 0;
    public static final int WisdomHUDStyle_White = 1;

    @IntDef({WisdomHUDStyle_Black, WisdomHUDStyle_White})
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface HUDStyleStatus {}

    public WisdomHUDStyleStatus(@HUDStyleStatus int state) {
        this.state = state;
    }

}
