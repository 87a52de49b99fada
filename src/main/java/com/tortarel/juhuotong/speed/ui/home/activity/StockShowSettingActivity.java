/*
 * Loads the company's stock display rule from the server into two digit-keyboard fields and a
 * two-button radio group, and saves whatever the user has edited back to the server. Both requests
 * show a progress indicator that is dismissed in their success and error callbacks. After a
 * successful save, the cached company minimum stock in UserConfigManager is updated, the result is
 * set to RESULT_OK, and the screen closes.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;

/**
 * Describe:库存显示设置
 */
@Deprecated
public class StockShowSettingActivity extends BaseActivity {

    private EditText mMinStockEdit;
    private EditText mMinMpStockEdit;
    private RadioGroup mShowTypeRadio;
    private RadioButton mActualBtn;//实际库存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_show_setting);
        initView();
        // Runs after initView because the response callback writes straight into the views that
        // initView looks up.
        getData();
    }

    private void initView() {
        initTitleLayout("库存显示设置");
        TextView rightTxt = (TextView) findViewById(R.id.right_title_text_view);
        rightTxt.setText("保存");
        rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRule();
            }
        });
        mMinStockEdit = findViewById(R.id.ed_min_stock);
        mMinMpStockEdit = findViewById(R.id.ed_min_mp_stock);
        mShowTypeRadio = findViewById(R.id.radio_show_type);
        mActualBtn = findViewById(R.id.btn_actual);
        StringUtil.setSignedTxtSpan(mActualBtn, 0, Color.parseColor("#507CF7"), 0, "（推荐）");
        // setRawInputType only changes the requested keyboard type. It does not install a key
        // listener, so this call does not restrict which characters the field accepts.
        mMinStockEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mMinMpStockEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void getData() {
        showProgress();
        SettingApi.getStockShowRule(new OkHttpCallback<StockShowSettingModel>() {

            @Override
            public void onResponse(int requestCode, StockShowSettingModel result, int callNumber) {
                dismissProgress();
                // TextUtils.isEmpty treats null as empty, so a missing minimum stock is cached and
                // shown as "" rather than null.
                String minStock = TextUtils.isEmpty(result.getMinStock()) ? "" : result.getMinStock();
                UserConfigManager.updateCompanyMinStock(minStock);
                mMinStockEdit.setText(minStock);
                mMinMpStockEdit.setText(result.getMinMpStock());
                // Only an exact "可售库存" selects the on-sale button. Null or any other value falls
                // back to the actual-stock button.
                int checkId = (result.getShowStockType() != null && result.getShowStockType().equals("可售库存")) ? R.id.btn_onsale : R.id.btn_actual;
                mShowTypeRadio.check(checkId);
            }

            @Override
            public void onError(int requestCode, String message, int callNumber, OkHttpRequest call) {
                super.onError(requestCode, message, callNumber, call);
                dismissProgress();
                // On failure the fields keep their layout defaults, so saving afterwards would
                // send those values.
                JhtDialog.showError(StockShowSettingActivity.this, message);
            }
        });
    }

    private void saveRule() {
        StockShowSettingModel model = new StockShowSettingModel();
        // Uses the same two strings that getData maps back to the radio buttons, so a saved value
        // is read back as the same choice.
        model.setShowStockType(mActualBtn.isChecked() ? "实际库存" : "可售库存");
        model.setMinStock(mMinStockEdit.getText().toString());
        model.setMinMpStock(mMinMpStockEdit.getText().toString());
        showProgress();
        SettingApi.saveStockShowRule(model, new OkHttpCallback<String>() {

            @Override
            public void onResponse(int requestCode, String result, int callNumber) {
                dismissProgress();
                showToast("设置成功");
                setResult(RESULT_OK);
                // The cache is updated only after the server accepts the save. It reads the
                // field's text at response time, not the text captured in the model.
                UserConfigManager.updateCompanyMinStock(mMinStockEdit.getText().toString());
                // setResult is called before finish so the caller receives RESULT_OK.
                StockShowSettingActivity.this.finish();
            }

            @Override
            public void onError(int requestCode, String message, int callNumber, OkHttpRequest call) {
                super.onError(requestCode, message, callNumber, call);
                dismissProgress();
                JhtDialog.showError(StockShowSettingActivity.this, message);
            }
        });
    }
}
