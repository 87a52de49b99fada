/*
 * Shows a filter popup for a goods list and turns the user's choices into a GoodsListRequestModel.
 * The constructor starts an async fetch of the filter configuration, and bindData then lays out
 * rows in the server's order: built-in filter views are reused when their tag matches a config
 * key, and every other key gets a free-text row. Selections are held in the views themselves, as
 * ClearTextView text and tags and checkbox states, plus the category fields cIds and cIdsName.
 * setRequestData must run before reset, commit or the warehouse picker, because those read
 * requestModel. Results from other screens come back through the public setters, which the host
 * calls.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsListRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsFilterItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseBrandActivity;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseLabelsActivity;
import com.tortarel.juhuotong.speed.ui.goods.dialog.GoodsListSettingWindow;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.GoodsFilterSetActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One click listener serves every button in the popup, and onClick tells them apart by comparing
 * view identity.
 */
public class GoodsListFilterPopu extends BasePopu implements View.OnClickListener {

    /**
     * Both codes go to startActivityForResult, and doChooseLabels also uses them to pick which
     * text field supplies the preselected labels.
     */
    public static int REQUEST_CHOOSE_LABELS = 100;
    public static int REQUEST_EXCLUDE_LABELS = 101;

    /**
     * Receives the filled requestModel in doCommit; if it is null, committing only dismisses the
     * popup.
     */
    OnCommitListener onCommitListener;
    /**
     * Set by setRequestData and replaced by doReset; doCommit writes into this same object before
     * handing it to the listener.
     */
    private GoodsListRequestModel requestModel;

    /**
     * Settings banner; once the user closes it, it stays hidden through the "goneGoodsSortSet"
     * preference.
     */
    private View mGotoSetLayout;
    private View mCloseSetBtn;
    private View mGotoSetBtn;

    /**
     * Container that bindData empties and refills in config order.
     */
    private LinearLayout mContentLayout;
    private View mChooseWmsBtn;
    private View mChooseSupplierBtn;
    private View mChooseCategoryBtn;
    private View mChooseBrandsBtn;
    private View mChooseLabelsBtn;
    private View mExcludeLabelsBtn;
    private View mCreateGoodsDateBtn;
    private View mGoodsStatusLayout;
    private View mGoodsPriceLayout;
    private View mStockMsgLayout;
    /**
     * Maps each built-in filter view's String tag to that view; it stays null until
     * initNormalFilterViewMap runs.
     */
    private HashMap<String, View> normalFilterViewMap = null;

    /**
     * The status and price boxes work in pairs, and doCommit folds each pair into one string
     * value.
     */
    private CheckBox mEnableBox;
    private CheckBox mUnEnableBox;
    private CheckBox mHasPriceBox;
    private CheckBox mNoPriceBox;
    private CheckBox mNoSkuHasStockBox;

    /**
     * The text shows the current choice. For supplier and warehouse the tag also holds the id(s),
     * and doCommit reads that tag.
     */
    private ClearTextView mSupplierText;
    private ClearTextView mWmsText;
    private ClearTextView mChooseLabelsText;
    private ClearTextView mChooseBrandsText;
    private ClearTextView mExcludeLabelsText;
    private ClearTextView mCreateGoodsDateText;
    private ClearTextView mCategoryText;

    /**
     * One EditText per config item that has no built-in view, tagged with the item's key; doCommit
     * reads these.
     */
    private ArrayList<EditText> mOtherMsgEditArray = new ArrayList<>();


    private CategoryDialog mCategoryDialog;
    private MulCheckPopu mWmsCheckPopu;
    /**
     * Refilled from WarehouseManager each time showWareHouseDialog runs.
     */
    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();

    private View mResetBtn;
    private View mCommitBtn;

    /**
     * getSortData starts at construction, so the config request is already running when the popup
     * is built.
     */
    public GoodsListFilterPopu(Activity activity) {
        super(activity);
        getSortData();
    }

