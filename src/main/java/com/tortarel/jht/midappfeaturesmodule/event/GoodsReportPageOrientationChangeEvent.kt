package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 商品报表页切换横、竖屏事件
 */
class GoodsReportPageOrientationChangeEvent(var orientation: Int = 0)
