/*
 * Shows a permission hint dialog that only its two buttons can close. showNow puts the title and
 * description in the arguments, shows the dialog, then sets the callback. initView fills the text
 * views and makes each button call cancel or ensure before dismissing.
 */
package com.tortarel.jht.basemodule.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint

class DFPermissionsHint : DFBase() {

    /**
     * Falls back to an empty string when the arguments or the key are missing, so the text view
     * never gets null.
     */
    private val mPutTitle by lazy {
        arguments?.getString("title") ?: ""
    }
    private val mPutDes by lazy {
        arguments?.getString("des") ?: ""
    }

    override fun createView(): Int {
        return R.layout.bm_df_permissions_hint
    }

    private val mTitleTv by lazy { requireView().findViewById<TextView>(R.id.title_tv) }
    private val mDesTv by lazy { requireView().findViewById<TextView>(R.id.des_tv) }
    private val mCancelTv by lazy { requireView().findViewById<TextView>(R.id.cancel_tv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    private var mCallback: Callback? = null
    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the caller's callback with the view, so the fragment no longer holds it.
        mCallback = null
    }

    override fun initView(view: View) {
        mTitleTv.text = mPutTitle
        mDesTv.text = mPutDes

        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            mCallback?.cancel()
            dismiss()
        }

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            mCallback?.ensure()
            dismiss()
        }
    }

    override fun setOutClick() {
        // With cancelable false, back presses and outside touches no longer dismiss the dialog.
        isCancelable = false
    }

    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager, title: String, des: String, callback: Callback) {
            DFPermissionsHint().apply {
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putString("des", des)
                this.arguments = bundle
                showNow(fm, "DFPermissionsHint")
                // This runs after showNow, but both click handlers read mCallback only when
                // tapped, so they still reach it.
                setCallback(callback)
            }
        }
    }

    interface Callback {
        fun cancel()

        fun ensure()
    }


}
