/*
 * Screen for one of two stock rules, chosen by the title extra. One is the billing stock show
 * rule, edited through BillingStockShowCheckView; the other is the minimum billable stock, edited
 * through a number field and a list of users exempt from it. The rule comes from the intent or, if
 * absent, is loaded through SettingApi. The save button calls saveRule, which collects the fields
 * into the model and posts it; if the rule has not loaded yet, it loads first and saves
 * afterwards. A successful save refreshes BillingDataManager, sets RESULT_OK and finishes.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.mine.adapter.UserChooseAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * @description 开单显示库存规则设置
 */
@SuppressLint("NonConstantResourceId")
public class BillingStockShowRuleSettingActivity extends BaseActivity {

    private View mContentLayout;
    private View mSecondLayout;
    private EditText mMinBillingStockEdit;
    private BillingStockShowCheckView mStockShowCheckView;
    private RadioGroup mShowTypeRadio;
    private RecyclerView mRecyclerView;
    /**
     * User list for the minimum-stock mode. Only getStockShowRule fills it, so it stays empty when
     * the rule came from the intent.
     */
    private UserChooseAdapter mAdapter = new UserChooseAdapter();

    /**
     * Stays null until a rule is bound; the save button checks it to decide whether to load first.
     */
    private StockShowSettingModel mShowStockRuleModel;
    private boolean isMinBillingStock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_stock_show_rule_setting);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        initTitleLayout(title);
        // The title both labels the screen and picks the mode. Only the two exact titles show
        // their controls.
        isMinBillingStock = title.equals("最小可开单库存");
        mStockShowCheckView = findViewById(R.id.stockShowCheckView);
        mMinBillingStockEdit = findViewById(R.id.ed_min_bill_stock);
        mMinBillingStockEdit.setVisibility(title.equals("最小可开单库存") ? View.VISIBLE : View.GONE);
        mShowTypeRadio = findViewById(R.id.radio_show_type);
        mStockShowCheckView.setVisibility(title.equals("开单时库存显示规则") ? View.VISIBLE : View.GONE);
        mSecondLayout = findViewById(R.id.layout_second);
        mSecondLayout.setVisibility(title.equals("最小可开单库存") ? View.VISIBLE : View.GONE);

        // A rule passed by the caller is bound directly, with no network call.
        mShowStockRuleModel = (StockShowSettingModel) getIntent().getSerializableExtra("showStockRuleModel");
        if (mShowStockRuleModel != null) {
            bindData();
        } else {
            getStockShowRule(false);
        }

        setRightTextAndClick("保存", clickListener);

        mContentLayout = findViewById(R.id.layout_users);
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only positions inside the data list toggle a user's selection, which saveRule later
            // reads.
            if (position > -1 && position < mAdapter.getData().size()) {
                mAdapter.getItem(position).isSelected = !mAdapter.getItem(position).isSelected;
                mAdapter.notifyItemChanged(position);
            }
        });

        if (isMinBillingStock) {
            mMinBillingStockEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // The exempt-user list is shown only while a minimum stock is entered.
                    mContentLayout.setVisibility(StringUtil.isEmpty(mMinBillingStockEdit.getText().toString()) ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Copies the rule into the check view, the stock field and the radio group. Any show type
     * other than the three listed leaves the radio as it was, and saveRule reads an unchecked
     * group as actual stock.
     */
    private void bindData() {
        mStockShowCheckView.bindData(mShowStockRuleModel);
        mMinBillingStockEdit.setText(mShowStockRuleModel.getMinStock());
        String showType = mShowStockRuleModel.getShowStockType();
        if ("可售库存".equals(showType)) {
            mShowTypeRadio.check(R.id.btn_onsale);
        } else if ("实际库存".equals(showType)) {
            mShowTypeRadio.check(R.id.btn_actual);
        } else if ("公有库存".equals(showType)) {
            mShowTypeRadio.check(R.id.btn_public);
        }
    }

    /**
     * When isSave is true, saving is chained after the load, so the save starts from fresh server
     * data while keeping the values the user has already entered.
     */
    private void getStockShowRule(final boolean isSave) {
        showProgress();
        SettingApi.getStockShowRuleUsers().observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this))
                .subscribe(showStockRuleModel -> {
                    // The loaded rule also refreshes the app-wide stock show type before it is
                    // bound here.
                    BillingDataManager.getInstance().initShowStockType(showStockRuleModel);
                    mShowStockRuleModel = showStockRuleModel;
                    // Users go into the adapter only in minimum-stock mode, and the model is then
                    // left with an empty user list.
                    if (isMinBillingStock)
                        mAdapter.setNewData(showStockRuleModel.getLocalUsers());
                    mShowStockRuleModel.setLocalUsers(new ArrayList<>());
                    dismissProgress();
                    // Keeps a stock value typed and a show type chosen before the rule loaded; what
                    // the user left empty takes the loaded value.
                    String typedMinStock = mMinBillingStockEdit.getText().toString();
                    int checkedShowType = mShowTypeRadio.getCheckedRadioButtonId();
                    bindData();
                    if (!StringUtil.isEmpty(typedMinStock))
                        mMinBillingStockEdit.setText(typedMinStock);
                    if (checkedShowType != View.NO_ID)
                        mShowTypeRadio.check(checkedShowType);
                    if (isSave) {
                        saveRule();
                    }
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(BillingStockShowRuleSettingActivity.this, throwable.getMessage());
                });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the first load has finished there is no model to save into, so the tap loads
            // the rule and saves in its callback.
            if (mShowStockRuleModel != null)
                saveRule();
            else
                getStockShowRule(true);
        }
    };

    private void saveRule() {
        // If neither on-sale nor public is checked, including when nothing is checked, the type is
        // actual stock.
        String showType = mShowTypeRadio.getCheckedRadioButtonId() == R.id.btn_onsale ? "可售库存" : (mShowTypeRadio.getCheckedRadioButtonId() == R.id.btn_public ? "公有库存" : "实际库存");
        // Returns the model last bound into the check view, which is this activity's rule with its
        // tick flags updated. Its fallback reads the old show type, because the type is
        // overwritten only on the next line.
        StockShowSettingModel model = mStockShowCheckView.getSettingModel();
        model.setShowStockType(showType);
        model.setMinStock(mMinBillingStockEdit.getText().toString());
        model.setMinMpStock(mShowStockRuleModel.getMinMpStock());
        boolean ignoreSelf = false;
        if (isMinBillingStock) {
            // The exempt list is rebuilt from the adapter's selected users, and ignoreSelf records
            // whether the signed-in user is among them.
            model.getNoRestrictMinStockUIds().clear();
            for (UserModel userModel : mAdapter.getData()) {
                if (userModel.isSelected) {
                    model.getNoRestrictMinStockUIds().add(userModel.id);
                    if (userModel.id.equals(UserInfoManager.getUId())) {
                        ignoreSelf = true;
                    }
                }
            }
        }
        showProgress();
        // Final copy so the anonymous callback can read it.
        final boolean finalIgnoreSelf = ignoreSelf;
        SettingApi.saveStockShowRule(model, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int status, String data, int what) {
                // Only after the server accepts the rule are the global stock type and, in
                // minimum-stock mode, the current user's exemption updated; the screen then closes
                // with RESULT_OK.
                BillingDataManager.getInstance().initShowStockType(model);
                if (isMinBillingStock)
                    UserConfigManager.updateNoRestrictMinStock(finalIgnoreSelf);
                dismissProgress();
                showToast("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int status, String message, int what, OkHttpRequest originRequest) {
                // On failure the screen stays open with the entered values, so the user can try
                // again.
                super.onError(status, message, what, originRequest);
                dismissProgress();
                JhtDialog.showError(BillingStockShowRuleSettingActivity.this, message);
            }
        });
    }
}
