/*
 * Hosts the purchase order lists in a ViewPager, with a two-button RadioGroup and a filter menu
 * icon. Without a "paramsJson" extra, both the in and out fragments are paged, the radio buttons
 * and the pager follow each other, and the menu opens the filter of the page being shown. With
 * that extra, the JSON is parsed into a request model and only the fragment matching its type is
 * added, preset with that model and with detail buttons forbidden, while the tabs and menu icon
 * are hidden.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSearchInOutRequestModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup purchaseOrderGroup;
    private PurchaseInFragment mPurchaseInFragment;
    private PurchaseOutFragment mPurchaseOutFragment;
    private final List<Fragment> list = new ArrayList<>();
    private ImageView menuImg;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("");
        menuImg = findViewById(R.id.iv_menu);
        purchaseOrderGroup = findViewById(R.id.group_purchase);

        mPurchaseInFragment = new PurchaseInFragment();
        mPurchaseOutFragment = new PurchaseOutFragment();
        // The extra is JSON text that fastjson maps onto the request model.
        String paramsJson = getIntent().getStringExtra("paramsJson");
        if (paramsJson != null) {
            PurchaseOrderSearchInOutRequestModel requestModel = JSON.parseObject(paramsJson, PurchaseOrderSearchInOutRequestModel.class);
            if (requestModel != null) {
                purchaseOrderGroup.setVisibility(View.GONE);
                menuImg.setVisibility(View.GONE);
                // The model's type picks the single page: the in fragment for purchase-in and the
                // out fragment for purchase-return. Any other type adds no page.
                if (requestModel.getType().equals("采购进仓")) {
                    mPurchaseInFragment.setRequestModel(requestModel);
                    mPurchaseInFragment.setForbidDetailBtns(true);
                    initTitleLayout("采购进仓");
                    list.add(mPurchaseInFragment);
                } else if (requestModel.getType().equals("采购退货")) {
                    initTitleLayout("采购退货");
                    mPurchaseOutFragment.setRequestModel(requestModel);
                    mPurchaseOutFragment.setForbidDetailBtns(true);
                    list.add(mPurchaseOutFragment);
                }
            }
        } else {
            list.add(mPurchaseInFragment);
            list.add(mPurchaseOutFragment);
        }

        viewPager = findViewById(R.id.viewpager_peidan);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), list));
        // showReturnPage opens the second page without animation and checks the right button, so
        // the tab matches the page.
        if (getIntent().getBooleanExtra("showReturnPage", false)) {
            viewPager.setCurrentItem(1, false);
            purchaseOrderGroup.check(R.id.btn_right_purchase);
        }
    }

    @Override
    public void initListener() {
        // The left button maps to page 0 and any other checked id maps to page 1, matching the
        // order in which the fragments are added to list.
        purchaseOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index;
                if (checkedId == R.id.btn_left_purchase) {
                    index = 0;
                } else {
                    index = 1;
                }
                viewPager.setCurrentItem(index);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        purchaseOrderGroup.check(R.id.btn_left_purchase);
                        break;
                    case 1:
                        purchaseOrderGroup.check(R.id.btn_right_purchase);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The menu icon is hidden in single-page mode, so this dispatch only runs with both
        // fragments present.
        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 holds the in fragment and every other page the out fragment, which is the
                // order they are added in initView.
                if (viewPager.getCurrentItem() == 0) {
                    mPurchaseInFragment.enterFiliterActivity();
                } else {
                    mPurchaseOutFragment.enterFiliterActivity();
                }
            }
        });
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
