/*
 * Shows a list of log entries of one kind and merges entries that share the same created timestamp
 * into one row. Callers open it through the companion startActivity with a type label and an
 * optional id or list. onCreate sets up the list and calls doRefresh. Order logs are read locally;
 * every other kind is fetched by an API call chosen from the type. All results pass through
 * getFilterList, which adds to mShowList using mDateTimeHm and mDateHm, so clearData must run
 * before a fresh load.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.LogActionAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 日志
 */
class LogActionActivity : BaseActivity() {

	private lateinit var mAdapter: LogActionAdapter
	companion object {
		const val SYSTEM_SET_LOG = "系统设置日志" //系统设置日志
		const val SUPPLIER_LOG = "供应商日志" //供应商日志
		const val STAFF_LOG = "员工日志" //员工日志
		const val GOOD_LOG = "商品日志" //商品日志
		const val SKU_LOG = "商品SKU日志" //商品SKU日志
		const val CUS_LOG = "客户日志" //客户日志
		const val PANDIAN_ORDER_LOG = "盘点单日志" //盘点单日志
		const val ORDER_LOG = "订单日志" //订单日志
		@JvmStatic
		@JvmOverloads
		fun startActivity(
			activityOrFragment: Any?,
			type: String, id: String? = "",
			list: ArrayList<OrderDetailModel.ActionsBean>? = null,
		) {
			// A null caller starts nothing.
			activityOrFragment ?: return
			// Any non-null caller that is not a BaseActivity must be a Fragment, or the cast
			// throws.
			val t: Context? =
				if (activityOrFragment is BaseActivity) activityOrFragment else (activityOrFragment as Fragment).context

			Intent(t, LogActionActivity::class.java).apply {
				putExtra("type", type)
				// The id and list extras are only added when they are non-empty; the readers below
				// fall back to "" and to an empty list.
				if (id.isNullOrEmpty().not()) {
					putExtra("id", id)
				}
				if (!list.isNullOrEmpty()) {
					putExtra("list", list)
				}
				t?.startActivity(this)
			}
		}
	}

	/**
	 * A missing type falls back to ORDER_LOG, so doRefresh takes the local path.
	 */
	private val mPutType: String by lazy {
		intent.getStringExtra("type") ?:
		ORDER_LOG
	}
	private val mPutId: String by lazy {
		intent.getStringExtra("id") ?: ""
	}
	private val mPutList: ArrayList<OrderDetailModel.ActionsBean> by lazy {
		intent.getSerializableExtra("list") as?  ArrayList<OrderDetailModel.ActionsBean> ?: ArrayList()
	}

	private val mSrl: SmartRefreshLayout by lazy { findViewById(R.id.srl) }

