/*
 * Shows a paged, filterable list of recommended customers and lets the user act on each one: open
 * its details, start a sale, call it, edit its labels, add a note or settle its account. All query
 * state lives in one request model, mRequestModel. Every filter popup, sort change and search text
 * change writes into that model and then calls onRefresh. onRefresh resets the page to 1 and calls
 * getData, which either replaces the adapter's rows or appends to them. initListener dereferences
 * refreshLayout, which initView assigns, so initView must run first.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendCustomerRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCusItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerReceiverApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.widget.TopFilterView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.CustomerClearAccountListActivity;
import com.tortarel.juhuotong.speed.ui.customer.CustomerLabelActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendCustomerDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendCustomerAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.AddNoteDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * 推荐客户列表 fragment
 */

public class RecommendCustomerSubFragment extends BaseFragment {

    private TopFilterView mTopFilterView;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created with the fragment, but it only shows rows after initView binds it to the
     * RecyclerView.
     */
    private RecommendCustomerAdapter mAdapter = new RecommendCustomerAdapter();
    /**
     * Holds the whole query: status, page number, page size, label, level and trade-time filters,
     * sort field and direction, and search text. Each request sends this same instance, so any
     * change here affects the next page that is fetched.
     */
    private RecommendCustomerRequestModel mRequestModel = new RecommendCustomerRequestModel();
    private TopFilterModel wmsTopFilterModel;


    /**
     * Both popups are built on first use and then reused, so each one keeps its checked item
     * between openings.
     */
    private DropMenuPopu levelPop, tradeDatePop;
    /**
     * These labels must match the cases in showTradeDatePop's switch exactly. A label with no
     * matching case falls to default, which leaves tradeDays unchanged but still refreshes.
     */
    private String[] tradeDateArray = {"全部", "今天内有交易", "7内无交易", "15天内无交易", "30天内无交易", "365天内无交易"};
    /**
     * Label options are cached after the first fetch. The first entry is always the no-label
     * choice, so the list is never empty once it has loaded.
     */
    private ArrayList<MulCheckModel> mShowLabelList = new ArrayList<>();
    /**
     * Stays null until the levels have been fetched. showLevel uses null as its signal to fetch.
     */
    private String[] levelArray = null;

    /**
     * The last full number that was dialed or fetched.
     */
    public String phoneNumber;

    /**
     * The no-argument form is what the framework uses when it recreates a fragment. The status is
     * then read back from the arguments in initView.
     */
    public RecommendCustomerSubFragment() {
    }

    /**
     * The status is stored both on the model and in the arguments, so it survives recreation
     * through the no-argument constructor.
     */
    public RecommendCustomerSubFragment(String status) {
        mRequestModel.status = status;
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    protected void initView(View rootView) {
        // Restores the status that was saved in the arguments. Without this, a recreated fragment
        // would query with the model's default status.
        if (getArguments() != null && getArguments().containsKey("status")) {
            mRequestModel.status = getArguments().getString("status");
        }
        // The list must be found before initTopFilterView runs, because that method passes
        // mRecyclerView to addDimView.
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        initTopFilterView();
        mAdapter.bindToRecyclerView(mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Builds three custom filter buttons, each of which opens its own popup. The same text serves
     * as flag, title and the key that getItemView looks up later, so renaming one of them means
     * renaming all of its uses.
     */
    private void initTopFilterView() {
        mTopFilterView = mRootView.findViewById(R.id.top_filter);
        TopFilterModel keywordModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("客户标签")
                .buildCheckItem("客户标签")
                .buildDefaultCheckItem("客户标签")
                .buildTitleText("客户标签")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CUSTOM)
                .buildCustomClickListener(str -> showLabel())
                .build();
        TopFilterModel purchaseTypeModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("客户等级")
                .buildCheckItem("客户等级")
                .buildDefaultCheckItem("客户等级")
                .buildTitleText("客户等级")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CUSTOM)
                .buildCustomClickListener(str -> showLevel())
                .build();
        TopFilterModel isClubModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("交易时间")
                .buildCheckItem("交易时间")
                .buildDateArray()
                .buildDefaultCheckItem("交易时间")
                .buildTitleText("交易时间")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CUSTOM)
                .buildCustomClickListener(str -> showTradeDatePop())
                .build();

        ArrayList<TopFilterModel> topFilterModels = new ArrayList<>();
        topFilterModels.add(keywordModel);
        topFilterModels.add(purchaseTypeModel);
        topFilterModels.add(isClubModel);

        mTopFilterView.setData(topFilterModels);
        // Dims the list, and the host activity's bottom bar when that bar exists, while the filter
        // view is expanded.
        mTopFilterView.addDimView(mRecyclerView);
        View bottom_main = requireActivity().getWindow().getDecorView()
                .findViewById(R.id.layout_bottom_main);
        if (bottom_main != null) {
            mTopFilterView.addDimView((ViewGroup) bottom_main);
        }
    }


