/*
 * A dialog fragment that collects a first-level and a second-level goods category name and passes
 * them as GoodCategoryModel objects to a caller's callback. showNow stores the existing
 * first-level list in the arguments and the callback in a field. While the user types the
 * first-level name, doInputPop filters that list by substring and remembers an exact name match.
 * showInputPop then creates, updates or dismisses a bubble popup of suggestions. Save builds both
 * models with sort values below the existing ones and closes the dialog only when the callback
 * returns true.
 */
package com.tortarel.juhuotong.speed.ui.goods.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupUiCallback
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel
import com.tortarel.juhuotong.speed.R
import io.reactivex.rxjava3.functions.Consumer

class DFAddGoodCategories : DFBase() {
    /**
     * Read lazily from the "data" argument written by showNow, with an empty list when the
     * arguments or the key are absent.
     */
    private val mInputList: ArrayList<GoodCategoryModel> by lazy {
        arguments?.getParcelableArrayList<GoodCategoryModel>("data")?: arrayListOf()
    }

    private val mOneLevelEt: CleanEditText by lazy {
        requireView().findViewById(R.id.one_level_et)
    }

    private val mTwoLevelEt: CleanEditText by lazy {
        requireView().findViewById(R.id.two_level_et)
    }

    private val mCancelTv: TextView by lazy {
        requireView().findViewById(R.id.cancel_tv)
    }

    private val mSaveTv: TextView by lazy {
        requireView().findViewById(R.id.save_tv)
    }

    /**
     * The existing first-level category, picked from the suggestions or matched exactly by name.
     * When it is null, save builds a new first-level model.
     */
    private var mSelectOneLevelModel: GoodCategoryModel? = null

    /**
     * Held only in this field, not in the arguments bundle. Save returns early while it is null.
     */
    private var mCallback: Callback? = null

    /**
     * The popup currently on screen, or null. showInputPop uses this to choose between creating a
     * popup and updating its list.
     */
    private var mPop: BubblePopup? = null

    interface Callback {
        fun callback(oneLevel: GoodCategoryModel, twoLevel: GoodCategoryModel): Boolean
    }

    companion object {
        fun showNow(
            fm: FragmentManager,
            inputList: ArrayList<GoodCategoryModel>,
            callback: Callback
        ): DFAddGoodCategories {
            val categories = DFAddGoodCategories()
            val bundle = Bundle()
            bundle.putParcelableArrayList("data", inputList)
            categories.mCallback = callback
            categories.arguments = bundle
            // The synchronous showNow means the returned instance is already added when the caller
            // gets it.
            categories.showNow(fm, "DFAddGoodCategories")
            return categories
        }
    }

    override fun initView(view: View) {
        // 弹出输入软键盘
        mOneLevelEt.postDelayed({
            CommonUtils.showKeyboard(context, mOneLevelEt)
        }, 200)

        // Gaining focus re-runs the search on the current text, and losing focus closes the popup.
        mOneLevelEt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                doInputPop()
            } else {
                showInputPop(false)
            }
        }

        // 搜索输入名称
        mOneLevelEt.textChanges()
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe(Consumer {
                doInputPop()
            }, Consumer {
                ToastUtil.getInstance().showToast(it.message)
            })

        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe(Consumer {
            showInputPop(false)
            dismissAllowingStateLoss()
        })

        mSaveTv.preventMultipoint(viewLifecycleOwner).subscribe(Consumer {
            val name1 = mOneLevelEt.text.toString().trim()
            if (name1.isEmpty()) {
                ToastUtil.getInstance().showToast("请输入一级分类")
                return@Consumer
            }
            val callback = mCallback?: return@Consumer

            // For an existing first level whose first child has sort 5, the new child gets 4; with
            // no children it stays 99999. For a new first level with input sorts 3 and 7, it gets
            // 2.
            var maxSort = 99999 // 二级分类排序
            var maxSort2 = 99999 // 一级分类排序
            if (mSelectOneLevelModel != null) {
                val list2 = mSelectOneLevelModel?.childs
                if (!list2.isNullOrEmpty()) {
                    maxSort = list2[0].sort - 1
                }
            } else {
                if (mInputList.isNotEmpty()) {
                    maxSort2 = mInputList.minOf { it.sort } - 1
                }
            }

            // An existing model is passed through unchanged; otherwise a new one is built without
            // an id.
            val oneLevel = mSelectOneLevelModel?: GoodCategoryModel(
                name = name1,
                sort = maxSort2
            )

            // pId is null when the first level is new. Only name1 was checked, so this name may be
            // empty.
            val twoLevel = GoodCategoryModel(
                name = mTwoLevelEt.text.toString().trim(),
                sort = maxSort,
                pId = mSelectOneLevelModel?.id
            )

            // A false return leaves the dialog and popup open so the user can edit and save again.
            if (callback.callback(oneLevel, twoLevel)) {
                showInputPop(false)
                dismissAllowingStateLoss()
            }
        })
    }

    private fun doInputPop() {
        val name = mOneLevelEt.text.toString()
        // Reset on every search so an edited name does not keep an old selection; only an exact
        // match sets it again.
        mSelectOneLevelModel = null
        if (name.isEmpty()) {
            showInputPop(false)
        } else {
            val list = mInputList.filter {
                // Besides filtering, this records the first item whose name equals the text. That
                // item also passes contains, so it appears in the suggestions.
                if (name == it.name && mSelectOneLevelModel == null) {
                    mSelectOneLevelModel = it
                }
                it.name?.contains(name) ?: false
            }
            val list2 = list.map {
                BubblePopupModel(it.name ?: "", R.layout.midm_bubble_fuzzy_search, it)
            }.toCollection(ArrayList())
            if (list2.isEmpty()) {
                showInputPop(false)
            } else {
                showInputPop(true, list2)
            }
        }
    }

    private fun showInputPop(isShow: Boolean, showList: ArrayList<BubblePopupModel> = arrayListOf()) {
        if (isShow) {
            // The local copy allows a smart cast, since the property is a var.
            val mPop = mPop
            if(mPop == null) {
                this.mPop = BubblePopup
                    .createCustomView(requireContext(), showList)
                    .setItemClick(object : BubblePopupUiCallback() {
                        override fun refreshItemView(view: View, t: BubblePopupModel) {
                            // The model's id holds the category name, set in doInputPop.
                            view.findViewById<TextView>(R.id.tv).text = t.id
                        }

                        override fun click(t: BubblePopupModel) {
                            mSelectOneLevelModel = t.data as GoodCategoryModel
                            // setText fires textChanges, so doInputPop runs again and sets the
                            // selection back through the exact name match.
                            mOneLevelEt.setText(t.id)
                        }

                    })
                    .apply {
                        setFocusable(false)
                        setOutsideTouchable(false)
                    }

                this.mPop!!.showAs(mOneLevelEt, 2, 3, 0, 0)
            } else {
                mPop.changData(showList)
            }
        } else {
            mPop?.dismiss()
            mPop = null
        }
    }

    override fun setOutClick() {
        // Outside taps do not cancel the dialog, so only the cancel button or a successful save
        // closes it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun createView(): Int = R.layout.appm_df_add_good_categories
}
