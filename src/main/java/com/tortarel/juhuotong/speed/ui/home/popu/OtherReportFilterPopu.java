/*
 * Filter popup for a report with three criteria: supplier, product category and brand, each shown
 * in a clearable text view. bindData(ReportRequestModel) copies the caller's request model into
 * the views. The private bindData() writes the views back into that same model object before it is
 * handed to onCommitListener. The supplier selection is held separately in supplierModels as a
 * one-element cloned list, while brand and category are read straight from the displayed text.
 * Reset and commit call onCommit and dismiss only when a listener has been set; otherwise those
 * buttons do nothing.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseBrandActivity;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OtherReportFilterPopu extends BasePopu implements View.OnClickListener {
    private View mChooseSupplierBtn;
    private View mChooseCategoryBtn;
    private View mChooseBrandBtn;
    private View mResetBtn;
    private View mCommitBtn;

    private ClearTextView mSupplierText;
    private ClearTextView mCategoryText;
    private ClearTextView mBrandText;
    private MulCheckPopu chooseShopPopu;
    private CategoryDialog mCategoryDialog;
    private MulCheckPopu mWmsPopu;
    /**
     * Working copy of the chosen supplier. Null or empty means no supplier filter, and only the
     * first element is ever used.
     */
    private ArrayList<SupplierModel> supplierModels;

    /**
     * The caller's model, mutated in place by bindData() and passed back through onCommit. It must
     * be set through bindData(model) before reset or commit is pressed.
     */
    private ReportRequestModel mReportRequestModel;
    /**
     * Last category returned by the category dialog, or "" when the dialog returned null.
     */
    private String mCategory="";

    OnCommitListener onCommitListener;

    public OtherReportFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_other_report_filter;
    }

    /**
     * Wires the views. The clear icons reset only the text, except for the supplier, where
     * clearSupplier also drops the stored supplier.
     */
    @Override
    protected void initView() {
        mChooseSupplierBtn = findViewById(R.id.layout_supplier);
        mChooseCategoryBtn = findViewById(R.id.layout_category);
        mChooseBrandBtn = findViewById(R.id.layout_brand);

        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        mSupplierText = findViewById(R.id.tv_supplier);
        mCategoryText = findViewById(R.id.tv_category);
        mBrandText = findViewById(R.id.tv_brand);

        mChooseSupplierBtn.setOnClickListener(this);

        mChooseBrandBtn.setOnClickListener(this);

        mChooseCategoryBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);

        mCommitBtn.setOnClickListener(this);

        //供应商清除点击事件
        mSupplierText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSupplier();
            }
        });

        mCategoryText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the category only empties the text; the model picks up this text on the
                // next commit.
                mCategoryText.setText("");
            }
        });

        mBrandText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBrandText.setText("");
            }
        });
    }

    /**
     * Fills the views from the model. Only the first supplier and the first category are shown,
     * and brands are joined with commas, so [A, B] shows as "A,B".
     */
    public void bindData(ReportRequestModel reportRequestModel) {
        mReportRequestModel = reportRequestModel;

        // If the views do not exist yet, the model is still stored but nothing is displayed.
        if (mSupplierText == null){
            return;
        }

        String supplierName = "";
        if (mReportRequestModel.supplierModels == null || mReportRequestModel.supplierModels.isEmpty()) {//没有供应商数据
            clearSupplier();
        } else {
            SupplierModel supplierModel = mReportRequestModel.supplierModels.get(0);

            supplierModels = new ArrayList<>();
            // Cloned so that later edits to the working copy do not reach the caller's supplier
            // object before commit.
            supplierModels.add(supplierModel.clone());

            supplierName = supplierModel.name;
        }
        mSupplierText.setText(supplierName);

        mBrandText.setText(StringUtil.listToString(mReportRequestModel.iIdBrands,","));

        String category = null;

        if (mReportRequestModel.iIdCategorys != null && mReportRequestModel.iIdCategorys.size() > 0) {
            category = mReportRequestModel.iIdCategorys.get(0);

            // An empty category id is shown as 未设分类. A null or empty list leaves category as null.
            if (category.equals("")){
                category = "未设分类";
            }
        }
        mCategoryText.setText(category);
    }

    /**
     * The reverse of bindData(model): each empty view maps to a null field in the model, so a
     * reset model carries no filters.
     */
    private void bindData() {
        //--品牌
        String brand = mBrandText.getText().toString();

        if (brand.isEmpty()) {
            mReportRequestModel.iIdBrands = null;
        } else {
            List<String> brandList = StringUtil.stringToList(brand,",");

            // The cast requires StringUtil.stringToList to return an ArrayList.
            mReportRequestModel.iIdBrands = (ArrayList<String>) brandList;
        }

        //--供应商
        if (supplierModels == null || supplierModels.isEmpty()) {
            mReportRequestModel.supplierModels = null;
        } else {
            SupplierModel supplierModel = supplierModels.get(0);

            ArrayList<SupplierModel> supplierList = new ArrayList<>();
            // Cloned again so the model and this popup never share one supplier instance.
            supplierList.add(supplierModel.clone());

            mReportRequestModel.supplierModels = supplierList;
        }

        //--商品分类
        String category = mCategoryText.getText().toString();
        if (category.isEmpty()) {
            mReportRequestModel.iIdCategorys = null;
        } else {
            // The displayed text becomes a one-element list as it stands, so a category shown as
            // 未设分类 is written back as 未设分类, not as "".
            List<String> categoryList = Arrays.asList(category);
            mReportRequestModel.iIdCategorys = new ArrayList<>(categoryList);
        }
    }

    /**
     * Drops the stored supplier as well as its text, which makes the next bindData() write a null
     * supplier.
     */
    private void clearSupplier() {
        supplierModels = null;

        mSupplierText.setText("");
    }

    public void setBrand(String brand) {
        if (mBrandText != null) {
            mBrandText.setText(brand);
        }
    }

    /**
     * Clears the supplier, brand and category; bindData() then writes the empty state back.
     */
    private void doReset() {
        //清空选择的供应商信息
        clearSupplier();
        mBrandText.setText("");
        mCategoryText.setText("");

        bindData();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity, because this one listener serves all five buttons.
        if (v == mChooseSupplierBtn) {
            //选择供应商
            chooseSupplier();
        }else if (v == mChooseCategoryBtn) {
            //选择商品分类
            showCategoryDialog();
        }else if (v == mChooseBrandBtn) {
            //选择品牌
            gotoBrand();
        } else if (v == mResetBtn) {
            //重置按钮
            if (onCommitListener != null) {
                // Reset clears the views, writes them back and commits in one step, so the caller
                // receives a model with no filters at once.
                doReset();
                onCommitListener.onCommit(mReportRequestModel);
               getmEasyPopup().dismiss();
            }
        } else if (v == mCommitBtn) {
            //确定按钮
            if (onCommitListener != null) {
                // The views are written into the model first, so onCommit sees the current
                // selection.
                bindData();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }
        }

    }

    /**
     * 选择供应商
     */
    private void chooseSupplier() {
        if (activity == null){
            return;
        }
        // The cast requires the host activity to be a BaseActivity.
        ChooseSupplierActivity.startActivityForResult((BaseActivity) activity,true);
    }

    /**
     * 选择品牌
     */
    private void gotoBrand() {
        if (activity == null){
            return;
        }

        // Options for the brand chooser: the not-set brand entry is offered, and several brands
        // may be picked.
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("showNoSetBrand", true);
        obj.put("singleChoose", false);

        // The current brands are split from the displayed comma-separated text, so the chooser
        // opens with them preselected.
        List<String> brands = StringUtil.stringToList(mBrandText.getText().toString(),",");

        ArrayList<String> selects = (ArrayList<String>) brands;

        ChooseBrandActivity.startActivity((BaseActivity)activity, obj, selects);
    }
    private void chooseGoods() {
        Intent intent = new Intent(activity,ChooseGoodsOrSkuActivity.class);
        activity.startActivityForResult(intent, 105);
    }

    private void chooseDrp() {
        ChooseDrpActivity.startActivityForResult((BaseActivity) activity,true,false);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * The dialog is created once and reused, so the callback wired here stays the same for every
     * later show().
     */
    private void showCategoryDialog() {
        if (mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog(activity, "未设分类");
            mCategoryDialog.setOnCommitListener(data -> {
                mCategory = "";
                if (data != null) {
                    mCategory = (String) data;
                }
                // A null or empty result is shown as 未设分类, so the dialog never leaves this text
                // empty.
                mCategoryText.setText(StringUtil.isEmpty(mCategory) ? "未设分类" : mCategory);
            });
        }

        mCategoryDialog.show();
    }
}
