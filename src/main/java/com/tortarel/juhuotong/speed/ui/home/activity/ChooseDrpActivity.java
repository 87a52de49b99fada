/*
 * Lets the user pick a customer from a grouped, letter-indexed list and returns the choice to the
 * caller through setResult. The static launchers put the mode into Intent extras (from,
 * isFromBillingPage, allStatus, needAllDrpItem, needListShowSanke). onCreate reads those extras
 * into fields in initTitleBar and initView before any data is loaded. getDrpList pages customers
 * through CustomerApi and CustomerManager, and showAllDrps turns each page into header rows (type
 * 0) and customer rows (type 1) on the shared ChooseDrpAdapter. Typing runs doSearch, and the
 * net-search button runs netSearchCustomerFromB. The fields currentPage, isDb, isLoadMore,
 * isRefreshCustomer and mAllPrice are shared state that these loaders read and write.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.base.BaseFragment;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.rv.SafeLinearLayoutManager;
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubbleOptionHintPopup;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.AddCustomerActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.ChooseDrpAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ChooseDrpActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshLayout;
    private ChooseDrpAdapter mAdapter;
    private LetterIndexView mLetterIndexView;
    private RecyclerView mRecyclerView;
    private EditText searchEdit;
    private TextView qtyText, hintText;
    private ImageView mAddImgView;
    private LinearLayout mAllPriceLl;
    private TextView mAllPriceTv;
    /**
     * Running total of the customers' amounts as a decimal string; calcAllPrice adds to it and the
     * loaders reset it to "0" before a first page or a net search.
     */
    private String mAllPrice = "0";

    /**
     * True while the sync started by getDrpList is in progress; while set, typing and net search
     * only show a wait toast.
     */
    private boolean isRefreshCustomer = false;
    /**
     * 1-based page index. getDrpList sets it to 0 and then increments it for a forced reload, and
     * doSearch sets it to 1; showAllDrps treats 1 as the first page.
     */
    private int currentPage = 1;//当前页
    /**
     * Set from the first element of each loader result; when true, showAllDrps skips its own
     * sorting and hides the letter index.
     */
    private boolean isDb = false;
    /**
     * Set from the second element of each loader result; it enables pull-up loading and, when
     * false, makes showAllDrps add the trailing empty header row.
     */
    private boolean isLoadMore = false;//是否加载更多
    private BubbleOptionHintPopup mBubbleOptionHintPopup;
    private TextView mNetSearchTv;
    /**
     * Read from the isFromBillingPage extra; when true, a picked or newly added customer is
     * returned at once as a DrpModel, the net-search button is shown, and the sanke row is left
     * out for book orders.
     */
    private boolean mIsFromBillingPage;

    /**
     * Launches with request code 10 and a from extra, which selects what a row click returns, or
     * turns on multi-select for "GoodsSaleFiliterActivity".
     */
    public static void startActivityForResult(BaseActivity activity, String from) {
        Intent intent = new Intent(activity, ChooseDrpActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Launches from a fragment with request code 12 in billing mode, so adding a customer goes
     * through AddCustomerActivity mode 5 and returns immediately.
     */
    public static void startActivityForResult(BaseFragment baseFragment, boolean isFromBillingPage) {
        Intent intent = new Intent(baseFragment.getContext(), ChooseDrpActivity.class);
        intent.putExtra("isFromBillingPage", isFromBillingPage);
        baseFragment.startActivityForResult(intent, 12);
    }

    /**
     * Accepts either a BaseActivity or a BaseFragment and launches with request code 99; any other
     * object only gets a toast. Only the activity branch plays the slide transition.
     */
    public static void startActivityForResult(Object baseActOrFg, boolean allStatus, boolean needAllDrpItemTemporary) {
        if (baseActOrFg instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) baseActOrFg;
            Intent intent = new Intent(baseActivity, ChooseDrpActivity.class);
            intent.putExtra("allStatus", allStatus);
            intent.putExtra("needAllDrpItem", needAllDrpItemTemporary);
            baseActivity.startActivityForResult(intent, 99);
            baseActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (baseActOrFg instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) baseActOrFg;
            Intent intent = new Intent(baseFragment.getContext(), ChooseDrpActivity.class);
            intent.putExtra("allStatus", allStatus);
            intent.putExtra("needAllDrpItem", needAllDrpItemTemporary);
            baseFragment.startActivityForResult(intent, 99);
        } else {
            ToastUtil.getInstance().showToast("请传递activity或者fragment");
        }
    }

    /**
     * Same as the three-argument launcher, but the fragment branch also puts needListShowSanke;
     * the activity branch does not, so initTitleBar reads that extra's default of true.
     */
    public static void startActivityForResult(Object baseActOrFg, boolean allStatus, boolean needAllDrpItemTemporary, boolean needMyListShowSanke) {
        if (baseActOrFg instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) baseActOrFg;
            Intent intent = new Intent(baseActivity, ChooseDrpActivity.class);
            intent.putExtra("allStatus", allStatus);
            intent.putExtra("needAllDrpItem", needAllDrpItemTemporary);
            baseActivity.startActivityForResult(intent, 99);
            baseActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (baseActOrFg instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) baseActOrFg;
            Intent intent = new Intent(baseFragment.getContext(), ChooseDrpActivity.class);
            intent.putExtra("allStatus", allStatus);
            intent.putExtra("needAllDrpItem", needAllDrpItemTemporary);
            intent.putExtra("needListShowSanke", needMyListShowSanke);
            baseFragment.startActivityForResult(intent, 99);
        } else {
            ToastUtil.getInstance().showToast("请传递activity或者fragment");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled returns from AddCustomerActivity leave the list
        // as it is.
        if (resultCode != -1) {
            return;
        }
        // A returned id means a customer was created: the search box is cleared, the stored sanke
        // selection is reset with initSankeDrp(null), and then either the result is returned at
        // once (billing mode) or the list is reloaded.
        if (data.hasExtra("id")) {
            if (searchEdit != null) {
                searchEdit.setText("");
            }

            //清空返回散客
            BillingDataManager.getInstance().initSankeDrp(null);
            String id = data.getStringExtra("id");
            String drpName = data.getStringExtra("name");

            // In billing mode the new customer is returned directly instead of being picked again
            // from the refreshed list.
            if (mIsFromBillingPage && !StringUtil.isEmpty(id)) {
                Intent intent = new Intent();
                // The DrpModel letter is the first pinyin character of the name, upper-cased; it
                // also keeps the full pinyin and the upper-cased pinyin initials.
                DrpModel drpModel = new DrpModel(id, drpName, PinYinCodeUtil.getPinYin(drpName).substring(0, 1).toUpperCase(),
                        "", PinYinCodeUtil.getPinYin(drpName).toUpperCase(), PinYinCodeUtil.getPinYinHeadChar(drpName).toUpperCase());
                DistributorModel finalDM = new DistributorModel();
                // Copies the DrpModel into a DistributorModel so the new customer can be written
                // to the local customer table; flag is the first character of the initials, as
                // showAllDrps groups rows by flag.
                finalDM.alias = finalDM.cusName = drpModel.text;
                finalDM.cusId = drpModel.value;
                finalDM.spell = drpModel.pinyin;
                finalDM.mnemonic = drpModel.pinyinHeader;
                if (!StringUtil.isEmpty(finalDM.mnemonic)) {
                    finalDM.flag = finalDM.mnemonic.substring(0, 1);
                }
                finalDM.enabled = "true";

             // The insert runs on the io scheduler without being awaited; setResult and finish
             // below go ahead at once, and failures are only logged and sent to crash reporting.
             Single.fromCallable(() -> {
                 DbUtils.getInstance().getCustomerDao().insert(finalDM);
                 return true;
             })
             .subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(
                 aBoolean -> {
                 },
                 throwable -> {
                     Timber.tag("123===").e(throwable);
                     CrashReport.postCatchedException(new Throwable("room数据库 客户保存数据：", throwable));
                 }
             );
                // The result carries the same two forms as a normal row click: a drpModel extra
                // and a drpStr JSON string holding id and name.
                intent.putExtra("drpModel", drpModel);
                JSONObject drpObj = new JSONObject();
                drpObj.put("id", drpModel.value);
                drpObj.put("name", drpModel.text);
                intent.putExtra("drpStr", drpObj.toJSONString());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
        }
        // Reached for any OK result that did not finish the screen, reloading from the first page.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hint popup can still be showing when the activity is destroyed, so it is dismissed
        // here.
        if (mBubbleOptionHintPopup != null && mBubbleOptionHintPopup.isShowing()) {
            mBubbleOptionHintPopup.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_drp);
        // Order matters: initTitleBar sets mIsFromBillingPage, which initView reads to show the
        // net-search button, and initListener needs the views and adapter that initView creates.
        initTitleBar();
        initView();
        initListener();
        initData();

        // Posted so it runs after layout, once mNetSearchTv has its final visibility and position
        // to anchor the popup.
        searchEdit.post(()->{
            if (LocalTagManager.getIsChooseShowNetSearchHintPopUp()) {
                showOptionHintPopup();
            }
            showIme(searchEdit);
        });
    }

    /**
     * Shows the one-time hint bubble under the net-search button, and only if that button is
     * visible. Tapping the bubble clears the LocalTagManager flag that onCreate checks, so the
     * bubble is not shown again.
     */
    private void showOptionHintPopup() {
        // 当前搜索按钮有显示状态的时候才弹出引导
        if (!ViewEKt.isEqualsVisibility(mNetSearchTv, View.VISIBLE)) {
            return;
        }
        mBubbleOptionHintPopup = BubbleOptionHintPopup.create(this, "请输入较准确的内容进行搜索");
        mBubbleOptionHintPopup.showAs(mNetSearchTv, 2, 4,
                -IntEKt.dp2px(11), 0);
        mBubbleOptionHintPopup.setItemClick(() -> LocalTagManager.updateIsChooseShowNetSearchHintPopUp(false));
    }

    /**
     * Shows progress and forces a reload of page 1.
     */
    private void initData() {
        showProgress();
        getDrpList(true);
    }

    private void initTitleBar() {
        initTitleLayout("选择客户");
        // Reads the billing flag here and not in initView, because initView reads it as soon as it
        // runs.
        mIsFromBillingPage = getIntent().getBooleanExtra("isFromBillingPage", false);
        boolean haveReadCusAuth = getIntent().getBooleanExtra("allStatus", false);
        // Without the allStatus extra, the title bar shows an add icon and the "添加客户" label.
        if (!haveReadCusAuth) {
            mAddImgView = (ImageView) findViewById(R.id.top_right_btn);
            mAddImgView.setBackgroundResource(R.drawable.add);
            mAddImgView.setVisibility(View.VISIBLE);
            int margin = ViewUtil.dp2px(this, 5);
            mAddImgView.setPadding(margin, margin, margin, margin);
            ((TextView) findViewById(R.id.right_text_view)).setText("添加客户");
        }

        View rightLayout = findViewById(R.id.right_group);
        boolean haveCustomer = MenuConfigManager.isShow("@更多-客户管理");
        needAllDrpItem = getIntent().getBooleanExtra("needAllDrpItem", false);
        needListShowSanke = getIntent().getBooleanExtra("needListShowSanke", true);
        // The right group is dimmed to 0.4 alpha when the customer-management menu is hidden, but
        // its click listener is set either way.
        rightLayout.setAlpha(haveCustomer ? 1.0F : 0.4F);
        rightLayout.setOnClickListener(view -> gotoAddCustomer(null));
    }


    /**
     * Opens AddCustomerActivity in mode 5 when in billing mode and mode 1 otherwise; item, when
     * given, prefills the form, and the result comes back in onActivityResult.
     */
    private void gotoAddCustomer(DistributorModel item) {
        AddCustomerActivity.startActivityForResult(this,
            mIsFromBillingPage ? 5 : 1, null, item);
    }


    private void initView() {
        showAllStatus = getIntent().getBooleanExtra("allStatus", false);
        from = getIntent().getStringExtra("from");
        // Ids that should start out selected; showAllDrps marks matching rows, and the sanke row,
        // as isSelected.
        drp_co_ids = getIntent().getStringArrayListExtra("drp_co_ids");
        mRecyclerView = findViewById(R.id.recyclerView);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ChooseDrpAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        initAdapterEmptyView();

        mRefreshLayout = findViewById(R.id.refreshlayout);
        qtyText = findViewById(R.id.tv_qty);
        searchEdit = findViewById(R.id.ed_search);

        mNetSearchTv = findViewById(R.id.net_search_tv);
        // The net-search button stays hidden unless the screen was opened from billing.
        if (mIsFromBillingPage) {
            ViewEKt.setNewVisibility(mNetSearchTv, View.VISIBLE);
        }

        // Only the goods-sale filter caller gets the bottom bar and multi-select; in that mode row
        // clicks toggle selection and do not finish.
        if (!StringUtil.isEmpty(from) && from.equals("GoodsSaleFiliterActivity")) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            // Reset clears isSelected on every loaded row and sets the count label back to zero.
            findViewById(R.id.btn_reset).setOnClickListener(view -> {
                List<GroupItem> cusList = mAdapter.getData();
                if (cusList != null) {
                    for (GroupItem item : cusList) {
                        item.isSelected = false;
                    }
                    mAdapter.notifyDataSetChanged();
                    qtyText.setText("已选数量 0  ");
                }
            });

            // Commit returns every selected customer row, as built by getDrpArray, in the
            // drpModels extra.
            findViewById(R.id.btn_commit).setOnClickListener(view -> {
                Intent data = new Intent();
                data.putExtra("drpModels", getDrpArray());
                setResult(Activity.RESULT_OK, data);
                finish();
            });
        }
        if (drp_co_ids != null) {
            qtyText.setText("已选数量  " + drp_co_ids.size());
        }

        hintText = findViewById(R.id.tv_hint);
        mLetterIndexView = findViewById(R.id.letter);
        mAllPriceLl = findViewById(R.id.all_price_ll);
        mAllPriceTv = findViewById(R.id.all_price_tv);
    }

    /**
     * Empty-list view with two buttons: add a customer, prefilled with the trimmed search text as
     * alias, or sync customers again.
     */
    private void initAdapterEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_choose_customer, null);
        mAdapter.setEmptyView(emptyView);
        RxJavaComposeKt.preventMultipoint(emptyView.findViewById(R.id.add_bt), this).subscribe(unit -> {
            DistributorModel item = new DistributorModel();
            item.alias = searchEdit.getText().toString().trim();
            gotoAddCustomer(item);
        });
        RxJavaComposeKt.preventMultipoint(emptyView.findViewById(R.id.refresh_bt), this).subscribe(unit -> {
            // Clears the stored customer timestamp before the full sync; on success only a toast
            // is shown and progress is hidden.
            UserInfoManager.updateCustomerTs("");
            showProgress();
            CustomerApi.getAllPageCustomers()
                    .to(RxJavaCompose.getAutoDispose(this))
                    .subscribe(data -> {
                        showToast("同步客户成功");
                        dismissProgress();
                    }, error -> {
                        dismissProgress();
                        JhtDialog.showError(this, error.getMessage());
                    });
        });
    }

    private void initListener() {
        // Pull-down reloads from page 1; pull-up asks for currentPage + 1.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getDrpList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getDrpList(false));
        // Each text change runs doSearch, unless a sync from getDrpList is still running.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (ChooseDrpActivity.this.isRefreshCustomer) {
                    showToast("正在同步数据，请等待");
                } else {
                    doSearch();
                }
            }
        });
        // Sends the raw search text to the hidden-customer endpoint; see netSearchCustomerFromB.
        RxJavaComposeKt.preventMultipoint(mNetSearchTv, this).subscribe(unit -> netSearchCustomerFromB());
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Guards against a stale position after the adapter data was replaced.
            if (position >= mAdapter.getData().size()) {
                return;
            }
            GroupItem item = mAdapter.getData().get(position);
            // Only type 1 rows are customers; type 0 rows are letter headers or the trailing empty
            // row.
            if (item.getItemType() != 1) {
                return;
            }
            // With no from extra, a click returns one customer; a row whose data is not a
            // DistributorModel is reported to crash reporting and ignored.
            if (StringUtil.isEmpty(from)) {
                Intent data = new Intent();
                Object o = item.getData();
                if (!(o instanceof DistributorModel)) {
                    CrashReport.postCatchedException(new Throwable("ChooseDrpActivity数据转换成DistributorModel报错，当前数据是："+o+"======"));
                    return;
                }
                // Customers with any hideTypes are not returned; a dialog shows the name plus the
                // hide-type text instead.
                DistributorModel distributorModel = (DistributorModel) o;
                // 如果客户被设置了隐藏，那么就不返回，给提示
                if (distributorModel.hideTypes != null && !distributorModel.hideTypes.isEmpty()) {
                    String str = distributorModel.showNameStr() + distributorModel.getHideTypeStr();
                    DFIosStyleHint.showNow(getSupportFragmentManager(), str, "", "我知道了");
                    return;
                }
                // Returns the same drpModel and drpStr extras as the billing branch of
                // onActivityResult.
                DrpModel drpModel = new DrpModel(distributorModel.cusId, distributorModel.showNameStr());
                data.putExtra("drpModel", drpModel);
                JSONObject drpObj = new JSONObject();
                drpObj.put("id", drpModel.value);
                drpObj.put("name", drpModel.text);
                data.putExtra("drpStr", drpObj.toJSONString());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (from.equals("AddCustomerActivity")) {
                // For the AddCustomerActivity caller the whole DistributorModel is returned, not a
                // DrpModel.
                Intent data = new Intent();
                Object o = item.getData();
                if (!(o instanceof DistributorModel)) {
                    CrashReport.postCatchedException(new Throwable("ChooseDrpActivity数据转换成DistributorModel报错，当前数据是："+o+"======"));
                    return;
                }
                DistributorModel distributorModel = (DistributorModel) o;
                data.putExtra("distributorModel", distributorModel);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (from.equals("GoodsSaleFiliterActivity")) {
                // Toggles the row and recounts by scanning all loaded rows with getDrpArray.
                item.isSelected = !item.isSelected;
                mAdapter.notifyItemChanged(position);
                qtyText.setText("已选数量 " + getDrpArray().size() + "  ");
            }
        });
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                // Shows the touched letter in the overlay and scrolls the first type 0 header
                // whose text equals it, ignoring case, to the top; with no matching header,
                // nothing scrolls.
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(letter);
                List<GroupItem> list = mAdapter.getData();
                // Stops at the first match; indexOf gives its position in the adapter list.
                for (GroupItem item : list) {
                    if (item.getItemType() == 0 && letter.equalsIgnoreCase((String) item.getData())) {
                        int position = list.indexOf(item);
                        LinearLayoutManager mLayoutManager =
                                (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                        break;
                    }
                }
            }

            @Override
            public void onCancel() {
                hintText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 搜索事件
     */
    private void doSearch() {
        // A search always starts from the first page, so showAllDrps replaces the list rather than
        // appending.
        currentPage = 1;
        // The search text is lower-cased before it is passed in. The result is a triple: whether
        // it came from the database, whether more pages exist, and the list.
        CustomerManager.getCustomerDataList4Select(true, showAllStatus, searchEdit.getText().toString().toLowerCase(), currentPage)
                .flatMap(pair -> {
                    // Stores the flags on the fields before showAllDrps runs, because showAllDrps
                    // reads isDb and isLoadMore.
                    Boolean isDb = pair.getFirst();
                    this.isDb = isDb;//是否db
                    Boolean simpleLoadMore = pair.getSecond();
                    this.isLoadMore = simpleLoadMore;//是否加载更多
                    mRefreshLayout.setEnableLoadMore(isLoadMore);
                    List<DistributorModel> dataList = pair.getThird();//网络或者数据库数据
                    if (isDb) {
                        return showAllDrps(dataList);
                    } else {
                        //按关键字过滤数据
                        ArrayList<DistributorModel> searchCacheList = CustomerManager.getKeySearchList(searchEdit.getText().toString().toLowerCase(), (ArrayList<DistributorModel>) dataList);
                        // Data that did not come from the database is filtered here by the
                        // lower-cased key before display.
                        return showAllDrps(searchCacheList);
                    }
                })
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                }, error -> {
                });
    }

    /**
     * Searches the hidden-customer list on the server by the typed text and shows the hits as a
     * flat list with no letter headers.
     */
    private void netSearchCustomerFromB() {
        // Blocked during a sync in the same way as typing.
        if (isRefreshCustomer) {
            showToast("正在同步数据，请等待");
            return;
        }
        showProgress();
        CustomerApi.getHideCustomerList(searchEdit.getText().toString())
        .toObservable()
        .map(list -> {
            // The total is rebuilt from these hits only; every hit becomes a type 1 row with isTop
            // and isBottom false.
            mAllPrice = "0";
            ArrayList<GroupItem> drpModels = new ArrayList<>();
            for (DistributorModel distributorModel : list) {
                calcAllPrice(distributorModel);
                GroupItem item = new GroupItem();
                item.setData(distributorModel);
                item.setType(1);
                item.isTop = false;
                item.isBottom = false;
                drpModels.add(item);
            }
            return drpModels;
        })
        .compose(RxJavaCompose.other2Main())
        .to(RxJavaCompose.getAutoDispose(this))
        .subscribe(drpList -> {
            dismissProgress();
            // The letter index is hidden because no header rows exist, and the total row is hidden
            // with refreshAllPriceUi(false) although mAllPrice was summed.
            ViewEKt.setNewVisibility(mLetterIndexView, View.INVISIBLE);
            refreshAllPriceUi(false);
            mAdapter.setNewData(drpList);
        }, error -> {
            dismissProgress();
            showToast(error.getMessage());
        });
    }


    /**
     * 获取选中的客户
     */
    private ArrayList<DrpModel> getDrpArray() {
        // Collects the selected customer rows as DrpModel(cusId, showNameStr); this assumes every
        // type 1 row holds a DistributorModel. It returns an empty list when nothing is selected.
        ArrayList<DrpModel> drpModels = new ArrayList<>();
        List<GroupItem> data = mAdapter.getData();
        if (data != null) {
            for (GroupItem groupItem : data) {
                if (groupItem.getItemType() == 1 && groupItem.isSelected) {
                    DistributorModel item = (DistributorModel) groupItem.getData();
                    drpModels.add(new DrpModel(item.cusId, item.showNameStr()));
                }
            }
        }
        return drpModels;
    }

    private String from;
    private boolean showAllStatus; //显示所有状态的客户
    /**
     * Public and filled from the drp_co_ids extra; it is read-only in this class.
     */
    public ArrayList<String> drp_co_ids;
    /**
     * From needAllDrpItem; when true, showAllDrps puts a "全部客户" row with an empty cusId first.
     */
    private boolean needAllDrpItem;//是否需要增加全部客户的
    private boolean needListShowSanke;//是否显示我的客户中有散客

    /**
     * 获取客户列表
     */
    private void getDrpList(boolean forceUpdate) {
        // Clearing the search text also fires the watcher set in initListener, which runs doSearch
        // unless isRefreshCustomer is set.
        if (!searchEdit.getText().toString().isEmpty()) {
            searchEdit.setText("");
        }
        // A forced reload sets the page to 0 so the increment gives 1; otherwise it moves to the
        // next page. For example, a load-more from page 2 asks for page 3.
        if (forceUpdate) {
            currentPage = 0;
        }
        currentPage++;
        // The clear-model flag is fetched first and stored on the adapter, where calcAllPrice
        // reads it to choose calcIoAr or calcAr.
        CustomerClearModelManager.getClearModelNet(false, clearModel -> {
            mAdapter.clearModel = clearModel;
            // Three callbacks follow: the first marks the sync as running, the second loads the
            // local page, and the third handles a failure message.
            CustomerApi.getAllPageCustomers(true, () -> {
                showProgress();
                isRefreshCustomer = true;
                return null;
            }, () -> {
                // Skips the work once the activity is finishing, so no views of a closing screen
                // are touched.
                if (isFinishing()) {
                    return null;
                }
                showProgress();

                // Always loads with an empty key, since the search text was cleared above.
                CustomerManager.getCustomerDataList4Select(true, showAllStatus, "", currentPage)
                    .map(pair -> {
                        Boolean isDb = pair.getFirst();
                        this.isDb = isDb;//是否db
                        Boolean simpleLoadMore = pair.getSecond();
                        this.isLoadMore = simpleLoadMore;//是否加载更多
                        mRefreshLayout.setEnableLoadMore(isLoadMore);
                        return pair.getThird();//网络或者数据库数据
                    })
                    .flatMap(dataList -> showAllDrps(dataList))
                    .to(RxJavaCompose.getAutoDispose(this))
                    .subscribe(data -> {
                        isRefreshCustomer = false;
                        dismissProgress();
                        // Each completion path clears isRefreshCustomer, hides progress and closes
                        // the refresh header or footer, so typing works again.
                        mRefreshLayout.closeHeaderOrFooter();
                    }, error -> {
                        isRefreshCustomer = false;
                        dismissProgress();
                        mRefreshLayout.closeHeaderOrFooter();
                        // A failed load-more steps the page back, so the next pull asks for the
                        // same page again; for example, a failed page 3 leaves currentPage at 2.
                        if (!forceUpdate) currentPage--;
                    });

                return null;
            }, message -> {
                if (isFinishing()) {
                    return null;
                }
                if (!forceUpdate) currentPage--;
                isRefreshCustomer = false;
                dismissProgress();
                mRefreshLayout.closeHeaderOrFooter();
                showToast(message);
                return null;
            })
            .to(RxJavaCompose.getAutoDispose(this))
            .subscribe(data -> {

            }, error -> {
                showToast(error.getMessage());
                // The outer error path also steps back a failed load-more page.
                if (!forceUpdate) currentPage--;
            });

            return null;
        });
    }

    /**
     * 展示所有客户
     */
    private Observable<Object> showAllDrps(List<DistributorModel> drpModels) {
        // Builds the adapter rows for one page and emits once they are shown; first-page results
        // replace the list and later pages are appended.
        boolean isEmpty = (drpModels == null || drpModels.isEmpty());
        boolean isFirst = currentPage == 1;

        // An empty first page clears the total and the list, and emits at once.
        if (isFirst && isEmpty) {
            mAllPrice = "0";
            refreshAllPriceUi(false);
            mAdapter.setNewData(null);
            return Observable.just("");
        }

        // Works on a copy of the incoming list.
        ArrayList<DistributorModel> group_data = new ArrayList<>();
        group_data.addAll(drpModels);
        List<GroupItem> adapter_data_source = new ArrayList<>();
        // When a stored sanke model exists, it becomes a synthetic sanke row on the first page.
        DrpModel sankeModel = BillingDataManager.getInstance().getSankeModel();

        boolean isAddAllCust = false;
        //增加一个全部客户的条目
        if (needAllDrpItem && StringUtil.isEmpty(searchEdit.getText().toString())) {
            //第一页，而且是没有搜索条件下
            if (isFirst) {
                // Only on the first page with an empty search. The row is the last of the top
                // block when there is no sanke row after it.
                isAddAllCust = true;
                DistributorModel modelAll = new DistributorModel();
                modelAll.alias = "全部客户";
                modelAll.cusId = "";//不传cusId
                modelAll.enabled = "true";
                GroupItem item = new GroupItem();
                item.setData(modelAll);
                item.setType(1);
                item.isTop = true;
                item.isBottom = sankeModel == null;
                adapter_data_source.add(item);
            }
        }
        //后面增加散客条目
        if (sankeModel != null && !(mIsFromBillingPage && BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER)) {
            // The sanke row is added on the first page, unless in billing mode with a BOOK_ORDER,
            // and only when the search is empty or matches "散客", "sanke" or "SK" and
            // needListShowSanke is true.
            if (isFirst) {
                GroupItem sKItem = new GroupItem();
                DistributorModel dm = new DistributorModel();
                dm.cusId = sankeModel.value;
                dm.alias = "散客";
                dm.flag = "散客";
                dm.spell = "SANKE";
                dm.mnemonic="SK";
                dm.enabled = "true";
                sKItem.setData(dm);
                sKItem.setType(1);
                // It opens the top block only if no "全部客户" row was added before it.
                sKItem.isTop = !isAddAllCust;
                sKItem.isBottom = true;

                String keyStr = searchEdit.getText().toString();
                if ((StringUtil.isEmpty(keyStr)
                        || CustomerManager.contains("散客", keyStr)
                        || CustomerManager.contains("sanke", keyStr)
                        || CustomerManager.contains("SK", keyStr)) && needListShowSanke) {
                    adapter_data_source.add(sKItem);
                }
                // Marked selected from drp_co_ids even when it was not added to the list.
                if (drp_co_ids != null && drp_co_ids.contains(dm.cusId)) {
                    sKItem.isSelected = true;
                }
            }
        }

        // Copied into an effectively final local for use in the lambdas.
        boolean finalIsFirst = isFirst;
        // For each letter from getFlagList, appends a type 0 header and then every customer whose
        // flag equals the letter, ignoring case; customers whose flag matches no letter get no
        // row.
        return CustomerManager.getFlagList(group_data, mLetterIndexView)
                .map(letterList -> {
                    // The total restarts only for a first page; later pages add to it.
                    if (finalIsFirst) {
                        mAllPrice = "0";
                    }
                    for (String letter : letterList) {
                        GroupItem letterHeader = new GroupItem();
                        letterHeader.setData(letter);
                        letterHeader.setType(0);
                        adapter_data_source.add(letterHeader);
                        ArrayList<DistributorModel> flagData = new ArrayList<>();
                        for (DistributorModel drpModel : group_data) {
                            //取该字母开头的
                            if (drpModel.flag.equalsIgnoreCase(letter)) {
                                // flag must not be null for any customer here, as equalsIgnoreCase
                                // is called on it.
                                flagData.add(drpModel);
                            }
                        }
                        //非db数据需要排序
                        if (!isDb) {
                            // Data not from the database is sorted by upper-cased spell when both
                            // customers have one, and by display name otherwise.
                            Collections.sort(flagData, (o1, o2) -> {
                                if (o1.spell != null && o2.spell != null) {
                                    return o1.spell.toUpperCase().compareTo(o2.spell.toUpperCase());
                                } else {
                                    return o1.showNameStr().compareTo(o2.showNameStr());
                                }
                            });
                        }

                        // isTop and isBottom mark the first and last row of each letter group. For
                        // example, with three customers under "A": i=0 gets isTop, i=1 gets
                        // neither, i=2 gets isBottom; a group of one gets both.
                        for (int i = 0; i < flagData.size(); i++) {
                            DistributorModel distributorModel = flagData.get(i);
                            calcAllPrice(distributorModel);
                            GroupItem item = new GroupItem();
                            item.setData(distributorModel);
                            item.setType(1);
                            adapter_data_source.add(item);
                            if (i == 0) {
                                item.isTop = true;
                                if (flagData.size() == 1) {
                                    item.isBottom = true;
                                }
                                if (i < flagData.size() - 1
                                        && !flagData.get(i + 1).flag.equalsIgnoreCase(letter)) {
                                    if (flagData.get(i).flag.equalsIgnoreCase(letter)) {
                                        item.isBottom = true;
                                    }
                                }
                            } else if (i == flagData.size() - 1) {
                                if (!flagData.get(i - 1).flag.equalsIgnoreCase(letter)
                                        && flagData.get(i).flag.equalsIgnoreCase(letter)) {
                                    item.isTop = true;
                                }
                                item.isBottom = true;
                            } else {
                                if (!flagData.get(i - 1).flag.equalsIgnoreCase(letter)
                                        && flagData.get(i).flag.equalsIgnoreCase(letter)) {
                                    item.isTop = true;
                                }
                                if (i < flagData.size() - 1
                                        && !flagData.get(i + 1).flag.equalsIgnoreCase(letter)) {
                                    if (flagData.get(i).flag.equalsIgnoreCase(letter)) {
                                        item.isBottom = true;
                                    }
                                }
                            }
                            // Rows whose cusId is in drp_co_ids start out selected.
                            if (drp_co_ids != null && drp_co_ids.contains(distributorModel.cusId)) {
                                item.isSelected = true;
                            }
                        }
                    }
                    // An extra type 0 row with empty data is added only when no more pages follow,
                    // so it appears only after the last page.
                    if (!isLoadMore) {
                        GroupItem logoEmpty = new GroupItem();
                        logoEmpty.setData("");
                        logoEmpty.setType(0);
                        adapter_data_source.add(logoEmpty);
                    }
                    return adapter_data_source;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> {
                    // The steps below run on the main thread because they change views and the
                    // adapter.
                    dismissProgress();
                    ViewEKt.setNewVisibility(mRecyclerView, View.VISIBLE);
                    //数据库数据时隐藏字母索引
                    if (isDb) {
                        // Database results have the letter index hidden; otherwise its visibility
                        // is left as it was.
                        ViewEKt.setNewVisibility(mLetterIndexView, View.INVISIBLE);
                    }

                    //关闭下拉刷新
                    mRefreshLayout.closeHeaderOrFooter();
                    //刷新底部合计ui
                    refreshAllPriceUi(adapter_data_source.size() > 3);

                    // More than three rows lets the total show, if refreshAllPriceUi's other
                    // conditions also hold.
                    if (finalIsFirst) {
                        mAdapter.setNewData(adapter_data_source);
                    } else {
                        mAdapter.addData(adapter_data_source);
                    }
                    return data;
                });
    }

    /**
     * 累加客户应收到合计金额
     */
    private void calcAllPrice(DistributorModel distributorModel) {
        // Adds the customer's amount to mAllPrice with string arithmetic: calcIoAr in clear mode,
        // calcAr otherwise. For example, "0" plus "12.5" gives "12.5", and a later "7.5" brings it
        // to "20".
        if (mAdapter == null) return;
        String targetPrice;
        if (mAdapter.clearModel) {
            //清仓模式
            targetPrice = distributorModel.calcIoAr;
        } else {
            //正常模式
            targetPrice = distributorModel.calcAr;
        }
        //合计
        mAllPrice = NumberUtils.add(mAllPrice, targetPrice);
    }

    /**
     * 刷新底部合计金额
     */
    private void refreshAllPriceUi(boolean isFirstUpdate) {
        // Returns early if the views are not set up yet.
        if (searchEdit == null) return;
        // saleOrderShowAr may be null, which Boolean.TRUE.equals treats as false.
        Boolean saleOrderShowAr = UserConfigManager.getUserConfigModel().getCustomerSetting().getSaleOrderShowAr();
        boolean isSaleOrder = Boolean.TRUE.equals(saleOrderShowAr);
        //有搜索内容且条目足够多时才显示合计金额
        ViewEKt.setNewVisibility(mAllPriceLl, isSaleOrder && isFirstUpdate && !searchEdit.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        // With the setting off, the amount is masked as "***" instead of being formatted.
        mAllPriceTv.setText(isSaleOrder ? StringEKt.formatNumber(mAllPrice) : "***");
    }
}
