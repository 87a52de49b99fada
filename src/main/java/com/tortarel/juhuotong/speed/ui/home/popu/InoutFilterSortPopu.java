/*
 * Lets the user edit the filters of an in/out order search (an OrderSearchRequestModel) through a
 * list of filter rows. create builds the rows from the current request off the main thread and
 * hands a new popup to the caller; initAttributes and initViews are the BasePopup overrides that
 * set up the window and the list. Each row exists twice: list holds the committed values, and
 * mShowList is the working copy that the RecyclerView binds and the pickers edit; copy moves
 * values between the two. Ensure copies the working rows into list and rewrites putModel from
 * them. Reset clears list and putModel. Both report through OnCommitListener and then dismiss,
 * while onDismiss copies list back over mShowList so unconfirmed edits are dropped.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.BasePopup;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFMulModelBottom;
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView;
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText;
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.TempModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.model.InoutOrderTabEnum;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The CheckResult lint is silenced because the many subscribe calls in this class discard the
 * Disposable they return.
 */
@SuppressLint("CheckResult")
public class InoutFilterSortPopu extends BasePopup<InoutFilterSortPopu> {

    /**
     * The caller's request model is edited in place by doEnsure and doReset, and that same
     * instance goes back through onCommit, so no new request object is ever built.
     */
    private final OrderSearchRequestModel putModel;
    private final Context context;
    /**
     * Receives "ensure" and "reset" with the rewritten request, and "gotoGood" and "gotoCustomer"
     * with a null model.
     */
    private final OnCommitListener callback;
    /**
     * Committed rows, in the order create adds them; doEnsure and doReset read from it and copy
     * refreshes mShowList from it. copy clears and refills the same instance, so it is never
     * replaced.
     */
    private final ArrayList<TempModel> list;
    /**
     * Every picker dialog is shown on this FragmentManager.
     */
    private final FragmentManager fm;
    /**
     * Working rows bound to the adapter. Pickers, text watchers, chips and the public setters
     * write here, and the values reach list only when doEnsure copies them across.
     */
    private final ArrayList<TempModel> mShowList = new ArrayList<>();
    private MaxHeightRecyclerView mRv;
    private TextView mResetTv;
    private TextView mEnsureTv;

    /**
     * Row ids are the TempModel ids that getLayoutId, convert, doEnsure and the picker lookups
     * switch on. create adds each id at most once, so the lookups stop at the first match.
     */
    private final static String ORDER_NUMBER = "ORDER_NUMBER";
    private final static String CUSTOMER = "CUSTOMER";
    private final static String WAREHOUSE = "WAREHOUSE";
    private final static String SHOP = "SHOP";
    private final static String GOOD = "GOOD";
    private final static String CUSTOMER_LABEL = "CUSTOMER_LABEL";
    private final static String CREATOR = "CREATOR";
    private final static String CLERK = "CLERK";
    private final static String LID = "LID";
    private final static String RECEIVE_NAME = "RECEIVE_NAME";
    private final static String RECEIVE_PHONE = "RECEIVE_PHONE";
    private final static String PRINT_STATUS = "PRINT_STATUS";

    /**
     * Only stores its arguments; all view work waits for initAttributes and initViews, and create
     * is the path that builds the row list from the request.
     */
    public InoutFilterSortPopu(Context context, FragmentManager fm,
                                ArrayList<TempModel> list, OrderSearchRequestModel putModel, OnCommitListener callback) {
        this.context = context;
        this.fm = fm;
        this.list = list;
        this.putModel = putModel;
        this.callback = callback;
    }

