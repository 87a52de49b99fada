/*
 * Keeps the bill being entered as a single shared instance: a tree of goods (GoodsModel) holding
 * color groups (ColorSkusModel) holding SKU rows (SkuCheckModel), plus customer, supplier, linked
 * order, tax and display settings. Incoming SKUs go through addSkus or addGoods into
 * handleSaleSkus, which merges them into the tree. calculateQtyAndAmount then rebuilds the flat
 * allSkuArray and the quantity and amount totals that the lookup and counting methods read, so it
 * must run after every change to goodsArray. cacheBillingData writes the bill as JSON to
 * preferences under "billingDataCache" and getLocalData reads the same keys back. clear resets the
 * per-order state between bills.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.SupplierManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.LOrderModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderPropertieModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Fields are public and changed directly by callers; only the cache writers doCacheSync and
 * cacheBillingData are synchronized.
 */
public class BillingDataManager {

    private BillingDataManager() {
    }

    /**
     * Box mode applies only to sale orders with enabledBoxMode set, and is forced off when a sale
     * order already has an orderId and SKU sorting is on. Example: sale order, enabledBoxMode
     * true, orderId "88", isSkusSort true gives false; the same with orderId empty gives true.
     */
    public boolean isBoxMode(){
        if (orderType==OrderType.SALE_ORDER&&StringUtil.isNotEmpty(orderId)&&isSkusSort){
            return false;
        }
        return enabledBoxMode&&orderType==OrderType.SALE_ORDER;
    }

    /**
     * Minimum gap between two debounced cache writes, read by doCacheDebounce.
     */
    private static final long BILLING_CACHE_INTERVAL_MS = 30_000L;
    /**
     * Time of the last debounced cache write; it starts at 0, so the first eligible call always
     * writes.
     */
    private volatile long mLastBillingCacheTs = 0L;

    /**
     * Display switches such as this one are plain flags set from outside; no logic in this class
     * reads them.
     */
    public boolean showListStock;//是否显示列表库存单位数量
    public boolean showSupplier;//是否显示进货单位
    public boolean showBasePrice;//是否显示基本信息价
    public OrderType orderType = OrderType.SALE_ORDER;//当前开票版本类型
    public OrderType lastOrderType = OrderType.SALE_ORDER;//上次开票类型
    /**
     * Suffix added to an iId or skuId so that gift lines of an item are kept apart from its paid
     * lines; clearGiftGoods finds gift goods by looking for it.
     */
    public final static String GIFT_KEY = "#赠品#";
    public String ioId;//进销单 退货入库
    public String poId;//采购单
    public String purchaseids;//采购单ID集合
    private PurchaseOrderSearchInoutModel rukuOrderDetailModel;//供应商入库单
    private OrderDetailModel orderDetailModel;//关联采购单、退货入库单（展示数据用）
    public String orderId;
    public String asId;
    public String showStockType;//库存展示类型，逗号分隔,用于显示哪种库存
    /**
     * Static, so it is shared by every instance; clear resets it to empty.
     */
    public static String soId = "";
    public final HashMap<String, String> goodsRemarkMap = new HashMap<>();//商品备注
    /**
     * Decimal strings recomputed by calculateQtyAndAmount. In stocktaking this holds the overage
     * total as a negative number.
     */
    private String saleQty = "0";
    /**
     * Sum of the negative quantities, so it is zero or negative outside stocktaking; getTotalQty
     * strips the minus sign.
     */
    private String returnQty = "0";
    public boolean showCheckStock = true;//是否显示库存（多后台配置）
    public boolean showBin = true;//是否显示货位
    public boolean hasClear = true;
    public InOutEnum inOutEnum;
    /**
     * Goods tree of the bill; handleSaleSkus moves an added or edited goods entry to index 0.
     */
    public final ArrayList<GoodsModel> goodsArray = new ArrayList<>();
    /**
     * Flat list derived from goodsArray by calculateQtyAndAmount; the counting and lookup methods
     * read it, so it is stale until that method runs again.
     */
    public final ArrayList<SkuCheckModel> allSkuArray = new ArrayList<>();//所有sku的集合
    public boolean isWorkingOrder = false;//当前订单是否挂单
    public String totalAmount = "0";
    public String saleAmount = "0";
    public String returnAmount = "0";
    public String remark = "";
    public String hangKey = "";//挂单Key（后台订单号  线下采购单  线下入库单）
    public boolean isBookOrder = false;//当前订单是否是预约单
    public StocktakingTypeEnum stocktakingTypeEnum = StocktakingTypeEnum.INVENTORY_SKU;//盘点类型
    public StocktakingAddTypeEnum stocktakingAddTypeEnum = StocktakingAddTypeEnum.OVERRIDE;//盘点数量

    /**
     * Created lazily by getlIdArray and set back to null by clearLOrderMsg.
     */
    private ArrayList<String> lIdArray;//物料列表下单 选中的物料列表id
    private ArrayList<LOrderModel> lOrderModels;//物料列表下单 选中的物料列表

    /**
     * Loaded from the per-user preference in setCacheIsSkuSort and saved by setSkusSort.
     */
    private boolean isSkusSort;//单据列表是否按sku排序

    private final List<OrderPropertieModel> mOrderPropertieModels = new ArrayList<>();//单据备注

    public boolean isUpdatingSignOrder=false;//当前是否是对虚拟件销售发货单的签出操作
    private int newNotifyMsgCount;//新消息数

    public boolean showImgWaterMark=false;//是否显示图片水印

    /**
     * isUnicodeBilling reads this list and packs; clear empties all four lists.
     */
    public final ArrayList<String> uniqueCodeArray = new ArrayList<>();//唯一码数组
    public final ArrayList<String> outing_skusns = new ArrayList<>();//销售出库
    public final ArrayList<String> return_skusns = new ArrayList<>();//退货入库
    public final ArrayList<String> packs = new ArrayList<>();//销售入库装箱数量

    /**
     * Filled by initOrderSKuInitQtyMap with skuId mapped to the initial quantity of each sale row.
     */
    public final HashMap<String,Integer> orderSKuInitQtyMap = new HashMap<>();//SKU初始数量
    public String recommendIId = "";//推荐搭配
    public boolean enabledBoxMode=false;//多后台配置下，是否开启单据的装箱模式
    public boolean showCusSkuCode=false;//是否显示用户SKU编码
    private DrpModel sankeModel;
    private DrpModel drpModel;
    private SupplierModel supplierModel;//进货单位实体

    private String allocateOrderIOID;//调拨申请或者盘点后生成的调拨单iOid

    /**
     * Empty means no tax; otherwise a decimal rate that getTaxRateForMul turns into a 1 + rate
     * multiplier.
     */
    private String taxRate="";//税率


    /**
     * Shared instance; destory sets it to null so that the next getInstance builds a fresh one.
     */
    private static BillingDataManager dataManager;
    /**
     * Double-checked creation: the fast path returns without locking, and the check is repeated
     * inside the lock so that two threads cannot both create an instance.
     */
    public static BillingDataManager getInstance() {//单例
        if (dataManager != null) {
            return dataManager;
        }
        synchronized (BillingDataManager.class) {
            if (dataManager != null) {
                return dataManager;
            }
            dataManager = new BillingDataManager();
            // setCacheIsSkuSort writes through the static dataManager field, so the assignment
            // above must come before this call.
            dataManager.setCacheIsSkuSort();
        }
        return dataManager;
    }

    /**
     * 根据库存展示配置初始化库存展示类型，默认展示的类型排在第一个
     */
    public void initShowStockType(StockShowSettingModel response) {
        // Any call marks the stock settings as loaded; clear sets the flag back to true.
        hasClear = false;
        // Each enabled stock type is appended; the one matching the default setting is put at
        // index 0. Example: actual and sellable enabled with default "showOrderAble" gives
        // "可售库存,实际库存". If the default names a disabled type, nothing moves to the front.
        ArrayList<String> stockTypes = new ArrayList<>();
        String defaultStockShow = response.getDefaultStockShow();
        if (defaultStockShow == null) {
            defaultStockShow = "";
        }
        if (Boolean.TRUE.equals(response.getShowAcWHQty())) {
            if (defaultStockShow.equalsIgnoreCase("showAcWHQty")) {
                stockTypes.add(0, "实际库存");
            } else {
                stockTypes.add("实际库存");
            }
        }
        if (Boolean.TRUE.equals(response.getShowOrderAble())) {
            if (defaultStockShow.equalsIgnoreCase("showOrderAble")) {
                stockTypes.add(0, "可售库存");
            } else {
                stockTypes.add("可售库存");
            }
        }
        if (Boolean.TRUE.equals(response.getShowPublicQty())) {
            if (defaultStockShow.equalsIgnoreCase("showPublicQty")) {
                stockTypes.add(0, "公有库存");
            } else {
                stockTypes.add("公有库存");
            }
        }
        if (Boolean.TRUE.equals(response.getShowCompanyWHQty())) {
            if (defaultStockShow.equalsIgnoreCase("companyWHQty")) {
                stockTypes.add(0, "总实际");
            } else {
                stockTypes.add("总实际");
            }
        }
        if (Boolean.TRUE.equals(response.getShowCompanyOrderAble())) {
            if (defaultStockShow.equalsIgnoreCase("companyOrderAble")) {
                stockTypes.add(0, "总可售");
            } else {
                stockTypes.add("总可售");
            }
        }
        // Falls back to the server's own type string only when no flag was enabled.
        if (stockTypes.isEmpty() && response.getShowStockType() != null) {
            stockTypes.add(response.getShowStockType());
        }
        // Last fallback, so the list holds at least one stock type before in-transit is
        // considered.
        if (stockTypes.isEmpty()) {
            stockTypes.add("实际库存");
        }
        // Purchase in-transit is added after the emptiness checks, so it never counts as the only
        // type and always comes last.
        if (Boolean.TRUE.equals(response.getShowPurchaseQty())) {
            stockTypes.add("采购在途");
        }
        // Stored as one comma-separated string, with the default type first.
        showStockType = StringUtil.listToString(stockTypes, ",");
    }

    /**
     * 是否是唯一码或装箱开单
     */
    public boolean isUnicodeBilling() {
        // True when either unique codes or packing counts have been collected for this bill.
        return !uniqueCodeArray.isEmpty() || !packs.isEmpty();
    }

    /**
     * 获取散客drp
     *
     * @return
     */

