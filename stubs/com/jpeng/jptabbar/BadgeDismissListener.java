package com.jpeng.jptabbar;

/**
 * Stand-in for JPTabBar's BadgeDismissListener (not served by any registry): told when the user
 * dismisses a tab's badge.
 */
public interface BadgeDismissListener {
    void onDismiss(int position);
}
