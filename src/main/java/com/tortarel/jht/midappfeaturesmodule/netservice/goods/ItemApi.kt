/*
 * Wraps the goods, SKU, label, category, bin, brand and price endpoints as POST calls. Each call
 * is built with OkHttpUtils.postString, given a JSON body from JsonParamsUtils, and pointed at a
 * path resolved through ApiUrlConstant.getWangGuanUrl. Methods that take an OkHttpCallback run the
 * request at once with execute. Methods that return Maybe go through the private dataConversion
 * extension, which parses the response into the requested type on a computation thread and does
 * nothing until subscribed. Several SKU lookups read shared state set elsewhere: the order type
 * and supplier from BillingDataManager, the company id from UserInfoManager and saved settings in
 * JustSP.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.net.request.RequestCall
import com.tortarel.jht.midappfeaturesmodule.constant.CatalyticConstant
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.request.ApiGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsListRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuBinRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CategoryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsFilterItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.IgnoreRuleModel
import com.tortarel.jht.midappfeaturesmodule.model.response.LabelModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SkuIdRoleModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseBindSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BinSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BindCusSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.CheckStockModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.CombineGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsProductionBatchModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.IIdStockModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuRoleModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.StockModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.Request
import okhttp3.Response

/**
 * Holds no fields of its own, so every member is a stateless request builder. Any state that
 * carries over between calls lives in JustSP, BillingDataManager or UserInfoManager, not here.
 */
