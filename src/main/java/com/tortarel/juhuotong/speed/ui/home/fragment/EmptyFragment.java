/*
 * A placeholder fragment with no presenter, no layout resource and empty setup hooks, so it
 * supplies no content of its own.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.os.Bundle;
import android.view.View;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;

public class EmptyFragment extends BaseFragment {
    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created for this fragment.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        // A layout id of 0 means no layout resource is supplied.
        return 0;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }
}