    public DrpModel getSankeModel() {
        // Loaded lazily from the first customer in the local database, and set only when that
        // customer's display name is the literal 散客. Otherwise the field stays null and the
        // database is read again on the next call.
        if (sankeModel==null){
            try {
                //第一个采购商是散客时，设置散客
                DistributorModel customer = DbUtils.getInstance().getCustomerDao().findFirst();
                // No customers stored locally, so the result stays null.
                if (customer == null) return sankeModel;
                if (customer.showNameStr().equals("散客")) {
                    setSankeModel(new DrpModel(customer.cusId, "散客", "散客", "", "SANKE", "SK"));
                }
            }catch (Exception e){
                // A database failure is logged and reported, and the method returns null instead
                // of throwing.
                Timber.tag("123===").e(e);
                CrashReport.postCatchedException(new Throwable("BillingDataManager room数据库获取第一个采购商异常：",e));
            }
        }

        return sankeModel;
    }

    public void setSankeModel(DrpModel sankeModel) {
        this.sankeModel = sankeModel;
    }

    public DrpModel getDrpModel() {
        return drpModel;
    }

    public void setDrpModel(DrpModel drpModel) {
        this.drpModel = drpModel;
    }

    public String getReturnQty() {
        return returnQty;
    }

    /**
     * Counts distinct item ids that have at least one negative quantity in allSkuArray. Example:
     * rows A -1, A -2, B 3 give 1.
     */
    public int getReturnKuanQty(){
        ArrayList<String> iIds = new ArrayList<>();
        for (SkuCheckModel sku : allSkuArray) {
            if (NumberUtils.compareTo(sku.getCheckQtyStr(),"0")<0){
                if (!iIds.contains(sku.iId)){
                    iIds.add(sku.iId);
                }
            }
        }
        return iIds.size();
    }

    public String getSaleQty() {
        return saleQty;
    }

    /**
     * Counts distinct item ids with a positive quantity. An item with both sale and return rows is
     * counted here and in getReturnKuanQty.
     */
    public int getSaleKuanQty(){
        ArrayList<String> iIds = new ArrayList<>();
        for (SkuCheckModel sku : allSkuArray) {
            if (NumberUtils.compareTo(sku.getCheckQtyStr(),"0")>0){
                if (!iIds.contains(sku.iId)){
                    iIds.add(sku.iId);
                }
            }
        }
        return iIds.size();
    }

    /**
     * Counts distinct item ids with any nonzero quantity, so a mixed item counts once. Example: A
     * 2, A -1, B 0 gives 1.
     */
    public int getTotalKuanQty(){
        ArrayList<String> iIds = new ArrayList<>();
        for (SkuCheckModel sku : allSkuArray) {
            if (NumberUtils.compareTo(sku.getCheckQtyStr(),"0")!=0){
                if (!iIds.contains(sku.iId)){
                    iIds.add(sku.iId);
                }
            }
        }
        return iIds.size();
    }

    /**
     * 总共的数量
     *
     * @return
     */
    public String getTotalQty() {
        // returnQty is negative, so its minus sign is removed to add absolute quantities. Example:
        // saleQty "5", returnQty "-2" gives "7".
        return NumberUtils.add(saleQty, returnQty.replace("-", ""));
    }

    /**
     * 实收金额
     *
     * @return
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public String getSaleAmount() {
        return saleAmount;
    }

    public String getReturnAmount() {
        return returnAmount;
    }

    public void setSupplierModel(SupplierModel supplierModel) {
        this.supplierModel = supplierModel;
    }

    public SupplierModel getSupplierModel() {
        return supplierModel;
    }

    /**
     * 是否有订单id
     */

    public boolean hasOrder() {
        // Sale orders count as existing when orderId is set and not "0", when asId is set, or when
        // the bill is a booking.
        if (orderType == OrderType.SALE_ORDER) {
            return (StringUtil.isNotEmpty(orderId) && !orderId.equalsIgnoreCase("0")) ||
                    StringUtil.isNotEmpty(asId)
                    || isBookOrder;
        }else if(orderType == OrderType.BOOK_ORDER){
            // Booking orders depend only on orderId.
            return StringUtil.isNotEmpty(orderId) && !orderId.equalsIgnoreCase("0");
        }else if (orderType == OrderType.PURCHASE_ORDER) {
            // Purchase orders count as existing only when a linked inbound order with an ioId is
            // present; every other order type returns false.
            if (rukuOrderDetailModel != null){
                return !StringUtil.isEmpty(rukuOrderDetailModel.getIoId());
            }
        }
        return false;

    }

    //供应商确认单是否已经是确认状态
    public boolean isUpdateConfirmPurchaseOrder() {
        // Needs an existing order plus a linked inbound order whose status matches "Confirmed",
        // ignoring case.
        return hasOrder() && rukuOrderDetailModel != null && "Confirmed".equalsIgnoreCase(rukuOrderDetailModel.getStatus());
    }

    //供应商确认单是否是待确认状态
    public boolean isUpdateWaitConfirmPurchaseOrder() {
        return hasOrder() && rukuOrderDetailModel != null && "WaitConfirm".equalsIgnoreCase(rukuOrderDetailModel.getStatus());
    }

    /**
     * Adds to the running count of new messages; the count is reset by setNewNotifyMsgCount and
     * clear.
     */
    public void addNewNotifyMsgCount(int newNotifyMsgCount) {
        this.newNotifyMsgCount=this.newNotifyMsgCount+newNotifyMsgCount;
    }
    public void setNewNotifyMsgCount(int newNotifyMsgCount) {
        this.newNotifyMsgCount=0;
    }
    public int getNewNotifyMsgCount() {
        return newNotifyMsgCount;
    }

    public void setAllocateOrderIOID(String allocateOrderIOID) {
        this.allocateOrderIOID = allocateOrderIOID;
    }
    public String getAllocateOrderIOID() {
        return allocateOrderIOID;
    }

    /**
     * 初始化散客等采购单位
     */
    public void initSankeDrp(RequestCallBack<DrpModel> requestCallBack) {
        // Loads every customer page, then in the completion callback sets the walk-in customer as
        // the buyer when none is chosen and the config asks for walk-in by default. The callback
        // receives getSankeModel's result, which can be null. The lambdas return null to match
        // their function-type signatures.
        CustomerApi.getAllPageCustomers(true, () -> null, () -> {
            //未选择采购单位且默认使用散客时，设置散客
            if (getDrpModel() == null && UserConfigManager.getIsSanKe()){
                setDrpModel(getSankeModel());
            }

            if(requestCallBack!=null) {
                requestCallBack.onSuccess(getSankeModel(), "");
            }
            return null;
        } , msg -> {
            if(requestCallBack!=null) {
                requestCallBack.onFailure(0, msg);
            }
            return null;
        }).subscribe(model -> {
        }, e -> {
        });
    }

    public void initSupplier() {
        // Subscribes only to start the supplier load; the list is not kept here.
        SupplierManager.getSupplierList(true).subscribe(supplierModels -> {
        }, e -> {
        });
    }

