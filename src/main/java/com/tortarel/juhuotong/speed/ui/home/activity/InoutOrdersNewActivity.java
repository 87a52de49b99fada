/*
 * Shows two order lists in tabs, each an InoutOrdersFragment built with a different type string,
 * inside a ViewPager driven by a SlidingTabLayout. One search box, scan button and sort button sit
 * above both pages. Each of their actions is sent through getCurrentFragment to the page that is
 * visible at that moment. Scanner text is passed on when Enter is pressed, and activity results
 * are forwarded the same way.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.fragment.inout.InoutOrdersFragment;

import java.util.ArrayList;

public class InoutOrdersNewActivity extends BaseActivity {
    //列表部分
    private SlidingTabLayout mStl;
    private ViewPager mVp;
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();    //页卡Fragment
    /**
     * Titles pair by index with mFragmentList, so both need the same length and order.
     */
    private String[] mTitle = new String[]{"出库单", "退仓单"};

    // 搜索部分
    private EditText mScanGunEt;    // 扫码搜索/条形码输入框
    private ImageView mScanIv;
    private ImageView mSortBtn;     // 排序按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inouts);
        initView();
        initListener();
        initScanGunEtListener();
    }

    private void initView() {
        mScanGunEt = findViewById(R.id.scan_gun_et);
        mScanIv = findViewById(R.id.btn_1);
        mScanIv.setVisibility(View.VISIBLE);
        mScanIv.setImageResource(R.drawable.vector_qr_scan_line);

        mSortBtn = findViewById(R.id.btn_add);
        mSortBtn.setVisibility(View.VISIBLE);
        mSortBtn.setImageResource(R.drawable.selector_sort_icon);
        initTitleLayout("");

        mStl = findViewById(R.id.stl);
        mVp = findViewById(R.id.vp);
        mFragmentList.add(new InoutOrdersFragment("销售出仓"));
        mFragmentList.add(new InoutOrdersFragment("销售退货"));
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        mVp.setOffscreenPageLimit(2);
        mStl.setViewPager(mVp, mTitle, this, mFragmentList);
    }


    private void initListener() {
        mSortBtn.setOnClickListener(view -> {
            // Opens the visible fragment's sort popup, anchored to the shared button.
            getCurrentFragment().showSortPopu(mSortBtn);
        });

        // The scan result comes back to this activity, and onActivityResult passes it to the
        // current page.
        mScanIv.setOnClickListener(v -> ScanActivity.startActivity(this, "扫描销售单上打印的二维码或订单号对应的二维码\n根据扫描的订单号查找对应的出库单"));

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The sort button is shared, so each time the page changes it is restyled from the
            // newly selected fragment's sort state.
            @Override
            public void onPageSelected(int position) {
                ((InoutOrdersFragment) mFragmentList.get(position)).setSortStatus(mSortBtn);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private InoutOrdersFragment getCurrentFragment() {
        // The cast holds because only InoutOrdersFragment instances are added; the index is the
        // pager's current page.
        return (InoutOrdersFragment) mFragmentList.get(mVp.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including one from ScanActivity, goes only to the page that is on screen
        // when it arrives.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    //初始化扫描枪输入框
    private void initScanGunEtListener() {
        mScanGunEt.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false leaves actions other than Enter to the default handling.
            if (!isKeyEnter(actionId, event)) return false;

            getCurrentFragment().doScanOid(mScanGunEt.getText().toString());
            // The box is cleared after the text is passed on, so the next scan does not add to the
            // old text.
            mScanGunEt.setText("");

            return true;
        });
    }
}
