/*
 * Shows a first-login hint whose single confirm button notifies a Callback and closes the dialog.
 */
package com.tortarel.juhuotong.speed.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.juhuotong.speed.R
import kotlin.jvm.JvmStatic

class DFTestFirstLoginHint : DFBase() {

    private val mEnsureTv by lazy {
        requireView().findViewById<TextView>(R.id.ensure_tv)
    }
    private var mCallback: Callback? = null

    override fun createView(): Int {
        return R.layout.appm_df_test_first_login_hint
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * Clearing the callback along with the view releases the caller's reference once the dialog is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mCallback = null
    }

    override fun initView(view: View) {
        // mCallback is read at click time, so attaching it after showNow has already run initView
        // still works.
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            mCallback?.callback()
            dismiss()
        }
    }


    interface Callback {
        fun callback()
    }

    companion object {
        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            callback: Callback
        ) {
            // showNow completes the transaction synchronously before the callback is attached;
            // @JvmStatic lets Java callers use this as a static method.
            val dialog = DFTestFirstLoginHint()
            dialog.showNow(fm, "DFTestFirstLoginHint")
            dialog.setCallback(callback)
        }
    }

}
