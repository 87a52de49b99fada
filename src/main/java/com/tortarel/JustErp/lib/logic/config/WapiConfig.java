package com.tortarel.JustErp.lib.logic.config;

public class WapiConfig {
    /***
     * 登录
     */


    public final static String AllowReturnValueNull = "#isAllowReturnValue=true";
    public final static String APP_USER_LOGIN = "/app/user/login.aspx";


    public final static String APP_CALCDRP_URL = "/app/storefront/bill/Pay.aspx";

    /***
     * 盘点
     */
    public final static String APP_SCM_SC_STORESC = "/app/scm/SC/StoreSc.aspx";
    public final static String APP_SCM_SC_SCPRINT = "/app/scm/SC/SCPrint.aspx";
    public final static String APP_ORDER_ORDER_SPLIT = "/app/order/order/split.aspx";
    /***
     * 合流
     */
    public final static String APP_WMS_COMBINE = "/app/wms/Combine.aspx";

    public final static String JHT_COMBINE = "/jht/combine.aspx";

    /***
     * 配货
     */
    public final static String JHT_ALLOCATE = "/jht/webapi/allocate.aspx";
    public final static String JHT_GOODSHAND = "/jht/webapi/goodshand.aspx";
    public final static String JHT_INOUT = "/jht/webapi/inout.aspx";
    public final static String JHT_LOGISTICSHAND = "/jht/webapi/logisticshand.aspx";
    public final static String JHT_REPORT = "/jht/webapi/report.aspx";
    public final static String JHT_REPORTNEW = "/jht/webapi/reportnew.aspx";
    public final static String JHT_SMS = "/jht/webApi/sms.aspx";
    public final static String JHT_TRANSFER = "/jht/webapi/transfer.aspx";
    public final static String JHT_WEBAPI_BASECATEGORY = "/Jht/webapi/BaseCategory.aspx";
    public final static String JHT_WEBAPI_CODE = "/jht/webapi/code.aspx";
    public final static String JHT_WEBAPI_FUND = "/jht/webapi/Fund.aspx";
    public final static String JHT_WEBAPI_ITEM = "/jht/webapi/item.aspx";
    public final static String JHT_WEBAPI_LOGIN = "/jht/webapi/login.aspx";
    public final static String JHT_WEBAPI_MENU = "/jht/webapi/menu.aspx";
    public final static String JHT_WEBAPI_ShareProxy = "/jht/webapi/shareproxy.aspx";
    public final static String JHT_WEBAPI_PINTER = "/jht/webApi/printer.aspx" + AllowReturnValueNull;
    public final static String JHT_WEBAPI_PURCHASE_ORDER = "/jht/webapi/purchaseorder.aspx";
    public final static String JHT_WEBAPI_SALEORDER = "/jht/webapi/saleorder.aspx";
    public final static String JHT_WEBAPI_USER = "/jht/webapi/user.aspx";
    public final static String JHT_WEBAPI_WAREHOUSE = "/Jht/WebApi/Warehouse.aspx";
    public final static String JHT_API_SALEORDER = "/jht/api/saleorder.aspx#isNewApi=true";

    /***
     * 入库
     */
    public final static String APP_WMS_INCOUNT_INCOUNT = "/app/wms/InCount/InCount.aspx";
    public final static String APP_WMS_PRINT_EXPRESSPRINT = "/app/wms/print/ExpressPrint.aspx";
    public final static String APP_STOREFRONT_BILL_SALE_NEW = "/app/storefront/bill/sale_new.aspx";
    public final static String STOREFRONT_SUPPLIER_BILL_URL = "/app/storefront/bill/sale_new.aspx";

    public final static String MOBILE_NEW_MSG_URL = "/jht/webapi/msg.aspx";
    public final static String MOBILE_SERVICE_WMS_SETBINS = "/mobile/service/wms/SetBins.aspx";
    public final static String MOBILE_SERVICE_BASE_COMMON = "/mobile/service/base/common.aspx";
    public final static String MOBILE_SERVICE_BASE_CONFIG = "/mobile/service/base/config.aspx";
    public final static String MOBILE_SERVICE_INVENTORY_INVENTORY = "/mobile/service/inventory/inventory.aspx";
    public final static String APP_WMS_OUTCOUNT_OUTCOUNT = "/app/wms/OutCount/OutCount.aspx";
    public final static String APP_WMS_PACK_MOVEPACK = "/app/wms/Pack/MovePack.aspx";
    public final static String APP_WMS_OTHERINOUT_OTHERINCOUNT = "/app/wms/OtherInOut/OtherInCount.aspx";

