/*
 * Stand-in for JPTabBar's OnTabSelectListener (not served by any registry).
 */
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    /** A tab became the selected one (by a tap, by setSelectTab or by its ViewPager). */
    void onTabSelect(int position);

    /** Asked before a tapped tab is selected; true keeps the current tab. */
    boolean onInterruptSelect(int position);

    void onTabLongSelect(int position);
}
