package com.tortarel.jht.basemodule.old.basemvp.baseabstract;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;
import com.tortarel.jht.basemodule.old.utils.DialogJst;

/**
 * MVP page: inflates its layout, makes and attaches the presenter, registers the local broadcasts
 * it asks for, and runs initView, initListener and initData once the view exists. Lazy loading,
 * doCommon and findViewById come from base.BaseFragment: findViewById has to sit in that
 * non-generic class, as the pages that extend this one raw would see it erased to View here.
 */
public abstract class BaseFragment<P extends BasePresenter> extends com.tortarel.jht.basemodule.base.BaseFragment {

    protected P mPresenter;
    protected View mRootView;
    protected FragmentActivity mFragmentActivity;

    private BroadcastReceiver mLocalReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mFragmentActivity = requireActivity();
        // a page of layout 0 (an empty placeholder page) has no view
        mRootView = provideLayoutResId() == 0 ? null : inflater.inflate(provideLayoutResId(), container, false);
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = createPresenter();
        if (mPresenter != null && this instanceof IBaseView) {
            mPresenter.attachView((IBaseView) this);
        }
        registerLocalBroadcast();
        initView(view);
        initListener();
        initData(view, savedInstanceState);
    }

    private void registerLocalBroadcast() {
        String[] actions = provideBroadcastActions();
        if (actions == null || actions.length == 0) {
            return;
        }
        mLocalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast(intent.getAction(), intent);
            }
        };
        LocalBroadcasts.registerLocalReceiver(mLocalReceiver, actions);
    }

    protected abstract int provideLayoutResId();

    protected abstract P createPresenter();

    protected abstract void initView(View view);

    protected abstract void initListener();

    protected void initData(View view, Bundle savedInstanceState) {
    }

    /** The local broadcast actions this page listens to while its view exists; none by default. */
    protected String[] provideBroadcastActions() {
        return null;
    }

    protected void onReceiveBroadcast(String action, Intent intent) {
    }

    public View getRootView() {
        return mRootView;
    }

    public Activity getSelfActivity() {
        return getActivity();
    }

    public void showToast(String msg) {
        msg = msg == null ? "" : msg;
        DialogJst.showError(getActivity(), msg, Toast.LENGTH_LONG);
    }

    public void showProgress() {
        try {
            DialogJst.startLoading(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        try {
            DialogJst.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcasts.unregisterLocalReceiver(mLocalReceiver);
        mLocalReceiver = null;
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }
}
