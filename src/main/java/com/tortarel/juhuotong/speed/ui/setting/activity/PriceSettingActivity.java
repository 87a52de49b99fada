/*
 * Lets the user pick how prices are corrected — none, round, ceiling or floor — through four radio
 * buttons. It loads the current rule from the server when the screen opens and posts the chosen
 * rule on Save. The radio listener and the load both write the shared type field, and Save sends
 * whatever type holds at that moment.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

public class PriceSettingActivity extends BaseActivity {
    private RadioGroup radioGroup;
    /**
     * The rule string set by the checked button or by the loaded value; it is null until one of
     * them arrives.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_setting);
        initTitleLayout("价格修正设置");

        radioGroup = findViewById(R.id.group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to the rule string used by GetPriceReviseRule and
                // SavePriceReviseRule.
                if (checkedId == R.id.btn_one) {
                    type = "none";
                } else if (checkedId == R.id.btn_two) {
                    type = "round";
                } else if (checkedId == R.id.btn_three) {
                    type = "ceiling";
                } else if (checkedId == R.id.btn_four) {
                    type = "floor";
                }
            }
        });

        TextView rightTitleTextView = findViewById(R.id.right_title_text_view);
        rightTitleTextView.setText("保存");
        rightTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReviseType(type);
            }
        });

        getReviseType();
    }

    /**
     * Fetches the rule and checks the matching button; radioGroup.check fires the listener, which
     * writes the same value back into type. A string matching no case leaves the buttons as they
     * were, but type still holds that string.
     */
    private void getReviseType() {
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetPriceReviseRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                DialogJst.stopLoading();
                type = (String) data;
                if (type != null) {
                    switch (type) {
                        case "none":
                            radioGroup.check(R.id.btn_one);
                            break;
                        case "round":
                            radioGroup.check(R.id.btn_two);
                            break;
                        case "ceiling":
                            radioGroup.check(R.id.btn_three);
                            break;
                        case "floor":
                            radioGroup.check(R.id.btn_four);
                            break;
                    }
                }

            }

            @Override
            public void onFailure(int errorcode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(PriceSettingActivity.this, msg);
            }
        });
    }

    /**
     * Sends the rule as the only parameter. Success shows a toast and closes the screen; failure
     * keeps it open and shows the server message.
     */
    private void setReviseType(String type) {
        List<Object> parameters = new ArrayList<>();
        parameters.add(type);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SavePriceReviseRule", parameters, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                DialogJst.stopLoading();
                showToast("保存成功");
                finish();
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(PriceSettingActivity.this, msg);
            }
        });
    }
}
