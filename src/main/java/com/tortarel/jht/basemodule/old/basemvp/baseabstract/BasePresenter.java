package com.tortarel.jht.basemodule.old.basemvp.baseabstract;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBasePresenter;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly, so a presenter whose request outlives the screen does not keep it; results
 * that arrive late are dropped by checking isViewLifeRecycleAlive first.
 */
public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {

    private WeakReference<V> mViewRef;

    @Override
    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    /**
     * True while a view is attached and still usable: an activity not finishing or destroyed, a
     * fragment still added to its activity.
     */
    public boolean isViewLifeRecycleAlive() {
        V view = getView();
        if (view == null) {
            return false;
        }
        if (view instanceof Activity) {
            Activity activity = (Activity) view;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        if (view instanceof Fragment) {
            Fragment fragment = (Fragment) view;
            return fragment.isAdded() && fragment.getActivity() != null;
        }
        return true;
    }
}
