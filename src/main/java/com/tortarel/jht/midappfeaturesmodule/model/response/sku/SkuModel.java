/*
 * Holds one SKU line as the server returns it: identity, prices, specs and several kinds of stock
 * quantity, for a single warehouse or company-wide. Which stock figure counts as "the" stock
 * depends on two things. The first is the global BillingDataManager order type. The second is the
 * showStockType label. getStockQty and setStockQty apply that routing, while getTypeStockQty takes
 * the label as a parameter and ignores the order type. clone copies the nested stock, quantity-map
 * and price collections, so a cloned line can be edited without touching the original's copies.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SkuModel implements Serializable, Cloneable {


    public String companyWHQty;//公司总实际库存
    public String companyOrderAble;//公司总可售库存
    public String lockOrderable;//本仓库的公有库存


    public String diffQty;    //组合装明细里的总数量
    public ArrayList<String> packQtyList; //组合装 小条码的总数 列表
    public String packQty;      //组合装 小条码的总数

    public ArrayList<StockModel> qtyMp;//不同仓库的该sku的库存情况
    public HashMap<String, String> qtyMap;//判断该明细是否超标判断 常用的有 qtyMap["item_qty"] 扫码库存不足、qtyMap["real_qty"] 实际库存、qtyMap["usable_qty"] 可用库存等
    public String perUnit;//转换率  多单位
    public boolean hasSize;//规格是否可操作
    public boolean isMatchSku;//当前sku是否匹配
    public boolean isCopyPurchaseSku = false;    //加采购单货品时，菜单中选择复制商品
    public String salePrice;
    public String saleAmount;
    public String skuCode = "";
    public String id;//条码ID
    public String skuId;
    public String skuType;
    public String shopSkuId;//商品skuid
    public String propertiesValue;

    public String category = "";

    /**
     * hp的 顾客管理 sku数据模拟数据
     */
    public String oskuId;
    public String shop_i_id;//商家编码
    public boolean isGift = false;//是否是赠品

    //  库存信息数据模拟
    public String stock;
    public String costPrice;//成本价
    public String costPriceOrigin;    // 协议库存成本价--- 未修改
    public String cusPrice;     //自定义价格


    public ArrayList<String> sizeList;    //  多规格 规格列表  GB/T416, MM/MS
    public String size;    //GB/T416, MM/MS
    public String perCarton;        // 1：原箱   未拆原箱；0： 非原箱   是真原箱
    public String color;
    public String lables;
    public String bin;
    public String supplierName = "";    //供应商名称
    public String supplierId = "";   //gearRequestDatas得到的（gearRequestDatas有的）
    public String basePrice;
    public String remark = "";
    public String qty = "";
    public String rQty;//入库未领用数量
    public String lastStockDate;//最后入库时间
    public String lastOrderPrice;//最后订货价
    public String lastCostPrice;//最后成本价
    public ArrayList<OtherPriceConfigModel> otherPrice;//其他价格
    public String autoid;
    public String iId;
    public String iOId;
    public String name;//商品名称
    public String pic;
    public String stockQty;//库存（当前仓库）
    public String fixedPriceDesc;               // 相对定价
    public String stockActualQty;
    public String stockAvailableQty;
    public int is_inwarehouse;    //t 接单并已入库组合装
    public boolean isSelected = false;//是否选中
    public String combineSkuId;//采购单转换为销售单, 组合装的，两明细分开，但skuId一样，sku重复

    public String skusn = "";//序列号

    public String price;//出入单价 修改后的
    public  String purchasePrice;//原采购价 原价
    public boolean notReturnSku = false; //采购单,wms的Sku没有, 不推给b页面, 判断流程
    /**
     * The order type comes first: a requisition always uses usableQty and a stocktake always uses
     * stockActualQty, whatever the label. Otherwise the label picks the field, and an unmatched
     * label, including null, falls back to stockQty. This method has no branch for the
     * usable-stock or in-transit labels, which getTypeStockQty handles.
     */
    public String getStockQty(){
        OrderType type = BillingDataManager.getInstance().orderType;
        if(type == OrderType.REQUISITION){
            return usableQty;
        }else if(type == OrderType.STOCKTAKING){
            return stockActualQty;
        }else if ("实际库存".equals(showStockType)) {
            return stockActualQty;
        }else if ("可售库存".equals(showStockType)) {
            return saleQty;
        }else if ("公有库存".equals(showStockType)) {
            return lockOrderable;
        }else if ("总实际".equals(showStockType)) {
            return companyWHQty;
        }else if ("总可售".equals(showStockType)) {
            return companyOrderAble;
        }
        return stockQty;
    }

    //总的  仓库sku的可售库存
    public String saleQty;
    /**
     * Maps an explicit label to its field without looking at the order type. For example, "采购在途"
     * returns purchaseQty, and any label not listed returns stockQty.
     */
    public String getTypeStockQty(String showType){
        if ("实际库存".equals(showType)) {
            return stockActualQty;
        }else if ("可用库存".equals(showType)) {
            return usableQty;
        }else if ("可售库存".equals(showType)) {
            return saleQty;
        }else if ("公有库存".equals(showType)) {
            return lockOrderable;
        }else if ("采购在途".equals(showType)) {
            return purchaseQty;
        }else if ("总实际".equals(showType)) {
            return companyWHQty;
        }else if ("总可售".equals(showType)){
            return companyOrderAble;

        }
        return stockQty;
    }
    /**
     * Routes the write by the same order-type-first rule as getStockQty. Labels not listed here,
     * and a null label, store the value in stockQty.
     */
    public void setStockQty(String qty){
        OrderType type = BillingDataManager.getInstance().orderType;
        if(type == OrderType.REQUISITION){
            usableQty = qty;
        }else if(type == OrderType.STOCKTAKING){
            stockActualQty = qty;
        }else if ("实际库存".equals(showStockType)){
            stockActualQty = qty;
        }else if ("可售库存".equals(showStockType)){
            saleQty = qty;
        }else if ("公有库存".equals(showStockType)){
            lockOrderable = qty;
        }else {
            stockQty = qty;
        }
    }

    //流通单据 可用库存
    public String usableQty;
    //采购在途
    public String purchaseQty;

    /**
     * Expected to hold one of the label strings compared in the stock accessors above. The literal
     * is always the receiver of equals, so a null label simply matches nothing.
     */
    public String showStockType;    //仓库库存类型

    /**
     * Object.clone gives a shallow copy, so the three collections are replaced here. Each
     * StockModel is cloned, the map is copied into a new HashMap, and each price entry is rebuilt
     * through its copy method from its own values. packQtyList and sizeList are not replaced, so
     * they stay shared with the original.
     */
    @Override
    public SkuModel clone() throws CloneNotSupportedException {
        SkuModel skuModel = (SkuModel) super.clone();

        if (qtyMp != null) {
            ArrayList<StockModel> r = new ArrayList<>();
            for (StockModel item : qtyMp) {
                r.add(item.clone());
            }
            skuModel.qtyMp = r;
        }
        if (qtyMap != null) {
            skuModel.qtyMap = new HashMap<>(qtyMap);
        }
        if (otherPrice != null) {
            ArrayList<OtherPriceConfigModel> r = new ArrayList<>();
            for (OtherPriceConfigModel item : otherPrice) {
                r.add(item.copy(item.getKey(), item.getName(), item.getAlias(), item.isShow(), item.getPrice(),item.getPriceRange()));
            }
            skuModel.otherPrice = r;
        }
        return skuModel;
    }


    public String showCombineSkuId;//组合装的SKUID(带==的SKUID)
    public String showCombineIId;
}
