/*
 * Shows a two-button hint dialog that extends DFIosStyleHint with a check box, and reports the
 * check box state when the right button is tapped. The companion factories put the texts and the
 * outside-touch flag into an arguments Bundle and attach the optional callbacks directly to the
 * new instance. initView then finds the check box and replaces the right button's click handler.
 * The check callback must be set before initView runs, or the visibility step will not see it.
 */
package com.tortarel.jht.basemodule.dialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFIosStyleImageModel

class DFIonStyleCheckHint : DFIosStyleHint() {

    /**
     * Receives whether the check box was ticked at the moment the right button was tapped.
     */
    interface CheckCallback {
        fun onCheck(check: Boolean);
    }

    /**
     * Assigned in initView; reading it before then throws because it is lateinit.
     */
    private lateinit var checkBox: CheckBox

    private var mCheckCallback: CheckCallback? = null

    override fun initView(view: View) {
        super.initView(view)
        checkBox = view.findViewById(R.id.radio_check)
        // Copies the root view's visibility to the check box only when a check callback exists;
        // otherwise the check box keeps the visibility from the layout.
        if (mCheckCallback != null) {
            checkBox.visibility = view.visibility
        }
        // Overrides the handler from the superclass: the general callback fires first, then the
        // check state is reported, then the dialog closes.
        rightButtonTv.setOnClickListener {
            mCallback?.rightClick()
            mCheckCallback?.onCheck(checkBox.isChecked)
            dismiss()
        }
    }

    fun setCheckCallback(callback: CheckCallback) {
        mCheckCallback = callback
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun newInstance(
                oneContextStr: String,// 文字提示语
                leftButtonStr: String,
                rightButtonStr: String,
                callback: Callback? = null,
                checkCallback: CheckCallback? = null,
                setCanceledOnTouchOutside: Boolean = false// 是否点击对话框外部取消对话框
        ): DFIonStyleCheckHint {
            // Passes no image and an empty second text, so only the first message line is filled.
            return getNew(
                    null,
                    oneContextStr,
                    "",
                    leftButtonStr,
                    rightButtonStr,
                    callback,
                    checkCallback,
                    setCanceledOnTouchOutside,
            )
        }

        @JvmStatic
        @JvmOverloads
        fun showNow(
                fm: FragmentManager,
                oneContextStr: String,// 文字提示语
                leftButtonStr: String,// 左按钮的文字
                rightButtonStr: String,// 右按钮的文字
                callback: Callback? = null,// 回调事件
                checkCallback: CheckCallback? = null,// 回调事件
                setCanceledOnTouchOutside: Boolean = false,// 是否点击对话框外部取消对话框
        ) {

            val showNow = newInstance(
                    oneContextStr,
                    leftButtonStr,
                    rightButtonStr,
                    callback,
                    checkCallback,
                    setCanceledOnTouchOutside,
            )
            showNow.showNow(fm, "DFIosStyleHint")
        }


        private fun getNew(
                hintImage: Any?,
                oneContextStr: String,// 文字提示语
                twoContextStr: String,// 文字提示语
                leftButtonStr: String,// 左按钮的文字
                rightButtonStr: String,// 右按钮的文字
                callback: Callback?,
                checkCallback: CheckCallback? = null,// 回调事件
                setCanceledOnTouchOutside: Boolean = false// 是否点击对话框外部取消对话框
        ): DFIonStyleCheckHint {
            val bundle = Bundle()
            // The image key is written only when an image is given, wrapped in
            // DFIosStyleImageModel.
            hintImage?.let { bundle.putSerializable("hintImage", DFIosStyleImageModel(it)) }
            bundle.putString("oneContextStr", oneContextStr)
            bundle.putString("twoContextStr", twoContextStr)
            bundle.putString("leftButtonStr", leftButtonStr)
            bundle.putString("rightButtonStr", rightButtonStr)
            bundle.putBoolean("setCanceledOnTouchOutside", setCanceledOnTouchOutside)
            val hint = DFIonStyleCheckHint()
            // Callbacks are held on this instance only and are not saved in the Bundle.
            callback?.let { hint.setCallback(it) }
            checkCallback?.let { hint.setCheckCallback(it) }
            hint.arguments = bundle
            return hint
        }
    }
}
