package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 *货位绑定管理
 * wmsCoId：仓库id
 * bindStatus: 绑定状态(空|已绑定|未绑定)
 * key: 多仓库过滤,商品编码,商品名称
 * bin:货位编码
 * iIdOrSkuName:商品ID商品名
 * skuOrSkuName: 款式编码,条形码
 * sortFld： 排序字段 bin（货位编码）、created（更新时间,时间戳）、count（库存）
 * sortType:	排序方式 desc（倒序）、asc（升序）
 * preciseSkuId: 精确skuid
 */
data class SkuBinRequestModel(
    var wmsCoId: String = "",
    var bindStatus: String = "",
    var key: String = "",
    var bin: String = "",
    var iIdOrSkuName: String = "",
    var skuOrSkuName: String = "",
    var skuCode: String = "",
    var sortFld: String = "bin",
    var sortType: String = "desc",
    var preciseSkuId: String = ""
)