    /***
     * 商品
     */
    public final static String M_Save_BINS = "Save";
    public final static String M_InCount = "InCount";
    public final static String M_CUSTOMERLIST = "CustomerList";
    public final static String M_WAIVERSIGN = "WaiverSign";

    public final static String M_Get_Supplier_Item_Skus = "GetSupplierItemSkus";

    /***
     * 配货
     */
    public final static String M_Get_DrpItemRule = "GetDrpItemRule";
    public final static String M_Remove_DrpItemRule = "RemoveDrpItemRule";

    /***
     * 功能权限
     */
    public final static String M_GET_LoadScRoleMenu = "LoadScRoleMenu";
    public final static String M_GET_SaveRoleMenu = "SaveRoleMenu";
    public final static String M_GET_LoadUserMenu = "LoadUserMenu";
    public final static String M_GET_SaveUserMenu = "SaveUserMenu";
    /***
     * 标签模板
     */
    public final static String M_GET_Templates = "GetTemplates";
    public final static String M_GET_Load_AdminTemplates = "LoadAdminTemplates";
    public final static String M_Edit_Template = "EditTemplate";
    public final static String M_Save_Template = "SaveTemplate";
    public final static String M_GET_LoadPrint_Templates = "LoadPrintTemplates";


    /***
     * 拣货打包
     */
    public final static String M_PICK_ORDER = "BeginPickOrder";
    public final static String M_EndPickOrder = "EndPickOrder";
    public final static String M_EndPickOrderV2 = "EndPickOrderV2";
    public final static String M_DELETEORDERITEM = "DeleteOrderItem";
    public final static String M_UN_PICK_ORDER = "UnPickOrder";
    public final static String M_LOADFULLORDER = "LoadFullOrder";
    public final static String M_SIGNBYAR = "SignByAr";
    public final static String M_LOADSIGNSALEOUT = "LoadSignSaleOut";
    public final static String M_LOADPAYMENT = "LoadPayment";
    public final static String M_SETPAYMENT = "SetPayment";

    public final static String M_LOADCOMPANYPAYMENT = "LoadCompanyPayment";
    public final static String M_DELPAYMENT = "DelPayment";
    public final static String M_CREATEPAYINFO = "CreatePayInfo";

