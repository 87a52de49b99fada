/*
 * Lets the user narrow a goods report by an entered id, by shops and by supplier inside a popup,
 * then writes the choices into a shared ReportRequestModel and hands it to a listener.
 * bindData(ReportRequestModel) copies the model's shop ids and first supplier into working fields,
 * so edits in the popup leave the model untouched until commit or reset; the private bindData()
 * copies them back. Shop and warehouse pickers are MulCheckPopu sheets whose listeners rebuild the
 * id lists and label text. Supplier, Drp and goods choices launch activities whose results go to
 * the host activity. initView must run before bindData(model) fills any views.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品报表筛选
 */

public class GoodsReportFilterPopu extends BasePopu implements
        View.OnClickListener {

    private View mChooseDrpBtn;
    private View mChooseShopBtn;
    private View mChooseWmsBtn;
    private View mChooseSupplierBtn;

    private View mResetBtn;
    private View mCommitBtn;

    private TextView mDrpText;
    private TextView mSupplierText;
    private TextView mShopText;
    private TextView mWmsText;
    /**
     * Set by bindData(ReportRequestModel); commit and reset write into this same instance and pass
     * it to the listener, so it must be set before either button is pressed.
     */
    private ReportRequestModel mReportRequestModel;

    private View mChooseGoodsBtn;

    private View mClearDrpBtn;
    private View mClearShopBtn;
    private View mClearSupplierBtn;
    private View mClearWmsBtn;
    private ClearEditText mIIdEdit;

    /**
     * Created on first use and reused afterwards, so its commit listener is attached only once.
     */
    private MulCheckPopu chooseShopPopu;


    /**
     * Working copy of the selected shop ids; null means no shop filter, and it reaches the request
     * model only on commit or reset.
     */
    private ArrayList<String> shopIds;
    private ArrayList<ShopModel> mShopModels;

    /**
     * Holds at most one supplier, a clone of the model's first one; null means no supplier filter.
     */
    private ArrayList<SupplierModel> supplierModels;

    /**
     * Warehouse ids picked in the warehouse sheet, kept across openings so earlier picks show as
     * checked.
     */
    private ArrayList<String> wmsCoIds;

    private MulCheckPopu mWmsPopu;

    public GoodsReportFilterPopu(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_inout_goods_filter;
    }

    @Override
    protected void initView() {

        // Shop list is read once here; the shop row is hidden when it is empty, and the shop sheet
        // lists exactly these shops.
        mShopModels = ShopGroupManager.getInstance().getShopList();

        mIIdEdit = findViewById(R.id.ed_i_id);

        mChooseDrpBtn = findViewById(R.id.layout_drp);
        mChooseShopBtn = findViewById(R.id.layout_shop);
        mChooseSupplierBtn = findViewById(R.id.layout_supplier);
        mChooseWmsBtn = findViewById(R.id.layout_wms);

        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        mDrpText = findViewById(R.id.tv_drp);
        mShopText = findViewById(R.id.tv_shop);
        mSupplierText = findViewById(R.id.tv_supplier);
        mWmsText = findViewById(R.id.tv_wms);

        mChooseGoodsBtn = findViewById(R.id.btn_choose_goods);

        mClearDrpBtn = findViewById(R.id.iv_clear_drp);
        mClearShopBtn = findViewById(R.id.iv_clear_shop);
        mClearSupplierBtn = findViewById(R.id.iv_clear_supplier);
        mClearWmsBtn = findViewById(R.id.iv_clear_wms);

        mClearDrpBtn.setOnClickListener(this);
        mClearShopBtn.setOnClickListener(this);
        mClearSupplierBtn.setOnClickListener(this);
        mClearWmsBtn.setOnClickListener(this);

        mChooseDrpBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseSupplierBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mChooseGoodsBtn.setOnClickListener(this);

        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        // The Drp and warehouse rows start hidden; setDrpLayoutUi can show the Drp row later.
        mChooseDrpBtn.setVisibility(View.GONE);
        mChooseWmsBtn.setVisibility(View.GONE);
        // When getVersionIsSupper returns false, the shop and warehouse labels get a 14 by 14 lock
        // icon on their right.
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mShopText, mShopText.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
            ViewUtil.setRightBtnImg(mWmsText, mWmsText.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }

        mChooseShopBtn.setVisibility(mShopModels.isEmpty() ? View.GONE : View.VISIBLE);

    }

    /**
     * Does nothing if called before initView has looked up the row.
     */
    public void setDrpLayoutUi(int visibility) {
        if (mChooseDrpBtn != null) {
            ViewEKt.setNewVisibility(mChooseDrpBtn, visibility);
        }
    }

    public void setIId(String iId) {
        if (mIIdEdit != null) {
            mIIdEdit.setText(iId);
        }
    }

    public void bindData(ReportRequestModel model) {
        mReportRequestModel = model;

        // mIIdEdit is non-null only after initView, so the views are filled only then, while the
        // model is stored either way.
        if (mIIdEdit != null) {
            mShopText.setText(model.shopNames);

            if (model.shopIds != null) {
                // Copied so that picking shops changes only this list until the next commit.
                shopIds = new ArrayList<>(model.shopIds);
                mClearShopBtn.setVisibility(View.VISIBLE);
            } else {
                clearShop();
                shopIds = null;
            }

            String strSuppliers = "";
            // Only the first supplier is taken: a model with suppliers [S1, S2] shows S1's name
            // and keeps a clone of S1.
            if (model.supplierModels != null && !model.supplierModels.isEmpty()) {
                SupplierModel supplierTemp = model.supplierModels.get(0);
                supplierModels = new ArrayList<>();
                supplierModels.add(supplierTemp.clone());
                strSuppliers = supplierTemp.name;
                mClearSupplierBtn.setVisibility(View.VISIBLE);
            } else {
                clearSupplier();
            }
            mSupplierText.setText(strSuppliers);
        }

    }

    /**
     * Writes the form back into mReportRequestModel: the edit text, the shop label, a copy of
     * shopIds, and a fresh one-item list holding a clone of the kept supplier, or null when none
     * is kept. It then shows each clear button only while its working field is non-null.
     */
    private void bindData() {
        mReportRequestModel.iId = mIIdEdit.getText().toString();

        mReportRequestModel.shopNames = mShopText.getText().toString();
        mReportRequestModel.shopIds = shopIds == null ? null : new ArrayList<>(shopIds);

        if (supplierModels != null && !supplierModels.isEmpty()) {
            SupplierModel supplierTemp = supplierModels.get(0);
            ArrayList<SupplierModel> supplierList = new ArrayList<>();
            supplierList.add(supplierTemp.clone());
            mReportRequestModel.supplierModels = supplierList;
        } else {
            mReportRequestModel.supplierModels = null;
        }

        mClearShopBtn.setVisibility(shopIds == null ? View.GONE : View.VISIBLE);
        mClearSupplierBtn.setVisibility(supplierModels == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops the supplier filter in the working field and on screen; the model stays unchanged
     * until bindData() runs.
     */
    private void clearSupplier() {
        supplierModels = null;
        mClearSupplierBtn.setVisibility(View.GONE);
        mSupplierText.setText("");
    }

    public void clearWms() {

    }

    /**
     * Like clearSupplier, this touches only the working list and label, not the model.
     */
    public void clearShop() {
        shopIds = null;
        mClearShopBtn.setVisibility(View.GONE);
        mShopText.setText("");
    }

    public void clearDrp() {
        mClearDrpBtn.setVisibility(View.GONE);
        mDrpText.setText("");
    }

    /**
     * Clears every field first, then calls bindData() so the cleared values, such as null shopIds
     * and supplierModels, reach the model before the listener sees it.
     */
    private void doReset() {
        mIIdEdit.setText("");

        clearShop();
        clearWms();
        clearDrp();
        clearSupplier();
        bindData();
    }

    @Override
    public void onClick(View v) {
        if (v == mChooseDrpBtn) {
            chooseDrp();


        } else if (v == mChooseGoodsBtn) {
            chooseGoods();

        } else if (v == mChooseShopBtn) {
            showShopDialog();

        } else if (v == mChooseSupplierBtn) {
            chooseSupplier();

        } else if (v == mChooseWmsBtn) {
            showWareHouseDialog();

        } else if (v == mResetBtn) {
            // Reset and commit do nothing when no listener is set; otherwise the model is updated,
            // passed on and the popup closed.
            if (onCommitListener != null) {
                doReset();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }

        } else if (v == mCommitBtn) {
            if (onCommitListener != null) {
                bindData();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }

        } else if (v == mClearDrpBtn) {
            clearDrp();

        } else if (v == mClearShopBtn) {
            clearShop();

        } else if (v == mClearSupplierBtn) {
            clearSupplier();

        } else if (v == mClearWmsBtn) {
            clearWms();

        }
    }

    private void chooseSupplier() {
        if (activity == null) {
            return;
        }
        // The cast requires the host activity to be a BaseActivity; the chosen supplier comes back
        // through that activity's result callback.
        ChooseSupplierActivity.startActivityForResult((BaseActivity) activity, false);
    }

    private void chooseGoods() {
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        // The picked goods arrive in the activity's onActivityResult under request code 105, not
        // in this popup.
        activity.startActivityForResult(intent, 105);
    }

    public void showShopDialog() {
        //多店铺
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多店铺")) {
            return;
        }
        if (chooseShopPopu == null) {
            chooseShopPopu = new MulCheckPopu(activity);
            // Both this popup's content and the activity's decor view are given to the sheet as
            // dim targets.
            chooseShopPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            chooseShopPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
            chooseShopPopu.setFlag("店铺");
            // Rebuilds shopIds in selection order and sets the label to the shop names joined by
            // listToString with a comma. For example, picking shops with ids 1 and 2 gives shopIds
            // [1, 2]. A null result leaves shopIds empty and the label blank.
            chooseShopPopu.setOnCommitListener((Object o, String flag) -> {
                ArrayList<MulCheckModel> models = (ArrayList<MulCheckModel>) o;
                if (shopIds == null) shopIds = new ArrayList<>();
                shopIds.clear();
                String temp = "";
                if (models != null) {
                    ArrayList<String> strings = new ArrayList<>();
                    for (MulCheckModel model : models) {
                        ShopModel shopModel = (ShopModel) model.data;
                        shopIds.add(shopModel.shopId);
                        strings.add(shopModel.shopName);
                    }
                    temp = StringUtil.listToString(strings, ",");
                }
                mShopText.setText(temp);
            });
        }

        // The check list is rebuilt on every opening from mShopModels, and a shop is marked
        // checked when its id is in shopIds. The copy is a per-shop list, so shopIds itself is
        // never changed here.
        List<MulCheckModel> models = new ArrayList<>();
        for (ShopModel model : mShopModels) {
            MulCheckModel mulCheckModel = new MulCheckModel(model.shopName, model, false);
            if (shopIds != null && !shopIds.isEmpty()) {
                ArrayList<String> copy = new ArrayList<>(shopIds);
                for (String id : copy) {
                    if (model.shopId.equals(id)) {
                        mulCheckModel.isChecked = true;
                        copy.remove(id);
                        break;
                    }
                }
            }
            models.add(mulCheckModel);
        }

        chooseShopPopu.setModels(models);
        chooseShopPopu.show(Gravity.BOTTOM);
    }

    private void showWareHouseDialog() {
        //多仓库
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")) {
            return;
        }

        if (mWmsPopu == null) {
            mWmsPopu = new MulCheckPopu(activity);
            mWmsPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            mWmsPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
            mWmsPopu.setOnCommitListener(new com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener() {
                @Override
                public void onCommit(Object o, String flag) {
                    // Same flow as the shop sheet, but here the clear button follows the label: it
                    // shows only when at least one warehouse was picked.
                    ArrayList<MulCheckModel> models = (ArrayList<MulCheckModel>) o;
                    if (wmsCoIds == null) {
                        wmsCoIds = new ArrayList<>();
                    }
                    wmsCoIds.clear();
                    String temp = "";
                    if (models != null) {
                        ArrayList<String> strings = new ArrayList<>();
                        for (MulCheckModel model : models) {
                            WareHouseEntity wareHouseModel = (WareHouseEntity) model.data;
                            wmsCoIds.add(wareHouseModel.wmsCoId);
                            strings.add(wareHouseModel.wmsCoName);
                        }
                        temp = StringUtil.listToString(strings, ",");
                    }

                    mWmsText.setText(temp);
                    mClearWmsBtn.setVisibility(temp.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }

        // Warehouses are reread from WarehouseManager on every opening; a stored id that is no
        // longer listed is simply not shown.
        List<WareHouseEntity> wareHousesList = WarehouseManager.getCurrentWarehouseList();

        ArrayList<MulCheckModel> models = new ArrayList<>();
        for (WareHouseEntity model : wareHousesList) {
            boolean isChecked = false;
            if (wmsCoIds != null) {
                // Marks the warehouse checked if any stored id equals its wmsCoId.
                for (String id : wmsCoIds) {
                    if (id.equals(model.wmsCoId)) {
                        isChecked = true;
                    }
                }
            }
            models.add(new MulCheckModel(model.wmsCoName, model, isChecked));
        }

        mWmsPopu.setModels(models);
        mWmsPopu.show(Gravity.BOTTOM);
    }

    private void chooseDrp() {
        // Also casts the activity to BaseActivity; the two flags are passed through unchanged.
        ChooseDrpActivity.startActivityForResult((BaseActivity) activity, true, false);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * Listener used by both reset and commit, set through setOnCommitListener.
     */
    OnCommitListener onCommitListener;

}
