/*
 * Builds a filter popup for an in/out report in which the user picks a goods item, a drp entry, a
 * shop and a warehouse, then hands the filter to an OnCommitListener. The caller passes an
 * InoutReportRequestModel to bindData, which copies it into the views and into the mDrpModel,
 * mShopModel and mWmsModel selections. Pickers and clear buttons change only those selections and
 * views. On commit or reset, the private bindData writes the selections back into the same request
 * model before it goes to the listener and the popup closes. Goods and drp choices are made in
 * separate activities started for a result, and setGoodsText and setDrpModel are the public ways
 * to fill them in.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WarehouseUtils;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.warehouse.widget.ShopSelector;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up in initView, so the setters that touch views check mGoodsText, mDrpText or
 * mChooseDrpBtn for null and do nothing to the UI before then.
 */
public class OldInoutReportFilterPopu extends BasePopu implements View.OnClickListener {
    OnCommitListener onCommitListener;
    /**
     * Ids of the chosen goods item, kept apart from the visible goods text; both are cleared
     * whenever that text is cleared, so a stale id is never submitted with new text.
     */
    public String iId = "";
    public String skuId = "";
    private ClearTextView mGoodsText;//商品条码搜索
    private View mChooseDrpBtn,mChooseWmsBtn,mChooseShopBtn,mChooseGoodsBtn;
    private View mClearDrpBtn,mClearShopBtn,mClearWmsBtn;
    private View mResetBtn,mCommitBtn;
    private TextView mDrpText,mShopText,mWmsText;

    private DrpModel mDrpModel;
    private ShopModel mShopModel;
    private WareHouseEntity mWmsModel;

    /**
     * The caller's model object, changed in place by the private bindData; it must be set through
     * bindData(model) before commit or reset run.
     */
    private InoutReportRequestModel mReportRequestModel;

    /**
     * Cached shop list from ShopGroupManager; it is refilled from the server when empty and its
     * isSelect flags mirror the current shop.
     */
    private ArrayList<ShopModel> mShopModels;
    /**
     * Non-null only when built from a Fragment, so the goods picker result goes to that fragment
     * rather than to the activity.
     */
    private Fragment mFragment;

    public OldInoutReportFilterPopu(Activity context) {
        super(context);
    }

    public OldInoutReportFilterPopu(Fragment context) {
        super(context.getActivity());
        this.mFragment = context;
    }

