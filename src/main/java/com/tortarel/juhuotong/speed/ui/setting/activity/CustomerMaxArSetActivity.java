/*
 * Edits the maximum receivable amount for one customer level passed in as a Parcelable extra and
 * saves it as a one-item list. A successful save returns OK, which the listing screen uses to
 * reload.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomerMaxArSetActivity extends BaseActivity {
    private EditText mArEdit;
    /**
     * Must be present in the intent, since `initView` reads its level and amount right away.
     */
    private CustomLevelMsg mLevelModel;

    public static void startActivityForResult(BaseActivity activity, CustomLevelMsg levelMsg) {
        Intent intent = new Intent(activity, CustomerMaxArSetActivity.class);
        intent.putExtra("levelModel", levelMsg);
        activity.startActivityForResult(intent, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_max_ar_set2);
        mLevelModel = getIntent().getParcelableExtra("levelModel");
        initView();
    }

    private void initView() {
        initTitleLayout(mLevelModel.getLevel() + "级客户最大欠款额度");
        mArEdit = findViewById(R.id.ed_ar);
        mArEdit.addTextChangedListener(new FloatTextWatcher(8, 2));
        mArEdit.setText(mLevelModel.getMaxAr());
        // Puts the cursor after the prefilled amount so typing appends to it.
        mArEdit.setSelection(mArEdit.getText().toString().length());
        // The 100 ms delay lets the screen settle before the keyboard is requested.
        mArEdit.postDelayed(() -> CommonUtils.showKeyboard(this, mArEdit), 100);
        TextView rightTextView = findViewById(R.id.right_title_text_view);
        rightTextView.setText("保存");
        // Uses the title bar's right text view directly to install the Save action.
        rightTextView.setOnClickListener(view -> saveMaxAr());
    }

    private void saveMaxAr() {
        CommonUtils.closeKeyboard(this, mArEdit);
        // Builds a new level from the current id, rate and level plus the typed amount;
        // `mLevelModel` keeps the original value.
        CustomLevelMsg customLevelMsg = mLevelModel.copy(mLevelModel.getAutoId(), mLevelModel.getRate(), mLevelModel.getLevel(), mArEdit.getText().toString());
        showProgress();
        // The save call takes a list, so the single edited level is wrapped as a one-element list.
        CustomerApi.saveMaxAr(new ArrayList<>(Arrays.asList(customLevelMsg)))
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(__ -> {
                    dismissProgress();
                    showToast("保存成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }, throwable -> {
                    JhtDialog.showError(this, throwable.getMessage());
                    dismissProgress();
                });
    }
}