    public final static String M_LOAD_USERS = "LoadUsers";
    public final static String M_GET_DEFAULPROPERTIES = "DefaulProperties";
    public final static String M_BINDPAYMENT = "BindPayment";
    public final static String M_GETFUNDRULE = "GetFundRule";
    public final static String M_CONFIRMCHECKOUT_ORDER = "ConfirmCheckout";
    public final static String M_SETPURCHASENODE = "SetPurchaseNode";
    public final static String M_GETPURCHASENODE = "GetPurchaseNode";
    public final static String M_LoadSkuInfo = "LoadSkuInfo";
    public final static String M_AutoLoadSkuInfo = "AutoLoadSkuInfo";
    public final static String M_GetSkuPackInfo = "GetSkuPackInfo";
    public final static String M_GetPackInfo = "GetPackInfo"; //包材
    public final static String M_HANGLIST = "HangList";
    public final static String M_HANG_CHECKOUT = "HangCheckout";
    public final static String M_REMOVE_HANG = "RemoveHang";
    public final static String M_LOADHANG = "LoadHang";
    public final static String M_LoadFullOrderDetail = "LoadFullOrderDetail";
    public final static String M_Set_SplitOrder = "SetSplitOrder";
    public final static String M_Allow_SplitOrder = "GetAllowSplitOrder";
    public final static String M_ConfirmCheckOutTackPay = "ConfirmCheckOutTackPay";
    public final static String M_ModifyOrderRemark = "ModifyOrderRemark";
    public final static String M_GetVersionPrice = "GetVersionPrice";
    public final static String M_SetListLabels = "SetListLabels";
    public final static String M_GetListLabels = "GetListLabels";
    public final static String M_Save_ORDER_LABEL = "SetJhtUserOrderLabels";
    public final static String M_GET_ORDER_LABEL = "GetJhtUserOrderLabels";
    public final static String M_GetSettlementCalcArInfo = "GetSettlementCalcArInfo";
    public final static String M_GetIsSettlementCalcAr = "GetIsSettlementCalcAr";
    public final static String M_SetSettlementCalcArInfo = "SetSettlementCalcArInfo";
    public final static String M_CancelOrder = "CancelOrder";
    public final static String M_GetPrintIp = "GetPrintIp";
    public final static String M_SavePrintTmp = "SavePrintTmp";
    public final static String M_SearchPrintTmp = "SearchPrintTmp";
    public final static String M_ItemLabelCommand = "ItemLabelCommand";
    /**
     * 预约出货状态
     */
    public final static String M_SetCustomerStatus = "SetCustomerStatus";
    public final static String M_GetEditSentOrder = "GetEditSentOrder";
    public final static String M_SetEditSentOrder = "SetEditSentOrder";
    public final static String M_SetJhtChooseCusType = "SetJhtChooseCusType";
    public final static String M_LoadDeliveryIO = "LoadDeliveryIO";

    /**
     * 支付方式
     */
    public final static String M_GetPayment = "GetPayment";
    public final static String M_GetPayees = "GetPayees";
    public final static String M_SetAutoChooseAnoner = "SetAutoChooseAnoner";

    /**
     * 批发付款
     */
    public final static String M_GetBindJhtShops = "GetBindJhtShops";

    /***
     * 预约退货
     */
    public final static String M_LoadGoodsHand = "LoadGoodsHand";
    public final static String M_CreatePayAccount = "CreatePayAccount";
    public final static String M_GetCompanyPayment = "GetCompanyPayment";


    /***
     * 验货
     */
    public final static String M_GetJhtLogistics = "GetJhtLogistics";
    public final static String M_LoadPrintConfig = "LoadPrintConfig";
    public final static String M_SaveJhtLogistics = "SaveJhtLogistics";

    //通知
    public final static String M_LaunchWithdraw = "LaunchWithdraw";

    /***
     * 商品智能权
     * 保存商品智能权限状态
     */
    public final static String M_SAVE_PRICE_REVISE_RULE = "SavePriceReviseRule";
    public final static String M_SAVE_ITEM_DISPLAY_RULE = "SaveItemDisplayRule";
    public final static String M_SAVE_ITEM_PRICE_CHANGE_RULE = "SaveCheckoutRule";
    public final static String M_SAVE_ITEM_PROPERTIES = "SaveItemProperties";
    public final static String M_SAVE_DRP_ITEM_RULE = "SaveDrpItemRule";
    public final static String M_SAVE_SKUID_RULE = "SaveSkuidRule";
    public final static String M_SET_SKUBINDING = "SetSkuBinding";


    /**
     * 获取商品智能权
     */

    public final static String M_GET_PRICE_REVISE_RULE = "GetPriceReviseRule";
    public final static String M_GET_ITEM_DISPLAY_RULE = "GetItemDisplayRule";
    public final static String M_GET_ITEM_PRICE_CHANGE_RULE = "GetCheckoutRule";
    public final static String M_GET_ITEM_PROPERTIES = "GetItemProperties";
    public final static String M_GET_DRP_ITEM_RULE = "GetDrpItemRule";
    public final static String M_GET_SKUID_RULE = "GetSkuidRule";
    public final static String M_GET_SKUBOUNDBIN = "GetSkuBoundBin";

