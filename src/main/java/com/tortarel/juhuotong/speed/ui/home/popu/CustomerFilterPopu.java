/*
 * Shows a filter popup for a customer list and turns the user's choices into a
 * CustomerFilterModel. bindData collects the checkbox rows from four layouts and ticks the boxes
 * whose tags appear in the model's arrays. On commit, setBindedModel writes the ticked tags and
 * the chosen category id back into the same model; reset swaps in a fresh default model. Both then
 * notify OnFilterCommitListener and close the popup. The category row loads a category tree over
 * the network once, then reuses the dialog built from it.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.CustomerFilterModel;
import com.tortarel.juhuotong.speed.model.DrpCategoryModel;

import java.util.ArrayList;

public class CustomerFilterPopu extends BasePopu implements View.OnClickListener {


    /**
     * Set by bindData and mutated in place on commit, so the caller's own object receives the new
     * selections; reset replaces it with a new object instead.
     */
    private CustomerFilterModel mFilterModel;

    /**
     * The tag holds the selected category id and the text its name; setBindedModel reads the tag
     * as category_id.
     */
    private ClearTextView mCategoryText;

    /**
     * Each list is refilled from a layout's children by initBoxes, and each box's String tag is
     * the value stored in the matching model array.
     */
    private ArrayList<CheckBox> mLevelBoxArray = new ArrayList<>();//级别
    private ArrayList<CheckBox> mStatusBoxArray = new ArrayList<>();//状态

    private ArrayList<CheckBox> mStatuOweBoxArray = new ArrayList<>();//状态

    public ArrayList<CheckBox> mPartnershipArray = new ArrayList<>();//分销商状态


    public CustomerFilterPopu(Activity context) {
        super(context);
    }

    /**
     * Created only after the first successful category load, then kept so later taps reopen it
     * with its previous selection.
     */
    ChooseDrpCategoryDialog chooseDrpCategoryDialog;


    /**
     * Picks which default model reset produces: the distributor one when true, the supplier one
     * otherwise.
     */
    boolean isDrpList;

    /**
     * Needs the popup's views to exist. The category row is hidden in both modes; level and
     * partnership sections appear only for the distributor list.
     */
    public void setIsDrpList(boolean isDrpList) {

        this.isDrpList = isDrpList;

        findViewById(R.id.layout_category).setVisibility(View.GONE);
        findViewById(R.id.tv_level).setVisibility(isDrpList ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_level).setVisibility(isDrpList ? View.VISIBLE : View.GONE);

        findViewById(R.id.partnership_tv).setVisibility(isDrpList ? View.VISIBLE : View.GONE);
        findViewById(R.id.partnership_layout).setVisibility(isDrpList ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initView() {
        mLevelBoxArray = new ArrayList<>();
        mStatusBoxArray = new ArrayList<>();

        mStatuOweBoxArray = new ArrayList<>();
        mPartnershipArray = new ArrayList<>();

        mCategoryText = findViewById(R.id.tv_category);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.layout_category).setOnClickListener(this);

        // Clearing sets the tag to null, so a commit afterwards sends a null category_id, whereas
        // reset stores an empty string.
        mCategoryText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCategoryText.setTag(null);
            }
        });
    }

    /**
     * Every direct child of the layout must be a CheckBox or the cast fails. Clearing first keeps
     * repeated bindData calls from duplicating boxes.
     */
    private void initBoxes(int resId, ArrayList<CheckBox> boxArray) {
        ViewGroup layout = findViewById(resId);
        boxArray.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckBox checkBox = null;
            checkBox = (CheckBox) layout.getChildAt(i);
            boxArray.add(checkBox);
        }
    }

    @Override
    public void onClick(View v) {

        // If the first load failed, the dialog is still null, so the next tap fetches again.
        if (v.getId() == R.id.layout_category) {
            if (chooseDrpCategoryDialog == null) {
                getAllCategory();
            } else {
                showChooseCategoryDialog(null);
            }
            return;
        }

        // Any other click reaching here is the reset button; both branches end by notifying the
        // listener and dismissing.
        if (v.getId() == R.id.btn_commit) {
            setBindedModel();
        } else {
            mFilterModel = isDrpList ? CustomerFilterModel.getDrpInitFilterModel() : CustomerFilterModel.getSupplierInitFilterModel();

            mCategoryText.setText("");
            mCategoryText.setTag("");
            if (chooseDrpCategoryDialog != null) {
                // Clears the dialog's remembered choice so it matches the emptied category text.
                chooseDrpCategoryDialog.resetSelectPosition();
            }

        }
        if (onFilterCommitListener != null) {
            onFilterCommitListener.onFilterCommit(mFilterModel);
        }
        getmEasyPopup().dismiss();
    }

    /**
     * The model must not be null, because its arrays are read straight away.
     */
    public void bindData(CustomerFilterModel mFilterModel) {
        this.mFilterModel = mFilterModel;
        //级别
        initBoxes(R.id.layout_level, mLevelBoxArray);
        //状态
        initBoxes(R.id.layout_statu, mStatusBoxArray);

        initBoxes(R.id.layout_owe_statu, mStatuOweBoxArray);

        initBoxes(R.id.partnership_layout, mPartnershipArray);


        //绑定数据
        bindBox(this.mFilterModel.levelArray, mLevelBoxArray);
        bindBox(this.mFilterModel.statuArray, mStatusBoxArray);

        bindBox(this.mFilterModel.oweStatuArray, mStatuOweBoxArray);


        bindBox(this.mFilterModel.partnershipArray, mPartnershipArray);

    }

    /**
     * A box ends up checked exactly when its tag is in the array; for tags "1","2","3" and array
     * ["2"], only the second is checked. A null array leaves the boxes as they were.
     */
    private void bindBox(ArrayList<String> selectdArray, ArrayList<CheckBox> boxArray) {
        if (selectdArray == null) return;
        if (boxArray == null) return;
        for (int i = 0; i < boxArray.size(); i++) {
            CheckBox checkBox = boxArray.get(i);
            boolean contains = selectdArray.contains((String) checkBox.getTag());
            checkBox.setChecked(contains);
        }
    }

    /**
     * Creates a model only if bindData was never called; otherwise the bound object is overwritten
     * field by field.
     */
    private void setBindedModel() {
        if (mFilterModel == null)
            mFilterModel = new CustomerFilterModel();

        String category = (String) mCategoryText.getTag();
        mFilterModel.category_id = category;

        //级别
        setBoxData(mFilterModel.levelArray, mLevelBoxArray);
        //状态
        setBoxData(mFilterModel.statuArray, mStatusBoxArray);


        setBoxData(mFilterModel.oweStatuArray, mStatuOweBoxArray);


        setBoxData(mFilterModel.partnershipArray, mPartnershipArray);

    }

    /**
     * Rebuilds the array from scratch in box order; for boxes tagged "A","B" with only "B" ticked
     * the array becomes ["B"]. A null array is skipped and stays null.
     */
    private void setBoxData(ArrayList<String> itemArray, ArrayList<CheckBox> boxArray) {
        if (itemArray == null) return;
        if (boxArray == null) return;
        itemArray.clear();
        for (int i = 0; i < boxArray.size(); i++) {
            CheckBox checkBox = boxArray.get(i);
            if (checkBox.isChecked()) {
                String tag = (String) checkBox.getTag();
                itemArray.add(tag);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popu_customer_filter;
    }


    /**
     * Called on both commit and reset with the resulting model; null means the popup just closes.
     */
    OnFilterCommitListener onFilterCommitListener;

    public void setOnFilterCommitListener(OnFilterCommitListener onFilterCommitListener) {
        this.onFilterCommitListener = onFilterCommitListener;
    }


    public interface OnFilterCommitListener {
        void onFilterCommit(CustomerFilterModel filterModel);
    }


    /**
     * 获取所有分类
     */
    private void getAllCategory() {
        ((BaseActivity) activity).showProgress();
        // The activity must be a BaseActivity; both callbacks hide the progress shown before the
        // request, and success builds the padded tree before opening the dialog.
        NetHelper.post("/Jht/webapi/BaseCategory.aspx", "LoadCategoryTreeForApp", new RequestCallBack<ArrayList<DrpCategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<DrpCategoryModel> mArrayList, String message) {
                ((BaseActivity) activity).dismissProgress();
                showChooseCategoryDialog(initCategoryModels(mArrayList));
            }

            @Override
            public void onFailure(int statusCode, String message) {
                ((BaseActivity) activity).dismissProgress();
                JhtDialog.showError(activity, message);
            }
        });
    }

    /**
     * The list is only used when the dialog is first built; later calls pass null and just show
     * the existing dialog.
     */
    private void showChooseCategoryDialog(ArrayList<DrpCategoryModel> mArrayList) {
        if (chooseDrpCategoryDialog == null) {
            chooseDrpCategoryDialog = new ChooseDrpCategoryDialog(activity);
            chooseDrpCategoryDialog.bindData(mArrayList);
            chooseDrpCategoryDialog.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object param, String msg) {
                    DrpCategoryModel model = (DrpCategoryModel) param;

                    // An entry with an empty id stands for the parent level, so its parent's name
                    // and id are used; the top "不限" entry gives empty text and an empty tag.
                    if (StringUtil.isEmpty(model.id)) {
                        mCategoryText.setText(model.parentName);
                        mCategoryText.setTag(model.parentId);
                    } else {
                        mCategoryText.setText(model.name);
                        mCategoryText.setTag(model.id);
                    }


                }
            });
        }
        chooseDrpCategoryDialog.show();
    }

    /**
     * Puts a "不限" entry first in the top list and in each first- and second-level child list. A
     * tree [A[B]] becomes [any(""), A[any(A), B[any(B)]]], where any(X) points to X as its parent;
     * deeper levels are left unchanged.
     */
    private ArrayList<DrpCategoryModel> initCategoryModels(ArrayList<DrpCategoryModel> mArrayList) {
        if (mArrayList == null)
            mArrayList = new ArrayList<>();

        for (DrpCategoryModel model1 : mArrayList) {
            if (model1.children == null) {
                model1.children = new ArrayList<>();
            }
            for (DrpCategoryModel model2 : model1.children) {
                if (model2.children == null) {
                    model2.children = new ArrayList<>();
                }
                // Inserted at index 0 so the "any" choice is listed above the real children.
                model2.children.add(0, getNoCategoryModel(model2.name, model2.id));
            }
            model1.children.add(0, getNoCategoryModel(model1.name, model1.id));
        }
        mArrayList.add(0, getNoCategoryModel("", ""));
        return mArrayList;
    }

    /**
     * Sets no id, only the label and the parent it refers to, so the selection handler falls back
     * to the parent's name and id.
     */
    private DrpCategoryModel getNoCategoryModel(String parentName, String parentId) {
        DrpCategoryModel child1 = new DrpCategoryModel();
        child1.name = "不限";
        child1.parentName = parentName;
        child1.parentId = parentId;
        return child1;
    }
}
