/*
 * Lets the user choose how purchase-in prices update goods cost prices, using four radio options.
 * On create it first preselects "update" or "don't update" from a locally cached boolean, then
 * asks the server for the stored price type and moves the selection to match, re-syncing the
 * cached boolean. Saving sends the checked button's tag to the server and, on success, caches
 * whether any updating option was chosen and closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.netservice.CompanyApi;
import com.tortarel.juhuotong.speed.R;

/**
 * 进货时更新商品成本价
 */
public class CostPriceSetActivity extends BaseActivity {

    private RadioGroup mGroup;
    private RadioButton mUnUpdateBtn, mUpDateBtn,mUpdateBySpecBtn,mUpdateByIIdBtn;
    private String mUpdatePriceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_price_set);

        initView();
        getSetting();
    }

    private void initView() {
        initTitleLayout("进货时更新商品价格");

        mGroup = findViewById(R.id.group);
        // The cached flag only tells updating from not updating, so until the server answers only
        // btn_update or btn_un_update can be preselected here.
        mGroup.check(UserConfigManager.getIsSaveHisCostPrice() ? R.id.btn_update : R.id.btn_un_update);

        setRightTextAndClick("保存", v -> saveSetting());

        mUnUpdateBtn = findViewById(R.id.btn_un_update);
        mUpDateBtn = findViewById(R.id.btn_update);
        mUpdateBySpecBtn = findViewById(R.id.btn_update_by_spec);
        mUpdateByIIdBtn = findViewById(R.id.btn_update_by_iid);

        ViewUtil.setRightBtnImg(mUnUpdateBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mUpDateBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mUpdateBySpecBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mUpdateByIIdBtn, 0, 0, 20, 14);


        StringUtil.setSignedTxtSpan(mUnUpdateBtn, 15, Color.parseColor("#222222"), 0, "不更新");
        StringUtil.setSignedTxtSpan(mUpDateBtn, 15, Color.parseColor("#222222"), 0, "更新成本价");
        StringUtil.setSignedTxtSpan(mUpdateBySpecBtn, 15, Color.parseColor("#222222"), 0, "按商品规格更新商品多供应商价格");
        StringUtil.setSignedTxtSpan(mUpdateByIIdBtn, 15, Color.parseColor("#222222"), 0, "按商品款号更新商品多供应商价格");
    }

    private void getSetting(){
        // The progress indicator is dismissed in both callbacks of the request below.
        showProgress();
        CompanyApi.getPurchaseInPriceType(new OkHttpCallback<String>() {
            @Override
            public void onResponse(int result, String data, int requestCode) {
                dismissProgress();
                // The flag is set to true up front and only reset to false in the final fallback
                // branch, so it ends true for any of the three recognised types.
                UserConfigManager.updateIsSaveHisCostPrice(true);

                // Matching ignores case, so for example "itemsku" still selects btn_update; any
                // other value, including an empty string, falls through to "don't update".
                if (data.equalsIgnoreCase("SupplierSku")){
                    mGroup.check(R.id.btn_update_by_spec);
                }else if (data.equalsIgnoreCase("SupplierItem")){
                    mGroup.check(R.id.btn_update_by_iid);
                }else if (data.equalsIgnoreCase("ItemSku")){
                    mGroup.check(R.id.btn_update);
                }else {
                    UserConfigManager.updateIsSaveHisCostPrice(false);
                    mGroup.check(R.id.btn_un_update);
                }
            }

            @Override
            public void onError(int result, String errMag, int requestCode, OkHttpRequest request) {
                super.onError(result, errMag, requestCode, request);
                dismissProgress();
                JhtDialog.showError(CostPriceSetActivity.this, errMag);
            }
        });
    }

    private void saveSetting(){
        // With nothing checked the id is -1 and no view is found, so priceType keeps the "None"
        // default; otherwise it is whatever tag the checked button carries.
        RadioButton selectRbtn = findViewById(mGroup.getCheckedRadioButtonId());
        String priceType = "None";
        if (null != selectRbtn)
            priceType = (String) selectRbtn.getTag();
        showProgress();
        CompanyApi.setPurchaseInPriceType(priceType, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int result, String data, int requestCode) {
                // Caches true for every option except "不更新", the same split getSetting uses when
                // it reads the server value.
                UserConfigManager.updateIsSaveHisCostPrice(mGroup.getCheckedRadioButtonId() != R.id.btn_un_update);
                showToast("保存成功");
                finish();
                dismissProgress();
            }

            @Override
            public void onError(int result, String errMag, int requestCode, OkHttpRequest request) {
                super.onError(result, errMag, requestCode, request);
                dismissProgress();
                JhtDialog.showError(CostPriceSetActivity.this, errMag);
            }
        });


    }

}
