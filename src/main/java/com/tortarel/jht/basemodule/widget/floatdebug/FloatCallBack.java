/*
 * Declares callbacks that show or hide a floating control and run a guide step chosen by index.
 */
package com.tortarel.jht.basemodule.widget.floatdebug;

public interface FloatCallBack {
    void show();

    void hide();

    void guideUser(int index);
}
