/*
 * Shows the goods categories from ItemApi in a list and lets the user add categories through a
 * dialog. The caller may pass in a selected level-one category, and optionally a level-two one.
 * initData and the adapter callbacks record edits to that selection in mIsChangeData and
 * mChangeGoodCategoryModel. The back handler reads both of these. It returns the changed model to
 * the caller only when data changed and a tracked model exists. The list is rendered by
 * GoodCategoriesAdapter, and its events arrive as string types in initRv.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodCategoriesAdapter
import com.tortarel.juhuotong.speed.ui.goods.dialog.DFAddGoodCategories

class GoodCategoriesActivity : BaseActivity() {
    /**
     * Set by initData, netAdd and the "modify", "del" and "refreshData" adapter events. The back
     * handler sets a result only when this is true.
     */
    private var mIsChangeData: Boolean = false  //是否返回修改过数据
    private lateinit var mAdapter: GoodCategoriesAdapter
    private var mAddDF: DFAddGoodCategories? = null
    /**
     * These are null when the caller passed no model, because startActivityForResult puts each
     * extra only when it is non-null.
     */
    private val mOneGoodCategoryModel: GoodCategoryModel? by lazy {
        intent.getParcelableExtra("oneGoodCategoryModel")
    }
    private val mTwoGoodCategoryModel: GoodCategoryModel? by lazy {
        intent.getParcelableExtra("twoGoodCategoryModel")
    }
    /**
     * Cleared by the "click" adapter event. When it is null on back, no result is set even if
     * mIsChangeData is true.
     */
    private var mChangeGoodCategoryModel: GoodCategoryModel? = null // 需要修改的model

    //region view
    private val mRightTextView: TextView by lazy {
        findViewById(R.id.right_text_view)
    }
    private val mEmptyRl: RelativeLayout by lazy {
        findViewById(R.id.empty_rl)
    }
    private val mAddCategoriesTv: TextView by lazy {
        findViewById(R.id.add_categories_tv)
    }
    private val mContentLl: LinearLayout by lazy {
        findViewById(R.id.content_ll)
    }
    private val mHintLl: LinearLayout by lazy {
        findViewById(R.id.hint_ll)
    }
    private val mHintCloseIv: ImageView by lazy {
        findViewById(R.id.hint_close_iv)
    }
    private val mHintTv: TextView by lazy {
        findViewById(R.id.hint_tv)
    }
    private val mHintClickTv: TextView by lazy {
        findViewById(R.id.hint_click_tv)
    }
    private val mContentRv: RecyclerView by lazy {
        findViewById(R.id.content_rv)
    }

    //endregion
    companion object {
        @JvmStatic
        fun startActivityForResult(fragmentOrActivity: Any, oneGoodCategoryModel: GoodCategoryModel?, twoGoodCategoryModel: GoodCategoryModel?) {
            if (fragmentOrActivity is BaseActivity) {
                val intent = Intent(fragmentOrActivity, GoodCategoriesActivity::class.java)
                oneGoodCategoryModel?.run {
                    intent.putExtra("oneGoodCategoryModel", this)
                }
                twoGoodCategoryModel?.run {
                    intent.putExtra("twoGoodCategoryModel", this)
                }
                fragmentOrActivity.startActivityForResult(intent, REQUEST_CODE)
            } else if (fragmentOrActivity is BaseFragment) {
                val intent = Intent(fragmentOrActivity.context, GoodCategoriesActivity::class.java)
                oneGoodCategoryModel?.run {
                    intent.putExtra("oneGoodCategoryModel", this)
                }
                twoGoodCategoryModel?.run {
                    intent.putExtra("twoGoodCategoryModel", this)
                }
                fragmentOrActivity.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        const val REQUEST_CODE = 10022
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_good_categories)
        initTitleLayout("商品分类")
        findViewById<View>(R.id.top_back_btn).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // The top back button also routes through this callback, so every exit path applies the
        // same result logic.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mIsChangeData) {
                    ItemApi.getItemCategory().subscribe({
                    }){}
                    mChangeGoodCategoryModel?.run {
                        // This branch runs when the tracked model is the parent of the selected
                        // level-two category. The result is the level-two model with the parent's
                        // id and name copied over it.
                        if (mTwoGoodCategoryModel != null && mTwoGoodCategoryModel?.pId == mChangeGoodCategoryModel?.id) {
                            mChangeGoodCategoryModel = mTwoGoodCategoryModel!!.copy(id = mChangeGoodCategoryModel!!.id, name = mChangeGoodCategoryModel!!.name)
                        } else {
                            if (mTwoGoodCategoryModel != null) {
                                // The parent's name is looked up from mAdapter.mOneLevelHm by pId.
                                // The !! requires that parent to be present in the adapter's map.
                                mChangeGoodCategoryModel!!.localPName = (mAdapter.mOneLevelHm[mChangeGoodCategoryModel!!.pId]!!.data as GoodCategoryModel).name
                            }
                        }
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("changeModel", mChangeGoodCategoryModel)
                        })
                    }
                }
                // Runs whether or not setResult was called. Without it, the caller gets Android's
                // default canceled result.
                finish()
            }
        })
        mRightTextView.text = "新增"
        // Stays hidden until refreshContentUi finds list items.
        mRightTextView.setNewVisibility(View.GONE)
        mRightTextView.preventMultipoint(this).subscribe {
            showDFAddCategories()
        }
        // The hint only tells the user that swiping reveals edit and delete actions. Its click
        // text is hidden.
        mHintLl.setNewVisibility(View.VISIBLE)
        mHintTv.text = "侧滑可进行修改、删除等操作"
        mHintCloseIv.setImageResource(R.drawable.ic_error_warning_line)
        mHintClickTv.setNewVisibility(View.GONE)
        initRv()
        initEvent()
        initData()
    }


    /**
     * Loads the category tree. Before display, it checks whether the selection passed in was
     * renamed or moved on the server. It is also called again after a save or a "refreshData"
     * event.
     */
    private fun initData() {
        showProgress()
        ItemApi.getCategories().map {
            // With no selection, the list passes through and no change detection happens.
            if (mOneGoodCategoryModel == null) {
                return@map it
            }
            // Only level one was passed, so the top level is searched by id. For example, passing
            // {id 5, name "A"} while the server has {id 5, name "B"} marks a change and tracks the
            // server item.
            if (mTwoGoodCategoryModel == null) {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.id != mOneGoodCategoryModel?.id) {
                        continue
                    }
                    if (mOneGoodCategoryModel?.name != next.name) {
                        mIsChangeData = true
                        mChangeGoodCategoryModel = next
                    }
                    break
                }
            } else {
                // A level-two category was passed, so every parent's childs are searched for its
                // id.
                val iterator = it.iterator()
                outer@ while (iterator.hasNext()) {
                    val next = iterator.next()
                    val childs = next.childs
                    if (childs.isNullOrEmpty()) {
                        continue
                    }
                    val iterator2 = childs.iterator()
                    while (iterator2.hasNext()) {
                        var next2 = iterator2.next()
                        if (next2.id != mTwoGoodCategoryModel?.id) {
                            continue
                        }
                        // If the found parent's name differs from the passed level-one name, a
                        // change is marked even when the child's name is unchanged. This covers a
                        // child moved to another parent or a parent that was renamed.
                        if (mOneGoodCategoryModel?.name == next.name) {
                            if (mTwoGoodCategoryModel?.name != next2.name) {
                                mIsChangeData = true
                                mChangeGoodCategoryModel = next2
                            }
                        } else {
                            mIsChangeData = true
                            mChangeGoodCategoryModel = next2
                        }
                        // The passed level-one model is updated in place to the current parent.
                        // Later reloads then compare against the new parent rather than reporting
                        // the same move again.
                        mOneGoodCategoryModel?.id = next2.pId
                        mOneGoodCategoryModel?.name = next.name
                        break@outer
                    }
                }
            }
            // The list itself is returned unchanged. The map step only updates the change-tracking
            // state.
            it
        }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            mAdapter.addData(true, it, lifecycleScope)
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    /**
     * Called on the adapter's "refreshUi" event. An empty list shows the empty layout and hides
     * both the content and the "新增" button.
     */
    private fun refreshContentUi() {
        val itemList = mAdapter.itemList
        if (itemList.isNullOrEmpty()) {
            mEmptyRl.setNewVisibility(View.VISIBLE)
            mRightTextView.setNewVisibility(View.GONE)
            mContentLl.setNewVisibility(View.GONE)
        } else {
            mEmptyRl.setNewVisibility(View.GONE)
            mRightTextView.setNewVisibility(View.VISIBLE)
            mContentLl.setNewVisibility(View.VISIBLE)
        }
    }

    private fun initEvent() {
        // The empty-state button opens the same add dialog as the title's right button.
        mAddCategoriesTv.preventMultipoint(this).subscribe {
            showDFAddCategories()
        }
    }

    private fun showDFAddCategories() {
        // The dialog's level-one choices come from the adapter's mOneLevelHm values. Each entry's
        // data is assumed to hold a GoodCategoryModel.
        val oneDataList = mAdapter.mOneLevelHm.values.map {
            (it.data as GoodCategoryModel)
        }.toCollection(arrayListOf())
        mAddDF = DFAddGoodCategories.showNow(supportFragmentManager, oneDataList, object : DFAddGoodCategories.Callback {
            override fun callback(oneLevel: GoodCategoryModel, twoLevel: GoodCategoryModel): Boolean {
                netAdd(oneLevel, twoLevel)
                // The dialog is closed by netAdd, and only after a successful save.
                return false
            }
        })
    }

    private fun netAdd(oneLevel: GoodCategoryModel, twoLevel: GoodCategoryModel) {
        // The request sends the level-one category with the new level-two category as its only
        // child.
        val newOneLevel = oneLevel.copy(childs = arrayListOf(twoLevel))
        showProgress()
        ItemApi.saveCategory(newOneLevel).autoDispose2MainE(this).subscribe({
            // No dismissProgress call is needed here, because initData shows progress again and
            // dismisses it when the reload finishes.
            mIsChangeData = true
            initData()
            mAddDF?.dismissAllowingStateLoss()
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun initRv() {
        // The adapter reports user actions as a string type plus an optional category.
        mAdapter = GoodCategoriesAdapter(this) { type, data ->
            when (type) {
                "modify" -> {
                    // The flag is set before the null checks, so any modify marks data as changed
                    // even when no selection is tracked.
                    mIsChangeData = true
                    if (data == null) {
                        return@GoodCategoriesAdapter
                    }
                    if (mOneGoodCategoryModel == null && mTwoGoodCategoryModel == null) {
                        return@GoodCategoriesAdapter
                    }
                    if (mTwoGoodCategoryModel == null) { // 只传入了一级分类
                        // With only level one passed, an edit is tracked only if it targets that
                        // same id.
                        if (mOneGoodCategoryModel?.id != data.id) {
                            return@GoodCategoriesAdapter
                        }
                        mChangeGoodCategoryModel = data
                    } else if (mTwoGoodCategoryModel?.pId == data.id && mChangeGoodCategoryModel == null) { // 修改的是所选二级分类的父级
                        mChangeGoodCategoryModel = data
                    } else {  // 修改的是所选二级分类
                        // Edits to other categories are ignored here, apart from the mIsChangeData
                        // flag already set above.
                        if (mTwoGoodCategoryModel?.id == data.id) {
                            mChangeGoodCategoryModel = data
                        }
                    }
                }
                "del" -> {
                    mIsChangeData = true
                }
                "refreshData" -> {
                    mIsChangeData = true
                    // Reloading also reruns the rename and move detection in initData.
                    initData()
                }
                "click" -> {
                    // A click drops the tracked model, so going back sets no result unless a later
                    // edit or reload tracks one again.
                    mChangeGoodCategoryModel = null
                }
                "refreshUi" -> {
                    refreshContentUi()
                }
                else -> {

                }
            }
        }
        mContentRv.adapter = mAdapter
    }
}
