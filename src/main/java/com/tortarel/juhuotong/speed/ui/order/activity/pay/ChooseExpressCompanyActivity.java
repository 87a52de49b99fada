/*
 * Lets the user pick one logistics company from a searchable list and hands it back to the caller
 * as an activity result. The static entry points either forward a caller-supplied list straight to
 * the screen or, when none is given, load the list from SaleOrderApi and then launch with
 * REQUEST_CODE. The list travels in the "companyList" intent extra. onCreate reads it into
 * mExpressCompanyList, which stays the unfiltered source while the search box swaps filtered
 * copies into the adapter. Tapping a row returns that model under RESULT_KEY with RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.adapter.ChooseExpressCompanyAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 选择快递公司页面
 */
public class ChooseExpressCompanyActivity extends BaseActivity {

    //选择物流回传code
    public static int REQUEST_CODE = 106;
    //返回数据key
    public static String RESULT_KEY = "expressCompany";

    private EditText mSearchEdit;
    private RecyclerView mRecyclerView;

    private ChooseExpressCompanyAdapter mAdapter;

    //快递公司数据
    private ArrayList<LogisticsCompanyModel> mExpressCompanyList;

    /**
     * 请求快递数据并起快递选择页面
     */
    public static void startActivityForResult(Object context) {
        // Passing null forces the network-loading path of the overload below.
        startActivityForResult(context, null);
    }

    /**
     * 传入外部快递数据 并起快递选择页面
     */
    public static void startActivityForResult(Object context, ArrayList<LogisticsCompanyModel> companyList) {
        // A non-empty supplied list skips the network call; null or an empty list falls through to
        // loading from the server.
        if (companyList != null && !companyList.isEmpty()) {
            gotoActivity(context, null, companyList);
            return;
        }

        // The loading dialog is started on whatever activity is current, which may not be the
        // caller, so each exit path below stops it again.
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        LifecycleOwner lifecycleOwner = null;
        if (context instanceof BaseActivity) {
            lifecycleOwner = (BaseActivity) context;
        } else if (context instanceof Fragment) {
            // A fragment supplies its view lifecycle owner, so its view must exist at this point,
            // and the subscription is disposed when that view is destroyed.
            lifecycleOwner = ((Fragment) context).getViewLifecycleOwner();
        }else {
            DialogJst.stopLoading();
            ToastUtil.getInstance().showToast("传递上下文错误 请重试");
            return;
        }

        // Results arrive on the main thread because the callbacks show toasts and start an
        // activity; AutoDispose ties the subscription to lifecycleOwner so it is dropped if the
        // caller goes away first.
        SaleOrderApi.getLogisticsCompanys().
                observeOn(AndroidSchedulers.mainThread()).
                to(RxJavaCompose.getAutoDispose(lifecycleOwner))
                .subscribe(companyModels -> {
                            DialogJst.stopLoading();
                            // An empty server list only shows a toast and never opens the picker,
                            // since there would be nothing to choose.
                            if (companyModels.isEmpty()) {
                                ToastUtil.getInstance().showToast("快递公司为空，请去电脑端设置");
                                return;
                            }
                            gotoActivity(context, null, companyModels);
                        },
                        error -> {
                            DialogJst.stopLoading();
                            ToastUtil.getInstance().showToast(error.getMessage());
                        }
                );
    }

    /**
     * 跳转快递选择页面
     */
    private static void gotoActivity(Object context, LogisticsCompanyModel candidate, ArrayList<LogisticsCompanyModel> companyList) {
        // The candidate argument is not read. Only a BaseActivity or Fragment can launch; any
        // other context just shows a toast.
        Intent intent = null;
        if (context instanceof BaseActivity) {
            intent = new Intent((BaseActivity) context, ChooseExpressCompanyActivity.class);
        }else if (context instanceof Fragment) {
            intent = new Intent(((Fragment) context).getContext() , ChooseExpressCompanyActivity.class);
        }else {
            ToastUtil.getInstance().showToast("传递上下文错误 请重试");
            return;
        }

        // The ArrayList goes in as a Serializable extra, which initView casts back.
        intent.putExtra("companyList", companyList);
        // The result is routed back to whichever of the two started the intent, so that caller's
        // onActivityResult must check REQUEST_CODE and read RESULT_KEY.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResult(intent, REQUEST_CODE);
        }else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_express_company);
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("选择快递");
        mSearchEdit = findViewById(R.id.ed_search);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The unchecked cast relies on the extra having been set by gotoActivity. This reference
        // is kept as the full list that every search filters from.
        mExpressCompanyList = (ArrayList<LogisticsCompanyModel>) getIntent().getSerializableExtra("companyList");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChooseExpressCompanyAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mExpressCompanyList);
    }

    private void initListener() {
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<LogisticsCompanyModel> data = mAdapter.getData();
            // Positions index the adapter's current, possibly filtered, data, so a click outside
            // that range is ignored.
            if (position <= -1 || position >= data.size()) {
                return;
            }
            LogisticsCompanyModel logisticsCompanyModel = data.get(position);
            //点击选择快递公司后返回上一页面
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY, logisticsCompanyModel);
            // putExtra accepts the model directly, so it must be Serializable or Parcelable for
            // the caller to read it back.
            ChooseExpressCompanyActivity.this.setResult(RESULT_OK, intent);
            finish();
        });

        mSearchEdit.addTextChangedListener(new FloatTextWatcher(40, 40) {
            @Override
            public void afterTextChanged(Editable s) {
                // The query is lower-cased so that, with the lower-cased names in findTarget,
                // matching ignores case.
                super.afterTextChanged(s);
                String editString = mSearchEdit.getText().toString().toLowerCase();
                // An empty query restores the full list instead of filtering it.
                if (StringUtil.isEmpty(editString)) {
                    mAdapter.setNewData(mExpressCompanyList);
                    return;
                }
                List<LogisticsCompanyModel> targetArray = findTarget(mExpressCompanyList, editString);
                mAdapter.setNewData(targetArray);
            }
        });
    }

    /**
     * Builds a new list, in the original order, of the items whose name matches the query;
     * originArr itself is left unchanged.
     */
    private List<LogisticsCompanyModel> findTarget(List<LogisticsCompanyModel> originArr, String target) {
        List<LogisticsCompanyModel> targetArr = new ArrayList<>();
        for (LogisticsCompanyModel item : originArr) {
            // A null company name becomes an empty string, which the plain substring test cannot
            // match for a non-empty query.
            String itemName = item.logisticsCompany != null ? item.logisticsCompany.toLowerCase() : "";
            // An item matches if the query appears in the name itself, in PinYinCodeUtil.getPinYin
            // or getPinYinHeadChar of the name, or if the pinyin of the name contains the pinyin
            // of the query. An item is added once even when several tests match.
            if (itemName.contains(target)
                    || PinYinCodeUtil.getPinYin(itemName).contains(target)
                    || PinYinCodeUtil.getPinYinHeadChar(itemName).contains(target)
                    || PinYinCodeUtil.getPinYin(itemName).contains(PinYinCodeUtil.getPinYin(target))) {
                targetArr.add(item);
            }
        }
        return targetArr;
    }

}
