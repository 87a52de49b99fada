/*
 * Shows one text block of diagnostic values: the version name and code, the build flavor, the API
 * base address from ApiUrlConstant, and the current company and user ids from UserInfoManager. All
 * values are read once in onCreate, so a later switch of account or server doesn't show until the
 * screen is opened again.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.BuildConfig;
import com.tortarel.juhuotong.speed.R;

/**
 * 个人信息页标题连点 8 次打开：显示版本、渠道、服务地址和当前账号，便于排查问题
 */
public class EggActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_egg);
        initTitleLayout("关于本机");
        TextView infoText = findViewById(R.id.tv_info);
        infoText.setText("版本：" + BuildConfig.VERSION_NAME + "（" + BuildConfig.VERSION_CODE + "）"
                + "\n渠道：" + BuildConfig.FLAVOR
                + "\n服务地址：" + ApiUrlConstant.getApiUrl()
                + "\n公司ID：" + UserInfoManager.getUCoId()
                + "\n用户ID：" + UserInfoManager.getUId());
    }
}
