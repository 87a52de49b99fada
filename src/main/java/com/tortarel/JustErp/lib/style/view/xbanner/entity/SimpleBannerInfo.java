package com.tortarel.JustErp.lib.style.view.xbanner.entity;

/**
 * XBanner 的一页数据：getXBannerUrl 为这一页的图(地址或图片资源 id)
 */
public abstract class SimpleBannerInfo {

    public abstract Object getXBannerUrl();
}
