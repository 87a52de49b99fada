/*
 * Custom view that lets the user tick which stock figures to show while billing, and which ticked
 * figure is the default. Six rows are held as ViewsModel entries in a list whose position matches
 * the number in each row view's tag, so click handlers find their row by parsing the tag. bindData
 * loads the flags from a StockShowSettingModel, and the click listeners allow at most two ticks
 * and one default. showDefaultBtn redraws the default controls after each change, and
 * getSettingModel writes the state back into the same model object. Only the first five rows carry
 * default controls; the sixth, on-way row can be ticked but is never made default.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

/**
 * 开单时库存显示规则view
 */
@SuppressLint("NonConstantResourceId")
public class BillingStockShowCheckView extends FrameLayout {

    /**
     * Number of rows with default controls (indexes 0 to 4). Index 5, the on-way row, lies past
     * it, so loops up to size skip it and loops up to size + 1 include it.
     */
    private int size = 5;
    //实际
    private View mActualLayout;
    private View mActualGouImg;
    private View mActualDefaultBtn;
    private View mActualDefaultTagView;
    //公有
    private View mPublicLayout;
    private View mPublicGouImg;
    private View mPublicDefaultBtn;
    private View mPublicDefaultTagView;
    //可售
    private View mOnSaleLayout;
    private View mOnSaleGouImg;
    private View mOnSaleDefaultBtn;
    private View mOnSaleDefaultTagView;

    private View mAllActualLayout;
    private View mAllActualGouImg;
    private View mAllActualBtn;
    private View mAllActualTagView;

    private View mAllOnSaleLayout;
    private View mAllOnSaleGouImg;
    private View mAllOnSaleBtn;
    private View mAllOnSaleTagView;

    private View mOnWayLayout;
    private View mOnWayGouImg;

    /**
     * Row last made default, kept so the previous default can be cleared when another is chosen.
     * It can still point at a row whose isDefault was cleared by unticking, so showDefaultBtn
     * reads isDefault from the rows rather than trusting this field.
     */
    private ViewsModel mDefaultViewsModel;

    /**
     * Model given to bindData. getSettingModel updates and returns this same object, and returns
     * null if bindData was never called.
     */
    private StockShowSettingModel settingModel;

    /**
     * Rows in index order 0 to 5, filled once by initView. A row's position must equal the number
     * in its views' tags.
     */
    private ArrayList<ViewsModel> viewsModelArray = new ArrayList<>();


    public BillingStockShowCheckView(@NonNull Context context) {
        this(context, null);
    }

