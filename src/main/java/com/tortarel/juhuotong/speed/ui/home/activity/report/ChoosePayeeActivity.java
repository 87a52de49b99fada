/*
 * Lets the user pick payees from the full user list and returns them to the caller. A previously
 * chosen PayeeModel list arrives in the "selectedModels" extra; after users load, each user whose
 * id equals a PayeeModel's creator is pre-marked. The search box filters the list by name, full
 * pinyin or pinyin initials. Tapping an item child toggles that user's isSelected flag, and
 * mSelectedModels is then rebuilt from mAllModels, which serves as the one source of selection
 * state. Commit returns the rebuilt list only if it is non-empty.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.PayeeAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.report.PayeeModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:选择收款人
 */
public class ChoosePayeeActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PayeeAdapter mAdapter;
    private TextView mQtyText;

    private TextView mCommitBtn;
    private EditText mSearchEdit;
    /**
     * Derived from the isSelected flags in mAllModels by caculateQty. Before users load, it holds
     * the list passed in by the caller.
     */
    private ArrayList<PayeeModel> mSelectedModels = new ArrayList<>();
    /**
     * Replaced wholesale by the server response, which may be null, so readers must check for
     * null.
     */
    private ArrayList<UserModel> mAllModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payee);
        initView();
        initListener();
        getUserList();
    }

    private void initView() {
        initTitleLayout("选择收款人");
        // The cast is unchecked, and the value is null when the caller passed no extra.
        mSelectedModels = (ArrayList<PayeeModel>) getIntent().getSerializableExtra("selectedModels");
        if (mSelectedModels == null) mSelectedModels = new ArrayList<>();
        mQtyText = (TextView) findViewById(R.id.tv_qty);
        mCommitBtn = (TextView) findViewById(R.id.btn_commit);
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PayeeAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    private void initListener() {
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mAllModels == null) return;
                String keyword = mSearchEdit.getText().toString();
                ArrayList<UserModel> selectedModels = new ArrayList<>();
                if (!StringUtil.isEmpty(keyword)) {
                    for (UserModel userModel : mAllModels) {
                        // The direct name check uses the keyword as typed, while both pinyin
                        // checks use it lowercased. For example, typing "ZS" is tried as "ZS"
                        // against the name and as "zs" against the pinyin forms.
                        if (userModel.name.contains(keyword) || PinYinCodeUtil.getPinYin(userModel.name).contains(keyword.toLowerCase())
                                || PinYinCodeUtil.getPinYinHeadChar(userModel.name).contains(keyword.toLowerCase())) {
                            selectedModels.add(userModel);
                        }
                    }
                } else {
                    // The filtered list and this list hold the same UserModel instances, so a
                    // toggle made while filtered also changes the flag in mAllModels.
                    selectedModels = mAllModels;
                }
                mAdapter.setNewData(selectedModels);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes the adapter's current, possibly filtered, data rather than
                // mAllModels. The bounds check ignores positions outside that data.
                List<UserModel> list = mAdapter.getData();
                if (list != null && position < list.size()) {
                    UserModel model = list.get(position);
                    model.isSelected = !model.isSelected;
                }
                // Recounts even when nothing was toggled, which keeps the counter in sync with the
                // flags.
                caculateQty();
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedModels.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("selectedModels", mSelectedModels);
                    ChoosePayeeActivity.this.setResult(RESULT_OK, intent);
                    ChoosePayeeActivity.this.finish();
                } else {
                    showToast("请至少选择一个收款人");
                }
            }
        });
    }

    /**
     * Scans all users, not only the visible ones, so selections hidden by the current search are
     * still counted and returned.
     */
    private void caculateQty() {
        mSelectedModels.clear();
        for (UserModel userModel : mAllModels) {
            if (userModel.isSelected) {
                mSelectedModels.add(new PayeeModel(userModel.name, userModel.id));
            }
        }
        mQtyText.setText(mSelectedModels.size() + "");
    }

    private void getUserList() {
        showProgress();
        UserApi.getUsers(null).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.<ArrayList<UserModel>>getAutoDispose(this))
                .subscribe(new Consumer<ArrayList<UserModel>>() {
                    @Override
                    public void accept(ArrayList<UserModel> model) throws Throwable {
                        dismissProgress();
                        // Assigned even when null, which the search watcher guards against.
                        mAllModels = model;
                        if (model != null) {
                            for (UserModel userModel : model) {
                                // Nested scan of users × previously selected payees. For example,
                                // 50 users and 3 payees make 150 comparisons.
                                for (PayeeModel payeeModel : mSelectedModels) {
                                    if (payeeModel.creator.equals(userModel.id)) {
                                        userModel.isSelected = true;
                                    }
                                }
                            }
                            mAdapter.setNewData(model);
                            // Rebuilds the selection from the flags. A passed-in payee whose
                            // creator matches no loaded user is therefore dropped from the
                            // selection.
                            caculateQty();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        DialogJst.showError(ChoosePayeeActivity.this, throwable.getMessage(), 3);
                    }
                });
    }
}
