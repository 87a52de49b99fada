/*
 * One product row of an in/out report; its skus list holds nested rows of the same type and starts
 * empty rather than null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description : 商品流水实体
 */
public class InoutGoodsModel implements Serializable {
   public String iId = "";
   /**
    *skuID
    */
   public String skuId = "";
   public String name;
   public String pic = "";
   /**
    * 属性值
    */
   @SerializedName(value = "propertiesValue",alternate = {"propertiesvalue","PropertiesValue"})
   public String propertiesValue = "";
   public String oId;
   public String cusIdQty = "";
   public String cusName = "";
   public String cusId = "";
   public String warehouse;
   public String stockQty = "";
// 销售量吊牌销售金额
   public String saleQty = "";
// 出库量吊牌出库金额
   public String outQty = "";
// 缺货量
   public String lackQty = "";
//   采购量吊牌采购金额
   public String purchaseQty = "";
// 退货量退货金额
   public String returnQty;
   /**
    * From returnQty on, fields start null, while most fields above start as empty strings.
    */
   public String returnAmount;
   public String inQty;
   public String inAmount;
   public String outAmount;
   public String creatorName;
   public String shopName;
   public ArrayList<InoutGoodsModel> skus = new ArrayList<>();

}