    @Override
    protected void initListener() {
        // Pull-to-refresh always reloads from page 1. getData then replaces the rows rather than
        // appending to them.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            mRequestModel.current = 1;
            getData();
        });
        // The listener is attached to mRecyclerView, so scrolling near the end of the list
        // triggers the next page.
        mAdapter.setOnLoadMoreListener(() -> {
            // The page number is advanced before the request. It is rolled back if the request
            // fails.
            mRequestModel.current++;
            getData();
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendCusItemModel itemData = mAdapter.getItem(position);
                HashMap<String, KeyValueModel> dataMap = itemData.getItemMap();
                // The days value is taken from the SaleQty column's display name by stripping the
                // "天销量" suffix. For example, "30天销量" gives "30". When the item has no SaleQty
                // entry, days stays "1".
                String days = "1";
                if (dataMap.containsKey("SaleQty")) {
                    String saleQtyName = dataMap.get("SaleQty").getName();
                    days = saleQtyName.replace("天销量", "");
                }
                Intent intent = new Intent(getActivity(), RecommendCustomerDetailActivity.class);
                intent.putExtra("cusId", itemData.getCusId());
                intent.putExtra("cusName", itemData.getCusName());
                intent.putExtra("days", days);
                startActivity(intent);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child views are told apart by id. Each branch reads the row's data from the
                // adapter at the clicked position.
                RecommendCusItemModel itemData = mAdapter.getItem(position);
                HashMap<String, KeyValueModel> dataMap = itemData.getItemMap();
                switch (view.getId()) {
                    case R.id.btn_bill: {
                        gotoBillPage(itemData.getCusId(), itemData.getCusName());
                        break;
                    }
                    case R.id.layout_phone: {
                        // A call is only attempted when the row has a Phone entry, the user's
                        // config allows seeing customer mobiles, and the shown value is not empty.
                        // The full number is fetched once and cached on the item, so later taps
                        // dial straight away.
                        if (!dataMap.containsKey("Phone")) {
                            return;
                        }
                        if (!UserConfigManager.getIsShowCusMobile()) {
                            JhtDialog.showTip(getActivity(),
                                    "无查看客户手机号权限，请联系管理员开通。",
                                    "我知道了");
                            return;
                        }
                        if (StringUtil.isNotEmpty(dataMap.get("Phone").getValue())) {
                            if (StringUtil.isEmpty(itemData.getWholePhone())) {
                                getMobile(itemData);
                            } else {
                                phoneNumber = itemData.getWholePhone();
                                makeCall(phoneNumber);
                            }
                        }
                        break;
                    }
                    case R.id.tv_labels: {
                        // Rebuilds the customer's current labels from the comma-separated Label
                        // value. For example, "A,B" gives two label models with a null first
                        // argument. A missing or empty Label gives an empty list.
                        DistributorModel customerModel = new DistributorModel();
                        customerModel.cusId = itemData.getCusId();
                        customerModel.enabled = "true";
                        customerModel.labels = new ArrayList<>();
                        if (dataMap.containsKey("Label")) {
                            KeyValueModel labelItem = dataMap.get("Label");
                            if (StringUtil.isNotEmpty(labelItem.getValue())) {
                                String[] labelArr = labelItem.getValue().split(",");
                                for (String label : labelArr) {
                                    customerModel.labels.add(new CustomerLabelModel(null, label));
                                }
                            }
                        }
                        // When the label screen returns RESULT_OK, onActivityResult reloads the
                        // list so the new labels show.
                        CustomerLabelActivity.startActivityForResult(RecommendCustomerSubFragment.this, customerModel, "DETAIL_CUSTOMER");
                        break;
                    }
                    case R.id.btn_msg:
                        showAddNoteDialog(itemData, position);
                        break;
                    case R.id.btn_pay: {
                        // The payment screen is also started for a result, so a successful
                        // settlement reloads the list.
                        CustomerClearAccountListActivity.startActivityForResult(RecommendCustomerSubFragment.this,
                                itemData.getCusId(), itemData.getCusName(), null, true);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Puts the chosen customer into the shared billing data. When the current order type is not a
     * sale order, it first broadcasts a bill reset. It then broadcasts a billing-page notify and a
     * jump to search, in that order.
     */
    private void gotoBillPage(String cusId, String cusName) {
        BillingDataManager.getInstance().setDrpModel(new DrpModel(cusId, cusName));
        //当前非销售订单时重置开单
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL);
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
        //跳转搜索页
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads from page 1, whatever the request code. This covers both the label
        // screen and the payment screen.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Fetches the unmasked mobile number and caches it on the item before dialing. If the response
     * has no "mobile" key, the progress dialog closes and nothing else happens.
     */
    private void getMobile(RecommendCusItemModel itemData) {
        showProgress();
        CustomerReceiverApi.getCustomerMobile(itemData.getCusId(), new OkHttpCallback<HashMap<String, String>>() {
            @Override
            public void onResponse(int code, HashMap<String, String> data, int id) {
                dismissProgress();
                if (data.containsKey("mobile")) {
                    phoneNumber = data.get("mobile");
                    itemData.setWholePhone(phoneNumber);
                    makeCall(phoneNumber);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, int id, OkHttpRequest request) {
                super.onError(errCode, errMsg, id, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), errMsg);
            }
        });
    }

    /**
     * From API 23 on, CALL_PHONE is checked at runtime. Only success is overridden, so if
     * permission is denied nothing happens here. Below API 23, the call starts directly.
     */
    private void makeCall(final String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                PermissionsUtil.requestCallPhonePermission(getContext(), new PermissionsUtil.PermissionsCallback() {
                    @Override
                    public void success() {
                        PermissionsUtil.PermissionsCallback.super.success();
                        startCall(phoneNumber);
                    }
                });
            } else {
                startCall(phoneNumber);
            }
        } else {
            startCall(phoneNumber);
        }
    }

    private void startCall(final String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append("确认拨打电话:");
        sb.append(phoneNumber);
        sb.append(" ?");

        // Dialing waits for the user to confirm. A SecurityException from ACTION_CALL is caught
        // and shown as a toast instead of crashing.
        JhtDialog.showConfirm(getActivity(), sb.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    showToast("拨号失败，请检查权限");
                }
            }
        });
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_recommend_customer_sub;
    }

    /**
     * No presenter is used. All requests are made directly from this fragment.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * The first load happens lazily, when the base fragment decides the page is being shown.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        onRefresh();
    }

    /**
     * The single entry point for a reload from page 1, used by filters, sorting, search and
     * activity results.
     */
    public void onRefresh() {
        mRequestModel.current = 1;
        getData();
    }

    /**
     * Shared by refresh and load-more, and the value of current tells the two apart. Page 1
     * replaces the rows and later pages append. A full page means more may exist: with pageSize
     * 20, 20 items calls loadMoreComplete, while 12 items calls loadMoreEnd.
     */
    private void getData() {
        showProgress();
        ProductPromotionApi.getCustomerPageItems(mRequestModel, new OkHttpCallback<ArrayList<RecommendCusItemModel>>() {
            @Override
            public void onResponse(int sCode, ArrayList<RecommendCusItemModel> data, int id) {
                dismissProgress();
                // The refresh indicator is stopped on both success and error, so it never keeps
                // spinning after a pull.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (mRequestModel.current == 1) {
                    mAdapter.setNewData(data);
                } else {
                    mAdapter.addData(data);
                }
                if (data.size() >= mRequestModel.pageSize) {
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, int id, OkHttpRequest request) {
                super.onError(errCode, errMsg, id, request);
                dismissProgress();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                // Only a failed load-more rolls back the page that the load-more listener
                // advanced. A failed page 1 keeps the rows already shown.
                if (mRequestModel.current > 1) {
                    mRequestModel.current--;
                    mAdapter.loadMoreFail();
                }
                JhtDialog.showError(getActivity(), errMsg);
            }
        });
    }

    /**
     * Opens the note sheet for one customer and updates that row's contact-log count from the
     * integer result. A result of 0 sets the count to "0". A positive result raises a zero count
     * to "1" and leaves any other count as it is: for example, "3" with result 2 stays "3". The
     * row is then redrawn.
     */
    private void showAddNoteDialog(RecommendCusItemModel itemData, int position) {
        AddNoteDialog sheet = new AddNoteDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cusId", itemData.getCusId());
        sheet.setArguments(bundle);
        sheet.setCallBack(new OnCommitListener() {
            @Override
            public void onCommit(Object result, String text) {
                if (result instanceof Integer) {
                    int resultCode = (int) result;
                    if (resultCode == 0) {
                        itemData.setContactLogCount("0");
                    } else if (resultCode > 0 && StringUtil.toInt(itemData.getContactLogCount()) == 0) {
                        itemData.setContactLogCount("1");
                    }
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        sheet.showNow(getChildFragmentManager(), "");
    }


    /**
     * Label filtering is refused while sorting by sales or returns. The first call fetches the
     * labels, fills the cache and then calls itself again. Because the cache always gains the
     * no-label entry, that second call takes the display branch even when the server returns no
     * labels.
     */
    private void showLabel() {
        if (!isFilterEnable()) {
            showToast("销量排序时，不能标签筛选");
            return;
        }
        if (mShowLabelList.isEmpty()) {
            showProgress();
            CustomerApi.getUserCustomerLabels(UserInfoManager.getUId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                    .subscribe(list -> {
                        dismissProgress();
                        mShowLabelList.clear();
                        //添加无标签
                        mShowLabelList.add(new MulCheckModel("无标签", new MulCheckModel("无标签", "无标签", false)));
                        for (CustomerLabelModel customerLabel : list) {
                            mShowLabelList.add(new MulCheckModel(customerLabel.getLabel(), customerLabel, false));
                        }
                        showLabel();
                    }, e -> {
                        dismissProgress();
                        showToast(e.getMessage());
                    });
        } else {
            // The button stays highlighted while the popup is open. On dismiss it stays lit only
            // if at least one label is selected.
            mTopFilterView.getItemView("客户标签").setSelected(true);
            MulCheckPopu popu = new MulCheckPopu(getActivity());
            popu.setShowSearch(true);
            popu.setModels(mShowLabelList);

            popu.addDimView(mRecyclerView);

            View bottom_main = Objects.requireNonNull(getActivity()).getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            if (bottom_main != null) {
                popu.addDimView((ViewGroup) bottom_main);
            }

            popu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTopFilterView.getItemView("客户标签").setSelected(mRequestModel.cusLabels != null && mRequestModel.cusLabels.size() > 0);
                }
            });
            // Rebuilds cusLabels from scratch on every commit. The no-label choice is sent as an
            // empty-string entry, and every other choice sends its label text. Committing with
            // nothing selected clears the label filter.
            popu.setOnCommitListener((result, text) -> {
                ArrayList<MulCheckModel> selectedList = (ArrayList<MulCheckModel>) result;
                if (mRequestModel.cusLabels == null) {
                    mRequestModel.cusLabels = new ArrayList<>();
                }
                mRequestModel.cusLabels.clear();
                for (MulCheckModel model : selectedList) {
                    if (model.text.equals("无标签")) {
                        mRequestModel.cusLabels.add("");
                    } else {
                        CustomerLabelModel lableModel = (CustomerLabelModel) model.data;
                        mRequestModel.cusLabels.add(lableModel.getLabel());
                    }
                }
                onRefresh();
            });
            popu.showAsDropDown(mTopFilterView);
        }
    }

    /**
     * Levels are fetched once into levelArray, with "全部" at index 0 and each level given the
     * suffix "级". For example, levels 1 and 2 give ["全部", "1级", "2级"]. An empty level list still
     * yields a one-item array, so the recursive call shows the popup instead of fetching again.
     */
    private void showLevel() {
        if (!isFilterEnable()) {
            showToast("销量排序时，不能等级筛选");
            return;
        }
        if (levelArray == null) {
            showProgress();
            CustomerApi.getCustomerLevels().observeOn(AndroidSchedulers.mainThread())
                    .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                    .subscribe(list -> {
                        levelArray = new String[list.size() + 1];
                        levelArray[0] = "全部";
                        for (int i = 0; i < list.size(); i++) {
                            levelArray[i + 1] = list.get(i).getLevel() + "级";
                        }
                        dismissProgress();
                        showLevel();
                    }, e -> {
                        dismissProgress();
                        showToast(e.getMessage());
                    });
        } else {
            // The popup is built only once, so setCheckItem reflects the level at the time of
            // first opening only.
            if (levelPop == null) {
                levelPop = new DropMenuPopu(getActivity());
                levelPop.initItems(levelArray);
                levelPop.addDimView(refreshLayout);
                levelPop.setCheckItem(mRequestModel.level + "级");
                levelPop.setOnDismissListener(() -> mTopFilterView.getItemView("客户等级").setSelected(StringUtil.isNotEmpty(mRequestModel.level)));

                View bottom_main = requireActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
                if (bottom_main != null) {
                    levelPop.addDimView((ViewGroup) bottom_main);
                }

                levelPop.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                    @Override
                    public void onItemClick(String item, String subItem) {
                        // Choosing "全部" clears the level, and any other item has its suffix
                        // removed. For example, "2级" becomes "2". The dismiss listener then lights
                        // the button only when the level is not empty.
                        if (item.equals("全部")) {
                            mRequestModel.level = "";
                        } else {
                            mRequestModel.level = item.replace("级", "");
                        }
                        onRefresh();
                    }
                });
            }
            mTopFilterView.getItemView("客户等级").setSelected(true);
            levelPop.showAsDropDown(mTopFilterView);
        }
    }

    /**
     * The trade-time options are fixed, so unlike labels and levels there is no fetch step. Only
     * the popup is created lazily.
     */
    private void showTradeDatePop() {
        if (!isFilterEnable()) {
            showToast("销量排序时，不能交易时间筛选");
            return;
        }
        if (tradeDatePop == null) {
            tradeDatePop = new DropMenuPopu(getActivity());
            tradeDatePop.initItems(tradeDateArray);
            tradeDatePop.addDimView(refreshLayout);
            tradeDatePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTopFilterView.getItemView("交易时间").setSelected(StringUtil.isNotEmpty(mRequestModel.tradeDays));
                }
            });

            View bottom_main = Objects.requireNonNull(getActivity()).getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            if (bottom_main != null) {
                tradeDatePop.addDimView((ViewGroup) bottom_main);
            }

            tradeDatePop.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String item, String subItem) {
                    // Each option becomes a signed day count for the query, such as "7内无交易" giving
                    // "-7". "全部" clears the filter.
                    switch (item) {
                        case "今天内有交易":
                            mRequestModel.tradeDays = "-1";
                            break;
                        case "7内无交易":
                            mRequestModel.tradeDays = "-7";
                            break;
                        case "15天内无交易":
                            mRequestModel.tradeDays = "-15";
                            break;
                        case "30天内无交易":
                            mRequestModel.tradeDays = "-30";
                            break;
                        case "365天内无交易":
                            mRequestModel.tradeDays = "-365";
                            break;
                        case "全部":
                            mRequestModel.tradeDays = "";
                            break;
                        default:
                            break;
                    }
                    onRefresh();
                }
            });
        }
        // This runs on every call, not only when the popup is first created, so the button is
        // always highlighted while the popup is open.
        mTopFilterView.getItemView("交易时间").setSelected(true);
        tradeDatePop.showAsDropDown(mTopFilterView);
    }

    @Override
    protected void initData(View rootView, final Bundle savedInstanceState) {

    }

    /**
     * Sets the sort field and direction, dims or restores the three filter buttons, and reloads.
     * Any label, level or trade-time values already set stay in the request model; only the
     * buttons change.
     */
    public void doSortChoose(String sortType, boolean isAsc) {
        mRequestModel.sortType = sortType;
        mRequestModel.isAsc = isAsc;
        setFilterEnable();
        onRefresh();
    }

    private void setFilterEnable() {
        /**
         * 筛选：客户标签、等级、交易时间 与销量、退货量排序不能同用
         */
        mTopFilterView.getItemView("客户标签").setAlpha(isFilterEnable() ? 1f : 0.4f);
        mTopFilterView.getItemView("客户等级").setAlpha(isFilterEnable() ? 1f : 0.4f);
        mTopFilterView.getItemView("交易时间").setAlpha(isFilterEnable() ? 1f : 0.4f);
    }

    /**
     * Assumes sortType is never null. Filters are allowed unless the sort is SaleQty or ReturnQty.
     */
    private boolean isFilterEnable() {
        return !mRequestModel.sortType.equals("SaleQty") && !mRequestModel.sortType.equals("ReturnQty");
    }

    /**
     * Reports whether the current sort field is "Flag".
     */
    public boolean isDefaultSort() {
        return mRequestModel.sortType.equals("Flag");
    }

    /**
     * Returns the current sort field and direction as a pair.
     */
    public Pair<String, Boolean> getSortPair() {
        return new Pair<>(mRequestModel.sortType, mRequestModel.isAsc);
    }

    public String getSearchKey() {
        return mRequestModel.searchText;
    }

    /**
     * Any search change restarts from page 1 with the new text.
     */
    public void setSearchKey(String key) {
        mRequestModel.searchText = key;
        onRefresh();
    }
}
