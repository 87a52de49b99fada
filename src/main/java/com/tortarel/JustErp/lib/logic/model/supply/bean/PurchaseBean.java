package com.tortarel.JustErp.lib.logic.model.supply.bean;

import java.util.List;

/**
 * Public fields with no accessors; fastjson binds them by field name, so renaming a field breaks
 * parsing.
 */
public class PurchaseBean {
    public String po_id;// 采购单id
    public String sub_type;// 仓库id
    public String sub_type_name;// 仓库名字
    public String seller;// 联系供应商
    public String po_date;// 交货时间
    public String status;// 单据状态
    public String statusname;// 单据状态名称
    public String supplier_status;//供应商状态
    /**
     * Holds the status code as a string; status and statusname are kept in separate fields.
     */
    public String statusStr;//单据状态 1=新建;2=审核; 3=采购预入库；4=入库; 5=作废;
    public List<PurchaseItemBean> items;// 明细详情
}
