/*
 * Shows a filter popup for book reports that collects an item id typed into an edit box, an
 * optional customer and an optional set of shops, and writes them into a request model supplied by
 * the caller. Customer and goods are picked in other activities started from here, and their
 * results go to the host activity rather than to this popup; setDrpModel and setIId are the ways
 * such values get back in. Shops are picked in a nested multi-check popup that fills shopIds.
 * Commit and reset both copy the current choices into the bound request model, hand that same
 * object to the commit listener and dismiss, so bindData(model) and setOnCommitListener must be
 * called before either button is used.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.BookReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;

import java.util.ArrayList;
import java.util.List;

public class BookReportFilterPopu extends BasePopu implements View.OnClickListener {


    private View mChooseDrpBtn;
    private View mChooseShopBtn;
    private View mResetBtn;
    private View mCommitBtn;
    private TextView mDrpText;
    private TextView mShopText;
    private DrpModel mDrpModel;
    /**
     * Owned by the caller and edited in place on every commit or reset; it must be bound through
     * bindData(model) before either button is pressed, or those paths fail on a null model.
     */
    private BookReportRequestModel mReportRequestModel;
    OnCommitListener onCommitListener;
    private View mChooseGoodsBtn;
    private ClearEditText mIIdEdit;
    private View mClearDrpBtn;
    private View mClearShopBtn;
    private ArrayList<ShopModel> mShopModels;
    /**
     * Null means no shop filter; an empty list, left when the picker commits with nothing checked,
     * is passed on as an empty list rather than null.
     */
    private ArrayList<String> shopIds;
    /**
     * Created on first use in showShopDialog and then reused, so its commit callback is registered
     * only once.
     */
    private MulCheckPopu chooseShopPopu;

    /**
     * Both views are used right after super returns, so they must already have been found by
     * initView by then; each button shows only when title equals the exact literal tested for it.
     */
    public BookReportFilterPopu(Activity activity, String title) {
        super(activity);
        mChooseGoodsBtn.setVisibility(title.equals("商品分析") ? View.VISIBLE : View.GONE);
        mChooseDrpBtn.setVisibility(title.equals("客户分析") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        mShopModels = ShopGroupManager.getInstance().getShopList();
        mIIdEdit = findViewById(R.id.ed_i_id);
        mChooseDrpBtn = findViewById(R.id.layout_drp);
        mChooseShopBtn = findViewById(R.id.layout_shop);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        mDrpText = findViewById(R.id.tv_drp);
        mShopText = findViewById(R.id.tv_shop);
        mChooseGoodsBtn = findViewById(R.id.btn_choose_goods);
        mClearDrpBtn = findViewById(R.id.iv_clear_drp);
        mClearShopBtn = findViewById(R.id.iv_clear_shop);
        mClearDrpBtn.setOnClickListener(this);
        mClearShopBtn.setOnClickListener(this);
        mChooseDrpBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseGoodsBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        // Hidden by default; the constructor shows it again only for the matching title.
        mChooseDrpBtn.setVisibility(View.GONE);
    }

    /**
     * A null model clears the stored customer but leaves the shown text unchanged.
     */
    public void setDrpModel(DrpModel drpModel) {
        this.mDrpModel = drpModel;
        if (mDrpText != null&&drpModel!=null) {
            mDrpText.setText(drpModel.text);
        }
    }
    public void setIId(String iId) {
        if (mIIdEdit != null) {
            mIIdEdit.setText(iId);
        }
    }
    /**
     * Keeps a reference, not a copy; commit and reset later write into this same object.
     */
    public void bindData(BookReportRequestModel reportRequestModel) {
        this.mReportRequestModel = reportRequestModel;
    }
    /**
     * Copies the edit text, the chosen customer and the chosen shops into the shared request model.
     * An empty string, never null, stands for "no customer"; null stands for "no shop".
     */
    private void bindData() {
        mReportRequestModel.setIId(mIIdEdit.getText().toString());
        mReportRequestModel.setCusId(mDrpModel == null ? "" : mDrpModel.value);
        // Copied so that later edits to shopIds from the shop picker do not alter a request
        // already handed to the listener.
        mReportRequestModel.setShopIds(shopIds == null ? null : new ArrayList<>(shopIds));
        // The shop clear button is made visible only here, so after picking shops it stays hidden
        // until the next commit.
        mClearShopBtn.setVisibility(shopIds == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_report_book_filter;
    }
    /**
     * Drops the shop choice locally only; the request model keeps its old shop ids until the next
     * commit or reset.
     */
    public void clearShop(){
        shopIds = null;
        mClearShopBtn.setVisibility(View.GONE);
        mShopText.setText("");
    }
    public void clearDrp(){
        mClearDrpBtn.setVisibility(View.GONE);
        mDrpText.setText("");
        mDrpModel = null;
    }
    /**
     * Clears every field before bindData, so the request ends with an empty item id, an empty
     * customer id and null shop ids.
     */
    private void doReset(){
        mIIdEdit.setText("");
        clearShop();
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
        } else if (view == mResetBtn) {
            // While no commit listener is set, reset does nothing, not even clearing the fields.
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
        }else if (view == mClearDrpBtn) {
            clearDrp();
        } else if (view == mClearShopBtn) {
            clearShop();
        }
    }

    private void chooseSupplier() {
        if (activity == null) {
            return;
        }
        ChooseSupplierActivity.startActivityForResult((BaseActivity) activity, false);
    }

    private void chooseGoods() {
        Intent intent=new Intent(this.activity, ChooseGoodsOrSkuActivity.class);
        // The result is delivered to the host activity's onActivityResult under request code 105,
        // not to this popup.
        activity.startActivityForResult(intent,105);
    }

    public void showShopDialog() {
        // When this check returns true the shop picker is not opened at all.
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多店铺")) {
            return;
        }
        if (chooseShopPopu == null) {
            chooseShopPopu = new MulCheckPopu(activity);
            // Dims both this popup's content and the whole activity window behind the nested
            // picker.
            chooseShopPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            chooseShopPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
            chooseShopPopu.setFlag("店铺");
            // Rebuilds shopIds in place from the checked items and shows their names joined by
            // commas; the request model is not touched until commit.
            chooseShopPopu.setOnCommitListener((o, extra) -> {
                ArrayList<MulCheckModel> result = (ArrayList<MulCheckModel>) o;
                if (shopIds == null)
                    shopIds = new ArrayList<>();
                shopIds.clear();
                String shopName = "";
                if (result != null) {
                    ArrayList<String> chooseList = new ArrayList<>();
                    for (MulCheckModel mulCheckModel : result) {
                        ShopModel shopModel = (ShopModel) mulCheckModel.data;
                        shopIds.add(shopModel.shopId);
                        chooseList.add(shopModel.shopName);
                    }
                    shopName = StringUtil.listToString(chooseList, ",");
                }
                mShopText.setText(shopName);
            });
        }
        List<MulCheckModel> shopList = new ArrayList<>();
        // The check list is rebuilt on every open, marking a shop as checked when its id is in
        // shopIds; for example with shopIds ["2"] and shops with ids 1, 2 and 3, only the shop
        // with id 2 starts checked.
        for (ShopModel shopModel : mShopModels) {
            MulCheckModel mulCheckModel = new MulCheckModel(shopModel.shopName, shopModel, false);
            if (shopIds != null && !shopIds.isEmpty()) {
                List<String> list = new ArrayList<>(shopIds);
                for (String shopId : list) {
                    if (shopModel.shopId.equals(shopId)) {
                        mulCheckModel.isChecked = true;
                        list.remove(shopId);
                        break;
                    }
                }
            }

            shopList.add(mulCheckModel);
        }
        chooseShopPopu.setModels(shopList);
        chooseShopPopu.show(Gravity.BOTTOM);
    }

    private void chooseDrp() {
        // Requires the host to be a BaseActivity; the cast fails otherwise.
        ChooseDrpActivity.startActivityForResult((BaseActivity) activity,true,false);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