object ItemApi {
    /**
     * Fetches goods for an incremental sync. The timestamp argument is the cursor and size is the
     * page size, which defaults to 1000. The endpoint is chosen from UserConfigManager, so the
     * same caller may hit two different listings depending on that setting.
     */
    @JvmStatic
    fun getGoods(timestamp: String? = "", size: Int? = 1000): Maybe<GoodsResponseModel> {
        // This is the default endpoint. It is replaced by the paged SKU listing when
        // getIsOrderSelectSkuType returns true.
        var url = "/webapi/jht/api/item/getmodifyitems"
        if (UserConfigManager.getIsOrderSelectSkuType()) {
            url = "/webapi/jht/api/item/loaditemskupage"
        }
        // Starts as the caller's cursor. It is blanked below when the endpoint has changed since
        // the previous call.
        var lastTimestamp = timestamp
        // The endpoint used last time is saved under the key "getGoodsUrl", so a switch is noticed
        // across app restarts. When nothing is stored yet, the isNotEmpty check skips the reset,
        // so a first run keeps the caller's timestamp.
        val lastUrl = JustSP.getInstance().getJustSetting("getGoodsUrl", "")
        // a different endpoint than last time restarts the incremental sync
        if (StringUtil.isNotEmpty(lastUrl) && !lastUrl.equals(url)) {
            // Clears the saved "goods_begin_date" and sends an empty timestamp for this call. For
            // example, if the last call used getmodifyitems and this one uses loaditemskupage, the
            // request goes out with timestamp "" whatever the caller passed.
            JustSP.getInstance().addJustSetting("goods_begin_date", "")
            lastTimestamp = ""
        }
        // The endpoint is saved before the request runs. A request that later fails still counts
        // as the last endpoint, so the next call will not reset again.
        JustSP.getInstance().addJustSetting("getGoodsUrl", url)
        // isFilterBrand is always true here. pageSize carries the size argument unchanged,
        // including a null passed by a Java caller.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("timestamp", lastTimestamp)
                    .addDataParam("isFilterBrand", true)
                    .addDataParam("pageSize", size)
                    .build()
            ).build()
            .rxJava
            .dataConversion<GoodsResponseModel>()
    }

    /**
     * Sends the item id string itself as the whole data body through addDataModel, rather than as
     * a named field. The server's reply reaches the callback as a plain string.
     */
    @JvmStatic
    fun deleteGoods(
        iId: String,
        callback: OkHttpCallback<String>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/removeitem"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(iId)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * Removes one SKU, sent under the field skuId. The result is delivered to the callback as a
     * string.
     */
    @JvmStatic
    fun delItemSku(
        skuId: String,
        callback: OkHttpCallback<String>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/delitemsku"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuId", skuId)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * Applies one type value to every item id in the list in a single request. The meaning of each
     * type value is left to the server, and the list is sent as given.
     */
    @JvmStatic
    fun setItemOnSale(
        iId: ArrayList<String>,
        type: Int,
        callback: OkHttpCallback<String>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/setitemonsale"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("type", type)
                    .addDataParam("iIds", iId)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * Asks for items deleted since startTime, which is passed through unformatted. The caller must
     * supply it in the form the server expects. The reply is parsed as a JSONArray.
     */
    @JvmStatic
    fun getDeleteItems(
        startTime: String,
        callback: OkHttpCallback<JSONArray>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getdeleteitems"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("startTime", startTime)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * Works like getDeleteItems but for SKUs, and adds a fixed pageSize of 10000. Its reply is
     * parsed as a JSONObject, so callers read the list and any wrapper fields out of that object
     * themselves.
     */
    @JvmStatic
    fun getDeleteSkus(
        startTime: String,
        callback: OkHttpCallback<JSONObject>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getdeleteskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("startTime", startTime)
                    .addDataParam("pageSize", 10000)
                    .build()
            )
            .build().execute(callback)
    }

    @JvmStatic
    @JvmOverloads
    fun getGoodsDetail(
        iId: String? = "0",
        wmsCoId: String? = "",
        isMultipleSecondWarehouse: Boolean = true
    ): Maybe<ProductModel> {
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitem"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("drpCoId", "0")
                    .addDataParam("iId", iId)
                    .addDataParam("wmsCoId", wmsCoId)
                    .addDataParam("supplierId", "")
                    .addDataParam("hasWMSStocks", false)
                    .addDataParam("hasLastorderPrice", false)
                    .addDataParam("isMultipleWarehouse", true)
                    .addDataParam(
                        "skuTypes",
                        arrayListOf("normal")
                    )
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ProductModel>()
    }

    /**
     * Picks the second-stock endpoint when isDiaoboStock is true, and the ordinary stock endpoint
     * otherwise. Both receive only iId, which defaults to "0", and both replies are parsed as
     * CheckStockModel.
     */
    @JvmStatic
    fun getStockItem(
        iId: String? = "0",
        isDiaoboStock: Boolean = false,
        callback: OkHttpCallback<CheckStockModel>
    ) {
        // Declared without a value because each branch of the if below assigns it before the
        // request is built.
        var url: String
        if (isDiaoboStock) {
            url = "/webapi/jht/api/item/getsecondstockitem"
        } else {
            url = "/webapi/jht/api/item/getstockitem"
        }
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * The whole JSONObject becomes the data body. Its keys must already match the server's item
     * fields, because nothing here renames or validates them.
     */
    @JvmStatic
    fun saveGoodsDetail(
        request: JSONObject,
        callback: OkHttpCallback<String>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/saveitem"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * Pages through items with their quantities at a fixed 50 per page, starting from page 1 by
     * default. The request model's fields form the data body, and the page object travels beside
     * it under "page".
     */
    @JvmStatic
    fun getGoodsList(currentPage: Int = 1, request: GoodsRequestModel, callback: OkHttpCallback<ArrayList<ApiGoodsModel>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemandqtypage"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(currentPage, 50))
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * Uses the same paging as getGoodsList, 50 per page, but calls the manage-page endpoint. The
     * reply is parsed into a GoodsManagerModel instead of a plain list.
     */
    @JvmStatic
    fun getGoodsList2(currentPage: Int = 1, request: GoodsListRequestModel, callback: OkHttpCallback<GoodsManagerModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemmanagepage"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(currentPage, 50))
                    .build()
            )
            .build().execute(callback)
    }

    //商品管理
    fun getIIdPage(currentPage: Int = 1, showItems: Boolean, request: GoodsListRequestModel, callback: OkHttpCallback<GoodsManagerModel>) {
        // The suffix is added after getWangGuanUrl has resolved the prefix path. showItems true
        // uses the same getitemmanagepage endpoint as getGoodsList2, and false uses
        // getiidmanagepage. Both keep the 50-per-page paging.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/") + if (showItems) "getitemmanagepage" else "getiidmanagepage")
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(currentPage, 50))
                    .build()
            )
            .build().execute(callback)
    }

    //商品管理
    fun getIIdSkus(request: GoodsListRequestModel, callback: OkHttpCallback<ArrayList<GoodsManagerSkuModel>>) {
        // Has no page object, so the server decides how many rows come back for the filter. They
        // are parsed as a list of GoodsManagerSkuModel.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getiidskumanage"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            )
            .build().execute(callback)
    }

    /**
     * @param cusId             客户id
     * @param whId              指定仓库
     * @param wmsCoId           指定站点
     */
    @JvmStatic
    fun getSkus(
        iId: String,
        cusId: String = "0",
        supplierId: String = "0",
        wmsCoId: String,
        whId: String?,
        callback: OkHttpCallback<ProductModel>
    ) {
        // This callback form does not take an order type. It reads BillingDataManager's order type
        // at call time, so the itemUseType sent follows whichever billing flow is active when the
        // call is made.
        getSkusRequestCall(
            BillingDataManager.getInstance().orderType,
            iId,
            cusId,
            supplierId,
            wmsCoId,
            whId
        ).execute(callback)
    }

    /**
     * This Rx form takes orderType explicitly, and that value drives itemUseType. The rest of the
     * request is built by the same getSkusRequestCall as the callback form.
     */
    @JvmStatic
    fun getSkus(
        orderType: OrderType,
        iId: String,
        cusId: String = "0",
        supplierId: String = "0",
        wmsCoId: String,
        whId: String?
    ): Maybe<ProductModel> {
        return getSkusRequestCall(
            orderType, iId,
            cusId, supplierId, wmsCoId, whId
        ).rxJava
            .dataConversion<ProductModel>()
    }

    /**
     * Builds but does not run the getitemskus request shared by both getSkus overloads. Each
     * caller then picks execute or rxJava on the returned RequestCall.
     */
    private fun getSkusRequestCall(
        orderType: OrderType,
        iId: String,
        cusId: String,
        supplierId: String,
        wmsCoId: String,
        whId: String?
    ): RequestCall {
        // An empty wmsCoId falls back to the user's company id. For example, wmsCoId "" sends
        // UserInfoManager.getUCoId(), while "88" is sent unchanged.
        val selectWmsCoId =
            if (StringUtil.isEmpty(wmsCoId)) UserInfoManager.getUCoId() else wmsCoId
        // Turns the order type into the itemUseType string through getSkuItemUserType, which maps
        // it to PurchaseInout, StockInout or SaleOrder.
        val skuItemUserType: String = getSkuItemUserType(orderType)
        // iId has every "#赠品#" occurrence removed before sending. filterNotReturnLabel compares
        // BillingDataManager's current order type with SALE_ORDER, independent of the orderType
        // argument. Last-order price and brand filtering are always requested.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId.replace("#赠品#", ""))
                    .addDataParam("cusId", cusId)
                    .addDataParam(
                        "filterNotReturnLabel",
                        BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                    )
                    .addDataParam("supplierId", supplierId)
                    .addDataParam("wmsCoId", selectWmsCoId)
                    .addDataParam("whId", whId)
                    .addDataParam("hasLastorderPrice", true)
                    .addDataParam("isFilterBrand", true)
                    .addDataParam("itemUseType", skuItemUserType)
                    .build()
            )
            .build()
    }

    /**
     * Calls the same getitemskus endpoint but fixes itemUseType to SaleOrder and asks only for
     * "normal" SKUs. enabledArr lists both "1" and "0", so the enabled state does not narrow the
     * result. No warehouse, site or supplier is sent.
     */
    @JvmStatic
    fun getAllStatusSku(
        iId: String,
        cusId: String,
        callback: OkHttpCallback<ProductModel>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId.replace("#赠品#", ""))
                    .addDataParam("cusId", cusId)
                    .addDataParam(
                        "filterNotReturnLabel",
                        BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                    )
                    .addDataParam("hasLastorderPrice", true)
                    .addDataParam("isFilterBrand", true)
                    .addDataParam("itemUseType", "SaleOrder")
                    .addDataParam(
                        "skuTypes",
                        arrayListOf("normal")
                    )
                    .addDataParam(
                        "enabledArr",
                        arrayListOf("1", "0")
                    )
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * An empty skuIds list stops here. onError receives code -1 with a fixed message, no request
     * is sent and the callback gets nothing else.
     */
    @JvmStatic
    fun getSkuBySkuId(
        skuIds: ArrayList<String>,
        wmsCoId: String,
        whId: String?,
        cusId: String = "0",
        supplierId: String = "0",
        loadSameColorSkus: Boolean = false,
        callback: OkHttpCallback<ArrayList<SkuCheckModel>>
    ) {
        if (skuIds.isEmpty()) {
            callback.onError(-1, "商品信息为空", 0, null)
            return
        }
        getSkuBySkuIdRequestCall(
            skuIds,
            wmsCoId,
            whId,
            cusId,
            supplierId,
            loadSameColorSkus
        ).execute(callback)
    }

    /**
     * This Rx counterpart returns Maybe.error with a ServerException of code -99999 for an empty
     * list. That error comes without a network call and bypasses dataConversion.
     */
    fun getSkuBySkuId(
        skuIds: ArrayList<String>,
        wmsCoId: String,
        whId: String?,
        cusId: String = "0",
        supplierId: String = "0",
        loadSameColorSkus: Boolean = false
    ): Maybe<ArrayList<SkuCheckModel>> {
        if (skuIds.isEmpty()) {
            return Maybe.error(ServerException(-99999, "商品信息为空"))
        }
        return getSkuBySkuIdRequestCall(
            skuIds,
            wmsCoId,
            whId,
            cusId,
            supplierId,
            loadSameColorSkus
        ).rxJava
            .dataConversion<ArrayList<SkuCheckModel>>()
    }

    /**
     * Builds the getskus request used by both getSkuBySkuId forms. The order type is read from
     * BillingDataManager here, not passed in by the caller.
     */
    private fun getSkuBySkuIdRequestCall(
        skuIds: ArrayList<String>,
        wmsCoId: String,
        whId: String?,
        cusId: String = "0",
        supplierId: String = "0",
        loadSameColorSkus: Boolean = false
    ): RequestCall {
        // Uses the same empty-to-company-id fallback as getSkusRequestCall. An empty wmsCoId is
        // replaced by UserInfoManager.getUCoId().
        val selectWmsCoId =
            if (StringUtil.isEmpty(wmsCoId)) UserInfoManager.getUCoId() else wmsCoId
        val orderType = BillingDataManager.getInstance().orderType
        val skuItemUserType: String = getSkuItemUserType(orderType)
        // hasLastorderPrice is true only for a real customer id. cusId "0" (the default) or ""
        // sends false, and cusId "123" sends true. Disabled SKUs are filtered out, and
        // loadSameColorSkus is passed through unchanged.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuIds", skuIds)
                    .addDataParam("cusId", cusId)
                    .addDataParam("supplierId", supplierId)
                    .addDataParam("wmsCoId", selectWmsCoId)
                    .addDataParam("whId", whId)
                    .addDataParam("filterNotReturnLabel", orderType == OrderType.SALE_ORDER)
                    .addDataParam("isFilterDisableSku", true)
                    .addDataParam("isFilterBrand", true)
                    .addDataParam("loadSameColorSkus", loadSameColorSkus)
                    .addDataParam("hasLastorderPrice", cusId != "0" && cusId != "")
                    .addDataParam("itemUseType", skuItemUserType)
                    .build()
            )
            .build()
    }


    /**
     * Looks up SKUs for several item ids at once. iIds may be null and is sent as given. An empty
     * wmsCoId falls back to UserInfoManager.getUCoId().
     */
    @JvmStatic
    fun searchItemSkus(
        iIds: List<String>?,
        cusId: String = "0",
        wmsCoId: String?,
        whId: String?,
        callback: OkHttpCallback<ArrayList<SkuModel>>
    ) {
        val selectWmsCoId =
            if (StringUtil.isEmpty(wmsCoId)) UserInfoManager.getUCoId() else wmsCoId
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/searchitemskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iIds", iIds)
                    .addDataParam("cusId", cusId)
                    .addDataParam("wmsCoId", selectWmsCoId)
                    .addDataParam("whId", whId)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * Sends the same request as the callback overload above, but returns it as a Maybe parsed into
     * a list of SkuModel by dataConversion.
     */
    @JvmStatic
    fun searchItemSkus(
        iIds: List<String>?,
        cusId: String = "0",
        wmsCoId: String?,
        whId: String?
    ): Maybe<ArrayList<SkuModel>> {
        val selectWmsCoId =
            if (StringUtil.isEmpty(wmsCoId)) UserInfoManager.getUCoId() else wmsCoId
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/searchitemskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iIds", iIds)
                    .addDataParam("cusId", cusId)
                    .addDataParam("wmsCoId", selectWmsCoId)
                    .addDataParam("whId", whId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<SkuModel>>()
    }

    /**
     * Re-reads SKUs by id through the same getskus endpoint as getSkuBySkuId. It sends fewer flags
     * and adds a supplier id taken from the billing state rather than from an argument.
     */
    @JvmStatic
    fun refreshSkus(
        skuIds: ArrayList<String>,
        cusId: String = "0",
        wmsCoId: String? = "",
        whId: String? = "",
        callback: OkHttpCallback<ArrayList<SkuModel>>
    ) {
        // An empty id list reports error -1 to the callback and sends no request.
        if (skuIds.isEmpty()) {
            callback.onError(-1, "商品信息为空", 0, null)
            return
        }
        // Stays "" unless the current order type uses cost price and BillingDataManager holds a
        // supplier whose supplierId is not null. A null supplierId leaves it empty.
        var supplierId = ""
        if (OrderType.isUserCostPrice()) {
            val supplierModel: SupplierModel? = BillingDataManager.getInstance().supplierModel
            if (supplierModel != null) {
                supplierModel.supplierId?.let { supplierId = it }
            }
        }
        // An empty or null wmsCoId is replaced by UserInfoManager.getUCoId() before sending.
        val selectWmsCoId =
            if (StringUtil.isEmpty(wmsCoId)) UserInfoManager.getUCoId() else wmsCoId
        val skuItemUserType: String =
            getSkuItemUserType(BillingDataManager.getInstance().orderType)
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuIds", skuIds)
                    .addDataParam("cusId", cusId)
                    .addDataParam("wmsCoId", selectWmsCoId)
                    .addDataParam("whId", whId)
                    .addDataParam("supplierId", supplierId)
                    .addDataParam("itemUseType", skuItemUserType)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * Cost-price order types give "PurchaseInout", STOCKTAKING gives "StockInout", and every other
     * type gives "SaleOrder". The cost-price check runs first, so it decides the result whenever
     * isUserCostPrice returns true.
     */
    private fun getSkuItemUserType(orderType: OrderType?): String {
        return if (OrderType.isUserCostPrice(orderType)) "PurchaseInout" else if (OrderType.STOCKTAKING == orderType) "StockInout" else "SaleOrder"
    }

    /**
     * 获取公司颜色尺码分组
     */
    @JvmStatic
    fun getCompanyItemSizeGroup(callback: OkHttpCallback<JSONObject>) {
        // Takes no filters. The body contains only what JsonParamsUtils.builder() adds by itself,
        // and the reply is parsed as a JSONObject.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getcompanyitemsizegroup"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getColorOrSizeList(
        isColor: Boolean,
        callback: OkHttpCallback<JSONObject>
    ) {
        // isColor true calls getitemcolors and false calls getitemsizes. Both use the same empty
        // body and return a JSONObject.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/" + if (isColor) "getitemcolors" else "getitemsizes"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun saveCompanyItemColor(
        color: String?,
        type: String?,
        callback: OkHttpCallback<String>
    ) {
        // color and type may be null and are passed through without checks.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/savecompanyitemcolor"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("color", color)
                    .addDataParam("type", type)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun saveCompanyItemSize(
        size: String?,
        type: String?,
        callback: OkHttpCallback<String>
    ) {
        // Mirrors saveCompanyItemColor for sizes. size and type may be null and are passed through
        // unchanged.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/savecompanyitemsize"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("size", size)
                    .addDataParam("type", type)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun saveCompanyItemSizeGroup(
        id: String?,
        sizeGroup: String?,
        type: String?,
        callback: OkHttpCallback<JSONObject>
    ) {
        // id, sizeGroup and type are all sent as given, nulls included. Unlike the color and size
        // saves, the reply is parsed as a JSONObject.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/savecompanyitemsizegroup"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("sizeGroup", sizeGroup)
                    .addDataParam("type", type)
                    .addDataParam("id", id)
                    .build()
            ).build()
            .execute(callback)
    }

    /**
     * 商品编码规则查询
     */
    @JvmStatic
    fun getSkuIdRule(callback: OkHttpCallback<SkuRoleModel>) {
        // Sends an empty body and parses the current rule into a SkuRoleModel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getskuidrule"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /**
     * 商品编码规则保存
     */
    @JvmStatic
    fun saveSkuIdRule(request: SkuRoleModel, callback: OkHttpCallback<String>) {
        // Sends back the same SkuRoleModel shape that getSkuIdRule returns, as the whole data
        // body.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/saveskuidrule"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun searchPurchaseSupplierSkus(
        drpCoId: String? = "",
        supplierIId: String? = "",
        callback: OkHttpCallback<ArrayList<SkuCheckModel>>
    ) {
        // Both ids default to empty strings and are sent even when empty. The matches are parsed
        // into a list of SkuCheckModel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/searchpurchasesupplierskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("drpCoId", drpCoId)
                    .addDataParam("supplierIId", supplierIId)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getGoodSaleReportPage(
        currentPage: Int,
        request: JSONObject,
        callback: OkHttpCallback<ArrayList<ProductModel>>
    ) {
        // Changes the caller's JSONObject: isFilterBrand is set to true on it before it becomes
        // the data body, so the key is still there after the call. The page size is fixed at 20.
        request["isFilterBrand"] = true
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getgoodsalereportpage"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(currentPage, 20))
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getItemLabels(callback: OkHttpCallback<ArrayList<LabelModel>>) {
        // Sends an empty body and parses the label list into LabelModel entries.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemlabels"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getSelectItemLabel(callback: OkHttpCallback<JSONObject>) {
        // Reads the select-label setting as a JSONObject. It is written by setSelectItemLabel
        // below.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getselectitemlabel"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getNotReturnItemLabel(callback: OkHttpCallback<JSONObject>) {
        // Reads the not-return-label setting as a JSONObject. It is written by
        // setNotReturnItemLabel below.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getnotreturnitemlabel"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun setSelectItemLabel(param: JSONObject, callback: OkHttpCallback<String>) {
        // The caller's JSONObject is sent as the whole data body, with no keys added here.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/setselectitemlabel"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(param)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun setNotReturnItemLabel(param: JSONObject, callback: OkHttpCallback<String>) {
        // The caller's JSONObject is sent as the whole data body, just as in setSelectItemLabel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/setnotreturnitemlabel"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(param)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun saveItemLabel(
        id: String,
        label: String,
        callback: OkHttpCallback<String>
    ) {
        // Sends id and label together. How the server treats the id is not decided here.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/saveitemlabel"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("id", id)
                    .addDataParam("label", label)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun removeItemLabel(ids: String, callback: OkHttpCallback<String>) {
        // ids is a single string sent as the whole data body. Joining several ids into that string
        // is left to the caller.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/removeitemlabel"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(ids)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getSkuBinPage(
        index: Int,
        pageSize: Int,
        callback: OkHttpCallback<ArrayList<SkuModel>>
    ) {
        // Only a page object is sent, with the index and page size chosen by the caller, so no
        // filter is applied here.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getskubinpage"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("page", PageRequest(index, pageSize))
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun setSkuBinding(bin: String, skuId: String, callback: OkHttpCallback<String>) {
        // Sends bin and skuId as two named fields. The reply reaches the callback as a string.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/setskubinding"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("bin", bin)
                    .addDataParam("skuId", skuId)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getSkuIdRuleType(): Maybe<ArrayList<SkuIdRoleModel>> {
        // Sends an empty body and parses the rule types into SkuIdRoleModel entries.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getskuidruletype"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .dataConversion<ArrayList<SkuIdRoleModel>>()
    }

    @JvmStatic
    fun saveSkuIdRuleType(request: SkuIdRoleModel): Maybe<Any> {
        // The model is the whole data body. The reply is parsed as Any, so callers learn only
        // success or failure.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/saveskuidruletype"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    @JvmStatic
    fun getItemCategory(): Maybe<ArrayList<CategoryModel>> {
        // Asks for level-2 categories with notShowAllCategory set. The list is then rebuilt below
        // before it reaches the subscriber.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getitemcategory"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("level", 2)
                    .addDataParam("notShowAllCategory", true)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<CategoryModel>>()
            .map { categoryModels ->
                val allTypeList = ArrayList<CategoryModel>()
                // An entry named CatalyticConstant.CATEGORY_ALL_CATEGORY with id "-1" is added at
                // the front. For example, server [A, B] becomes [all-category entry, A, B].
                allTypeList.add(CategoryModel().apply { name = CatalyticConstant.CATEGORY_ALL_CATEGORY; id = "-1" })
                // Server categories follow in their original order after the added entry.
                allTypeList.addAll(categoryModels)
                allTypeList
            }
    }

    @JvmStatic
    fun getSkuBinAndQtyList(
        currentPage: Int,
        pageSize: Int,
        request: SkuBinRequestModel
    ): Maybe<ResponseModel<ArrayList<BinSkuModel>>> {
        // Parsed into the full ResponseModel wrapper, not just its data, so callers get the
        // wrapper's own fields as well as the list of BinSkuModel.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getskubinandqtylist"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(currentPage, pageSize)
                    )
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ResponseModel<ArrayList<BinSkuModel>>>()
    }

    @JvmStatic
    @JvmOverloads
    fun setSkuBin(
        skuId: String? = null,
        skuIds: ArrayList<String>? = null,
        bin: String,
        wmsCoId: String
    ): Maybe<JSONObject> {
        // skuId and skuIds both default to null and are both sent, so one SKU or a batch can be
        // bound to the bin. @JvmOverloads gives Java callers overloads that drop the defaulted
        // parameters.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/setskubin"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuId", skuId)
                    .addDataParam("skuIds", skuIds)
                    .addDataParam("bin", bin)
                    .addDataParam("wmsCoId", wmsCoId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<JSONObject>()
    }

    @JvmStatic
    fun getPurchaserBindSkuList(cusId: String, key: String, callback: OkHttpCallback<List<PurchaseBindSkuModel>>) {
        // Sends cusId and the search key. Matches are parsed into PurchaseBindSkuModel entries.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getpurchaserbindskulist"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("key", key)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun updatePurchaserBindSku(
        cusId: String, unBind: Boolean, items: ArrayList<PurchaseBindSkuModel>,
        callback: OkHttpCallback<JSONObject>
    ) {
        // upSkuCode is always true. The single unBind flag applies to every entry in items.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/updatepurchaserbindsku"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("unBind", unBind)
                    .addDataParam("upSkuCode", true)
                    .addDataParam("items", items)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * @param type 进销存或订单
     */
    @JvmStatic
    fun getSkuAndSupplierById(
        id: String,
        type: String = "订单",
        callback: OkHttpCallback<ArrayList<PurchaseSkuModel>>
    ) {
        // type defaults to "订单" and is sent together with id. The matches come back as a list of
        // PurchaseSkuModel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getskuandsupplierbyid"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("id", id)
                    .addDataParam("type", type)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun setSkuSupplier(data: JSONArray, callback: OkHttpCallback<JSONObject>) {
        // The JSONArray itself is the data body, so its elements must already have the server's
        // field names.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/setskusupplier"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(data)
                    .build()
            )
            .build()
            .execute(callback)
    }

    fun savePurchaserBindSku(cusId: String, items: JSONArray): Maybe<JSONObject> {
        // mustBind is always true here. updatePurchaserBindSku instead takes an unBind flag from
        // the caller.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/savepurchaserbindsku"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("mustBind", true)
                    .addDataParam("items", items)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<JSONObject>()
    }

    fun getCategories(): Maybe<ArrayList<GoodCategoryModel>> {
        // Sends an empty body and parses the category tree into GoodCategoryModel entries.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getcategorys"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .dataConversion<ArrayList<GoodCategoryModel>>()
    }

    fun saveCategory(categoryModel: GoodCategoryModel): Maybe<Any> {
        // The builder is kept in a variable so the second-level field can be added only when the
        // checks below pass.
        val utils: JsonParamsUtils = JsonParamsUtils.builder()
        // The whole model is sent as firstCategory, whatever its childs hold.
        utils.addDataParam("firstCategory", categoryModel)
        val childs = categoryModel.childs
        // secondCategory is sent only when childs exists, is not empty and its first entry has a
        // non-empty name. For example, childs [] or a first name "" sends only firstCategory, and
        // later children are not sent on their own.
        if (childs != null && !childs.isEmpty()) {
            val name = childs[0].name
            if (name != null && name.length != 0) {
                utils.addDataParam("secondCategory", childs[0])
            }
        }
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/savecategory"))
            .params(utils.build())
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    fun delCategory(categoryId: String): Maybe<Any> {
        // Deletes one category by its id. The reply is parsed as Any.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/delcategory"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("id", categoryId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    fun getItemLogs(iId: String): Maybe<ArrayList<OrderDetailModel.ActionsBean>> {
        // The item's history is parsed into OrderDetailModel.ActionsBean entries, the same shape
        // used for order actions.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getitemlogs"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<OrderDetailModel.ActionsBean>>()
    }

    fun getItemSkuLogs(skuId: String): Maybe<ArrayList<OrderDetailModel.ActionsBean>> {
        // Works like getItemLogs, but keyed by skuId for a single SKU's history.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getitemskulogs"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuId", skuId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<OrderDetailModel.ActionsBean>>()
    }

    fun getItemType(): Maybe<ArrayList<String>> {
        // Reads the enabled item types, then rebuilds the list below for display before it reaches
        // the subscriber.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getitemtype"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .dataConversion<ArrayList<String>>()
            .map { typeList ->
                val allTypeList = ArrayList<String>()
                // When present, ITEM_TYPE_ALL is placed first in the new list.
                if (typeList.contains(CatalyticConstant.ITEM_TYPE_ALL)) {
                    allTypeList.add(CatalyticConstant.ITEM_TYPE_ALL)
                }
                // A mutable list holding the normal and combine types, checked together below.
                val normalTypeList = mutableListOf(
                    CatalyticConstant.ITEM_TYPE_NORMAL,
                    CatalyticConstant.ITEM_TYPE_COMBINE
                )
                // The two types are merged into one entry only when both are present. For example,
                // [NORMAL, COMBINE, X] becomes ["NORMAL、COMBINE", X], while [NORMAL, X] stays
                // [NORMAL, X].
                if (typeList.containsAll(normalTypeList)) {
                    allTypeList.add(CatalyticConstant.ITEM_TYPE_NORMAL + "、" + CatalyticConstant.ITEM_TYPE_COMBINE)
                    // Removes both merged types from the parsed list, which is changed in place,
                    // so they are not added again as separate entries.
                    normalTypeList.forEach {
                        typeList.remove(it)
                    }
                }
                // Whatever is left in the parsed list follows the built entries in server order.
                allTypeList.addAll(typeList)
                allTypeList
            }
    }

    fun setItemType(itemTypeList: ArrayList<String>): Maybe<Any> {
        // The list is joined with commas into one string, for example [a, b] becomes "a,b".
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/setitemtype"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("itemTypes", itemTypeList.joinToString(","))
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    /**
     * Builds one row per SKU off the main thread, then posts all rows to the purchase
     * save-quantity endpoint with status false. Both steps wait until the returned Maybe is
     * subscribed.
     */
    @JvmStatic
    fun saveSkusWmsStock(list: List<SkuModel>): Maybe<Any> {

        // The just("") value only starts the chain. observeOn moves the mapping of list onto the
        // computation scheduler.
        return Maybe.just("")
            .observeOn(Schedulers.computation())
            .map { _ ->
                val skuList: ArrayList<HashMap<String, Any?>> = ArrayList()
                for (model in list) {
                    val hashMap = HashMap<String, Any?>()

                    // 优先使用 skuId，为空时使用 oskuId
                    hashMap["oskuId"] = if (model.skuId.isNullOrEmpty()) model.oskuId else model.skuId
                    // The raw skuId is sent as well, even when null, beside the oskuId chosen
                    // above.
                    hashMap["qty"] = model.qty
                    hashMap["skuId"] = model.skuId
                    // autoid is sent under the key "autoId" and also decides, below, how the stock
                    // rows are built.
                    hashMap["autoId"] = model.autoid

                    // 处理 qtyMap
                    model.qtyMap?.let { map ->
                        if (map.isNotEmpty()) {
                            // Built only when qtyMap is not null and not empty. Otherwise the row
                            // is sent without a qtyMp key.
                            val validStockList = ArrayList<StockModel>()
                            val autoId = model.autoid
                            // With an autoid, existing rows from qtyMp are compared against
                            // qtyMap, and only changed rows are kept. For example, qtyMp {W1:5,
                            // W2:3} with qtyMap {W1:5, W2:4} sends only W2 with qty 4.
                            if (!autoId.isNullOrEmpty()) {
                                // 如果有 autoId，对比库存
                                model.qtyMp?.forEach { stock ->
                                    val stockQty = map[stock.wmsCoId]
                                    // If qtyMap has no entry for a row's wmsCoId, stockQty is
                                    // null, so the row is kept and sent with null qty and
                                    // stockQty.
                                    if (map.containsKey(stock.wmsCoId) && stockQty == stock.qty) {
                                        // 库存没变，跳过
                                    } else {
                                        // Writes into the StockModel owned by the caller's
                                        // SkuModel, so the new quantity stays on that model after
                                        // the call.
                                        stock.qty = stockQty
                                        stock.stockQty = stockQty
                                        validStockList.add(stock)
                                    }
                                }
                            } else {
                                // 直接生成 StockModel 列表
                                for (key in map.keys) {
                                    // Without an autoid, each qtyMap entry becomes a new
                                    // StockModel. For example, {W1:2} gives one row with wmsCoId
                                    // W1, qty 2 and stockQty 2.
                                    val stockQty = map[key]
                                    val stockModel = StockModel()
                                    stockModel.wmsCoId = key
                                    stockModel.qty = stockQty
                                    stockModel.stockQty = stockQty
                                    validStockList.add(stockModel)
                                }
                            }
                            // Set even when the comparison kept nothing, so an unchanged SKU is
                            // still sent with an empty qtyMp list.
                            hashMap["qtyMp"] = validStockList
                        }
                    }

                    skuList.add(hashMap)
                }

                // The rows pass to flatMap, which sends the request on the thread that subscribed
                // to this chain.
                skuList
            }
            .flatMap { skuList ->
                OkHttpUtils.postString()
                    .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purch/savepurchskusqty"))
                    .params(JsonParamsUtils.builder()
                        .addDataParam("status", false)
                        .addDataParam("skuList", skuList).build())
                    .build()
                    .rxJava
                    .dataConversion<Any>()
            }
    }

    @JvmStatic
    fun getOtherPriceConfig(isFilterShow: Boolean = false): Maybe<List<OtherPriceConfigModel>> {
        // Builds the request and parsing chain without running it. Nothing is sent until the
        // returned Maybe is subscribed.
        val maybe = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getotherpriceconfig"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .dataConversion<List<OtherPriceConfigModel>>()
        // With isFilterShow, the parsed list goes through ItemApiOtherPriceConfigFilter. Otherwise
        // it is returned as parsed.
        if (isFilterShow) {
            return maybe.map(ItemApiOtherPriceConfigFilter)
        }
        return maybe
    }

    fun saveOtherPriceConfig(list: ArrayList<OtherPriceConfigModel>): Maybe<Any> {
        // The whole list is the data body, so each OtherPriceConfigModel is sent as one entry.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/setotherpriceconfig"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(list)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    fun importCombineItems(request: CombineGoodsModel, isAdd: Boolean): Maybe<Any> {
        // The body wraps one combine item in a one-element items array. isCover is always true and
        // isAdd comes from the caller.
        val jsonObject = JSONObject()
        jsonObject["isCover"] = true
        jsonObject["isAdd"] = isAdd
        // When entySkuId equals "系统自动生成", isAutoEntySku is set to true and entySkuId is cleared to
        // null. Clearing it changes the caller's request object before it is added to the array.
        jsonObject["isAutoEntySku"] = "系统自动生成" == request.entySkuId
        if ("系统自动生成" == request.entySkuId) {
            request.entySkuId = null
        }
        val array = JSONArray()
        // The model is added as an object, so its serialization happens when the request body is
        // built.
        array.add(request)
        jsonObject["items"] = array
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/importcombineitems"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(jsonObject)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    @JvmStatic
    fun getCombineSku(skuId: String): Maybe<CombineGoodsModel> {
        // Reads one combine SKU into CombineGoodsModel, the same model that importCombineItems
        // sends.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getcombinesku"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuId", skuId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<CombineGoodsModel>()
    }

    @JvmStatic
    fun getItemSkuBrands(): Maybe<ArrayList<String>> {
        // limitBind is always true. Brand names come back as plain strings.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getitemskubrands"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("limitBind", true)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<String>>()
    }

    @JvmStatic
    fun handleBrand(
        brand: String,
        isAddBrand: Boolean,
        callback: OkHttpCallback<String>
    ) {
        // isAddBrand picks setbrands, and false picks deletebrand. The same brand field is sent
        // either way.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/" + if (isAddBrand) "setbrands" else "deletebrand"))
            .params(JsonParamsUtils.builder().addDataParam("brand", brand).build())
            .build().execute(callback)
    }

    @JvmStatic
    fun getIIdStocks(
        iIds: ArrayList<String>,
        wmsCoId: String,
        callback: OkHttpCallback<ArrayList<IIdStockModel>>
    ) {
        // Asks for the stock of several items on one site at once. No fallback is applied to
        // wmsCoId here.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getiidstocks"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iIds", iIds)
                    .addDataParam("wmsCoId", wmsCoId)
                    .build()
            )
            .build().execute(callback)
    }

    @JvmStatic
    fun setItemLabelIgnoreSaleRule(
        enabled: Boolean,
        labels: ArrayList<String>,
        callback: OkHttpCallback<String>
    ) {
        // Sends enabled and the full label list together in one request.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/setitemlabelignoresalerule"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("enabled", enabled)
                    .addDataParam("labels", labels)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getItemLabelIgnoreSaleRule(callback: OkHttpCallback<IgnoreRuleModel>) {
        // Sends an empty body and parses the current setting into IgnoreRuleModel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/item/getitemlabelignoresalerule"))
            .params(
                JsonParamsUtils.builder()
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getItemFilterConfig(): Maybe<ArrayList<GoodsFilterItemModel>> {
        // Reads the saved filter layout. setItemFilterConfig writes it back in the same list
        // shape.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemfilterconfig"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .dataConversion<ArrayList<GoodsFilterItemModel>>()
    }

    @JvmStatic
    fun setItemFilterConfig(list: ArrayList<GoodsFilterItemModel>): Maybe<Any> {
        // The whole list is the data body. The reply is parsed as Any.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/setitemfilterconfig"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(list)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    @JvmStatic
    fun searchImage(url: String): Maybe<ArrayList<ProductModel>> {
        // The url string itself is the data body rather than a named field. Matches are parsed
        // into ProductModel entries.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/searchimage"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(url)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<ProductModel>>()
    }

    fun getItemLevelPrices(
        skuId: String?,
        iId: String?,
        pageIndex: Int,
        pageSize: Int
    ): Maybe<ArrayList<LevelPriceSkuModel>> {
        // Either id may be null and is sent as given. Paging goes through addPageParam, not a
        // PageRequest under "page".
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getitemlevelprices"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("skuId", skuId)
                    .addDataParam("iId", iId)
                    .addPageParam(
                        pageIndex,
                        pageSize
                    ).build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<LevelPriceSkuModel>>()
    }

    fun getBatchPageList(
        iIdOrSkuName: String?,
        skuOrSkuName: String?,
        pageIndex: Int, pageSize: Int
    ): Maybe<ArrayList<GoodsProductionBatchModel>> {
        // Calls the batch endpoint family instead of the item one. Both search strings may be
        // null, and paging uses addPageParam.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/batch/getbatchskupagelist"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iIdOrSkuName", iIdOrSkuName)
                    .addDataParam("skuOrSkuName", skuOrSkuName)
                    .addPageParam(pageIndex, pageSize)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<GoodsProductionBatchModel>>()
    }

    fun saveCusPriceRulesByPc(
        setType: String, skuIds: ArrayList<String>,
        setPrices: ArrayList<LevelPriceSkuModel.CusLevelModel>
    ): Maybe<Any> {
        // Calls the cuspricerule endpoint and sends setType, every skuId and the price list in one
        // request.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/cuspricerule/savecuspricerulesbypc"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("setType", setType)
                    .addDataParam("skuIds", skuIds)
                    .addDataParam("setPrices", setPrices)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    fun getSkusWithMap(
        iId: String, skuId: String,
        cusId: String, currentPage: Int, pageSize: Int = 40
    ): Maybe<ArrayList<BindCusSkuModel>> {
        // pageSize defaults to 40. iId, skuId and cusId are all sent together with the page
        // parameters.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/getskuswithmap"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .addDataParam("skuId", skuId)
                    .addDataParam("cusId", cusId)
                    .addPageParam(
                        currentPage,
                        pageSize
                    )
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<ArrayList<BindCusSkuModel>>()
    }

    fun saveSkuMap(
        autoId: String, skuId: String, cusSkuId: String, cusId: String
    ): Maybe<Any> {
        // Sends all four fields unchanged. The reply is parsed as Any.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/item/saveskumap"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("autoId", autoId)
                    .addDataParam("skuId", skuId)
                    .addDataParam("cusId", cusId)
                    .addDataParam("cusSkuId", cusSkuId)
                    .build()
            )
            .build()
            .rxJava
            .dataConversion<Any>()
    }

    // Parses the raw response into T on a computation thread; failures are mapped by ParseDataUtils
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> Maybe<Response>.dataConversion(): Maybe<T> {
        // A new anonymous subclass is made on each call, so the reified T is fixed in its
        // supertype. The converter receives this token alongside T::class.java.
        val refType: IRefParamsType = object : RefParamsType<T>() {}
        // Captured by the map step so the error handler can pass the originating request to
        // ParseDataUtils. It stays null when the failure happens before any response is mapped.
        var request: Request? = null
        return observeOn(Schedulers.computation())
            .map { response ->
                request = response.request
                // The converter receives 0 as its first argument, then the type token, request,
                // response and raw class. Because T is reified, the cast checks only T's erased
                // class, so a list's element types are not verified here.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, refType, request, response, T::class.java) as T
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error<T>(ParseDataUtils.handleError(throwable, request))
            }
    }

}
