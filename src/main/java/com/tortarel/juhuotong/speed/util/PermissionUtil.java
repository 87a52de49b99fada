/*
 * Dims a view to show it as disabled: alpha 0.4 when isEnable is false, 1.0 when true; a null view
 * is ignored.
 */
package com.tortarel.juhuotong.speed.util;

import android.view.View;

public class PermissionUtil {
   public static void setAlaph(View view, boolean isEnable) {
        if (view != null) {
            view.setAlpha(isEnable ? ENABLEALAPH : DISABLEALAPH);
        }
    }

    public static float DISABLEALAPH = 0.4f;
    public static float ENABLEALAPH = 1.0f;

}
