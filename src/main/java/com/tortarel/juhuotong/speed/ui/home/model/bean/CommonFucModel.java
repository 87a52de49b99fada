/*
 * Plain holder for one common-function tile: title, icon, tip text, visibility, and an enabled
 * flag that defaults to true.
 */
package com.tortarel.juhuotong.speed.ui.home.model.bean;

public class CommonFucModel {
    public String title;
    public int icon;
    public String tip;
    public boolean isVisible;
    public boolean enable = true;
}
