/*
 * Describes an allocation order to create. Its per-SKU lines come from static converters that turn
 * SkuCheckModel rows into quantity strings for create, update and create-or-update requests.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.util.List;

public class CreateAllocateRequestModel {
    public String OutCoId;//调出货主
    public String InCoId;//调入货主
    public String ioId;//调拨单号
    public String OutWhId="1";//调出仓库
    public String InWhId="1";//调入仓库
    public String Remark;//备注
    public String IsConfirm;//是否确认
    public String wmsCoId;
    public String OwnerCoId;


    public String ExcuteConfirming="true";
    public String hangOrderType="AllocateInout";

    public String hangId;// 挂单的ID

    public List<CreateAllocateParm> items;

    public static class CreateAllocateParm{
        public String SkuId;
        public String Qty="";
        public String RQty="";

        /**
         * Qty and RQty both get the string form of checkedQty, so a checked quantity of 3 sends
         * "3" in each.
         */
        public static CreateAllocateParm convertSkuCheckModel(SkuCheckModel skuCheckModel) {
            CreateAllocateParm parm= new CreateAllocateParm();
            parm.Qty=skuCheckModel.checkedQty+"";
            parm.RQty=skuCheckModel.checkedQty+"";
            parm.SkuId=skuCheckModel.skuId;
            return parm;
        }

        /**
         * When isZero is true, Qty copies rQty; otherwise it copies qty. RQty always copies rQty,
         * and values pass through as strings without conversion.
         */
        public static CreateAllocateParm convertSkuCheckModelForUpdate(SkuCheckModel skuCheckModel,boolean isZero) {
            CreateAllocateParm parm= new CreateAllocateParm();
            if (isZero){
                parm.Qty=skuCheckModel.rQty;
            }else {  parm.Qty=skuCheckModel.qty;
            }
            parm.RQty=skuCheckModel.rQty;
            parm.SkuId=skuCheckModel.skuId;
            return parm;
        }

        /**
         * A row whose ioiId is empty by StringUtil.isEmpty sends checkedQty as Qty, while a row
         * with an ioiId keeps its stored qty. RQty is always checkedQty.
         */
        public static CreateAllocateParm convertSkuCheckModelForCreateUpdate(SkuCheckModel skuCheckModel) {
            CreateAllocateParm parm= new CreateAllocateParm();
            parm.Qty= StringUtil.isEmpty(skuCheckModel.ioiId)?skuCheckModel.checkedQty+"":skuCheckModel.qty;
            parm.RQty=skuCheckModel.checkedQty+"";
            parm.SkuId=skuCheckModel.skuId;
            return parm;
        }
    }

}