    public final static String M_LoadCategoryTreeForApp = "LoadCategoryTreeForApp";
    public final static String M_GET_CONTRACTS = "GetContracts";
    public final static String M_GET_USERS = "GetUsers";
    public final static String M_GET_DRPLIST = "DrpList";
    public final static String M_GET_GetDrpAmount = "GetDrpAmount";
    public final static String M_GET_DrpListWithFlag = "GetDrpListWithFlag";
    public final static String M_GET_EditDrp = "EditDrp";
    public final static String M_GET_SaveDrpPay = "SaveDrpPay";
    public final static String M_GET_SaveDrp = "SaveDrp";
    public final static String M_DrpReport = "DrpReport";
    public final static String M_CREATE_PURCHASER = "CreatePurchaser";
    public final static String M_MODIFY_PURCHASER = "ModifyPurchaser";
    public final static String M_SAVEPURCHASER = "SavePurchaser";
    public final static String M_CREATE_SUPPLIER = "CreateSupplier";
    public final static String M_MODIFY_SUPPLIER = "ModifySupplier";
    public final static String M_LoadPackInfo = "LoadPackInfo";
    public final static String M_MoveToBin = "MoveToBin";
    public final static String M_BindCloudPrinter = "BindCloudPrinter";
    public final static String M_GetAppConfig = "GetAppConfig";
    public final static String M_LoadSettings = "LoadSettings";
    public final static String M_SaveSettings = "SaveSettings";
    public final static String M_LoadUserPrintType = "LoadUserPrintType";
    public final static String M_LoadUserPrintAndConfig = "LoadUserPrintAndConfig";
    public final static String M_LoadUserPrinters = "LoadUserPrinters";
    public final static String M_GET_Printers = "GetPrinters";
    public final static String M_NewOtherInJSON = "NewOtherInJSON";
    public final static String M_SaveLogisticsHand = "SaveLogisticsHand";
    public final static String M_LoadAllocateOut = "LoadAllocateOut";
    public final static String M_WritePurchaseFund = "WritePurchaseFund";
    public final static String M_SaveItemRule = "SaveItemRule";
    public final static String M_LoadWarehouse = "LoadWarehouse";
    public final static String M_SaveFastPrintSettings = "SaveFastPrintSettings";
    public final static String M_GetFeeStandard = "GetFeeStandard";
    public final static String M_GetSku = "GetSku";
    public final static String M_CreateTransfer = "CreateTransfer";
    public final static String M_SaveItemMoreWarehouse = "SaveItemMoreWarehouse";
    public final static String M_Bind_MultipleWarehouse = "BindMultipleWarehouse";
    public final static String M_GET_ITEMSKUS_NOSTOCK = "GetItemSkusNoStock";
    public final static String M_Get_Item = "GetItem";
    public final static String M_GetItemFillWarehouseStock = "GetItemFillWarehouseStock";
    public final static String M_SaveItem = "SaveItem";
    public final static String M_Get_ItemSkus = "GetItemSkus";
    public final static String M_Get_Skus = "GetSkus";
    public final static String M_LOAD_SKUSBYIIDS = "GetItemSkuIdsByItemIds";
    public final static String M_Get_Page_Item = "GetPageItem";
    public final static String M_Search_SkuPage = "SearchSkuPage";
    public final static String M_GET_SKU_BIN_PAGE = "GetSkuBinPage";
    public final static String M_DELETES_BINS = "Deletes";
    public final static String M_GET_BINS = "GetBins";
    public final static String M_GET_ALLOWVIEWCOSTPRICE = "GetShowCostPrice";
    public final static String M_ITEMS_BIND_SUPPLIER = "ItemsBindSupplier";

    /***
     * 供应链--业务助手
     */
    public final static String M_GetStatisticsItemWithStock = "GetStatisticsItemWithStock";
    public final static String M_GetGoodSaleReportPage = "GetGoodSaleReportPage";
    public final static String M_GOODS_SALE_REPORT = "GoodSaleReport";
    public final static String M_ItemAnalysisReport = "ItemAnalysisReport";
    public final static String M_BusinessAnalysisReport = "BusinessAnalysisReport";
    public final static String M_PayReport = "PayReport";
    public final static String M_PayAnalysisReport = "PayAnalysisReport";
    public final static String M_CreatorAnalysisReport = "CreatorAnalysisReport";
    public final static String M_DaliyNetIncome = "DaliyNetIncome";
}
