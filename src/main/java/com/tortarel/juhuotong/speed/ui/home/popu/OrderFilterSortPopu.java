/*
 * Presents a dropdown popup where the user sets order-search filters, one row per filter type, and
 * writes the chosen values into a shared OrderSearchRequestModel. create builds the rows on a
 * background thread, in the order that LocalTagManager holds, and hands the finished popup to the
 * caller's block. Two row lists are kept: list holds the committed values and mShowList is the
 * editable copy that the RecyclerView binds. copy moves rows between them, so "ensure" commits
 * mShowList into list and dismissing rolls mShowList back to list. Picker rows fill themselves
 * from dialogs, while goods and tracking-company picks go out through the callback and come back
 * through the public setters.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import static com.tortarel.jht.basemodule.utils.kotlin.IntEKt.dp2px;
import static com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt.preventMultipoint;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.BasePopup;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFMulModelBottom;
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView;
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText;
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderFilterSortEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.CustomerOrderLabelModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.OrderLabelApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.OrderFilterSortPopuModel;
import com.tortarel.juhuotong.speed.model.OrderFilterSortPopuMultipleChoiceModel;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.setting.activity.OrderFilterSortSetActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import timber.log.Timber;

/**
 * Rows are stored as OrderFilterSortPopuModel, each holding a filter type and an untyped bean. The
 * bean is null when nothing is chosen, a String for text rows, a picked model or list of models
 * for select rows, and a list of choice models for multiple-choice rows.
 */
public class OrderFilterSortPopu extends BasePopup<OrderFilterSortPopu> {

    private final Context context;
    private final FragmentManager fm;
    /**
     * The committed rows, in the configured order. doEnsure reads them after copying mShowList
     * over them. doReset, setScanOid, setPayLabel and sort write to them directly.
     */
    private final ArrayList<OrderFilterSortPopuModel> list;

    /**
     * The caller's request model, changed in place and handed back through callback; this field
     * never points to another object. Its list fields (oIds, shopIds, labels and so on) are
     * cleared and refilled, never replaced, so they must be non-null.
     */
    private final OrderSearchRequestModel putModel;
    /**
     * Receives putModel with the tag "ensure" or "reset", or a null model with "gotoGood" or
     * "gotoLcIds" when a pick has to be made outside the popup.
     */
    private final OnCommitListener callback;

    /**
     * The dismissible hint bar that links to the sort-settings screen; its visibility follows a
     * flag stored by LocalTagManager.
     */
    private LinearLayout mHintLl;
    private ImageView mHintCloseIv;
    private TextView mHintTv;
    private TextView mHintClickTv;

    private MaxHeightRecyclerView mRv;
    private TextView mResetTv;
    private TextView mEnsureTv;

    /**
     * True when the popup is created and again in showAsDropDown; convert clears it after the
     * first bind, so the order-number keyboard opens at most once per show.
     */
    private boolean mIsShowKeyboard = true;//键盘是否弹起
    /**
     * Set by an input row's focus listener and cleared when that row loses focus; the scroll
     * listener uses it to close the keyboard while the list is dragged.
     */
    private CleanEditText mRvFocusEt;//mRv中获取焦点的et

    /**
     * The working copy bound to the adapter. Every edit, pick and toggle lands here and reaches
     * list only when doEnsure copies it across.
     */
    private final ArrayList<OrderFilterSortPopuModel> mShowList = new ArrayList<>();

