/*
 * Shows an order's details on two swipeable tabs: shipment entries in the first page and payment
 * entries in the second, each held by a list fragment inside a ViewPager. The launching intent
 * carries serialized lists under "inouts", "pays" and "pics", and these are handed to the
 * fragments once the adapter is attached. After the activity is recreated, it reuses the fragments
 * that the fragment manager restored. It finds them by the tag FragmentPagerAdapter gives each
 * page, so the data reaches the fragments the pager actually shows. A successful print result is
 * passed on to the shipment fragment.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.fragment.PayListFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.SentListFragment;

import java.util.ArrayList;

public class OrderHandleDetailActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Page titles in pager order; their length also sets the page count and the offscreen limit,
     * so it must match fragmentList.
     */
    private final String[] titleArray = {"发货明细", "收款明细"};
    private FragmentPagerAdapter mPageAdapter;
    /**
     * Index 0 holds the shipment fragment and index 1 the payment fragment; onActivityResult
     * depends on index 0.
     */
    private final ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    private ArrayList<OrderDetailModel.InoutBean> inoutModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_handle_detial);

        initView();
    }

    private void initView() {
        initTitleLayout("查看明细");

        mTabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < titleArray.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), i == 0);
        }

        // After recreation the pager reuses the fragments the manager restored, so those are used
        // here when present.
        Fragment restoredSent = findPagerFragment(0);
        Fragment restoredPay = findPagerFragment(1);
        SentListFragment mSentListFragment = restoredSent instanceof SentListFragment
                ? (SentListFragment) restoredSent : new SentListFragment();
        PayListFragment mPayListFragment = restoredPay instanceof PayListFragment
                ? (PayListFragment) restoredPay : new PayListFragment();
        fragmentList.add(mSentListFragment);
        fragmentList.add(mPayListFragment);

        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleArray[position];
            }

            @Override
            public int getCount() {
                return titleArray.length;
            }

            // Returning the position as the item id keeps the fragment tag equal to what
            // findPagerFragment builds; a different id scheme would stop restored fragments from
            // being found.
            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPageAdapter);
        // A limit equal to the page count keeps both pages attached at once, so neither fragment
        // is torn down when switching tabs.
        mViewPager.setOffscreenPageLimit(titleArray.length);
        mTabLayout.setupWithViewPager(mViewPager);

        // getSerializableExtra returns null when the extra is absent, and that null is passed to
        // the fragment as is.
        inoutModels = (ArrayList<OrderDetailModel.InoutBean>) getIntent().getSerializableExtra("inouts");
        mSentListFragment.setInoutModels(inoutModels);

        // Raw ArrayList casts: the element types of "pays" and "pics" are not checked here.
        mPayListFragment.setPayModels(
                (ArrayList) getIntent().getSerializableExtra("pays"),
                (ArrayList) getIntent().getSerializableExtra("pics"));

    }

    /**
     * Builds the tag FragmentPagerAdapter assigns, "android:switcher:" plus the pager's view id
     * plus the item id; on a first launch nothing is registered under it and null comes back, so
     * new fragments are created.
     */
    private Fragment findPagerFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":" + position);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            // Position 0 is the shipment fragment, by the order items were added to fragmentList.
            BaseFragment mSentListFragment = fragmentList.get(0);

            mSentListFragment.doCommon();
        }

    }

}
