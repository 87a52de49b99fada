/*
 * Shows the detail of one stock-out (sale) or stock-return order, and lets the user settle
 * payment, void the order, print, copy delivery info, view logistics and share. The order is
 * fetched by the intent's ioId, or bound from a serialized "inoutModel" extra when no ioId is
 * given. Both the fetch and binding first need mClearModel: while it is null they call
 * getClearModel, which stores the setting and then calls back into getInoutDetail or bindData.
 * Binding fills the header fields and groups item lines into one row per product for the adapter.
 * The caller is told what happened through result codes: -2 after a refresh or payment, -4 after
 * voiding, RESULT_OK after printing or sharing.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.CopyUtil;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFLogistics;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPayAll;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup;
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.InoutOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletOrderView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFGoodPriceDetail;
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt;
import com.tortarel.juhuotong.speed.ui.home.adapter.SentDetailAdapter;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class SentDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SentDetailAdapter mAdapter;
    private View mPayBtn;
    private View mCancelBtn;
    private View mBtnsLayout;
    /**
     * Null means the clearing setting has not been fetched yet; bindData and getInoutDetail check
     * it and fetch it before doing anything else.
     */
    public Boolean mClearModel = null;
    private TextView mWmsText;

    private TextView mSentDateText;
    private TextView mSentQtyText;
    private TextView mSentQtyText2;
    private TextView mIoIdText;
    private TextView mCusNameText;
    private TextView mUserText;
    private TextView mGetTypeText;
    private TextView mAmountText;
    private TextView mLessAmountText;
    private TextView mFreightText;
    private TextView mMolingText;
    private TextView mPaymentText;
    private TextView mCreatorText;
    private TextView mRemarkTv;
    private LinearLayout mRemarkLl;
    private View headerView;
    private View mCopyBtn;
    private View mExpressLayout;
    private View mCopyAddressBtn;
    private TextView mReceiverText;
    private TextView mMobileText;
    private TextView mAddressText;
    private String ioId;
    //是否是销售出库单，此时需要显示作废按钮
    private boolean isSaleInoutOrder;
    private ImageView mShareImg;
    private ShareUrlModel shareUrlModel;

    private WechatShareManager mShareManager;

    private TextView printJiaoJieBtn;
    private TextView printSentBtn;
    /**
     * The order currently shown; null until it comes from the intent or the network. onClick
     * treats null as "reload first".
     */
    private OrderDetailModel.InoutBean inoutModel;
    private PrintManager printManager;
    /**
     * Plain launch with only the order id; the screen then loads the order itself.
     */
    public static void startActivity(Context context, String ioId) {
        Intent starter = new Intent(context, SentDetailActivity.class);
        starter.putExtra("ioId", ioId);
        context.startActivity(starter);
    }

    /**
     * Request code 10 lets the fragment tell this screen's result apart from others; the result
     * codes it receives are -2, -4 or RESULT_OK.
     */
    public static void startActivityForResult(Fragment fragment, String ioId) {
        Intent starter = new Intent(fragment.getContext(), SentDetailActivity.class);
        starter.putExtra("ioId", ioId);
        fragment.startActivityForResult(starter, 10);
    }

    /**
     * Same as the fragment variant, with request code 10, but started from an activity.
     */
    public static void startActivityForResult(BaseActivity activity, String ioId) {
        Intent starter = new Intent(activity, SentDetailActivity.class);
        starter.putExtra("ioId", ioId);
        activity.startActivityForResult(starter, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_detial);
        // initView may start loading data before initListener runs, but bindData reads
        // printSentBtn, which only initListener assigns.
        initView();
        initListener();
    }

    private void initView() {
        // Present only if the launcher put a serialized model in the intent; when an ioId is also
        // given, getInoutDetail later overwrites its money fields only.
        inoutModel = (OrderDetailModel.InoutBean) getIntent().getSerializableExtra("inoutModel");
        mPayBtn = findViewById(R.id.btn_get_pay);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mBtnsLayout = findViewById(R.id.layout_btns);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SentDetailAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The order summary is inflated as the adapter's header, so its views are looked up in
        // that view, not in the activity layout.
        View view = getLayoutInflater().inflate(R.layout.layout_sent_msg, null);
        mAdapter.setHeaderView(view);
        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room,null));
        initHeaderView(view);
        mShareImg = findViewById(R.id.btn_add);
        mShareImg.setVisibility(View.VISIBLE);
        mShareImg.setImageResource(R.drawable.icon_share_black);
        mShareImg.setOnClickListener(this);
        ioId = getIntent().getStringExtra("ioId");
        // A non-empty ioId means the order is fetched from the server. Otherwise the model from
        // the intent is bound directly.
        if (StringUtil.isNotEmpty(ioId)) {
            getInoutDetail();
        }else{
            bindData();
        }
    }

    private void initHeaderView(View view) {
        // Kept so that setText can find title labels inside the header view.
        this.headerView = view;
        mSentDateText = view.findViewById(R.id.tv_sent_date);
        mCreatorText = view.findViewById(R.id.tv_creator);
        mSentQtyText = view.findViewById(R.id.tv_qty_sent);
        mSentQtyText2 = view.findViewById(R.id.tv_qty_sent_2);
        mIoIdText = view.findViewById(R.id.tv_io_id);
        mCusNameText = view.findViewById(R.id.tv_cus_name);
        mWmsText = view.findViewById(R.id.tv_wms);
        mUserText = view.findViewById(R.id.tv_user);
        mGetTypeText = view.findViewById(R.id.tv_get_type);
        mAmountText = view.findViewById(R.id.tv_amount);
        mLessAmountText = view.findViewById(R.id.tv_amount_less);
        mFreightText = view.findViewById(R.id.tv_frieght);
        mMolingText = view.findViewById(R.id.tv_amount_moling);
        mRemarkLl = view.findViewById(R.id.remark_ll);
        mRemarkTv = view.findViewById(R.id.remark_tv);
        mPaymentText = view.findViewById(R.id.tv_payment);
        mCopyBtn = view.findViewById(R.id.btn_copy);
        mExpressLayout = view.findViewById(R.id.layout_express);
        mCopyAddressBtn = view.findViewById(R.id.tv_copy);
        mReceiverText = view.findViewById(R.id.tv_receiver);
        mMobileText = view.findViewById(R.id.tv_mobile);
        mAddressText = view.findViewById(R.id.tv_address);
    }

    @Override
    public void setText(int id, String str) {
        if (headerView != null) {
            TextView textView = headerView.findViewById(id);
            if (textView != null) {
                textView.setText(str);
            }
        }
    }

    private void bindData() {
        // Fetches the clearing setting first; getClearModel(false) calls bindData again once
        // mClearModel is set, so this cannot loop.
        if (mClearModel == null) {
            getClearModel(false);
            return;
        }
        if (inoutModel == null) {
            return;
        }
        // Any type other than the sale-return type counts as a sale stock-out, and every label
        // below switches on this flag.
        isSaleInoutOrder = !inoutModel.inoutType.equals("销售退货");
        initTitleLayout(isSaleInoutOrder ? "发货详情" : "退货详情");
        // Voiding is refused for returns in onClick, so the button is only dimmed for them, not
        // hidden.
        mCancelBtn.setAlpha(isSaleInoutOrder ? 1f : 0.6f);
        printSentBtn.setText(isSaleInoutOrder ? "打印发货单" : "打印退货单");
        setText(R.id.tv_id_title, isSaleInoutOrder ? "出库单号" : "退仓单号");
        setText(R.id.tv_title_item, isSaleInoutOrder ? "发货信息" : "退货信息");
        setText(R.id.tv_title_content, isSaleInoutOrder ? "发货明细" : "退货明细");
        setText(R.id.tv_wms_title, isSaleInoutOrder ? "发货仓库" : "退货仓库");
        setText(R.id.tv_user_title, isSaleInoutOrder ? "发货人" : "退货人");
        setText(R.id.tv_get_type_title, isSaleInoutOrder ? "拿货方式" : "退货方式");
        setText(R.id.tv_qty_sent_title, isSaleInoutOrder ? "发货数量" : "退货数量");
        setText(R.id.tv_amount_title, isSaleInoutOrder ? "发货金额" : "退货金额");

        // Voided or deleted orders lose all action buttons and sharing. The date line then shows
        // the voided label, and the quantity line shows the date.
        boolean disabled = "Cancelled".equalsIgnoreCase(inoutModel.status) ||
                "Delete".equalsIgnoreCase(inoutModel.status);
        mBtnsLayout.setVisibility(disabled ? View.GONE : View.VISIBLE);
        mShareImg.setVisibility(disabled ? View.GONE : View.VISIBLE);
        mCreatorText.setText(inoutModel.creatorName);
        if (disabled) {
            mSentDateText.setText("已作废");
            mSentQtyText.setText(inoutModel.ioDate);
        }else{
            mSentDateText.setText(inoutModel.ioDate);
            mSentQtyText.setText((isSaleInoutOrder ? "发货" : "退货") + inoutModel.totalQty + "件");
        }

        mSentQtyText2.setText(inoutModel.totalQty + "件");
        mIoIdText.setText(inoutModel.ioId);
        mCusNameText.setText(inoutModel.cusName);
        // Only the higher version shows the real warehouse name; other versions always show the
        // main-warehouse label.
        if (UserConfigManager.getVersionIsSupper()){
            mWmsText.setText(inoutModel.wmsCoName);
        }else {
            mWmsText.setText("主仓");
        }
        mUserText.setText(inoutModel.modifierName);
        // When sale prices are hidden for the user, every money field shows "***" in place of the
        // amount.
        mAmountText.setText(UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumberPrice(inoutModel.payAmount) : "***");
        // A zero waiting amount shows the settled label. Otherwise it is wrapped in brackets, e.g.
        // "12.5" on a sale becomes "(待收12.5)".
        if (StringUtil.toFloat(inoutModel.waitPayAmount) == 0){
            mLessAmountText.setText("(已结清)");
        }else{
            mLessAmountText.setText("(" + (isSaleInoutOrder ? "待收" : "待退") + (UserConfigManager.getIsShowSalePrice() ? inoutModel.waitPayAmount : "***") + ")");
        }
        mFreightText.setText(UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumberPrice(inoutModel.freight) : "***");
        mMolingText.setText(UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumberPrice(inoutModel.freeAmount) : "***");
        mRemarkTv.setText(inoutModel.remark);
        ViewEKt.setNewVisibility(mRemarkLl,TextUtils.isEmpty(inoutModel.remark) ? View.GONE : View.VISIBLE);
        String logisticsCompany = inoutModel.logisticsCompany;
        // Tracking numbers are blue (clickable for logistics), except for on-site pickup, which
        // stays dark grey like the company name. With no company, the whole row is hidden.
        if (StringUtil.isNotEmpty(logisticsCompany)){
            TextViewEKt.setMoreStyle(mGetTypeText,
                    TextMoreStyle.builder(logisticsCompany + "  ").setTextColor(Color.parseColor("#333333")).build(),
                    TextMoreStyle.builder(inoutModel.lId != null ? inoutModel.lId : "").setTextColor(logisticsCompany.equals("现场取货")?Color.parseColor("#333333"):Color.parseColor("#507CF7")).build()
            );
        }else{
            ((View)mGetTypeText.getParent()).setVisibility(View.GONE);
        }

        // Delivery address is shown only for sale orders that have a receiver name or mobile. The
        // address is the province, city, district and street joined, with nulls as empty.
        if (isSaleInoutOrder){
            if ((!StringUtil.isEmpty(inoutModel.receiverMobileEn))
                    || !StringUtil.isEmpty(inoutModel.receiverNameEn)) {
                mExpressLayout.setVisibility(View.VISIBLE);
                mReceiverText.setText(inoutModel.receiverNameEn);
                mMobileText.setText(inoutModel.receiverMobileEn);
                mAddressText.setText(StringUtil.nullToEmpty(inoutModel.receiverState) +
                        StringUtil.nullToEmpty(inoutModel.receiverCity)+
                        StringUtil.nullToEmpty(inoutModel.receiverDistrict)+
                        StringUtil.nullToEmpty(inoutModel.receiverAddress));
            }
        }

        // Groups sku lines by product id. iidList keeps the first-seen order and iidMap holds the
        // product. E.g. lines A-red, B-blue, A-blue give products A (two skus) then B (one sku).
        ArrayList<String> iidList = new ArrayList<>();
        HashMap<String, ProductModel> iidMap = new HashMap<>();

        for (SkuCheckModel item : inoutModel.items) {
            ProductModel product;
            if (!iidList.contains(item.iId)){
                iidList.add(item.iId);
                product = new ProductModel();
                product.iId = item.iId;
                product.name = item.name;
                product.pic = item.pic;
                product.skus = new ArrayList<>();
                iidMap.put(item.iId, product);
            }else{
                product = iidMap.get(item.iId);
            }
            product.skus.add(item);
        }

        ArrayList<ProductModel> list = new ArrayList<>();
        ProductModel productModel;
        ArrayList<String> colors;
        ArrayList<String> sizes;
        String maxPrice;
        String minPrice;
        // Each product was created together with its first sku, so skus.get(0) below always
        // exists.
        for (String iid : iidList) {
            productModel = iidMap.get(iid);
            colors = new ArrayList<>();
            sizes = new ArrayList<>();
            maxPrice = productModel.skus.get(0).price;
            minPrice = productModel.skus.get(0).price;
            for (SkuModel item : productModel.skus) {
                // Prices are compared as floats, but the original strings are kept. E.g. skus
                // "9.9", "12", "9.5" give maxPrice "12" and minPrice "9.5".
                if (StringUtil.toFloat(maxPrice) < StringUtil.toFloat(item.price)) {
                    maxPrice = item.price;
                }
                if (StringUtil.toFloat(minPrice) > StringUtil.toFloat(item.price)) {
                    minPrice = item.price;
                }
                // Called before color and size are read, so the distinct lists use the values this
                // manager sets on the sku.
                BillingDataManager.getInstance().setSkuColorAndSize(item);
                // Distinct colors and sizes are kept in first-seen order.
                if (!colors.contains(item.color)) {
                    colors.add(item.color);
                }
                if (!sizes.contains(item.size)) {
                    sizes.add(item.size);
                }
            }
            productModel.maxPrice = maxPrice;
            productModel.minPrice = minPrice;
            productModel.colorList = colors;
            productModel.sizeList = sizes;
            // With decimal quantities, the adapter gets a separate copy of the skus made by a JSON
            // round trip. Without them, it gets rows grouped by color.
            if (UserConfigManager.getIsUseOrderQtyDecimal()){
                //如果开启了 启用小数位数量
                productModel.skuCheckModels = (ArrayList) JSON.parseArray(JSON.toJSONString(productModel.skus),SkuCheckModel.class);
            }else {
                productModel.colorSkusModels =  GoodsSortUtil.getColorSkusModels(productModel);
            }
            list.add(productModel);
        }
        // Replaces the whole list, so refreshes do not duplicate rows.
        mAdapter.setNewData(list);
    }

    private void initListener() {
        mPayBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        printJiaoJieBtn = findViewById(R.id.btn_print_jiaojie);
        printSentBtn = findViewById(R.id.btn_print_sent);
        printJiaoJieBtn.setOnClickListener(this);
        printSentBtn.setOnClickListener(this);
        mGetTypeText.setOnClickListener(this);
        mCopyBtn.setOnClickListener(this);
        mCopyAddressBtn.setOnClickListener(this);
        // Returning true consumes the long press, so the normal click does not also fire. The
        // chosen type is remembered in mSelectPrintType so that a RESULT_OK on request 123000
        // prints right away.
        printJiaoJieBtn.setOnLongClickListener(v -> {
            mSelectPrintType = PrintTypeEnum.PRINT_HANDOVER;
            PrintManager printManager = new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER);
            printManager.showPrintersDialog();
            return true;
        });

        printSentBtn.setOnLongClickListener(v -> {
            mSelectPrintType = PrintTypeEnum.INOUT_ORDER;
            PrintManager printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
            printManager.showPrintersDialog();
            return true;
        });
        // Price arrow on a product row opens a dialog that lists each sku's properties, price and
        // base price. A product without skus does nothing.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_arrow_look_price: {//show price
                    ProductModel productModel = mAdapter.getData().get(position);
                    if (productModel.skus == null || productModel.skus.isEmpty()) {
                        return;
                    }
                    ArrayList<DFGoodPriceDetail.ItemData> itemDatas = new ArrayList<>();
                    for (SkuModel sku : productModel.skus) {
                        itemDatas.add(new DFGoodPriceDetail.ItemData(sku.propertiesValue, sku.price, sku.basePrice));
                    }
                    DFGoodPriceDetail.showNow(getSupportFragmentManager(), itemDatas);
                    break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Before an order is loaded, any click only retries loading and never runs the action.
        if (inoutModel == null){
            getInoutDetail();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_get_pay:
                gotoClearAccount();
                break;
            case R.id.btn_cancel:
                // The permission check runs first, so a user without the void permission never
                // sees the return-order tip.
                if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(),"@单据-出库单-作废")) {
                    return;
                }
                if (!isSaleInoutOrder) {
                    JhtDialog.showTip(this, "退货单不允许作废，如需调整请修改订单或作废订单。");
                    return;
                }
                JhtDialog.showConfirm(this, "确认作废？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPickOrder();
                    }
                });
                break;
            case R.id.btn_print_jiaojie:
                // printManager is kept in a field, so the last print job's manager stays
                // reachable.
                printManager = new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER);
                printManager.printOrder(inoutModel.ioId, inoutModel.wmsCoId);
                // RESULT_OK tells the caller the order was printed.
                setResult(RESULT_OK);
                break;
            case R.id.btn_print_sent:
                printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
                printManager.printOrder(inoutModel.ioId, inoutModel.wmsCoId);
                setResult(RESULT_OK);
                break;
            case R.id.btn_copy:
                // The tracking number is added after two spaces only when it exists; otherwise
                // only the company is copied.
                CopyUtil.copyLabel(this,inoutModel.logisticsCompany + (inoutModel.lId != null ? ("  " + inoutModel.lId) : ""),"已复制快递信息到剪切板");
                break;
            case R.id.tv_copy:
                CopyUtil.copyLabel(this,
                        "收件人:" + inoutModel.receiverNameEn + "\n" +
                                "手机号码:" + inoutModel.receiverMobileEn + "\n" +
                                "详细地址:" + StringUtil.nullToEmpty(inoutModel.receiverState) + StringUtil.nullToEmpty(inoutModel.receiverCity) + StringUtil.nullToEmpty(inoutModel.receiverDistrict) + StringUtil.nullToEmpty(inoutModel.receiverAddress)
                ,"已复制快递信息到剪切板");
                break;
            case R.id.tv_get_type: {
                // On-site pickup has no tracking, so no logistics dialog opens.
                if ("现场取货".equals(inoutModel.logisticsCompany)) {
                    return;
                }
                DFLogistics.showNow(getSupportFragmentManager(), inoutModel.logisticsCompany, inoutModel.lId);
                break;
            }
            case R.id.btn_add:
                showShareItemPopu();
                break;
        }

    }

    /**
     * Two share options: a share link for the order, or an electronic receipt.
     */
    private void showShareItemPopu() {
        ArrayList<BubblePopupModel> menuList = new ArrayList<>();
        menuList.add(new BubblePopupModel("分享发货单"));
        menuList.add(new BubblePopupModel("分享电子小票"));
        BubblePopup popup = BubblePopup.createCustomView(this, menuList);
        popup.setItemClick(item -> {
            switch (item) {
                //分享发货单
                case "分享发货单":
                    // The share link is fetched once. After that, shareUrlModel and mShareManager
                    // are reused, so a repeat share skips the network call.
                    if (shareUrlModel == null || StringUtil.isEmpty(shareUrlModel.getShareUrl())){
                        getShareUrl();
                    }else {
                        doShare();
                    }
                    break;
                case "分享电子小票":
                    getShareUrl2();
                    break;
            }
        }).showAs(mShareImg, 2, 4, 0, 0);
    }

    private void getShareUrl2() {
        // Hands the order id and the stock-out print type tag to the receipt dialog, which does
        // the rest.
        DFShareElectronicReceipt.showPrintType(getSupportFragmentManager(),inoutModel.ioId,PrintTypeEnum.INOUT_ORDER.tag);
    }

    private void getShareUrl() {
        if (inoutModel == null){
            return;
        }
        showProgress();
        // Results are observed on the main thread and tied to this activity's lifecycle, so the
        // callbacks can update views.
        ShareApi.loadShareUrl2Inout(inoutModel.oId,inoutModel.ioId)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe( temp -> {
                            dismissProgress();
                            if (temp.getShareUrl() != null) {
                                // mShareManager is created only here, together with shareUrlModel.
                                // doShare's check on shareUrlModel therefore also ensures the
                                // manager exists.
                                mShareManager = new WechatShareManager(this);
                                shareUrlModel = temp;
                                setResult(RESULT_OK);
                                doShare();
                            } else {
                                showToast("获取链接失败");
                            }
                        },
                        e -> {
                            dismissProgress();
                            JhtDialog.showError(this, e.getMessage());
                        });
    }

    private void doShare() {
        // The order image is rendered first, and the share happens in its callback. E.g. customer
        // "ABC" on a sale order gives the title "「ABC」的发货单".
        ShareAppletOrderView.createSentOrder(this, inoutModel, (img) -> {
            String shareTitle = "「" + inoutModel.cusName + "」" + (isSaleInoutOrder ? "的发货单" : "的退仓单");
            if (shareUrlModel != null && !StringUtil.isEmpty(shareUrlModel.getShareUrl())){
                WechatShareManager.ShareContentApplet shareContent = (WechatShareManager.ShareContentApplet) mShareManager.getShareContentApplet(shareTitle,shareTitle,shareUrlModel,img);
                mShareManager.shareByWebchat(shareContent,0);
            }
            return null;
        });
    }

    private void cancelPickOrder() {
        if (inoutModel == null){
            return;
        }
        showProgress();
        // The void API takes a list, so the single order id is wrapped in one.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(inoutModel.ioId);
        SaleOrderApi.cancelPickOrder(ids, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object data,int tag) {
                dismissProgress();
                showToast("作废成功");
                // -4 tells the caller this order was voided; the screen closes right after.
                setResult(-4);
                finish();
            }

            @Override
            public void onError(int errorCode, String info,int tag, OkHttpRequest request) {
                super.onError(errorCode, info,tag, request);
                dismissProgress();
                JhtDialog.showError(SentDetailActivity.this, info);
            }
        });
    }

    private void gotoClearAccount(){
        ArrayList<String> ids = new ArrayList<>();
        ids.add(inoutModel.ioId);
        String waitPayAmount = inoutModel.waitPayAmount;
        // Return orders flip the sign of the waiting amount before it reaches the pay dialog: "30"
        // becomes "-30" and "-30" becomes "30".
        if (!isSaleInoutOrder) {
            if (waitPayAmount.contains("-")) {
                waitPayAmount = waitPayAmount.replace("-", "");
            } else {
                waitPayAmount = "-" + waitPayAmount;
            }
        }
        DFPayAll.showBuyersClearAccount(getSupportFragmentManager(),
                waitPayAmount,
                inoutModel.cusId,
                inoutModel.cusName,
                ids,
                false,
                () -> {
                    // After settling, the caller gets -2 and the amounts are reloaded here.
                    setResult(-2);
                    getInoutDetail();
                });
    }

    private void getInoutDetail(){
        // As in bindData, the clearing setting is fetched first, and getClearModel(true) calls
        // this method again.
        if (mClearModel == null){
            getClearModel(true);
            return;
        }
        showProgress();
        // Prefers the loaded model's id, so refreshes use the same order even when the intent had
        // no id.
        String ioId = inoutModel == null ? this.ioId : inoutModel.ioId;
        InoutOrderApi.getInoutDetail(ioId, new OkHttpCallback<OrderDetailModel.InoutBean>(){
            @Override
            public void onResponse(int code, OrderDetailModel.InoutBean res,int tag) {
                //已有单据数据时只刷新金额相关字段
                if (inoutModel == null){
                    inoutModel = res;
                }else{
                    // On a refresh, only the four money fields are copied; the other fields of the
                    // current model stay as they were.
                    inoutModel.paidAmount = res.paidAmount;
                    inoutModel.payAmount = res.payAmount;
                    inoutModel.waitPayAmount = res.waitPayAmount;
                    inoutModel.freeAmount = res.freeAmount;
                }
                // bindData reads inoutType, so it is filled from the server's type field on every
                // load.
                inoutModel.inoutType = inoutModel.type;
                // Quantities are summed as integers, and amounts plus freight with decimal
                // addition. E.g. qty 2 and 3, amounts "20" and "30", freight "5" give totalQty "5"
                // and totalAmount "55".
                int totalQty = 0;
                String totalAmount = "0";
                if (inoutModel.items != null){
                    for (SkuCheckModel item : inoutModel.items) {
                        totalQty += StringUtil.toInt(item.qty);
                        totalAmount = CurrencyUtil.addBigDecimal(totalAmount, item.amount);
                    }
                }
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, inoutModel.freight);
                inoutModel.totalQty = totalQty+"";
                inoutModel.totalAmount = totalAmount;
                bindData();
                dismissProgress();
                Intent intent = new Intent();
                // The caller gets the refreshed model with result -2, so it can update its own
                // row.
                intent.putExtra("inoutModel", inoutModel);
                setResult(-2, intent);
            }

            @Override
            public void onError(int errorCode, String info,int tag, OkHttpRequest request) {
                super.onError(errorCode, info,tag, request);
                dismissProgress();
                JhtDialog.showError(SentDetailActivity.this, info);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK matters here. A print-setup result with a type chosen by long press
        // prints at once; any other OK result marks the order changed and reloads it.
        if (resultCode == RESULT_OK) {
            if (requestCode == PrintManager.PRINT_REQUEST && mSelectPrintType != null) {
                //直接打印
                printManager = new PrintManager(this, mSelectPrintType);
                printManager.printOrder(inoutModel.ioId, inoutModel.wmsCoId);
            } else {
                setResult(-2);
                getInoutDetail();
            }
        }
    }

    /**
     * Set only by the print buttons' long-press handlers; null means no printer setup is pending.
     */
    private PrintTypeEnum mSelectPrintType = null;

    //获取结算信息相关
    private void getClearModel(boolean isNeedGet) {
        CustomerClearModelManager.getClearModelNet(clearModel -> {
            mClearModel = clearModel;
            // The waiting-amount label is shown only when the clearing setting is on.
            mLessAmountText.setVisibility(mClearModel ? View.VISIBLE : View.GONE);//待收的那个字段是否显示
            if (isNeedGet){
                getInoutDetail();
            }else{
                dismissProgress();
                bindData();
            }
            return null;
        });
    }

}
