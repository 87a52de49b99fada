/*
 * Lets the user pick custom labels for an order, and lets managers add or delete those labels on
 * the server; the label set depends on whether BillingDataManager's order type is a sale order.
 * Callers pass the label names already chosen, and on first load these are matched to server
 * models and moved to the top. mAllData holds the full server list, mShowModelList is the
 * search-filtered view the adapter binds to, mSelectModelList is the current choice and
 * mDelModelList collects labels deleted in this session. The ensure button returns the selection
 * under RESULT_SELECT_LIST; back returns the deletions under RESULT_DEL_LIST, and only when there
 * are any.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DfInputText
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.CustomerOrderLabelModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.OrderLabelApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import java.util.Locale

/**
 * 订单引用的自定义标签
 * 可以单选，也可以多选
 */
class CustomerOrderLabelActivity : BaseActivity() {

    companion object {
        /**
         * Callers match this code in onActivityResult to read RESULT_SELECT_LIST or
         * RESULT_DEL_LIST.
         */
        const val REQUEST_CODE = 10016
        const val RESULT_SELECT_LIST = "list"
        const val RESULT_DEL_LIST = "del_list"

        /**
         * JvmOverloads gives Java callers an overload without from, which then defaults to
         * FROM_TEP.
         */
        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(
            activity: BaseActivity,
            selectOrderLabelList: ArrayList<String>?,
            from: String = FROM_TEP
        ) {
            val intent = Intent(activity, CustomerOrderLabelActivity::class.java)
            intent.putExtra("from", from)
            // With a null list the extra is left out, so mSelectOrderLabelStrList falls back to an
            // empty list and the first load preselects nothing.
            if (selectOrderLabelList != null)
                intent.putExtra("selectOrderLabelList", selectOrderLabelList)
            activity.startActivityForResult(
                intent,
                REQUEST_CODE
            )
        }

        private const val FROM_TEP = "tep"

    }

    /**
     * The reference is kept so that addCustomerLabel can close the dialog after a successful save
     * and onDestroy can dismiss it.
     */
    private var mDFAddLabel: DfInputText? = null

    //标记编辑的状态
    var mIsEditStatus: Boolean = false

    //启动这个页面来源
    private val mPutFrom by lazy { intent.getStringExtra("from") ?: FROM_TEP }

