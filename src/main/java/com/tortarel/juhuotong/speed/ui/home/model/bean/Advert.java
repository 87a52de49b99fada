/*
 * Banner entry for the XBanner view; it is Serializable with a fixed serialVersionUID, so it can
 * be passed between screens.
 */
package com.tortarel.juhuotong.speed.ui.home.model.bean;

import com.tortarel.JustErp.lib.style.view.xbanner.entity.SimpleBannerInfo;

import java.io.Serializable;

public class Advert extends SimpleBannerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int imgUrl;
    public String url;
    public String destUrl;
    public Object data;

    /**
     * The banner reads its image from here, and the int imgUrl is returned boxed; url, destUrl and
     * data are not used by this method.
     */
    @Override
    public Object getXBannerUrl() {
        return imgUrl;
    }

}
