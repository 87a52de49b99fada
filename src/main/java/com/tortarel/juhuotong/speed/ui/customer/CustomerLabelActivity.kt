/*
 * Lets a user pick customer labels from a server list and search them, and lets managers add,
 * rename and delete custom labels; the selection is then returned to the caller or saved onto a
 * customer. A companion launcher checks the version gate and, for the customer-detail mode, a menu
 * permission. It then passes the mode, an optional customer and optional preselected labels as
 * extras. On create, preselected labels seed mSelectModelList and mDefaultSelectList, and
 * getCusLabelList loads the labels, re-matches those selections by label name against the fresh
 * list, and fills mAllData and mShowModelList. The search box filters mAllData into
 * mShowModelList, which the adapter renders; select, select-all, reset and ensure all read and
 * write the shared mSelectModelList, and every label edit reloads the list.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DfInputText
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager

import io.reactivex.rxjava3.core.Maybe

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Selections are matched by label name against each freshly loaded list, not by object or id,
 * because a reload or save hands back new objects (and new ids) for the same names.
 */
class CustomerLabelActivity :
    com.tortarel.jht.basemodule.old.base.BaseActivity() {

    companion object {
        const val FROM_WATER_FLOW_FILTER_POPU = "WaterFlowFilterPopu"

        /**
         * 员工自己绑定的标签
         */
        const val FROM_ADD_CUSTOMER = "showSelfBindLabels"

        /**
         * 客户详情，查看所有标签，需有修改采购商权限
         */
        const val FROM_DETAIL_CUSTOMER = "DETAIL_CUSTOMER"

        const val FROM_DRP_REPORTFILTER_POPU = "DrpReportFilterPopu"
        /**
         * Used when the caller gives no mode; in getCusLabelList it always selects the full label
         * list.
         */
        private const val FROM_TEP = "tep"

        const val REQUEST_CODE = 10013
        const val RESULT_SELECT_LIST = "list"

        /**
         * @param from ：
         * FROM_TEP 默认
         * FROM_DETAIL_CUSTOMER 代表 查看/修改 客户
         */
        @JvmOverloads
        @JvmStatic
        fun startActivityForResult(
            fragment: Fragment,
            cusModel: DistributorModel? = null,
            from: String = FROM_TEP
        ) {
            // Both launchers run the same gate: if the version check returns true nothing is
            // launched, and the detail mode also needs the modify-purchaser menu permission,
            // otherwise the call just returns.
            val context = ActivityUtils.getCurrentActivity()
            if (VersionDetailManager.gotoVersionDetailActivity(context, "客户精细管理")) {
                return
            }
            if (FROM_DETAIL_CUSTOMER == from) {
                if (!MenuConfigManager.isMenuPermissions(
                        fragment.childFragmentManager,
                        "@更多-客户管理-修改采购商"
                    )
                ) {
                    return
                }
            }
            // This launcher never writes isCancelAllBindLabel, so the activity reads its default
            // of true and the bound-label rule stays off.
            val intent = Intent(fragment.context, CustomerLabelActivity::class.java)
            intent.putExtra("from", from)
            if (null != cusModel) {
                intent.putExtra("cusModel", cusModel)
            }
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }

        /**
         * @param from ： FROM_ADD_CUSTOMER 代表 员工自己绑定的标签
         */
        @JvmOverloads
        @JvmStatic
        fun startActivityForResult(
            activity: BaseActivity,
            customerLabelList: ArrayList<CustomerLabelModel>?,
            from: String = FROM_TEP,
            isCancelAllBindLabel: Boolean = true,
        ) {
            val context = ActivityUtils.getCurrentActivity()
            if (VersionDetailManager.gotoVersionDetailActivity(context, "客户精细管理")) {
                return
            }
            if (FROM_DETAIL_CUSTOMER == from) {
                if (!MenuConfigManager.isMenuPermissions(
                        activity.supportFragmentManager,
                        "@更多-客户管理-修改采购商"
                    )
                ) {
                    return
                }
            }
            val intent = Intent(activity, CustomerLabelActivity::class.java)
            intent.putExtra("from", from)
            // These labels only join the selection, not mDefaultSelectList, so renaming one of
            // them never triggers the early setResult in modifyCustomerLabel.
            if (null != customerLabelList) {
                intent.putExtra("customerLabelList", customerLabelList)
            }
            intent.putExtra("isCancelAllBindLabel", isCancelAllBindLabel)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    //region data

    private val mPutFrom by lazy { intent.getStringExtra("from") ?: FROM_TEP }
    /**
     * When false, the full-list load also fetches the user's own bound labels, and both
     * handleEnsure and deselecting a row then require at least one of them to stay selected.
     */
    internal val mPutIsCancelAllBindLabel by lazy { intent.getBooleanExtra("isCancelAllBindLabel", true) }
    /**
     * Null unless the fragment launcher passed a customer; when present, handleEnsure saves the
     * labels to that customer before returning.
     */
    private val mCusModel by lazy { intent.getParcelableExtra<DistributorModel>("cusModel") }

    private val mSearchEdit: EditText by lazy { findViewById(R.id.ed_search) }
    private val mEditStatusTv: TextView by lazy { findViewById(R.id.right_text_view2) }
    private val mAddIv: ImageView by lazy { findViewById(R.id.btn_add) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mBottomLl: LinearLayout by lazy { findViewById(R.id.bottom_ll) }
    private val mSelectAllLl: LinearLayout by lazy { findViewById(R.id.select_all_ll) }
    private val mResetTv: TextView by lazy { findViewById(R.id.reset_tv) }
    private val mEnsureTv: TextView by lazy { findViewById(R.id.ensure_tv) }
    /**
     * Held so a successful save can close the input dialog and onDestroy can dismiss it; each
     * showDFAddLabel call replaces it.
     */
    private var mDFAddLabel: DfInputText? = null

    //传进来的客户标签，列表加载成功后换成最新列表中的同名标签
    private val mDefaultSelectList = ArrayList<CustomerLabelModel>()

    //当前选择的标签
    internal val mSelectModelList = ArrayList<CustomerLabelModel>()

    //当前显示的标签（搜索过滤后）
    private val mShowModelList = ArrayList<CustomerLabelModel>()

    //接口返回的全部标签
    private val mAllData = ArrayList<CustomerLabelModel>()

    //登录员工自己绑定的标签，以标签名为键
    internal val mBindLabelModelHm = LinkedHashMap<String, CustomerLabelModel>()
    /**
     * Names that were selected on entry but missing from the first loaded list; filled in
     * getCusLabelList's map step and cleared once the hint dialog shows them.
     */
    private val mRemovedLabelNames = ArrayList<String>()

    internal var mIsEditStatus = false //是否编辑状态（只有管理员可进入）

    //endregion


    override fun onDestroy() {
        super.onDestroy()
        mDFAddLabel?.dismiss()
        // Nulled so any later mDFAddLabel?.dismiss() call does nothing.
        mDFAddLabel = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any lazy view field is read, and initRv runs before
        // initData so the adapter exists when the load's results notify it.
        setContentView(R.layout.appm_a_customer_label)
        initTitleLayout("客户标签")
        initRv()
        initEvent()
        initData()
    }

    private fun initData() {
        // Intent labels are added first, then the customer's labels; only the customer's labels
        // also become defaults.
        mSelectModelList.clear()
        //预选标签
        val labels = mCusModel?.labels ?: listOf()
        val intentLabelArray = intent.getParcelableArrayListExtra<CustomerLabelModel>("customerLabelList")
        if (null != intentLabelArray) {
            mSelectModelList.addAll(intentLabelArray)
        }
        mSelectModelList.addAll(labels)
        mDefaultSelectList.addAll(labels)
        // First load: preselected names that no longer exist are reported, and an empty list opens
        // the add dialog.
        getCusLabelList(true)
    }

    private fun getCusLabelList(isFirstLoader: Boolean = false) {
        showProgress()
        // True only for a non-manager opened in FROM_ADD_CUSTOMER mode, which is the one case that
        // loads just the user's bound labels instead of the full list.
        val isManagerFrom: Boolean =
            !UserInfoManager.getIsManager() && FROM_ADD_CUSTOMER == mPutFrom
        val flowableTemp =
            if (mPutFrom == FROM_TEP || mPutFrom == FROM_DETAIL_CUSTOMER || !isManagerFrom) {
                //--------------全部客户标签
                CustomerApi.getCustomerLabels().flatMap {
                    // With the bound-label rule off, the full list passes straight through;
                    // otherwise the user's bound labels are also fetched and stored by name, but
                    // the full list is still what is emitted.
                    if (mPutIsCancelAllBindLabel) {
                        return@flatMap Maybe.just(it)
                    }
                    return@flatMap CustomerApi.getUserCustomerLabels(UserInfoManager.getUId(), 1)
                        .map { temp ->
                            mBindLabelModelHm.clear()
                            for (model in temp) {
                                // A null label is keyed as an empty string, and a later label with
                                // the same name overwrites an earlier one.
                                mBindLabelModelHm[model.label ?: ""] = model
                            }
                            it
                        }
                }
            } else {
                //--------------登录员工自己绑定的标签
                CustomerApi.getUserCustomerLabels(UserInfoManager.getUId())
            }
        val flowable = flowableTemp
            .map {
                //默认选中的标签换成最新列表中的同名标签
                val defaultListTemp= ArrayList<CustomerLabelModel>()
                // A default with no same-name item in the fresh list is dropped, and only the
                // first match per name is kept.
                for (data in mDefaultSelectList) {
                    for (item in it) {
                        if (item.label == data.label) { //本次刷新的标签集合，新id
                            item.localClickHint = data.localClickHint //沿用原标签的 localClickHint
                            defaultListTemp.add(item)
                            break
                        }
                    }
                }
                mDefaultSelectList.clear()
                mDefaultSelectList.addAll(defaultListTemp)

                //刷新最新的标签列表，已选中集合，这里要筛选一次
                if (mSelectModelList.isEmpty()) {
                    return@map it
                }

                // Example on first load: selection A, B and fresh list A, C give a selection
                // holding the fresh A (with the old localClickHint), B goes to mRemovedLabelNames,
                // and C stays unselected.
                val itemsTemp= ArrayList<CustomerLabelModel>()
                val auxList= ArrayList<String>()

                for (data in mSelectModelList) {
                    var hasAdd = false
                    for (item in it) {
                        if (item.label == data.label) { //本次刷新的标签集合，新id
                            item.localClickHint = data.localClickHint
                            itemsTemp.add(item)
                            hasAdd = true
                            break
                        }
                    }
                    // Names that no longer exist are only collected on the first load. A label
                    // deleted here mid-session disappears from the selection silently; a rename
                    // was already carried into the selection by modifyCustomerLabel.
                    if (isFirstLoader == true && !hasAdd) {
                        data.label?.let { auxList.add(it) }
                    }
                }

                // 原来已选中但已被修改或删除的标签，首次加载时需提示
                mSelectModelList.clear()
                mSelectModelList.addAll(itemsTemp)
                // Stored names are replaced only when this load found some, so a load with no
                // missing names leaves earlier ones alone.
                if (auxList.isNotEmpty()) {
                    mRemovedLabelNames.clear()
                    mRemovedLabelNames.addAll(auxList)
                }
                return@map it
            }
        // Results are applied on the main thread and disposed with the activity; mShowModelList is
        // refilled with the whole list here, not a search-filtered one.
        flowable.autoDispose2MainE(this).subscribe({
            dismissProgress()
            mShowModelList.clear()
            mShowModelList.addAll(it)
            mAllData.clear()
            mAllData.addAll(it)
            refreshEditStyleUi()
            if (isFirstLoader == true
                && mRemovedLabelNames.isNotEmpty()
            ) {
                // The removed-names hint takes precedence: when it is shown, the empty-list check
                // below is skipped for this load.
                val s = mRemovedLabelNames.joinToString("、")
                DFIosStyleHint.showIKnow(supportFragmentManager, "以下客户标签已被修改或删除：「${s}」")
                mRemovedLabelNames.clear()
                return@subscribe
            }
            if (isFirstLoader == true
                && mShowModelList.isEmpty()
            ) {
                showDFAddLabel()
            }
        }, {
            dismissProgress()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    private fun initEvent() {
        // Toggling only flips the flag and redraws; each row reads mIsEditStatus when it binds to
        // hide or show its select, edit and delete icons.
        mEditStatusTv.preventMultipointNo(this).subscribe {
            mIsEditStatus = !mIsEditStatus
            refreshEditStyleUi()
        }
        mAddIv.preventMultipoint(this).subscribe {
            showDFAddLabel()
        }
        // The current select-all state sets the direction. When it already shows all selected,
        // each shown non-system label that isn't greyed is removed; otherwise each shown
        // non-system label, greyed ones included, is added if missing. Labels hidden by the search
        // are untouched.
        mSelectAllLl.setOnClickListener {
            mShowModelList.forEach { it ->
                //注意是搜索后的集合
                if (it.isSys == true) { //系统标签无法全选（无法修改）
                    return@forEach
                }
                if (mSelectAllLl.isSelected) {
                    it.localClickHint?.let { temp ->
                        if (temp.isNotEmpty()) { //置灰的标签不取消选择
                            return@forEach
                        }
                    }
                    mSelectModelList.remove(it)
                    return@forEach
                }
                if (!mSelectModelList.contains(it)) {
                    mSelectModelList.add(it)
                }
            }
            mRv.adapter?.notifyDataSetChanged()
            refreshAllSelect()
        }
        mResetTv.preventMultipoint(this).subscribe {
            // Selected system labels that aren't greyed are removed too, since this check looks
            // only at localClickHint.
            mSelectModelList.removeIf {
                it.localClickHint == null || it.localClickHint!!.isEmpty() //只移除没有置灰的标签，不管有没有搜索
            }
            mRv.adapter?.notifyDataSetChanged()
            refreshAllSelect()
        }
        mEnsureTv.preventMultipoint(this).subscribe {
            handleEnsure()
        }
        mSearchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                //按包含关系过滤标签，不区分大小写
                val text = mSearchEdit.text.toString()
                mShowModelList.clear()
                if (text == "") {
                    mShowModelList.addAll(mAllData)
                } else {
                    //lowercase 转小写
                    mAllData.forEach {
                        if (it.label?.lowercase(Locale.ROOT)?.contains(text.lowercase(Locale.ROOT)) == true) {
                            mShowModelList.add(it)
                        }
                    }
                }
                mRv.adapter?.notifyDataSetChanged()
                refreshAllSelect()
            }
        })
    }

    /**
     * all on an empty sequence is true, so a shown list that is empty or holds only system labels
     * marks select-all as selected. Example: shown A (system), B, C with only B selected gives
     * false; selecting C makes it true.
     */
    internal fun refreshAllSelect() {
        //注意是本地搜索的标签列表，所以有部分选中(系统标签除外)则显示未全选
        mSelectAllLl.isSelected = mShowModelList
            .filter { it.isSys != true }
            .all {
                mSelectModelList.contains(it)
            }
    }

    private fun handleEnsure() {
        // 【至少包含一个员工绑定的客户标签】
        if (
            !mPutIsCancelAllBindLabel
            && mBindLabelModelHm.isNotEmpty()
            && !mSelectModelList.any { mBindLabelModelHm.containsKey(it.label) }
        ) {
            val labelNames = mBindLabelModelHm.values.joinToString { it.label ?: "" }
            DFIosStyleHint.showIKnow(supportFragmentManager, "至少包含一个员工绑定的客户标签「${labelNames}」")
            return
        }
        // With a customer, its data is copied into a SaveCustomerRequest, labelIds is refilled
        // with each selected label's name, and only the Labels field is sent; without one, the
        // selection is just returned.
        if (mCusModel != null) {
            val saveRequest = SaveCustomerRequest()
            val valueShield = mCusModel?.enabled.parseBoolean()
            saveRequest.copyCusModel2Request(mCusModel, valueShield)
            if (saveRequest.labelIds == null) {
                saveRequest.labelIds = ArrayList()
            }
            saveRequest.labelIds?.clear()
            mSelectModelList.forEach {
                saveRequest.labelIds?.add(it.label ?: "")
            }
            showProgress()
            val flowable = CustomerApi.modifyCustomerField(
                saveRequest?.cusId ?: "",
                "Labels",
                labels = saveRequest?.labelIds ?: ArrayList()
            )
            // On success the result is set before finishing so the caller receives the selection;
            // on failure the screen stays open with the selection unchanged.
            flowable.autoDispose2MainE(this).subscribe({
                ToastUtil.getInstance().showToast("修改成功")
                setResult()
                finish()
            }, {
                dismissProgress()
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
        } else {
            setResult()
            finish()
        }
    }

    /**
     * @param model 为空时新增，否则修改
     * @param position 定位刷新
     */
    internal fun showDFAddLabel(model: CustomerLabelModel? = null, position: Int = 0) {
        this.mDFAddLabel = DfInputText.showNow(supportFragmentManager,
            if (model == null) "新增自定义标签" else "修改自定义标签",
            "请输入客户标签",
            "最长20字符，不支持特殊字符",
            model?.label,
            callback = object : DfInputText.Callback {
                // Blank or whitespace-only input is ignored. The callback returns false in every
                // case; after a successful save, modifyCustomerLabel calls dismiss on the dialog.
                override fun rightClick(str: String): Boolean {
                    val label = str.trim()
                    if (label.isEmpty()) {
                        return false
                    }
                    if (model == null) {
                        addCustomerLabel(label)
                    } else {
                        modifyCustomerLabel(label, model, position)
                    }
                    return false
                }
            })
    }

    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<CustomerLabelModel>(R.layout.appm_item_customer_label, mShowModelList) {
            override fun convert(holder: BaseViewHolder, t: CustomerLabelModel, position: Int) {
                val titleTv = holder.getView<TextView>(R.id.title_tv)
                // A group header shows on the first row and wherever isSys changes from the row
                // above, so headers match groups only when system and custom labels are contiguous
                // in the list. Example: system, system, custom gives headers on rows 0 and 2.
                if (position == 0) {
                    titleTv.setNewVisibility(View.VISIBLE)
                    titleTv.text = if (t.isSys == true) "系统标签" else "自定义标签"
                } else if (position > 0) {
                    if (itemList!![position - 1].isSys != t.isSys) {
                        titleTv.setNewVisibility(View.VISIBLE)
                        titleTv.text = if (t.isSys == true) "系统标签" else "自定义标签"
                    } else {
                        titleTv.setNewVisibility(View.GONE)
                    }
                } else {
                    titleTv.setNewVisibility(View.GONE)
                }

                val labelTv = holder.getView<TextView>(R.id.label_tv)
                labelTv.text = t.label

                val desTv = holder.getView<TextView>(R.id.des_tv)
                if (!t.description.isNullOrEmpty()) {
                    desTv.setNewVisibility(View.VISIBLE)
                    desTv.text = t.description
                } else {
                    desTv.setNewVisibility(View.GONE)
                }

                val selectIv = holder.getView<ImageView>(R.id.select_iv)
                if (mIsEditStatus) {
                    selectIv.setNewVisibility(View.GONE)
                } else {
                    selectIv.setNewVisibility(View.VISIBLE)
                }
                // The check uses contains on mSelectModelList, which is why each reload swaps
                // selected entries for the matching objects in the fresh list.
                selectIv.isSelected = mSelectModelList.contains(t)
                //有提示信息的标签置灰
                var alpha = 1f
                t.localClickHint?.let {
                    if (it.isNotEmpty()) {
                        alpha = 0.3f
                    }
                }
                selectIv.alpha = alpha
                //置灰的标签不能选择
                selectIv.preventMultipointNo(this@CustomerLabelActivity).subscribe {
                    // A greyed label shows its hint as a toast instead of toggling.
                    if (t.localClickHint?.isNotEmpty() == true) {
                        showToast(t.localClickHint)
                        return@subscribe
                    }
                    if (mSelectModelList.contains(t)) {
                        //客户标签至少包含员工绑定标签其中一个
                        if (
                            !mPutIsCancelAllBindLabel && mBindLabelModelHm.isNotEmpty()
                            && !mSelectModelList.filter { selected -> selected.label != t.label }.any { mBindLabelModelHm.containsKey(it.label) }
                        ) {
                            val labelNames = mBindLabelModelHm.values.joinToString { it.label ?: "" }
                            DFIosStyleHint.showIKnow(supportFragmentManager, "至少包含一个员工绑定的客户标签「${labelNames}」")
                            return@subscribe
                        }
                        mSelectModelList.remove(t)
                    } else {
                        mSelectModelList.add(t)
                    }
                    // Only this row is redrawn, and refreshAllSelect then updates the select-all
                    // state.
                    notifyItemChanged(holder.bindingAdapterPosition)
                    refreshAllSelect()
                }

                val editIv = holder.getView<ImageView>(R.id.edit_iv)
                if (mIsEditStatus) {
                    // In edit mode, system labels get INVISIBLE rather than GONE, so their rows
                    // keep the space of the hidden icons.
                    editIv.setNewVisibility(if (t.isSys == true) View.INVISIBLE else View.VISIBLE)
                } else {
                    editIv.setNewVisibility(View.GONE)
                }
                editIv.preventMultipointNo(this@CustomerLabelActivity).subscribe {
                    showDFAddLabel(t, holder.bindingAdapterPosition)
                }
                val deleteIv = holder.getView<ImageView>(R.id.remove_iv)
                if (mIsEditStatus) {
                    deleteIv.setNewVisibility(if (t.isSys == true) View.INVISIBLE else View.VISIBLE)
                } else {
                    deleteIv.setNewVisibility(View.GONE)
                }
                deleteIv.preventMultipointNo(this@CustomerLabelActivity).subscribe {
                    // The position is read from bindingAdapterPosition at click time and used for
                    // the removal notifications after deletion.
                    deleteCustomerLabel(t, holder.bindingAdapterPosition)
                }
            }
        }
    }

    internal fun addCustomerLabel(label: String) {
        modifyCustomerLabel(label, null, 0)
    }

    internal fun modifyCustomerLabel(label: String, model: CustomerLabelModel?, position: Int) {
        showProgress()
        val isAdd = model == null
        // An empty id marks a new label; a rename keeps the old id and sends the new name.
        val tempModel = if (model == null)
            CustomerLabelModel(id = "", label = label)
        else
            CustomerLabelModel(id = model.id, label = label)
        val flowable = CustomerApi.saveCustomerLabel(tempModel)
        flowable.autoDispose2MainE(this).subscribe({
            dismissProgress()
            if (isAdd) {
                // A new label is selected straight away; the reload below swaps it for the
                // server's object with the same name.
                mSelectModelList.add(tempModel)
            } else {
                // Checked before the replacements, because they swap the old object out of
                // mDefaultSelectList and would make this false.
                val isDefault = mDefaultSelectList.contains(model)
                replaceRenamedLabel(mSelectModelList, model?.label, tempModel)
                replaceRenamedLabel(mDefaultSelectList, model?.label, tempModel)
                //修改的是默认选中的标签且名称有变化时
                if (isDefault) {
                    if (model?.label != label) {
                        // Setting the result now means the caller gets the renamed label even if
                        // the user leaves without pressing ensure.
                        setResult() //及时更新
                    }
                }
            }
            mDFAddLabel?.dismiss()
            // A non-first reload: names that are no longer found are dropped from the selection
            // without a hint, and the add dialog is not reopened.
            getCusLabelList()
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager,it.message ?: "")
        })
    }

    private fun replaceRenamedLabel(list: ArrayList<CustomerLabelModel>, oldLabel: String?, newModel: CustomerLabelModel) {
        // Only the first entry with the old name is replaced, and the new model takes that entry's
        // localClickHint; if the name isn't found, the list is left as is.
        val index = list.indexOfFirst { it.label == oldLabel }
        if (index >= 0) {
            newModel.localClickHint = list[index].localClickHint
            list[index] = newModel
        }
    }

    private fun deleteCustomerLabel(t: CustomerLabelModel, position: Int, isLabelUse4Net: Boolean = true) {
        // The first call, with the default true, only asks for confirmation; the dialog's delete
        // button calls back with false, and that call performs the removal.
        if (isLabelUse4Net) {
            DFIosStyleHint.showNow(supportFragmentManager, "确认删除？", "不删除", "<font color='#F95757'>删除</font>", object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    super.rightClick()
                    deleteCustomerLabel(t, position, false)
                }
            })
            return
        }
        showProgress()
        val flowable = CustomerApi.removeCustomerLabel(t)
        flowable.autoDispose2MainE(this).subscribe({
            dismissProgress()
            // The label is removed from all four lists locally instead of reloading from the
            // server.
            mSelectModelList.remove(t)
            mDefaultSelectList.remove(t)
            mShowModelList.remove(t)
            mAllData.remove(t)
            mRv.adapter?.notifyItemRemoved(position)
            // Rows after the removed one are rebound so their positions and group headers are
            // recomputed. Example: with five rows shown, removing row 1 leaves four and rebinds
            // rows 1 to 3.
            mRv.adapter?.notifyItemRangeChanged(position, mShowModelList.size - position)
        }, {
            dismissProgress()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    private fun refreshEditStyleUi() {
        // Non-managers never get the edit toggle or add button, so mIsEditStatus stays false for
        // them and the bottom bar keeps its layout state.
        if (!UserInfoManager.getIsManager()) {
            mEditStatusTv.setNewVisibility(View.GONE)
            mAddIv.setNewVisibility(View.GONE)
            mRv.adapter?.notifyDataSetChanged()
            return
        }
        // In edit mode, the bottom bar with select-all, reset and ensure is hidden, and the add
        // button goes INVISIBLE so it keeps its space.
        if (mIsEditStatus) {
            mEditStatusTv.text = "完成    "
            mAddIv.setNewVisibility(View.INVISIBLE)
            mBottomLl.setNewVisibility(View.GONE)
        } else {
            mEditStatusTv.text = "编辑    "
            mAddIv.setNewVisibility(View.VISIBLE)
            mBottomLl.setNewVisibility(View.VISIBLE)
        }
        mRv.adapter?.notifyDataSetChanged()
    }

    private fun setResult() {
        // Puts the whole current selection under RESULT_SELECT_LIST with RESULT_OK. It is called
        // on ensure and, early, after a default label is renamed.
        val intent = Intent()
        intent.putExtra(RESULT_SELECT_LIST, mSelectModelList)
        setResult(RESULT_OK, intent)
    }

}
