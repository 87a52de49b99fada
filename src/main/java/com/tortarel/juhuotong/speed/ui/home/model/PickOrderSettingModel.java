/*
 * Plain holder for the pick-goods screen settings. Its defaults are scan-mode switching off, no
 * popup after a scan (NONE), picked goods shown, and sorting by stock.
 */
package com.tortarel.juhuotong.speed.ui.home.model;

import com.tortarel.juhuotong.speed.model.PeidanSortEnum;
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum;

/**
 * 选货配置model
 */

public class PickOrderSettingModel {

    public boolean isForceScanMode = false;//扫码快速切换模式
    public boolean isZhuScan = false;//扫码快速切换为主货
    public YanhuoTypeEnum yanhuoTypeEnum = YanhuoTypeEnum.NONE;//扫码后弹窗显示方式
    public boolean isHidePickedGoods = false;//已选商品列表隐藏
    public PeidanSortEnum sortEnum = PeidanSortEnum.SORT_BY_STOCK;//商品排序方式
}