    //最初选择名字集合
    private val mSelectOrderLabelStrList by lazy {
        intent.getStringArrayListExtra("selectOrderLabelList") ?: arrayListOf()
    }
    private val mHintLl by lazy { findViewById<LinearLayout>(R.id.hint_ll) }
    private val mHintCloseIv by lazy { findViewById<ImageView>(R.id.hint_close_iv) }
    private val mHintTv by lazy { findViewById<TextView>(R.id.hint_tv) }
    private val mHintClickTv by lazy { findViewById<TextView>(R.id.hint_click_tv) }

    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }
    private val mEditStatusTv by lazy { findViewById<TextView>(R.id.right_text_view2) }
    private val mAddIv by lazy { findViewById<ImageView>(R.id.btn_add) }

    //客户自定义标签选项列表
    val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mBottomLl by lazy { findViewById<LinearLayout>(R.id.bottom_ll) }
    private val mResetTv by lazy { findViewById<TextView>(R.id.reset_tv) }
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }
    //选择的标签
    val mSelectModelList: ArrayList<CustomerOrderLabelModel> = arrayListOf()

    //显示在列表中的数据
    val mShowModelList: ArrayList<CustomerOrderLabelModel> = arrayListOf()

    //存放原始数据
    val mAllData: ArrayList<CustomerOrderLabelModel> = arrayListOf()

    //删除的数据集合
    val mDelModelList: ArrayList<CustomerOrderLabelModel> = arrayListOf()

    /**
     * setResult must run before super.onBackPressed finishes the activity, or the deletions would
     * not reach the caller; with no deletions, no result is set here.
     */
    override fun onBackPressed() {
        if (mDelModelList.isNotEmpty()) {
            val intent = Intent()
            intent.putExtra(RESULT_DEL_LIST, mDelModelList)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        val dialog = mDFAddLabel
        // Dismissing only a dialog that is added and not hidden avoids acting on a fragment that
        // is already gone.
        if (dialog != null && dialog.isAdded && !dialog.isHidden) {
            dialog.dismiss()
        }
        mDFAddLabel = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_order_label)
        initTitleLayout(if (isSaleOrder()) "订单标签" else "订货单标签")

        mHintLl.setNewVisibility(View.VISIBLE)
        mSearchEdit.hint = if (isSaleOrder()) "搜索订单标签" else "搜索订货单标签"
        mHintTv.text = """编辑自定义标签会实时同步到ERP"""
        mHintCloseIv.setImageResource(R.drawable.ic_error_warning_line)
        mHintClickTv.setNewVisibility(View.GONE)

        // initRv must come first, because refreshEditStyleUi and the load callbacks notify
        // mRv.adapter, which is null until it is set.
        initRv()
        initEvent()
        initData()

    }

    private fun initData() {
        // Clearing both lists first means the first load builds the selection only from the names
        // in the intent.
        mDelModelList.clear()
        mSelectModelList.clear()
        getCusLabelList(true)
    }

    /**
     * 是否是销售单的引用数据
     */
    private fun isSaleOrder() = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER

    /**
     * 获取自定义标签列表
     */
    private fun getCusLabelList(isFirstLoader: Boolean = false) {
        // Both subscribe branches dismiss this progress indicator.
        showProgress()
        OrderLabelApi.getCustomLabels(isSaleOrder()).map {
                // Each passed name selects at most one server item, the first one whose labelName
                // matches; for example, the names [A] and server items [A, A] select only the
                // first A.
                if (isFirstLoader && mSelectOrderLabelStrList.isNotEmpty()) {
                    val arr = ArrayList(mSelectOrderLabelStrList)
                    mSelectModelList.clear()
                    for (item in it) {
                        for (temp in arr) {
                            if (item.labelName == temp) {
                                mSelectModelList.add(item)
                                arr.remove(temp)
                                break
                            }
                        }
                    }

                    //让选中的排在前面
                    if (mSelectModelList.isNotEmpty()) {
                        // Selected items move to the front in their server order; for example, [X,
                        // A, Y, B] with selection [A, B] becomes [A, X, Y, B] and then [A, B, X,
                        // Y].
                        mSelectModelList.forEachIndexed { index, customerOrderLabelModel ->
                            it.remove(customerOrderLabelModel)
                            it.add(index, customerOrderLabelModel)
                        }
                    }
                } else if (mSelectModelList.isNotEmpty()) {
                    //如果当前选中有数据则进行 匹配增删改后还有选中状态的数据被选中
                    val select = ArrayList<CustomerOrderLabelModel>()
                    // After an add reloads the list, the old selection is carried over to the new
                    // server items that match by id or by name, so the adapter's contains check
                    // finds the new objects; each old entry is consumed by at most one new item.
                    for (item in it) {
                        for (selectModel in mSelectModelList) {
                            //自定义名字、id
                            if (item.labelId == selectModel.labelId || item.labelName == selectModel.labelName) {
                                select.add(item)
                                mSelectModelList.remove(selectModel)
                                break
                            }
                        }
                    }
                    mSelectModelList.clear()
                    mSelectModelList.addAll(select)
                }
                // The map returns the same list it received, now reordered.
                it
            }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            mAllData.clear()
            mAllData.addAll(it)
            mShowModelList.clear()
            // The current search text is applied again, so a reload keeps the filter; an empty
            // string shows everything.
            val str = mSearchEdit.text.toString().lowercase(Locale.ROOT)
            mShowModelList.addAll(mAllData.filter { item ->
                str == "" || item.labelName?.lowercase(Locale.ROOT)?.contains(str) == true
            })
            refreshEditStyleUi()
            //首次没有数据，则弹框录入
            if (isFirstLoader && mShowModelList.isEmpty()) {
                showDFAddLabel()
            }
        }, {
            dismissProgress()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    private fun initEvent() {
        mEditStatusTv.preventMultipointNo(this).subscribe({
            // Switching the mode changes what each row shows, a remove icon or a select icon, so
            // the whole list is refreshed.
            mIsEditStatus = !mIsEditStatus
            refreshEditStyleUi()
        })

        mAddIv.preventMultipoint(this).subscribe({
            showDFAddLabel()
        })

        mResetTv.preventMultipoint(this).subscribe({
            // Reset only clears the choice; the activity stays open.
            mSelectModelList.clear()
            mRv.adapter?.notifyDataSetChanged()
        })

        mEnsureTv.preventMultipoint(this).subscribe({
            handleEnsure()
        })

        //搜索框
        mSearchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // The filter is a case-insensitive substring match under Locale.ROOT, the same rule
            // getCusLabelList uses; for example, "ab" matches "ABC".
            override fun afterTextChanged(s: Editable?) {
                val str = mSearchEdit.text.toString()
                mShowModelList.clear()
                if (str == "") {
                    mShowModelList.addAll(mAllData)
                } else {
                    for (item in mAllData) {
                        if (item.labelName?.lowercase(Locale.ROOT)?.contains(str.lowercase(Locale.ROOT)) == true) {
                            mShowModelList.add(item)
                        }
                    }
                }
                mRv.adapter?.notifyDataSetChanged()
            }

        })
    }

    /**
     * 点击完成事件,处理选择的标签
     */
    private fun handleEnsure() {
        // Only the selection is returned here; RESULT_DEL_LIST is added only in onBackPressed.
        setResult()
        finish()
    }

    /**
     * This no-argument helper wraps the platform setResult(int, Intent) and returns the selection
     * as a list extra.
     */
    private fun setResult(){
        val intent = Intent()
        intent.putExtra(RESULT_SELECT_LIST, mSelectModelList)
        setResult(Activity.RESULT_OK, intent)
    }


    private fun showDFAddLabel() {
        // The limit of 10 passed here matches the hint text. The dialog is closed by
        // addCustomerLabel after a successful save, not by the callback, which returns false in
        // every branch.
        mDFAddLabel = DfInputText.showNow(
            supportFragmentManager,
            "添加标签",
            "最长支持10个字符",
            null,
            null,
            10,
            object : DfInputText.Callback {

                override fun rightClick(str: String): Boolean {
                    val tempStr = str.trim()
                    // Input that is blank after trimming is ignored.
                    if (tempStr.isEmpty()) {
                        return false
                    }
                    // The duplicate check is an exact, case-sensitive match against the full list
                    // mAllData, not the filtered list; "abc" is accepted when "ABC" exists.
                    val count = mAllData.count {
                        it.labelName.equals(tempStr)
                    }
                    if (count != 0) {
                        showToast("标签已存在")
                        return false
                    }
                    addCustomerLabel(tempStr)
                    return false
                }

            })
    }

    private fun initRv() {
        mRv.adapter =
            object : BaseRecyclerViewAdapter<CustomerOrderLabelModel>(R.layout.appm_item_order_label, mShowModelList) {
                override fun convert(holder: BaseViewHolder, t: CustomerOrderLabelModel, position: Int) {
                    holder.getView<ImageView>(R.id.remove_iv).apply {
                        if (mIsEditStatus) {
                            this.setNewVisibility(View.VISIBLE)
                        } else {
                            this.setNewVisibility(View.GONE)
                        }
                        // The handler reads bindingAdapterPosition at click time, so it gets the
                        // row's current position even after earlier rows have been removed.
                        preventMultipointNo(this@CustomerOrderLabelActivity).subscribe {
                            deleteCustomerLabel(t, holder.bindingAdapterPosition)
                        }
                    }
                    //中间文本
                    holder.getView<TextView>(R.id.label_tv).apply {
                        text = t.labelName

                    }
                    //选择
                    holder.getView<ImageView>(R.id.select_iv).apply {

                        if (mIsEditStatus) {
                            this.setNewVisibility(View.GONE)
                        } else {
                            this.setNewVisibility(View.VISIBLE)
                        }

                        //选中状态，点击切换
                        isSelected = mSelectModelList.contains(t)

                        preventMultipointNo(this@CustomerOrderLabelActivity).subscribe {
                            // A click toggles the label in or out of the selection and rebinds
                            // only this row.
                            if (mSelectModelList.contains(t)) {
                                mSelectModelList.remove(t)
                            } else {
                                mSelectModelList.add(t)
                            }
                            notifyItemChanged(holder.bindingAdapterPosition)
                        }
                    }
                }

            }
    }

    /**
     * 添加标签
     */
    private fun addCustomerLabel(labelName: String) {
        showProgress()
        // On success the list is reloaded, so the new label appears and the selection is carried
        // over; the reload dismisses the progress indicator.
        OrderLabelApi.saveCustomLabels(isSaleOrder(), labelName).autoDispose2MainE(this).subscribe({
            mDFAddLabel?.dismiss()
            getCusLabelList()
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }

    /**
     * 删除标签
     */
    fun deleteCustomerLabel(t: CustomerOrderLabelModel, position: Int) {
        // The left button only dismisses the dialog; the delete call is made only from the right
        // button.
        DFIosStyleHint.showNow(supportFragmentManager, "确认删除？", "不删除",
            "<font color='#F95757'>删除</font>", object : DFIosStyleHint.Callback {
                override fun leftClick() {
                    super.leftClick()
                }

                override fun rightClick() {
                    super.rightClick()
                    showProgress()
                    // The !! throws if labelName is null, before any request is sent.
                    OrderLabelApi.removeCustomOrderLabels(
                        isSaleOrder(), t.labelName!!
                    ).autoDispose2MainE(this@CustomerOrderLabelActivity)
                        .subscribe({
                            dismissProgress()
                            // The label leaves both lists and is recorded in mDelModelList, which
                            // is reported on back press.
                            mShowModelList.remove(t)
                            mAllData.remove(t)
                            mDelModelList.add(t)
                            mRv.adapter?.notifyItemRemoved(position)
                            // Rows after the removed one are rebound so their positions stay
                            // correct; for example, removing position 1 from 5 rows leaves 4 and
                            // rebinds 3 rows from position 1.
                            mRv.adapter?.notifyItemRangeChanged(
                                position, mShowModelList.size - position
                            )
                        }, {
                            dismissProgress()
                            ToastUtil.getInstance().showToast(it.message ?: "")
                        })
                }

            })
    }


    //更新界面展示
    private fun refreshEditStyleUi() {
        // Non-managers cannot reach the edit toggle or the add button, so mIsEditStatus stays
        // false and rows keep their select icons.
        if (!UserInfoManager.getIsManager()) {
            mEditStatusTv.setNewVisibility(View.GONE)
            mAddIv.setNewVisibility(View.GONE)
            mRv.adapter?.notifyDataSetChanged()
            return
        }

        if (mIsEditStatus) {
            // The trailing spaces are part of the label text.
            mEditStatusTv.text = "完成    "
            // INVISIBLE hides the add button but keeps its space in the title bar; the bottom bar
            // is hidden because selecting is disabled in edit mode.
            mAddIv.setNewVisibility(View.INVISIBLE)
            mBottomLl.setNewVisibility(View.GONE)
        } else {
            mEditStatusTv.text = "编辑    "
            mAddIv.setNewVisibility(View.VISIBLE)
            mBottomLl.setNewVisibility(View.VISIBLE)
        }
        mRv.adapter?.notifyDataSetChanged()
    }

}
