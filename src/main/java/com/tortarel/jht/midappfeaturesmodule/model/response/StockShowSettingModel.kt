/*
 * Holds stock display settings as a mutable, Java-Serializable data class that can be passed whole
 * between components.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.io.Serializable

/**
 * Every property has a default, so a no-argument call builds an all-off settings object, with
 * empty strings, false flags and empty lists rather than null. Serializing it also serializes
 * localUsers, so UserModel must be Serializable.
 */
data class StockShowSettingModel(
    //库存显示方式
    var showStockType:String?="",
    //设置库存小于等于多少时，显示提醒
    var minStock:String?="",
    // 小于等于多少时，显示有货提醒颜色
    var minMpStock:String?="",
    //是否显示实际库存
    var showAcWHQty:Boolean?=false,
    //是否显示可用库存
    var showOrderAble:Boolean?=false,
    //是否显示公有库存
    var showPublicQty:Boolean?=false,
    //是否显示采购数量
    var showPurchaseQty:Boolean?=false,
    //默认显示的库存方式
    var defaultStockShow:String?="",
    //选择商品/组件界面列表是否显示商品库存
    var showListStock:Boolean?=false,
    //是否展示所有仓库实库维度
    var showCompanyWHQty :Boolean?=false,
    //是否根据所有仓库实时计算可用量
    var showCompanyOrderAble :Boolean?=false,
    //不限制最小库存显示的用户
    var noRestrictMinStockUIds:ArrayList<String>? = arrayListOf(),
    //本地存储的用户集合
    var localUsers: ArrayList<UserModel> = arrayListOf()
):Serializable
