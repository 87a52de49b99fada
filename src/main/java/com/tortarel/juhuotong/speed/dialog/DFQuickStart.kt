/*
 * Shows a dialog card for one of eight quick-start entries and runs that entry's action when its
 * button is tapped. The companion showNow checks menu permissions for the chosen type, puts the
 * enum into the arguments under "type" and shows the fragment. initView reads the type back
 * through putType, fills the views from the enum's fields and wires the buttons. doEnsure then
 * either starts an activity or sends a local broadcast, and always dismisses the dialog
 * afterwards.
 */
package com.tortarel.juhuotong.speed.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFQuickStart.DFQuickStartTypeEnum.*
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.customer.AddCustomerActivity
import com.tortarel.juhuotong.speed.ui.customer.CustomerManagerListActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsListActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsNewActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PurchaseOrderListActivity
import com.tortarel.juhuotong.speed.ui.setting.activity.SettingActivity

class DFQuickStart : DFBase() {

    /**
     * Falls back to ADD_GOOD when there are no arguments or "type" does not hold this enum, for
     * example when the fragment is created without showNow.
     */
    private val putType : DFQuickStartTypeEnum by lazy { arguments?.getSerializable("type") as? DFQuickStartTypeEnum?:DFQuickStartTypeEnum.ADD_GOOD }
    /**
     * These lazy lookups call requireView(), so they must not be touched before the layout is
     * inflated; each view is cached on first access.
     */
    private val contentLl : LinearLayout by lazy { requireView().findViewById(R.id.content_ll)}
    private val closeIv : ImageView by lazy { requireView().findViewById(R.id.close_iv)}
    private val titleTv : TextView by lazy { requireView().findViewById(R.id.title_tv)}
    private val desTv : TextView by lazy { requireView().findViewById(R.id.des_tv)}
    private val rv : RecyclerView by lazy { requireView().findViewById(R.id.rv)}
    private val btTv : TextView by lazy { requireView().findViewById(R.id.bt_tv)}

    /**
     * Layout id handed to DFBase for this dialog.
     */
    override fun createView(): Int = R.layout.appm_df_quick_start

    override fun initView(view: View) {
        contentLl.background = resources.getDrawable(putType.bgD)

        titleTv.text = putType.title
        desTv.text = putType.des

        // Only GOTO_REPORT (3 lines) and GOTO_SET (4 lines) carry a non-empty desList, so every
        // other type hides the list.
        if (putType.desList.isNotEmpty()){
            // Binds each desList string into the row's des_tv; the local desTv shadows the
            // dialog's own desTv property.
            val desAdapter = object : BaseRecyclerViewAdapter<String>(R.layout.appm_df_item_quick_start,putType.desList){
                override fun convert(holder: BaseViewHolder, t: String, position: Int) {
                    val desTv :TextView = holder.getView(R.id.des_tv)
                    desTv.text = t
                }
            }
            rv.adapter = desAdapter
        } else rv.setNewVisibility(View.GONE)
        btTv.text = putType.bt

        // Listeners are wired only after all views are filled.
        initEvent()
    }

    private fun initEvent() {
        // Closing from the icon dismisses without running the type's action;
        // dismissAllowingStateLoss does not throw if the host state is already saved.
        closeIv.setOnClickListener { dismissAllowingStateLoss() }
        // Each emission from preventMultipoint, bound to the view lifecycle, runs doEnsure; the
        // empty error handler drops any error.
        btTv.preventMultipoint(viewLifecycleOwner).subscribe({ doEnsure() },{})
    }

    private fun doEnsure() {
        when (putType) {
            //新增商品
            ADD_GOOD -> {
                // Most branches start activities from ActivityUtils.getCurrentActivity() rather
                // than from this fragment's host.
                GoodsNewActivity.startActivityForResultAddGood(ActivityUtils.getCurrentActivity())
            }
            //新建客户
            ADD_CUSTOMER -> {
                // Starts the activity with request code 1.
                AddCustomerActivity.startActivityForResult(ActivityUtils.getCurrentActivity(), 1)
            }
            //开单
            CREATE_ORDER -> {
                // CREATE_ORDER and GOTO_REPORT start no activity here; they send a local broadcast
                // with a jump action, and its receiver performs the navigation.
                val intent = Intent()
                intent.action = ActionConstant.ACTION_MAIN_JUMP_BILLING
                LocalBroadcasts.sendLocalBroadcast(intent)
            }
            //采购商
            GOTO_CUSTOMER -> {
                // This branch passes the fragment itself instead of the current activity.
                CustomerManagerListActivity.startActivity(this)
            }
            //报表
            GOTO_REPORT -> {
                val intent = Intent()
                intent.action = ActionConstant.ACTION_MAIN_JUMP_REPORT
                LocalBroadcasts.sendLocalBroadcast(intent)
            }
            //采购入库单
            GOTO_INOUT -> {
                // Requires the current activity to be a BaseActivity; otherwise the cast throws
                // ClassCastException.
                PurchaseOrderListActivity.startActivity(ActivityUtils.getCurrentActivity() as BaseActivity, false)
            }
            //商品
            GOTO_GOOD -> {
                GoodsListActivity.startActivity(ActivityUtils.getCurrentActivity() as BaseActivity)
            }
            //设置
            GOTO_SET -> {
                // Passes this dialog's childFragmentManager along with the current activity.
                SettingActivity.startActivity(ActivityUtils.getCurrentActivity() as Context,childFragmentManager)
            }
        }
        // Runs after whichever branch was taken, so the dialog closes once the action has been
        // started.
        dismissAllowingStateLoss()
    }

