package com.guanaj.easyswipemenulibrary;

/**
 * Stand-in for EasySwipeMenuLayout's State (not served by any registry): which menu of an
 * EasySwipeMenuLayout is open.
 */
public enum State {
    LEFTOPEN, RIGHTOPEN, CLOSE
}
