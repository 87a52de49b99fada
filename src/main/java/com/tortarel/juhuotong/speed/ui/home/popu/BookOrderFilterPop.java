/*
 * Lets the user edit a book-order search filter and hands the result back through an
 * OnCommitListener. The popup works on its own copy of the request model. Text fields and toggles
 * are read into it on commit, while shop, seller and label choices are written into it as soon as
 * they are picked in bottom-sheet dialogs. The clear buttons null the matching fields.
 * setRequestModel and setOnCommitListener must be called before the user interacts, since clear,
 * reset and commit use both without checks. Book-order labels are fetched on demand and cached.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFMulModelBottom;
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.BookOrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.OrderLabelApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import kotlin.Triple;

/**
 * Description:订货单查询条件弹窗
 */
public class BookOrderFilterPop extends BasePopu implements View.OnClickListener {

    /**
     * All views are bound in initView. The book-date view starts selected, and the two date views
     * are then kept as a pair where a click selects one and deselects the other.
     */
    private View mResetBtn, mCommitBtn, mGoodsBtn, mShopBtn, mCustomerBtn, mSellerBtn;
    private View mIncludeLabelBtn, mExcludeLabelBtn;
    private ClearTextView mGoodsTv, mCustomerTv, mShopTv, mSellerTv, mIncludeLabelTv, mExcludeLabelTv;
    private EditText mRemarkEdit;
    private TextView mHasPaidTv, mBookDateTv, mPlanSentTv;
    private EditText mOIdEdit;
    /**
     * This is the popup's private working copy of the filter. The same instance is passed to
     * onCommit on every reset or commit until setRequestModel replaces it.
     */
    private BookOrderSearchRequestModel requestModel;

    private OnCommitListener onCommitListener;

    /**
     * Label names cached from the server; while this is empty, a label click triggers a fetch
     * instead of opening the dialog.
     */
    private ArrayList<String> labels = new ArrayList<>(); //全部标签
    /**
     * Tells the shared label dialog which list to edit: true for include, false for exclude.
     */
    private boolean showIncludeDialog = true;

    /**
     * The shop list is read once from ShopGroupManager when the popup is created, and it feeds the
     * shop dialog.
     */
    ArrayList<ShopModel> shopList =
            ShopGroupManager.getInstance().getShopList();

    /**
     * initListener runs right after super(context) and uses the views, so they must already be
     * bound by then.
     */
    public BookOrderFilterPop(Activity context) {
        super(context);
        initListener();
    }

    @Override
    protected void initView() {
        mIncludeLabelBtn = findViewById(R.id.btn_include_labels);
        mExcludeLabelBtn = findViewById(R.id.btn_exclude_labels);
        mIncludeLabelTv = findViewById(R.id.tv_label_include);
        mExcludeLabelTv = findViewById(R.id.tv_label_exclude);
        mOIdEdit = findViewById(R.id.ed_o_id);
        mRemarkEdit = findViewById(R.id.ed_remark);
        mGoodsBtn = findViewById(R.id.btn_goods);
        mShopBtn = findViewById(R.id.btn_shop);
        mCustomerBtn = findViewById(R.id.btn_drp);
        mSellerBtn = findViewById(R.id.btn_seller);
        mGoodsTv = findViewById(R.id.tv_goods);
        mShopTv = findViewById(R.id.tv_shop);
        mCustomerTv = findViewById(R.id.tv_customer);
        mSellerTv = findViewById(R.id.tv_seller);
        mHasPaidTv = findViewById(R.id.tv_has_paid);
        mBookDateTv = findViewById(R.id.tv_date_book);
        mBookDateTv.setSelected(true);
        mPlanSentTv = findViewById(R.id.tv_date_sent);
        mResetBtn = findViewById(R.id.reset_tv);
        mCommitBtn = findViewById(R.id.ensure_tv);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pop_filter_book_order;
    }

    /**
     * Routes goods and customer taps to the caller's listener instead of this popup's onClick.
     */
    public void setItemClickListener(View.OnClickListener onClickListener) {
        if (mGoodsBtn != null) {
            mGoodsBtn.setOnClickListener(onClickListener);
            mCustomerBtn.setOnClickListener(onClickListener);
        }
    }

    public void setRequestModel(BookOrderSearchRequestModel requestModel) {
        // A fastjson round trip copies the model, so edits made here leave the caller's object
        // untouched; the caller sees them only through onCommit.
        this.requestModel = JSON.parseObject(JSON.toJSONString(requestModel), BookOrderSearchRequestModel.class);
    }

