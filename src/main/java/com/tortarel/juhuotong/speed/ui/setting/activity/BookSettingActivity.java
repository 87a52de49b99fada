/*
 * Settings menu for ordering whose one handled entry opens the share-content setting, with the
 * entry chosen by the clicked view's tag.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.view.View;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.R;

public class BookSettingActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_setting);
        initView();
    }

    private void initView(){
        initTitleLayout("订货设置");
    }

    /**
     * A view with a null tag, or a tag that does not match the single case, is ignored.
     */
    public void onItemClick(View v) {
        String tag = (String) v.getTag();
        if (tag == null)
            return;
        switch (tag) {
            case "订货单分享内容": //订货单分享内容
                ShareSettingActivity.startActivity(this, "订货单分享内容");
                break;
        }
    }

}
