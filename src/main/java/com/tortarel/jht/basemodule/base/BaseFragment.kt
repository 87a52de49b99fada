/*
 * Gives fragments a lazy load that runs once per view, page start and end analytics events, and
 * helpers that pass progress and toast calls to the host activity. Lazy loading depends on two
 * flags. onViewCreated sets isPreparedView, and then setUserVisibleHint(true) or onResume calls
 * lazyLoad, which runs onLazyLoad once and sets isLazyLoaded. onDestroyView clears both flags, so
 * a recreated view loads again.
 */
package com.tortarel.jht.basemodule.base

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.umeng.analytics.MobclickAgent
import timber.log.Timber

open class BaseFragment : Fragment() {
    /**
     * True only between onViewCreated and onDestroyView, while the fragment's view exists.
     */
    var isPreparedView = false
    /**
     * Set after onLazyLoad runs, and it blocks repeat loads from later resumes or visibility
     * changes until the view is destroyed.
     */
    var isLazyLoaded = false
    open fun onLazyLoad() {}
    open fun doCommon() {}
    open fun doCommon2(arg: Any?) {}

    /** A view of this page's layout, typed as the caller assigns it (null before the view exists). */
    fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.tag("123===").d(javaClass.simpleName + "：onHiddenChanged====" + hidden)
        // Show and hide transactions don't call onResume or onPause, so the analytics page events
        // are paired here as well.
        if (hidden) {
            MobclickAgent.onPageEnd(javaClass.name)
        } else {
            MobclickAgent.onPageStart(javaClass.name)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Timber.tag("123===").d(javaClass.simpleName + "：setUserVisibleHint====" + isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoad()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag("123===").d(javaClass.simpleName + "：onViewCreated")
        isPreparedView = true
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(javaClass.name) //统计页面
        Timber.tag("123===").d(javaClass.simpleName + "：onResume")
        lazyLoad()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag("123===").d(javaClass.simpleName + "：onDestroyView")
        isPreparedView = false
        isLazyLoaded = false
    }

    private fun lazyLoad() {
        // All four conditions must hold. For example, an onResume that comes before the view is
        // ready, or while the visible hint is false, does nothing and waits for a later call.
        if (userVisibleHint && activity != null && isPreparedView && !isLazyLoaded) {
            Timber.tag("123===").d(javaClass.simpleName + "：lazyLoad")
            onLazyLoad()
            isLazyLoaded = true
        }
    }

    open fun showProgress() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).showProgress()
        }
    }

    open fun dismissProgress() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissProgress()
        }
    }

    /**
     * Treats search, done or unspecified IME actions as submit, along with the listed key codes,
     * which are compared against actionId. When there is a key event, only its key-down counts, so
     * one press isn't handled twice.
     */
    open fun isKeyEnter(actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == KeyEvent.KEYCODE_ENTER
            || actionId == KeyEvent.KEYCODE_DPAD_CENTER
            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
            || actionId == KeyEvent.KEYCODE_SEARCH
        ) {
            event == null || event.action == KeyEvent.ACTION_DOWN
        } else false
    }

    open fun showToast(message: String?) {
        // A null message is shown as empty text, and the host activity is passed as it is, so it
        // may be null when the fragment is detached.
        DialogJst.showError(activity as Activity?, message ?: "", 1)
    }
}