    override fun setOutClick() {
        // Tapping outside does not cancel, so only the close icon or the action button dismisses
        // it through this code.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * title and des fill the header (the \n in des splits it into two lines), desList feeds the
     * list, bgD is the background drawable and bt is the button label.
     */
    enum class DFQuickStartTypeEnum constructor(val title : String ,val des :String,val desList:ArrayList<String>,val bgD:Int,val bt :String) {
        ADD_GOOD("上传商品", "快速创建商品资料\n实时显示库存变动",arrayListOf(),R.drawable.ic_quick_start_bg_good,"新增商品"),
        ADD_CUSTOMER("录入客户","录入老客户\n销退账目记得一清二楚", arrayListOf(),R.drawable.ic_quick_start_bg_customer,"新增客户"),
        CREATE_ORDER("开销售单","开单结算30秒\n电子单据防丢不漏",arrayListOf(),R.drawable.ic_quick_start_bg_order, "去开单"),
        GOTO_CUSTOMER("查欠款","查客户欠款、余额\n一键收款清算",arrayListOf(),R.drawable.ic_quick_start_bg_money,"去对账"),
        GOTO_REPORT("看报表","卖多卖少业绩如何\n全方位了解经营情况",
            arrayListOf("经营分析：呈现销售和退货数据","流水账单：反映资金收入支出情况","库存分析：查询商品出库和入库详情"),
            R.drawable.ic_quick_start_bg_report, "去看报表"),
        GOTO_INOUT("采购进货","便捷进货，高效入库\n便于和供应商对账", arrayListOf(), R.drawable.ic_quick_start_bg_inout,  "开进货单"),
        GOTO_GOOD("查库存","库存精确到sku\n成本、货款一目了然",arrayListOf(),R.drawable.ic_quick_start_bg_stock,  "查询库存"),
        GOTO_SET("功能设置","设置销售、发货流程，添加打印机",arrayListOf("商品设置：设置商品展示规则", "销售设置：设置开单和结算模式" , "发货设置：设置发货相关单据" , "打印设置：设置单据打印模板"),R.drawable.ic_quick_start_bg_set,  "去设置")
    }

    companion object{
        @JvmStatic
        fun showNow(fm: FragmentManager, type : DFQuickStartTypeEnum){
            // Each branch returns before the dialog is created if its menu permission check fails;
            // GOTO_REPORT has no check and always shows.
            when (type) {
                //新增商品
                ADD_GOOD -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@更多-商品管理-新增商品")) return
                }
                //新建客户
                ADD_CUSTOMER -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@更多-客户管理-新建采购商")) return
                }
                //开单
                CREATE_ORDER -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@开单-销售单")) return
                }
                //采购商
                GOTO_CUSTOMER -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@更多-客户管理-采购商查看")) return
                }
                //报表
                GOTO_REPORT -> {
                }
                //采购入库单
                GOTO_INOUT -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@单据-入库单")) return
                    // This runs only after the permission check passes; a true result also stops
                    // the dialog from showing.
                    if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity() as Context,"采购进货"))return
                }
                //商品
                GOTO_GOOD -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@更多-商品管理")) return
                }
                //设置
                GOTO_SET -> {
                    if (!MenuConfigManager.isMenuPermissions(fm, "@更多-系统设置")) return
                }
            }

            val start = DFQuickStart()
            val bundle = Bundle()
            // The key must match the "type" read back in putType.
            bundle.putSerializable("type",type)
            start.arguments = bundle
            // Adds the dialog synchronously under the tag "DFQuickStart".
            start.showNow(fm,"DFQuickStart")
        }
    }
}
