/*
 * Builds the request body for hanging an allocation order. The static factory copies the owner,
 * warehouse, order-number, remark and confirm values from a CreateAllocateRequestModel, one field
 * at a time.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.util.List;

public class AllocateHangRequestModel {
    public String hangOrderType="AllocateInout";
    public String outCoId;
    public String inWmsCoId;
    public String wmsCoId;
    public String OwnerCoId;
    public String ioId;
    public String Remark;
    public String IsConfirm;
    public String hangId;
    public List<SkuCheckModel> items;
    public String inWhId="1";
    public String outWhId="1";
    public String ExcuteConfirming="true";

    /**
     * Both wmsCoId and outCoId take OutCoId, and inWmsCoId takes InCoId. items and hangId are not
     * copied and stay null. hangOrderType and ExcuteConfirming keep their defaults.
     */
    public static AllocateHangRequestModel getRequestModel(CreateAllocateRequestModel requestModel) {
        AllocateHangRequestModel hangModel=new AllocateHangRequestModel();
        hangModel.inWmsCoId=requestModel.InCoId;
        hangModel.outCoId=requestModel.OutCoId;
        hangModel.inWhId=requestModel.InWhId;
        hangModel.outWhId=requestModel.OutWhId;
        hangModel.wmsCoId=requestModel.OutCoId;
        hangModel.OwnerCoId=requestModel.OwnerCoId;
        hangModel.ioId=requestModel.ioId;
        hangModel.Remark=requestModel.Remark;
        hangModel.IsConfirm=requestModel.IsConfirm;
        return hangModel;
    }
}
