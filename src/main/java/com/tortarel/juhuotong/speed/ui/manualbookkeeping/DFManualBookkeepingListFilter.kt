/*
 * Shows a dialog pinned to the bottom of the screen where the user toggles four status options and
 * hands a list of status strings back through a callback. show() puts the caller's current
 * selection into the arguments and then sets the callback. initView marks each option selected
 * when its view tag is in the copied list, and each tap adds or removes that tag. The right button
 * returns the edited list and the left button returns a fixed set of three tags; both close the
 * dialog.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.juhuotong.speed.R

/**
 * 1.创建一个处于底部的dialog
 */
class DFManualBookkeepingListFilter : DFBase() {
    interface Callback {
        fun callBack(statusList: ArrayList<String>)
    }

    /**
     * Edits a new list instead of the one read from the arguments; with no argument it starts
     * empty, so no option is preselected.
     */
    private val mStatusList by lazy {
        val list = ArrayList<String>()
        list.addAll(arguments?.getStringArrayList("statusList") ?: arrayListOf())
        list
    }
    /**
     * These lookups call requireView(), so they only work once the view exists; initView is their
     * first use.
     */
    private val mDraftTv by lazy { requireView().findViewById<TextView>(R.id.draft_tv) }
    private val mConfirmedTv by lazy { requireView().findViewById<TextView>(R.id.confirmed_tv) }
    private val mReviewedTv by lazy { requireView().findViewById<TextView>(R.id.reviewed_tv) }
    private val mVoidedTv by lazy { requireView().findViewById<TextView>(R.id.voided_tv) }
    private val mLeftTv by lazy { requireView().findViewById<TextView>(R.id.left_tv) }
    private val mRightTv by lazy { requireView().findViewById<TextView>(R.id.right_tv) }
    private var mCallback: Callback? = null

    private fun setCallback(callback: Callback) {
        mCallback = callback
    }

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            statusList: ArrayList<String>,
            callback: Callback
        ) {
            val dialog = DFManualBookkeepingListFilter()
            dialog.arguments = Bundle().apply {
                putStringArrayList("statusList", statusList)
            }
            dialog.show(fragmentManager, "DFManualBookkeepingListFilter")
            // The callback is kept only in a field, not in the arguments, so a dialog instance
            // that is recreated by the system has a null callback and its buttons just dismiss.
            dialog.setCallback(callback)
        }
    }

    override fun createView(): Int {
        return R.layout.appm_dialog_manual_bookkeeping_list_filter
    }

    override fun initView(view: View) {
        // The tag is compared directly with the list's strings. For example, a list holding only
        // the draft tag starts with only this view selected.
        mDraftTv.isSelected = mStatusList.contains(mDraftTv.tag)
        mDraftTv.setOnClickListener {
            mDraftTv.isSelected = !mDraftTv.isSelected
            if (mDraftTv.isSelected) {
                mStatusList.add(mDraftTv.tag.toString())
            } else {
                mStatusList.remove(mDraftTv.tag)
            }
        }
        mConfirmedTv.isSelected = mStatusList.contains(mConfirmedTv.tag)
        mConfirmedTv.setOnClickListener {
            mConfirmedTv.isSelected = !mConfirmedTv.isSelected
            if (mConfirmedTv.isSelected) {
                mStatusList.add(mConfirmedTv.tag.toString())
            } else {
                mStatusList.remove(mConfirmedTv.tag)
            }
        }
        mReviewedTv.isSelected = mStatusList.contains(mReviewedTv.tag)
        mReviewedTv.setOnClickListener {
            mReviewedTv.isSelected = !mReviewedTv.isSelected
            if (mReviewedTv.isSelected) {
                mStatusList.add(mReviewedTv.tag.toString())
            } else {
                mStatusList.remove(mReviewedTv.tag)
            }
        }
        mVoidedTv.isSelected = mStatusList.contains(mVoidedTv.tag)
        mVoidedTv.setOnClickListener {
            mVoidedTv.isSelected = !mVoidedTv.isSelected
            if (mVoidedTv.isSelected) {
                mStatusList.add(mVoidedTv.tag.toString())
            } else {
                mStatusList.remove(mVoidedTv.tag)
            }
        }
        // Returns the draft, confirmed and reviewed tags whatever is currently toggled; the voided
        // tag is not included.
        mLeftTv.setOnClickListener {
            mCallback?.callBack(
                arrayListOf(
                    mDraftTv.tag.toString(),
                    mConfirmedTv.tag.toString(),
                    mReviewedTv.tag.toString()
                )
            )
            dismissAllowingStateLoss()
        }
        mRightTv.setOnClickListener {
            // Passes the dialog's own list object, not a copy.
            mCallback?.callBack(mStatusList)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Makes the window full width, sized to its content and anchored to the bottom, using the
     * given animation style.
     */
    override fun setDialogParams(window: Window) {
        val params = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }
}