    private void initListener() {
        mSellerBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mHasPaidTv.setOnClickListener(this);
        mBookDateTv.setOnClickListener(this);
        mPlanSentTv.setOnClickListener(this);
        mShopBtn.setOnClickListener(this);
        mIncludeLabelBtn.setOnClickListener(this);
        mExcludeLabelBtn.setOnClickListener(this);
        // Each clear button drops its filter from the model right away; the label lists are
        // cleared in place, not replaced.
        mGoodsTv.setOnClearClickListener(v -> {
            requestModel.iId = null;
            requestModel.skuId = null;
        });
        mShopTv.setOnClearClickListener(v -> {
            requestModel.shopName = null;
            requestModel.shopId = null;
        });
        mCustomerTv.setOnClearClickListener(v -> requestModel.cusId = null);
        mSellerTv.setOnClearClickListener(v -> requestModel.ownerId = null);
        mIncludeLabelTv.setOnClearClickListener(v -> requestModel.includeLabels.clear());
        mExcludeLabelTv.setOnClearClickListener(v -> requestModel.excludeLabels.clear());
    }

    /**
     * Restores the default filter: every field is emptied, the order date is used as the date
     * type, and there is no paid filter. oIds and both label lists are cleared in place, so they
     * must not be null.
     */
    private void doReset() {
        mOIdEdit.setText("");
        mCustomerTv.setText("");
        mShopTv.setText("");
        mGoodsTv.setText("");
        mSellerTv.setText("");
        mRemarkEdit.setText("");
        mIncludeLabelTv.setText("");
        mExcludeLabelTv.setText("");

        mBookDateTv.setSelected(true);
        mPlanSentTv.setSelected(false);
        mHasPaidTv.setSelected(false);

        requestModel.oIds.clear();
        requestModel.cusId = null;
        requestModel.skuId = null;
        requestModel.iId = null;
        requestModel.ownerId = null;
        requestModel.remark = null;
        requestModel.dateType = "order_date";
        requestModel.hasPay = null;
        requestModel.shopName = null;
        requestModel.shopId = null;
        requestModel.includeLabels.clear();
        requestModel.excludeLabels.clear();

    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    @Override
    public void onClick(View v) {
        // Reset also commits and closes, so the cleared filter applies at once without pressing
        // confirm.
        if (v == mResetBtn) { //重置
            doReset();
            onCommitListener.onCommit(requestModel);
            dismiss();
        } else if (v == mCommitBtn) {
            // fillData copies only the free-text fields and toggles; shop, seller, goods, customer
            // and label choices are already in the model.
            fillData();
            onCommitListener.onCommit(requestModel);
            dismiss();
        } else if (v == mSellerBtn) {
            showDFUser();
        } else if (v == mHasPaidTv) {
            mHasPaidTv.setSelected(!mHasPaidTv.isSelected());
        } else if (v == mBookDateTv) {
            mBookDateTv.setSelected(true);
            mPlanSentTv.setSelected(false);
        } else if (v == mPlanSentTv) {
            mBookDateTv.setSelected(false);
            mPlanSentTv.setSelected(true);
        } else if (v == mShopBtn) {
            showDFShop();
        } else if (v == mIncludeLabelBtn || v == mExcludeLabelBtn) {
            // Both buttons share one label dialog, and the flag set here tells its callback which
            // list to update. If no labels are cached, they are fetched first and the dialog opens
            // once they arrive.
            showIncludeDialog = v == mIncludeLabelBtn;
            if (labels != null && !labels.isEmpty()) {
                showLabelsDialog();
            } else {
                getLabels();
            }
        }
    }

    private void showDFShop() {
        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();//总数据
        // "全部店铺" stays the preselected entry unless a shop's id equals the current shopId, in
        // which case that shop is preselected instead.
        DFModelBeanImpl defaultItem = (new DFModelBeanImpl("全部店铺", ""));
        dataList.add(defaultItem);
        for (ShopModel item : shopList) {
            DFModelBeanImpl itemModel = new DFModelBeanImpl(item.shopName, item.shopId, "", item);
            if (requestModel.shopId != null)
                if (requestModel.shopId.equals(item.shopId))
                    defaultItem = itemModel;
            dataList.add(itemModel);
        }
        DFSearchModelBottom.show(((BaseActivity) activity).getSupportFragmentManager(), "选择店铺", "输入店铺", dataList, defaultItem, selectedItem -> {
            mShopTv.setText(selectedItem.getName());
            requestModel.shopId = selectedItem.getId();
            requestModel.shopName = selectedItem.getName();
        });
    }


    /**
     * The order id list is rebuilt to hold a single entry, the field's current text. hasPay is
     * "true" when the toggle is on and null otherwise.
     */
    private void fillData() {
        requestModel.oIds.clear();
        String oId = mOIdEdit.getText().toString();
        requestModel.oIds.add(oId);
        requestModel.remark = mRemarkEdit.getText().toString();
        requestModel.dateType = mBookDateTv.isSelected() ? "order_date" : "plan_send_date";
        requestModel.hasPay = mHasPaidTv.isSelected() ? "true" : null;

    }

    /**
     * This is ignored until setRequestModel has been called. A null model clears the customer
     * filter.
     */
    public void setDrpModel(DrpModel drpModel) {
        if (requestModel == null) return;
        if (drpModel == null) {
            mCustomerTv.setText("");
            requestModel.cusId = null;
        } else {
            mCustomerTv.setText(drpModel.text);
            requestModel.cusId = drpModel.value;
        }
    }

    /**
     * A product filters by style id and a SKU by SKU id, and each one blanks the other id with "".
     * When both are given, the SKU is applied second and wins, and its property text replaces the
     * product name. When both are null, nothing changes.
     */
    public void setGoods(ProductModel product, SkuCheckModel checkModel) {
        if (requestModel == null) return;
        if (product != null) {
            requestModel.iId = product.iId;
            requestModel.skuId = "";
            mGoodsTv.setText(product.name);
        }

        if(checkModel != null){
            requestModel.iId = "";
            requestModel.skuId = checkModel.skuId;
            mGoodsTv.setText(checkModel.propertiesValue);
        }

    }

    /**
     * Shows a loading dialog, fetches the users, and turns each one into an entry labelled
     * "name（role）" with the UserModel attached. The Triple carries null as the default item, so no
     * entry starts selected. Both success and error stop the loading dialog, and an error shows
     * its message as a toast.
     */
    private void showDFUser() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        UserApi.getUsers().map(t -> {
                    ArrayList<DFModelBeanImpl> models = new ArrayList<>();//总数据
                    for (UserModel item : t) {
                        DFModelBeanImpl itemModel = new DFModelBeanImpl(item.name + "（" + item.roleName + "）", item.id, "", item);
                        models.add(itemModel);
                    }
                    return new Triple<DFModelBeanImpl, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>(null, models, null);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(top3T -> {
                    DialogJst.stopLoading();
                    DFSearchModelBottom.show(((FragmentActivity) activity).getSupportFragmentManager(), "选择业务员", "输入业务员", top3T.getSecond(), top3T.getThird(), (itemModel) -> {
                        UserModel selected = (UserModel) itemModel.getModel();
                        // The seller field shows the user's name, not the display name built for
                        // the list.
                        mSellerTv.setText(selected.name);
                        requestModel.ownerId = selected.id;
                    });
                }, t -> {
                    DialogJst.stopLoading();
                    ToastUtil.getInstance().showToast(t.getMessage());
                });

    }

    /**
     * On success the labels are cached in the field, so later clicks reuse them without another
     * request.
     */
    private void getLabels() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        OrderLabelApi.getBookOrderLabels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    DialogJst.stopLoading();
                    labels = t;
                    showLabelsDialog();
                }, t -> {
                    DialogJst.stopLoading();
                    ToastUtil.getInstance().showToast(t.getMessage());
                });
    }

    //显示标签弹窗
    private void showLabelsDialog() {
        // Each label is both the name and the id of its entry. Entries already in the active list
        // are preselected.
        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();
        ArrayList<DFModelBeanImpl> selectedList = new ArrayList<>();
        for (String label : labels) {
            DFModelBeanImpl model = new DFModelBeanImpl(label, label, "", label);
            if (showIncludeDialog) {
                if (requestModel.includeLabels.contains(label)) {
                    selectedList.add(model);
                }
            } else {
                if (requestModel.excludeLabels.contains(label)) {
                    selectedList.add(model);
                }
            }
            dataList.add(model);
        }

        DFMulModelBottom.show(((BaseActivity) activity).getSupportFragmentManager(), "选择订货单标签", dataList, selectedList, list -> {
                    // The picked names replace the active list with a new ArrayList, and the
                    // matching field shows them joined by commas.
                    ArrayList<String> selectedLabels = new ArrayList<>();
                    for (DFModelBeanImpl item : list) {
                        selectedLabels.add(item.getName());
                    }
                    if (showIncludeDialog) {
                        requestModel.includeLabels = selectedLabels;
                        mIncludeLabelTv.setText(StringUtil.listToString(selectedLabels, ","));
                    } else {
                        requestModel.excludeLabels = selectedLabels;
                        mExcludeLabelTv.setText(StringUtil.listToString(selectedLabels, ","));
                    }
                }
        );
    }
}
