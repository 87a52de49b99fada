package com.tortarel.jht.basemodule.old.basemvp.baseabstract;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;
import com.tortarel.jht.basemodule.old.utils.DialogJst;

/**
 * MVP page: inflates its layout, makes and attaches the presenter, registers the local broadcasts
 * it asks for, runs initView, initListener and initData once the view exists, and calls
 * onLazyLoad the first time the page is shown to the user (resumed, not hidden and, inside a
 * pager, the visible page).
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    protected P mPresenter;
    protected View mRootView;

    private boolean mIsLazyLoaded = false;
    private BroadcastReceiver mLocalReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(provideLayoutResId(), container, false);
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

    /** Runs once, the first time the page becomes visible to the user. */
    public void onLazyLoad() {
    }

    /**
     * The page's pending action, run again by the host screen once what it waited for is done
     * (e.g. a printer has been chosen); nothing by default.
     */
    public void doCommon() {
    }

    public boolean isLazyLoaded() {
        return mIsLazyLoaded;
    }

    private void tryLazyLoad() {
        if (!mIsLazyLoaded && mRootView != null && isResumed() && !isHidden() && getUserVisibleHint()) {
            mIsLazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLazyLoad();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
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

    /** Same rule as the base screen: an enter, search or done action, counted once per key press. */
    public boolean isKeyEnter(int actionId, KeyEvent event) {
        if (actionId != KeyEvent.KEYCODE_ENTER
                && actionId != KeyEvent.KEYCODE_DPAD_CENTER
                && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_UNSPECIFIED
                && actionId != KeyEvent.KEYCODE_SEARCH
                && actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        if (event != null) {
            return event.getAction() == KeyEvent.ACTION_DOWN;
        }
        return true;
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
