/*
 * Settings screen for goods options: it loads several server-side rule sets into switches and
 * summary rows, and writes each switch change back to the server. Three loads start in onCreate:
 * the item display rule, the label ignore-sale rule and the SKU settings. Their results are cached
 * in fields and in shared singletons such as UserConfigManager and BillingDataManager. Each switch
 * listener calls a setter that posts the new state and, on error, flips the switch back so the UI
 * matches the server. Row taps go through onItemClick, which opens sub-screens by view tag;
 * returning results trigger reloads in onActivityResult.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsRuleModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.IgnoreRuleModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.CompanyApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.CostPriceSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.GoodsChooseReturnLimitSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.GoodsChooseSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.IgnoreRuleOfLimitGoodsLabelActivity;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class GoodsSettingActivity extends BaseActivity {

    /**
     * Switch and summary rows bound in initView. Setters read their current check state after a
     * request finishes, so the switch itself is the source of the value sent or cached.
     */
    private SettingItemView mSkuSortMergeView,mMinBillQtyView, mShowWindowSkuNameView,mGoodsFilterSetView,
            mUpdateCostPriceView, mClearInputView, mShowListStockView, mShowGoodsStockTypeView, mShowGiftView,
            mUpdatePurchaserSupplierPrice , mGoodsWaterMarkView,mLimitGoodsLabelView,mIgnoreRuleOfLimitGoodsLabelView;
    /**
     * Stock display rule from the last getSkuSetting result; null until that load succeeds, and
     * saveRule refuses to post while it is null.
     */
    private StockShowSettingModel mShowStockRuleModel;
    /**
     * Ignore-sale rule for limited goods labels; null until getItemLabelIgnoreSaleRule succeeds,
     * and onItemClick fetches it before opening its editor when still null.
     */
    private IgnoreRuleModel ignoreRuleModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_goods_setting2);
        initView();
        initListener();
        // The three loads run independently and may finish in any order. Each one shows and
        // dismisses the progress indicator on its own.
        loadItemRule(false);
        getItemLabelIgnoreSaleRule(false);
        getSkuSetting();
    }

    private void initView() {
        initTitleLayout("商品设置");
        this.mUpdatePurchaserSupplierPrice = findViewById(R.id.updatePurchaserSupplierPrice);
        this.mSkuSortMergeView = findViewById(R.id.skuSortMergeView);
        this.mShowGoodsStockTypeView = findViewById(R.id.showGoodsStockTypeView);
        this.mShowGiftView = findViewById(R.id.showGiftView);
        this.mLimitGoodsLabelView= findViewById(R.id.limitGoodsLabelView);
        this.mIgnoreRuleOfLimitGoodsLabelView= findViewById(R.id.ignoreRuleOfLimitGoodsLabelView);
        this.mShowWindowSkuNameView = findViewById(R.id.showWindowSkuNameView);
        this.mUpdateCostPriceView = findViewById(R.id.updateCostPriceView);
        // This row is kept only as a local because its lock state is the only thing set on it; its
        // tap is handled through onItemClick by tag.
        SettingItemView otherPriceConfigSetView = findViewById(R.id.otherPriceConfigSetView);
        this.mMinBillQtyView =  findViewById(R.id.minBillQtyView);
        this.mClearInputView = findViewById(R.id.clearInputView);
        this.mShowListStockView = findViewById(R.id.showListStockView);
        this.mGoodsWaterMarkView = findViewById(R.id.goodsWaterMarkView);
        this.mGoodsFilterSetView = findViewById(R.id.goodsFilterSetView);
        // Watermark and the two search/name switches start from locally cached values;
        // getSkuSetting later overwrites the watermark switch with the server value.
        this.mGoodsWaterMarkView.setCheck(BillingDataManager.getInstance().showImgWaterMark);
        mClearInputView.setCheck(UserConfigManager.getIsSearchInputIsEmpty());
        mShowWindowSkuNameView.setCheck(UserConfigManager.getShowWindowSkuName());
        // Free versions lock the cost-price row, and any version that is not the top tier locks
        // the other-price row.
        if (UserConfigManager.getVersionIsFree()) {
            mUpdateCostPriceView.setLock(true);
        }
        if (!UserConfigManager.getVersionIsSupper()){
            otherPriceConfigSetView.setLock(true);
        }
    }

    private void initListener() {

        mClearInputView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                setSearchInputSetting(true);
            }

            @Override
            public void close(SlideSwitch ss) {
                setSearchInputSetting(false);
            }
        });
        mSkuSortMergeView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                setOpenOrderSameSkuNotMerge(true);
            }

            @Override
            public void close(SlideSwitch ss) {
                setOpenOrderSameSkuNotMerge(false);
            }
        });

        mShowWindowSkuNameView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                setEnable("ShowWindowSkuName", true);
            }

            @Override
            public void close(SlideSwitch ss) {
                setEnable("ShowWindowSkuName", false);
            }
        });

        mShowGiftView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                setEnable("JhtShowGiftBtn", true);
            }

            @Override
            public void close(SlideSwitch ss) {
                setEnable("JhtShowGiftBtn", false);
            }
        });

        mUpdatePurchaserSupplierPrice.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                // Open and close do the same thing, since setItemDisplayRule reads the switch
                // state itself. If the rule is not cached yet, loadItemRule(true) loads it and
                // then performs the save.
                if (mGoodsRule == null) {
                    loadItemRule(true);
                } else {
                    setItemDisplayRule();
                }

            }

            @Override
            public void close(SlideSwitch ss) {
                if (mGoodsRule == null) {
                    loadItemRule(true);
                } else {
                    setItemDisplayRule();
                }
            }
        });

        mShowListStockView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                // Both directions save the whole stock rule with the switch's current state copied
                // in.
                saveRule();
            }

            @Override
            public void close(SlideSwitch ss) {
                saveRule();
            }
        });

        mGoodsWaterMarkView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                setImgWaterMark(true);
            }

            @Override
            public void close(SlideSwitch ss) {
                setImgWaterMark(false);
            }
        });


    }

    /**
     * 商品设置中[开单水印]开关开启关闭
     *
     * @param value true:开启
     */
    private void setImgWaterMark(boolean value) {
        // The progress indicator is dismissed in both callbacks. On error the switch is toggled
        // back to its state before the tap.
        showProgress();
        SettingApi.setImgWaterMark(value, new OkHttpCallback<String>(){
            @Override
            public void onResponse(int reqCode, String data, int extra) {
                dismissProgress();
                // Only a successful request updates the shared flag, so billing screens never see
                // a value the server rejected.
                BillingDataManager.getInstance().showImgWaterMark = value;
            }

            @Override
            public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                super.onError(reqCode, msg, code, req);
                dismissProgress();
                JhtDialog.showError(GoodsSettingActivity.this, msg);
                mGoodsWaterMarkView.setCheck(!mGoodsWaterMarkView.getCheck());
            }
        });
    }

    /**
     * Cached item display rule. setItemDisplayRule resends its other fields unchanged, so it must
     * be loaded before any save.
     */
    GoodsRuleModel mGoodsRule;

    private void loadItemRule(boolean doSet) {
        // With doSet false, the loaded rule fills the switches. With doSet true, it is only cached
        // and then the current switch state is posted.
        showProgress();
        SettingApi.getItemDisplayRule().
                to(RxJavaCompose.getAutoDispose(this)).
                subscribe(mGoodsRule -> {
                    // The lambda parameter shadows the field, so the explicit outer-class
                    // reference is what stores the result.
                    GoodsSettingActivity.this.mGoodsRule = mGoodsRule;
                    dismissProgress();
                    if (!doSet) {
                        mUpdatePurchaserSupplierPrice.setCheck(mGoodsRule.updatePurchaserSupplierPrice);
                        mShowGiftView.setCheck(mGoodsRule.isShowGiftBtn);
                        // The gift-button flag is also copied into UserConfigManager so other
                        // screens see the server value.
                        UserConfigManager.updateShowGiftBtn(mGoodsRule.isShowGiftBtn);
                    } else {
                        setItemDisplayRule();
                    }
                }, e -> {
                    // On failure mGoodsRule stays as it was, so a later toggle on a null rule
                    // tries the load again.
                    dismissProgress();
                    JhtDialog.showError(GoodsSettingActivity.this, e.getMessage());
                });
    }

    /**
     * 设置是否在采购单中更新供应商商品价格
     */
    private void setItemDisplayRule() {
        showProgress();
        // Only the supplier-price flag comes from the switch. The other four values are sent back
        // unchanged from the cached rule, so mGoodsRule must already be loaded here. The listener
        // ensures this by calling loadItemRule(true) first when it is null.
        SettingApi.setItemDisplayRule(this.mGoodsRule.showPrice, this.mGoodsRule.showBin, this.mGoodsRule.showSupplier,
                this.mGoodsRule.purchaserShowSalePrice, mUpdatePurchaserSupplierPrice.getCheck(), new OkHttpCallback<String>() {
                    @Override
                    public void onResponse(int reqCode, String data, int extra) {
                        showToast("设置成功");
                        dismissProgress();
                    }

                    @Override
                    public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                        super.onError(reqCode, msg, code, req);
                        // The switch is inverted back on failure. No new rule is cached, because
                        // the request did not change the server.
                        mUpdatePurchaserSupplierPrice.setCheck(!mUpdatePurchaserSupplierPrice.getCheck());
                        dismissProgress();
                        JhtDialog.showError(GoodsSettingActivity.this, msg);
                    }
                });
    }

    public void onItemClick(View view) {

        Intent intent = null;
        // Rows are told apart by their view tag string. A view without a tag is ignored.
        String tag = (String) view.getTag();
        if (tag == null) {
            return;
        }

        switch (tag) {
            case "限定商品标签忽略销售规则":
                // When the rule is missing, it is fetched with the navigation flag set, and the
                // editor opens from the load callback instead of here.
                if (ignoreRuleModel == null ){
                    getItemLabelIgnoreSaleRule(true);
                    return;
                }
                 intent = new Intent(this, IgnoreRuleOfLimitGoodsLabelActivity.class);
                intent.putExtra("ignoreRuleModel",ignoreRuleModel);
                break;
            case "开单时库存显示规则":
            case "最小可开单库存":
                intent = new Intent(this, BillingStockShowRuleSettingActivity.class);
                // Both stock rows open the same screen. The tag is passed as its title, and the
                // cached stock rule is passed along even if it is still null.
                intent.putExtra("title", tag);
                intent.putExtra("sowStockRuleModel", mShowStockRuleModel);
                break;
            case "商品编码规则":
                intent = new Intent(this, SkuRoleBaseSettingActivity.class);
                break;
            case "颜色设置":
                intent = new Intent(this, BaseColorSetActivity.class);
                break;
            case "尺码设置":
                intent = new Intent(this, BaseSizeSetActivity.class);
                break;
            case "限定商品标签选款":
                intent = new Intent(this, GoodsChooseSetActivity.class);
                break;
            case "限定商品标签退货":
                intent = new Intent(this, GoodsChooseReturnLimitSetActivity.class);
                break;
            case "同步商品信息":
                showProgress();
                // The stored setting is reset before the goods download starts; the download
                // callback only toasts on success, and failure just hides the progress indicator.
                mSp.addJustSetting("goods_begin_date", "");
                new GoodsDbHelper().downloadSelfGoods(this, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String t) {
                        GoodsSettingActivity.this.showToast("同步成功");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        dismissProgress();
                    }
                });
                break;
            case "开单商品属性设置":
                // Cases that start their screen through a static helper either return or leave
                // intent null, so the shared start at the end is skipped for them.
                BillingProductAttrSetActivity.startActivity(this);
                break;
            case "其他价格显示名称设置":
                OtherPriceConfigActivity.startActivity(this);
                return;
            case "进货时更新商品价格":
                // When the version check navigates elsewhere and returns true, the cost-price
                // screen is not opened.
                if (VersionDetailManager.gotoVersionDetailActivity(this, "采购进货"))
                    return;
                intent = new Intent(this, CostPriceSetActivity.class);
                break;
            case "商品等级价格规则设置":
                intent = new Intent(this, GoodsPriceLevelSetActivity.class);
                break;
            case "商品筛选项管理":
                intent = new Intent(this, GoodsFilterSetActivity.class);
                break;
            case "必填项设置":
                GoodsCreateSetActivity.startActivity(this);
                return;
            case "商品分享内容":
                ShareSettingActivity.startActivity(this,"商品分享内容");
                return;
        }
        // Tags that match no case leave intent null, so the tap does nothing.
        if (intent != null) {
            startActivityForResult(intent, 10);
        }
    }
    /**
     * 输入框清空设置
     */
    private void setSearchInputSetting(boolean value) {
        showProgress();
        SettingApi.setSearchInputSetting(value, new OkHttpCallback<String>(){
            @Override
            public void onResponse(int reqCode, String data, int extra) {
                dismissProgress();
                // The cached value comes from the switch state rather than the value sent, so it
                // mirrors what the user sees.
                boolean isSearchInputIsEmpty = mClearInputView.getCheck();
                UserConfigManager.updateIsSearchInputIsEmpty(isSearchInputIsEmpty);
                showToast("更新成功");
            }

            @Override
            public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                super.onError(reqCode, msg, code, req);
                dismissProgress();
                JhtDialog.showError(GoodsSettingActivity.this, msg);
                // On failure the switch is flipped back and the cached config is left unchanged.
                mClearInputView.setCheck(!mClearInputView.getCheck());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any sub-screen reloads the SKU settings, which refreshes the stock
        // summary rows. Other result codes besides the one below cause no reload.
        if (resultCode == Activity.RESULT_OK) {
            getSkuSetting();
        } else if (resultCode == -2) {
            //刷新限定商品标签忽略销售规则
            getItemLabelIgnoreSaleRule(false);
        }
    }

    /**
     * 保存列表库存显示设置，失败时撤回开关
     */
    private void saveRule() {
        if (mShowStockRuleModel == null) {
            // Without a loaded rule there is nothing to save. The load is started again and the
            // switch is reverted, so the user has to toggle again once it arrives.
            getSkuSetting();
            mShowListStockView.setCheck(!mShowListStockView.getCheck());
            return;
        }
        // The switch state is written into the shared cached model before the request. A failure
        // reverts the switch but not this model field.
        mShowStockRuleModel.setShowListStock(mShowListStockView.getCheck());
        showProgress();
        SettingApi.saveStockShowRule(mShowStockRuleModel, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int reqCode, String data, int extra) {
                // On success the billing singleton gets the new list-stock flag, and then the
                // screen closes itself.
                BillingDataManager.getInstance().showListStock = mShowStockRuleModel.getShowListStock();
                dismissProgress();
                showToast("设置成功");
                finish();
            }

            @Override
            public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                super.onError(reqCode, msg, code, req);
                dismissProgress();
                JhtDialog.showError(GoodsSettingActivity.this, msg);
                mShowListStockView.setCheck(!mShowListStockView.getCheck());
            }

        });
    }

    /**
     * 获取限定商品标签忽略销售规则
     */
    private void getItemLabelIgnoreSaleRule(boolean isGotoSetActivity) {
        // The summary row shows the enabled state after every successful load. When
        // isGotoSetActivity is true, the editor opens with the fresh model.
        showProgress();
        ItemApi.getItemLabelIgnoreSaleRule(new OkHttpCallback<IgnoreRuleModel>() {
            @Override
            public void onResponse(int reqCode, IgnoreRuleModel data, int extra) {
                dismissProgress();
                ignoreRuleModel = data ;
                // This assumes a non-null model on success; data is used directly for the enabled
                // flag.
                mIgnoreRuleOfLimitGoodsLabelView.setSubText(ignoreRuleModel.enabled?"开启":"未开启");
                if (isGotoSetActivity){
                     Intent  intent = new Intent(GoodsSettingActivity.this,IgnoreRuleOfLimitGoodsLabelActivity.class);
                    intent.putExtra("ignoreRuleModel",GoodsSettingActivity.this.ignoreRuleModel);
                    startActivityForResultAni(intent , 10);
                }
            }

            @Override
            public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                super.onError(reqCode, msg, code, req);
                dismissProgress();
                JhtDialog.showError(GoodsSettingActivity.this, msg);
            }

        });
    }

    /**
     * 获取商品相关设置
     */
    private void getSkuSetting() {
        showProgress();
        // Results are moved to the main thread because the subscriber updates views. Auto-dispose
        // ties the subscription to this activity's lifecycle.
        SettingApi.getSkuSetting().
                observeOn(AndroidSchedulers.mainThread()).
                to(RxJavaCompose.getAutoDispose(this)).
                subscribe(model -> {
                    dismissProgress();
                    // The merge switch and its cached config are updated together from the same
                    // server value.
                    mSkuSortMergeView.setCheck(model.getOpenOrderSameSkuNotMerge());
                    UserConfigManager.updateOpenOrderSameSkuNotMerge(model.getOpenOrderSameSkuNotMerge());
                    // bindStockData also stores the rule model in the field that saveRule depends
                    // on.
                    bindStockData(model.getStockShowRule());
                    this.mGoodsWaterMarkView.setCheck(model.getImgWatermarkSet());
                    BillingDataManager.getInstance().showImgWaterMark = model.getImgWatermarkSet();
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    /**
     * 根据不同库存类型显示库存
     * 显示规则，直观查看采购在途类型
     *
     * @param mShowStockRuleModel 库存类型数据
     */
    private void bindStockData(StockShowSettingModel mShowStockRuleModel) {
        // The billing singleton gets the stock types first, then the model is cached for saveRule
        // and the ListStock switch.
        BillingDataManager.getInstance().initShowStockType(mShowStockRuleModel);
        this.mShowStockRuleModel = mShowStockRuleModel;
        dismissProgress();
        // An empty or null minimum stock becomes "", which is both cached in UserConfigManager and
        // shown as the row's subtext.
        String minStock = TextUtils.isEmpty(mShowStockRuleModel.getMinStock()) ? "" :
                mShowStockRuleModel.getMinStock();
        UserConfigManager.updateCompanyMinStock(minStock);
        mMinBillQtyView.setSubText(minStock);
        //列表显示库存
        mShowListStockView.setCheck(mShowStockRuleModel.getShowListStock());

        // A null default is replaced with "" so the equalsIgnoreCase checks below cannot fail. An
        // empty default marks no type as default.
        String defaultStockType = mShowStockRuleModel.getDefaultStockShow() == null ? "" :mShowStockRuleModel.getDefaultStockShow();
        // Each enabled stock type is appended on its own line in a fixed order. The one matching
        // defaultStockType gets a default suffix. For example, with showAcWHQty and showOrderAble
        // enabled and the default "showOrderAble", the text becomes "本仓实际库存\n本仓可售库存(默认)".
        String showStockType = "";

        //showAcWHQty：本仓实际库存
        if (mShowStockRuleModel.getShowAcWHQty()){
            if (defaultStockType.equalsIgnoreCase("showAcWHQty")){
                showStockType = "本仓实际库存(默认)";
            }else {
                showStockType = "本仓实际库存";
            }

        }

        //showOrderAble：本仓可售库存
        if (mShowStockRuleModel.getShowOrderAble()){
            // A newline is added only when earlier text exists, so the summary has no leading
            // blank line.
            if (!showStockType.isEmpty()){
                showStockType = showStockType + "\n";
            }
            showStockType = showStockType + "本仓可售库存";
            if (defaultStockType.equalsIgnoreCase("showOrderAble")){
                showStockType = showStockType + "(默认)";
            }

        }

        //showPublicQty：本仓公有库存
        if (mShowStockRuleModel.getShowPublicQty()){
            if (!showStockType.isEmpty()){
                showStockType = showStockType + "\n";
            }
            showStockType = showStockType + "本仓公有库存";
            if (defaultStockType.equalsIgnoreCase("showPublicQty")){
                showStockType = showStockType + "(默认)";
            }
        }

        //showCompanyWHQty：公司实际库存
        if (mShowStockRuleModel.getShowCompanyWHQty()){
            if (!showStockType.isEmpty()){
                showStockType = showStockType + "\n";
            }
            showStockType = showStockType + "公司实际库存";
            // The company types are matched against default keys without the "show" prefix, unlike
            // the warehouse types above.
            if (defaultStockType.equalsIgnoreCase("companyWHQty")){
                showStockType = showStockType + "(默认)";
            }
        }

        //showCompanyOrderAble：公司可售库存
        if (mShowStockRuleModel.getShowCompanyOrderAble()){
            if (!showStockType.isEmpty()){
                showStockType = showStockType + "\n";
            }
            showStockType = showStockType + "公司可售库存";
            if (defaultStockType.equalsIgnoreCase("companyOrderAble")){
                showStockType = showStockType + "(默认)";
            }
        }

        //showPurchaseQty：采购在途数
        if (mShowStockRuleModel.getShowPurchaseQty()){
            if (!showStockType.isEmpty()){
                showStockType = showStockType + "\n";
            }
            // The purchase-in-transit line never gets a default suffix. If no type is enabled, the
            // subtext is set to "".
            showStockType = showStockType + "采购在途数";
        }

        mShowGoodsStockTypeView.setSubText(showStockType);

    }

    private void setOpenOrderSameSkuNotMerge(boolean value) {
        showProgress();
        SettingApi.setOpenOrderSameSkuNotMerge(value, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int reqCode, String data, int extra) {
                dismissProgress();
                showToast("更新成功");
                // As with the other setters, the cached flag is read back from the switch after
                // success rather than from the value argument.
                boolean openOrderSameSkuNotMerge = mSkuSortMergeView.getCheck();
                UserConfigManager.updateOpenOrderSameSkuNotMerge(openOrderSameSkuNotMerge);
            }

            @Override
            public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                super.onError(reqCode, msg, code, req);
                dismissProgress();
                JhtDialog.showError(GoodsSettingActivity.this, msg);
                // Failure reverts only the switch. The cached merge flag keeps its last confirmed
                // value.
                mSkuSortMergeView.setCheck(!mSkuSortMergeView.getCheck());
            }

        });
    }

    /**
     * 按开关名更新公司设置，失败时撤回对应开关
     */
    private void setEnable(String key, boolean value) {
        showProgress();
        // The key picks which switch and which cached config are updated. Any other key gets only
        // the toast on success and the error dialog on failure, with no switch reverted.
        CompanyApi.setEnable(key, value, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int reqCode, String data, int extra) {
                dismissProgress();
                if (key.equalsIgnoreCase("ShowWindowSkuName")) {
                    // The cached value is taken from the switch, which after a successful request
                    // matches the value sent.
                    UserConfigManager.updateShowWindowSkuName(mShowWindowSkuNameView.getCheck());

                } else if (key.equalsIgnoreCase("JhtShowGiftBtn")) {
                    UserConfigManager.updateShowGiftBtn(mShowGiftView.getCheck());

                }
                showToast("更新成功");
            }

            @Override
            public void onError(int reqCode, String msg, int code, OkHttpRequest req) {
                super.onError(reqCode, msg, code, req);
                dismissProgress();
                JhtDialog.showError(GoodsSettingActivity.this, msg);

                // Only the switch that belongs to the key is flipped back, so a failure for one
                // key does not disturb the other switch.
                if (key.equalsIgnoreCase("ShowWindowSkuName")) {
                    mShowWindowSkuNameView.setCheck(!mShowWindowSkuNameView.getCheck());
                } else if (key.equalsIgnoreCase("JhtShowGiftBtn")) {
                    mShowGiftView.setCheck(!mShowGiftView.getCheck());

                }
            }

        });
    }
}