	/**
	 * Holds day strings (the first 10 characters of created) already seen, so only the first row
	 * of each day gets isFirst.
	 */
	private val mDateHm = HashMap<String, String>()
	private val mShowList = ArrayList<OrderDetailModel.ActionsBean>()
	/**
	 * Keyed by the full created string; entries with equal created text fold into one shown bean.
	 */
	private val mDateTimeHm = HashMap<String, OrderDetailModel.ActionsBean>()//同一秒
	/**
	 * Page number, sent only with the system setting request.
	 */
	private var mCurrentIndex = 1

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.appm_a_log_action)
		initView()
	}

	private fun initView() {
		initTitleLayout(mPutType)

		findViewById<RecyclerView>(R.id.recyclerView).apply {
			layoutManager = LinearLayoutManager(this@LogActionActivity)
			mAdapter = LogActionAdapter()
			mAdapter.run {
				bindToRecyclerView(this@apply)
				setEmptyView(R.layout.layout_empty)
			}
		}
		mSrl.apply {
			setOnRefreshListener {
				doRefresh(true)
			}
			setOnLoadMoreListener {
				doRefresh(false)
			}
		}
		doRefresh(true)
	}

	private fun doRefresh(isRefresh: Boolean){
		// Order logs come from the launching intent, or from DataControllerManager's passData when
		// the intent list is empty. Pull-to-refresh and load-more are disabled for them.
		if(mPutType == ORDER_LOG){
			mSrl.setEnableRefresh(false)
			mSrl.setEnableLoadMore(false)
			mSrl.closeHeaderOrFooter()
			// Clearing first makes each call rebuild the rows from scratch instead of merging into
			// old groups.
			clearData()
			mAdapter.setNewData(
				getFilterList(
					mPutList.ifEmpty {
						DataControllerManager.getInstance().passData as?  ArrayList<OrderDetailModel.ActionsBean>
					}
				))
		}else{
			getLogs(isRefresh)
		}
	}

	private fun getLogs(isRefresh: Boolean) {
		showProgress()
		if (isRefresh){
			mCurrentIndex = 1
		}else{
			// The page is raised before the request and lowered again in the error handler.
			mCurrentIndex++
		}

		when (mPutType) {
			SYSTEM_SET_LOG -> {
				 SettingApi.getSystemSettingLogs(mCurrentIndex)
			}
			SKU_LOG -> {
				 ItemApi.getItemSkuLogs(mPutId)
			}
			SUPPLIER_LOG -> {
				SupplierApi.getSupplierLogs(mPutId)
			}
			PANDIAN_ORDER_LOG -> {
				InOutApi.getStockInoutLogs(mPutId)
			}
			STAFF_LOG -> {
				UserApi.getUserLogs(mPutId)
			}
			GOOD_LOG -> {
				ItemApi.getItemLogs(mPutId)
			}
			CUS_LOG -> {
				CustomerApi.getCusLogs(mPutId)
			}
			else -> {
				showToast("暂不支持该类型日志")
				return
			}
		}
        .map {
			// Data is cleared only when the response arrives, so old rows stay visible until then.
			// Load-more does not clear, so its items are added to the groups already built.
			if (isRefresh) {
				clearData()
			}
			getFilterList(
                if (mPutType == SYSTEM_SET_LOG) {
					it as ResponseModel<*>
					// Load-more stays enabled only while the page reports more pages; every other
					// type is fetched once.
					mSrl.setEnableLoadMore(
						it.page?.hasNextPages(it.data as? List<*>) ?: false
					)
					it.data as ArrayList<OrderDetailModel.ActionsBean>?
				}else{
					mSrl.setEnableLoadMore(false)
					it as ArrayList<OrderDetailModel.ActionsBean>
				}
			)

        }
        .autoDispose2MainE(this)
        .subscribe({
			mSrl.closeHeaderOrFooter()
			dismissProgress()
			// This receives mShowList itself, which holds all accumulated rows.
			mAdapter.setNewData(it)
		},{
			mSrl.closeHeaderOrFooter()
			dismissProgress()
			if (!isRefresh) mCurrentIndex -- //恢复下页数
			showToast(it.message)
		})
	}

	internal fun clearData() {
		mDateHm.clear()
		mShowList.clear()
		mDateTimeHm.clear()
	}

	internal fun getFilterList(list: ArrayList<OrderDetailModel.ActionsBean>?): ArrayList<OrderDetailModel.ActionsBean> {
		// A null list leaves the current rows unchanged.
		list ?: return mShowList
		for (item in list) {
			var tempDateTimeBean: OrderDetailModel.ActionsBean ? = null
            if (mDateTimeHm.containsKey(item.created)) {
                tempDateTimeBean = mDateTimeHm[item.created]
            }else{
                tempDateTimeBean = OrderDetailModel.ActionsBean()
                tempDateTimeBean.created = item.created
                tempDateTimeBean.creatorName = item.creatorName
                mShowList.add(tempDateTimeBean)
                mDateTimeHm[item.created] = tempDateTimeBean
            }
			// Adds a line to the group's name. With item "A" (remark "r") and then item "B" (no
			// remark) at the same created, the name is "A  r" followed by a new line and "B  ".
			tempDateTimeBean?.run {
				name = "${
					if(name.isNullOrEmpty()){
						""
					} else {
						"$name\n"
					}
					}${item.name}  ${if(StringUtil.isEmpty(item.remark)) "" else item.remark
				}"
			}

			// Only a created value longer than 10 characters yields a day key; a null or shorter
			// value never marks isFirst.
			val itemDateStr = if (item.created != null && item.created.length > 10) item.created.substring(0, 10) else null
			if (itemDateStr != null
				&& !mDateHm.containsKey(itemDateStr)
			) {
				mDateHm[itemDateStr] = itemDateStr
				// mDateHm lasts across load-more pages until clearData, so a day split between
				// pages is flagged only once.
				tempDateTimeBean?.isFirst = true
			}

		}
		return mShowList
	}

}
