/*
 * Shows a paged, filterable list of supplier settlement statements. The companion opener checks a
 * menu permission and passes an optional supplier name, which pre-fills the search box. Each
 * request to SettlementApi.getSupplierSettleBillList combines the search text, a date preset label
 * (or custom start and end dates) and a page counter. Pull-to-refresh, keyboard hide, a date
 * choice and a RESULT_OK return for request 10010 reload page 1, while load-more fetches the next
 * page and appends it. showList is shared by the request callbacks and the adapter, so every
 * change to it is followed by an adapter notification.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierStatementListModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.KeyBoardListener
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SupplierAccountStatementListActivity : BaseActivity() {

    companion object {
        fun startActivity(activity: BaseActivity, searchCusName: String = "") {
            // If the permission check fails, the screen is not opened; otherwise searchCusName is
            // stored under the "searchSupplierName" extra, which the lazy field below reads back.
            if (!MenuConfigManager.isMenuPermissions(activity.supportFragmentManager, "@更多-供应商管理-查看对账单")) {
                return
            }
            val intent = Intent(activity, SupplierAccountStatementListActivity::class.java)
            intent.putExtra("searchSupplierName", searchCusName)
            activity.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results act, and request code 10010 reloads from page 1.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            10010 -> {
                getList(true)
            }
        }
    }

    // 搜索的供应商
    private val searchSupplierName by lazy { intent.getStringExtra("searchSupplierName") ?: "" }

    /**
     * These views are resolved lazily by findViewById, so they must not be touched before
     * setContentView runs in onCreate.
     */
    private val searchEt by lazy { findViewById<CleanEditText>(R.id.search_et) }
    private val dateLl by lazy { findViewById<LinearLayout>(R.id.date_ll) }
    private val dateTv by lazy { findViewById<TextView>(R.id.date_tv) }
    private val srl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }

    /**
     * Preset label sent as the date filter; "近7天" is the default and the label the popup's dismiss
     * handler compares against.
     */
    private var selectDateType = "近7天"
    /**
     * Custom range dates stay empty until a custom range is confirmed; they keep their last value
     * when a preset is picked afterwards and are sent with every request.
     */
    private val startDateSb = StringBuilder()
    private val endDateSb = StringBuilder()

    private var keyBoardListener: KeyBoardListener? = null

    override fun onDestroy() {
        super.onDestroy()
        // Removes the keyboard listener registered in initEt.
        keyBoardListener?.removeListener()
    }

    /**
     * One-based page number: reset to 1 on refresh, incremented before a load-more, and
     * decremented again if that load-more fails.
     */
    private var currentPage = 1

    /**    显示的数据  */
    private val showList = ArrayList<SupplierStatementListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_supplier_account_statement_list)
        initTitleLayout("对账单记录")
        findViewById<View>(R.id.line_title).setNewVisibility(View.GONE)

        searchEt.setText(searchSupplierName)

        initEt()
        initEvent()
        initRv()
    }

    private fun initEt() {
        // Hiding the soft keyboard is what runs the search: it closes the keyboard and reloads
        // page 1 with the current text.
        keyBoardListener = KeyBoardListener.setListener(this, object : KeyBoardListener.OnKeyBoardChangeListener {
            override fun keyBoardShow() {
            }

            override fun keyBoardHide() {
                CommonUtils.closeKeyboard(this@SupplierAccountStatementListActivity, searchEt)
                getList(true)
            }
        })
        // The search key only closes the keyboard, which leads to the reload through keyBoardHide;
        // returning false leaves default handling in place.
        searchEt.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                CommonUtils.closeKeyboard(this, searchEt)
            }
            false
        }
    }


    private fun getList(isRefresh: Boolean) {
        showProgress()
        if (isRefresh) {
            currentPage = 1
        } else {
            currentPage++
        }
        // Sends the trimmed search text, the preset label and the custom dates, which are empty
        // strings if no custom range was ever confirmed.
        SettlementApi.getSupplierSettleBillList(currentPage, searchEt.text.toString().trim(), selectDateType, startDateSb.toString(), endDateSb.toString())
            .autoDispose2MainE(this)
            .subscribe({ result ->
                dismissProgress()
                srl.closeHeaderOrFooter()
                // Load-more stays enabled only when the response page reports pages after
                // currentPage; a null page disables it.
                srl.setEnableLoadMore(result.page?.hasNextPages(currentPage) ?: false)
                // Null data counts as an empty list, so a refresh with null data empties the
                // screen.
                val list = result.data ?: arrayListOf()
                if (isRefresh) {
                    showList.clear()
                    showList.addAll(list)
                    rv.adapter?.notifyDataSetChanged()
                } else {
                    // Example: with 20 rows shown and 10 arriving, positions 20 to 29 are notified
                    // as inserted; an empty page changes nothing.
                    if (list.isNotEmpty()) {
                        val oldSize = showList.size
                        showList.addAll(list)
                        rv.adapter?.run {
                            notifyItemRangeInserted(oldSize, list.size)
                            notifyItemRangeChanged(oldSize, list.size)
                        }
                    }
                }
            }, { _ ->
                dismissProgress()
                srl.closeHeaderOrFooter()
                if (!isRefresh) {
                    // Undoing the increment means the next load-more asks for the same page again.
                    currentPage--
                }
            })
    }

    private fun initRv() {
        val activity = this
        srl.setOnRefreshListener { getList(true) }
        srl.setOnLoadMoreListener { getList(false) }
        rv.addItemDecoration(UniversalItemDecoration(8.dp2px(),
            ColorDrawable(Color.parseColor("#F2F3F6")),
            false))
        // The adapter wraps showList itself, so changes made in getList appear after its notify
        // calls.
        rv.adapter = object : BaseRecyclerViewAdapter<SupplierStatementListModel>(R.layout.appm_item_supplier_account_statement_list, showList) {
            override fun convert(holder: BaseViewHolder, t: SupplierStatementListModel, position: Int) {
                holder.itemView.setOnClickListener {
                    // Opens the order-dimension screen for this statement, passing empty strings
                    // for null fields.
                    SupplierAccountStatementOrderDimensionActivity.startActivity(activity, t.supplierName ?: "", t.supplierId ?: "", t.settleBillId ?: "")
                }
                holder.getView<TextView>(R.id.supplier_name_tv).text = t.supplierName
                // Each "-" in the creation time is shown as ".".
                holder.getView<TextView>(R.id.date_tv).text = t.created?.replace("-", ".") ?: ""
                // beginDate and endDate must be non-null and at least 10 characters long; the
                // first 10 characters are kept and dashes become dots.
                holder.getView<TextView>(R.id.statement_date_tv).text = "${t.beginDate!!.subSequence(0, 10).toString().replace("-", ".")} - ${t.endDate!!.subSequence(0, 10).toString().replace("-", ".")}"
                holder.getView<TextView>(R.id.ar_tv).text = "--"
            }
        }

    }

    private fun initEvent() {
        // Taps on the date row go through preventMultipoint, bound to this activity, before the
        // popup opens.
        dateLl.preventMultipoint(this).subscribe {
            showDatePop()
        }
    }

    /**
     * 日期选择弹框
     */
    private fun showDatePop() {
        // The date row shows as selected while the popup is open.
        dateLl.isSelected = true
        val popu = DropMenuPopu(this)
        popu.initItems("今天", "昨天", "近7天", "近30天", "自定义")
        popu.setCheckItem(selectDateType)
        popu.addDimView(rv)
        popu.setOnItemClickListener { s, _ ->
            selectDateType = s
            // A preset updates the label and reloads; "自定义" is stored as the filter at once, but
            // the label and reload wait for the custom picker's confirm.
            if (s != "自定义") {
                dateTv.text = s
                getList(true)
            } else {
                showDateSelect()
            }
        }
        popu.setOnDismissListener {
            // After dismissal the row stays highlighted only when a filter other than the default
            // preset is active.
            dateLl.isSelected = (selectDateType != "近7天")
        }
        popu.addDimView(rv)
        popu.showAsDropDown(dateLl)
    }

    /**
     * 日期选择, 自定义
     */
    private fun showDateSelect() {
        // Both bounds default to DateUtil.getNextDay with an offset of 0, unless custom dates were
        // confirmed before, in which case those are preselected.
        var minSb = DateUtil.getNextDay(DateUtil.YMD, 0)
        var maxSb = DateUtil.getNextDay(DateUtil.YMD, 0)
        if (startDateSb.isNotEmpty()) {
            minSb = startDateSb.toString()
        }
        if (endDateSb.isNotEmpty()) {
            maxSb = endDateSb.toString()
        }
        DFDateSelect.show(supportFragmentManager, null, minSb, maxSb, false, null, null, object : DFDateSelect.Callback {
            override fun leftClick(select: DFDateSelect): Boolean {
                return super.leftClick(select)
            }

            // Confirming replaces both stored dates, shows them as "start-end" with dots, and
            // reloads page 1.
            override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                startDateSb.clear()
                startDateSb.append(startDateStr)
                endDateSb.clear()
                endDateSb.append(endDateStr)
                dateTv.text = "${startDateStr.replace("-", ".")}-${endDateStr.replace("-", ".")}"
                getList(true)
                return super.rightClick(startDateStr, endDateStr)
            }
        })
    }

}