    /**
     * Does nothing when putModel is null: no popup is built and block is never called. The error
     * consumer is empty, so a failure while the rows are built also leaves block uncalled.
     */
    public static void create(Context context, FragmentManager fm, OrderSearchRequestModel putModel, Function1<OrderFilterSortPopu, Unit> block, OnCommitListener callback) {
        if (putModel == null) return;
        // The empty string only starts the chain; the map ignores it and builds the rows from the
        // configured type order.
        Maybe.just("")
                .map(new Function<String, ArrayList<OrderFilterSortPopuModel>>() {
                    @Override
                    public ArrayList<OrderFilterSortPopuModel> apply(String s) throws Throwable {
                        ArrayList<OrderFilterSortPopuModel> list = new ArrayList<>();
                        // Each configured type yields at most one row, in configured order. Types
                        // that this switch does not handle, such as HANDOVER, get no row, and so
                        // doEnsure and convert never see them.
                        for (OrderFilterSortEnum type : LocalTagManager.getOrderFilterSortEnumList()) {
                            switch (type) {
                                case WAREHOUSE:
                                    // The third argument locks the row unless the version check
                                    // passes; the fourth is the lock detail that convert passes to
                                    // VersionDetailManager when a locked row is tapped.
                                    list.add(new OrderFilterSortPopuModel(type, null, !UserConfigManager.getVersionIsSupper(), "多仓库"));
                                    break;
                                case SHOP:
                                    list.add(new OrderFilterSortPopuModel(type, null, !UserConfigManager.getVersionIsSupper(), "多店铺"));
                                    break;
                                case ORDER_LABEL:
                                    // A null bean means "no selection". doEnsure skips such rows,
                                    // and convert shows the empty state with the option arrow.
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case ORDER_EXCLUDE_LABEL:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case ORDER_NUMBER:
                                    String oid = null;
                                    // Seeds the row only when the request already carries order
                                    // ids; otherwise the text field starts empty.
                                    if (putModel.oIds != null && !putModel.oIds.isEmpty()) {
                                        // Seeds the row from ids already in the request. For
                                        // example, `[A1, A2]` becomes `"A1,A2"`.
                                        oid = TextUtils.join(",", putModel.oIds);
                                    }
                                    list.add(new OrderFilterSortPopuModel(type, oid));
                                    break;
                                case GOOD:
                                    // The GOOD row is seeded with the raw iId String. doEnsure and
                                    // convert both accept a String bean alongside ProductModel and
                                    // SkuCheckModel.
                                    list.add(new OrderFilterSortPopuModel(type, putModel.iId));
                                    break;
                                case CUSTOMER_LABEL:
                                    // Locked only in the free version, with its own lock detail.
                                    list.add(new OrderFilterSortPopuModel(type, null, UserConfigManager.getVersionIsFree(), "客户精细管理"));
                                    break;
                                case AR_STATUS:
                                    // Multiple-choice rows hold a list of choice models, all
                                    // unselected at first. doEnsure and setPayLabel find choices
                                    // by exact name, so these names must match the strings
                                    // compared there.
                                    ArrayList arrearsList = new ArrayList();
                                    arrearsList.add(new OrderFilterSortPopuMultipleChoiceModel("有欠款", false, type));
                                    arrearsList.add(new OrderFilterSortPopuMultipleChoiceModel("已结清", false, type));
                                    list.add(new OrderFilterSortPopuModel(type, arrearsList));
                                    break;
                                case CONFIRM_STATUS:
                                    ArrayList orderConfirmList = new ArrayList();
                                    orderConfirmList.add(new OrderFilterSortPopuMultipleChoiceModel("待确认", false, type));
                                    orderConfirmList.add(new OrderFilterSortPopuMultipleChoiceModel("已确认", false, type));
                                    list.add(new OrderFilterSortPopuModel(type, orderConfirmList));
                                    break;
                                case OTHER_STATUS:
                                    ArrayList otherList = new ArrayList();
                                    otherList.add(new OrderFilterSortPopuMultipleChoiceModel("有退货", false, type));
                                    otherList.add(new OrderFilterSortPopuMultipleChoiceModel("仅销售", false, type));
                                    otherList.add(new OrderFilterSortPopuMultipleChoiceModel("未打印", false, type));
                                    otherList.add(new OrderFilterSortPopuMultipleChoiceModel("未分享", false, type));
                                    // The name contains a newline, and doEnsure compares against
                                    // the same string with the newline, so the two must change
                                    // together.
                                    otherList.add(new OrderFilterSortPopuMultipleChoiceModel("剩余商品\n不发货", false, type));
                                    list.add(new OrderFilterSortPopuModel(type, otherList));
                                    break;
                                case CLERK:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case RECEIVE_NAME:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case RECEIVE_PHONE:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case TRACKING_COMPANY:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case TRACKING_NUMBER:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case REMARK:
                                    list.add(new OrderFilterSortPopuModel(type, null));
                                    break;
                                case MERGE_SPLIT:
                                    ArrayList mergeSplitList = new ArrayList();
                                    mergeSplitList.add(new OrderFilterSortPopuMultipleChoiceModel("被合并", false, type));
                                    mergeSplitList.add(new OrderFilterSortPopuMultipleChoiceModel("被拆分", false, type));
                                    list.add(new OrderFilterSortPopuModel(type, mergeSplitList));
                                    break;
                                case STOCK_STATUS:
                                    ArrayList stockStatusList = new ArrayList();
                                    stockStatusList.add(new OrderFilterSortPopuMultipleChoiceModel("有库存", false, type));
                                    stockStatusList.add(new OrderFilterSortPopuMultipleChoiceModel("无库存", false, type));
                                    list.add(new OrderFilterSortPopuModel(type, stockStatusList));
                                    break;
                            }
                        }
                        // subscribeOn below runs this map on the computation scheduler; observeOn
                        // then moves construction of the popup and the call to block onto the main
                        // thread.
                        return list;
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<OrderFilterSortPopuModel>>() {
                    @Override
                    public void accept(ArrayList<OrderFilterSortPopuModel> list) throws Throwable {
                        // The popup receives the freshly built rows as list; mShowList is filled
                        // from them later, in initRv.
                        OrderFilterSortPopu orderFilterSortPopu = new OrderFilterSortPopu(context, fm, list, putModel, callback);
                        block.invoke(orderFilterSortPopu);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });
    }

    /**
     * Only stores the arguments. Views are looked up in initViews and mShowList is filled in
     * initRv, so the setters that check mRv do nothing until then.
     */
    public OrderFilterSortPopu(Context context, FragmentManager fm, ArrayList<OrderFilterSortPopuModel> list, OrderSearchRequestModel putModel, OnCommitListener callback) {
        this.context = context;
        this.fm = fm;
        this.list = list;
        this.putModel = putModel;
        this.callback = callback;
    }

    @Override
    protected void initAttributes() {
        // INPUT_METHOD_NEEDED lets the edit texts inside the popup raise the soft keyboard;
        // ADJUST_PAN shifts the window rather than resizing it when the keyboard opens.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContext(context);
        // Full screen width, height wrapped to the content; the list itself is a
        // MaxHeightRecyclerView.
        setContentView(R.layout.appm_popu_order_filter_sort, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDimEnable(true);
        // Dims the screen behind the popup to 40 percent.
        setDimValue(0.4f);
    }

    @Override
    protected void initViews(View view, OrderFilterSortPopu orderFilterSortPopu) {
        if (view == null) return;
        mHintLl = view.findViewById(R.id.hint_ll);
        mHintCloseIv = view.findViewById(R.id.hint_close_iv);
        mHintTv = view.findViewById(R.id.hint_tv);
        mHintClickTv = view.findViewById(R.id.hint_click_tv);
        mHintClickTv.setText("去设置");
        mHintTv.setText("筛选项自定义排序");
        // The flag turns false only when the user closes the hint in initEvent, so once closed the
        // bar stays hidden on later shows.
        if (!LocalTagManager.getOrderFilterSortHint()) {
            ViewEKt.setNewVisibility(mHintLl, View.GONE);
        } else {
            ViewEKt.setNewVisibility(mHintLl, View.VISIBLE);
        }

        mRv = view.findViewById(R.id.rv);
        mResetTv = view.findViewById(R.id.reset_tv);
        mEnsureTv = view.findViewById(R.id.ensure_tv);

        // initRv copies list into mShowList and attaches the adapter; initEvent wires the hint and
        // the bottom buttons.
        initRv();
        initEvent();
    }

    /**
     * Each click source goes through preventMultipoint before its action runs. A null close icon
     * means the views were never looked up, so nothing is wired.
     */
    private void initEvent() {
        if (mHintCloseIv == null) return;

        preventMultipoint(mHintCloseIv).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                ViewEKt.setNewVisibility(mHintLl, View.GONE);
                // Stores the choice so that initViews hides the bar on later shows as well.
                LocalTagManager.setOrderFilterSortHint(false);
            }
        });

        preventMultipoint(mHintClickTv).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                // Dismissing after opening the settings screen runs onDismiss, which throws away
                // any uncommitted edits in mShowList.
                OrderFilterSortSetActivity.startActivity(context);
                dismiss();
            }
        });

        preventMultipoint(mResetTv).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                doReset();
            }
        });

        preventMultipoint(mEnsureTv).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                doEnsure();
            }
        });
    }


    /**
     * Commits the edited rows and turns them into request fields. mShowList is first copied over
     * list, so list becomes the new committed state. putModel is then reset and refilled from
     * every row with a non-null bean. Resetting first means a row the user cleared leaves its
     * field empty instead of keeping the old value.
     */
    private void doEnsure() {
        if (putModel == null) return;
        //先拷贝值
        copy(mShowList, list);

        // Clears each field before the loop refills it. payLabels, otherLabels, statuss and
        // hasStockArray are only ever appended to below, so without this reset repeated commits
        // would pile up duplicate codes.
        doResetPutModel();
        for (OrderFilterSortPopuModel item : list) {
            // Empty rows keep the reset values. For example, a REMARK row the user never touched
            // leaves putModel.remark as "".
            if (item.getBean() == null) continue;
            switch (item.getType()) {
                case WAREHOUSE:
                    WareHouseEntity wareHouseEntity = (WareHouseEntity) item.getBean();
                    putModel.wmsCoId = wareHouseEntity.wmsCoId;
                    putModel.wmsCoName = wareHouseEntity.wmsCoName;
                    break;
                case SHOP:
                    // A single shop is kept: the list is emptied and holds only the chosen shop's
                    // id.
                    ArrayList<String> shopIds = putModel.shopIds;
                    shopIds.clear();
                    ShopModel shopModel = (ShopModel) item.getBean();
                    shopIds.add(shopModel.shopId);
                    break;
                case ORDER_NUMBER:
                    ArrayList<String> oIds = putModel.oIds;
                    oIds.clear();
                    String oid = (String) item.getBean();
                    // Here continue moves on to the next row, so an emptied order-number field
                    // leaves oIds empty after the clear above.
                    if (TextUtils.isEmpty(oid)) continue;
                    // Split on commas, the reverse of the seeding in create. For example, "A1,A2"
                    // becomes [A1, A2], and with "A1,A2," String.split drops the trailing empty
                    // piece, giving the same two ids.
                    if (oid.contains(",")) {
                        Collections.addAll(oIds, oid.split(","));
                    } else {
                        oIds.add(oid);
                    }
                    break;
                case ORDER_LABEL:
                    ArrayList<CustomerOrderLabelModel> customerOrderLabelModels = (ArrayList<CustomerOrderLabelModel>) item.getBean();
                    // The five fixed labels are kept and every other label is replaced by the
                    // selected order labels. For example, [fixed, "old"] with the selection
                    // ["vip"] ends as [fixed, "vip"].
                    ArrayList<String> labels = putModel.labels;
                    //移除固定类型以外的标签
                    for (int i = 0; i < labels.size(); i++) {
                        // The i-- after each removal is needed because ArrayList.remove shifts the
                        // next element into index i; without it that element would be skipped. An
                        // equal value at a lower index would already have been removed, so
                        // remove(label) deletes the entry at i.
                        String label = labels.get(i);
                        if (!"代客下单".equals(label)
                                && !"采购推单".equals(label)
                                && !"自助下单".equals(label)
                                && !"预约退货".equals(label)
                                && !"订货开单".equals(label)) {
                            labels.remove(label);
                            i--;
                        }
                    }

                    for (CustomerOrderLabelModel customerOrderLabelModel : customerOrderLabelModels) {
                        labels.add(customerOrderLabelModel.getLabelName());
                    }
                    break;
                case ORDER_EXCLUDE_LABEL:
                    ArrayList<CustomerOrderLabelModel> labelIdList = (ArrayList<CustomerOrderLabelModel>) item.getBean();
                    ArrayList<String> excludeLabels = putModel.excludeLabels;
                    // Exclusion labels are replaced outright; no fixed entries are kept for this
                    // list.
                    excludeLabels.clear();
                    for (CustomerOrderLabelModel customerOrderLabelModel : labelIdList) {
                        excludeLabels.add(customerOrderLabelModel.getLabelName());
                    }
                    break;
                case GOOD:
                    // The bean is a ProductModel or SkuCheckModel set by setGood, or the iId
                    // String seeded in create. A SKU pick fills skuId only, and iId keeps its
                    // reset value.
                    Object iIdOrSkuCode = item.getBean();
                    if (iIdOrSkuCode instanceof ProductModel) {
                        ProductModel productModel = (ProductModel) iIdOrSkuCode;
                        putModel.iId = productModel.iId;
                    } else if (iIdOrSkuCode instanceof SkuCheckModel) {
                        SkuCheckModel skuCheckModel = (SkuCheckModel) iIdOrSkuCode;
                        putModel.skuId = skuCheckModel.skuId;
                    } else if (iIdOrSkuCode instanceof String) {
                        putModel.iId = (String) iIdOrSkuCode;
                    }
                    break;
                case CUSTOMER_LABEL:
                    ArrayList<CustomerLabelModel> cusLabels = (ArrayList<CustomerLabelModel>) item.getBean();
                    ArrayList<String> strings = putModel.cusLabels;
                    strings.clear();
                    for (CustomerLabelModel cusLabel : cusLabels) {
                        strings.add(cusLabel.getLabel());
                    }
                    break;
                case AR_STATUS:
                    ArrayList<OrderFilterSortPopuMultipleChoiceModel> arrearsList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                    for (OrderFilterSortPopuMultipleChoiceModel model : arrearsList) {
                        // Choices are mapped to server codes, and the first choice stands for two
                        // codes. With both choices selected, payLabels becomes [Arrears,
                        // WaitRefund, Settled]; setPayLabel reverses this mapping.
                        if (model.getName().equals("有欠款") && model.isSelect()) {
                            putModel.payLabels.add("Arrears");
                            putModel.payLabels.add("WaitRefund");
                        } else if (model.getName().equals("已结清") && model.isSelect()) {
                            putModel.payLabels.add("Settled");
                        }
                    }
                    break;
                case CONFIRM_STATUS:
                    ArrayList<OrderFilterSortPopuMultipleChoiceModel> confirmList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                    for (OrderFilterSortPopuMultipleChoiceModel model : confirmList) {
                        if (model.getName().equals("待确认") && model.isSelect()) {
                            // These codes go into otherLabels along with any entries kept by
                            // clearOtherLabels, which removes only the codes that this method
                            // writes.
                            putModel.otherLabels.add("OrderNoAccept");
                        } else if (model.getName().equals("已确认") && model.isSelect()) {
                            putModel.otherLabels.add("OrderAccept");
                        }
                    }
                    break;
                case OTHER_STATUS:
                    ArrayList<OrderFilterSortPopuMultipleChoiceModel> otherList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                    for (OrderFilterSortPopuMultipleChoiceModel model : otherList) {
                        if (model.getName().equals("有退货") && model.isSelect()) {
                            putModel.otherLabels.add("OnlyReturn");
                            putModel.otherLabels.add("SaleAndReturn");
                        } else if (model.getName().equals("仅销售") && model.isSelect()) {
                            putModel.otherLabels.add("OnlySale");
                        } else if (model.getName().equals("未打印") && model.isSelect()) {
                            putModel.otherLabels.add("noPrint");
                        } else if (model.getName().equals("未分享") && model.isSelect()) {
                            putModel.otherLabels.add("NoShared");
                        } else if (model.getName().equals("剩余商品\n不发货") && model.isSelect()) {
                            putModel.otherLabels.add("leftNoSend");
                        }
                    }
                    break;
                // HANDOVER choices write their own display names as codes, and clearOtherLabels
                // lists the same three names so that a reset removes them.
                case HANDOVER:
                    ArrayList<OrderFilterSortPopuMultipleChoiceModel> handoverList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                    for (OrderFilterSortPopuMultipleChoiceModel model : handoverList) {
                        if (model.getName().equals("货运交接") && model.isSelect()) {
                            putModel.otherLabels.add("货运交接");
                        } else if (model.getName().equals("档口收货") && model.isSelect()) {
                            putModel.otherLabels.add("档口收货");
                        } else if (model.getName().equals("客户签收") && model.isSelect()) {
                            putModel.otherLabels.add("客户签收");
                        }
                    }
                    break;
                case MERGE_SPLIT:
                    ArrayList<OrderFilterSortPopuMultipleChoiceModel> mergeSplitList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                    for (OrderFilterSortPopuMultipleChoiceModel model : mergeSplitList) {
                        if (model.getName().equals("被拆分") && model.isSelect()) {
                            // Only "Split" and "Merged" are written here, and they are the only
                            // two that clearStatus removes.
                            putModel.statuss.add("Split");
                        } else if (model.getName().equals("被合并") && model.isSelect()) {
                            putModel.statuss.add("Merged");
                        }
                    }
                    break;
                case STOCK_STATUS:
                    ArrayList<OrderFilterSortPopuMultipleChoiceModel> stockStatusList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                    for (OrderFilterSortPopuMultipleChoiceModel model : stockStatusList) {
                        if (model.getName().equals("有库存") && model.isSelect()) {
                            putModel.hasStockArray.add("有库存");
                        } else if (model.getName().equals("无库存") && model.isSelect()) {
                            putModel.hasStockArray.add("无库存");
                        }
                    }
                    // The flag is set only when exactly one choice is on. For example, with only
                    // the first choice selected, hasStockArray becomes [that name] and hasStock
                    // becomes "true". With none or both selected it is null, meaning stock is not
                    // filtered.
                    if (putModel.hasStockArray.isEmpty() || putModel.hasStockArray.size() == 2) {
                        putModel.hasStock = null;
                    } else if (putModel.hasStockArray.contains("有库存")) {
                        putModel.hasStock = "true";
                    } else if (putModel.hasStockArray.contains("无库存")) {
                        putModel.hasStock = "false";
                    }
                    break;
                case REMARK:
                    // Text rows pass through as typed, including surrounding spaces; null is
                    // mapped to "".
                    putModel.remark = item.getBean() == null ? "" : (String) item.getBean();
                    break;
                case RECEIVE_NAME:
                    putModel.receiverName = item.getBean() == null ? "" : (String) item.getBean();
                    break;
                case RECEIVE_PHONE:
                    putModel.receiverMobile = item.getBean() == null ? "" : (String) item.getBean();
                    break;
                case CLERK:
                    // The clerk bean is the UserModel picked in showDFUser; both its id and its
                    // name are stored.
                    UserModel userModel = (UserModel) item.getBean();
                    putModel.creator = userModel.id;
                    putModel.creatorName = userModel.name;
                    break;
                case TRACKING_COMPANY:
                    // A single tracking company is kept: lcIds is emptied and holds only the
                    // chosen lcId.
                    LogisticsCompanyModel logisticsCompanyModel = (LogisticsCompanyModel) item.getBean();
                    ArrayList<String> lcIds = putModel.lcIds;
                    lcIds.clear();
                    lcIds.add(logisticsCompanyModel.lcId);
                    break;
                case TRACKING_NUMBER:
                    putModel.lid = item.getBean() == null ? "" : (String) item.getBean();
                    break;
            }
        }
        // The callback is notified before dismiss. onDismiss then copies list back into mShowList,
        // which now holds the same values, so nothing visible changes.
        callback.onCommit(putModel, "ensure");
        dismiss();
    }

    /**
     * Works on list, the committed rows, rather than mShowList; onDismiss then copies list into
     * mShowList, so the screen shows the reset values the next time it opens. Multiple-choice rows
     * keep their choice lists and only unselect them, so the options stay available; every other
     * row goes back to a null bean.
     */
    private void doReset() {
        for (OrderFilterSortPopuModel item : list) {
            switch (item.getType()) {
                case AR_STATUS:
                case OTHER_STATUS:
                case MERGE_SPLIT:
                case CONFIRM_STATUS:
                case HANDOVER:
                case STOCK_STATUS:
                    ArrayList arrayList = (ArrayList) item.getBean();
                    // Here continue skips to the next row when a multiple-choice bean is missing.
                    if (arrayList == null) continue;
                    for (OrderFilterSortPopuMultipleChoiceModel model : (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) arrayList) {
                        model.setSelect(false);
                    }
                    break;
                default:
                    item.setBean(null);
            }
        }
        // The request fields are cleared the same way as in doEnsure, and the empty request is
        // reported with the tag "reset".
        doResetPutModel();
        callback.onCommit(putModel, "reset");
        dismiss();
    }

    /**
     * Every scalar field goes back to "" (hasStock to null) and every list owned by this popup is
     * emptied. labels, otherLabels and statuss are only trimmed by the helpers, so entries in them
     * that this popup does not write survive a reset.
     */
    private void doResetPutModel() {
        putModel.oIds.clear();
        putModel.wmsCoId = "";
        putModel.wmsCoName = "";
        putModel.shopIds.clear();
        putModel.iId = "";
        putModel.skuId = "";
        putModel.cusLabels.clear();
        putModel.creatorName = "";
        putModel.creator = "";
        putModel.receiverName = "";
        putModel.receiverMobile = "";
        putModel.lcIds.clear();
        putModel.lid = "";
        putModel.remark = "";
        putModel.hasStock = null;
        putModel.hasStockArray.clear();
        putModel.excludeLabels.clear();

        clearOtherLabels();
        clearStatus();
        clearPayLabels();
        clearLabels();
    }

    /**
     * Keeps only the five fixed labels. For example, [fixed, "a", "b"]: at i=1, "a" is removed and
     * i drops to 0; the next pass at i=1 finds "b" and removes it, leaving [fixed].
     */
    private void clearLabels() {
        if (putModel == null) return;
        ArrayList<String> labels = putModel.labels;
        //移除固定类型以外的标签
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (!"代客下单".equals(label)
                    && !"采购推单".equals(label)
                    && !"自助下单".equals(label)
                    && !"预约退货".equals(label)
                    && !"订货开单".equals(label)) {
                labels.remove(label);
                i--;
            }
        }
    }

    private void clearPayLabels() {
        // Every pay label comes from the AR_STATUS row, so the whole list is cleared.
        ArrayList<String> payLabels = putModel.payLabels;
        payLabels.clear();
    }

    private void clearStatus() {
        // Each ArrayList.remove(Object) drops only the first equal entry, and doEnsure adds each
        // status at most once after a reset.
        if (putModel == null || putModel.statuss.isEmpty()) return;
        ArrayList<String> status = putModel.statuss;
        status.remove("Split");
        status.remove("Merged");
    }

    private void clearOtherLabels() {
        // Removes exactly the codes that doEnsure can write for CONFIRM_STATUS, OTHER_STATUS and
        // HANDOVER, and keeps any other entries.
        if (putModel == null || putModel.otherLabels.isEmpty()) return;
        ArrayList<String> otherLabels = putModel.otherLabels;
        // After a match, i-- makes the loop look again at the element that shifted into index i;
        // without it, two adjacent codes would leave the second one behind.
        for (int i = 0; i < otherLabels.size(); i++) {
            switch (otherLabels.get(i)) {
                case "OrderNoAccept": //待确认
                case "OrderAccept": //已确认
                case "OnlySale": //仅销售
                case "SaleAndReturn": // 有退货
                case "NoShared": //未分享
                case "货运交接":
                case "档口收货":
                case "客户签收":
                case "leftNoSend": //剩余商品不发货
                case "noPrint": //未打印
                case "OnlyReturn": //只退货
                    otherLabels.remove(otherLabels.get(i));
                    i--;
                    break;
            }
        }
    }

    /**
     * mShowList is filled from list before the adapter is attached, so the first bind shows the
     * committed values.
     */
    private void initRv() {
        if (mRv == null) return;

        copy(list, mShowList);

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //newState 0 已停止滚动
                //newState 1 手动滚动拖拽
                //newState 2 滚动到一个位置之后释放
                if (newState != 0) {
                    // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. The keyboard is closed only
                    // while the user drags the list, not while it settles after a fling.
                    if (newState != 1) {
                    } else {
                        closeKeyboardRv(mRvFocusEt);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Draws a 1dp divider between rows in the bg_page_two color.
        UniversalItemDecoration decoration = new UniversalItemDecoration(dp2px(1),
                new ColorDrawable(context.getResources().getColor(R.color.bg_page_two)));
        mRv.addItemDecoration(decoration);

        // Each row's layout is chosen from its type: a text field, a tap-to-pick row, or a grid of
        // toggle choices. A null item and any unlisted type fall back to the empty layout, and
        // convert has no case for it.
        BaseRecyclerViewAdapter<OrderFilterSortPopuModel> mAdapter = new BaseRecyclerViewAdapter<OrderFilterSortPopuModel>(
                new BaseRecyclerViewAdapter.CheckItemTypeListener<OrderFilterSortPopuModel>() {
                    @Override
                    public int getItemLayoutId(@Nullable OrderFilterSortPopuModel item, int position) {
                        if (item == null) return R.layout.layout_empty;
                        switch (item.getType()) {
                            case ORDER_NUMBER:
                            case RECEIVE_NAME:
                            case RECEIVE_PHONE:
                            case TRACKING_NUMBER:
                            case REMARK:
                                return R.layout.appm_popu_item_order_filter_sort_input;
                            case WAREHOUSE:
                            case SHOP:
                            case ORDER_LABEL:
                            case ORDER_EXCLUDE_LABEL:
                            case GOOD:
                            case CUSTOMER_LABEL:
                            case CLERK:
                            case TRACKING_COMPANY:
                                return R.layout.appm_popu_item_order_filter_sort_select;
                            case AR_STATUS:
                            case CONFIRM_STATUS:
                            case OTHER_STATUS:
                            case HANDOVER:
                            case MERGE_SPLIT:
                            case STOCK_STATUS:
                                return R.layout.appm_popu_item_order_filter_sort_multiple_choice;
                            default:
                                return R.layout.layout_empty;
                        }
                    }
                }, mShowList
        ) {
            @Override
            public void convert(BaseViewHolder holder, OrderFilterSortPopuModel item, int position) {
                OrderFilterSortEnum type = item.getType();
                TextView tvTypeName = holder.getView(R.id.type_name);
                tvTypeName.setText(type.getDes());

                // The switch below treats the view type as the layout id returned by
                // getItemLayoutId, so those ids must match the case labels.
                int layoutId = getItemViewType(position);
                switch (layoutId) {
                    case R.layout.appm_popu_item_order_filter_sort_input:
                        CleanEditText et = holder.getView(R.id.et);
                        // The keyboard opens by itself only on the first bind after showing, and
                        // only when the order-number row is at position 0 and fully visible. It
                        // also opens when the layout manager reports -1, which happens before any
                        // item is fully laid out.
                        if (mIsShowKeyboard) {
                            if (position == 0 && item.getType() == OrderFilterSortEnum.ORDER_NUMBER) {
                                RecyclerView.LayoutManager layoutManager = mRv.getLayoutManager();
                                if (layoutManager instanceof LinearLayoutManager) {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
                                            || linearLayoutManager.findFirstCompletelyVisibleItemPosition() == -1
                                    ) {
                                        // The 100 ms delay lets the field attach before the
                                        // keyboard is requested; the cursor is then placed after
                                        // any seeded text.
                                        et.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtils.showKeyboard(context, et);
                                                et.setSelection(et.getText().length());
                                            }
                                        }, 100);
                                    }
                                }
                            }
                        }

                        // Tracks which field has focus so that closeKeyboardRv can close the
                        // keyboard for that field when the list is dragged.
                        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                Timber.tag("123===").e("hasFocus = " + hasFocus);
                                if (hasFocus) {
                                    mRvFocusEt = (CleanEditText) view;
                                } else {
                                    mRvFocusEt = null;
                                }
                            }
                        });

                        String content = "";
                        if (item.getBean() != null) {
                            content = (String) item.getBean();
                        }
                        // The previous watcher is kept as a tag under R.id.et. A recycled holder
                        // removes it before setText, or setText would fire the old watcher and
                        // copy this row's text into the previous row's bean.
                        Object oldWatcher = et.getTag(R.id.et);
                        if (oldWatcher instanceof TextWatcher) {
                            et.removeTextChangedListener((TextWatcher) oldWatcher);
                        }
                        // setText runs before the new watcher is added, so binding does not write
                        // the bean back to itself.
                        et.setText(content);

                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                                // A stale watcher whose holder now shows another position ignores
                                // the change, so text goes only to the row it was bound for. The
                                // bean written is the mShowList row, and list changes only at
                                // doEnsure.
                                if (bindingAdapterPosition != position) return;
                                //更新数据源
                                item.setBean(editable.toString());
                            }
                        };
                        et.addTextChangedListener(watcher);
                        et.setTag(R.id.et, watcher);
                        break;
                    case R.layout.appm_popu_item_order_filter_sort_select:
                        String tvContent = "";
                        //右边状态
                        ImageView optionIv = holder.getView(R.id.option_iv);
                        ImageView ivClose = holder.getView(R.id.close_iv);
                        TextView tvRight = holder.getView(R.id.click_tv);


                        // Locked rows show a 14 by 14 lock icon at the right of the tap target;
                        // the click handler below then opens version pages instead of a picker.
                        if (item.getLocalIsLock()) {
                            ViewUtil.setRightBtnImg(tvRight, context.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
                        } else {
                            ViewUtil.setRightBtnImg(tvRight, null, 0, 0, 0, 0);
                        }

                        //内容 1.通过bean对照内容; 2.tvContent.length 控制内容框&删除按钮 显隐
                        switch (type) {
                            // Builds the display text from the bean. An empty result shows the
                            // option arrow, and any text shows the close button instead.
                            case WAREHOUSE:
                                WareHouseEntity wareHouseEntity = null;
                                if (item.getBean() != null) {
                                    wareHouseEntity = (WareHouseEntity) item.getBean();
                                }
                                if (wareHouseEntity != null) {
                                    tvContent = wareHouseEntity.wmsCoName;
                                }
                                break;
                            case SHOP:
                                ShopModel shopModel = null;
                                if (item.getBean() != null) {
                                    shopModel = (ShopModel) item.getBean();
                                }
                                // A shop whose id is the empty string is treated as no selection
                                // and shows no text.
                                if (shopModel != null && !shopModel.shopId.equals("")) {
                                    tvContent = shopModel.shopName;
                                }
                                break;
                            case ORDER_LABEL:
                            case ORDER_EXCLUDE_LABEL:
                                Object bean = item.getBean();
                                if (bean == null) break;
                                ArrayList<CustomerOrderLabelModel> customerOrderLabelModels = (ArrayList<CustomerOrderLabelModel>) bean;
                                for (CustomerOrderLabelModel customerOrderLabelModel : customerOrderLabelModels) {
                                    // Label names are joined with commas. For example, two labels
                                    // "vip" and "new" display as "vip,new".
                                    if (tvContent.isEmpty()) {
                                        tvContent = customerOrderLabelModel.getLabelName();
                                    } else {
                                        tvContent += "," + customerOrderLabelModel.getLabelName();
                                    }
                                }
                                break;
                            case GOOD:
                                Object iIdOrSkuCode = item.getBean();
                                if (iIdOrSkuCode == null) break;
                                if (iIdOrSkuCode instanceof ProductModel) {
                                    ProductModel productModel = (ProductModel) iIdOrSkuCode;
                                    tvContent = productModel.iId;
                                } else if (iIdOrSkuCode instanceof SkuCheckModel) {
                                    SkuCheckModel skuCheckModel = (SkuCheckModel) iIdOrSkuCode;
                                    // A SKU is shown as its iId followed directly by
                                    // propertiesValue, with no separator.
                                    tvContent = skuCheckModel.iId + skuCheckModel.propertiesValue;
                                } else if (iIdOrSkuCode instanceof String) {
                                    tvContent = (String) iIdOrSkuCode;
                                }
                                break;
                            case CUSTOMER_LABEL:
                                Object bean1 = item.getBean();
                                if (bean1 == null) break;
                                ArrayList<CustomerLabelModel> customerLabelModels = (ArrayList<CustomerLabelModel>) bean1;
                                for (CustomerLabelModel customerLabelModel : customerLabelModels) {
                                    if (tvContent.isEmpty()) {
                                        tvContent = customerLabelModel.getLabel();
                                    } else {
                                        tvContent += "," + customerLabelModel.getLabel();
                                    }
                                }
                                break;
                            case CLERK:
                                UserModel userModel = null;
                                if (item.getBean() != null) {
                                    userModel = (UserModel) item.getBean();
                                }
                                if (userModel != null) {
                                    tvContent = userModel.name;
                                }
                                break;
                            case TRACKING_COMPANY:
                                LogisticsCompanyModel logisticsCompanyModel = null;
                                if (item.getBean() != null) {
                                    logisticsCompanyModel = (LogisticsCompanyModel) item.getBean();
                                }
                                if (logisticsCompanyModel != null) {
                                    tvContent = logisticsCompanyModel.logisticsCompany;
                                }
                                break;
                        }
                        if (tvContent.isEmpty()) {
                            ViewEKt.setNewVisibility(optionIv, View.VISIBLE);
                            ViewEKt.setNewVisibility(ivClose, View.GONE);
                        } else {
                            ViewEKt.setNewVisibility(optionIv, View.GONE);
                            ViewEKt.setNewVisibility(ivClose, View.VISIBLE);
                        }

                        // Clears the mShowList row and updates this holder's views directly
                        // without a rebind. doEnsure then skips the row, so its field keeps the
                        // reset value.
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                item.setBean(null);
                                tvRight.setText("");
                                ViewEKt.setNewVisibility(ivClose, View.GONE);
                                ViewEKt.setNewVisibility(optionIv, View.VISIBLE);
                            }
                        });
                        tvRight.setText(tvContent);

                        // For a locked row, an empty lock detail opens the general version
                        // introduction and a non-empty one opens the detail page for that text.
                        // Unlocked rows open the picker for their type.
                        preventMultipoint(tvRight)
                                .subscribe(new Consumer<Unit>() {
                                    @Override
                                    public void accept(Unit unit) throws Throwable {
                                        if (item.getLocalIsLock()) {
                                            if (item.getLocalLockDetail().isEmpty()) {
                                                VersionDetailManager.gotoVersionIntroduction(context);
                                            } else {
                                                VersionDetailManager.gotoVersionDetailActivity(context, item.getLocalLockDetail());
                                            }
                                        } else {
                                            switch (type) {
                                                case WAREHOUSE:
                                                    showDfWarehouse();
                                                    break;
                                                case SHOP:
                                                    showDFShop();
                                                    break;
                                                case ORDER_LABEL:
                                                case ORDER_EXCLUDE_LABEL:
                                                    // Both label rows share showDFOrderLabel. This field
                                                    // tells it which row to fill and which title to
                                                    // show, so it must be set before the call.
                                                    showIncludeLabels = type == OrderFilterSortEnum.ORDER_LABEL;
                                                    showDFOrderLabel();
                                                    break;
                                                case GOOD:
                                                    gotoGood();
                                                    break;
                                                case CUSTOMER_LABEL:
                                                    showDfCustomerLabel();
                                                    break;
                                                case CLERK:
                                                    showDFUser();
                                                    break;
                                                case TRACKING_COMPANY:
                                                    gotoLcIds();
                                                    break;
                                            }
                                        }
                                    }
                                });
                        break;
                    case R.layout.appm_popu_item_order_filter_sort_multiple_choice:
                        // A holder that already has a child adapter swaps in this row's choice
                        // list and returns early. The early return also skips clearing
                        // mIsShowKeyboard at the end of convert.
                        RecyclerView childRv = holder.getView(R.id.child_rv);
                        BaseRecyclerViewAdapter adapter = (BaseRecyclerViewAdapter) childRv.getAdapter();
                        if (adapter != null) {
                            ArrayList<OrderFilterSortPopuMultipleChoiceModel> itemList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                            adapter.setItemList(itemList);
                            adapter.notifyDataSetChanged();
                            return;
                        } else {
                            // The first bind gives the grid 12dp spacing and binds the row's own
                            // choice list. Toggling a chip therefore changes the choice model
                            // inside mShowList directly.
                            childRv.addItemDecoration(new UniversalItemDecoration(dp2px(12)));
                            childRv.setAdapter(new BaseRecyclerViewAdapter<OrderFilterSortPopuMultipleChoiceModel>(
                                    R.layout.appm_popu_item_order_filter_sort_multiple_choice_child,
                                    (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean()) {
                                @Override
                                public void convert(BaseViewHolder holder, OrderFilterSortPopuMultipleChoiceModel item, int position) {
                                    TextView tv = holder.getView(R.id.tv);
                                    tv.setText(item.getName());
                                    tv.setSelected(item.isSelect());
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Flips both the view state and the model, so a rebind
                                            // draws the same selection.
                                            boolean select = !item.isSelect();
                                            tv.setSelected(select);
                                            item.setSelect(select);
                                        }
                                    });
                                }
                            });
                        }
                        break;
                }

                // Cleared after the first bind, so later binds, such as a scroll back to the top,
                // never open the keyboard on their own.
                if (mIsShowKeyboard) {
                    mIsShowKeyboard = false;
                }
            }
        };

        mRv.setAdapter(mAdapter);
    }

    /**
     * Callers pass mRvFocusEt itself, so the check passes whenever a field has focus and fails
     * only when no field does.
     */
    private void closeKeyboardRv(View view) {
        if (mRvFocusEt == null || mRvFocusEt != view) return;
        CommonUtils.closeKeyboard(context, mRvFocusEt);
    }

    /**
     * The tracking-company pick is left to the callback's owner; setLogisticsCompanyModel is the
     * method that puts a company into the row.
     */
    private void gotoLcIds() {
        if (callback == null) return;
        callback.onCommit(null, "gotoLcIds");
    }

    /**
     * Shows a loading dialog, fetches the users, then builds the picker on the fetched data. Each
     * entry is labelled "name（role）", carries the user id as its key and holds the UserModel
     * itself. The entry whose id matches the current clerk is passed as the preselection.
     */
    private void showDFUser() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        UserApi.getUsers()
                .map(new Function<ArrayList<UserModel>, Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> apply(ArrayList<UserModel> userModels) throws Throwable {
                        OrderFilterSortPopuModel item = null;
                        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();

                        UserModel userModel = null;
                        for (OrderFilterSortPopuModel orderFilterSortPopuModel : mShowList) {
                            // Only the CLERK row is used. Its bean, if any, is the current
                            // selection to match against.
                            if (orderFilterSortPopuModel.getType() != OrderFilterSortEnum.CLERK) continue;
                            item = orderFilterSortPopuModel;
                            Object bean = orderFilterSortPopuModel.getBean();
                            if (bean == null) break;
                            userModel = (UserModel) bean;
                        }

                        DFModelBeanImpl beanImpl = null;
                        for (UserModel userModel1 : userModels) {
                            DFModelBeanImpl modelBeanImpl = new DFModelBeanImpl(userModel1.name + "（" + userModel1.roleName + "）"
                                    , userModel1.id, "", userModel1);
                            // Matching is by id. For example, a current clerk with id "7"
                            // preselects the entry built from the user whose id is "7".
                            if (userModel != null && userModel.id.equals(userModel1.id)) {
                                beanImpl = modelBeanImpl;
                            }
                            dataList.add(modelBeanImpl);
                        }
                        return new Triple<>(item, dataList, beanImpl);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public void accept(Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> userDfSearchModelTriple) throws Throwable {
                        DialogJst.stopLoading();
                        DFSearchModelBottom.show(fm,
                                "选择业务员",
                                "输入业务员",
                                userDfSearchModelTriple.getSecond(),
                                userDfSearchModelTriple.getThird(),
                                new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                    @Override
                                    public void onItemClick(DFModelBeanImpl model) {
                                        OrderFilterSortPopuModel item = userDfSearchModelTriple.getFirst();
                                        if (item == null) return;
                                        item.setBean(model.getModel());
                                        // A full refresh rebinds the CLERK row, so the chosen name
                                        // appears and the close button shows.
                                        mRv.getAdapter().notifyDataSetChanged();
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // On failure the loading dialog is closed and the error message is shown
                        // as a toast; the row keeps its value.
                        DialogJst.stopLoading();
                        ToastUtil.getInstance().showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Multi-select version of the clerk picker. It fetches the current user's customer labels and
     * passes every label as an option, plus the subset already in the row as preselected entries,
     * matched by label text.
     */
    private void showDfCustomerLabel() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        CustomerApi.getUserCustomerLabels(UserInfoManager.getUId())
                .map(new Function<ArrayList<CustomerLabelModel>, Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>>>() {
                    @Override
                    public Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>> apply(ArrayList<CustomerLabelModel> customerLabelModels) throws Throwable {

                        OrderFilterSortPopuModel item = null;
                        ArrayList<CustomerLabelModel> usedModel = null;

                        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();
                        ArrayList<DFModelBeanImpl> usedData = new ArrayList<>();
                        for (OrderFilterSortPopuModel orderFilterSortPopuModel : mShowList) {
                            if (orderFilterSortPopuModel.getType() != OrderFilterSortEnum.CUSTOMER_LABEL)
                                continue;
                            item = orderFilterSortPopuModel;
                            if (orderFilterSortPopuModel.getBean() != null) {
                                usedModel = (ArrayList<CustomerLabelModel>) orderFilterSortPopuModel.getBean();
                            }
                            // Only the first CUSTOMER_LABEL row is used; its current list becomes
                            // the set to preselect.
                            break;
                        }


                        for (CustomerLabelModel customerLabelModel : customerLabelModels) {
                            DFModelBeanImpl beanImpl = new DFModelBeanImpl(customerLabelModel.getLabel(), customerLabelModel.getLabel(), "", customerLabelModel);
                            if (usedModel != null && !usedModel.isEmpty()) {
                                mtag:
                                {
                                    for (CustomerLabelModel labelModel : usedModel) {
                                        // Breaking out of the labelled block ends the scan at the
                                        // first match, so each fetched label goes into usedData at
                                        // most once.
                                        if (labelModel.getLabel().equals(customerLabelModel.getLabel())) {
                                            usedData.add(beanImpl);
                                            break mtag;
                                        }
                                    }
                                }
                            }
                            dataList.add(beanImpl);
                        }
                        return new Triple<>(item, dataList, usedData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>>>() {
                    @Override
                    public void accept(Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>> customerMultipleSelectionTriple) throws Throwable {
                        DialogJst.stopLoading();

                        DFMulModelBottom.show(
                                fm, "选择客户标签",
                                customerMultipleSelectionTriple.getSecond(),
                                customerMultipleSelectionTriple.getThird(),
                                new DFMulModelBottom.Callback<DFModelBeanImpl>() {
                                    @Override
                                    public void onItemClick(List<? extends DFModelBeanImpl> models) {
                                        // The row's list is replaced with the picked labels in the
                                        // order the dialog returns them; an empty pick leaves an
                                        // empty list, which displays as no selection.
                                        OrderFilterSortPopuModel item = customerMultipleSelectionTriple.getFirst();
                                        if (item == null) return;
                                        ArrayList<CustomerLabelModel> customerLabelModels = new ArrayList<>();
                                        for (DFModelBeanImpl dfModelBean : models) {
                                            customerLabelModels.add((CustomerLabelModel) dfModelBean.getModel());
                                        }
                                        item.setBean(customerLabelModels);
                                        mRv.getAdapter().notifyDataSetChanged();
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        DialogJst.stopLoading();
                        ToastUtil.getInstance().showToast(throwable.getMessage());
                    }
                });
    }

    private void gotoGood() {
        if (callback == null) return;
        callback.onCommit(null, "gotoGood");
    }

    /**
     * Set in the click handler just before showDFOrderLabel and read by both its map and its
     * dialog: true targets ORDER_LABEL, false targets ORDER_EXCLUDE_LABEL.
     */
    private boolean showIncludeLabels = false;

    /**
     * Same flow as showDfCustomerLabel, applied to order labels and matched by labelId rather than
     * by name. The title follows showIncludeLabels, and the explanatory hint is shown only when
     * include labels are picked.
     */
    private void showDFOrderLabel() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        OrderLabelApi.getCustomOrderLabels()
                .map(new Function<ArrayList<CustomerOrderLabelModel>, Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>>>() {
                    @Override
                    public Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>> apply(ArrayList<CustomerOrderLabelModel> customerOrderLabelModels) throws Throwable {
                        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();
                        ArrayList<DFModelBeanImpl> usedData = new ArrayList<>();

                        ArrayList<CustomerOrderLabelModel> usedModel = null;
                        // Chooses which row's bean to preselect from and which row receives the
                        // result.
                        OrderFilterSortEnum type = showIncludeLabels ? OrderFilterSortEnum.ORDER_LABEL : OrderFilterSortEnum.ORDER_EXCLUDE_LABEL;
                        OrderFilterSortPopuModel item = null;
                        for (OrderFilterSortPopuModel orderFilterSortPopuModel : mShowList) {
                            if (orderFilterSortPopuModel.getType() != type)
                                continue;
                            item = orderFilterSortPopuModel;
                            if (orderFilterSortPopuModel.getBean() != null) {
                                usedModel = (ArrayList<CustomerOrderLabelModel>) orderFilterSortPopuModel.getBean();
                            }
                            break;
                        }

                        for (CustomerOrderLabelModel customerOrderLabelModel : customerOrderLabelModels) {
                            DFModelBeanImpl beanImpl = new DFModelBeanImpl(customerOrderLabelModel.getLabelName(), customerOrderLabelModel.getLabelId(), "", customerOrderLabelModel);
                            if (usedModel != null && !usedModel.isEmpty()) {
                                mtag:
                                {
                                    for (CustomerOrderLabelModel orderLabelModel : usedModel) {
                                        if (orderLabelModel.getLabelId().equals(customerOrderLabelModel.getLabelId())) {
                                            usedData.add(beanImpl);
                                            break mtag;
                                        }
                                    }
                                }
                            }
                            dataList.add(beanImpl);
                        }
                        return new Triple<>(item, dataList, usedData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>>>() {
                    @Override
                    public void accept(Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, ArrayList<DFModelBeanImpl>> customerOrderItemTriple) throws Throwable {
                        DialogJst.stopLoading();
                        DFMulModelBottom.show(fm,
                                showIncludeLabels ? "选择订单标签" : "选择排除订单标签",
                                customerOrderItemTriple.getSecond(),
                                customerOrderItemTriple.getThird(),
                                showIncludeLabels ? "订单标签和单据类型筛选时，二者满足任何一个都会被筛选出来。" : "",
                                new DFMulModelBottom.Callback<DFModelBeanImpl>() {
                                    @Override
                                    public void onItemClick(List<? extends DFModelBeanImpl> models) {
                                        OrderFilterSortPopuModel item = customerOrderItemTriple.getFirst();
                                        if (item == null) return;
                                        ArrayList<CustomerOrderLabelModel> customerOrderLabelModels = new ArrayList<>();
                                        for (DFModelBeanImpl dfModelBean : models) {
                                            customerOrderLabelModels.add((CustomerOrderLabelModel) dfModelBean.getModel());
                                        }
                                        // Replaces the list of whichever row was chosen when the
                                        // dialog opened; the other label row is left unchanged.
                                        item.setBean(customerOrderLabelModels);
                                        mRv.getAdapter().notifyDataSetChanged();
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        DialogJst.stopLoading();
                        ToastUtil.getInstance().showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Builds the shop picker on the computation thread from the cached shop list, with no loading
     * dialog and no network call. An all-shops entry with an empty key always comes first. Errors
     * are ignored by the empty consumer.
     */
    private void showDFShop() {
        Maybe.just("")
                .map(new Function<String, Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> apply(String s) throws Throwable {
                        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();
                        ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();

                        OrderFilterSortPopuModel item = null;
                        ShopModel shopModel = null;
                        for (OrderFilterSortPopuModel orderFilterSortPopuModel : mShowList) {
                            if (orderFilterSortPopuModel.getType() != OrderFilterSortEnum.SHOP) continue;
                            item = orderFilterSortPopuModel;
                            Object bean = orderFilterSortPopuModel.getBean();
                            if (bean == null) break;
                            shopModel = (ShopModel) bean;
                            break;
                        }


                        DFModelBeanImpl beanImpl = null;
                        DFModelBeanImpl modelBeanImpl = null;
                        // The all-shops entry is also the default preselection when the row has no
                        // shop or its shop is not in the list.
                        modelBeanImpl = new DFModelBeanImpl("全部店铺", "");
                        dataList.add(modelBeanImpl);

                        for (ShopModel shop : shopList) {
                            DFModelBeanImpl beanImpl1 = new DFModelBeanImpl(shop.shopName, shop.shopId, "", shop);
                            if (shopModel != null && shopModel.shopId.equals(shop.shopId)) {
                                beanImpl = beanImpl1;
                            }
                            dataList.add(beanImpl1);
                        }

                        // A matching shop replaces the default. For example, a row holding shop id
                        // "s2" preselects the "s2" entry; if no shop matches, the all-shops entry
                        // stays selected.
                        if (beanImpl != null) {
                            modelBeanImpl = beanImpl;
                        }
                        return new Triple<>(item, dataList, modelBeanImpl);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                               @Override
                               public void accept(Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> shopTriple) throws Throwable {
                                   DFSearchModelBottom.show(fm,
                                           "选择店铺",
                                           "输入店铺",
                                           shopTriple.getSecond(),
                                           shopTriple.getThird(),
                                           new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                               @Override
                                               public void onItemClick(DFModelBeanImpl model) {
                                                   OrderFilterSortPopuModel item = shopTriple.getFirst();
                                                   if (item == null) return;
                                                   // The row receives whatever model the picked entry
                                                   // carries; convert shows no text for a shop with an
                                                   // empty id.
                                                   item.setBean(model.getModel());
                                                   mRv.getAdapter().notifyDataSetChanged();
                                               }
                                           });
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                            }
                        });
    }

    /**
     * Like showDFShop, but the options come from the current warehouse list. There is no
     * all-warehouses entry: a null list gives an empty picker, and a non-matching selection gives
     * a null preselection.
     */
    private void showDfWarehouse() {
        Maybe.just("")
                .map(new Function<String, Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> apply(String s) throws Throwable {
                        ArrayList<WareHouseEntity> currentWarehouseList = WarehouseManager.getCurrentWarehouseList();
                        ArrayList<DFModelBeanImpl> dataList = new ArrayList<>();

                        OrderFilterSortPopuModel item = null;
                        WareHouseEntity entity = null;
                        for (OrderFilterSortPopuModel orderFilterSortPopuModel : mShowList) {
                            if (orderFilterSortPopuModel.getType() != OrderFilterSortEnum.WAREHOUSE)
                                continue;
                            item = orderFilterSortPopuModel;
                            Object bean = orderFilterSortPopuModel.getBean();
                            if (bean == null) break;
                            entity = (WareHouseEntity) bean;
                            break;
                        }


                        DFModelBeanImpl modelBeanImpl = null;
                        if (currentWarehouseList != null) {
                            DFModelBeanImpl beanImpl;
                            for (WareHouseEntity entity1 : currentWarehouseList) {
                                beanImpl = new DFModelBeanImpl(entity1.wmsCoName, entity1.wmsCoId, "", entity1);
                                // Matching is by wmsCoId, so the same warehouse still matches when
                                // the list holds another instance of it.
                                if (entity != null && entity.wmsCoId.equals(entity1.wmsCoId)) {
                                    modelBeanImpl = beanImpl;
                                }
                                dataList.add(beanImpl);
                            }
                        }
                        return new Triple<>(item, dataList, modelBeanImpl);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                               @Override
                               public void accept(Triple<OrderFilterSortPopuModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> p) throws Throwable {
                                   DFSearchModelBottom.show(fm,
                                           "选择仓库",
                                           "搜索仓库",
                                           p.getSecond(),
                                           p.getThird(),
                                           new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                               @Override
                                               public void onItemClick(DFModelBeanImpl model) {
                                                   OrderFilterSortPopuModel item = p.getFirst();
                                                   if (item == null) return;
                                                   item.setBean(model.getModel());
                                                   mRv.getAdapter().notifyDataSetChanged();
                                               }
                                           });

                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                            }
                        });
    }

    @Override
    public void onDismiss() {
        // Cancelling discards edits: mShowList is rebuilt from list, rebound, and scrolled back to
        // the top. After doEnsure or doReset, list already holds the values to keep, so this copy
        // changes nothing visible. The cast expects a LinearLayoutManager on mRv.
        super.onDismiss();
        //点取消，不保存内容
        copy(list, mShowList);
        if (mRv != null) {
            mRv.getAdapter().notifyDataSetChanged();
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRv.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Re-arms the one-time automatic keyboard for the order-number row before each show.
        mIsShowKeyboard = true;
        super.showAsDropDown(anchor);
    }

    //排序
    public void sort() {
        // Reorders the committed rows to match the stored type order, then rebuilds mShowList from
        // them, so uncommitted edits are discarded. Both map steps come after
        // observeOn(mainThread), so they run on the main thread.
        Maybe.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, ArrayList<OrderFilterSortPopuModel>>() {
                    @Override
                    public ArrayList<OrderFilterSortPopuModel> apply(String s) throws Throwable {
                        ArrayList<OrderFilterSortPopuModel> sortList = new ArrayList<>();
                        for (OrderFilterSortEnum orderFilterSortEnum : LocalTagManager.getOrderFilterSortEnumList()) {
                            // Each configured type takes its first matching row. Rows whose type
                            // is no longer configured are dropped when list is replaced, and
                            // configured types with no row are skipped. For example, an order of
                            // [SHOP, WAREHOUSE] with rows [WAREHOUSE, SHOP, REMARK] yields [SHOP,
                            // WAREHOUSE].
                            for (OrderFilterSortPopuModel orderFilterSortPopuModel : list) {
                                if (orderFilterSortEnum == orderFilterSortPopuModel.getType()) {
                                    sortList.add(orderFilterSortPopuModel);
                                    // Removing from list inside the for-each is followed at once
                                    // by break, so the iterator is never advanced after the change
                                    // and no ConcurrentModificationException is thrown.
                                    list.remove(orderFilterSortPopuModel);
                                    break;
                                }
                            }
                        }
                        return sortList;
                    }
                })
                .map(new Function<ArrayList<OrderFilterSortPopuModel>, String>() {
                    @Override
                    public String apply(ArrayList<OrderFilterSortPopuModel> list) throws Throwable {
                        //清空原数据
                        OrderFilterSortPopu.this.list.clear();
                        // The lambda's parameter shadows the field, so
                        // OrderFilterSortPopu.this.list names the field; it is cleared and
                        // refilled in place.
                        OrderFilterSortPopu.this.list.addAll(list);
                        copy(OrderFilterSortPopu.this.list, mShowList);
                        return "";
                    }
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        // Rebinds the rows in their new order.
                        mRv.getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });
    }

    /**
     * Builds fresh rows from src and then refills dest in place rather than replacing it. This
     * keeps dest the same object, which matters because the adapter holds mShowList. Rows are new
     * objects, so setting a bean in one list does not change the other.
     */
    private void copy(ArrayList<OrderFilterSortPopuModel> src, ArrayList<OrderFilterSortPopuModel> dest) {
        ArrayList<OrderFilterSortPopuModel> orderFilterSortPopuModels = new ArrayList<>();
        for (OrderFilterSortPopuModel orderFilterSortPopuModel : src) {
            Object bean = orderFilterSortPopuModel.getBean();
            if (bean == null) {
                // A row with a null bean is copied with its lock flag and lock detail unchanged.
                OrderFilterSortPopuModel copy = orderFilterSortPopuModel.copy(
                        orderFilterSortPopuModel.getType(),
                        orderFilterSortPopuModel.getBean(),
                        orderFilterSortPopuModel.getLocalIsLock(),
                        orderFilterSortPopuModel.getLocalLockDetail());
                orderFilterSortPopuModels.add(copy);
            } else {
                // List beans are copied one element at a time: the list is cloned and each element
                // is cloned by calling the clone method its class declares. This keeps chip
                // toggles and label picks in mShowList away from list until doEnsure.
                if (bean instanceof ArrayList) {
                    ArrayList cloneList = new ArrayList();
                    ArrayList<Object> clone = (ArrayList<Object>) ((ArrayList<Object>) bean).clone();
                    for (Object item : clone) {
                        //克隆复制
                        try {
                            // getDeclaredMethod finds only a clone that the element's own class
                            // declares. Any element without one fails here, is logged, and is left
                            // out of the copied list.
                            Method clone1 = item.getClass().getDeclaredMethod("clone");
                            Object invoke = clone1.invoke(item);
                            cloneList.add(invoke);
                        } catch (Exception e) {
                            Timber.tag("123===").e("单据筛选反射获取clone方法出错：%s。如果是kotlin data class 参考CustomerLabelModel类写法", e);
                        }
                    }
                    // The two-argument constructor is used, so this copy does not pass on the
                    // source row's lock flag or lock detail.
                    OrderFilterSortPopuModel orderFilterSortPopuModel1 = new OrderFilterSortPopuModel(orderFilterSortPopuModel.getType(),
                            cloneList);
                    orderFilterSortPopuModels.add(orderFilterSortPopuModel1);
                } else {
                    // Other beans (Strings and picked models) are shared by reference, since rows
                    // replace beans rather than change them.
                    OrderFilterSortPopuModel copy = orderFilterSortPopuModel.copy(
                            orderFilterSortPopuModel.getType(),
                            orderFilterSortPopuModel.getBean(),
                            orderFilterSortPopuModel.getLocalIsLock(),
                            orderFilterSortPopuModel.getLocalLockDetail());
                    orderFilterSortPopuModels.add(copy);
                }
            }
        }

        // dest is cleared only after every row is built, because src and dest can both hold rows
        // that copy reads.
        dest.clear();
        dest.addAll(orderFilterSortPopuModels);
    }

    /**
     * Puts a goods pick into the working GOOD row and redraws it; doEnsure then writes its iId.
     * Calls made before initViews are ignored because mRv is still null.
     */
    public void setGood(ProductModel productModel) {
        if (mRv == null) return;
        for (OrderFilterSortPopuModel item : mShowList) {
            if (item.getType() == OrderFilterSortEnum.GOOD) {
                item.setBean(productModel);
                mRv.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * SKU variant of setGood; convert shows iId plus propertiesValue, and doEnsure writes only
     * skuId.
     */
    public void setGood(SkuCheckModel skuCheckModel) {
        if (mRv == null) return;
        for (OrderFilterSortPopuModel item : mShowList) {
            if (item.getType() == OrderFilterSortEnum.GOOD) {
                item.setBean(skuCheckModel);
                mRv.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Writes the scanned id into the committed ORDER_NUMBER row in list, not into mShowList, and
     * does not refresh the adapter. mShowList picks it up the next time list is copied into it, as
     * in onDismiss or sort.
     */
    public void setScanOid(String o_id) {
        if (mRv == null) return;
        for (OrderFilterSortPopuModel item : list) {
            if (item.getType() == OrderFilterSortEnum.ORDER_NUMBER) {
                item.setBean(o_id);
                break;
            }
        }
    }

    /**
     * Maps server pay codes back onto the committed AR_STATUS choices, reversing doEnsure.
     * Matching runs on a private copy of the codes, and each code is consumed once it matches, so
     * the caller's list is untouched.
     */
    public void setPayLabel(List<String> payLabel) {
        if (mRv == null || payLabel == null) return;

        List<String> arrayList = new ArrayList<>(payLabel);

        for (OrderFilterSortPopuModel item : list) {
            if (item.getType() == OrderFilterSortEnum.AR_STATUS) {
                ArrayList<OrderFilterSortPopuMultipleChoiceModel> arrearsList = (ArrayList<OrderFilterSortPopuMultipleChoiceModel>) item.getBean();
                if (arrearsList == null) break;
                // For example, ["Arrears", "Settled"]: the first choice consumes "Arrears",
                // leaving ["Settled"], and the second consumes "Settled", so both are selected. An
                // empty list unselects every choice, and a code equal to a choice's name also
                // selects it.
                for (OrderFilterSortPopuMultipleChoiceModel model : arrearsList) {
                    if (arrayList.isEmpty()) {
                        model.setSelect(false);
                        continue;
                    }
                    boolean done = false;
                    for (int i = 0; i < arrayList.size(); i++) {
                        String s = arrayList.get(i);
                        if (("Arrears".equalsIgnoreCase(s) || "WaitRefund".equalsIgnoreCase(s))
                                && "有欠款".equals(model.getName())) {
                            done = true;
                            arrayList.remove(s);
                            break;
                        }
                        if ("Settled".equalsIgnoreCase(s) && "已结清".equals(model.getName())) {
                            done = true;
                            arrayList.remove(s);
                            break;
                        }
                        if (model.getName().equals(s)) {
                            done = true;
                            arrayList.remove(s);
                            break;
                        }
                    }
                    model.setSelect(done);
                }
                break;
            }
        }
    }

    /**
     * Sets the tracking company picked outside the popup on the working row and redraws it;
     * doEnsure then stores its lcId.
     */
    public void setLogisticsCompanyModel(LogisticsCompanyModel model) {
        if (mRv == null) return;
        for (OrderFilterSortPopuModel item : mShowList) {
            if (item.getType() == OrderFilterSortEnum.TRACKING_COMPANY) {
                item.setBean(model);
                mRv.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }
}
