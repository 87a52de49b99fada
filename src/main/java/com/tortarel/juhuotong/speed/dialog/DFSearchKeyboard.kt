/*
 * A bottom dialog for typing a search string. It offers a custom numeric keyboard, the system
 * keyboard and a barcode scan, and passes the final text to a callback. showNow puts the initial
 * text in the arguments and then stores the callback. initView binds the keyboard view to the
 * EditText and registers an activity-level listener that keeps the two keyboards exclusive. Every
 * exit that reports text (commit key, editor search or enter, a successful scan) goes through
 * dismissMy, which calls the callback and then closes.
 */
package com.tortarel.juhuotong.speed.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.tortarel.JustErp.lib.style.view.KeyboardLayout
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity
import com.tortarel.jht.midappfeaturesmodule.utils.KeyBoardListener
import com.tortarel.juhuotong.speed.R

class DFSearchKeyboard : DFBase() {
    companion object {
        /**
         * The callback is assigned after showNow has committed the fragment synchronously. It is
         * read only in dismissMy, which is reached from key, editor or scan events rather than
         * from initView.
         */
        fun showNow(fm: FragmentManager, inputStr: String, black: (String) -> Unit) {
            DFSearchKeyboard().apply {
                arguments = Bundle().apply {
                    putString("inputStr", inputStr)
                }
                showNow(fm, "DFSearchKeyboard")
                this.mBlack = black
            }
        }
    }

    override fun createView(): Int {
        return R.layout.appm_df_search_keyboard
    }

    /**
     * Falls back to empty when there are no arguments or no key, which makes the hint layout
     * visible at start.
     */
    private val mPutInputStr: String by lazy {
        arguments?.getString("inputStr", "") ?: ""
    }

    /**
     * Kept so the listener registered on the activity in initView can be removed when this view is
     * destroyed.
     */
    private var mKeyBoardListener: KeyBoardListener? = null
    override fun setOutClick() {
        // Outside touches do not close the dialog, so a close that skips dismissMy reports no
        // text.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * These lookups are lazy and nullable, so they must first be read after the view exists. A
     * null found earlier would be cached by lazy for good.
     */
    private val mKeyboardLayout: KeyboardLayout? by lazy {
        view?.findViewById(R.id.keyboard_layout)
    }
    private val mKeyHintLl: LinearLayout? by lazy {
        view?.findViewById(R.id.layout_hint)
    }

    private val mInputEt: EditText? by lazy {
        view?.findViewById(R.id.ed_search)
    }
    private val mScanIv: ImageView? by lazy {
        view?.findViewById(R.id.iv_scan)
    }

    private val mKeyboardView: KeyBordView? by lazy {
        view?.findViewById(R.id.keyboard_view)
    }

    private var mBlack: ((String) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            ScanActivity.REQUEST_CODE_SCAN -> {
                val textString = data?.getStringExtra("text")
                // An empty scan keeps the dialog open with a prompt. Otherwise the scanned text
                // replaces the input and is submitted at once through dismissMy, so the callback
                // receives exactly the scanned string.
                if (textString.isNullOrEmpty()) ToastUtil.getInstance()
                    .showToast("请扫描有效码") else mInputEt?.setText(textString).also {
                    dismissMy()
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView.
        mKeyBoardListener?.removeListener()
    }

    override fun initView(view: View) {
        // When the system keyboard appears, the custom keyboard is hidden. When the system
        // keyboard goes away, the custom one is shown again.
        mKeyBoardListener = KeyBoardListener.setListener(
            requireActivity() as AppCompatActivity,
            object : KeyBoardListener.OnKeyBoardChangeListener {
                override fun keyBoardShow() {
                    doCustomKeyboard(false)
                }

                override fun keyBoardHide() {
                    doCustomKeyboard(true)
                }
            })
        mKeyboardView?.run {
            // The point key gets a dash, the commit key submits and closes, and the down key
            // switches to the system keyboard.
            setPointText("-")
            setNumberFormat(false)
            this.setOnCommitlClickListener {
                dismissMy()
            }
            setDownClickListener {
                doCustomKeyboard(false)
            }
        }
        // The layout replaces the EditText hint, whose colour is made transparent below. It is
        // visible only while the text is empty, checked here and after every edit.
        mKeyHintLl.setNewVisibility(if (mPutInputStr.isEmpty()) View.VISIBLE else View.GONE)
        mInputEt?.let { inputEt ->
            mKeyboardView?.bindEdit(inputEt)
            mKeyboardView?.setMaxNum(20, 4)
            inputEt.let { mInputEt ->
                mInputEt.setText(mPutInputStr)
                // The search action and single-line mode make the system keyboard's action key
                // reach the editor action listener below instead of inserting a newline.
                mInputEt.imeOptions = EditorInfo.IME_ACTION_SEARCH
                mInputEt.setSingleLine()
                mInputEt.setHintTextColor(Color.TRANSPARENT)
                mInputEt.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        mKeyHintLl.setNewVisibility(if (mInputEt?.text.isNullOrEmpty()) View.VISIBLE else View.GONE)
                    }
                })

                // A Done or Search action, or a key-down of Enter or Search, submits the text and
                // consumes the event. Anything else returns false for default handling.
                mInputEt.setOnEditorActionListener { _, i, keyEvent ->
                    if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH ||
                        (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER || keyEvent.keyCode == KeyEvent.KEYCODE_SEARCH) && keyEvent.action == KeyEvent.ACTION_DOWN
                    ) {
                        this@DFSearchKeyboard.dismissMy()
                        true
                    } else {
                        false
                    }
                }


            }
        }
        // The scan screen is started with this fragment, whose onActivityResult handles
        // ScanActivity.REQUEST_CODE_SCAN.
        mScanIv?.setNewVisibility(View.VISIBLE)
        mScanIv?.preventMultipoint(viewLifecycleOwner)?.subscribe {
            ScanActivity.startActivity(this, "请扫描商品款号对应的二维码或条形码")
        }
    }

    private fun dismissMy() {
        // The callback runs before dismissal, while the EditText still holds the text.
        // dismissAllowingStateLoss avoids the exception a plain dismiss raises after the host
        // state has been saved, as can happen when a scan result arrives.
        mBlack?.let {
            it(mInputEt?.text.toString())
        }
        dismissAllowingStateLoss()
    }

    /**
     * With true, it swaps from the system keyboard to the custom one: it closes the system
     * keyboard, binds the field, shows the view and focuses the field. With false, it unbinds
     * first so custom keys stop writing into the field, then hides the view and opens the system
     * keyboard. Both branches move the caret to the end so input appends.
     */
    private fun doCustomKeyboard(isShow: Boolean) {
        mKeyboardView?.let {
            if (isShow) {
                CommonUtils.closeKeyboard(
                    context, mInputEt!!
                )
                it.bindEdit(mInputEt)
                it.isShowing = true
                it.setNewVisibility(View.VISIBLE)
                mInputEt?.requestFocus()
                mInputEt?.setSelection(mInputEt?.length() ?: 0)
            } else {
                it.releaseBindEdit()
                it.isShowing = false
                it.setNewVisibility(View.GONE)
                CommonUtils.showKeyboard(context, mInputEt!!)
                mInputEt?.setSelection(mInputEt?.length() ?: 0)
            }
        }
    }

    /**
     * The window is full width, as tall as its content, pinned to the bottom and uses a
     * bottom-to-top animation.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val params = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }
}
