/*
 * Stand-in for JPTabBar's BadgeDismissListener (not served by any registry): told when the user
 * dismisses a tab's badge.
 */
package com.jpeng.jptabbar;

public interface BadgeDismissListener {
    void onDismiss(int position);
}
