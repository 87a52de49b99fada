/*
 * Shows a paged, filterable list of balance changes for one customer id, either as a purchaser or
 * as a supplier depending on the "isCustomer" extra. onCreate reads that mode, builds the list and
 * the four top filters, then loads the first page. Filter choices, pull-to-refresh and load-more
 * all write into one shared BalanceRequestModel and call loadPurchaserBalances, which picks the
 * endpoint by mode and fills the list the adapter draws from. Tapping a row opens an order,
 * settlement or balance-change detail screen, and a successful result from any child screen
 * reloads the list.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.base.BaseFragment;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.BalanceRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.BalanceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.PayApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.widget.TopFilterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class BalanceChangeListActivity extends BaseActivity {
    /**
     * Request code the caller receives in its onActivityResult when this screen finishes.
     */
    public static final int REQUEST_CODE = 10021;

    private TopFilterView mTopFilterView;
    private BalanceRequestModel mRequestModel;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Chooses purchaser (true) or supplier (false) behaviour for the endpoint, the pay-type
     * options and row click routing; defaults to purchaser when the extra is absent.
     */
    private boolean mPutIsCustomer = true;

    /**
     * Starts equal to the date filter's default item, so the first load asks for the last seven
     * days.
     */
    private String mSelectDateType = "近7天";

    /**
     * Owned by the adapter as its data list; it is mutated in place and the adapter is notified,
     * never replaced.
     */
    private ArrayList<BalanceModel> mShowBalanceList = new ArrayList<>();

    /**
     * Takes Object so both activities and fragments can launch this screen; any other type, or
     * null, is ignored without starting anything.
     */
    public static void startActivityForResult(Object activity, String cusId, boolean putIsCustomer) {
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;

            Intent intent = new Intent(baseActivity, BalanceChangeListActivity.class);
            intent.putExtra("cusId", cusId);
            intent.putExtra("isCustomer", putIsCustomer);
            baseActivity.startActivityForResult(intent, REQUEST_CODE);
        } else if (activity instanceof BaseFragment) {
            BaseFragment fragment = (BaseFragment) activity;

            Intent intent = new Intent(fragment.getContext(), BalanceChangeListActivity.class);
            intent.putExtra("cusId", cusId);
            intent.putExtra("isCustomer", putIsCustomer);
            // Starting from the fragment routes the result back to the fragment rather than to its
            // host activity.
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from any screen started here counts,
        // and is passed on to this screen's own caller via setResult.
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                // Reloads with the current request model, keeping the active filters.
                loadPurchaserBalances();
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.midm_a_balance_change_list);

        // Must be read before initView and initTopFilterView, because the pay-type options and the
        // adapter's click handler depend on it.
        mPutIsCustomer = getIntent().getBooleanExtra("isCustomer", true);

        initView();
        // Runs after initView because it hands mRecyclerView to the filter view as the view to
        // dim.
        initTopFilterView();

        loadPurchaserBalances();
    }

    private void initView() {
        initTitleLayout("余额变动明细");
        mRequestModel = new BalanceRequestModel();
        mRequestModel.cusId = getIntent().getStringExtra("cusId");

        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerView);

        initRv();
    }

    private void initRv() {
        mRefreshLayout.setOnRefreshListener(layout -> {
            // Refresh goes back to the first page, which the load callback treats as a full
            // replacement of the list.
            mRequestModel.pageIndex = 1;
            loadPurchaserBalances();
        });

        mRefreshLayout.setOnLoadMoreListener(layout -> {
            // The page index is advanced before the request; the error callback steps it back so a
            // retry asks for the same page.
            mRequestModel.pageIndex++;
            loadPurchaserBalances();
        });
        mRecyclerView.setAdapter(new BaseRecyclerViewAdapter<BalanceModel>(R.layout.midm_item_balance, mShowBalanceList) {
            @Override
            public void convert(BaseViewHolder helper, BalanceModel itemModel, int position) {
                ((TextView) helper.getView(R.id.tv_date)).setText(itemModel.payDate);
                TextView statusTv = (TextView) helper.getView(R.id.status_tv);
                statusTv.setText(itemModel.statusText);
                statusTv.setSelected(itemModel.statusIsActive());

                ((TextView) helper.getView(R.id.tv_order_type)).setText(TextUtils.isEmpty(itemModel.settleType) ? (TextUtils.isEmpty(itemModel.type) ? itemModel.payType : itemModel.type) : itemModel.settleType);
                ((TextView) helper.getView(R.id.tv_amount)).setText(StringEKt.formatNumberPrice(itemModel.amount));
                ((TextView) helper.getView(R.id.tv_payment)).setText("支付方式：" + itemModel.payment);
                ((TextView) helper.getView(R.id.tv_balance)).setText("余额：" + StringEKt.formatNumberPrice(itemModel.balance));

                helper.getView(R.id.layout_content_balance).setOnClickListener(v -> {
                    // Order payments open an order detail screen, rows with a non-zero settleId
                    // open a settlement detail, and all others open BalanceChangeDetailActivity.
                    if (itemModel.getIsOrderPay()) {
                        if (mPutIsCustomer) {
                            try {
                                // The target class is found by name at run time and its static
                                // startActivity(Object, String) is called with the row's oId; if
                                // the class or method is missing, the error is logged and reported
                                // and no screen opens.
                                Class<?> orderDetailActivityClass = Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity");
                                Method startActivity = orderDetailActivityClass.getMethod("startActivity", Object.class, String.class);
                                startActivity.invoke(null, BalanceChangeListActivity.this, itemModel.oId);
                            } catch (Exception e) {
                                Timber.tag("123===").e(e);

                                UMengEvent.addErrorEvent(BalanceChangeListActivity.this, "BalanceChangeListActivity 中反射 OrderDetailActivity 失败");
                            }
                        } else {
                            try {
                                // Supplier order rows open the stock order detail by Intent,
                                // passing ioId, the in/out type and a flag named forBidBtns set to
                                // true.
                                Class<?> stockOrderDetialActivityClass = Class.forName("com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity");
                                Intent intent = new Intent(BalanceChangeListActivity.this, stockOrderDetialActivityClass);
                                intent.putExtra("io_id", itemModel.ioId);
                                intent.putExtra("inOutType", itemModel.getInOutEnum());
                                intent.putExtra("forBidBtns", true);
                                BalanceChangeListActivity.this.startActivityForResult(intent, 10);
                            } catch (Exception e) {
                                Timber.tag("123===").e(e);

                                UMengEvent.addErrorEvent(BalanceChangeListActivity.this, "BalanceChangeListActivity 中反射 StockOrderDetialActivity 失败");
                            }
                        }
                    } else if (StringEKt.parseInt(itemModel.settleId) != 0) {
                        try {
                            Class<?> clearingRecordsDetailActivityClass = Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsDetailActivity");
                            // Looks up a static startActivity(BaseActivity, String, int) and
                            // passes 100 in purchaser mode and 101 in supplier mode.
                            Method startActivity = clearingRecordsDetailActivityClass.getMethod("startActivity", BaseActivity.class, String.class, int.class);
                            startActivity.invoke(null, BalanceChangeListActivity.this, itemModel.settleId, mPutIsCustomer ? 100 : 101);
                        } catch (Exception e) {
                            Timber.tag("123===").e(e);

                            UMengEvent.addErrorEvent(BalanceChangeListActivity.this, "BalanceChangeListActivity 中反射 ClearingRecordsDetailActivity 失败");
                        }
                    } else {
                        // The type argument is the row's type in purchaser mode and its payType in
                        // supplier mode.
                        BalanceChangeDetailActivity.startActivityForResult(
                                BalanceChangeListActivity.this,
                                itemModel.payId,
                                mPutIsCustomer ? itemModel.type : itemModel.payType,
                                mPutIsCustomer);
                    }
                });
            }

        });
    }

    private void initTopFilterView() {
        mTopFilterView = findViewById(R.id.top_filter);

        // The date filter starts with its last-seven-days item checked and uses the shared common
        // date item list.
        TopFilterModel dateTimeModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("日期")
                .buildCheckItem("近7天")
                .buildDefaultCheckItem("近7天")
                .buildTitleText("近7天")
                .buildCommonDateArray()
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CHOOSE_DATE)
                .build();

        TopFilterModel payTypeModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("支付类型")
                .buildItemArray(getPayTypeArray())
                .buildTitleText("全部类型")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.MUL_CHOOSE)
                .build();

        // Built with no items; they are fetched from the server the first time this filter is
        // opened.
        TopFilterModel payModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("支付方式")
                .buildTitleText("支付方式")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.MUL_CHOOSE)
                .build();

        // Single choice between the two status labels, defaulting to the first one.
        TopFilterModel statusModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("状态")
                .buildCheckItem("已生效")
                .buildDefaultCheckItem("已生效")
                .buildTitleText("已生效")
                .buildItemArray(new ArrayList<>(Arrays.asList("已生效", "已作废")))
                .buildFilterEnum(TopFilterModel.TopFilterEnum.SINGE_CHOOSE)
                .build();

        // The order of this list sets the left-to-right order of the filter tabs.
        ArrayList<TopFilterModel> list = new ArrayList<>();
        list.add(dateTimeModel);
        list.add(payTypeModel);
        list.add(payModel);
        list.add(statusModel);


        mTopFilterView.setData(list);
        mTopFilterView.setDimView(mRecyclerView);
        // The listener gets the chosen value and a key; the key is either a filter's flag or one
        // of the special strings checked below.
        mTopFilterView.setOnItemClickListener((o, s) -> {
            // This key means the tapped filter has no items yet; only the payment-method filter is
            // then filled from the server, and no reload happens.
            if (s.equals("无可选数据")) {
                TopFilterModel topFilterModel = (TopFilterModel) o;
                if (topFilterModel.flag.equals("支付方式")) {
                    getPaymentData(topFilterModel);
                }
                return;
            }

            if (s.equals("日期")) {
                // Only the label is stored here; loadPurchaserBalances turns it into begin and end
                // dates.
                mSelectDateType = (String) o;
            } else if (s.equals("自定义时间")) {
                String item = (String) o;
                // A custom range arrives as "begin|end"; the label set just below matches no case
                // in loadPurchaserBalances, so these two dates are kept as they are.
                String[] dtFilterItem = item.split("\\|");
                mRequestModel.beginDate = dtFilterItem[0];
                mRequestModel.endDate = dtFilterItem[1];
                //自定义日期的时候选择项目为自定义
                mSelectDateType = "自定义时间";
            } else if (s.equals("支付类型")) {
                ArrayList<String> arrayList = (ArrayList<String>) o;
                // Starts a new list for the active mode, so each choice replaces the earlier
                // pay-type filter.
                if (mPutIsCustomer) {
                    mRequestModel.types = new ArrayList<>();
                } else {
                    mRequestModel.payTypes = new ArrayList<>();
                }

                // A null value leaves the new list empty.
                if (arrayList != null) {
                    for (String item : arrayList) {
                        // Purchaser mode maps labels to types codes 1, 2, 3, 8 and 4; supplier
                        // mode maps recharge, withdrawal and settle to payTypes codes 1, 2 and 3,
                        // and its option list has no order items.
                        if (item.equals("订单支付")) {
                            mRequestModel.types.add(1);
                        } else if (item.equals("订单退款")) {
                            mRequestModel.types.add(2);
                        } else if (item.equals("账户充值")) {
                            if (mPutIsCustomer) {
                                mRequestModel.types.add(3);
                            } else {
                                mRequestModel.payTypes.add(1);
                            }
                        } else if (item.equals("账户提现")) {
                            if (mPutIsCustomer) {
                                mRequestModel.types.add(8);
                            } else {
                                mRequestModel.payTypes.add(2);
                            }
                        } else if (item.equals("清账")) {
                            if (mPutIsCustomer) {
                                mRequestModel.types.add(4);
                            } else {
                                mRequestModel.payTypes.add(3);
                            }
                        }
                    }
                }
            } else if (s.equals("支付方式")) {
                mRequestModel.payments = (ArrayList<String>) o;
            } else if (s.equals("状态")) {
                mRequestModel.statussChange((String) o);
            }
            // Every filter change restarts at page one so the list is replaced rather than
            // appended to.
            mRequestModel.pageIndex = 1;
            loadPurchaserBalances();
        });
    }

    /**
     * Recharge, withdrawal and settle appear in both modes; order payment and refund only in
     * purchaser mode, which is why mPutIsCustomer must be set first.
     */
    ArrayList<String> getPayTypeArray() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("账户充值");
        arrayList.add("账户提现");
        if (mPutIsCustomer) {
            arrayList.add("订单支付");
            arrayList.add("订单退款");
        }
        arrayList.add("清账");
        return arrayList;
    }

    private void loadPurchaserBalances() {
        showProgress();

        // Preset labels become day offsets from today: "近7天" gives -6 to 0, seven days counting
        // today, and "近30天" gives -29 to 0. Any other label leaves the dates already in the
        // request model.
        switch (mSelectDateType) {
            case "今天":
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                break;

            case "昨天":
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                break;

            case "近7天":
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                break;

            case "近30天":
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                break;
        }

        (mPutIsCustomer ? FundApi.getPurchaserBalances(mRequestModel) : PayApi.getSupplierPayRecord(mRequestModel))
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(items -> {
                    dismissProgress();
                    mRefreshLayout.closeHeaderOrFooter();

                    // Page one replaces the whole list; later pages append and notify only the new
                    // range, e.g. 20 rows shown plus 20 received inserts positions 20 to 39.
                    if (mRequestModel.pageIndex == 1) {
                        mShowBalanceList.clear();
                        mShowBalanceList.addAll(items);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        int beginIndex = mShowBalanceList.size();
                        mShowBalanceList.addAll(items);
                        mRecyclerView.getAdapter().notifyItemRangeInserted(beginIndex, items.size());
                        mRecyclerView.getAdapter().notifyItemRangeChanged(beginIndex, items.size());
                    }

                    // Load-more stays on only when a full page came back: with a page size of 20,
                    // 20 rows keep it on and 13 rows turn it off.
                    mRefreshLayout.setEnableLoadMore(items.size() == mRequestModel.pageSize);
                }, e -> {
                    dismissProgress();
                    DFIosStyleHint.showIKnow(getSupportFragmentManager(), e.getMessage());
                    mRefreshLayout.closeHeaderOrFooter();
                    // Undoes the load-more increment so the failed page is requested again next
                    // time; page one is left as is.
                    if (mRequestModel.pageIndex != 1) {
                        mRequestModel.pageIndex--;
                    }
                });
    }

    /**
     * Fills the payment-method filter with names from the server, then opens it; an empty or
     * missing list shows a toast instead.
     */
    private void getPaymentData(final TopFilterModel topFilterModel) {
        showProgress();

        UserApi.getPayment(UserInfoManager.getUId())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(paymentResponse -> {
                    dismissProgress();
                    // The same response also updates the stored only-use-arrears setting.
                    UserConfigManager.updateIsOnlyUseArrears(paymentResponse.isOnlyUseArrears);
                    List<PaymentModel> items = paymentResponse.items;

                    // A new list is built each time, so repeated fetches do not duplicate names.
                    topFilterModel.itemArray = new ArrayList<>();
                    if (items != null) {
                        for (PaymentModel paymentModel : items) {
                            topFilterModel.itemArray.add(paymentModel.getName());
                        }
                    }

                    dismissProgress();
                    if (items != null && items.size() > 0) {
                        mTopFilterView.bindItemDataAndShow(topFilterModel);
                    } else {
                        showToast("无支付方式数据");
                    }
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }

}
