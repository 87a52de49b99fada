/*
 * Stores one-way "hide" or "already done" flags for guides, floating views and tips through
 * JustSP's singleton. Each setter only ever writes true and each getter reads with a default of
 * false, so a flag starts off shown and, once set, stays set until the key is removed elsewhere.
 * The key strings live in the same MMKV store as AbstractSP's keys.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

public class SpConfigHelper {

    /**
     * Not final, so the key names could be reassigned at runtime; a changed name would read an
     * unset flag and report false.
     */
    public static String SHOW_WITHOUT_MONEY_HIDE = "hideShowWithoutMoneyTip";//开单-是否隐藏 开启即开单提示
    public static String DRAG_FLOATING_BILLING_VIEW_HIDE = "hideDragFloatingBillingView";//开单-是否隐藏 浮窗
    public static String DRAG_FLOATING_CUSTOM_VIEW_HIDE = "hideDragFloatingCustomView";//自定义首页-是否隐藏 浮窗
    public static String HAS_CLOSE_PC_ADDRESS_COPY = "hasClosePcAddressCopy";//是否已经关闭PC导包地址的复制
    public static String BILLING_PAGE_GUIDE_HIDE = "billing_page_guide_hide";//是否隐藏开单页的引导页
    public static String GOTO_SETTING_LAYOUT_HIDE = "hideGotoSettingLayout";//进销存首页-是否隐藏 快捷入口



    /**
     * 首页-开单页的引导页
     */
    public static void setBillingPageGuideHide() {
        // Writes true only; this class offers no way to clear the flag again.
        JustSP.getInstance().addJustSettingBoolean(BILLING_PAGE_GUIDE_HIDE, true);
    }

    /**
     * Reports false on a fresh install, so the billing page guide shows until
     * setBillingPageGuideHide has run.
     */
    public static boolean getIsHideBillingPageGuide() {
        return JustSP.getInstance().getJustSettingBoolean(BILLING_PAGE_GUIDE_HIDE, false);
    }


    /**
     * 进销存首页-是否隐藏 快捷入口
     */
    public static void setGotoSettingLayoutHide() {
        // Once called, getIsGotoSettingLayoutHide returns true on every later read.
        JustSP.getInstance().addJustSettingBoolean(GOTO_SETTING_LAYOUT_HIDE, true);
    }

    public static boolean getIsGotoSettingLayoutHide() {
        return JustSP.getInstance().getJustSettingBoolean(GOTO_SETTING_LAYOUT_HIDE, false);
    }

    /**
     * 开单-是否隐藏 开启即开单提示
     */
    public static void setShowWithoutMoneyHide() {
        // Sets the flag behind getIsShowWithoutMoneyHide permanently to true.
        JustSP.getInstance().addJustSettingBoolean(SHOW_WITHOUT_MONEY_HIDE, true);
    }

    public static boolean getIsShowWithoutMoneyHide() {
        return JustSP.getInstance().getJustSettingBoolean(SHOW_WITHOUT_MONEY_HIDE, false);
    }

    /**
     * 开单-是否隐藏 浮窗
     */
    public static void setDragFloatingBillingViewHide() {
        // Like its siblings, this only writes true, so the billing floating view stays hidden once
        // this has run.
        JustSP.getInstance().addJustSettingBoolean(DRAG_FLOATING_BILLING_VIEW_HIDE, true);
    }

    public static boolean getIsDragFloatingBillingViewHide() {
        return JustSP.getInstance().getJustSettingBoolean(DRAG_FLOATING_BILLING_VIEW_HIDE, false);
    }


    /**
     * 首页-是否已经关闭PC导包地址的复制
     */
    public static void setHasClosePcAddressCopy() {
        // Marks that the PC address copy was closed; getIsHasClosePcAddressCopy reads it with a
        // false default.
        JustSP.getInstance().addJustSettingBoolean(HAS_CLOSE_PC_ADDRESS_COPY, true);
    }

    public static boolean getIsHasClosePcAddressCopy() {
        return JustSP.getInstance().getJustSettingBoolean(HAS_CLOSE_PC_ADDRESS_COPY, false);
    }
    /**
     * 自定义首页-是否隐藏 浮窗
     */
    public static void setDragFloatingCustomViewHide() {
        // Hides the custom-homepage floating view for all later reads; it uses a different key
        // from the billing floating view flag, so the two are set separately.
        JustSP.getInstance().addJustSettingBoolean(DRAG_FLOATING_CUSTOM_VIEW_HIDE, true);
    }

    /**
     * Returns false until setDragFloatingCustomViewHide has run once.
     */
    public static boolean getIsDragFloatingCustomViewHide() {
        return JustSP.getInstance().getJustSettingBoolean(DRAG_FLOATING_CUSTOM_VIEW_HIDE, false);
    }

}
