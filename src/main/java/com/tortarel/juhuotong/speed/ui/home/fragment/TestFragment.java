/*
 * Bare fragment that only inflates home_fragment_layout; it has no presenter and its data, view
 * and listener hooks do nothing.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.os.Bundle;
import android.view.View;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.speed.R;

public class TestFragment extends BaseFragment {
    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created, so nothing here loads data.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.home_fragment_layout;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    protected void initListener() {

    }
}
