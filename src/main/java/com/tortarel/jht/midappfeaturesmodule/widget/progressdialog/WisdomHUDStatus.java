/*
 * Wraps one HUD status code in a public field that can be changed after construction. The six
 * constants run from 0 to 5, and the source-retained HUDStatus annotation lets lint check that an
 * int passed where it is applied is one of them.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.progressdialog;

import androidx.annotation.IntDef;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class WisdomHUDStatus {

    /**
     * Not annotated with HUDStatus, so lint checks only the constructor argument and not later
     * writes to this field.
     */
    public int state;
    public static final int Text = 0;
    public static final int Succee = 1;
    public static final int Warning = 2;
    public static final int Error = 3;
    public static final int Loading = 4;
    public static final int Loading_Rotate = 5;

    @IntDef({Text, Succee, Warning, Error, Loading, Loading_Rotate})
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface HUDStatus {
    }

    public WisdomHUDStatus(@HUDStatus int state) {
        this.state = state;
    }

}