    public BillingStockShowCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillingStockShowCheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root puts the rows inside this FrameLayout before initView
        // looks them up by id. initListener must run after initView because it walks the list
        // initView fills.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_billing_stock_show_check, this);
        initView();
        initListener();
    }

    private void initView() {

        mActualLayout = findViewById(R.id.layout_actual);
        mOnSaleLayout = findViewById(R.id.layout_onsale);
        mPublicLayout = findViewById(R.id.layout_public);
        mAllActualLayout = findViewById(R.id.layout_actual_all);
        mAllOnSaleLayout = findViewById(R.id.layout_onsale_all);
        mOnWayLayout = findViewById(R.id.layout_onway);

        mActualGouImg = findViewById(R.id.iv_gou_actual);
        mOnSaleGouImg = findViewById(R.id.iv_gou_onsale);
        mPublicGouImg = findViewById(R.id.iv_gou_public);
        mAllActualGouImg = findViewById(R.id.iv_gou_actual_all);
        mAllOnSaleGouImg = findViewById(R.id.iv_gou_onsale_all);
        mOnWayGouImg = findViewById(R.id.iv_gou_onway);

        mActualDefaultBtn = findViewById(R.id.btn_default_actual);
        mOnSaleDefaultBtn = findViewById(R.id.btn_default_onsale);
        mPublicDefaultBtn = findViewById(R.id.btn_default_public);
        mAllActualBtn = findViewById(R.id.btn_default_actual_all);
        mAllOnSaleBtn = findViewById(R.id.btn_default_onsale_all);

        mActualDefaultTagView = findViewById(R.id.tv_default_actual);
        mOnSaleDefaultTagView = findViewById(R.id.tv_default_onsale);
        mPublicDefaultTagView = findViewById(R.id.tv_default_public);
        mAllActualTagView = findViewById(R.id.tv_default_actual_all);
        mAllOnSaleTagView = findViewById(R.id.tv_default_onsale_all);

        viewsModelArray.add(new ViewsModel(mActualLayout, mActualDefaultBtn, mActualDefaultTagView, mActualGouImg, 0));
        viewsModelArray.add(new ViewsModel(mOnSaleLayout, mOnSaleDefaultBtn, mOnSaleDefaultTagView, mOnSaleGouImg, 1));
        viewsModelArray.add(new ViewsModel(mPublicLayout, mPublicDefaultBtn, mPublicDefaultTagView, mPublicGouImg, 2));
        viewsModelArray.add(new ViewsModel(mAllActualLayout, mAllActualBtn, mAllActualTagView, mAllActualGouImg, 3));
        viewsModelArray.add(new ViewsModel(mAllOnSaleLayout, mAllOnSaleBtn, mAllOnSaleTagView, mAllOnSaleGouImg, 4));
        // The on-way row has no default button or tag, so its null views must never reach
        // setDefaultView or the default loops in showDefaultBtn, which stop at size.
        viewsModelArray.add(new ViewsModel(mOnWayLayout, null, null, mOnWayGouImg, 5));

    }

    private void initListener() {
        for (ViewsModel model : viewsModelArray) {
            model.itemLayout.setOnClickListener(onCheckListener);
            // Skips the on-way row, whose button is null.
            if (model.setDefaultBtn != null) {
                model.setDefaultBtn.setOnClickListener(onDefaultClickListener);
            }
        }
    }

    OnClickListener onCheckListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be a string holding the row index, which is then used directly as the
            // position in viewsModelArray.
            int index = StringUtil.toInt((String) v.getTag());
            ViewsModel model = viewsModelArray.get(index);
            View cv = model.gouImg;
            // Unticking is always allowed. If the row was default, its default state is cleared
            // here, and showDefaultBtn below makes a new default when exactly one row is left
            // ticked.
            if (model.isChecked) {
                model.isChecked = !model.isChecked;
                if (model.isDefault)
                    setDefaultView(model, false);
                cv.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
            } else {


                // Ticking counts all six rows. With actual and on-way ticked, a tap on public
                // shows the toast and changes nothing.
                int checkedNum = 0;
                for (int i = 0; i < size + 1; i++) {
                    if (viewsModelArray.get(i).isChecked)
                        checkedNum++;
                }
                if (checkedNum >= 2) {
                    ToastUtil.getInstance().showToast("最多只能选择2个");
                    return;
                }

                if (index == size) {
                    model.isChecked = !model.isChecked;
                    if (model.isDefault)
                        setDefaultView(model, false);
                    cv.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
                } else {
                    model.isChecked = !model.isChecked;
                    cv.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
                }
            }
            // Runs after every tick change, unticks included, so the default tag and buttons match
            // the new count.
            showDefaultBtn();
        }
    };
    OnClickListener onDefaultClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only rows 0 to 4 have this listener, so setDefaultView never meets null views here.
            int index = StringUtil.toInt((String) v.getTag());
            ViewsModel model = viewsModelArray.get(index);
            // The old default is cleared first, so at most one row is default at a time.
            if (mDefaultViewsModel != null)
                setDefaultView(mDefaultViewsModel, false);
            setDefaultView(model, true);
            mDefaultViewsModel = model;
        }
    };

    /**
     * Redraws default controls for rows 0 to 4 from their isChecked and isDefault flags, hiding
     * every tag and button first. With two ticked and no default, both show a set-default button;
     * with one of them default, it shows the tag and the other shows the button. With exactly one
     * ticked, that row is made default and any other default is cleared. With none ticked,
     * everything stays hidden.
     */
    private void showDefaultBtn() {
        for (int i = 0; i < size; i++) {
            viewsModelArray.get(i).defaultTagView.setVisibility(GONE);
            viewsModelArray.get(i).setDefaultBtn.setVisibility(GONE);
        }
        int checkedNum = 0;
        int defaultModelIndex = -1;
        // Counts only rows 0 to 4, so a ticked on-way row is not counted here. With actual and
        // on-way ticked, checkedNum is 1 and actual becomes default.
        for (int i = 0; i < size; i++) {
            if (viewsModelArray.get(i).isChecked)
                checkedNum++;
            if (viewsModelArray.get(i).isDefault)
                defaultModelIndex = i;
        }
        if (checkedNum == 2) {
            if (defaultModelIndex == -1) {
                for (int i = 0; i < size; i++) {
                    if (viewsModelArray.get(i).isChecked)
                        viewsModelArray.get(i).setDefaultBtn.setVisibility(VISIBLE);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    if (viewsModelArray.get(i).isChecked) {
                        if (i == defaultModelIndex) {
                            viewsModelArray.get(i).defaultTagView.setVisibility(VISIBLE);
                            viewsModelArray.get(i).setDefaultBtn.setVisibility(GONE);
                        } else {
                            viewsModelArray.get(i).defaultTagView.setVisibility(GONE);
                            viewsModelArray.get(i).setDefaultBtn.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        } else if (checkedNum == 1) {
            for (int i = 0; i < size; i++) {
                if (viewsModelArray.get(i).isChecked) {
                    // mDefaultViewsModel may point at a row that was unticked. Its flags and views
                    // are reset before the ticked row takes over.
                    if (mDefaultViewsModel != null && mDefaultViewsModel != viewsModelArray.get(i)) {
                        mDefaultViewsModel.defaultTagView.setVisibility(GONE);
                        mDefaultViewsModel.setDefaultBtn.setVisibility(GONE);
                        mDefaultViewsModel.isDefault = false;
                    }
                    setDefaultView(viewsModelArray.get(i), true);
                    mDefaultViewsModel = viewsModelArray.get(i);
                    break;
                }
            }
        }
    }

    /**
     * The tag and the button are always shown in opposite states. The row's views must be
     * non-null, so only rows 0 to 4 may be passed.
     */
    private void setDefaultView(ViewsModel viewsModel, boolean isDefault) {
        viewsModel.defaultTagView.setVisibility(isDefault ? VISIBLE : GONE);
        viewsModel.setDefaultBtn.setVisibility(isDefault ? GONE : VISIBLE);
        viewsModel.isDefault = isDefault;
    }

    /**
     * Finds the row for a view whose tag holds a row index, the same way the click listeners do.
     */
    public ViewsModel getViewModel(View itemView) {
        int index = StringUtil.toInt((String) itemView.getTag());
        return viewsModelArray.get(index);
    }

    /**
     * Maps each server flag to its row and compares defaultStockShow, ignoring case, with each
     * row's key. A null key is treated as empty, so no row matches. showDefaultBtn then adjusts
     * the default: if only one row is ticked, it becomes default even when the key named another.
     */
    public void bindData(StockShowSettingModel settingModel) {
        this.settingModel = settingModel;
        String tempDefaultString = settingModel.getDefaultStockShow();
        if (tempDefaultString == null) {
            tempDefaultString = "";
        }
        bindItemData(viewsModelArray.get(0), settingModel.getShowAcWHQty(), tempDefaultString.equalsIgnoreCase("showAcWHQty"));
        bindItemData(viewsModelArray.get(1), settingModel.getShowOrderAble(), tempDefaultString.equalsIgnoreCase("showOrderAble"));
        bindItemData(viewsModelArray.get(2), settingModel.getShowPublicQty(), tempDefaultString.equalsIgnoreCase("showPublicQty"));
        bindItemData(viewsModelArray.get(3), settingModel.getShowCompanyWHQty(), tempDefaultString.equalsIgnoreCase("companyWHQty"));
        bindItemData(viewsModelArray.get(4), settingModel.getShowCompanyOrderAble(), tempDefaultString.equalsIgnoreCase("companyOrderAble"));
        bindItemData(viewsModelArray.get(5), settingModel.getShowPurchaseQty(), false);
        showDefaultBtn();
    }

    /**
     * A row can be default only while ticked: isChecked false with isDefault true leaves both
     * false. mDefaultViewsModel is set here but never cleared, so it keeps an earlier row when
     * this one is not default.
     */
    public void bindItemData(ViewsModel viewsModel, boolean isChecked, boolean isDefault) {
        viewsModel.isChecked = isChecked;
        viewsModel.isDefault = isChecked && isDefault;
        if (isChecked && viewsModel.isDefault) {
            this.mDefaultViewsModel = viewsModel;
        }
        viewsModel.gouImg.setVisibility(!isChecked ? GONE : VISIBLE);
    }

    /**
     * Writes the ticks back into the bound model. Rows are checked in order 0 to 4 and the last
     * default row sets the key; with no default row, the old key is kept.
     */
    public StockShowSettingModel getSettingModel() {
        if (settingModel != null) {
            settingModel.setShowAcWHQty(viewsModelArray.get(0).isChecked);
            settingModel.setShowOrderAble(viewsModelArray.get(1).isChecked);
            settingModel.setShowPublicQty(viewsModelArray.get(2).isChecked);
            settingModel.setShowCompanyWHQty(viewsModelArray.get(3).isChecked);
            settingModel.setShowCompanyOrderAble(viewsModelArray.get(4).isChecked);
            settingModel.setShowPurchaseQty(viewsModelArray.get(5).isChecked);

            if (viewsModelArray.get(0).isDefault)
                settingModel.setDefaultStockShow("showAcWHQty");
            if (viewsModelArray.get(1).isDefault)
                settingModel.setDefaultStockShow("showOrderAble");
            if (viewsModelArray.get(2).isDefault)
                settingModel.setDefaultStockShow("showPublicQty");

            if (viewsModelArray.get(3).isDefault)
                settingModel.setDefaultStockShow("companyWHQty");
            if (viewsModelArray.get(4).isDefault)
                settingModel.setDefaultStockShow("companyOrderAble");

            // If none of rows 0 to 4 is ticked, the flag matching the model's current
            // showStockType is switched on, so the figure named by the show type is still shown.
            // For example, a type of 可售库存 sets showOrderAble. An on-way tick does not prevent
            // this.
            if (!viewsModelArray.get(0).isChecked && !viewsModelArray.get(1).isChecked && !viewsModelArray.get(2).isChecked
                    && !viewsModelArray.get(3).isChecked && !viewsModelArray.get(4).isChecked) {
                String showStockType = settingModel.getShowStockType();
                if ("实际库存".equals(showStockType)) {
                    settingModel.setShowAcWHQty(true);
                }

                if ("可售库存".equals(showStockType)) {
                    settingModel.setShowOrderAble(true);
                }

                if ("公有库存".equals(showStockType)) {
                    settingModel.setShowPublicQty(true);
                }

                if ("总实际".equals(showStockType)) {
                    settingModel.setShowCompanyWHQty(true);
                }

                if ("总可售".equals(showStockType)) {
                    settingModel.setShowCompanyOrderAble(true);
                }
            }

        }

        return settingModel;
    }

    /**
     * Per-row state: the row's views plus its tick and default flags. setDefaultBtn and
     * defaultTagView are null for the on-way row.
     */
    class ViewsModel {

        public View itemLayout;

        public View setDefaultBtn;

        public View defaultTagView;

        public View gouImg;

        public boolean isChecked;

        public boolean isDefault;

        public int index;

        public ViewsModel(View layout, View setDefaultBtn, View defaultTagView, View gouImg, int index) {
            this.itemLayout = layout;
            this.setDefaultBtn = setDefaultBtn;
            this.defaultTagView = defaultTagView;
            this.gouImg = gouImg;
            this.index = index;
        }
    }

}
