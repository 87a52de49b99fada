/*
 * Holds the filter form for the in/out report: goods, customer, shop and warehouse. The caller
 * passes a request model to bindData, which copies its values into the views and into working
 * fields (iId, skuId, mDrpModel, shopIds, wmsCoIds). Pickers and clear icons change only those
 * working fields and the views. Commit or reset writes them back into the same model instance,
 * hands it to onCommitListener and dismisses the popup. Goods and customer are picked in separate
 * activities. Their results come back to the host, which must feed them in through setGoodsText
 * and setDrpModel.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class InoutReportFilterPopu extends BasePopu implements View.OnClickListener {
    private View mChooseDrpBtn;
    private View mChooseGoodsBtn;
    private View mChooseShopBtn;
    private View mChooseWmsBtn;
    private ClearTextView mGoodsText;
    private TextView mShopText;
    private TextView mDrpText;
    private TextView mWmsText;
    private View mResetBtn;
    private View mCommitBtn;
    /**
     * Caller-owned model held by reference. Commit and reset mutate this instance before passing
     * it to the listener, so the caller sees the edits even without the callback.
     */
    private InoutReportRequestModel mReportRequestModel;

    /*店铺列表*/
    private ArrayList<ShopModel> mShopModels;
    private DrpModel mDrpModel;
    /**
     * A null value means no shop filter. After a shop-picker commit it becomes a list, which may
     * be empty.
     */
    private ArrayList<String> shopIds;
    private ArrayList<String> wmsCoIds;
    /**
     * Created lazily on first use and then reused. Its commit callback keeps writing into shopIds
     * and mShopText.
     */
    private MulCheckPopu chooseShopPopu;
    private View mClearDrpBtn;
    private View mClearShopBtn;
    private View mClearWmsBtn;
    private MulCheckPopu mWmsPopu;

    /**
     * Goods ids that go with the text in mGoodsText. They are set through setGoodsText, restored
     * by bindData, and cleared along with the text.
     */
    public String iId = "", skuId = "";

    OnCommitListener onCommitListener;
    /**
     * When present, the goods picker result is delivered to this fragment instead of to the
     * activity.
     */
    private Fragment mFragment;

    public InoutReportFilterPopu(Activity activity) {
        super(activity);
    }

    public InoutReportFilterPopu(Fragment fragment) {
        super(fragment.getActivity());
        this.mFragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_inout_report_filter;
    }

    @Override
    protected void initView() {
        // Takes the shop list held by ShopGroupManager at view creation. showShopDialog iterates
        // it, so it must not be null there.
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
        mChooseGoodsBtn = findViewById(R.id.btn_choose_goods);
        mClearDrpBtn = findViewById(R.id.iv_clear_drp);
        mClearShopBtn = findViewById(R.id.iv_clear_shop);
        mClearWmsBtn = findViewById(R.id.iv_clear_wms);

        // Clearing the goods text also drops the ids. Without this, the hidden iId and skuId would
        // still be committed after the visible text was cleared.
        mGoodsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * The model is stored even before initView has run. The label and clear icon update only once
     * the views exist.
     */
    public void setDrpModel(DrpModel drpModel) {
        this.mDrpModel = drpModel;
        if (mDrpText != null) {
            mDrpText.setText(drpModel.text);
            mClearDrpBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setDrpLayoutUi(int type) {
        if (mChooseDrpBtn != null) {
            ViewEKt.setNewVisibility(mChooseDrpBtn, type);
        }
    }

    /**
     * Stores the model even when the views are not built yet and then returns early. The views are
     * then not filled, so this must be called again after initView to show the values.
     */
    public void bindData(InoutReportRequestModel reportModel) {
        this.mReportRequestModel = reportModel;
        if (mGoodsText == null) {
            return;
        }
        mGoodsText.setText(reportModel.goodsText);
        iId = reportModel.iId;
        skuId = reportModel.skuId;

        mDrpText.setText(reportModel.cusName);
        mShopText.setText(reportModel.shopNames);
        mWmsText.setText(reportModel.wmsCoNames);
        // The customer is restored only when it has a non-empty name and at least one id. Only the
        // first id is used. Otherwise, clearDrp empties the working customer and its view.
        if (!StringUtil.isEmpty(reportModel.cusName) && !reportModel.cusIds.isEmpty()) {
            mDrpModel = new DrpModel(reportModel.cusIds.get(0), reportModel.cusName);
            mClearDrpBtn.setVisibility(View.VISIBLE);
        } else {
            clearDrp();
        }

        if (reportModel.shopIds != null) {
            // The list is copied, so picker edits stay local until commit writes a new copy back
            // into the model.
            shopIds = new ArrayList<>(reportModel.shopIds);
            mClearShopBtn.setVisibility(View.VISIBLE);
        } else {
            clearShop();
            shopIds = null;
        }

        if (reportModel.wmsCoIds != null) {
            wmsCoIds = new ArrayList<>(reportModel.wmsCoIds);
            mClearWmsBtn.setVisibility(View.VISIBLE);
        } else {
            clearWms();
            wmsCoIds = null;
        }
    }

    /**
     * Writes the working state back into mReportRequestModel, the reverse of
     * bindData(InoutReportRequestModel). It requires that model and its cusIds list to be set.
     * cusIds is always cleared first and then holds at most one id.
     */
    private void bindData() {
        mReportRequestModel.goodsText = mGoodsText.getText().toString();
        mReportRequestModel.iId = iId;
        mReportRequestModel.skuId = skuId;
        if (mDrpModel != null) {
            mReportRequestModel.cusIds.clear();
            mReportRequestModel.cusIds.add(mDrpModel.value);
            mReportRequestModel.cusName = mDrpModel.text;
            mClearDrpBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.cusIds.clear();
            mReportRequestModel.cusName = "";
        }

        mReportRequestModel.shopNames = mShopText.getText().toString();
        // Null stays null, meaning no shop filter. A non-null list is copied so later picker edits
        // don't reach the model.
        mReportRequestModel.shopIds = (shopIds == null ? null : new ArrayList<>(shopIds));
        mClearShopBtn.setVisibility(shopIds == null ? View.GONE : View.VISIBLE);

        mReportRequestModel.wmsCoNames = mWmsText.getText().toString();
        mReportRequestModel.wmsCoIds = (wmsCoIds != null ? new ArrayList<>(wmsCoIds) : null);
        mClearWmsBtn.setVisibility(wmsCoIds == null ? View.GONE : View.VISIBLE);
    }

    public void clearShop() {
        shopIds = null;
        mClearShopBtn.setVisibility(View.GONE);
        mShopText.setText("");
    }

    public void clearWms() {
        wmsCoIds = null;
        mClearWmsBtn.setVisibility(View.GONE);
        mWmsText.setText("");
    }

    public void clearDrp() {
        mDrpModel = null;
        mClearDrpBtn.setVisibility(View.GONE);
        mDrpText.setText("");
    }

    /**
     * The views and fields are cleared before bindData runs, so the model receives empty values:
     * goodsText and both ids become "", cusIds is emptied, cusName becomes "", and the shop and
     * warehouse id lists become null.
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
            // Reset and commit both do nothing while no listener is set. Reset then does not clear
            // the form, and the popup stays open.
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
        } else if (view == mClearDrpBtn) {
            clearDrp();
        } else if (view == mClearShopBtn) {
            clearShop();
        } else if (view == mClearWmsBtn) {
            clearWms();
        }
    }

    /**
     * Uses request code 105. The result goes to mFragment when it was given, otherwise to the
     * activity. The host must pass the chosen goods back through setGoodsText.
     */
    private void chooseGoods() {
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, 105);
        } else {
            activity.startActivityForResult(intent, 105);
        }
    }

    /**
     * Does nothing before initView, so goods results that arrive earlier are dropped.
     */
    public void setGoodsText(String goodsText, String iid, String skuId) {
        if (mGoodsText == null) {
            return;
        }
        mGoodsText.setText(goodsText);
        this.iId = iid;
        this.skuId = skuId;
    }

    /*店铺选择*/
    public void showShopDialog() {
        if (chooseShopPopu == null) {
            chooseShopPopu = new MulCheckPopu(activity);

            // Dims both the filter popup and the activity window while the shop picker is open.
            chooseShopPopu.addDimView((ViewGroup) mEasyPopup.getContentView());

            chooseShopPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());

            chooseShopPopu.setFlag("\u5e97\u94fa");
            chooseShopPopu.setOnCommitListener(new com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener() {
                @Override
                public void onCommit(Object object, String operate) {
                    ArrayList<MulCheckModel> datas = (ArrayList<MulCheckModel>) object;
                    // After any picker commit, shopIds is a non-null list, even when nothing was
                    // chosen. The clear icon is then hidden because the joined name string is
                    // empty.
                    if (shopIds == null) {
                        shopIds = new ArrayList<>();
                    }
                    shopIds.clear();
                    String checkStr = "";
                    if (datas != null) {
                        ArrayList<String> names = new ArrayList<>();
                        for (MulCheckModel model : datas) {
                            ShopModel shopModel = (ShopModel) model.data;
                            shopIds.add(shopModel.shopId);
                            names.add(shopModel.shopName);
                        }
                        checkStr = StringUtil.listToString(names, ",");
                    }
                    mShopText.setText(checkStr);
                    mClearShopBtn.setVisibility(checkStr.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }

        // Check states are rebuilt on each open from shopIds. For example, with shopIds ["7"] and
        // shops "3" and "7", only the second shop starts checked.
        List<MulCheckModel> allShopDatas = new ArrayList<>();
        MulCheckModel temp;
        for (ShopModel shopModel : mShopModels) {
            temp = new MulCheckModel(shopModel.shopName, shopModel, false);
            if (shopIds != null && !shopIds.isEmpty()) {
                ArrayList<String> ids = new ArrayList<>(shopIds);
                for (String str : ids) {
                    if (shopModel.shopId.equals(str)) {
                        temp.isChecked = true;
                        ids.remove(str);
                        break;
                    }
                }
            }
            allShopDatas.add(temp);
        }

        chooseShopPopu.setModels(allShopDatas);
        chooseShopPopu.show(Gravity.BOTTOM);
    }

    /**
     * 获取用户绑定的店铺信息
     */
    private void getBindJhtShops() {
        ((BaseActivity) activity).showProgress();
        // The map step refills mShopModels in place on the thread that emits the result. Back on
        // the main thread, the shop dialog reopens only if the list is non-empty. The progress
        // indicator is dismissed on both success and error.
        UserApi.loadBindShops().map(new Function<List<ShopModel>, List<ShopModel>>() {
            @Override
            public List<ShopModel> apply(List<ShopModel> shopList) throws Throwable {
                if (mShopModels == null) {
                    mShopModels = new ArrayList<>();
                }
                mShopModels.clear();
                if (shopList != null && shopList.size() > 0) {
                    mShopModels.addAll(shopList);
                }
                return shopList;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ShopModel>>() {
                    @Override
                    public void accept(List<ShopModel> shopModels) throws Throwable {
                        if (!shopModels.isEmpty()) {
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

    private void showWareHouseDialog() {
        if (mWmsPopu == null) {
            mWmsPopu = new MulCheckPopu(activity);
            mWmsPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            mWmsPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
            mWmsPopu.setOnCommitListener(new com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener() {
                @Override
                public void onCommit(Object object, String operate) {
                    ArrayList<MulCheckModel> datas = (ArrayList<MulCheckModel>) object;
                    if (wmsCoIds == null) {
                        wmsCoIds = new ArrayList<>();
                    }
                    wmsCoIds.clear();
                    String checkName = "";
                    if (datas != null) {
                        ArrayList<String> names = new ArrayList<>();
                        for (MulCheckModel mModel : datas) {
                            WareHouseEntity entity = (WareHouseEntity) mModel.data;
                            wmsCoIds.add(entity.wmsCoId);
                            names.add(entity.wmsCoName);
                        }
                        checkName = StringUtil.listToString(names, ",");
                    }
                    mWmsText.setText(checkName);
                    mClearWmsBtn.setVisibility(checkName.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }
        // The warehouse list is read fresh from WarehouseManager on every open. Unlike shops, it
        // is not cached in a field.
        List<WareHouseEntity> wareHouseEntityList = WarehouseManager.getCurrentWarehouseList();

        List<MulCheckModel> dataList = new ArrayList<>();
        for (WareHouseEntity entity : wareHouseEntityList) {
            boolean isCheck = false;
            if (wmsCoIds != null) {
                // A warehouse is pre-checked if any id in wmsCoIds matches it. The loop keeps
                // scanning after a match, which leaves the result unchanged.
                for (String wmsId : wmsCoIds) {
                    if (wmsId.equals(entity.wmsCoId)) {
                        isCheck = true;
                    }
                }
            }

            dataList.add(new MulCheckModel(entity.wmsCoName, entity, isCheck));
        }
        mWmsPopu.setModels(dataList);
        mWmsPopu.show(Gravity.BOTTOM);
    }

    private void chooseDrp() {
        // Requires the host activity to be a BaseActivity. The chosen customer comes back to that
        // activity, which must call setDrpModel.
        ChooseDrpActivity.startActivityForResult((BaseActivity) activity, true, false);
    }

    /**
     * Reset and commit act only after this is set.
     */
    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
