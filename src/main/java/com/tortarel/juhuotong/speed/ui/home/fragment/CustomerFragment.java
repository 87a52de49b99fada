/*
 * Shows suppliers grouped under upper-case pinyin initials with a side letter index, plus a count
 * of suppliers with a nonzero balance and the total owed, and supports keyword search, status and
 * debt filters and alternative sort orders. onLazyLoad first shows a list cached as JSON in shared
 * preferences, then getSupplierList fetches from the network, fills each supplier's flag and py,
 * sorts, stores the result in mAllCustomerList and rewrites the cache. Both initData and doSearch
 * run getFilterData off the main thread (filter, then keyword search, then totals, then optional
 * sort, then adapter rows) and post the results to the UI thread. Writes to mAllCustomerList
 * synchronize on the fragment instance, and initView must have run before onLazyLoad or
 * initListener because they use its views and adapter.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect;
import com.tortarel.jht.midappfeaturesmodule.model.response.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.CustomerFilterModel;
import com.tortarel.juhuotong.speed.model.GroupItem;
import com.tortarel.juhuotong.speed.ui.home.adapter.CustomerListAdapter;
import com.tortarel.juhuotong.speed.ui.supplier.SupplierClearAccountListActivity;
import com.tortarel.juhuotong.speed.ui.supplier.SupplierDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

@Deprecated
public class CustomerFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private CustomerListAdapter mAdapter;
    private LetterIndexView mLetterIndexView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTvDebtUser, mTvSumDebt;
    private TextView hintText;//字母提示
    /**
     * Starts as the initial filter from getDrpInitFilterModel and is replaced only when doSearch
     * receives a non-null filter; its statuArray and oweStatuArray drive getFilterCustomerList.
     */
    private CustomerFilterModel mFilterModel =CustomerFilterModel.getDrpInitFilterModel();
    /**
     * Total of ap over the currently filtered and searched list, written by getFilterData on a
     * worker thread and formatted on the UI thread.
     */
    private String sumDept = "0";
    /**
     * Number of suppliers in the filtered list whose ap parses to a nonzero value.
     */
    private int count = 0; //记录未结清供应商数量
    /**
     * Current search keyword; an empty value means no keyword filtering.
     */
    private String mKey = "";
    /**
     * DEFAULT yields letter groups with the side index; any other value yields a flat list ordered
     * by sortList.
     */
    private CustomerSortEnum mSortEnum = CustomerSortEnum.DEFAULT;//排序
    /**
     * Full supplier list in flag-then-name order, from the cache or the network; stays null until
     * one of them arrives.
     */
    private List<SupplierModel> mAllCustomerList;

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The cached JSON is written by getSupplierList, so when present it is shown at once while
        // the network request is still running.
        String drpListStr = JustSP.getInstance().getJustSetting(AbstractSP.KEY_SUPPLIER_LIST);
        if (!StringUtil.isEmpty(drpListStr)) {
            mRefreshLayout.setRefreshing(true);
            showProgress();
            // Marks the adapter as showing cached data; the network response resets this flag to
            // false.
            mAdapter.setFirstLoad(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<SupplierModel> cachedList = JSON.parseArray(drpListStr, SupplierModel.class);
                    // The check and the assignment share the lock with the write in
                    // getSupplierList, so a network result that landed first is not overwritten by
                    // older cached data.
                    synchronized (CustomerFragment.this) {
                        if (mAllCustomerList != null) return;
                        mAllCustomerList = cachedList;
                    }
                    initData();
                }
            }).start();
        }
        // The network fetch runs whether or not a cache existed.
        getSupplierList();
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_customer;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);//声明RecyclerView
        mRecyclerView.setLayoutManager(new TopLayoutManager(getActivity()));//设置布局管理器
        // The adapter starts with the current sort mode; doSearch later pushes changes through
        // setSortEnum.
        mAdapter = new CustomerListAdapter(false,mSortEnum);//初始化Adapter
        mAdapter.bindToRecyclerView(mRecyclerView);//绑定Adapter
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);
        mRefreshLayout = view.findViewById(R.id.refreshlayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue_text);
        mTvDebtUser = view.findViewById(R.id.tv_debt_user);
        mTvSumDebt = view.findViewById(R.id.tv_sum_debt);
        hintText = view.findViewById(R.id.tv_hint);//滚动字母提示文本
        mLetterIndexView = view.findViewById(R.id.letter); //字母索引控件
    }

    @Override
    protected void initListener() {
        //adapter item内部控件点击监听
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //查询到的数据
            List<GroupItem> list = mAdapter.getData();
            //确保没有数据越界的问题
            if (position < list.size()) {
                //取出SupplierModel，他包含这整个item的数据对象模型
                SupplierModel supplierModel = (SupplierModel) list.get(position).getData();
                // The content area opens the detail screen, btn_billing opens the statement date
                // picker, and any other child view is handled as the clear-account action.
                if (view.getId() == R.id.layout_content) {
                    SupplierDetailActivity.startActivity(this, supplierModel.supplierId);
                } else if (view.getId() == R.id.btn_billing) {
                    //弹出对账单日期选择
                    showDatePickerWindow(supplierModel);
                }else {
                    //查看是否有供应商清帐权限
                    if(MenuConfigManager.isMenuPermissions(getChildFragmentManager(),"@更多-客户管理-供应商清账")){
                        // Even with the clear-account permission, this setting shows a toast
                        // instead of opening the clear-account screen.
                        if(UserConfigManager.getIsOnlyUseArrears()){
                            showToast("请绑定支付方式后再清账！");
                        }else {
                            SupplierClearAccountListActivity.startActivity(this, supplierModel.supplierId,supplierModel.name);
                        }
                    }
                }
            }
        });


        //刷新监听
        mRefreshLayout.setOnRefreshListener(() -> {
            getSupplierList();
        });

        //侧边字母索引控制监听
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String s) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(s);//显示中间提示字母
                List<GroupItem> list = mAdapter.getData();
                for (GroupItem obj : list) {
                    // Type 0 rows are group headers whose data is the letter string, so only
                    // headers can match the touched letter, ignoring case.
                    if (obj.getItemType() == 0 && s.equalsIgnoreCase(((String) obj.getData()))) {
                        //找到相应的索引然后跳转到相应的位置
                        int index = list.indexOf(obj);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        // Offset 0 puts the matched header at the top of the list.
                        layoutManager.scrollToPositionWithOffset(index, 0);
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

    //选择对账单日期
    private void showDatePickerWindow(SupplierModel obj) {
        // Passes an offset of -1 to DateUtil's month-first-day and month-end-day helpers to preset
        // the range; the left button resets the dates and the right button opens the statement.
        DFDateSelect.show(getActivity().getSupportFragmentManager(), "选择对账单日期", DateUtil.getNextMonthFirstDay(DateUtil.YMD,-1), DateUtil.getNextMonthEndDay(DateUtil.YMD,-1), false, "重置", "生成对账单",new DFDateSelect.Callback() {
            @Override
            public boolean leftClick(DFDateSelect dialogFragment) {
                dialogFragment.initDate();
                return false;
            }

            @Override
            public boolean rightClick(String start, String end) {
                //跳转h5页面,生成对账单
                String url = "/jht/h5/supplier/statement.html?drp_co_id=" + obj.supplierId + "&co_name=" + Uri.encode(obj.name) + "&begin_date=" + start + "&end_date=" + end + "&color=036dff";
                Intent intent = new Intent(getActivity(), JstWebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("color","#036dff");
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Acts only when flag is null or empty: flag becomes the upper-cased pinyin initial of the
     * name's first character, or stays empty when the name is empty.
     */
    private void initFlag(SupplierModel obj) {
        if (StringUtil.isEmpty(obj.flag)) {
            obj.flag = "";
            if (StringUtil.isNotEmpty(obj.name)) {
                obj.flag = PinYinCodeUtil.getPinYinHeadChar(obj.name.substring(0, 1)).toUpperCase();
            }
        }
    }

    /**
     * 获取供应商列表，在子线程中生成拼音、排序并缓存
     */
    public void getSupplierList() {
        CustomerApi.getSupplierList(new OkHttpCallback<ArrayList<SupplierModel>>() {
            @Override
            public void onResponse(int code,ArrayList<SupplierModel> list, int id) {
                // Real data has arrived, so the refresh state is no longer tied to the cached
                // first load.
                mAdapter.setFirstLoad(false);
                // Pinyin generation and sorting run off the main thread because they touch every
                // supplier.
                new Thread(() -> {
                    //补全flag并生成名称拼音
                    for (SupplierModel obj : list) {
                        // py holds the pinyin of the whole name and is one of the fields keyword
                        // search matches against.
                        if (obj.flag == null) {
                            initFlag(obj);
                        }
                        String name = obj.name == null ? "" : obj.name;
                        obj.py = PinYinCodeUtil.getPinYin(name);
                    }
                    //排序
                    Collections.sort(list, (source, item) -> {
                        if (source.flag == null) {
                            initFlag(source);
                        }
                        if (item.flag == null) {
                            initFlag(item);
                        }
                        // flag was filled by initFlag for every element before sorting, so these
                        // checks rarely run; suppliers with an empty flag sort ahead of all lettered
                        // groups, and a null name on an equal flag is compared as empty.
                        if (source.flag.equals(item.flag)) {
                            //相同字母首拼，进行名字排序
                            return (source.name == null ? "" : source.name).toUpperCase().compareTo((item.name == null ? "" : item.name).toUpperCase());
                        } else {
                            return source.flag.toUpperCase().compareTo(item.flag.toUpperCase());
                        }
                    });
                    //更新所有数据，并缓存
                    synchronized (CustomerFragment.this) {
                        mAllCustomerList = list;
                    }
                    // The cached JSON already carries flag and py and is sorted, so the next
                    // onLazyLoad can display it without recomputing.
                    JustSP.getInstance().addJustSetting(AbstractSP.KEY_SUPPLIER_LIST, JSON.toJSONString(list));
                    // initData is called from this worker thread; it posts its UI work itself.
                    initData();
                }).start();
            }

            @Override
            public void onError( int code, String error, int id, OkHttpRequest request) {
                // The error path leaves mAllCustomerList untouched, so any list already on screen
                // stays visible.
                super.onError(code,error,id, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), error);
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 方法名：initData
     * 功    能：查询展示数据
     */
    private void initData() {
        // Runs on the calling worker thread and updates sumDept and count before the UI lambda
        // reads them.
        List<GroupItem> list = getFilterData();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    // Formatting errors are swallowed so the list below is still updated;
                    // dept_text is filled with a label and a value.
                    mTvDebtUser.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "未结清供应商数:\t", String.valueOf(count))));
                    // A total that parses to zero shows the literal ¥0.00; any other total goes
                    // through CurrencyUtil formatting.
                    mTvSumDebt.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "累计欠款额:\t", (StringUtil.toFloat(sumDept) == 0 ? "¥0.00" : CurrencyUtil.getCurrencyFormat(sumDept)))));
                }catch (Exception e){}

                //设置数据
                mAdapter.setNewData(list);
                //取消刷新动画
                if (!mAdapter.getIsFirtsLoad()) {
                    mRefreshLayout.setRefreshing(false);
                }
                // The progress mask and the refresh animation are cleared after the new rows are
                // set.
                dismissProgress();//消除遮罩
                mRefreshLayout.setRefreshing(false);//消除刷新动画
            });
        }
    }

    //从供应商列表中把所有flag标志拿出来，用于设置分组标题和侧边字母导航
    private ArrayList<String> getFlagList(List<SupplierModel> list) {
        // Letters keep first-seen order, so on the flag-sorted list flags A, A, B, D give [A, B,
        // D].
        ArrayList<String> flagList = new ArrayList<>();
        //遍历找出所有flag，剔除重复数据
        for (SupplierModel obj : list) {
            // Empty flags are skipped, so in DEFAULT mode suppliers without a flag belong to no
            // group and produce no row.
            if (!StringUtil.isEmpty(obj.flag) && !flagList.contains(obj.flag.toUpperCase()))
                flagList.add(obj.flag.toUpperCase());
        }
        //将其设置到侧边字母导航栏中
        String[] array = new String[flagList.size()];
        for (int i = 0; i < flagList.size(); i++) {
            array[i] = flagList.get(i);
        }
        // getFlagList is called from worker threads, so the index view is updated on the UI
        // thread.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                mLetterIndexView.setVisibility(View.VISIBLE);
                mLetterIndexView.setLetters(array);
                mLetterIndexView.invalidate();
            });
        }

        return flagList;
    }

    /**
     * 方法名：doSearch
     * 功    能：查询、排序、过滤后新值
     * 参    数：@param keyWord
     * 参    数：@param sortType
     * 参    数：@param filterArray
     * 返回值 ：void
     */
    public void doSearch(final String keyWord, final CustomerSortEnum sortType, CustomerFilterModel filterArray) {
        // The progress mask is shown only when the keyword is unchanged, for example when only the
        // sort or filter changes.
        if (mKey.equals(keyWord)) {
            showProgress();
        }
        mKey = keyWord;
        // A null sort mode or filter keeps the previous one.
        if (sortType != null) {
            mSortEnum = sortType;
            if (mAdapter != null) mAdapter.setSortEnum(mSortEnum);
        }
        if (filterArray != null) mFilterModel = filterArray;
        //筛选数据
        new Thread(() -> {
            List<GroupItem> list = getFilterData();
            FragmentActivity activity = getActivity();
            Timber.d(count + "<=======>" + sumDept);
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    mTvDebtUser.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "未结清供应商数:\t", String.valueOf(count))));
                    mTvSumDebt.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "累计欠款额:\t", (StringUtil.toFloat(sumDept) == 0 ? "¥0.00" : CurrencyUtil.getCurrencyFormat(sumDept)))));
                    mAdapter.setNewData(list);
                    // The letter index is shown only in DEFAULT mode, the only mode that has group
                    // headers to jump to.
                    mLetterIndexView.setVisibility(mSortEnum == CustomerSortEnum.DEFAULT ? View.VISIBLE : View.GONE);
                    dismissProgress();
                });
            }
        }).start();

    }

    //过滤、搜索、统计并排序
    private List<GroupItem> getFilterData() {
        //过滤
        List<SupplierModel> list = getFilterCustomerList();
        //根据关键字搜索
        list = getKeySearchList(mKey, (ArrayList<SupplierModel>) list);
        //统计
        String sum = "0";
        // The sum is built with CurrencyUtil.addBigDecimal on the raw ap strings, while the
        // nonzero test uses the float parse; ap values 10.5, -3 and 0 give a total count of 2.
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            float ap = StringUtil.toFloat(list.get(i).ap);
            sum = CurrencyUtil.addBigDecimal(sum,list.get(i).ap);
            if (ap != 0) total++;
        }
        // Written on a worker thread and read later by the UI-thread lambdas in initData and
        // doSearch.
        sumDept = sum;
        count = total;
        //排序
        if (mSortEnum != CustomerSortEnum.DEFAULT) sortList(mSortEnum, (ArrayList<SupplierModel>) list);
        //设置适配器对象
        return getAdapterData((ArrayList<SupplierModel>) list);
    }

    //根据过滤条件筛选出相应的结果数据
    private List<SupplierModel> getFilterCustomerList() {
        // Returns an empty list while mAllCustomerList is still null.
        List<SupplierModel> result = new ArrayList<>();
        List<SupplierModel> list = new ArrayList<>();
        if (mAllCustomerList != null) {
            list.addAll(mAllCustomerList);
            result = new ArrayList<>();
            for (SupplierModel obj : mAllCustomerList) {
                //是否有指定状态
                if (!mFilterModel.statuArray.isEmpty() && !mFilterModel.statuArray.contains((obj.enabled + "").toLowerCase()) && mAllCustomerList.contains(obj)){
                    continue;
                }

                //是否跟指定的欠款状态一致
                if (!mFilterModel.oweStatuArray.isEmpty()) {
                    // Codes in oweStatuArray: "0" keeps ap equal to 0, "1" keeps ap below 0, "-1"
                    // keeps ap above 0; with ["1"], ap 5 is dropped and ap -2 is kept.
                    float ap = StringUtil.toFloat(obj.ap);
                    if (ap == 0 && !mFilterModel.oweStatuArray.contains("0")){

                        continue;
                    } else if (ap < 0 && !mFilterModel.oweStatuArray.contains("1")){

                        continue;
                    } else if (ap > 0 && !mFilterModel.oweStatuArray.contains("-1") && mAllCustomerList.contains(obj)){

                        continue;
                    }
                }
                result.add(obj);
            }
        }
        return result;
    }

    //按关键字搜索
    private ArrayList<SupplierModel> getKeySearchList(String key, ArrayList<SupplierModel> list) {
        ArrayList<SupplierModel> keyResult = new ArrayList<>();
        if (list != null) {
            // An empty key returns the given list itself, and a null list yields an empty result.
            if (StringUtil.isEmpty(key)) return list;//不是搜索时，直接返回原始数据
            for (SupplierModel obj : list) {
                // A supplier matches if its name, py or mnemonic contains the key in any letter
                // case.
                if (contains(obj.name, key) || contains(obj.py, key) || contains(obj.mnemonic, key)) {
                    keyResult.add(obj);
                }
            }
        }
        return keyResult;
    }

    //忽略大小写判断是否包含关键字
    private boolean contains(String source, String key) {
        if (source == null) return false;
        if (key == null) return false;
        return source.toLowerCase().contains(key.toLowerCase());
    }

    //排序
    private void sortList(CustomerSortEnum sortEnum, ArrayList<SupplierModel> result) {
        switch (sortEnum) {
            case AMOUNT_UP:
                Collections.sort(result, (source, item) -> {
                    // The float difference is mapped to -1, 0 or 1 instead of cast to int, so 0.5
                    // minus 0.2 orders as 1 rather than truncating to 0.
                    float span = StringUtil.toFloat(source.ap) - StringUtil.toFloat(item.ap);
                    return span > 0 ? 1 : span < 0 ? -1 : 0;
                });
                break;
            case AMOUNT_DOWN:
                Collections.sort(result, (source, item) -> {
                    // Operands are swapped to give descending order by ap.
                    float span = StringUtil.toFloat(item.ap) - StringUtil.toFloat(source.ap);
                    return span > 0 ? 1 : span < 0 ? -1 : 0;
                });
                break;
            case DATE_UP:
            case DATE_DOWN:
                // Both date orders compare supplierId values, ascending for DATE_UP and reversed
                // for DATE_DOWN.
                Collections.sort(result, (source, item) -> {
                    if (sortEnum == CustomerSortEnum.DATE_UP) {
                        return source.supplierId.compareTo(item.supplierId);
                    } else {
                        return item.supplierId.compareTo(source.supplierId);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * In DEFAULT mode each letter adds a type 0 header followed by its type 1 suppliers, scanning
     * the whole list once per letter; other modes give only type 1 rows in list order.
     */
    private List<GroupItem> getAdapterData(List<SupplierModel> list) {
        ArrayList<GroupItem> data = new ArrayList<>();
        if (mSortEnum == CustomerSortEnum.DEFAULT) {
            ArrayList<String> flagList = getFlagList(list);//数据结构：如AD等首拼
            //按首拼分组，每组先加标题项，再加对应的供应商
            for (String flag : flagList) {
                GroupItem groupItem = new GroupItem();
                groupItem.setData(flag);
                groupItem.setType(0);
                data.add(groupItem);
                //遍历数据找到对应的首拼额数据
                for (int i = 0; i < list.size(); i++) {
                    SupplierModel supplierModel = list.get(i);
                    if (!StringUtil.isEmpty(supplierModel.flag) && supplierModel.flag.equalsIgnoreCase(flag)) {
                        GroupItem item = new GroupItem();
                        item.setData(supplierModel);
                        item.setType(1);
                        data.add(item);
                    }
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                SupplierModel supplierModel = list.get(i);
                GroupItem item = new GroupItem();
                item.setData(supplierModel);
                item.setType(1);
                data.add(item);
            }
        }
        //添加最后一条数据
        GroupItem item = new GroupItem();
        // A type 0 row with empty data is always appended last, in every mode, so the adapter data
        // is never empty.
        item.setData("");
        item.setType(0);
        data.add(item);

        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK returning to this fragment reloads the supplier list from the network.
        if (resultCode == Activity.RESULT_OK) {
            getSupplierList();
        }
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Exposes the current sort mode; together with getmKey and getmFilterModel this lets callers
     * read the search state used by doSearch.
     */
    public CustomerSortEnum getmSortEnum() {
        return mSortEnum;
    }

    public String getmKey() {
        return mKey;
    }

    public CustomerFilterModel getmFilterModel() {
        return mFilterModel;
    }

}