    /**
     * 计算总件数，总金额
     */
    public void calculateQtyAndAmount() {
        // Every total is rebuilt from zero and allSkuArray is refilled while walking the tree, so
        // the two always match after this call.
        totalAmount = "0";
        saleAmount = "0";
        returnAmount = "0";
        saleQty = "0";
        returnQty = "0";
        allSkuArray.clear();
        for (GoodsModel goodsModel : goodsArray) {
            for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    allSkuArray.add(skusModel);
                    String price = skusModel.price;
                    // Cost-price order types value rows at costPrice instead of price.
                    if (OrderType.isUserCostPrice()) {
                        price = skusModel.costPrice;
                    }
                    // In stocktaking the totals hold quantities, not money: saleAmount sums book
                    // stock and returnAmount sums counted quantities.
                    if (orderType == OrderType.STOCKTAKING) {
                        String checkQtyStr = skusModel.getCheckQtyStr();
                        // An empty count means the row was not counted. It is skipped for the
                        // totals but stays in allSkuArray.
                        if (checkQtyStr.equals(""))continue;
                        // Overage is subtracted from saleQty and shortage from returnQty, so both
                        // end up zero or negative. Example: stock 10 counted 12 makes saleQty -2;
                        // stock 10 counted 7 makes returnQty -3.
                        if (NumberUtils.compareTo(checkQtyStr, skusModel.getStockQty())>=0) {
                            // 利用方法庫存-实际数量，+ 表示盘赢, - 表示盘亏
                            saleQty = NumberUtils.sub(saleQty, NumberUtils.sub(checkQtyStr, skusModel.getStockQty()));
                        } else {
                            // 利用方法庫存-实际数量，+ 表示盘赢, - 表示盘亏
                            returnQty = NumberUtils.sub(returnQty, NumberUtils.sub(skusModel.getStockQty(), checkQtyStr));
                        }
                        saleAmount = NumberUtils.add(saleAmount, skusModel.getStockQty());
                        returnAmount = NumberUtils.add(returnAmount, skusModel.getCheckQtyStr());
                        continue;
                    }

                    // Positive quantities are sales. The amount is qty × price, then × perUnit for
                    // decimal-quantity sale orders (empty perUnit counts as 1), then × (1 + tax).
                    // Example: 3 × 10.5 × 2 × 1.13 = 71.19.
                    if (NumberUtils.compareTo(skusModel.getCheckQtyStr(),"0")>0) {
                        saleQty = NumberUtils.add(saleQty, skusModel.getCheckQtyStr());
                        String saleAmountStr = CurrencyUtil.multiplyBigDecimal("" + skusModel.getCheckQtyStr(), price);
                        if (orderType == OrderType.SALE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal()){
                            String s = StringUtil.isNotEmpty(skusModel.perUnit) ? skusModel.perUnit : "1";
                            saleAmountStr = CurrencyUtil.multiplyBigDecimal(saleAmountStr, s);
                        }
                        if (StringUtil.isNotEmpty(getTaxRateForMul())){
                            //含税金额
                            saleAmountStr=NumberUtils.mul(saleAmountStr,getTaxRateForMul());
                        }

                        // The sale amount is divided by 1 at scale 2 to cut it to two decimals
                        // before it is added.
                        saleAmountStr = CurrencyUtil.div(saleAmountStr, "1", 2);
                        // Gifts add to the quantities but never to the amounts.
                        if (!skusModel.isGift) {
                            saleAmount = CurrencyUtil.addBigDecimal(saleAmount, saleAmountStr);
                            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, saleAmountStr);
                        }
                    }
                    // Negative quantities are returns. Their amounts come out negative, so
                    // totalAmount is the net of sales minus returns.
                    if (NumberUtils.compareTo(skusModel.getCheckQtyStr(),"0")<0) {
                        returnQty = NumberUtils.add(returnQty, skusModel.getCheckQtyStr());
                        String returnAmountStr = CurrencyUtil.multiplyBigDecimal("" + skusModel.getCheckQtyStr(), price);
                        if (orderType == OrderType.SALE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal()){
                            String s = StringUtil.isNotEmpty(skusModel.perUnit) ? skusModel.perUnit : "1";
                            returnAmountStr = CurrencyUtil.multiplyBigDecimal(returnAmountStr, s);
                        }

                        if (StringUtil.isNotEmpty(getTaxRateForMul())){
                            //含税金额
                            returnAmountStr=NumberUtils.mul(returnAmountStr,getTaxRateForMul());
                        }

                        if (!skusModel.isGift) {
                            returnAmount = CurrencyUtil.addBigDecimal(returnAmount, returnAmountStr);
                            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, returnAmountStr);
                        }
                    }
                }
            }
        }
        // Persisting is debounced and restricted; see doCacheDebounce.
        doCacheDebounce();
    }

    /**
     * 从本地获取已录入未提交的数据
     *
     * @return
     */
    public boolean getLocalData() {
        // Restores the bill saved by cacheBillingData and returns true when a non-empty cache
        // exists. It overwrites orderId, hangKey, remark, taxRate, goods and item remarks.
        String goodsObjStr = JustSP.getInstance().getJustSetting("billingDataCache", "");
        if (!goodsObjStr.isEmpty()) {
            JSONObject cacheObj = JSONObject.parseObject(goodsObjStr);
            String cacheDrpName = cacheObj.getString("drpName");
            String cacheDrpId = cacheObj.getString("drpId");
            orderId = cacheObj.getString("orderId");
            hangKey = cacheObj.getString("hangKey");
            remark = cacheObj.getString("remark");
            taxRate = cacheObj.getString("taxRate");
            cacheObj.getString("giftIIdArray");
            goodsRemarkMap.clear();
            // The remark map was stored as a nested JSON string, so it is parsed separately.
            HashMap<String, String> cacheRemark = JSON.parseObject(cacheObj.getString("goodsRemarkMap"), HashMap.class);
            if (cacheRemark != null && !cacheRemark.isEmpty()) {
                goodsRemarkMap.putAll(cacheRemark);
            }
            // The buyer is restored only when both name and id were saved; an empty pair leaves
            // the current buyer in place.
            if (StringUtil.isNotEmpty(cacheDrpName) && StringUtil.isNotEmpty(cacheDrpId)) {
                setDrpModel(new DrpModel(cacheDrpId, cacheDrpName));
            }
            String goodStr = cacheObj.getString("goods");
            goodsArray.clear();
            List<GoodsModel> cacheGoods = JSON.parseArray(goodStr, GoodsModel.class);
            if (cacheGoods != null && !cacheGoods.isEmpty()) {
                goodsArray.addAll(cacheGoods);
            }
            // The linked order detail is overwritten only when one was saved.
            String orderDetailStr = cacheObj.getString("orderDetail");
            if (StringUtil.isNotEmpty(orderDetailStr)) {
                orderDetailModel = JSON.parseObject(orderDetailStr, OrderDetailModel.class);
            }
            // Rebuilds allSkuArray and the totals, which can also trigger another debounced cache
            // write.
            calculateQtyAndAmount();
        }
        return !goodsObjStr.isEmpty();
    }

    /**
     * Writes happen only when the current company id equals one fixed value and the bill is a sale
     * order, and at most once every 30 seconds. Example: calls at 0 s, 10 s and 31 s write at 0 s
     * and 31 s.
     */
    private void doCacheDebounce() {
        String coId = UserInfoManager.getUCoId();
        boolean canCache = "15371876".equals(coId) && dataManager.orderType == OrderType.SALE_ORDER;
        if (!canCache) return;

        long nowTs = System.currentTimeMillis();
        if (nowTs - mLastBillingCacheTs < BILLING_CACHE_INTERVAL_MS) return;
        // The timestamp is set before the write, so calls during a slow write are also skipped.
        mLastBillingCacheTs = nowTs;

        doCacheAsync();
    }

    /**
     * Non-empty sale bills are serialized on the computation scheduler. In any other case a
     * logged-in user's cache is cleared, so emptying the bill or switching order type erases the
     * saved bill.
     */
    public void doCacheAsync() {
        if (goodsArray.size() > 0 && dataManager.orderType == OrderType.SALE_ORDER) {
            Maybe.just("").map(s -> {
                cacheBillingData();
                return "";
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                    });
        } else if (JustSP.getInstance().isLogin()) {
            clearLocalCache();
        }
    }

    /**
     * Synchronous write for any order type. It does nothing when goodsArray is empty and never
     * clears the cache. Failures are logged and reported instead of thrown.
     */
    public synchronized void doCacheSync() {
        try {
            if (goodsArray.size() > 0) {
                cacheBillingData();
            }
        } catch (Exception e) {
            Timber.tag("BillingDataManager").e(e, "doCacheSync error");
            CrashReport.postCatchedException(new Throwable("CrashHandler==doCacheSync error 调用失败===========", e));
        }
    }

    /**
     * An empty string is what getLocalData treats as no cache. The sort preference is reloaded at
     * the same time.
     */
    public void clearLocalCache() {
        JustSP.getInstance().addJustSetting("billingDataCache", "");
        setCacheIsSkuSort();
    }


    /**
     * (如果未提交成功)把录入数据缓存到本地
     */
    private synchronized void cacheBillingData() {
        // The list and map are copied so that serialization iterates over snapshots; the goods
        // objects inside are still shared with the live bill.
        ArrayList<GoodsModel> sosoModelTemps = new ArrayList<>(goodsArray);
        HashMap<String, String> goodsRemarkMapTemp = new HashMap<>(goodsRemarkMap);
        JSONObject saleOrderObj = new JSONObject();
        // The keys written here must match the ones getLocalData reads.
        saleOrderObj.put("drpName", drpModel == null ? "" : drpModel.text);
        saleOrderObj.put("drpId", drpModel == null ? "" : drpModel.value);
        saleOrderObj.put("orderId", orderId);
        saleOrderObj.put("hangKey", hangKey);
        saleOrderObj.put("remark", remark);
        saleOrderObj.put("taxRate", taxRate);
        saleOrderObj.put("goodsRemarkMap", JSON.toJSONString(goodsRemarkMapTemp));
        saleOrderObj.put("goods", JSON.toJSONString(sosoModelTemps));
        if (orderDetailModel != null) {
            saleOrderObj.put("orderDetail", JSON.toJSONString(orderDetailModel));
        }
        JustSP.getInstance().addJustSetting("billingDataCache", saleOrderObj.toJSONString());
    }

    /**
     * 设置sku颜色和尺码
     *
     * @param model
     */
    public void setSkuColorAndSize(SkuModel model) {
        // costPriceOrigin records the incoming cost price; handleSaleSkus later compares costPrice
        // with it to detect an edited cost. propertiesValue is brought to the form "color;size",
        // and the full-width semicolon is turned into an ASCII one when no ASCII semicolon exists.
        model.costPriceOrigin = model.costPrice;
        boolean isFirstHasFenHao = true;
        if (StringUtil.isEmpty(model.propertiesValue)) {
            model.propertiesValue = ";";
            isFirstHasFenHao = false;
        }
        if (!StringUtil.isEmpty(model.propertiesValue) && !model.propertiesValue.contains(";") && model.propertiesValue.contains("；"))
            model.propertiesValue = model.propertiesValue.replace('；', ';');
        // A semicolon is added so that the split below always finds one. Example: "Red" becomes
        // "Red;".
        if (!model.propertiesValue.contains(";")) {
            model.propertiesValue = model.propertiesValue + ";";
            isFirstHasFenHao = false;
        }

        // A trailing-only separator such as "Red;" splits into one part, so it is treated as
        // having no size and its semicolon is removed at the end.
        if (model.propertiesValue.contains(";")) {
            String[] colorSizes = model.propertiesValue.split(";");
            if (colorSizes.length == 1) {
                model.propertiesValue = "" + model.propertiesValue;
                isFirstHasFenHao = false;
            }
        }

        // Color and size are derived only when either one is missing. The size takes everything
        // after the first semicolon, so "Red;M;X" gives color "Red" and size "M;X".
        if (StringUtil.isEmpty(model.color) || StringUtil.isEmpty(model.size)) {
            model.color = model.propertiesValue.substring(0, model.propertiesValue.indexOf(";"));
            model.size = model.propertiesValue.substring(model.propertiesValue.indexOf(";") + 1, model.propertiesValue.length());
        } else {
            // For one fixed company id, existing color and size are trimmed of surrounding
            // whitespace.
            if (UserInfoManager.getUCoId().equals("13719675")) {
                model.color = model.color.trim();
                model.size = model.size.trim();
            }
        }
        // Every semicolon is removed here, which leaves "Red;" and "Red" as "Red" and an empty
        // value as "".
        if (!isFirstHasFenHao) {
            // 原本没有颜色尺码分隔符时，去掉补上的分号
            model.propertiesValue = model.propertiesValue.replace(";", "");
        }

    }

    /**
     * 添加新增数据
     *
     * @param goods
     */
    public void addGoods(ArrayList<ColorSkusModel> goods) {
        // Merges the rows, then recomputes totals and the flat list.
        handleSaleSkus(goods, true);
        calculateQtyAndAmount();
    }

    /**
     * 删除数据
     *
     * @param goods
     */
    public void delGoods(ArrayList<ColorSkusModel> goods) {
        // Same merge with quantities subtracted; an entry whose rows all reach zero is dropped
        // from the bill.
        handleSaleSkus(goods, false);
        calculateQtyAndAmount();
    }

    /**
     * Every group in goods is taken to belong to one item, the one of the first row; gift rows get
     * the gift suffix on the item key. Without SKU sorting the target is the goods entry with that
     * key. With SKU sorting, a single-row change is merged in place, and otherwise each row
     * becomes its own goods entry.
     */
    private void handleSaleSkus(ArrayList<ColorSkusModel> goods, boolean isAdd) {
        if (goods == null || goods.isEmpty()) return;
        // No rows in the first group means nothing to merge.
        if (goods.get(0).skus == null || goods.get(0).skus.isEmpty()) return;
        SkuCheckModel scanSkuCheckModel = goods.get(0).skus.get(0);
        String itemIID = scanSkuCheckModel.iId;

        if (scanSkuCheckModel.isGift) {
            itemIID = itemIID + GIFT_KEY;
        }
        GoodsModel tempGoodsColorSortModel = null;
        String itemName = scanSkuCheckModel.name;
        if (!isSkusSortMode()) {
            tempGoodsColorSortModel = getSameIIdGoodsModel(goodsArray, itemIID);
        } else {
            //判断只扫描了一个Sku，或者手动只输入添加了一个sku，为了和后台保持一致，商品为一个商品编码
            int checkNumCount = 0;
            SkuCheckModel singleSkuCheckModel = null;
            for (SkuCheckModel itemSkuCheckModel : goods.get(0).skus) {
                // A row has a quantity when it is nonzero, or in stocktaking when it is non-empty,
                // so a counted zero still counts.
                boolean addNULL = orderType != OrderType.STOCKTAKING && NumberUtils.compareTo(itemSkuCheckModel.getCheckQtyStr(),"0")==0;
                boolean stocktakingNULL = orderType == OrderType.STOCKTAKING && TextUtils.isEmpty(itemSkuCheckModel.getCheckQtyStr());
                if (!addNULL && !stocktakingNULL) {
                    checkNumCount++;
                    singleSkuCheckModel = itemSkuCheckModel;
                }
            }
            // Only the rows of the first group are counted; exactly one row with a quantity tries
            // an in-place merge.
            if (checkNumCount == 1) {
                //系统开关 暂时商用版使用
                boolean isUseOrderQtyDecimal = UserConfigManager.getIsUseOrderQtyDecimal();
                boolean isSameFirstSkuIdGoodsModelForQtyDecimal = false;
                if (isUseOrderQtyDecimal){
                    // Decimal-quantity mode searches all of allSkuArray; otherwise only the most
                    // recent goods entry is checked.
                    isSameFirstSkuIdGoodsModelForQtyDecimal = addSameSkuIdGoodsModelForQtyDecimal(singleSkuCheckModel,singleSkuCheckModel.billType,isAdd);
                }else{
                    isSameFirstSkuIdGoodsModelForQtyDecimal = addSameFirstSkuIdGoodsModel(goodsArray, singleSkuCheckModel,singleSkuCheckModel.billType,isAdd);
                }
                // Merged in place, so the method returns early without adding or reordering goods.
                if (isSameFirstSkuIdGoodsModelForQtyDecimal) {
                    return;
                }
            }
        }
        //不存在，直接添加
        GoodsModel itemTempGoodsColorSortModel = tempGoodsColorSortModel;
        if (itemTempGoodsColorSortModel == null) {
            if (isSkusSortMode()) {
                // Each row with a quantity gets its own goods entry inserted at index 0, so the
                // last row processed ends up first.
                ArrayList<ColorSkusModel> tempArray ;
                for (ColorSkusModel filiterColorSkus : goods) {
                    for (SkuCheckModel skus : filiterColorSkus.skus) {
                        boolean addNULL = orderType != OrderType.STOCKTAKING && NumberUtils.compareTo(skus.getCheckQtyStr() ,"0")==0;
                        boolean stocktakingNULL = orderType == OrderType.STOCKTAKING && TextUtils.isEmpty(skus.getCheckQtyStr());
                        // Stocktaking rows without a skuId are also left out.
                        if (addNULL || stocktakingNULL || (orderType == OrderType.STOCKTAKING && StringUtil.isEmpty(skus.skuId))) {
                            continue;
                        }
                        tempArray  = new ArrayList<>();
                        // The group is deep-copied through JSON so that clearing its rows does not
                        // change the caller's group.
                        ColorSkusModel itemFilterColorSkus = JSON.parseObject(JSON.toJSONString(filiterColorSkus), ColorSkusModel.class);
                        itemFilterColorSkus.skus.clear();
                        itemFilterColorSkus.skus.add(skus);
                        tempArray.add(itemFilterColorSkus);
                        itemTempGoodsColorSortModel = createGoodsColorSortModel(itemName, itemIID, tempArray);
                        goodsArray.add(0, itemTempGoodsColorSortModel);
                    }
                }
            } else {
                // The caller's list becomes the new entry's groups; it is appended here and moved
                // to the front at the end.
                itemTempGoodsColorSortModel = createGoodsColorSortModel(itemName, itemIID, goods);
                goodsArray.add(itemTempGoodsColorSortModel);
            }
        } else {
            for (ColorSkusModel filiterColorSkus : goods) {
                //filiterColorSkus下 sku 都是一样的颜色和 计费类型
                ColorSkusModel tempColorSkusModel = getSameColorAndSameBillTypeSkusModel(itemTempGoodsColorSortModel, filiterColorSkus);
                //itemTempGoodsColorSortModel 同一个商品 key存在
                if (tempColorSkusModel != null) {
                    //有 sku 就修改 数量，没有 sku 就添加sku
                    for (SkuCheckModel skus : filiterColorSkus.skus) {
                        // Rows without a skuId, such as the padded sizes from
                        // getColorSkusModelsMap, are skipped.
                        if (StringUtil.isEmpty(skus.skuId)) {
                            continue;
                        }
                        SkuCheckModel tempSkuCheckModel = getSameSku(itemTempGoodsColorSortModel, skus);
                        if (tempSkuCheckModel != null) {//itemTempGoodsColorSortModel 同一个商品存在sku
                            String tempSkuCheckQty = "";
                            // An empty incoming quantity leaves the existing quantity unchanged.
                            if (!TextUtils.isEmpty(skus.getCheckQtyStr())) {
                                //数量
                                if (isAdd) {
                                    tempSkuCheckQty = NumberUtils.add(tempSkuCheckModel.getCheckQtyStr(), skus.getCheckQtyStr());
                                } else {
                                    //删除数量的减法处理
                                    tempSkuCheckQty = NumberUtils.sub(tempSkuCheckModel.getCheckQtyStr(), skus.getCheckQtyStr());
                                    // A quantity that reaches zero is stored as "" to mark the row
                                    // as cleared.
                                    if (NumberUtils.compareTo(tempSkuCheckQty,"0")==0) tempSkuCheckQty = "";
                                }
                                tempSkuCheckModel.setCheckQtyStr(tempSkuCheckQty);
                            }

                            String tempSkuPrice = "";
                            //价格
                            if (!TextUtils.isEmpty(skus.fixedPriceDesc)) {//多后台 商用改价版 一口价
                                tempSkuPrice = skus.price == null ? "" : skus.price;
                                tempSkuCheckModel.price = tempSkuPrice;
                            } else {
                                // Otherwise the price is filled in only when the existing price is
                                // zero and the incoming one is not, for a nonzero quantity.
                                if (StringUtil.toFloat(tempSkuCheckModel.price) == 0 && StringUtil.toFloat(skus.price) != 0 && NumberUtils.compareTo(skus.getCheckQtyStr(),"0")!=0) {
                                    tempSkuPrice = skus.price;
                                    tempSkuCheckModel.price = tempSkuPrice;
                                }
                                // A cusPrice that differs from price marks a changed price, which
                                // then replaces the existing one.
                                if (!StringUtil.isEmpty(skus.cusPrice) && !skus.cusPrice.equals(skus.price) && NumberUtils.compareTo(skus.getCheckQtyStr(),"0")!=0) {//改价版
                                    tempSkuPrice = skus.price == null ? "" : skus.price;
                                    tempSkuCheckModel.price = tempSkuPrice;
                                }
                            }

                            tempSkuCheckModel.fixedPriceDesc = skus.fixedPriceDesc;
                            // Cost price is copied only when it differs from the costPriceOrigin
                            // recorded in setSkuColorAndSize.
                            if (!StringUtil.isEmpty(skus.costPrice) && !StringUtil.isEmpty(skus.costPriceOrigin) && StringUtil.toFloat(skus.costPrice) !=StringUtil.toFloat(skus.costPriceOrigin)) {
                                tempSkuCheckModel.costPrice = skus.costPrice;
                            }
                            // Stock and last order price are refreshed together, and only when
                            // stock is supplied.
                            if (!StringUtil.isEmpty(skus.stockQty)) {
                                tempSkuCheckModel.stockQty = skus.stockQty;
                                tempSkuCheckModel.lastOrderPrice = skus.lastOrderPrice;
                            }

                            if (!StringUtil.isEmpty(skus.usableQty)) tempSkuCheckModel.usableQty = skus.usableQty;

                        } else {
                            //有tempColorSkusModel，但是没有tempSkuCheckModel，说明是新的sku，添加sku，不用添加颜色
                            tempColorSkusModel.skus.add(skus);
                        }
                    }
                } else {
                    //itemTempGoodsColorSortModel 同一个商品没有相同颜色和计费类型
                    ColorSkusModel tempSameColorBillTypeModel = getSameColoSkusModel(itemTempGoodsColorSortModel, filiterColorSkus);
                    // A new bill type for a color that already exists is placed next to that
                    // color: after it when the existing group is SALE, before it otherwise.
                    if (tempSameColorBillTypeModel != null) {
                        int index = itemTempGoodsColorSortModel.colorSkus.indexOf(tempSameColorBillTypeModel);
                        if (tempSameColorBillTypeModel.billType == BillType.SALE) {
                            //相同颜色，不同sku的退货、赠品、换货
                            itemTempGoodsColorSortModel.colorSkus.add(index + 1, filiterColorSkus);
                        } else {
                            itemTempGoodsColorSortModel.colorSkus.add(index, filiterColorSkus);
                        }

                    } else {
                        //itemTempGoodsColorSortModel 同一个商品 不同颜色
                        itemTempGoodsColorSortModel.colorSkus.add(filiterColorSkus);
                    }
                }
            }
        }

        // The touched entry is moved to index 0. After a delete it is put back only if some row
        // still has a quantity, so a fully cleared entry leaves the bill.
        if (itemTempGoodsColorSortModel != null && goodsArray.contains(itemTempGoodsColorSortModel)) {
            goodsArray.remove(itemTempGoodsColorSortModel);
            if (!isAdd) {
                boolean allClearFlag = true;
                //判断该商品 颜色下sku是否都是清零状态，没有清零则该商品排到数组第一个，方便修改
                for (ColorSkusModel colorSkusModel : itemTempGoodsColorSortModel.colorSkus) {
                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                        if (!skusModel.getCheckQtyStr().equals("")) {
                            allClearFlag = false;
                            break;
                        }
                    }
                    if (!allClearFlag) break;
                }
                if (!allClearFlag)
                    goodsArray.add(0, itemTempGoodsColorSortModel);
            } else {
                goodsArray.add(0, itemTempGoodsColorSortModel);
            }
        }
    }


    /**
     * itemTempGoodsColorSortModel 同一个商品 并且colorSkusModel 颜色 和计费类型一样，如果有，直接添加sku对象
     *
     * @param itemTempGoodsColorSortModel
     * @param colorSkusModel
     * @return
     */

    private ColorSkusModel getSameColorAndSameBillTypeSkusModel( GoodsModel itemTempGoodsColorSortModel, ColorSkusModel colorSkusModel) {
        // Returns the first group whose color and bill type both match the given group, or null.
        for (ColorSkusModel itemColorSkusModel : itemTempGoodsColorSortModel.colorSkus) {
            if (itemColorSkusModel.color.equals(colorSkusModel.color) && itemColorSkusModel.billType == colorSkusModel.billType) {
                return itemColorSkusModel;
            }
        }
        return null;
    }


    /**
     * itemTempGoodsColorSortModel 同一个商品存在相同颜色的sku
     *
     * @param itemTempGoodsColorSortModel
     * @param colorSkusModel
     * @return
     */
    private ColorSkusModel getSameColoSkusModel(GoodsModel itemTempGoodsColorSortModel, ColorSkusModel colorSkusModel) {
        // Matches on color alone, so any bill type counts.
        for (ColorSkusModel itemColorSkusModel : itemTempGoodsColorSortModel.colorSkus) {
            if (itemColorSkusModel.color.equals(colorSkusModel.color) ) {
                return itemColorSkusModel;
            }
        }
        return null;
    }

    /**
     * 创建一个商品颜色尺码模型
     *
     * @param itemName
     * @param itemIID
     * @param colorSkusModels
     * @return
     */
    private GoodsModel createGoodsColorSortModel(String itemName, String itemIID, ArrayList<ColorSkusModel> colorSkusModels) {
        // Stores the given list itself, so later changes to that list show in the goods entry.
        GoodsModel GoodsModel = new GoodsModel();
        GoodsModel.name = itemName;
        GoodsModel.iId = itemIID;
        GoodsModel.colorSkus = colorSkusModels;
        return GoodsModel;
    }


    /**
     * 相同itemid的商品模型
     *
     * @param itemIID
     * @return
     */
    private GoodsModel getSameIIdGoodsModel(ArrayList<GoodsModel> goodsColorSortModels, String itemIID) {
        // Exact, case-sensitive match on iId; callers pass the gift-suffixed key to reach gift
        // entries.
        for (GoodsModel GoodsModel : goodsColorSortModels) {
            if (GoodsModel.iId.equals(itemIID)) {
                return GoodsModel;
            }
        }
        return null;
    }


    /**
     * 同一个商品下只有一个sku，并且billtype、skuid、sku价格 都一样，只用修改数量
     *
     * @return
     */
    private GoodsModel getSameFirstSkuIdGoodsModel(ArrayList<GoodsModel> goodsColorSortModels, SkuCheckModel scanSkuCheckModel,BillType billType) {
        // Checks only the first goods entry, and only when it holds one color with one row whose
        // skuId, price and bill type equal the scanned row's.
        if (goodsColorSortModels != null && goodsColorSortModels.size() > 0) {
            ArrayList<ColorSkusModel> models = goodsColorSortModels.get(0).colorSkus;
            if (models != null && models.size() == 1) {
                ColorSkusModel itemColorSkusModel = models.get(0);
                if (itemColorSkusModel != null && itemColorSkusModel.skus != null && itemColorSkusModel.skus.size() == 1) {
                    if (itemColorSkusModel.skus.get(0).skuId.equals(scanSkuCheckModel.skuId) && itemColorSkusModel.skus.get(0).price.equals(scanSkuCheckModel.price)&&itemColorSkusModel.skus.get(0).billType==billType){
                        return (goodsColorSortModels.get(0));
                    }
                }
            }
        }
        return null;
    }


    /**
     * 同一个商品下只有一个sku，并且billtype、skuid、sku价格 都一样，只用修改数量
     *
     * @return 是否有这样的数据，且已修改
     */
    private boolean addSameFirstSkuIdGoodsModel(ArrayList<GoodsModel> goodsColorSortModels, SkuCheckModel scanSkuCheckModel,BillType billtype,boolean isAdd) {
        // Looks only at the first goods entry with one color and one row. It merges when the row
        // has no ioiId, the gift flag, skuId and bill type match, and the prices are numerically
        // equal, unless same-SKU merging is turned off. Example: existing X qty 2 at 10 plus
        // scanned X qty 1 at 10 gives 3; a scan at 12 returns false.
        if (goodsColorSortModels != null && goodsColorSortModels.size() > 0) {
            ArrayList<ColorSkusModel> models = goodsColorSortModels.get(0).colorSkus;
            if (models != null && models.size() == 1) {
                ColorSkusModel itemColorSkusModel = models.get(0);
                if (itemColorSkusModel != null && itemColorSkusModel.skus != null && itemColorSkusModel.skus.size() == 1) {
                    SkuCheckModel skusModel = itemColorSkusModel.skus.get(0);
                    if(skusModel!=null&&scanSkuCheckModel!=null&&skusModel.skuId!=null&&skusModel.price!=null) {
                        //多后台配置 相同sku不合并时不累加，否则价格相同才累加
                        boolean skuPriceEquals = !UserConfigManager.getOpenOrderSameSkuNotMerge()
                                && NumberUtils.compareTo(skusModel.price,scanSkuCheckModel.price)==0;
                        if (StringUtil.isEmpty(skusModel.ioiId)&&skusModel.isGift == scanSkuCheckModel.isGift&&skusModel.skuId.equals(scanSkuCheckModel.skuId) && skuPriceEquals && skusModel.billType == billtype) {
                            String tempSkuCheckQty = "";
                            if (isAdd) {
                                tempSkuCheckQty = NumberUtils.add(skusModel.getCheckQtyStr(), scanSkuCheckModel.getCheckQtyStr());
                            } else {
                                tempSkuCheckQty = NumberUtils.sub(skusModel.getCheckQtyStr(), scanSkuCheckModel.getCheckQtyStr());
                                // Subtracting down to zero stores "" to mark the row cleared.
                                if (NumberUtils.compareTo(tempSkuCheckQty,"0")==0) {
                                    tempSkuCheckQty = "";
                                }
                            }
                            skusModel.setCheckQtyStr(tempSkuCheckQty);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    //同一个sku，利用单位数量处理，

    //扫描sku：处理正常销售；存在 只改数量，不存在则查询改商品的第一个在该类型单据中累积的单位系数
    //手动添加数量：存在 只改数量，不存在则查询改商品的第一个在该类型单据中累积的单位系数，其他添加1

    private boolean addSameSkuIdGoodsModelForQtyDecimal(SkuCheckModel scanSkuCheckModel,BillType billType,boolean isAdd) {
        // Searches the whole flat list from the last recalculation for a row with the same SKU,
        // gift flag, price and bill type, and merges the quantity into it. A non-gift row that has
        // no match inherits perUnit from any row of the same SKU when its own perUnit is empty;
        // false then lets the caller add a new line.
        SkuCheckModel sameSkuModel = getSameSkuJudgeGiftAndPrice(scanSkuCheckModel, billType);
        if (sameSkuModel != null) {
            //有相同 sku  的数据，只用添加数量到已存在数据模型中
            String tempSkuCheckQty = "";
            if (isAdd) {
                tempSkuCheckQty = NumberUtils.add(sameSkuModel.getCheckQtyStr(), scanSkuCheckModel.getCheckQtyStr());
            } else {
                tempSkuCheckQty = NumberUtils.sub(sameSkuModel.getCheckQtyStr(), scanSkuCheckModel.getCheckQtyStr());
                if (NumberUtils.compareTo(tempSkuCheckQty,"0")==0) {
                    //清除checkednum
                    tempSkuCheckQty = "";
                }
            }
            sameSkuModel.setCheckQtyStr(tempSkuCheckQty);
            return  true;
        }else if(!scanSkuCheckModel.isGift){
            //没有相同 sku ，且不是赠品：已有同sku的单位系数则继承
            SkuCheckModel sameBillTypePerUnitSkuModel = getSameSkuIgnoreBillType(scanSkuCheckModel.skuId);
            if (sameBillTypePerUnitSkuModel!=null&&StringUtil.isEmpty(scanSkuCheckModel.perUnit)){
                scanSkuCheckModel.perUnit = sameBillTypePerUnitSkuModel.perUnit;
            }
            return false;
        }else {
            return false;
        }
    }

    /**
     * 对应商品对应sku存在
     *
     * @param itemTempGoodsColorSortModel
     * @param skuCheckModel
     * @return
     */
    private SkuCheckModel getSameSku(GoodsModel itemTempGoodsColorSortModel, SkuCheckModel skuCheckModel) {
        // Looks inside one goods entry and needs the gift-suffixed item key, the same color, a
        // case-insensitive skuId match and the same bill type.
        String skuCheckModelIId = skuCheckModel.iId;
        if (skuCheckModel.isGift) {
            skuCheckModelIId = skuCheckModelIId + GIFT_KEY;
        }
        if (itemTempGoodsColorSortModel.iId.equals(skuCheckModelIId)) {
            for (ColorSkusModel itemTempGoodsColorSkus : itemTempGoodsColorSortModel.colorSkus) {
                //颜色相同、billType一样
                if (itemTempGoodsColorSkus.color.equals(skuCheckModel.color)) {
                    for (SkuCheckModel itemSkuCheckModel : itemTempGoodsColorSkus.skus) {
                        if (!StringUtil.isEmpty(itemSkuCheckModel.skuId) && itemSkuCheckModel.skuId.equalsIgnoreCase(skuCheckModel.skuId) && itemSkuCheckModel.billType == skuCheckModel.billType) {
                            return itemSkuCheckModel;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 把sku list 根据颜色 区分
     *
     * @param colorSkusModels
     */
    public ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> colorSkusModels) {
        // Normalizes each row, then groups rows by color in first-seen order; a row joins a group
        // by its color or by the first part of propertiesValue. The group picture is the first
        // non-empty picture. Example: Red;S, Red;M, Blue;S give Red{S,M} and Blue{S}.
        ArrayList<String> colors = new ArrayList<>();
        for (SkuModel colorSkusModel : colorSkusModels) {
            setSkuColorAndSize(colorSkusModel);
            String tempColor = "";
            if (!StringUtil.isEmpty(colorSkusModel.color)) {
                tempColor = colorSkusModel.color;
            } else if (!StringUtil.isEmpty(colorSkusModel.propertiesValue) && colorSkusModel.propertiesValue.contains(";")) {
                tempColor = StringUtil.split(colorSkusModel.propertiesValue, ';')[0];
            } else {
                colorSkusModel.color = "";
                colorSkusModel.size = "";
                colorSkusModel.propertiesValue = ";";
                colorSkusModel.hasSize = false;
            }
            if (!colors.contains(tempColor)) {
                colors.add(tempColor);
            }
        }

        ArrayList<ColorSkusModel> data = new ArrayList<>();

        for (int i = 0; i < colors.size(); i++) {
            String color = colors.get(i);
            ArrayList<SkuCheckModel> tempSizes = new ArrayList<>();
            String pic = "";
            for (int j = 0; j < colorSkusModels.size(); j++) {
                SkuCheckModel colorSkusModel = colorSkusModels.get(j);
                if (colorSkusModel.color != null && color.equals(colorSkusModel.color)) {
                    tempSizes.add(colorSkusModel);
                    if (StringUtil.isEmpty(pic)) {
                        pic = colorSkusModel.pic;
                    }
                } else if (!StringUtil.isEmpty(colorSkusModel.propertiesValue) && colorSkusModel.propertiesValue.contains(";")) {
                    String[] propertiesValues = colorSkusModel.propertiesValue.split(";");

                    if (propertiesValues != null && propertiesValues.length > 0 && TextUtils.equals(color,propertiesValues[0])) {
                        tempSizes.add(colorSkusModel);
                        if (StringUtil.isEmpty(pic)) {
                            pic = colorSkusModel.pic;
                        }
                    }
                }
            }
            ColorSkusModel topColorSkusModel = new ColorSkusModel();
            topColorSkusModel.color = color;
            topColorSkusModel.pic = pic;
            topColorSkusModel.skus = tempSizes;
            data.add(topColorSkusModel);
        }
        return data;
    }


    /**
     * 把sku list 根据颜色 区分，并补齐每个颜色下缺少的尺码
     * @param allSize 所有尺码
     * @param colorSkusModels
     */
    public HashMap<String,ColorSkusModel> getColorSkusModelsMap(JSONArray allSize, ArrayList<SkuCheckModel> colorSkusModels) {
        // Groups like getColorSkusModels and then fills missing sizes. Each missing size gets a
        // copy of that color's first row, with skuId "" and a new color, size and propertiesValue.
        // Example: sizes [S,M,L] with only Red;S adds Red;M and Red;L. The map key is the color,
        // so order is not kept.
        ArrayList<String> colors = new ArrayList<>();
        for (SkuModel colorSkusModel : colorSkusModels) {
            setSkuColorAndSize(colorSkusModel);
            String tempColor = "";
            if (!StringUtil.isEmpty(colorSkusModel.color)) {
                tempColor = colorSkusModel.color;
            } else if (!StringUtil.isEmpty(colorSkusModel.propertiesValue) && colorSkusModel.propertiesValue.contains(";")) {
                tempColor = StringUtil.split(colorSkusModel.propertiesValue, ';')[0];
            } else {
                colorSkusModel.color = "";
                colorSkusModel.size = "";
                colorSkusModel.propertiesValue = ";";
                colorSkusModel.hasSize = false;
            }
            if (!colors.contains(tempColor)) {
                colors.add(tempColor);
            }
        }

        HashMap<String,ColorSkusModel> data = new HashMap<>();

        for (int i = 0; i < colors.size(); i++) {
            JSONArray allSizeArrayTemp = new JSONArray();
            // A fresh copy of the full size list is made for each color, because present sizes are
            // removed from it.
            allSizeArrayTemp.addAll(allSize);
            String color = colors.get(i);
            ArrayList<SkuCheckModel> tempSizes = new ArrayList<>();
            String pic = "";
            String sizeModelJSONStr ="";
            for (int j = 0; j < colorSkusModels.size(); j++) {
                SkuCheckModel colorSkusModel = colorSkusModels.get(j);
                if (color.equals(colorSkusModel.color)) {
                    tempSizes.add(colorSkusModel);
                    if (StringUtil.isEmpty(pic)) {
                        pic = colorSkusModel.pic;
                    }
                    if (allSizeArrayTemp.contains(colorSkusModel.size)) {//指定颜色下 存在该尺码的sku
                        allSizeArrayTemp.remove(colorSkusModel.size);
                    }

                    if (StringUtil.isEmpty(sizeModelJSONStr)){
                        sizeModelJSONStr=JSON.toJSONString(colorSkusModel);
                    }

                }

            }
            if (allSizeArrayTemp.size()>0){//该颜色下缺少的尺码，补充sku
                for (int j = 0; j < allSizeArrayTemp.size(); j++) {
                    String size = allSizeArrayTemp.getString(j);

                    SkuCheckModel sizeSkuModelTemp = JSON.parseObject(sizeModelJSONStr, SkuCheckModel.class);
                    sizeSkuModelTemp.color=color;
                    sizeSkuModelTemp.size=size;
                    sizeSkuModelTemp.skuId="";
                    sizeSkuModelTemp.propertiesValue=sizeSkuModelTemp.color+";"+size;

                    tempSizes.add(sizeSkuModelTemp);
                }

            }

            ColorSkusModel topColorSkusModel = new ColorSkusModel();
            topColorSkusModel.color = color;
            topColorSkusModel.pic = pic;
            topColorSkusModel.skus = tempSizes;
            data.put(topColorSkusModel.color,topColorSkusModel);
        }
        return data;
    }


    /**
     * Reads goodsArray directly, so it reflects the tree even before totals are recalculated. It
     * skips zero rows, and in stocktaking empty rows.
     */
    public ArrayList<SkuCheckModel> getSelectedSkus() {
        ArrayList<SkuCheckModel> skuArray = new ArrayList<>();
        for (GoodsModel GoodsModel : goodsArray) {
            for (ColorSkusModel colorSkusModel : GoodsModel.colorSkus) {
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    boolean addNULL = orderType != OrderType.STOCKTAKING && NumberUtils.compareTo(skusModel.getCheckQtyStr() ,"0")==0;
                    boolean stocktakingDrpNULL = orderType == OrderType.STOCKTAKING && TextUtils.isEmpty(skusModel.getCheckQtyStr());
                    if (addNULL || (stocktakingDrpNULL)) {
                        continue;
                    }
                    skuArray.add(skusModel);
                }
            }
        }
        return skuArray;
    }

    /**
     * 当前订单所有itemsu id
     *
     * @return
     */
    public String getSkuIds() {
        // Joins distinct non-empty skuIds from allSkuArray with commas. Example: A, B, A gives
        // "A,B"; no ids gives "".
        ArrayList<String> skuIds = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            if (!skuIds.contains(skuCheckModel.skuId) && !StringUtil.isEmpty(skuCheckModel.skuId)) {
                skuIds.add(skuCheckModel.skuId);
            }
        }
        String skuIdStr = "";
        if (skuIds.size() > 0) {
            for (String skuId : skuIds) {
                skuIdStr += skuId + ",";
            }
            skuIdStr = skuIdStr.substring(0, skuIdStr.length() - 1);
        }
        return skuIdStr;
    }

    /**
     * 当前订单所有itemsu id数组
     *
     * @return
     */
    public ArrayList<String> getSkuIdArray() {
        ArrayList<String> skuIds = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            if (!skuIds.contains(skuCheckModel.skuId) && !StringUtil.isEmpty(skuCheckModel.skuId)) {
                skuIds.add(skuCheckModel.skuId);
            }
        }
        return skuIds;
    }

    /**
     * 根据ColorSkusModel删除
     *
     * @param colorSkusModel
     * @return
     */
    public boolean removeColorSku(ColorSkusModel colorSkusModel) {
        // Removes the group by identity. Returns true only when that left its goods entry empty
        // and the entry was removed, so removing one group of several returns false. Totals are
        // not recalculated here.
        for (GoodsModel GoodsModel : goodsArray) {
            ArrayList<ColorSkusModel> tempColorSkusModels = GoodsModel.colorSkus;
            for (ColorSkusModel itemColorSkusModel : tempColorSkusModels) {
                if (itemColorSkusModel == colorSkusModel) {
                    tempColorSkusModels.remove(itemColorSkusModel);
                    // Breaking right after the removal avoids iterating a list that was just
                    // changed.
                    break;
                }
            }
            if (GoodsModel.colorSkus.isEmpty()) {
                goodsArray.remove(GoodsModel);

                return true;
            }
        }
        return false;
    }

    /**
     * 根据itemid和颜色删除
     *
     * @param iid
     * @param color
     * @return
     */
    public boolean removeColorSku(String iid, String color) {
        // Matches the group by the plain item id of its first row and by color, and can remove
        // groups from several goods entries. It stops and returns true once an entry becomes
        // empty.
        boolean removeSuccess = false;
        for (GoodsModel GoodsModel : goodsArray) {
            ArrayList<ColorSkusModel> tempColorSkusModels = GoodsModel.colorSkus;
            for (ColorSkusModel itemColorSkusModel : tempColorSkusModels) {
                if (itemColorSkusModel.skus.get(0).iId.equals(iid) && itemColorSkusModel.color.equals(color)) {
                    tempColorSkusModels.remove(itemColorSkusModel);
                    removeSuccess = true;
                    break;
                }
            }
            if (GoodsModel.colorSkus.isEmpty()) {
                goodsArray.remove(GoodsModel);

                return true;
            }
        }
        return removeSuccess;
    }


    /**
     * Builds the snapshot used for a held order: buyer, order ids, remark, hold key and the rows
     * that have a quantity.
     */
    public DrpSkusModel getDrpSkusModel() {
        BillingDataManager BillingDataManager = getInstance();
        DrpSkusModel cacheModel = new DrpSkusModel();
        cacheModel.purchaseids = BillingDataManager.purchaseids;
        if (BillingDataManager.getDrpModel() != null) {
            cacheModel.cusName = BillingDataManager.getDrpModel().text;
            cacheModel.cusId = BillingDataManager.getDrpModel().value;
        }
        cacheModel.orderId = BillingDataManager.orderId;
        cacheModel.remark = BillingDataManager.remark;
        cacheModel.key = BillingDataManager.hangKey;
        cacheModel.skus = BillingDataManager.getSelectedSkus();
        return cacheModel;
    }

    /**
     * 把挂单数据解析成开单数据
     *
     * @param key
     * @param orderObjStr
     */
    public void parseHangOrder(String key, String orderObjStr) {
        // Loads a held order into the current bill. The tax rate is reset, and the buyer comes
        // from cusId when the JSON carries it, otherwise from the parsed model.
        setTaxRate("");
        hangKey = key;
        JSONObject jsonObject = JSON.parseObject(orderObjStr);
        DrpSkusModel drpSkusModel = JSON.parseObject(jsonObject.toJSONString(), DrpSkusModel.class);
        if (jsonObject.containsKey("cusId")) {//原始单据模式 采购单+退货单+预约单
            setDrpModel(new DrpModel(jsonObject.getString("cusId"), jsonObject.getString("cusName")));
            // Held return orders have positive quantities turned negative and every row marked
            // RETURN.
            if (jsonObject.containsKey("type") && jsonObject.getString("type").equalsIgnoreCase("return")) {//退货单
                if (drpSkusModel.skus!=null) {
                    for (SkuCheckModel skuCheckModel : drpSkusModel.skus) {
                        if (skuCheckModel.checkedQty > 0) {
                            skuCheckModel.checkedQty = -skuCheckModel.checkedQty;
                        }
                        skuCheckModel.billType = BillType.RETURN;
                    }
                }
            }
        } else {
            setDrpModel(new DrpModel(drpSkusModel.cusId, drpSkusModel.cusName));
        }
        // Falls back to oId when orderId is empty.
        orderId = StringUtil.isEmpty(drpSkusModel.orderId) ? drpSkusModel.oId : drpSkusModel.orderId;
        asId = drpSkusModel.asId;
        ioId = drpSkusModel.ioId;
        purchaseids = drpSkusModel.purchaseids;
        remark = drpSkusModel.remark;
        // Forced to sale order before adding, because addSkus and handleSaleSkus branch on
        // orderType.
        orderType = OrderType.SALE_ORDER;
        if (drpSkusModel.skus!=null) {
            for (SkuCheckModel skuCheckModel : drpSkusModel.skus) {
                ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
                skuCheckModels.add(skuCheckModel);
                // Rows are added one at a time, so each goes through the full merge.
                addSkus(skuCheckModels);
            }
        }
        calculateQtyAndAmount();
    }

    /**
     * Normalizes each row and splits by sign: positive to SALE, negative to RETURN. A zero row
     * takes the sign of ioQty and is dropped when ioQty is also 0. In stocktaking every non-empty
     * row is SALE. Totals are not recalculated here.
     */
    public void addSkus(List<SkuCheckModel> skuCheckModels) {
        ArrayList<SkuCheckModel> billingSkuCheckModels = new ArrayList<>();
        ArrayList<SkuCheckModel> returnSkuCheckModels = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : skuCheckModels) {

            setSkuColorAndSize(skuCheckModel);
            if (orderType == OrderType.STOCKTAKING) {
                if (!TextUtils.isEmpty(skuCheckModel.getCheckQtyStr())) {
                    skuCheckModel.billType = BillType.SALE;
                    billingSkuCheckModels.add(skuCheckModel);
                }
                continue;
            }


            if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr() ,"0")>0) {
                skuCheckModel.billType = BillType.SALE;
                billingSkuCheckModels.add(skuCheckModel);
            }

            if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr() ,"0")<0) {
                returnSkuCheckModels.add(skuCheckModel);
                skuCheckModel.billType = BillType.RETURN;
            }
            if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr() ,"0")==0&&skuCheckModel.ioQty!=0) {
                if (skuCheckModel.ioQty > 0) {
                    skuCheckModel.billType = BillType.SALE;
                    billingSkuCheckModels.add(skuCheckModel);
                } else {
                    returnSkuCheckModels.add(skuCheckModel);
                    skuCheckModel.billType = BillType.RETURN;
                }
            }
        }
        // Sales are merged before returns, so return groups can be placed next to an existing
        // same-color sale group.
        handleData(billingSkuCheckModels, BillType.SALE);
        handleData(returnSkuCheckModels, BillType.RETURN);
    }

    /**
     * Merges one item at a time, in first-seen order. Each item is grouped by color and every
     * group is stamped with the given bill type before the add.
     */
    public void handleData(ArrayList<SkuCheckModel> skuCheckModels, BillType billType) {
        for (String itemIID : getIIdArray(skuCheckModels)) {
            ArrayList<SkuCheckModel> skus = getSameIIdSkus(itemIID, skuCheckModels);
            ArrayList<ColorSkusModel> colorSkusModels = getColorSkusModels(skus);
            for (ColorSkusModel colorSkusModel : colorSkusModels) {
                colorSkusModel.billType = billType;
            }
            handleSaleSkus(colorSkusModels, true);
        }
    }

    /**
     * 所有iid
     *
     * @return
     */

    private ArrayList<String> getIIdArray(ArrayList<SkuCheckModel> skuCheckModels) {
        // Distinct item ids in first-seen order.
        ArrayList<String> iids = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : skuCheckModels) {
            if (!iids.contains(skuCheckModel.iId)) {
                iids.add(skuCheckModel.iId);
            }
        }
        return iids;
    }

    /**
     * Rows that are null or have an empty iId are left out.
     */
    private ArrayList<SkuCheckModel> getSameIIdSkus(String itemIID, ArrayList<SkuCheckModel> skuCheckModels) {
        ArrayList<SkuCheckModel> skus = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : skuCheckModels) {
            if (skuCheckModel != null && StringUtil.isNotEmpty(skuCheckModel.iId) && skuCheckModel.iId.equals(itemIID)) {
                skus.add(skuCheckModel);
            }
        }
        return skus;
    }

    /**
     * Resets per-order data. orderType, sort mode, the walk-in model, order remarks, the
     * material-order lists and the local cache are kept.
     */
    public void clear() {
        recommendIId = "";
        orderSKuInitQtyMap.clear();
        isBookOrder = false;
        hasClear = true;
        goodsRemarkMap.clear();
        goodsArray.clear();
        allSkuArray.clear();
        saleQty = "0";
        returnQty = "0";
        totalAmount = "0";
        saleAmount = "0";
        returnAmount = "0";
        remark = "";
        uniqueCodeArray.clear();
        packs.clear();
        outing_skusns.clear();
        return_skusns.clear();

        // For sale orders the buyer becomes the walk-in customer when that is the default, or null
        // when no default buyer is configured; otherwise the previous buyer stays.
        if (orderType == OrderType.SALE_ORDER) {//销售版
            if (UserConfigManager.getIsSanKe()) {//默认使用散客
                setDrpModel(getSankeModel());
            } else if (UserConfigManager.getIsHasNotDefaultDrp()) {//不设置默认采购单位
                setDrpModel(null);
            }
        }
        orderId = "";
        asId = "";
        soId = "";
        poId = "";
        hangKey = "";
        purchaseids = "";
        ioId = "";
        rukuOrderDetailModel = null;
        hasJustBinded = false;
        getInstance().isUpdatingSignOrder=false;
        orderDetailModel = null;
        newNotifyMsgCount = 0;
        setAllocateOrderIOID("");
        stocktakingTypeEnum = StocktakingTypeEnum.INVENTORY_SKU;
        stocktakingAddTypeEnum = StocktakingAddTypeEnum.OVERRIDE;
        isWorkingOrder = false;
        // The tax rate comes back from the user config.
        initTaxRate();
    }

    /**
     * Uses the configured rate when tax is enabled, otherwise "".
     */
    public void initTaxRate(){
        UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();
        if (userConfigModel.isOpenTaxRate()){
            taxRate=userConfigModel.getTaxRate();
        }else{
            taxRate="";
        }
    }

    public void setTaxRate(String taxRate){
        this.taxRate=taxRate;
    }
    public String getTaxRate(){
        return taxRate;
    }

    /**
     * Turns a rate into a multiplier. Example: "0.13" gives "1.13"; an empty rate gives "", which
     * calculateQtyAndAmount takes as no tax.
     */
    public String getTaxRateForMul(){

        if (StringUtil.isEmpty(taxRate)){
            return "";
        }else {
            return NumberUtils.add("1",taxRate);
        }


    }

    /**
     * Empties goods and the flat list without resetting totals.
     */
    public void clearSkus() {
        goodsArray.clear();
        allSkuArray.clear();
    }

    /**
     * 清空散客和采购单位
     */
    public void clearDrp() {
        // With sankeModel null, the next getSankeModel reads the database again.
        sankeModel = null;
        drpModel = null;
    }


    /**
     * clear runs while the shared instance is still set, since it calls getInstance. Callers that
     * keep the old reference keep the old object.
     */
    public void destory() {
        clear();
        clearDrp();
        clearLOrderMsg();
        dataManager = null;
    }

    /**
     * Keys are skuId plus "-SALE", or "-RERTURN" for any other bill type; a later row with the
     * same key replaces an earlier one. Example: "123-SALE".
     */
    public HashMap<String, SkuCheckModel> getSkuMap() {
        HashMap<String, SkuCheckModel> skuMap = new HashMap<>();
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            skuMap.put(skuCheckModel.skuId + "-" + (skuCheckModel.billType == BillType.SALE ? "SALE" : "RERTURN"), skuCheckModel);
        }
        return skuMap;
    }

    /**
     * Saves goodsArray under "billingData", a different key from the one getLocalData reads.
     */
    private void cacheData() {
        JustSP justSP = JustSP.getInstance();
        if (justSP != null) {
            justSP.addJustSetting("billingData", JSON.toJSONString(goodsArray));
        }
    }

    /**
     * Gift rows are compared with the suffix added, so callers pass a suffixed skuId to find
     * gifts. The match ignores case.
     */
    public boolean hasSameSku(String skuId, BillType billType) {
        boolean sameSku = false;
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            String currentSkuId = skuCheckModel.skuId;
            if (skuCheckModel.isGift) {
                currentSkuId = currentSkuId + GIFT_KEY;
            }
            if (currentSkuId.equalsIgnoreCase(skuId) && skuCheckModel.billType == billType) {
                sameSku = true;
                break;
            }
        }
        return sameSku;
    }

    public SkuCheckModel getSameSku(String skuId, BillType billType) {
        SkuCheckModel tempModel = null;
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            // In SKU sort mode, rows carrying an oiId are not matched, so quantities are not
            // merged into rows of an existing order.
            if (isSkusSort && StringUtil.isNotEmpty(skuCheckModel.oiId))continue;
            String currentSkuId = skuCheckModel.skuId;
            if (skuCheckModel.isGift) {
                currentSkuId = currentSkuId + GIFT_KEY;
            }
            if (currentSkuId.equalsIgnoreCase(skuId) && skuCheckModel.billType == billType) {
                tempModel = skuCheckModel;
                break;
            }
        }
        return tempModel;
    }
    //扫描添加。同一商品 条码 可能有多个sku，但是相同的还是只用累加，而不是添加新的
    public SkuCheckModel getSameSkuJudgeGiftAndPrice(SkuCheckModel scanSkuModel, BillType billType) {
        SkuCheckModel tempModel = null;
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            if (StringUtil.isNotEmpty(skuCheckModel.oiId))continue;//有oiId的商品，不累计
            String currentSkuId = skuCheckModel.skuId;
            String currentCode = skuCheckModel.skuCode;
            //赠品、billtype 、价格相同，且skuId或编码相等，则认为是相同sku
            if ((currentSkuId.equalsIgnoreCase(scanSkuModel.skuId) ||(StringUtil.isNotEmpty(skuCheckModel.skuCode)&&currentCode.equalsIgnoreCase(scanSkuModel.skuId))) && skuCheckModel.billType == billType &&skuCheckModel.isGift == scanSkuModel.isGift&&StringUtil.toFloat(scanSkuModel.price) == StringUtil.toFloat(skuCheckModel.price)) {
                tempModel = skuCheckModel;
                break;
            }

        }
        return tempModel;
    }



    /**
     * Takes the first row whose skuId (with the gift suffix on gifts) or skuCode equals the given
     * id, whatever its bill type.
     */
    public SkuCheckModel getSameSkuIgnoreBillType(String skuId) {
        SkuCheckModel tempModel = null;
        for (SkuCheckModel skuCheckModel : allSkuArray) {
            String currentSkuId = skuCheckModel.skuId;

            if (skuCheckModel.isGift) {
                currentSkuId = currentSkuId + GIFT_KEY;
            }

            if (currentSkuId.equalsIgnoreCase(skuId) || (StringUtil.isNotEmpty(skuCheckModel.skuCode) && skuCheckModel.skuCode.equalsIgnoreCase(skuId))) {
                tempModel = skuCheckModel;
                break;
            }
        }
        return tempModel;
    }

    public List<OrderPropertieModel> getOrderPropertieModels() {
        return mOrderPropertieModels;
    }

    /**
     * Copies the entries into the internal list; null or empty leaves it empty.
     */
    public void setOrderPropertieModels(List<OrderPropertieModel> orderPropertieModels) {
        mOrderPropertieModels.clear();
        if (orderPropertieModels != null && !orderPropertieModels.isEmpty()) {
            mOrderPropertieModels.addAll(orderPropertieModels);
        }
    }

    public void resetOrderPropertieModels() {
        mOrderPropertieModels.clear();
    }

    /**
     * Returns a deep JSON copy of the rows, so edits by the caller do not touch the bill; returns
     * null when the item or color is missing.
     */
    public ArrayList<SkuCheckModel> getSameColorSkus(String iid, String color) {
        if (goodsArray != null) {
            for (GoodsModel goodsColorSortModel : goodsArray) {
                if (goodsColorSortModel.iId.equals(iid)) {
                    for (ColorSkusModel colorSkusModel : goodsColorSortModel.colorSkus) {
                        if (colorSkusModel.color.equals(color)) {
                            return (ArrayList<SkuCheckModel>) JSONObject.parseArray(JSONObject.toJSONString(colorSkusModel.skus), SkuCheckModel.class);
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Keeps one "true"/"false" entry per user id in a JSON map under "billing_sort_type", read
     * back by setCacheIsSkuSort.
     */
    public void cacheSortType() {
        HashMap<String, String> sortTypeMap;
        String sortTypeCache = JustSP.getInstance().getJustSetting("billing_sort_type");

        if (StringUtil.isNotEmpty(sortTypeCache)) {
            sortTypeMap = JSON.parseObject(sortTypeCache, HashMap.class);
        } else {
            sortTypeMap = new HashMap<>();
        }
        sortTypeMap.put(UserInfoManager.getUId(), dataManager.isSkusSort + "");

        JustSP.getInstance().addJustSetting("billing_sort_type", JSON.toJSONString(sortTypeMap));

    }

    /**
     * Defaults to false when there is no saved map or no entry for the current user.
     */
    public void setCacheIsSkuSort() {
        String sortTypeCache = JustSP.getInstance().getJustSetting("billing_sort_type");
        boolean sortTypeIsSku = false;
        if (StringUtil.isNotEmpty(sortTypeCache)) {
            HashMap<String, String> sortTypeMap;
            sortTypeMap = JSON.parseObject(sortTypeCache, HashMap.class);
            if (sortTypeMap.containsKey(UserInfoManager.getUId())) {
                sortTypeIsSku = sortTypeMap.get(UserInfoManager.getUId()).equalsIgnoreCase("true");
            }
        }
        dataManager.isSkusSort = sortTypeIsSku;
    }

    /**
     * Changes the mode and saves it for the current user at once.
     */
    public void setSkusSort(boolean isSkusSort) {
        this.isSkusSort = isSkusSort;
        cacheSortType();
    }

    public boolean getIsSkusSort() {
        return isSkusSort;
    }

    /**
     * 记录销售sku的初始数量
     */

    public void initOrderSKuInitQtyMap(){
        // Only SALE rows are recorded; a later row with the same skuId replaces an earlier one.
        for ( SkuCheckModel skuCheckModel:allSkuArray){
            if (skuCheckModel.billType==BillType.SALE){
                orderSKuInitQtyMap.put(skuCheckModel.skuId,skuCheckModel.checkedQty);
            }
        }
    }


    /**
     * 是否是sku排序模式
     *
     * @return
     */
    public boolean isSkusSortMode() {
        // True for sale or booking orders outside box mode when SKU sorting or decimal quantities
        // are on, and for purchase orders whenever decimal quantities are on.
        boolean isSkusSortMode = !isBoxMode() && (orderType == OrderType.SALE_ORDER || orderType == OrderType.BOOK_ORDER) &&
                (isSkusSort || UserConfigManager.getIsUseOrderQtyDecimal()) ||
                orderType == OrderType.PURCHASE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal();
        return isSkusSortMode;
    }


    /**
     * Removes goods whose key carries the gift suffix and shows a notice if any were removed;
     * totals are not recalculated here.
     */
    public void clearGiftGoods() {
        ArrayList<GoodsModel> clearGoodsArray = new ArrayList<>();
        for (GoodsModel goodsColorSortModel : goodsArray) {
            if (goodsColorSortModel.iId.contains(GIFT_KEY)) {
                clearGoodsArray.add(goodsColorSortModel);
            }
        }
        if (!clearGoodsArray.isEmpty()) {
            goodsArray.removeAll(clearGoodsArray);
            ToastUtil.getInstance().showToast("切换单据类型，会清空所选赠品");
        }
    }

    /**
     * False when there is no buyer or when the buyer text is the walk-in label, alone or after the
     * buyer id.
     */
    public boolean hasNotGuestDrp() {
        if (drpModel == null) return false;
        return !drpModel.text.equals("散客") && !drpModel.text.equals(drpModel.value + "散客");
    }


    public boolean hasAllocateOrderIOID(){
        // Only requisition and stocktaking bills can have a generated transfer order id.
        if((orderType ==OrderType.REQUISITION||orderType ==OrderType.STOCKTAKING)&& StringUtil.isNotEmpty(allocateOrderIOID)){
            return true;
        }
        return false;
    }

    public void setRukuOrderDetailModel(PurchaseOrderSearchInoutModel rukuOrderDetailModel) {
        this.rukuOrderDetailModel = rukuOrderDetailModel;
    }
    public PurchaseOrderSearchInoutModel getRukuOrderDetailModel() {
        return rukuOrderDetailModel;
    }
    public void setOrderDetailModel(OrderDetailModel orderDetailModel) {
        this.orderDetailModel = orderDetailModel;
    }
    /**
     * A sale order that exists and whose linked order carries the label 预约退货.
     */
    public boolean isBookReturn(){
        if(OrderType.SALE_ORDER==orderType&&hasOrder()&&orderDetailModel!=null&&orderDetailModel.labels!=null&&orderDetailModel.labels.contains("预约退货")){
            return true;
        }else{
            return false;
        }
    }
    public OrderDetailModel getOrderDetailModel() {
        return orderDetailModel;
    }
    /**
     * Reset to false by clear.
     */
    public boolean hasJustBinded = false; // 是否进入绑定页面

    /**
     * Keeps three structures in step: the model list, the id list, and a map from drp_co_id to
     * ids. Duplicates are not checked.
     */
    public void addIOrderModel(LOrderModel lOrderModel) {
        getlOrderModels().add(lOrderModel);
        getlIdArray().add(lOrderModel.l_id);
        if (lIdParamsMap.containsKey(lOrderModel.drp_co_id)) {
            lIdParamsMap.get(lOrderModel.drp_co_id).add(lOrderModel.l_id);
        } else {
            ArrayList<String> listTemp = new ArrayList<>();
            listTemp.add(lOrderModel.l_id);
            lIdParamsMap.put(lOrderModel.drp_co_id, listTemp);
        }
    }

    /**
     * ArrayList.remove(int) throws for an index out of range. The matching id is then removed from
     * the id list and the map, and an emptied map entry is deleted.
     */
    public void removeLOrder(int position) {
        LOrderModel lOrderModel = getlOrderModels().remove(position);
        if (lOrderModel != null) {
            getlIdArray().remove(lOrderModel.l_id);
            ArrayList<String> arrayList = lIdParamsMap.get(lOrderModel.drp_co_id);
            if (arrayList != null) {
                arrayList.remove(lOrderModel.l_id);
                if (arrayList.isEmpty()) {
                    lIdParamsMap.remove(lOrderModel.drp_co_id);
                }
            }
        }
    }

    /**
     * Created on first use, so callers never get null.
     */
    public ArrayList<LOrderModel> getlOrderModels() {
        ArrayList<LOrderModel> lOrderModelsTemp = lOrderModels;
        if (lOrderModelsTemp == null) {
            lOrderModelsTemp = new ArrayList<>();
            lOrderModels = lOrderModelsTemp;
        }
        return lOrderModelsTemp;
    }
    /**
     * Counts distinct io_id values among the selected material orders.
     */
    public int getLOrdersCount(){
        if (getlOrderModels().isEmpty())return 0;
        ArrayList<String> lOrderIDs = new ArrayList<>();
        for ( LOrderModel lOrderModel:getlOrderModels()){
            if (!lOrderIDs.contains(lOrderModel.io_id)){
                lOrderIDs.add(lOrderModel.io_id);
            }
        }
        return lOrderIDs.size();
    }

    public ArrayList<String> getlIdArray() {
        ArrayList<String> lIdArrayTemp = lIdArray;
        if (lIdArrayTemp == null) {
            lIdArrayTemp = new ArrayList<>();
            lIdArray = lIdArrayTemp;
        }
        return lIdArrayTemp;
    }

    /**
     * Grouped ids used as request parameters; it is final, so clearLOrderMsg empties it instead of
     * replacing it.
     */
    private final Map<String, ArrayList<String>> lIdParamsMap = new HashMap<>();

    public Map<String, ArrayList<String>> getlIdParamsMap() {
        return lIdParamsMap;
    }

    /**
     * Nulls both lists, which the getters then create again when needed.
     */
    public void clearLOrderMsg() {
        lOrderModels = null;
        lIdArray = null;
        lIdParamsMap.clear();
    }
}