    @Override
    protected void initView() {

        mShopModels = ShopGroupManager.getInstance().getShopList();
        mGoodsText = (ClearTextView) findViewById(R.id.ed_i_id);
        mChooseDrpBtn = findViewById(R.id.layout_drp);
        mChooseShopBtn = findViewById(R.id.layout_shop);
        mChooseWmsBtn = findViewById(R.id.layout_wms);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        mDrpText = (TextView) findViewById(R.id.tv_drp);
        mShopText = (TextView) findViewById(R.id.tv_shop);
        mWmsText = (TextView) findViewById(R.id.tv_wms);
        // Versions that are not "super" get a 14x14 lock icon on the right of the shop and
        // warehouse fields; those pickers are also gated by VersionDetailManager.
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mShopText, mShopText.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
            ViewUtil.setRightBtnImg(mWmsText, mWmsText.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }
        mChooseGoodsBtn = findViewById(R.id.btn_choose_goods);
        mClearDrpBtn = findViewById(R.id.iv_clear_drp);
        mClearShopBtn = findViewById(R.id.iv_clear_shop);
        mClearWmsBtn = findViewById(R.id.iv_clear_wms);


        // Tapping the clear icon on the goods field also drops the ids, so the filter never keeps
        // an item id without its text.
        mGoodsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iId = "";
                skuId = "";
            }
        });
        mClearDrpBtn.setOnClickListener(this);
        mClearShopBtn.setOnClickListener(this);
        mClearWmsBtn.setOnClickListener(this);
        mChooseGoodsBtn.setOnClickListener(this);
        mChooseDrpBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
    }


    /**
     * Stores the selection even before the views exist, but shows its text and the clear button
     * only once initView has run.
     */
    public void setDrpModel(DrpModel drpModel) {
        mDrpModel=drpModel;
        if (mDrpText!=null){
            mDrpText.setText(drpModel.text);
            mClearDrpBtn.setVisibility(View.VISIBLE);
        }
    }


    public void setDrpLayoutUi(int visibility) {
        if (mChooseDrpBtn != null) {
            ViewEKt.setNewVisibility(mChooseDrpBtn, visibility);
        }

    }

    /**
     * The model is always kept, but views and selections are restored only after initView; before
     * that, only the shop flags below are updated.
     */
    public void bindData(InoutReportRequestModel model) {
        mReportRequestModel = model;
        if (mGoodsText!=null){
            mGoodsText.setText(model.goodsText);
            mDrpText.setText(model.cusName);
            mShopText.setText(model.shopName);
            mWmsText.setText(model.wmsCoName);

            // A customer filter is restored only when both a name and at least one id exist, and
            // only the first id is kept; for example cusIds [7, 9] with a name gives DrpModel(7,
            // name).
            if (!StringUtil.isEmpty(model.cusName) && !model.cusIds.isEmpty()) {
                mDrpModel = new DrpModel(model.cusIds.get(0), model.cusName);
                mClearDrpBtn.setVisibility(View.VISIBLE);
            }else {
                clearDrp();
            }
            // An empty shopId means no shop filter, which also clears the text set just above.
            if (!StringUtil.isEmpty(model.shopId)) {
                ShopModel shopModel = new ShopModel();
                shopModel.shopName = model.shopName;
                shopModel.shopId = model.shopId;
                mShopModel = shopModel;
                mClearShopBtn.setVisibility(View.VISIBLE);
            }else {
                clearShop();
            }
            // A wmsCoId of 0 or less means no warehouse; a positive id such as 12 is stored as the
            // string "12" and turned back into an int on commit.
            if (model.wmsCoId > 0) {
                mWmsModel = new WareHouseEntity();
                mWmsModel.wmsCoId = model.wmsCoId + "";
                mWmsModel.wmsCoName = model.wmsCoName;
                mClearWmsBtn.setVisibility(View.VISIBLE);
            }else {
                clearWms();
            }
        }

        // Marks the shop whose shopId matches the current selection so the shop selector can show
        // it as chosen; with no selection every flag becomes false.
        if (mShopModels != null) {
            for (ShopModel entity : mShopModels) {
                if (mShopModel != null && mShopModel.shopId.equals(entity.shopId)) {
                    entity.isSelect = true;
                } else {
                    entity.isSelect = false;
                }
            }
        }
    }


    /**
     * Writes the UI state back into mReportRequestModel; it runs on commit and at the end of
     * doReset, so a reset hands the listener an emptied filter.
     */
    private void bindData() {
        mReportRequestModel.goodsText =mGoodsText.getText().toString();
        mReportRequestModel.iId=iId;
        mReportRequestModel.skuId=skuId;


        // cusIds is cleared and refilled with the single chosen value, so any extra ids from the
        // incoming model are dropped.
        if (mDrpModel != null) {
            mReportRequestModel.cusIds.clear();
            mReportRequestModel.cusIds.add(mDrpModel.value);
            mReportRequestModel.cusName = mDrpModel.text;
            mClearDrpBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.cusIds.clear();
            mReportRequestModel.cusName = "";
        }
        if (mShopModel != null) {
            mReportRequestModel.shopName = mShopModel.shopName;
            mReportRequestModel.shopId = mShopModel.shopId;
            mClearShopBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.shopName = "";
            mReportRequestModel.shopId = "";
        }
        // The warehouse id is kept as a string in the entity and parsed back with
        // StringUtil.toInt; no warehouse is sent as 0, matching the check in bindData(model).
        if (mWmsModel != null) {
            mReportRequestModel.wmsCoName = mWmsModel.wmsCoName;
            mReportRequestModel.wmsCoId = StringUtil.toInt(mWmsModel.wmsCoId);
            mClearWmsBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.wmsCoName = "";
            mReportRequestModel.wmsCoId = 0;
        }
    }

    /**
     * Each clear method resets one selection, hides its clear button and blanks its text; these
     * need initView to have run.
     */
    public void clearShop() {
        mShopModel = null;
        mClearShopBtn.setVisibility(View.GONE);
        mShopText.setText("");
    }

    public void clearWms() {
        mWmsModel = null;
        mClearWmsBtn.setVisibility(View.GONE);
        mWmsText.setText("");
    }

    public void clearDrp() {
        mDrpModel = null;
        mClearDrpBtn.setVisibility(View.GONE);
        mDrpText.setText("");
    }

    /**
     * Clears goods text, ids and all three selections, then copies that empty state into the
     * request model.
     */
    private void doReset() {
        mGoodsText.setText("");
        iId = "";
        skuId = "";
        clearShop();
        clearWms();
        clearDrp();
        bindData();
    }

    @Override
    public void onClick(View view) {

        if (view == mChooseDrpBtn) {
            chooseDrp();
        } else if (view == mChooseGoodsBtn) {
            chooseGoods();
        } else if (view == mChooseShopBtn) {
            showShopDialog();
        } else if (view == mChooseWmsBtn) {
            showWareHouseDialog();
        } else if (view == mResetBtn) {
            // Reset and commit do nothing, and the popup stays open, until setOnCommitListener has
            // been called.
            if (onCommitListener != null) {
                doReset();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }

        } else if (view == mCommitBtn) {
            if (onCommitListener != null) {
                bindData();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }
        }else if (view == mClearDrpBtn){
            clearDrp();
        }else if (view == mClearShopBtn){
            clearShop();
        }else if (view == mClearWmsBtn){
            clearWms();
        }
    }

    /**
     * Request code 105 identifies the goods picker result; starting it from the fragment, when
     * there is one, sends the result to that fragment.
     */
    private void chooseGoods() {
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        if (mFragment!=null){
            mFragment.startActivityForResult(intent, 105);
        }else {
            activity.startActivityForResult(intent, 105);
        }

    }

    /**
     * The text and ids are set together and only once the views exist, so a call before initView
     * changes nothing.
     */
    public void setGoodsText(String goodsText,String iId,String skuId) {
        if (mGoodsText!=null){
            mGoodsText.setText(goodsText);
            this.iId = iId;
            this.skuId = skuId;
        }
    }

    /**
     * If the version gate opens its detail screen, the dialog is skipped; with no cached shops it
     * loads them first and calls itself again.
     */
    private void showShopDialog() {
        String key = "多店铺";
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), key)) {
            return;
        }
        if (!Lists.notEmpty(mShopModels)) {
            getBindJhtShops();
            return;
        }
        // The chosen shop only replaces mShopModel and the text; it is written into the request
        // model on commit.
        final ShopSelector selector = new ShopSelector(activity, mShopModels);
        selector.showDialog();
        selector.setOnBottomDialogClickListener(new ShopSelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object object) {
                if (object instanceof ShopModel) {
                    mShopModel = (ShopModel) object;
                    mShopText.setText(mShopModel.shopName);
                    mClearShopBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows a progress indicator that both the success and the error path dismiss, which relies on
     * the hosting activity being a BaseActivity.
     */
    private void getBindJhtShops() {
        ((BaseActivity) activity).showProgress();

       // The map step replaces the cached list in place, keeping the same list object, before
       // results are switched to the main thread.
       UserApi.loadBindShops().map(new Function<List<ShopModel>, List<ShopModel>>() {
                    @Override
                    public List<ShopModel> apply(List<ShopModel> jhtShopResponse) throws Throwable {
                        if (mShopModels == null) {
                            mShopModels = new ArrayList<>();
                        }
                        mShopModels.clear();
                        if (jhtShopResponse != null && jhtShopResponse.size() > 0) {
                            mShopModels.addAll(jhtShopResponse);
                        }
                        return jhtShopResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ShopModel>>() {
                    @Override
                    public void accept(List<ShopModel> jhtShopResponse) throws Throwable {
                        // The dialog is reopened only for a non-empty result; an empty list ends
                        // the flow, since reopening would fetch again without end.
                        if (!jhtShopResponse.isEmpty()) {
                            showShopDialog();
                        }
                        ((BaseActivity) activity).dismissProgress();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        JhtDialog.showError(activity, throwable.getMessage());
                        ((BaseActivity) activity).dismissProgress();
                    }
                });
    }

    /**
     * Gated like the shop dialog, then opened on the current warehouse list with the selected id
     * marked, or an empty id when nothing is selected.
     */
    private void showWareHouseDialog() {
        String key = "多仓库";
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), key)) {
            return;
        }

        ArrayList<WareHouseEntity> list = WarehouseManager.getCurrentWarehouseList();
        WarehouseUtils.showWareHouseDialog(mWmsModel != null ? mWmsModel.wmsCoId : "", list, activity, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity model) {
                // A picked warehouse with an empty name is ignored, so the previous selection
                // stays.
                if (!TextUtils.isEmpty(model.wmsCoName)) {
                    mWmsModel = model;
                    mWmsText.setText(mWmsModel.wmsCoName);
                    mClearWmsBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_inout_report_filter;
    }

    /**
     * Opens the drp picker with request code 99 and allStatus set to true; unlike chooseGoods it
     * always starts from the activity.
     */
    private void chooseDrp() {
        Intent intent = new Intent(activity, ChooseDrpActivity.class);
        intent.putExtra("allStatus", true);
        activity.startActivityForResult(intent, 99);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }


    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
