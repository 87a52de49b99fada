package com.tortarel.juhuotong.speed.ui;

import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.ALLOCATION_ORDER;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.INOUT_ORDER;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PAYMENT_VOUCHER;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PRINT_HANDOVER;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PRINT_STATEMENTS;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PRINT_SUPPLIERSTATEMENT;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PURCHASER_ITEMSKU;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.RECEIPT_VOUCHER;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.SALE;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.SETTLEMENT;
import static com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.TAGS;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.event.MessageEvent;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.BalanceChangeListActivity;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.address.activity.AddressListActivity;
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EmptyActivity extends BaseActivity {

    /**
     * Request code for the goods/SKU picker; onActivityResult matches it to forward the chosen id.
     */
    public int REQUEST_CHOOSE_GOODS = 11;
    /**
     * Replaced by a new instance at the start of each share method, so it only holds the most
     * recent share.
     */
    private WechatShareManager mShareManager;
    /**
     * Saved by the "PrintAllType" case so the handover print can reuse the same in/out order id
     * once the first print finishes.
     */
    private String mIo_id = "";
    /**
     * Warehouse company id saved together with mIo_id; handleOrder has a local of the same name,
     * so it writes this field through this.wms_co_id.
     */
    private String wms_co_id = "";
    /**
     * True only between a "PrintAllType" request and the first INOUT_ORDER broadcast; handleOrder
     * clears it on every call so a stale chain never triggers a handover print.
     */
    private boolean mIsPrintInoutAndHandoverOrder = false;



    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A touch anywhere on the root content closes the screen, and returning true consumes the
        // event; this is the only exit for cases that neither finish nor wait for a broadcast.
        findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // Without a type there is nothing to dispatch; the activity stays open until touched.
        if (type == null) {
            return;
        }
        String jsonStr = intent.getStringExtra("json");
        if (jsonStr == null) {
            return;
        }
        // Parsed once and shared by every case; several cases test it for null before reading
        // keys.
        JSONObject jsonobj = JSON.parseObject(jsonStr);
        switch (type) {
            case "jht://UpdateCompanyMinStocK":
                if (jsonobj != null && jsonobj.containsKey("companyMinStock")) {
                    // The stock value is passed on as the raw string from the payload, with no
                    // parsing here.
                    UserConfigManager.updateCompanyMinStock(jsonobj.getString("companyMinStock"));
                }
                break;

            //清账分享
            case "jht://share-settlement":
                doQingzhangShare(jsonobj);
                break;

            //对账单/订单分享
            case "jht://ordershare":
                doShare(jsonobj);
                break;
            //商家进度分享
            case "jht://purchaseractionshare":
                sharePurchaser(jsonobj);
                break;


            //采购商发起操作
            case "jht://operating":
                //在此处理订单中长按菜单
                handleOrder(jsonobj);
                break;
            //从下单页面到商品列表页面进行选择商品或sku
            case "jht://selectitemsku":
                // The picker's answer comes back through onActivityResult, which sets result -4
                // and finishes.
                startActivityForResult(new Intent(this, ChooseGoodsOrSkuActivity.class), REQUEST_CHOOSE_GOODS);
                break;
            case "jht://LongPressSharePrint":
                // Only opens the printer chooser; the print broadcasts that follow close the
                // activity.
                showPrinters(SETTLEMENT);
                break;
            case "jht://shareprint":
                // The test runs on the raw JSON text, so "paymentVoucher" anywhere in it, as a key
                // or inside a value, selects the voucher branch.
                if (jsonStr.contains("paymentVoucher")) {
                    //detail:paymentVoucher
                    JSONArray ids = jsonobj.getJSONArray("ids");
                    // Without an "ids" array nothing is printed and nothing finishes the activity.
                    if (ids != null) {
                        PrintManager printManager = new PrintManager(this, PAYMENT_VOUCHER);
                        JSONObject printJobj = new JSONObject();
                        printJobj.put("ids", ids);
                        printManager.print(printJobj);
                    }
                } else {
                    //客户详情：客户对账单
                    PrintManager printManager = new PrintManager(this, SETTLEMENT);
                    JSONObject printJobj = new JSONObject();
                    // The whole payload is nested under "data" for the settlement print.
                    printJobj.put("data", jsonobj);
                    printManager.print(printJobj);
                }
                break;
            case "jht://supplierprint":

                showPrinters(PAYMENT_VOUCHER);
                break;

            case "jht://updatepolicy":
                //价格密码的缓存也需要及时更新
                PricePwdCheckHelper.getInstance().clear();
                if (jsonobj != null && jsonobj.containsKey("paramdata")) {
                    // "paramdata" holds a JSON document as a string, so it is parsed a second
                    // time; each flag below is written only when its key is present, and absent
                    // keys keep their stored values.
                    JSONObject jsondata = JSON.parseObject(jsonobj.getString("paramdata"));
                    if (jsondata != null && jsondata.containsKey("enable_pick_changesku")) {
                        UserConfigManager.updateEnablePickChangeSku(jsondata.getBoolean("enable_pick_changesku"));
                    }
                    //系统日期
                    if (jsondata != null && jsondata.containsKey("enable_order_date")) {
                        UserConfigManager.updateEnableOrderDate(jsondata.getBoolean("enable_order_date"));
                    }
                    //订单时间设置
                    if (jsondata != null && jsondata.containsKey("is_custom_paydate")) {
                        UserConfigManager.updateIsCustomPayDate(jsondata.getBoolean("is_custom_paydate"));
                    }
                    //仓库显示归属
                    if (jsondata != null && jsondata.containsKey("show_owner")) {
                        UserConfigManager.updateIsShowOwner(jsondata.getBoolean("show_owner"));
                    }

                    if (jsondata != null && jsondata.containsKey("take_all")) {
                        UserConfigManager.updateIsTakeAll(jsondata.getBoolean("take_all"));
                    }

                    if (jsondata != null && jsondata.containsKey("enable_up_collection_files")) {
                        UserConfigManager.updateEnableUpCollectionFiles(jsondata.getBoolean("enable_up_collection_files"));
                    }
                }
                // Finishes whether or not any setting changed.
                finish();
                break;
            case "jht://msgswitch":
                //开关消息推送
                try {
                    // Parsed again from the raw string rather than reusing jsonobj, inside the
                    // try.
                    JSONObject jsonobj2 = JSON.parseObject(jsonStr);
                    UserConfigManager.updateEnableMobileMessage(jsonobj2.getBoolean("enabled"));
                    // getBoolean returns a Boolean; if "enabled" is absent, unboxing here throws,
                    // the catch swallows it and finish below is skipped.
                    boolean enabled = jsonobj2.getBoolean("enabled");
                    // Turning messages off while the billing order type is CHECKGOODS broadcasts
                    // "change_ordertype" so listeners can leave that mode.
                    if (!enabled && BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
                        LocalBroadcasts.sendLocalBroadcast("change_ordertype");
                    }
                    finish();
                } catch (Exception ex) {
                }
                break;

            case "jht://Logout":
                boolean isExpire = false;
                if (jsonobj != null && jsonobj.containsKey("msg") && !StringUtil.isEmpty(jsonobj.getString("msg"))) {
                    // Only the exact string "1" counts as expiry; any other non-empty msg, or a
                    // missing one, gives false and the other toast text.
                    isExpire = TextUtils.equals("1", jsonobj.getString("msg"));
                }
                goToLogin(isExpire);
                break;
            case "jht://customer/balancedetail":
                //账户余额
                if (jsonobj != null && jsonobj.containsKey("drp_co_id")) {
                    // The customer id from "drp_co_id" is passed as "cusId"; without that key the
                    // activity is not finished.
                    Intent intent2 = new Intent(this, BalanceChangeListActivity.class);
                    intent2.putExtra("cusId", jsonobj.getString("drp_co_id"));
                    startActivity(intent2);
                    finish();
                }
                break;

            case "jht://PcPrint":
                showToast("功能已经移除 08/14");
                finish();
                break;
            case "jht://order/detail":

                if (jsonobj != null && jsonobj.containsKey("oid")) {
                    // The order screen opens only when "oid" is present, but the activity finishes
                    // either way.
                    OrderDetailActivity.startActivity(this, jsonobj.getString("oid"));
                }
                finish();

                break;
            case "jht://clearaccountsuccess":
                // Refreshes both the settlement list and the order list before returning result
                // -3; the activity is not finished here.
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_QKQS_REFRESH);
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                setResult(-3);
                break;
            case "jht://success":
                // A missing "from" simply does not match.
                if ("ArreasCalc".equals(jsonobj.getString("from"))) {
                    if (jsonobj.containsKey("data")) {
                        // The stored flag changes only when "from" is "ArreasCalc" and a "data"
                        // key exists; the activity finishes in every case.
                        UserConfigManager.updateIsPurchasePushCalcAr(jsonobj.getBoolean("data"));
                    }
                }
                finish();
                break;
            default://做收集
                // Unknown types are reported as a caught exception carrying the type and raw JSON,
                // and the activity stays open.
                CrashReport.postCatchedException(new Throwable("EmptyActivity未知类型type：type=" + type + "；json=" + jsonStr));
                break;
        }
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Subscribed actions come from provideBroadcastActions; any of them ends here in finish
        // unless the chained handover print starts.
        super.onReceiveBroadcast(action, intent);
        if (intent != null) {
            // The sender tags the broadcast with the PrintTypeEnum that just completed; a missing
            // extra gives null and falls through to finish.
            PrintTypeEnum type = (PrintTypeEnum) intent.getSerializableExtra("type");

            if (type != null) {
                if (type == INOUT_ORDER) {//当前需要打印的是出入库单
                    if (mIsPrintInoutAndHandoverOrder) {//需要同时打印交接单时，出入库单打印完毕，当即将打印交接单
                        // Cleared before the handover print starts so its own completion
                        // broadcast, tagged PRINT_HANDOVER, reaches finish.
                        mIsPrintInoutAndHandoverOrder = false;
                        PrintManager printManager = new PrintManager(this, PRINT_HANDOVER);

                        // Reuses the ids stored by "PrintAllType" in handleOrder.
                        printManager.printOrder(mIo_id, wms_co_id);

                        return;//return掉不finishmidserver，让打印完成时再finishmidserver。不用给midserver集成出入库单
                    }
                }
            }
        }
        finish();
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Keeps the base class actions and adds the two print actions; a null or empty base array
        // yields just those two.
        String[] rawArray = super.provideBroadcastActions();

        List<String> mList = new ArrayList<>();
        if (rawArray != null && rawArray.length > 0) {
            Collections.addAll(mList, rawArray);
        }
        mList.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        mList.add(ActionConstant.ACTION_PRINT_OVER);
        return mList.toArray(new String[mList.size()]);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all work is done directly in this activity.
        return null;
    }


    /**
     * 订单长按操作
     */
    private void handleOrder(JSONObject jsonobj) {
        // A payload without "type" does nothing, so only a touch closes the activity.
        if (jsonobj == null || !jsonobj.containsKey("type")) {
            return;
        }

        // Ids default to empty strings, so print calls receive "" rather than null when a key is
        // absent.
        String o_id = "";
        String io_id = "";
        String wms_co_id = "";
        String type = "";

        if (jsonobj.containsKey("o_id")) {
            o_id = jsonobj.getString("o_id");
        }
        if (jsonobj.containsKey("io_id")) {
            io_id = jsonobj.getString("io_id");
        }
        if (jsonobj.containsKey("wms_co_id")) {
            wms_co_id = jsonobj.getString("wms_co_id");
        }
        type = jsonobj.getString("type");
        mIsPrintInoutAndHandoverOrder = false;
        // Unlisted types fall through without finishing the activity.
        switch (jsonobj.getString("type")) {
            case "PrintStatements":
                //打印对账单
                new PrintManager(this, PRINT_STATEMENTS).printStatements(jsonobj);
                break;
            case "OrderListReload":
                //刷新订单列表
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                finish();
                break;
            case "OrderLongpress": //长按订单选择打印
                // Each "LongPress…"/"…Longpress" case only shows the printer chooser for its print
                // type; the print broadcasts then close the activity.
                showPrinters(SALE);
                break;
            case "PrintSalesOrder": //打印销售单
                new PrintManager(this, SALE).printOrder(o_id);
                break;
            case "StatementsLongpress": //长按订单对账单后，弹出云打印机长按选择窗口
                showPrinters(PRINT_STATEMENTS);
                break;

            case "Share-SaleOrder-Receipt": // 销售单-》分享收款成功
                // Opens a dialog to share a payment-received receipt for the order id.
                getShareUrl2(o_id);
                break;
            case "PrintSupplierStatement": // 供应商清账订单对账单(menu)
                // Renames keys by text replacement over the whole serialized object, e.g.
                // {"begin_date":"X","drp_co_id":"C"} becomes {"beginDate":"X","cusId":"C"};
                // matching text inside values is replaced too.
                JSONObject object = JSONObject.parseObject(jsonobj.toJSONString()
                                                                  .replace("end_date", "endDate")
                                                                  .replace("begin_date", "beginDate")
                                                                  .replace("drp_co_id", "cusId"));
                new PrintManager(this, PRINT_SUPPLIERSTATEMENT).printStatements(object);
                break;
            case "LongPressSupplierStatementPrint":// 供应商清账订单对账单菜单
                showPrinters(PRINT_SUPPLIERSTATEMENT);
                break;
            case "PrintAllocateOrder": // 清账订单中打印调拨单
                new PrintManager(this, ALLOCATION_ORDER).printOrder(io_id);
                break;
            case "PurchaserBarcordLongpress": //采购商打印标签选择菜单
                showPrinters(PURCHASER_ITEMSKU);
                break;
            case "PrintAllType": //  打印所有单据
                // Set before starting the first print so onReceiveBroadcast sees it when the
                // INOUT_ORDER broadcast arrives.
                mIsPrintInoutAndHandoverOrder = true;
                new PrintManager(this, INOUT_ORDER).printOrder(io_id, wms_co_id);
                // Stored after the print call because the handover print runs later from
                // onReceiveBroadcast.
                this.mIo_id = io_id;
                this.wms_co_id = wms_co_id;
                // Returns rather than breaks, so the activity is left open until the print chain
                // completes.
                return;//return掉不finishmidserver，让打印完成时再finishmidserver。不用给midserver集成出入库单
            case "LongPressPrintAllocateOrder": //  清账订单中打印调拨单菜单
                showPrinters(ALLOCATION_ORDER);
                break;
            case "PrintInOutOrder":
                //打印出入库单
                new PrintManager(this, INOUT_ORDER).printOrder(io_id, wms_co_id);
                break;
            case "LongPressPrintInOutOrder": //打印出入库单菜单
                showPrinters(INOUT_ORDER);
                break;
            case "LongPressPrintHandoverOrder": //打印交接单菜单
                showPrinters(PRINT_HANDOVER);
                break;
            case "PrintHandoverOrder":
                //打印交接单
                new PrintManager(this, PRINT_HANDOVER).printOrder(io_id, wms_co_id);
                break;
            case "LongPressPurchaserPrint":
                showPrinters(SETTLEMENT);
                break;
            case "Address":
                if (jsonobj.containsKey("co_id")) {
                    startAddressListIntent(jsonobj.getString("co_id"));
                }
                break;
            case "PrintCertificateReceipts":
                //消费凭证订单
                new PrintManager(this, RECEIPT_VOUCHER).printOrder(jsonobj.getString("pay_id"));
                break;
            case "LongPressSupplierPrint":
                //供应商打印选择菜单
                showPrinters(PAYMENT_VOUCHER);
                break;
            case "CertificateReceiptsLongpress":
                //消费凭证打印选择菜单
                showPrinters(RECEIPT_VOUCHER);
                break;
            case "BarcordLongpress":
                //打印标签菜单
                showPrinters(TAGS);
                break;
            case "PrintBarcode":
                //打印标签
                String datas = jsonobj.getString("datas");
                // Only the quoted key "qty" is renamed, e.g. [{"sku_id":"S","qty":2}] becomes
                // [{"sku_id":"S","copies":2}]; a null "datas" stays null.
                datas = datas == null ? null : datas.replace("\"qty\"", "\"copies\"");
                // The empty check runs after replace and also covers a missing "datas" key.
                if (!StringUtil.isEmpty(datas)) {
                    // The renamed array goes under "skus" for the tag print, and a usage event
                    // follows only when something was sent.
                    JSONArray array = JSON.parseArray(datas);
                    PrintManager printManager = new PrintManager(this, TAGS);
                    JSONObject obj = new JSONObject();
                    obj.put("skus", array);
                    printManager.print(obj);
                    UMengEvent.addPrintTagsEvent(this, "单据详情我的");
                }
                break;
            case "PrintPurchaserBarcode":
                //打印采购商标签
                new PrintManager(this, PURCHASER_ITEMSKU).printPurchaserBarCode(o_id);
                UMengEvent.addPrintTagsEvent(this, "单据详情采购商");
                break;
            case "print_setting_demo_page":
                //打开模板页面后退出本页面
                VersionDetailManager.gotoVersionDetailActivity(this, "自定义打印模板");
                finish();
                return;
            case "print_setting_save_success":
            case "print_cloudPrinter_save_success":
                MessageEvent messageEvent = new MessageEvent();
                // Subscribers tell this event apart by eventIndex alone; no other field is set.
                messageEvent.eventIndex = 80;
                EventBus.getDefault().post(messageEvent);
                // Sends result -3 to the caller before finishing, the same code used for a
                // successful clear-account.
                setResult(-3);
                finish();
                break;
        }
    }


    /**
     * 跳地址列表
     */
    private void startAddressListIntent(String coId) {
        // Opens the address list for the company with a fresh, empty AddressModel and then closes
        // this screen.
        AddressListActivity.startActivity(this, coId, false, new AddressModel());
        finish();
    }


    /**
     * 订单,对账单-分享功能
     */
    private void doShare(JSONObject jsonobj) {
        // The share methods never finish the activity themselves; it closes on touch.
        if (jsonobj == null) {
            return;
        }
        mShareManager = new WechatShareManager(this);

        String content = "";
        String title = "";
        WechatShareManager.ShareContentWebpage webpage;
        if (jsonobj.containsKey("type") &&
            jsonobj.getString("type").equals("StatementOrder")) {//对账单分享
            if (jsonobj.containsKey("begin_date") && !StringUtil.isEmpty(jsonobj.getString("begin_date"))) {
                content += jsonobj.getString("begin_date");
            }
            if (jsonobj.containsKey("end_date") && !StringUtil.isEmpty(jsonobj.getString("end_date"))) {
                // With begin "X" and end "Y" the content is "X 至\nY"; with only an end date it
                // starts with " 至\n".
                content += " 至\n" + jsonobj.getString("end_date");
            }
            title = "对账单";
        } else {//订单分享
            if (jsonobj.containsKey("l_id") && !StringUtil.isEmpty(jsonobj.getString("l_id"))) {
                // Each present, non-empty field adds one line, e.g. l_id "L1" and amount "12.5"
                // give "L1\n¥ 12.5\n" followed by the order date.
                content += jsonobj.getString("l_id") + "\n";
            }
            if (jsonobj.containsKey("order_amount") && !StringUtil.isEmpty(jsonobj.getString("order_amount"))) {
                content += "¥ " + jsonobj.getString("order_amount") + "\n";
            }
            if (jsonobj.containsKey("order_date") && !StringUtil.isEmpty(jsonobj.getString("order_date"))) {
                content += jsonobj.getString("order_date");
            }
            title = "订单";
        }

        // Nothing is shared without a share URL, even though the share manager was already
        // created.
        if (!StringUtil.isEmpty(jsonobj.getString("shareurl"))) {
            if (!StringUtil.isEmpty(jsonobj.getString("imgurl"))) {
                // The title joins drp_co_name with the kind of share; a missing name is
                // concatenated as the text "null".
                webpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
                    jsonobj.getString("drp_co_name") + "的" + title + "分享",
                    content,
                    jsonobj.getString("shareurl"),
                    jsonobj.getString("imgurl"));
            } else {
                // The app launcher icon is used as the thumbnail when no image URL is given.
                webpage = (WechatShareManager.ShareContentWebpage) mShareManager
                    .getShareContentWebpag(
                        jsonobj.getString("drp_co_name") + "的" + title + "分享",
                        content,
                        jsonobj.getString("shareurl"),
                        R.mipmap.ic_launcher);
            }
            // The second argument selects the share target and is 0 in every share method here.
            mShareManager.shareByWebchat(webpage, 0);
        }
    }


    @Override
    protected void initListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the goods picker's result is handled; any other request code is left to the base
        // class.
        if (requestCode == REQUEST_CHOOSE_GOODS) {
            // The picker uses RESULT_CANCELED with data to carry a whole product and RESULT_OK to
            // carry a single SKU; both return as code -4 with an "id" extra.
            if (resultCode == RESULT_CANCELED && data != null) {
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                Intent intent = new Intent();
                intent.putExtra("id", productModel.iId);
                setResult(-4, intent);
            } else if (resultCode == RESULT_OK && data != null) {
                SkuCheckModel skuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
                Intent intent = new Intent();
                intent.putExtra("id", skuCheckModel.skuId);
                setResult(-4, intent);
            }
            // Finishes after any picker result, including a plain cancel with no data, when no
            // result is set.
            finish();
        }
    }

    /**
     * 清账订单分享
     */
    private void doQingzhangShare(JSONObject jsonobj) {
        if (jsonobj == null) {
            return;
        }
        mShareManager = new WechatShareManager(this);

        String content = "";
        WechatShareManager.ShareContentWebpage webpage;
        if (jsonobj.containsKey("total_amount") && !StringUtil.isEmpty(jsonobj.getString("total_amount"))) {
            // Amount "100" and settlement date "D" give the content "¥ 100\nD".
            content += "¥ " + jsonobj.getString("total_amount") + "\n";
        }

        if (jsonobj.containsKey("settlement_date") && !StringUtil.isEmpty(jsonobj.getString("settlement_date"))) {
            content += jsonobj.getString("settlement_date");
        }


        if (!StringUtil.isEmpty(jsonobj.getString("shareurl"))) {
            // The title names the supplier from "supplier_co_name", not the customer name used by
            // the other shares.
            webpage = (WechatShareManager.ShareContentWebpage) mShareManager
                .getShareContentWebpag(

                    jsonobj.getString("supplier_co_name") + "的清账分享",
                    content,
                    jsonobj.getString("shareurl"),
                    R.mipmap.ic_launcher);
            mShareManager.shareByWebchat(webpage, 0);
        }
    }

    /**
     * 采购商订单进度分享
     */
    private void sharePurchaser(JSONObject jsonobj) {
        if (jsonobj == null) {
            return;
        }
        mShareManager = new WechatShareManager(this);
        StringBuilder content = new StringBuilder();
        // Node name and progress each add one line, e.g. "N" and "P" give "N\nP".
        if (jsonobj.containsKey("nodename") && !StringUtil.isEmpty(jsonobj.getString("nodename"))) {
            content.append(jsonobj.getString("nodename"));
            content.append("\n");
        }

        if (jsonobj.containsKey("process") && !StringUtil.isEmpty(jsonobj.getString("process"))) {
            content.append(jsonobj.getString("process"));
        }
        WechatShareManager.ShareContentWebpage webpage;
        if (!StringUtil.isEmpty(jsonobj.getString("shareurl"))) {
            webpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
                jsonobj.getString("drp_co_name") + "的进度分享",
                content.toString(),
                jsonobj.getString("shareurl"),
                R.mipmap.ic_launcher);
            mShareManager.shareByWebchat(webpage, 0);
        }
    }

    /**
     * Both branches show a toast asking the user to log in again and differ only in wording; then
     * the package is restarted and the login state is cleared.
     */
    private void goToLogin(boolean isExpire) {
        if (isExpire) {
            showToast("登录过期，请重新登录");
        } else {
            showToast("登录已过期，请重新登录");
        }

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Restarting the package is requested before LoginUtil.loginOut runs.
        mActivityManager.restartPackage(getPackageName());

        LoginUtil.loginOut(this);
    }

    private void showPrinters(PrintTypeEnum type) {
        // A new PrintManager is built per call for the given type; choosing or dismissing a
        // printer broadcasts one of the actions that finish this activity.
        PrintManager printManager = new PrintManager(this, type);
        printManager.showPrintersDialog();
    }

    private void getShareUrl2(String orderId) {
        // Shows the receipt-sharing dialog fragment for the order through this activity's fragment
        // manager.
        DFShareElectronicReceipt.showN(getSupportFragmentManager(), orderId);
    }

}
