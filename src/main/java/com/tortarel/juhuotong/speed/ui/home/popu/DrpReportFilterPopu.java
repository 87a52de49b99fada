/*
 * Shows a filter popup for a report where the user picks a drp entry, customer labels, one
 * warehouse and several shops, then writes those choices into a shared ReportRequestModel. The
 * chosen values live in this object's fields until commit copies them into the request model and
 * calls the OnCommitListener. Reset nulls the request's filter fields before calling the same
 * listener. The drp and label choices come from activities started for a result, and their values
 * come back through setDrpModel and setCustomerLabel. Warehouses are picked in a bottom sheet and
 * shops in a cached multi-check popup.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFSearchWarehouseBottom;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.customer.CustomerLabelActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;

import java.util.ArrayList;
import java.util.List;

public class DrpReportFilterPopu extends BasePopu implements View.OnClickListener {
    private ClearTextView mDrpText;
    private View mChooseDrpBtn;
    private ClearTextView mLabelsText;
    private View mChooseLabelBtn;
    private ClearTextView mWmsText;
    private View mChooseWmsBtn;
    private ClearTextView mShopText;
    private View mChooseShopBtn;
    private View mResetBtn;
    private View mCommitBtn;
    private DrpModel mDrpModel;
    private OnCommitListener onCommitListener;
    /**
     * Ids of the picked shops. Null until setRequestModel or the shop popup creates it, and set
     * back to null by the shop field's clear icon.
     */
    private ArrayList<String> shopIds;
    /**
     * Built on the first showShopsPopu call and reused after that, so its checked items keep the
     * user's last picks.
     */
    private MulCheckPopu chooseShopPopu;
    private ArrayList<CustomerLabelModel> mCustomerLabelList = new ArrayList<>();
    private String tag;

    /**
     * Given by setRequestModel and changed in place on commit or reset. While it is null, both
     * buttons only dismiss the popup.
     */
    ReportRequestModel mRequestModel;
    /**
     * The single picked warehouse. Commit puts its wmsCoId into wmsCoIds, which holds at most one
     * entry.
     */
    private WareHouseEntity selectWms = null;


    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public DrpReportFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_drpreport_filter;
    }

    @Override
    protected int getAniId() {
        return 0;
    }


    /**
     * Finds the views, adds lock end icons based on the user config version flags, and wires every
     * click to onClick. The labels field is locked on the free version, and the shop and warehouse
     * fields are locked unless the super flag is set. The shop chooser is hidden when
     * ShopGroupManager has no shops.
     */
    @Override
    protected void initView() {
        mDrpText = (ClearTextView) findViewById(R.id.tv_drp);
        mLabelsText = (ClearTextView) findViewById(R.id.tv_labels);
        mWmsText = (ClearTextView) findViewById(R.id.tv_wms);
        mShopText = (ClearTextView) findViewById(R.id.tv_shop);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        initClearEdit(mDrpText);

        if (UserConfigManager.getVersionIsFree()) {
            mLabelsText.setIsAlwaysShowEndIcon(true, mLabelsText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }
        initClearEdit(mLabelsText);

        if (!UserConfigManager.getVersionIsSupper()) {
            mShopText.setIsAlwaysShowEndIcon(true, mShopText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }
        initClearEdit(mShopText);

        if (!UserConfigManager.getVersionIsSupper()) {
            mWmsText.setIsAlwaysShowEndIcon(true, mWmsText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }
        initClearEdit(mWmsText);

        mChooseDrpBtn = findViewById(R.id.layout_choose_drp);
        mChooseLabelBtn = findViewById(R.id.layout_choose_label);
        mChooseWmsBtn = findViewById(R.id.layout_choose_wms);
        mChooseShopBtn = findViewById(R.id.layout_choose_shop);

        mChooseDrpBtn.setOnClickListener(this);
        mChooseLabelBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);

        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        ArrayList<ShopModel> list = ShopGroupManager.getInstance().getShopList();
        mChooseShopBtn.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The one clear listener tells the four fields apart by comparing the clicked view with each
     * field. Clearing a field drops only its stored selection, and the request model is left alone
     * until commit.
     */
    private void initClearEdit(ClearTextView clearEditText) {
        clearEditText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mDrpText) {
                    mDrpModel = null;
                } else if (v == mShopText) {
                    shopIds = null;
                } else if (v == mWmsText) {
                    selectWms = null;
                } else if (v == mLabelsText) {
                    mCustomerLabelList.clear();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mChooseDrpBtn) {
            gotoChooseDrp();
        } else if (v == mChooseShopBtn) {
            showShopsPopu();
        } else if (v == mChooseWmsBtn) {
            showChooseWmsList();
        } else if (v == mChooseLabelBtn) {
            gotoChooseLabel();
        } else if (v == mResetBtn) {
            // Only three text fields are emptied here. The labels text, the label list, mDrpModel
            // and shopIds stay as they are.
            mDrpText.setText("");
            mShopText.setText("");
            mWmsText.setText("");
            selectWms = null;
            // Every filter field of the request model is set to null, and the listener is called
            // with an empty flag. The popup is dismissed even when no listener or model is set.
            if (onCommitListener != null && mRequestModel != null) {
                mRequestModel.shopModel = null;
                mRequestModel.drpModel = null;
                mRequestModel.cusIds = null;
                mRequestModel.shopIds = null;
                mRequestModel.shopNames = null;
                mRequestModel.cusLabels = null;
                mRequestModel.wmsCoIds = null;
                onCommitListener.onCommit(mRequestModel, "");
            }
            getmEasyPopup().dismiss();
        } else if (v == mCommitBtn) {
            // Builds the lists fresh each time, so the listener never gets the internal label list
            // itself. With no drp, warehouse or labels chosen, cusIds, wmsCoIds and cusLabels are
            // empty lists, not null.
            if (onCommitListener != null && mRequestModel != null) {
                mRequestModel.drpModel = mDrpModel;
                mRequestModel.shopIds = shopIds;
                // The shop names are read back from the displayed text, which is the comma-joined
                // string built by the shop popup.
                mRequestModel.shopNames = mShopText.getText().toString();
                mRequestModel.cusIds = new ArrayList<>();
                if (mDrpModel != null) {
                    mRequestModel.cusIds.add(mDrpModel.value);
                }

                mRequestModel.wmsCoIds = new ArrayList<>();
                if (selectWms != null){
                    mRequestModel.wmsCoIds.add(selectWms.wmsCoId);
                }

                mRequestModel.cusLabels = new ArrayList<>();
                for (CustomerLabelModel model : mCustomerLabelList) {
                    mRequestModel.cusLabels.add(model.getLabel());
                }
                onCommitListener.onCommit(mRequestModel, "");
            }

            getmEasyPopup().dismiss();
        }
    }


    /**
     * Does nothing when the version check returns true or no warehouse list is available.
     * Otherwise it opens the search sheet with the current pick preselected.
     */
    private void showChooseWmsList() {
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")) {
            return;
        }

        ArrayList<WareHouseEntity> mVenderList = WarehouseManager.getCurrentWarehouseList();

        if (mVenderList == null || mVenderList.isEmpty()) {//没有数据
            return;
        }

        DFSearchWarehouseBottom.show(
                ((BaseActivity) activity).getSupportFragmentManager(),
                "选择仓库",
                "搜索仓库",
                mVenderList,
                selectWms,
                new DFSearchWarehouseBottom.OnSelectListener() {
                    @Override
                    public boolean onSelected(WareHouseEntity venderList) {
                        selectWms = venderList;
                        mWmsText.setText(venderList.wmsCoName);
                        return true;
                    }
                });
    }

    /**
     * requestModel must not be null, since its fields are read without a check. Text is filled
     * only for views that exist, so this should run after initView to show the values.
     */
    public void setRequestModel(ReportRequestModel requestModel) {
        mRequestModel = requestModel;
        mDrpModel = requestModel.drpModel;
        if (mDrpText != null && mDrpModel != null) {
            mDrpText.setText(mDrpModel.text);
        }

        if (shopIds == null) {
            shopIds = new ArrayList<>();
        }

        if (requestModel.shopIds != null) {
            // The request's ids are appended to the existing list, which is not cleared first.
            shopIds.addAll(requestModel.shopIds);
        }

        if (mShopText != null && requestModel.shopNames != null) {
            mShopText.setText(requestModel.shopNames);
        }

        if (mLabelsText != null) {
            // Rebuilds the label list from plain label strings with an empty first argument. For
            // example, the labels "A" and "B" are displayed as "A，B" with a full-width comma.
            mCustomerLabelList.clear();

            StringBuilder text = new StringBuilder();
            if (mRequestModel != null && mRequestModel.cusLabels != null) {
                for (String cusLabel : mRequestModel.cusLabels) {
                    if (text.length() != 0) {
                        text.append("，");
                    }
                    text.append(cusLabel);
                    mCustomerLabelList.add(new CustomerLabelModel("", cusLabel, false));
                }
            }

            mLabelsText.setText(text);
        }
    }

    /**
     * Replaces the picked drp entry. A null model clears the stored choice but leaves the
     * displayed text unchanged.
     */
    public void setDrpModel(DrpModel cusModel) {
        mDrpModel = cusModel;
        if (mDrpText != null && mDrpModel != null) {
            mDrpText.setText(mDrpModel.text);
        }
    }

    private void gotoChooseDrp() {
        // Casts the host activity to BaseActivity, so the popup must be created with one. The two
        // flags are passed through as given.
        ChooseDrpActivity.startActivityForResult((BaseActivity) activity, true, false);
    }

    private void gotoChooseLabel() {
        if (activity == null) return;

        // Passes the current labels and a caller key string so the picker can preselect them.
        CustomerLabelActivity.startActivityForResult((BaseActivity) activity, mCustomerLabelList, "DrpReportFilterPopu");
    }

    /**
     * Returns early when the activity is null. Otherwise the label list is replaced with a copy of
     * curList's items and re-joined with full-width commas, so mLabelsText must already exist.
     */
    public void setCustomerLabel(ArrayList<CustomerLabelModel> curList) {
        if (activity == null) return;

        mCustomerLabelList.clear();
        mCustomerLabelList.addAll(curList);

        StringBuilder sb = new StringBuilder();
        for (CustomerLabelModel tag : mCustomerLabelList) {
            if (sb.length() != 0) {
                sb.append("，");
            }
            sb.append(tag.getLabel());
        }
        mLabelsText.setText(sb);
    }

    public void showShopsPopu() {
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多店铺")) {
            return;
        }

        // The check states come only from the request's shopIds at the time the popup is first
        // built. A later setRequestModel call does not change an already built popup.
        if (chooseShopPopu == null) {
            ArrayList<ShopModel> shopModelList = ShopGroupManager.getInstance().getShopList();
            List<MulCheckModel> list = new ArrayList<>();
            for (ShopModel shopModel : shopModelList) {
                MulCheckModel mulCheckItem = new MulCheckModel(shopModel.shopName, shopModel, false);
                if (mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty()) {
                    // The ids are copied so that removing a matched id does not change the request
                    // model. For ids [s1, s2], shop s2 matches on the second pass, is checked, and
                    // s2 is removed from the copy.
                    ArrayList<String> tempShopIds = new ArrayList<>(mRequestModel.shopIds);
                    for (String id : tempShopIds) {
                        if (shopModel.shopId.equals(id)) {
                            mulCheckItem.isChecked = true;
                            tempShopIds.remove(id);
                            break;
                        }
                    }
                }
                list.add(mulCheckItem);
            }

            chooseShopPopu = new MulCheckPopu(activity);
            // Both the filter popup's content and the activity's decor view are passed as dim
            // targets.
            chooseShopPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            chooseShopPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
            chooseShopPopu.setFlag("店铺");
            chooseShopPopu.setModels(list);
            chooseShopPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String flag) {
                    // The data is expected to be the list of checked items, each holding a
                    // ShopModel, and it replaces shopIds completely. For shops X and Y the text
                    // becomes "X,Y" joined by StringUtil, while a null list leaves both the ids
                    // and the text empty.
                    ArrayList<MulCheckModel> list = (ArrayList<MulCheckModel>) data;
                    if (shopIds == null) {
                        shopIds = new ArrayList<>();
                    }
                    shopIds.clear();
                    String shopString = "";
                    if (list != null) {
                        ArrayList<String> shopNameList = new ArrayList<>();
                        for (MulCheckModel item : list) {
                            ShopModel shopItem = (ShopModel) item.data;
                            shopIds.add(shopItem.shopId);
                            shopNameList.add(shopItem.shopName);
                        }
                        shopString = StringUtil.listToString(shopNameList, ",");
                    }
                    mShopText.setText(shopString);
                }
            });
        }
        chooseShopPopu.show(Gravity.BOTTOM);
    }

    /**
     * The same listener handles both commit and reset, and both calls pass an empty flag.
     */
    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
