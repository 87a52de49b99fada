/*
 * A form for creating a new Drp entry from a phone number, a name and a level chosen among five
 * radio buttons. Save posts the fields as one JSON string to SaveDrp through NetHelper. A reply
 * extra of "1" closes the screen with RESULT_OK, and a failure shows the server message in an
 * error dialog.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

public class DrpDetialActivity_NoUse extends MainBaseActivity {
    private EditText edPhone;
    private EditText edDrpName;
    private RadioGroup levelGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_detial);
        isShowInputBtn=false;
        initTitleLayout("新建分销商");
        edPhone=findViewById(R.id.ed_phone);
        edDrpName=findViewById(R.id.ed_drp_name);
        levelGroup=findViewById(R.id.group_level);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDrp();
            }
        });

    }

    private void addDrp() {
        String level="";
        // The level is the 1-based position of the first checked button among the group's first
        // five children, so the third button gives "3". If none is checked the level stays "". The
        // group must have at least five RadioButton children, because getChildAt past the end
        // gives null.
        for(int i=0;i<5;i++){
            RadioButton radioBtn=(RadioButton) levelGroup.getChildAt(i);
            if(radioBtn.isChecked()){
                 level=""+(i+1);
                 break;
            }
        }
        JSONObject data=new JSONObject();
        data.put("mobile",edPhone.getText().toString());
        data.put("co_name",edDrpName.getText().toString());
        data.put("level",level);

        // The request takes a parameter list whose only element is the JSON text.
        List<Object> list=new ArrayList<>();
        list.add(data.toJSONString());
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx", "SaveDrp", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String extra, String result) {
                // A success whose extra is not "1" leaves the form open and shows nothing.
                if(extra.equals("1")){
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String result) {
                if(result.contains("已被注册")){

                }
                DialogJst.showError(DrpDetialActivity_NoUse.this, result,3);

            }
        });

    }
}
