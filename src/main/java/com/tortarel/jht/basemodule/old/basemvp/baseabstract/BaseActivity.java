package com.tortarel.jht.basemodule.old.basemvp.baseabstract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;

/**
 * MVP screen on top of the old base screen: sets the layout, makes and attaches the presenter,
 * registers the local broadcasts the screen asks for, then runs initView, initListener and
 * initData in that order.
 */
public abstract class BaseActivity<P extends BasePresenter> extends com.tortarel.jht.basemodule.old.base.BaseActivity {

    protected P mPresenter;

    private BroadcastReceiver mLocalReceiver;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The old base finishes a screen restored after process death and restarts the main one.
        if (isFinishing()) {
            return;
        }
        setContentView(provideLayoutResId());
        mPresenter = createPresenter();
        if (mPresenter != null && this instanceof IBaseView) {
            mPresenter.attachView((IBaseView) this);
        }
        registerLocalBroadcast();
        initView(savedInstanceState);
        initListener();
        initData(savedInstanceState);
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

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initListener();

    protected abstract void initData(Bundle savedInstanceState);

    /** The local broadcast actions this screen listens to from create to destroy; none by default. */
    protected String[] provideBroadcastActions() {
        return null;
    }

    protected void onReceiveBroadcast(String action, Intent intent) {
    }

    public void startActivityWithAnim(Intent intent) {
        startActivityAni(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcasts.unregisterLocalReceiver(mLocalReceiver);
        mLocalReceiver = null;
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
