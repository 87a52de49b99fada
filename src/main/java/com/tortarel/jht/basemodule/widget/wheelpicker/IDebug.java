package com.tortarel.jht.basemodule.widget.wheelpicker;

/**
 * Lets a widget switch its debug mode on or off.
 */
public interface IDebug {

    /**
     * Enable debug mode
     *
     * @param debug True to enable debug mode
     */
    void setDebug(boolean debug);
}