    /**
     * Shows progress, fetches the filter config and delivers it on the main thread. Only entries
     * with isShow go to bindData, and their order is kept. Progress is dismissed on both success
     * and error; an error shows its message in a dialog. The activity must be a BaseActivity,
     * because it is cast to one.
     */
    private void getSortData() {
        ((BaseActivity) activity).showProgress();
        ItemApi.getItemFilterConfig().observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            ((BaseActivity) activity).dismissProgress();
            ArrayList<GoodsFilterItemModel> models = new ArrayList<>();
            for (GoodsFilterItemModel model : list) {
                if (model.isShow) {
                    models.add(model);
                }
            }
            bindData(models);
        }, e -> {
            ((BaseActivity) activity).dismissProgress();
            JhtDialog.showError(activity, e.getMessage());
        });
    }

    /**
     * bindData uses views found in initView, so it depends on initView having run. Example: config
     * keys [wmsTag, k1], where wmsTag matches mChooseWmsBtn's tag. The warehouse button is added
     * again, and k1 gets an inflated row whose EditText is tagged "k1". Built-in views whose keys
     * are absent from the config stay out of the layout.
     */
    private void bindData(ArrayList<GoodsFilterItemModel> models) {
        if (normalFilterViewMap == null) {
            initNormalFilterViewMap();
        }
        // Removing the views first is required, because adding a built-in view that still has this
        // parent would throw. Clearing the edit list stops doCommit from reading rows left over
        // from an earlier bind.
        mContentLayout.removeAllViews();
        mOtherMsgEditArray.clear();
        for (GoodsFilterItemModel model : models) {
            if (normalFilterViewMap.containsKey(model.key)) {
                View view = normalFilterViewMap.get(model.key);
                if (view != null) {
                    mContentLayout.addView(view);
                }
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_goods_filter_other_msg, null);
                ((TextView)view.findViewById(R.id.tv_title)).setText(StringUtil.isNotEmpty(model.alias)?model.alias:model.name);
                EditText editText = (EditText) view.findViewById(R.id.et);
                // The key in this tag is passed to bindOtherData in doCommit.
                editText.setTag(model.key);
                mOtherMsgEditArray.add(editText);
                mContentLayout.addView(view);
            }
        }
    }

    /**
     * Runs from initView and lazily from bindData. Calling it again only overwrites the same
     * entries. Each view's tag must be a String, or the cast throws. The edit list is replaced
     * only when the map is first created.
     */
    private void initNormalFilterViewMap() {
        if (normalFilterViewMap == null) {
            normalFilterViewMap = new HashMap<>();
            mOtherMsgEditArray = new ArrayList<>();
        }
        mContentLayout.setVisibility(View.VISIBLE);
        normalFilterViewMap.put((String) mChooseWmsBtn.getTag(), mChooseWmsBtn);
        normalFilterViewMap.put((String) mChooseSupplierBtn.getTag(), mChooseSupplierBtn);
        normalFilterViewMap.put((String) mChooseCategoryBtn.getTag(), mChooseCategoryBtn);
        normalFilterViewMap.put((String) mChooseLabelsBtn.getTag(), mChooseLabelsBtn);
        normalFilterViewMap.put((String) mExcludeLabelsBtn.getTag(), mExcludeLabelsBtn);
        normalFilterViewMap.put((String) mChooseBrandsBtn.getTag(), mChooseBrandsBtn);
        normalFilterViewMap.put((String) mCreateGoodsDateBtn.getTag(), mCreateGoodsDateBtn);
        normalFilterViewMap.put((String) mGoodsStatusLayout.getTag(), mGoodsStatusLayout);
        normalFilterViewMap.put((String) mGoodsPriceLayout.getTag(), mGoodsPriceLayout);
        normalFilterViewMap.put((String) mStockMsgLayout.getTag(), mStockMsgLayout);
    }

    @Override
    protected void initView() {
        mGotoSetLayout = findViewById(R.id.layout_goto_setting);
        // Keeps the banner hidden once the user has dismissed it before.
        if (JustSP.getInstance().getJustSettingBoolean("goneGoodsSortSet", false)) {
            mGotoSetLayout.setVisibility(View.GONE);
        }
        mCloseSetBtn = findViewById(R.id.iv_setting_close);
        mGotoSetBtn = findViewById(R.id.btn_goto_setting);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_msg);

        //筛选项
        mChooseWmsBtn = findViewById(R.id.btn_choose_wms);
        mChooseSupplierBtn = findViewById(R.id.btn_choose_supplier);
        mChooseCategoryBtn = findViewById(R.id.btn_choose_category);
        mChooseLabelsBtn = findViewById(R.id.btn_choose_labels);
        mExcludeLabelsBtn = findViewById(R.id.btn_exclude_labels);
        mChooseBrandsBtn = findViewById(R.id.btn_brands);
        mCreateGoodsDateBtn = findViewById(R.id.btn_goods_date);
        mGoodsStatusLayout = findViewById(R.id.layout_goods_status);
        mGoodsPriceLayout = findViewById(R.id.layout_goods_price);
        mStockMsgLayout = findViewById(R.id.layout_stock_msg);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        mCloseSetBtn.setOnClickListener(this);
        mGotoSetBtn.setOnClickListener(this);

        mChooseWmsBtn.setOnClickListener(this);
        mChooseSupplierBtn.setOnClickListener(this);
        mChooseLabelsBtn.setOnClickListener(this);
        mChooseCategoryBtn.setOnClickListener(this);
        mChooseBrandsBtn.setOnClickListener(this);
        mExcludeLabelsBtn.setOnClickListener(this);

        mCreateGoodsDateBtn.setOnClickListener(this);

        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        mSupplierText = (ClearTextView) findViewById(R.id.tv_supplier);
        mCategoryText = (ClearTextView) findViewById(R.id.tv_category);
        mWmsText = (ClearTextView) findViewById(R.id.tv_wms);
        mChooseLabelsText = (ClearTextView) findViewById(R.id.tv_labels);
        mChooseBrandsText = (ClearTextView) findViewById(R.id.tv_brands);
        mExcludeLabelsText = (ClearTextView) findViewById(R.id.tv_exclude_labels);
        mCreateGoodsDateText = (ClearTextView) findViewById(R.id.tv_goods_date);


        mEnableBox = (CheckBox) findViewById(R.id.box_enable);
        mUnEnableBox = (CheckBox) findViewById(R.id.box_unenable);
        mHasPriceBox = (CheckBox) findViewById(R.id.box_has_price);
        mNoPriceBox = (CheckBox) findViewById(R.id.box_no_price);
        mNoSkuHasStockBox = (CheckBox) findViewById(R.id.box_nosku_hasstock);

        // Supplier filtering shows a lock icon on the free version, and the warehouse filter shows
        // one when the version is not "Supper".
        if (UserConfigManager.getVersionIsFree()) {
            mSupplierText.setIsAlwaysShowEndIcon(true, mSupplierText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }
        if (!UserConfigManager.getVersionIsSupper()) {
            mWmsText.setIsAlwaysShowEndIcon(true, mWmsText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }

        // If gotoVersionDetailActivity returns true, the clear is skipped and the choice stays.
        // Otherwise clearing both text and tag makes doCommit send a null supplierId.
        mSupplierText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "供应商管理")) {
                    return;
                }
                mSupplierText.setText("");
                mSupplierText.setTag(null);
            }
        });

        // Same gate as the supplier clear, applied to the warehouse ids held in the tag.
        mWmsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")) {
                    return;
                }
                mWmsText.setText("");
                mWmsText.setTag(null);
            }
        });
        // Runs last because it reads the tags of the views found above.
        initNormalFilterViewMap();
    }

    /**
     * Copies a request model into the views. Example: skuStatus "所有" checks both status boxes. A
     * null skuStatus checks only mEnableBox, while a null isSetSalePrice checks both price boxes.
     */
    public void setRequestData(GoodsListRequestModel requestModel) {
        // This method only ever hides the row, so once hidden it stays hidden on this popup.
        if (requestModel.onlyShowCombine) {
            ((View) mNoSkuHasStockBox.getParent()).setVisibility(View.GONE);
        }
        this.requestModel = requestModel;
        // The id goes in the tag and the name in the text, so a supplier chosen earlier
        // round-trips through doCommit.
        if (StringUtil.isEmpty(requestModel.supplierId)) {
            mSupplierText.setText("");
            mSupplierText.setTag(null);
        } else {
            mSupplierText.setText(requestModel.supplierName);
            mSupplierText.setTag(requestModel.supplierId);
        }

        // wmsCoIds is a comma-joined id string; an empty value clears both text and tag.
        if (StringUtil.isEmpty(requestModel.wmsCoIds)) {
            mWmsText.setText("");
            mWmsText.setTag(null);
        } else {
            mWmsText.setText(requestModel.wmsStr);
            mWmsText.setTag(requestModel.wmsCoIds);
        }

        // Labels are joined with ",", so [a, b] becomes "a,b"; doCommit splits the text back on
        // the same separator.
        if (requestModel.labels != null) {
            mChooseLabelsText.setText(StringUtil.listToString(requestModel.labels, ","));
        } else {
            mChooseLabelsText.setText("");
        }

        if (requestModel.excludeLabels != null) {
            mExcludeLabelsText.setText(StringUtil.listToString(requestModel.excludeLabels, ","));
        } else {
            mExcludeLabelsText.setText("");
        }

        // A range is shown only when both ends are set, written "begin~end", which is the form
        // doCommit parses.
        if (StringUtil.isNotEmpty(requestModel.beginCreated) && StringUtil.isNotEmpty(requestModel.endCreated)) {
            mCreateGoodsDateText.setText(requestModel.beginCreated + "~" + requestModel.endCreated);
        } else {
            mCreateGoodsDateText.setText("");
        }

        mEnableBox.setChecked(requestModel.skuStatus == null || requestModel.skuStatus.equals("启用") || requestModel.skuStatus.equals("所有"));
        mUnEnableBox.setChecked(requestModel.skuStatus != null && (requestModel.skuStatus.equals("禁用") || requestModel.skuStatus.equals("所有")));

        mHasPriceBox.setChecked(requestModel.isSetSalePrice == null || requestModel.isSetSalePrice.equals("有价") || requestModel.isSetSalePrice.equals("所有"));
        mNoPriceBox.setChecked(requestModel.isSetSalePrice == null || requestModel.isSetSalePrice.equals("无价") || requestModel.isSetSalePrice.equals("所有"));

        // The no-SKU stock box mirrors isDelSkuQty directly, with no tri-state handling.
        mNoSkuHasStockBox.setChecked(requestModel.isDelSkuQty);
        mCategoryText.setText(requestModel.cIdsName);
    }

    /**
     * Clears the extra-field edits and builds a fresh model that keeps only onlyShowCombine,
     * sortType and orderByStr. It then redraws the views through setRequestData. The listener is
     * not notified; the reset takes effect only on commit.
     */
    private void doReset() {
        for (EditText editText : mOtherMsgEditArray) {
            editText.setText("");
        }

        boolean onlyShowCombine = requestModel.onlyShowCombine;
        String sortType = requestModel.sortType;
        String orderByStr = requestModel.orderByStr;
        requestModel = new GoodsListRequestModel();
        requestModel.onlyShowCombine = onlyShowCombine;
        requestModel.sortType = sortType;
        requestModel.orderByStr = orderByStr;
        requestModel.cIds = null;
        requestModel.brands = null;
        // The category choice lives in cIds and cIdsName until commit, so both are cleared here.
        // The brand text is cleared directly because setRequestData never writes it.
        cIds.clear();
        mChooseBrandsText.setText("");
        cIdsName = "";

        // The stored stock display setting defaults to true, which picks "实际库存".
        boolean isActualStock = JustSP.getInstance().getJustSettingBoolean(GoodsListSettingWindow.STOCK_SHOW_TYPE, true);
        requestModel.qtyType = isActualStock ? "实际库存" : "可售库存";
        setRequestData(requestModel);
    }

    /**
     * Does nothing until setRequestData has supplied a model. Otherwise it copies every view's
     * state into that model, notifies the listener and dismisses.
     */
    private void doCommit() {
        if (requestModel == null) {
            return;
        }
        // Example: the text "A~B" yields begin "A" and end "B". Text without "~", or one that
        // splits into other than two parts, leaves both ends "".
        String dateRangeStr = mCreateGoodsDateText.getText().toString();
        requestModel.beginCreated = "";
        requestModel.endCreated = "";
        if (StringUtil.isNotEmpty(dateRangeStr)) {
            if (dateRangeStr.contains("~")) {
                String[] strings = dateRangeStr.split("~");
                if (strings.length == 2) {
                    requestModel.beginCreated = strings[0];
                    requestModel.endCreated = strings[1];
                }
            }
        }

        // A tag cleared to null sends a null supplierId even if text remains.
        requestModel.supplierId = (String) mSupplierText.getTag();
        requestModel.supplierName = mSupplierText.getText().toString();

        // The casts require stringToList to return an ArrayList, or they throw ClassCastException.
        requestModel.labels = (ArrayList<String>) StringUtil.stringToList(mChooseLabelsText.getText().toString(), ",");
        requestModel.brands = (ArrayList<String>) StringUtil.stringToList(mChooseBrandsText.getText().toString(), ",");
        requestModel.excludeLabels = (ArrayList<String>) StringUtil.stringToList(mExcludeLabelsText.getText().toString(), ",");

        requestModel.wmsCoIds = (String) mWmsText.getTag();
        requestModel.wmsStr = mWmsText.getText().toString();

        // Only the enable box checked gives "启用", and only the disable box checked gives "禁用".
        // Both checked or neither gives "所有". The price pair follows the same rule below.
        if (mEnableBox.isChecked() && !mUnEnableBox.isChecked()) {
            requestModel.skuStatus = "启用";
        } else if (!mEnableBox.isChecked() && mUnEnableBox.isChecked()) {
            requestModel.skuStatus = "禁用";
        } else {
            requestModel.skuStatus = "所有";
        }

        if (mHasPriceBox.isChecked() && !mNoPriceBox.isChecked()) {
            requestModel.isSetSalePrice = "有价";
        } else if (!mHasPriceBox.isChecked() && mNoPriceBox.isChecked()) {
            requestModel.isSetSalePrice = "无价";
        } else {
            requestModel.isSetSalePrice = "所有";
        }

        requestModel.isDelSkuQty = mNoSkuHasStockBox.isChecked();

        // The ids are copied instead of sharing the field's list. That way later cIds.clear()
        // calls, in doReset or the category callback, do not empty a model that was already
        // committed.
        if (requestModel.cIds == null) {
            requestModel.cIds = new ArrayList<>();
        }
        requestModel.cIds.clear();
        requestModel.cIds.addAll(cIds);
        requestModel.cIdsName = cIdsName;
        // Extra filters from an earlier commit are dropped first, and then only non-empty edit
        // texts are bound by their key.
        requestModel.clearOther();
        for (EditText editText : mOtherMsgEditArray) {
            String key = (String) editText.getTag();
            String content = editText.getText().toString();
            if (StringUtil.isNotEmpty(content)) {
                requestModel.bindOtherData(key, content);
            }
        }

        if (onCommitListener != null) {
            onCommitListener.onCommit(requestModel);
        }
        mEasyPopup.dismiss();
    }

    /**
     * The picker opens with a range from 29 days before today through today. Reset only
     * re-initialises the picker, and confirm writes "start~end" for doCommit to split.
     */
    private void showDatePickerWindow() {
        DFDateSelect.show(((FragmentActivity) activity).getSupportFragmentManager(), "选择商品创建日期", DateUtil.getNextDay(DateUtil.YMD, -29), DateUtil.getNextDay(DateUtil.YMD, 0), true, "重置", "确认", new DFDateSelect.Callback() {
            @Override
            public boolean leftClick(DFDateSelect dfDateSelect) {
                dfDateSelect.initDate();
                return false;
            }

            @Override
            public boolean rightClick(String start, String end) {
                mCreateGoodsDateText.setText(start + "~" + end);
                return true;
            }
        });
    }

    /**
     * The host calls this with a returned supplier; a null model leaves the current choice
     * unchanged.
     */
    public void setSupplierText(SupplierModel supplierModel) {
        if (supplierModel != null) {
            mSupplierText.setText(supplierModel.name);
            mSupplierText.setTag(supplierModel.supplierId);
        }
    }

    /**
     * Ignored until initView has found the view.
     */
    public void setChooseLabelsText(String labelsText) {
        if (mChooseLabelsText != null) {
            mChooseLabelsText.setText(labelsText);
        }
    }

    public void setChooseBrandsText(String brandsText) {
        if (mChooseBrandsText != null) {
            mChooseBrandsText.setText(brandsText);
        }
    }

    /**
     * A null value is ignored, while an empty string clears the excluded labels.
     */
    public void setExcludeLabelsText(String labelsText) {
        if (labelsText != null) {
            mExcludeLabelsText.setText(labelsText);
        }
    }

    /**
     * Gated like the supplier clear. The result comes back to the host activity's onActivityResult
     * under request code 12.
     */
    private void doChooseSupplier() {
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "供应商管理")) {
            return;
        }
        Intent intent = new Intent(activity, ChooseSupplierActivity.class);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Returns without showing anything when the warehouse list is null. The check popup is built
     * only once, so the boxes are pre-checked from requestModel.wmsCoIds at first build, and later
     * openings reuse the popup's own state.
     */
    private void showWareHouseDialog() {
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")) {
            return;
        }
        mWareHouseEntities = WarehouseManager.getCurrentWarehouseList();
        if (mWareHouseEntities == null) {
            return;
        }
        if (mWmsCheckPopu == null) {
            mWmsCheckPopu = new MulCheckPopu(activity);
            ArrayList<MulCheckModel> models = new ArrayList<>();
            for (WareHouseEntity wareHouseEntity : mWareHouseEntities) {
                MulCheckModel mulCheckModel = new MulCheckModel();
                mulCheckModel.text = wareHouseEntity.wmsCoName;
                mulCheckModel.data = wareHouseEntity;
                // The joined id string is split on "," so only whole ids count as checked.
                mulCheckModel.isChecked = requestModel.wmsCoIds != null && StringUtil.stringToList(requestModel.wmsCoIds, ",").contains(wareHouseEntity.wmsCoId);
                models.add(mulCheckModel);
            }
            mWmsCheckPopu.setModels(models);
            // Dims both this popup's content and the activity's decor view while the check popup
            // is open.
            mWmsCheckPopu.addDimView((ViewGroup) getmEasyPopup().getContentView());
            mWmsCheckPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
            // Names and ids are joined in list order. Example: warehouses A (id 1) and B (id 2)
            // give the text "A,B" and the tag "1,2". A null list leaves the current choice
            // unchanged.
            mWmsCheckPopu.setOnCommitListener((list, key) -> {
                if (list == null) {
                    return;
                }
                ArrayList<MulCheckModel> mulCheckModels = (ArrayList<MulCheckModel>) list;
                StringBuffer stringBuffer = new StringBuffer();
                StringBuffer coIdsBuffer = new StringBuffer();
                for (int i = 0; i < mulCheckModels.size(); i++) {
                    WareHouseEntity wareHouseEntity = (WareHouseEntity) mulCheckModels.get(i).data;
                    if (i > 0) {
                        stringBuffer.append(",");
                        coIdsBuffer.append(",");
                    }
                    stringBuffer.append(wareHouseEntity.wmsCoName);
                    coIdsBuffer.append(wareHouseEntity.wmsCoId);
                }
                mWmsText.setText(stringBuffer.toString());
                mWmsText.setTag(coIdsBuffer.toString());
            });
        }
        mWmsCheckPopu.show(Gravity.BOTTOM);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_goodslist_filter;
    }

    @Override
    public void onClick(View view) {
        if (view == mCloseSetBtn) {
            mGotoSetLayout.setVisibility(View.GONE);
            // Persists the dismissal so initView hides the banner next time.
            JustSP.getInstance().addJustSettingBoolean("goneGoodsSortSet", true);
        } else if (view == mGotoSetBtn) {
            Intent intent = new Intent(activity, GoodsFilterSetActivity.class);
            // The settings screen reports back to the host under code 331, and the popup closes
            // first.
            activity.startActivityForResult(intent, 331);
            dismiss();
        } else if (view == mChooseWmsBtn) {
            showWareHouseDialog();
        } else if (view == mChooseCategoryBtn) {
            showCategoryDialog();
        } else if (view == mChooseSupplierBtn) {
            doChooseSupplier();
        } else if (view == mChooseLabelsBtn) {
            doChooseLabels(REQUEST_CHOOSE_LABELS);
        } else if (view == mChooseBrandsBtn) {
            // Brands are preselected from the current text, split on ",".
            ChooseBrandActivity.startActivity(activity, false, (ArrayList<String>) StringUtil.stringToList(mChooseBrandsText.getText().toString(), ","));
        } else if (view == mExcludeLabelsBtn) {
            doChooseLabels(REQUEST_EXCLUDE_LABELS);
        } else if (view == mCreateGoodsDateBtn) {
            showDatePickerWindow();
        } else if (view == mResetBtn) {
            doReset();
        } else if (view == mCommitBtn) {
            doCommit();
        }
    }

    public void setOnCommitListener(OnCommitListener commitListener) {
        this.onCommitListener = commitListener;
    }

    /**
     * The selected labels come from the text that matches the request code. Any other code passes
     * an empty string, which stringToList turns into the preselection.
     */
    private void doChooseLabels(int requestCode) {
        Intent intent = new Intent(activity, ChooseLabelsActivity.class);
        intent.putExtra("selectedLabels", (ArrayList<String>) StringUtil.stringToList(requestCode == REQUEST_CHOOSE_LABELS ? mChooseLabelsText.getText().toString() : (requestCode == REQUEST_EXCLUDE_LABELS ? mExcludeLabelsText.getText().toString() : ""), ","));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Category state lives outside requestModel until doCommit copies it in; cIds may be
     * reassigned by the category callback.
     */
    public String cIdsName = "";
    private List<String> cIds = new ArrayList<>();

    /**
     * The dialog is created once and reused. The callback splits the result, stores the name and
     * ids, and updates the button state and text.
     */
    private void showCategoryDialog() {
        if (mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog(activity);
            mCategoryDialog.setOnIdResultListener((o) -> {
                cIdsName = "";
                if (o != null) {
                    cIdsName = (String) o;
                }
                // The callback value is "name&&id1,id2"; with no "&&" part cIds stays empty and
                // the whole value is shown as the name. A null result leaves cIdsName empty.
                String[] ss = cIdsName.split("&&");
                cIds.clear();
                if (ss.length > 1) {
                    cIdsName = ss[0];
                    cIds = StringUtil.stringToList(ss[1], ",");
                }
                // "全部" unselects the button and shows "全部分类". Any other name selects it and is
                // shown with " - " turned into "/", so "X - Y" displays as "X/Y" while cIdsName
                // keeps " - ".
                boolean showAll = "全部".equals(cIdsName);
                mChooseCategoryBtn.setSelected(showAll ? false : true);
                mCategoryText.setText(showAll ? "全部分类" : cIdsName.replace(" - ", "/"));
            });
        }
        mCategoryDialog.show();
    }

}