    /**
     * The popup arrives through callback on the main thread once the rows are built; a null
     * putModel yields no popup and no callback. Any exception thrown while reading the request to
     * build rows is shown as a toast instead.
     */
    public static void create(Context context, FragmentManager fm, OrderSearchRequestModel putModel, Function1<InoutFilterSortPopu, Unit> callback, OnCommitListener commitListener) {
        if (putModel == null) {
            return;
        }
        // Maybe.just("") only triggers the pipeline, so that row building runs on the computation
        // scheduler.
        Maybe.just("").map(new Function<String, ArrayList<TempModel>>() {
            @Override
            public ArrayList<TempModel> apply(String s) throws Throwable {
                ArrayList<TempModel> list = new ArrayList<>();
                String lid = null;
                // The order-number row is seeded with the first id only: with oIds ["A1","A2"] it
                // shows "A1", and ensure later writes back a list holding just that one id.
                if (putModel.oIds != null && !putModel.oIds.isEmpty()) {
                    lid = putModel.oIds.get(0);
                }
                list.add(new TempModel(ORDER_NUMBER,
                        "订单号", lid));
                list.add(new TempModel(CUSTOMER, "客户", null));
                // Only the warehouse and shop rows use the five-argument constructor, passing
                // !getVersionIsSupper() and a detail string. copy carries each row's
                // getLocalIsLock and getLocalLockDetail forward, and convert uses them to show a
                // lock and redirect taps.
                list.add(new TempModel(WAREHOUSE, "仓库",
                        null, !UserConfigManager.getVersionIsSupper(), "多仓库"));
                list.add(new TempModel(SHOP, "店铺",
                        null, !UserConfigManager.getVersionIsSupper(), "多店铺"));
                // The goods row starts from the request's plain iId string; convert and doEnsure
                // both accept a String here as well as a product or SKU.
                list.add(new TempModel(GOOD, "商品",
                        putModel.iId));
                list.add(new TempModel(CUSTOMER_LABEL, "客户标签",
                        putModel.cusLabels));
                list.add(new TempModel(CREATOR, "创建人",
                        null));
                list.add(new TempModel(CLERK, "领取人",
                        null));

                // The pickup-code row exists only for the "销售出仓" type, so for other types no LID
                // row is built, bound or written.
                if (putModel.type.equals("销售出仓")) {
                    list.add(new TempModel(LID, "取件码",
                            null));
                }
                list.add(new TempModel(RECEIVE_NAME, "收件姓名", null));
                list.add(new TempModel(RECEIVE_PHONE, "收件手机", null));

                // The print row's model is a Pair: first is the isPrint value, and second records
                // whether "享" is in excludeLabels. With isPrint "false" and excludeLabels ["享"],
                // the pair is ("false", true).
                list.add(new TempModel(PRINT_STATUS, "打印状态",
                        new Pair<>(putModel.isPrint, putModel.excludeLabels != null && putModel.excludeLabels.contains("享"))));
                return list;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<TempModel>>() {
                               @Override
                               public void accept(ArrayList<TempModel> list) throws Throwable {
                                   // The popup is constructed after observeOn(mainThread), so the
                                   // caller's callback runs on the main thread and can show the
                                   // popup directly.
                                   InoutFilterSortPopu inoutFilterSortPopu =
                                           new InoutFilterSortPopu(context, fm, list,
                                                   putModel, commitListener);

                                   callback.invoke(inoutFilterSortPopu);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Throwable {
                                ToastUtil.getInstance().showToast(e.getMessage());
                            }
                        });

    }

    /**
     * INPUT_METHOD_NEEDED with SOFT_INPUT_ADJUST_PAN lets the text rows raise the keyboard by
     * panning the window. The content spans the full width, its height wraps the rows, and the
     * background is dimmed to 0.4.
     */
    @Override
    protected void initAttributes() {
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContext(context);
        setContentView(R.layout.appm_popu_inout_order_filter_sort, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDimEnable(true);
        setDimValue(0.4f);
    }

    /**
     * Resolves the list and the reset and ensure buttons, then builds the list before wiring the
     * buttons. A null root leaves mRv null, and the mRv guards then turn initRv, initEvent, the
     * public setters and sort into no-ops.
     */
    @Override
    protected void initViews(View v, InoutFilterSortPopu popu) {
        if (v == null) {
            return;
        }
        mRv = v.findViewById(R.id.rv);
        mResetTv = v.findViewById(R.id.reset_tv);
        mEnsureTv = v.findViewById(R.id.ensure_tv);

        initRv();
        initEvent();
    }

    private void initEvent() {
        if (mRv == null) {
            return;
        }

        // Both buttons deliver taps through preventMultipoint as a stream of Unit rather than
        // through a click listener; reset and ensure each end by dismissing the popup.
        RxJavaComposeKt.preventMultipoint(mResetTv)
                .subscribe((Consumer<Unit>) unit -> doReset());
        RxJavaComposeKt.preventMultipoint(mEnsureTv)
                .subscribe((Consumer<Unit>) unit -> doEnsure());


    }

    @SuppressLint("InvalidAnalyzeFile")
    private void doEnsure() {
        // The working rows become the committed ones first, so picks made in the popup survive the
        // following dismiss, which refreshes mShowList from list.
        copy(mShowList, list);

        // Every filter field is cleared before it is rebuilt, so a row whose model is null
        // (skipped below) leaves its field at the blank value. For example, a cleared warehouse
        // row ends as an empty wmsCoId.
        doResetPutModel();

        // The loop reads list after the copy, so the CLERK row here always holds a SparseArray,
        // possibly empty, because copy rebuilds that model and never leaves it null.
        for (TempModel item : list) {
            Object o = item.getModel();
            if (o == null) {
                continue;
            }
            switch (item.getId()) {
                case ORDER_NUMBER:
                    // oIds is already empty after doResetPutModel, so this row yields at most one
                    // id; an empty string adds none.
                    ArrayList<String> oIds = putModel.oIds;
                    oIds.clear();
                    String lid = (String) o;
                    if (!TextUtils.isEmpty(lid)) {
                        oIds.add(lid);
                    }
                    break;
                case CUSTOMER:
                    DrpModel drpModel = (DrpModel) o;
                    putModel.cusId = drpModel.getValue();
                    putModel.cusName = drpModel.getText();
                    break;
                case WAREHOUSE:
                    WareHouseEntity entity = (WareHouseEntity) o;
                    putModel.wmsCoId = entity.wmsCoId;
                    putModel.wmsCoName = entity.wmsCoName;
                    break;
                case SHOP:
                    ShopModel shop = (ShopModel) o;
                    // shopIds becomes a fresh one-element list. When no ShopModel is stored, the
                    // empty list from the reset stays.
                    putModel.shopIds = new ArrayList<>();
                    putModel.shopIds.add(shop.shopId);
                    break;
                case GOOD:
                    // GOOD holds a product, a SKU or a plain item id. Only the matching id is set,
                    // and the other one keeps the empty string from doResetPutModel.
                    if (o instanceof ProductModel) {
                        ProductModel model = (ProductModel) o;
                        putModel.iId = model.iId;
                    } else if (o instanceof SkuCheckModel) {
                        SkuCheckModel skuCheckModel = (SkuCheckModel) o;
                        putModel.skuId = skuCheckModel.skuId;
                    } else if (o instanceof String) {
                        putModel.iId = (String) o;
                    }
                    break;
                case CUSTOMER_LABEL:
                    // The row's own list instance is stored on the request, not a copy of it.
                    putModel.cusLabels = (ArrayList<String>) o;
                    break;
                case CLERK:
                    // Key 0 fills localConfirmUser and key 1 fills localModifier, and a missing
                    // key stores null. Picking a user on the waiting-confirmed tab writes key 0,
                    // so only localConfirmUser gets a user. confirmUser and modifier keep the
                    // empty strings from the reset.
                    SparseArray<UserModel> sparseArray = (SparseArray<UserModel>) o;
                    putModel.localConfirmUser = sparseArray.get(0);
                    putModel.localModifier = sparseArray.get(1);
                    break;
                case PRINT_STATUS:
                    // The reset already cleared excludeLabels, so any other labels it held are
                    // gone and only "享" can come back here. For example, ["享","X"] with second
                    // false ends as [].
                    if (putModel.excludeLabels == null) {
                        putModel.excludeLabels = new ArrayList<>();
                    }

                    Pair<String, Boolean> pair = (Pair<String, Boolean>) o;
                    // isPrint takes the pair's first value, which the chip in convert sets only to
                    // "false" or null.
                    putModel.isPrint = pair.first;
                    if (pair.second) {
                        if (!putModel.excludeLabels.contains("享")) {
                            putModel.excludeLabels.add("享");
                        }
                    } else {
                        if (putModel.excludeLabels.contains("享")) {
                            putModel.excludeLabels.remove("享");
                        }
                    }
                    break;
                case LID:
                    String lidStr = (String) o;
                    // The text rows deliver strings written by their watcher, so an emptied field
                    // arrives as "" and is stored as is.
                    putModel.pickupCode = lidStr == null ? "" : lidStr;
                    break;
                case RECEIVE_NAME:
                    String receiveName = (String) o;
                    putModel.receiverName = receiveName == null ? "" : receiveName;
                    break;
                case RECEIVE_PHONE:
                    String receivePhone = (String) o;
                    putModel.mobile = receivePhone == null ? "" : receivePhone;
                    break;
                case CREATOR:
                    // showDFCreatorUser stores the creator as Pair(user id, user name); the id
                    // goes to creator and the name to creatorName.
                    Pair<String, String> pairCreator = (Pair<String, String>) o;
                    putModel.creator = pairCreator.first;
                    putModel.creatorName = pairCreator.second;
                    break;
            }
        }

        // The listener receives the same putModel instance with its values already rewritten.
        callback.onCommit(putModel, "ensure");

        dismiss();
    }

    /**
     * Clears only the committed rows, not mShowList. onDismiss, when it runs, copies these nulls
     * into the working rows; CLERK then gets an empty SparseArray from copy, and the print row
     * gets a default pair when it is next bound.
     */
    private void doReset() {
        for (TempModel item : list) {
            item.setModel(null);
        }
        doResetPutModel();

        // Reported as "reset" together with the blanked request.
        callback.onCommit(putModel, "reset");

        dismiss();
    }

    /**
     * Puts every field this popup controls back to blank: strings to "", cusLabels, the local
     * users and isPrint to null, and shopIds to a new empty list. oIds and excludeLabels are
     * emptied in place. oIds is cleared without a null check, so the request must carry a non-null
     * oIds list.
     */
    private void doResetPutModel() {
        putModel.oIds.clear();
        putModel.cusId = "";
        putModel.cusName = "";

        putModel.wmsCoId = "";
        putModel.wmsCoName = "";

        putModel.iId = "";
        putModel.skuId = "";

        putModel.cusLabels = null;

        putModel.confirmUser = "";
        putModel.localConfirmUser = null;
        putModel.modifier = "";
        putModel.localModifier = null;

        putModel.pickupCode = "";

        putModel.creator = "";
        putModel.creatorName = "";

        putModel.receiverName = "";
        putModel.mobile = "";

        putModel.shopIds = new ArrayList<>();

        putModel.isPrint = null;
        if (putModel.excludeLabels != null) {
            putModel.excludeLabels.clear();
        }
    }

    /**
     * Fills mShowList from list before the adapter is created, so the adapter starts with the
     * committed values. It adds a 1dp divider in the bg_page_two colour between rows.
     */
    private void initRv() {
        if (mRv == null) {
            return;
        }
        copy(list, mShowList);
        mRv.addItemDecoration(new UniversalItemDecoration(
                IntEKt.dp2px(1),
                new ColorDrawable(context.getResources().getColor(R.color.bg_page_two))
        ));

        // Each row's layout comes from its id: text rows, picker rows and the print-status check
        // row. A null row or an unknown id gets layout_empty.
        BaseRecyclerViewAdapter<TempModel> adapter = new BaseRecyclerViewAdapter<TempModel>(new MultiTypeSupport<TempModel>() {

            @Override
            public int getLayoutId(TempModel model, int i) {
                if (model == null) {
                    return R.layout.layout_empty;
                }
                switch (model.getId()) {
                    case ORDER_NUMBER:
                    case RECEIVE_NAME:
                    case RECEIVE_PHONE:
                    case LID:
                        return R.layout.appm_popu_item_order_filter_sort_input;
                    case CUSTOMER:
                    case WAREHOUSE:
                    case SHOP:
                    case GOOD:
                    case CLERK:
                    case CREATOR:
                    case CUSTOMER_LABEL:
                        return R.layout.appm_popu_item_order_filter_sort_select;
                    case PRINT_STATUS:
                        return R.layout.appm_popu_item_order_filter_sort_check;
                }

                return R.layout.layout_empty;
            }
        }, mShowList) {
            @Override
            public void convert(BaseViewHolder holder, TempModel t, int position) {
                // s is the display text for picker rows. It stays empty when nothing is chosen,
                // and that emptiness decides whether the open icon or the clear icon shows.
                String s = "";
                Object o = t.getModel();

                String type = t.getId();
                TextView typeNameTv = holder.getView(R.id.type_name);
                typeNameTv.setText(t.getDes());

                // The cases are layout ids, so this switch relies on the adapter's view type being
                // the id that getLayoutId returned.
                switch (getItemViewType(position)) {
                    case R.layout.appm_popu_item_order_filter_sort_input:
                        CleanEditText et = holder.getView(R.id.et);

                        // The previous binding's watcher is kept as a tag under R.id.et and
                        // removed before setText. The new watcher is added only afterwards, so
                        // binding never writes text back into a model; only typing does.
                        Object oldWatcher = et.getTag(R.id.et);
                        if (oldWatcher instanceof TextWatcher) {
                            et.removeTextChangedListener((TextWatcher) oldWatcher);
                        }
                        et.setText(t.getModel() != null ? (String) t.getModel() : s);

                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // The earlier binding's watcher is removed above. A watcher
                                // acts only while the holder is still bound to the position it
                                // was created for, so text typed into a reused row does not go to
                                // an older row's model.
                                if (holder.getBindingAdapterPosition() != position) {
                                    return;
                                }
                                t.setModel(editable.toString());
                            }
                        };
                        et.addTextChangedListener(watcher);
                        // Saved on the view so the next bind of this reused holder can find and
                        // remove it.
                        et.setTag(R.id.et, watcher);

                        break;
                    case R.layout.appm_popu_item_order_filter_sort_select:
                        ImageView open = holder.getView(R.id.option_iv);
                        ImageView close = holder.getView(R.id.close_iv);
                        TextView content = holder.getView(R.id.click_tv);
                        // Locked rows get a 14x14 lock drawable to the right of the text. Unlocked
                        // rows have it cleared explicitly, because holders are reused across rows.
                        if (t.getLocalIsLock()) {
                            ViewUtil.setRightBtnImg(content, context.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
                        } else {
                            ViewUtil.setRightBtnImg(content, null, 0, 0, 0, 0);
                        }

                        switch (type) {
                            case CUSTOMER:
                                DrpModel drpModel = t.getModel() != null ? (DrpModel) t.getModel() : null;
                                s = drpModel == null ? s : drpModel.getText();
                                break;
                            case WAREHOUSE:
                                WareHouseEntity entity = t.getModel() != null ? (WareHouseEntity) t.getModel() : null;
                                s = entity == null ? s : entity.wmsCoName;
                                break;
                            case SHOP:
                                ShopModel shop = t.getModel() != null ? (ShopModel) t.getModel() : null;
                                s = shop == null ? s : shop.shopName;
                                break;
                            case GOOD:
                                if (o == null) {
                                    break;
                                }
                                if (o instanceof ProductModel) {
                                    ProductModel model = (ProductModel) o;
                                    s = model.iId;
                                } else if (o instanceof SkuCheckModel) {
                                    SkuCheckModel skuCheckModel = (SkuCheckModel) o;
                                    // A SKU shows its item id followed directly by its property
                                    // value: iId "A01" and propertiesValue "红色" give "A01红色".
                                    s = skuCheckModel.iId + skuCheckModel.propertiesValue;
                                } else if (o instanceof String) {
                                    s = (String) o;
                                }
                                break;
                            case CUSTOMER_LABEL:
                                ArrayList<String> cusLabels = t.getModel() != null ? (ArrayList<String>) t.getModel() : null;
                                // Labels are joined by StringUtil.listToString with "," as the
                                // separator.
                                s = cusLabels == null ? s : StringUtil.listToString(cusLabels, ",");
                                break;
                            case CLERK:
                                // The clerk row follows the tab. On the waiting-confirmed tab it
                                // uses key 0 and the label 领取人; on any other tab it uses key 1 and
                                // 发货人. With statuss ["Confirmed"], the name stored under key 1 is
                                // shown.
                                boolean isWaitConfirmed = getInoutStatus() == InoutOrderTabEnum.WAIT_CONFIRMED;
                                TextView typeNameText = holder.getView(R.id.type_name);
                                typeNameText.setText(isWaitConfirmed ? "领取人" : "发货人");

                                SparseArray<UserModel> mClerk = t.getModel() != null ? (SparseArray<UserModel>) t.getModel() : null;
                                if (mClerk == null) {
                                    break;
                                }

                                s = isWaitConfirmed ? mClerk.get(0) == null ? s : mClerk.get(0).name
                                        : mClerk.get(1) == null ? s : mClerk.get(1).name;
                                break;
                            case CREATOR:
                                Pair<String, String> creator = t.getModel() != null ? (Pair<String, String>) t.getModel() : null;
                                if (creator == null) {
                                    break;
                                }

                                s = creator.second;
                                break;
                        }
                        // Exactly one of the two icons is visible: open when s is empty, clear
                        // when it has text.
                        ViewEKt.setNewVisibility(open, s.isEmpty() ? View.VISIBLE : View.GONE);
                        ViewEKt.setNewVisibility(close, !s.isEmpty() ? View.VISIBLE : View.GONE);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the clerk row removes only the key for the current tab,
                                // so a user chosen under the other status stays. Other rows drop
                                // their whole model. The views are then updated directly instead
                                // of through the adapter.
                                if (type.equals(CLERK)) {
                                    boolean isWaitConfirmed = getInoutStatus() == InoutOrderTabEnum.WAIT_CONFIRMED;

                                    SparseArray<UserModel> mClerk = t.getModel() != null ? (SparseArray<UserModel>) t.getModel() : null;

                                    if (mClerk != null) {
                                        if (isWaitConfirmed) {
                                            mClerk.remove(0);
                                        } else {
                                            mClerk.remove(1);
                                        }
                                    }
                                } else {
                                    t.setModel(null);
                                }
                                content.setText("");
                                ViewEKt.setNewVisibility(close, View.GONE);
                                ViewEKt.setNewVisibility(open, View.VISIBLE);
                            }
                        });
                        content.setText(s);
                        // Tapping a locked row opens the version introduction when its lock detail
                        // is empty, or the version detail page for that detail, and opens no
                        // picker.
                        RxJavaComposeKt.preventMultipoint(content)
                                .subscribe(new Consumer<Unit>() {
                                    @Override
                                    public void accept(Unit unit) throws Throwable {
                                        if (t.getLocalIsLock()) {
                                            if (t.getLocalLockDetail().isEmpty()) {
                                                VersionDetailManager.gotoVersionIntroduction(context);
                                            } else {
                                                VersionDetailManager.gotoVersionDetailActivity(context, t.getLocalLockDetail());
                                            }
                                            return;
                                        }

                                        // GOOD and CUSTOMER only notify the listener. Apart from
                                        // copy, the popup fills those rows only through the public
                                        // setGood and setCustomer setters.
                                        switch (type) {
                                            case WAREHOUSE:
                                                showDfWarehouse();
                                                break;
                                            case SHOP:
                                                showDFShop();
                                                break;
                                            case CLERK:
                                                showDFUser();
                                                break;
                                            case CREATOR:
                                                showDFCreatorUser();
                                                break;
                                            case GOOD:
                                                gotoGood();
                                                break;
                                            case CUSTOMER_LABEL:
                                                showDfCustomerLabel();
                                                break;
                                            case CUSTOMER:
                                                gotoCustomer();
                                                break;
                                        }
                                    }
                                });
                        break;

                    case R.layout.appm_popu_item_order_filter_sort_check:
                        TextView tvTag = holder.getView(R.id.tv_tag);
                        TextView tvShare = holder.getView(R.id.tv_share);

                        // A row cleared by reset has no pair yet, so binding stores (null, false);
                        // doEnsure then sees a non-null model for this row.
                        if (t.getModel() == null) {
                            t.setModel(new Pair<>(null, false));
                        }
                        Pair<String, Boolean> pair = (Pair<String, Boolean>) t.getModel();

                        // The tag chip is selected exactly when the pair's first is "false".
                        // Tapping it flips the chip and stores "false" or null as first while
                        // keeping second, and the pair is replaced rather than edited.
                        tvTag.setSelected("false".equals(pair.first));
                        tvTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setSelected(!v.isSelected());
                                t.setModel(new Pair(v.isSelected() ? "false" : null, ((Pair<String, Boolean>) t.getModel()).second));
                            }
                        });
                        // The share chip mirrors the pair's second; tapping it stores the chip's
                        // new selected state as second and keeps first.
                        tvShare.setSelected(pair.second);
                        tvShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setSelected(!v.isSelected());
                                t.setModel(new Pair(((Pair<String, Boolean>) t.getModel()).first, v.isSelected()));
                            }
                        });

                        TextView otherTag = holder.getView(R.id.type_name);
                        otherTag.setText("其他状态");

                        // The label and both chips show only when statuss contains "Confirmed".
                        // Otherwise they are gone, but the row keeps its pair and doEnsure still
                        // writes it.
                        tvTag.setVisibility(putModel.statuss.contains("Confirmed") ? View.VISIBLE : View.GONE);
                        tvShare.setVisibility(putModel.statuss.contains("Confirmed") ? View.VISIBLE : View.GONE);
                        otherTag.setVisibility(putModel.statuss.contains("Confirmed") ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        };

        mRv.setAdapter(adapter);
    }

    /**
     * Loads all users and preselects the one stored for the current tab in the working clerk row,
     * then shows a searchable dialog titled with that tab's label. A pick stores the user under
     * key 0 on the waiting-confirmed tab or key 1 otherwise, and refreshes the list. Loading stops
     * on success and on error, and errors show their message as a toast.
     */
    private void showDFUser() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        UserApi.getUsers()
                .map(new Function<ArrayList<UserModel>, Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> apply(ArrayList<UserModel> userModels) throws Throwable {
                        TempModel localTemp = null;
                        UserModel localUser = null;
                        // Only the first CLERK row is used. When it has no model there is nothing
                        // to preselect, but localTemp still points at the row so a pick can be
                        // stored.
                        for (TempModel item : mShowList) {
                            if (!item.getId().equals(CLERK)) {
                                continue;
                            }
                            Object model = item.getModel();
                            if (model == null) {
                                localTemp = item;
                                break;
                            }
                            SparseArray<UserModel> array = (SparseArray) model;
                            localUser = array.get(getInoutStatus() == InoutOrderTabEnum.WAIT_CONFIRMED ? 0 : 1);

                            localTemp = item;

                            break;
                        }

                        ArrayList<DFModelBeanImpl> data = new ArrayList<>();
                        DFModelBeanImpl localBean = null;
                        for (UserModel item : userModels) {
                            // Each option reads name（roleName）, carries the user id, and keeps the
                            // UserModel as its model for the pick.
                            DFModelBeanImpl bean = new DFModelBeanImpl(
                                    item.name + "（" + item.roleName + "）",
                                    item.id, "",
                                    item
                            );

                            // Preselection matches users by id, because the stored user may be a
                            // clone made by copy rather than the same object.
                            if (localUser != null && localUser.id.equals(item.id)) {
                                localBean = bean;
                            }
                            data.add(bean);
                        }

                        return new Triple(localTemp, data, localBean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                               @Override
                               public void accept(Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> p) throws Throwable {
                                   DialogJst.stopLoading();
                                   // The title is 选择 plus the tab label and the hint is 输入 plus
                                   // the tab label, using the same tab rule as convert.
                                   String tips = getInoutStatus() == InoutOrderTabEnum.WAIT_CONFIRMED ?
                                           "领取人" : "发货人";
                                   DFSearchModelBottom.show(fm, "选择" + tips,
                                           "输入" + tips, p.getSecond(), p.getThird(),
                                           new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                               @SuppressLint("CheckResult")
                                               @Override
                                               public void onItemClick(DFModelBeanImpl item) {
                                                   TempModel first = p.getFirst();
                                                   if (first == null) {
                                                       return;
                                                   }
                                                   SparseArray<UserModel> mClerk = (SparseArray<UserModel>) first.getModel();
                                                   // A missing SparseArray is created and then set on
                                                   // the row, so from then on the row holds it.
                                                   if (mClerk == null) {
                                                       mClerk = new SparseArray<>();
                                                   }
                                                   if (getInoutStatus() == InoutOrderTabEnum.WAIT_CONFIRMED) {
                                                       mClerk.put(0, (UserModel) item.getModel());
                                                   } else {
                                                       mClerk.put(1, (UserModel) item.getModel());
                                                   }
                                                   first.setModel(mClerk);

                                                   // notifyDataSetChanged redraws every row, so the
                                                   // clerk text and its icons reflect the new pick.
                                                   mRv.getAdapter().notifyDataSetChanged();
                                               }
                                           });
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Throwable {
                                DialogJst.stopLoading();
                                ToastUtil.getInstance().showToast(e.getMessage());
                            }
                        });
    }

    /**
     * Follows the same flow as showDFUser for the creator row. Here the stored value is Pair(id,
     * name) and there is no per-tab key; preselection compares the pair's first with each user's
     * id.
     */
    private void showDFCreatorUser() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        UserApi.getUsers()
                .map(new Function<ArrayList<UserModel>, Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> apply(ArrayList<UserModel> userModels) throws Throwable {
                        TempModel localTemp = null;
                        Pair<String, String> localUser = null;
                        for (TempModel item : mShowList) {
                            if (!item.getId().equals(CREATOR)) {
                                continue;
                            }
                            if (item.getModel() == null) {
                                localTemp = item;
                                break;
                            }

                            localUser = (Pair<String, String>) item.getModel();
                            localTemp = item;
                            break;
                        }

                        ArrayList<DFModelBeanImpl> data = new ArrayList<>();
                        DFModelBeanImpl localBean = null;
                        for (UserModel item : userModels) {
                            DFModelBeanImpl bean = new DFModelBeanImpl(
                                    item.name + "（" + item.roleName + "）",
                                    item.id, "",
                                    item
                            );

                            if (localUser != null && localUser.first.equals(item.id)) {
                                localBean = bean;
                            }
                            data.add(bean);
                        }

                        return new Triple(localTemp, data, localBean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                               @Override
                               public void accept(Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> p) throws Throwable {
                                   DialogJst.stopLoading();
                                   DFSearchModelBottom.show(fm, "选择创建人",
                                           "输入创建人", p.getSecond(), p.getThird(),
                                           new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                               @SuppressLint("CheckResult")
                                               @Override
                                               public void onItemClick(DFModelBeanImpl item) {
                                                   TempModel first = p.getFirst();
                                                   if (first == null) {
                                                       return;
                                                   }

                                                   UserModel model = (UserModel) item.getModel();
                                                   // Only the id and name are kept, so the creator row
                                                   // never holds the UserModel itself.
                                                   first.setModel(new Pair<>(model.id, model.name));

                                                   mRv.getAdapter().notifyDataSetChanged();
                                               }
                                           });
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Throwable {
                                DialogJst.stopLoading();
                                ToastUtil.getInstance().showToast(e.getMessage());
                            }
                        });
    }

    /**
     * Signals the listener with a null request and the action "gotoGood". The popup stays open,
     * and a result can come back through setGood, which writes the working row.
     */
    private void gotoGood() {
        if (callback == null) {
            return;
        }

        callback.onCommit(null, "gotoGood");
    }

    /**
     * Fetches the labels for the current user id and preselects those already in the working
     * CUSTOMER_LABEL row, then opens a multi-select dialog. Confirming replaces the row's model
     * with a new list of label strings in the order the dialog returns them.
     */
    private void showDfCustomerLabel() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        CustomerApi.getUserCustomerLabels(UserInfoManager.getUId())
                .map(data -> {
                    ArrayList<DFModelBeanImpl> modelList = new ArrayList<>();
                    ArrayList<DFModelBeanImpl> selectModelList = new ArrayList<>();
                    ArrayList<String> oldSelectList = new ArrayList<>();
                    TempModel item = null;
                    for (TempModel temp : mShowList) {
                        if (!temp.getId().equals(CUSTOMER_LABEL)) {
                            continue;
                        }
                        if (temp.getModel() != null) {
                            oldSelectList = (ArrayList<String>) temp.getModel();
                        }

                        item = temp;
                        break;
                    }

                    for (CustomerLabelModel splitModel : data) {
                        // The label text serves as both the shown text and the id, so labels are
                        // matched by string equality.
                        DFModelBeanImpl model = new DFModelBeanImpl(
                                splitModel.getLabel(),
                                splitModel.getLabel(), "",
                                splitModel
                        );

                        // The break adds each fetched label to the preselection at most once, even
                        // if the stored list repeats it.
                        if (oldSelectList != null && !oldSelectList.isEmpty()) {
                            for (String oldSelect : oldSelectList) {
                                if (oldSelect.equals(splitModel.getLabel())) {
                                    selectModelList.add(model);
                                    break;
                                }
                            }
                        }

                        modelList.add(model);
                    }

                    return new Triple<>(item, modelList, selectModelList);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    DialogJst.stopLoading();
                    DFMulModelBottom.show(fm, "选择客户标签", p.getSecond(), p.getThird(), newModels -> {
                        TempModel first = p.getFirst();
                        if (first == null) {
                            return;
                        }
                        ArrayList<String> lableList = new ArrayList<>();
                        for (DFModelBeanImpl model : newModels) {
                            CustomerLabelModel labelModel = (CustomerLabelModel) model.getModel();
                            lableList.add(labelModel.getLabel());
                        }
                        first.setModel(lableList);

                        mRv.getAdapter().notifyDataSetChanged();
                    });
                }, e -> {
                    DialogJst.stopLoading();
                    ToastUtil.getInstance().showToast(e.getMessage());
                });
    }

    private void gotoCustomer() {
        if (callback == null) {
            return;
        }

        callback.onCommit(null, "gotoCustomer");
    }

    /**
     * Lists the warehouses from WarehouseManager on the computation scheduler, marks the stored
     * one by wmsCoId, and opens a searchable dialog. A pick stores the WareHouseEntity on the row.
     * A null warehouse list gives an empty dialog; errors produce no toast, and no loading
     * indicator is shown.
     */
    private void showDfWarehouse() {
        Maybe.just("").map(new Function<String, Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                    @Override
                    public Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> apply(String s) throws Throwable {
                        ArrayList<WareHouseEntity> warehouseList = WarehouseManager.getCurrentWarehouseList();

                        ArrayList<DFModelBeanImpl> warehouseModelList = new ArrayList<>();
                        TempModel localTemp = null;
                        WareHouseEntity localWareHouse = null;
                        for (TempModel item : mShowList) {
                            if (!item.getId().equals(WAREHOUSE)) {
                                continue;
                            }
                            localWareHouse = item.getModel() == null ? null : (WareHouseEntity) item.getModel();
                            localTemp = item;

                            break;
                        }

                        DFModelBeanImpl localDf = null;
                        if (warehouseList != null) {
                            for (WareHouseEntity item : warehouseList) {
                                DFModelBeanImpl model = new DFModelBeanImpl(
                                        item.wmsCoName, item.wmsCoId, "",
                                        item
                                );
                                // The stored warehouse is found by wmsCoId, since the row may hold
                                // a different instance from the one in the current list.
                                if (localWareHouse != null
                                        && localWareHouse.wmsCoId.equals(item.wmsCoId)) {
                                    localDf = model;
                                }
                                warehouseModelList.add(model);
                            }
                        }

                        return new Triple<>(localTemp, warehouseModelList, localDf);
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl>>() {
                               @Override
                               public void accept(Triple<TempModel, ArrayList<DFModelBeanImpl>, DFModelBeanImpl> p) throws Throwable {
                                   DFSearchModelBottom.show(fm, "选择仓库",
                                           "搜索仓库", p.getSecond(), p.getThird(),
                                           new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                               @SuppressLint("CheckResult")
                                               @Override
                                               public void onItemClick(DFModelBeanImpl dfBean) {
                                                   TempModel first = p.getFirst();
                                                   if (first == null) {
                                                       return;
                                                   }
                                                   first.setModel(dfBean.getModel());
                                                   mRv.getAdapter().notifyDataSetChanged();
                                               }
                                           });
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Throwable {
                            }
                        });
    }

    /**
     * Offers an all-shops entry first, then each shop from ShopGroupManager, preselecting the
     * stored shop by shopId. The all-shops entry is built from two arguments with no ShopModel
     * passed, and picking it stores that bean's model on the row. Errors are ignored.
     */
    private void showDFShop() {
        Maybe.just("")
                .map(s -> {
                    ArrayList<DFModelBeanImpl> shopModelList = new ArrayList<>();
                    ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();

                    TempModel localTemp = null;
                    ShopModel localShop = null;
                    for (TempModel item : mShowList) {
                        if (!item.getId().equals(SHOP)) {
                            continue;
                        }
                        localShop = item.getModel() == null ? null : (ShopModel) item.getModel();
                        localTemp = item;

                        break;
                    }

                    DFModelBeanImpl localDf = null;
                    DFModelBeanImpl allShopModel = new DFModelBeanImpl("全部店铺", "");
                    shopModelList.add(allShopModel);
                    for (ShopModel item : shopList) {
                        DFModelBeanImpl model = new DFModelBeanImpl(
                                item.shopName, item.shopId, "",
                                item
                        );
                        if (localShop != null
                                && localShop.shopId.equals(item.shopId)) {
                            localDf = model;
                        }
                        shopModelList.add(model);
                    }
                    // When no stored shop matches, including when none is stored, the all-shops
                    // entry is preselected.
                    if (localDf == null) {
                        localDf = allShopModel;
                    }
                    return new Triple<>(localTemp, shopModelList, localDf);
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    DFSearchModelBottom.show(fm, "选择店铺", "输入店铺", p.getSecond(), p.getThird(),
                            new DFSearchModelBottom.Callback<DFModelBeanImpl>() {
                                @SuppressLint("CheckResult")
                                @Override
                                public void onItemClick(DFModelBeanImpl item) {
                                    TempModel first = p.getFirst();
                                    if (first == null) {
                                        return;
                                    }
                                    first.setModel(item.getModel());
                                    mRv.getAdapter().notifyDataSetChanged();
                                }
                            });
                }, e -> {
                });
    }

    /**
     * Drops uncommitted edits by refreshing mShowList from list. After ensure the two lists
     * already match, and after reset the working rows become empty as well.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        copy(list, mShowList);
    }

    //复制一份筛选项，领取人/发货人单独克隆，取消时不影响原数据
    private void copy(ArrayList<TempModel> src, ArrayList<TempModel> target) {
        target.clear();
        for (TempModel tempModel : src) {
            if (tempModel.getId().equals(CLERK)) {
                SparseArray<UserModel> clerk = (SparseArray<UserModel>) tempModel.getModel();

                SparseArray<UserModel> staffList = new SparseArray<>();

                // A null clerk model becomes an empty SparseArray, and only keys 0 and 1 are
                // carried over.
                if (clerk != null) {
                    UserModel sender = clerk.get(0);
                    if (sender != null) {
                        staffList.put(0, sender.clone());
                    }
                    UserModel receiver = clerk.get(1);
                    if (receiver != null) {
                        staffList.put(1, receiver.clone());
                    }
                }

                target.add(tempModel.copy(tempModel.getId(), tempModel.getDes(),
                        staffList, tempModel.getLocalIsLock(),
                        tempModel.getLocalLockDetail()));
            } else {
                target.add(tempModel.copy(tempModel.getId(), tempModel.getDes(),
                        tempModel.getModel(), tempModel.getLocalIsLock(),
                        tempModel.getLocalLockDetail()));
            }
        }
    }

    /**
     * Maps the request's statuss to a tab. A null request or an empty list means
     * waiting-confirmed, "WaitConfirm" wins over "Confirmed", and any other non-empty list counts
     * as cancelled. ["Confirmed","WaitConfirm"] gives WAIT_CONFIRMED, and ["Cancelled"] gives
     * CANCELLED.
     */
    private InoutOrderTabEnum getInoutStatus() {
        if (putModel == null) {
            return InoutOrderTabEnum.WAIT_CONFIRMED;
        }

        ArrayList<String> statuss = putModel.statuss;

        if (statuss == null || statuss.isEmpty()) {
            return InoutOrderTabEnum.WAIT_CONFIRMED;
        }

        if (statuss.contains("WaitConfirm")) {
            return InoutOrderTabEnum.WAIT_CONFIRMED;
        } else if (statuss.contains("Confirmed")) {
            return InoutOrderTabEnum.CONFIRMED;
        } else {
            return InoutOrderTabEnum.CANCELLED;
        }
    }

    /**
     * Stores the chosen customer on the working row and refreshes; it does nothing before
     * initViews has found the list. The value reaches the request only on ensure, and a dismiss
     * before that discards it.
     */
    public void setCustomer(DrpModel drpModel) {
        if (mRv == null) {
            return;
        }
        for (TempModel item : mShowList) {
            if (item.getId().equals(CUSTOMER)) {
                item.setModel(drpModel);

                mRv.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Same as setCustomer for the GOOD row with a product; doEnsure then sets iId from it.
     */
    public void setGood(ProductModel model) {
        if (mRv == null) {
            return;
        }
        for (TempModel item : mShowList) {
            if (item.getId().equals(GOOD)) {
                item.setModel(model);

                mRv.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * SKU variant of setGood; doEnsure then sets skuId, and the row shows the item id followed by
     * the property value.
     */
    public void setGood(SkuCheckModel model) {
        if (mRv == null) {
            return;
        }
        for (TempModel item : mShowList) {
            if (item.getId().equals(GOOD)) {
                item.setModel(model);

                mRv.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Writes the scanned order id into the committed list, not the working rows, and does not
     * refresh. It shows once sort or onDismiss copies list into mShowList. Because doEnsure first
     * copies mShowList over list, an ensure before that copy overwrites it.
     */
    public void setScanOid(String oid) {
        if (mRv == null) {
            return;
        }
        for (TempModel item : list) {
            if (item.getId().equals(ORDER_NUMBER)) {
                item.setModel(oid);
                break;
            }
        }
    }

    /**
     * Reloads the working rows from the committed ones and redraws, dropping any unconfirmed
     * edits; it needs the list view to exist.
     */
    public void sort() {
        if (mRv == null) {
            return;
        }
        copy(list, mShowList);
        mRv.getAdapter().notifyDataSetChanged();
    }
}
