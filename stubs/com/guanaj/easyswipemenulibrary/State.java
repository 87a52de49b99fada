/*
 * Stand-in for EasySwipeMenuLayout's State (not served by any registry): which menu of an
 * EasySwipeMenuLayout is open.
 */
package com.guanaj.easyswipemenulibrary;

public enum State {
    LEFTOPEN, RIGHTOPEN, CLOSE
}
