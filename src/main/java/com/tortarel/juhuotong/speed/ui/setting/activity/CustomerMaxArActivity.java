/*
 * Lists customer levels with each level's maximum receivable amount and opens the edit screen for
 * a level when its row is tapped. The list is loaded after the view is laid out and loaded again
 * whenever the edit screen returns OK. The adapter is built over `mCustomerLevelList`, so
 * reloading fills that list in place and then notifies the adapter.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户欠款额度设置
 */

public class CustomerMaxArActivity extends BaseActivity {
    /**
     * The request code a calling fragment uses to recognise this screen's result.
     */
    public static final int REQUEST_CODE = 10019;
    /**
     * Shared directly with the adapter, so it is cleared and refilled rather than replaced.
     */
    private final List<CustomLevelMsg> mCustomerLevelList = new ArrayList<>();
    private RecyclerView mRv;

    public static void startActivityForResult(Fragment fragment) {
        // Checks the menu permission first and, when the check fails, opens nothing.
        if (!MenuConfigManager.isMenuPermissions(fragment.getChildFragmentManager(), "@更多-客户管理-设置客户等级欠款额度")) return;
        Intent intent = new Intent(fragment.getActivity(), CustomerMaxArActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_max_ar_set);
        initView();
        // Posting delays the first load until the RecyclerView's queued work runs, after
        // `onCreate` returns.
        mRv.post(this::getCustomerLevels);
    }

    private void initView() {
        initTitleLayout("客户等级欠款额度");
        mRv = findViewById(R.id.rv);
        mRv.setAdapter(new BaseRecyclerViewAdapter<CustomLevelMsg>(R.layout.appm_item_customer_max_ar_set, mCustomerLevelList) {
            @Override
            public void convert(BaseViewHolder holder, CustomLevelMsg customLevelMsg, int position) {
                ((TextView) holder.getView(R.id.tv_item)).setText(customLevelMsg.getLevel() + "级客户最大欠款额度");
                ((TextView) holder.getView(R.id.tv_sub_item)).setText(StringEKt.formatNumberPrice(customLevelMsg.getMaxAr()));
                // Passes the level object to the edit screen, which reports back through
                // `onActivityResult`.
                holder.itemView.setOnClickListener(v -> CustomerMaxArSetActivity.startActivityForResult(CustomerMaxArActivity.this, customLevelMsg));
            }
        });
    }

    /**
     * 获取客户等级
     */
    private void getCustomerLevels() {
        showProgress();
        CustomerApi.getCustomerLevels()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                    mCustomerLevelList.clear();
                    mCustomerLevelList.addAll(data);
                    dismissProgress();
                    // Guards against the view or adapter being gone by the time the response
                    // arrives.
                    if (mRv == null || mRv.getAdapter() == null) return;
                    mRv.getAdapter().notifyDataSetChanged();
                }, throwable -> {
                    JhtDialog.showError(this, throwable.getMessage());
                    dismissProgress();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            getCustomerLevels();
        }
        // Marks this screen OK after any returned result, even a cancelled one, so the caller is
        // told settings may have changed.
        setResult(Activity.RESULT_OK);
    }

}
