/*
 * Shows the company's payment methods as one flat RecyclerView list of typed rows, and lets the
 * user add, delete one, or batch-delete them. initData loads the methods from UserApi and rebuilds
 * mShowList, the adapter's backing list. The rebuilt list holds a fixed balance row, then
 * ungrouped methods as read-only rows, then WeChat, Alipay and bank card groups, each followed by
 * an add row and a spacer. The adapter binds each row by its type constant. Batch-delete mode is
 * the shared isMucDelShow flag, read during binding, with selections kept in selectPaymentArray
 * and counted against canEditQty. A successful add or batch delete reloads the whole list, while a
 * single delete removes only its row in place.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFAddCustomPayment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 自定义收款方式
 */
class CustomPaymentActivity : BaseActivity() {
    /**
     * All views are looked up lazily, so none may be touched before setContentView in onCreate;
     * initListener and initRv run after it for that reason.
     */
    private val mSrl: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    internal val mBottomLayout: View by lazy { findViewById(R.id.layout_bottom) }
    private val mCheckQtyTv: TextView by lazy { findViewById(R.id.tv_qty_check) }
    private val mCheckAllBtn: View by lazy { findViewById(R.id.btn_check_all) }
    private val mCancelBtn: View by lazy { findViewById(R.id.btn_cancel) }
    private val mCommitBtn: View by lazy { findViewById(R.id.btn_commit) }


    //列表结构
    //1：第一个条目是余额，不能编辑，删除
    //2: 第二个条目是空格
    private var isAllCheck = false
    /**
     * When true, bound rows of non-system grouped methods show a checkbox, and taps toggle
     * selection instead of opening the more menu. Changing it needs notifyDataSetChanged so
     * visible rows rebind.
     */
    internal var isMucDelShow = false
    /**
     * Number of non-system grouped methods, which are the only rows that can be selected; counted
     * in initData and decremented by doPayDel.
     */
    private var canEditQty = 0
    private val selectPaymentArray = arrayListOf<PaymentModel>()


    //列表数据：条目类型与收款方式
    internal val mShowList = arrayListOf<Pair<Int, PaymentModel>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_custom_payment)
        initTitleLayout("自定义收款方式")

        initListener()

        initRv()
        initData()
    }

    private fun initListener() {
        // Entering batch-delete mode only flips the flag, rebinds every row and shows the bottom
        // bar; earlier selections are kept.
        setRightTextAndClick("批量删除") {
            //显示CheckBox
            isMucDelShow = true
            mRv.adapter?.notifyDataSetChanged()
            mBottomLayout.visibility = View.VISIBLE
        }
        mSrl.setOnRefreshListener {
            initData()
        }
        // Leaving the mode hides the checkboxes and the bar, but selectPaymentArray and each
        // model's isSelected keep their values until a successful initData rebuilds the list.
        mCancelBtn.setOnClickListener {
            isMucDelShow = false
            mRv.adapter?.notifyDataSetChanged()
            mBottomLayout.visibility = View.GONE
        }

        mCheckAllBtn.setOnClickListener {
            checkAll()
        }

        mCommitBtn.setOnClickListener {
            doMuchPayDel()
        }
    }

    /**
     * Resets list and selection state before a rebuild; it does not notify the adapter, so the
     * caller must.
     */
    private fun clear() {
        mShowList.clear()

        selectPaymentArray.clear()
        canEditQty = 0
        isAllCheck = false
        mCheckAllBtn.isSelected = isAllCheck
        mCheckQtyTv.text = "0"
    }

    internal fun initData() {
        showProgress()
        // The list is rebuilt in the main-thread subscriber. mShowList is the adapter's backing
        // list, so it is cleared and refilled before notifyDataSetChanged is called.
        UserApi.loadCompanyPayment().autoDispose2MainE(this).subscribe({ list ->
            clear()
            //第一个条目是余额，不能编辑，删除
            val balanceModel = PaymentModel().apply {
                sys = true
                payment = "余额"
                name = "余额"
            }

            mShowList.add(Pair(ITEM_CAN_NO_EDIT, balanceModel))
            //第二个条目是空格
            mShowList.add(Pair(ITEM_SPACE, PaymentModel()))
            // Holds the payment string of the group being built, and empty means no open group.
            // Groups are compared by the whole payment string, so two WeChat methods with
            // different payment strings form two groups.
            var firstName = ""
            for (item in list) {
                //非微信、支付宝、银行卡的方式，作为不可编辑条目插在余额之后
                if (!item.payment.startsWith("微信") && !item.payment.startsWith("支付宝") && !item.payment.startsWith(
                        "银行卡"
                    )
                ) {
                    // A non-grouped item ends the current WeChat/Alipay/bank card group, so that
                    // group's add row and spacer must be appended before inserting. firstName is
                    // then reset, so that add row is appended only once.
                    if (firstName.isNotEmpty()) {
                        if (firstName.startsWith("微信") || firstName.startsWith("支付宝") || firstName.startsWith(
                                "银行卡"
                            )
                        ) {
                            mShowList.add(Pair(ITEM_EDIT_ADD, PaymentModel().apply {
                                payment = firstName
                            }))//上一组的添加条目
                            mShowList.add(Pair(ITEM_SPACE, PaymentModel()))//空格
                        }
                    }
                    firstName = ""

                    // Inserting at 2 and 3 puts each ungrouped method and its spacer right after
                    // the balance spacer, so later ones appear above earlier ones. Example: server
                    // [微信 A, 微信 B, 支付宝 C, other D] gives 余额, spacer, D, spacer, A, B, add(微信),
                    // spacer, C, add(支付宝), spacer.
                    mShowList.add(2, Pair(ITEM_CAN_NO_EDIT, item))
                    mShowList.add(3, Pair(ITEM_SPACE, PaymentModel()))//空格
                    continue
                }

                //分组变化时，在上一组后加添加条目
                if (firstName.isNotEmpty() && firstName != item.payment) {
                    mShowList.add(Pair(ITEM_EDIT_ADD, PaymentModel().apply {
                        payment = firstName
                    }))//上一组的添加条目
                    mShowList.add(Pair(ITEM_SPACE, PaymentModel()))//空格
                }
                mShowList.add(Pair(ITEM_EDIT_SHOW, item))
                //统计数量
                if (!item.sys) {//进统计
                    canEditQty++
                }
                // After the loop, the last group gets its add row appended. An empty server list
                // leaves only the balance row and its spacer.
                firstName = item.payment
            }
            if (firstName.isNotEmpty()) {
                mShowList.add(Pair(ITEM_EDIT_ADD, PaymentModel().apply {
                    payment = firstName
                }))//上一组的添加条目
                mShowList.add(Pair(ITEM_SPACE, PaymentModel()))//空格
            }
                // Both paths close the refresh header and the progress; on failure mShowList keeps
                // its previous rows, since clear runs only on success.
                mSrl.closeHeaderOrFooter()
                dismissProgress()
                mRv.adapter?.notifyDataSetChanged()
            }, {
                mSrl.closeHeaderOrFooter()
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun initRv() {
        // Picks a layout per row type; null and spacer share the spacer layout, and an unknown
        // type falls back to the add-row layout.
        val multiTypeSupport = object :
            MultiTypeSupport<Pair<Int, PaymentModel>?> {
            override fun getLayoutId(item: Pair<Int, PaymentModel>?, position: Int): Int {
                return when (item?.first) {
                    null, ITEM_SPACE -> R.layout.appm_item_custom_payment_space
                    ITEM_CAN_NO_EDIT -> R.layout.appm_item_custom_payment_no_edit
                    ITEM_EDIT_SHOW -> R.layout.appm_item_custom_payment_edit_show
                    ITEM_EDIT_ADD -> R.layout.appm_item_custom_payment_edit_add
                    else -> R.layout.appm_item_custom_payment_edit_add
                }
            }
        }
        mRv.adapter = object :
            BaseRecyclerViewAdapter<Pair<Int, PaymentModel>>(multiTypeSupport, mShowList) {
            // Spacer rows need no binding, so there is no branch for them.
            override fun convert(helper: BaseViewHolder, t: Pair<Int, PaymentModel>, position: Int) {
                when (t.first) {
                    ITEM_CAN_NO_EDIT -> {//不可编辑的
                        doNoEdit(helper, t, position)
                    }
                    ITEM_EDIT_ADD -> {//添加付款方式
                        doEditAdd(helper, t, position)
                    }
                    ITEM_EDIT_SHOW -> {//自定义
                        diEditShow(helper, t, position)
                    }
                }
            }

            //自定义
            private fun diEditShow(
                helper: BaseViewHolder,
                t: Pair<Int, PaymentModel>,
                position: Int
            ) {
                val checkImg = helper.getView<ImageView>(R.id.iv_check)//编辑模式下显示在所有自定义数据前
                val itemLayout = helper.getView<View>(R.id.edit_show_fl)//列表项的整个区域
                val showIv = helper.getView<ImageView>(R.id.show_iv)//需要显示的payment类型的icon
                val showNameTv =
                    helper.getView<TextView>(R.id.show_name_tv)//手动添加的设置的名称
                val showMoreIv =
                    helper.getView<ImageView>(R.id.show_more_iv)//更多，点击显示删除弹窗
                //分组第一项（前一项是空格）使用单独的背景
                if (position == 0 || (position > 0 && mShowList[position - 1].first == ITEM_SPACE)) {
                    itemLayout.setBackgroundResource(R.drawable.rectangle_w_4d4d0d0dr)
                } else {
                    itemLayout.setBackgroundColor(Color.WHITE)
                }
                val bean = t.second

                checkImg.isSelected = bean.isSelected
                // The checkbox appears only in batch mode and never for system methods; its
                // selected state is restored from the model on every rebind.
                checkImg.visibility = if (isMucDelShow && !bean.sys) View.VISIBLE else View.GONE
                val paymentIconId =
                    when (bean.payment.startsWith("微信")) {
                        true -> R.drawable.icon_wechat_pay
                        else -> {
                            if (bean.payment.startsWith("支付宝")) {
                                R.drawable.ic_zfb_pay
                            } else {
                                R.drawable.ic_bank_card_fill
                            }
                        }
                    }

                showIv.setImageResource(paymentIconId)

                showNameTv.text = bean.name
                // System methods hide the more button but keep its space in the layout.
                showMoreIv.setNewVisibility(if (bean.sys) View.INVISIBLE else View.VISIBLE)
                // In batch mode the more button toggles selection just like a tap on the row;
                // otherwise it opens the delete menu for the row currently bound to this holder.
                showMoreIv.preventMultipoint(this@CustomPaymentActivity).subscribe {
                    if (isMucDelShow) {
                        checkItem(bean, checkImg)
                    } else {
                        //显示更多
                        showDFMore(helper)
                    }
                }

                // Outside batch mode a tap on the row does nothing.
                itemLayout.setOnClickListener {
                    if (isMucDelShow) {
                        checkItem(bean, checkImg)
                    }
                }
            }


            //不可编辑的
            private fun doNoEdit(helper: BaseViewHolder, t: Pair<Int, PaymentModel>, position: Int) {
                val bean = t.second
                val showIv = helper.getView<ImageView>(R.id.no_edit_iv)//需要显示的payment类型的icon
                val showNameTv =
                    helper.getView<TextView>(R.id.no_edit_tv)//需要显示的payment名称
                // This row shows payment, not name, and serves both the balance row and ungrouped
                // methods; the 余额 prefix picks the money icon, everything else the wallet icon.
                showNameTv.text = bean.payment
                if (bean.payment.startsWith("余额")) {
                    showIv.setImageResource(R.drawable.ic_money_cny_circle_fill)
                } else {
                    showIv.setImageResource(R.drawable.ic_wallet_3_fill)
                }
            }

            //添加自定义
            private fun doEditAdd(helper: BaseViewHolder, t: Pair<Int, PaymentModel>, position: Int) {
                // Tapping the add row opens the add dialog for that row's group.
                helper.getView<View>(R.id.add_cl).preventMultipoint(this@CustomPaymentActivity)
                    .subscribe {
                        showDfAdd(helper)
                    }
            }
        }
    }


    //    选中某条目
    internal fun checkItem(bean: PaymentModel, checkImg: View) {
        // Toggles the model and its checkbox together, and the contains checks keep
        // selectPaymentArray free of duplicates. Example: with canEditQty 3, selecting the third
        // method turns select-all on, and unselecting any one turns it off.
        bean.isSelected = !bean.isSelected
        checkImg.isSelected = bean.isSelected
        if (bean.isSelected && !selectPaymentArray.contains(bean)) {
            selectPaymentArray.add(bean)
        } else if (!bean.isSelected && selectPaymentArray.contains(bean)) {
            selectPaymentArray.remove(bean)
        }
        isAllCheck = selectPaymentArray.size == canEditQty
        mCheckAllBtn.isSelected = isAllCheck
        mCheckQtyTv.text = selectPaymentArray.size.toString()
    }

    //全选
    private fun checkAll() {
        // Rebuilds the selection from scratch: turning on selects and adds every non-system
        // grouped model, turning off unselects them all and leaves the list empty. With 3 editable
        // methods the counter shows 3 or 0.
        isAllCheck = !isAllCheck
        mCheckAllBtn.isSelected = isAllCheck
        selectPaymentArray.clear()
        for (pair in mShowList) {
            val payment = pair.second
            if (pair.first == ITEM_EDIT_SHOW && !payment.sys) {
                payment.isSelected = isAllCheck
                if (isAllCheck) {
                    selectPaymentArray.add(payment)
                }
            }
        }

        mRv.adapter?.notifyDataSetChanged()
        mCheckQtyTv.text = selectPaymentArray.size.toString()

    }

    private fun showDfAdd(helper: BaseViewHolder, isNet: Boolean = true) {
        // The model passed is the add row's own, whose payment is the group's payment string; the
        // callback reloads the whole list.
        DFAddCustomPayment.showNow(supportFragmentManager, mShowList[helper.bindingAdapterPosition].second) {
            initData()
        }
    }

    //    显示更多弹窗
    internal fun showDFMore(helper: BaseViewHolder) {
        // The menu has one entry, and choosing it asks for confirmation before doPayDel runs.
        val list = arrayListOf(
            DFModelBeanImpl("删除", "删除", "#FF5F5F"),
        )

        DFModelBottom.show(
            supportFragmentManager, "更多", list, object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    DFIosStyleHint.showNow(
                        supportFragmentManager,
                        "删除后，之前已标记过的销售单收款方式不会变更，是否确定删除该收款方式？",
                        "不删除", "<font color='#FF5F5F'>删除</font>",
                        object : DFIosStyleHint.Callback {
                            override fun rightClick() {
                                doPayDel(helper)
                            }
                        }
                    )
                }
            }
        )
    }

    //删除某个
    internal fun doPayDel(helper: BaseViewHolder) {
        showProgress()
        // The position is captured before the request. The row is located again on success, and
        // the notify calls use its current index.
        val position = helper.bindingAdapterPosition
        val clickModel = mShowList[position]
        // The request deletes by the model's key.
        UserApi.delPayment(clickModel.second.key).autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("删除成功")
            // Only the shown row is removed, and it is also dropped from selectPaymentArray and
            // canEditQty. If it was the last row of a group, the add row and spacer around it
            // stay.
            val index = mShowList.indexOf(clickModel)
            // indexOf uses Pair equality, so if no equal row remains, for example after a reload,
            // the list and counters are left unchanged.
            if (index >= 0) {
                mShowList.removeAt(index)
                mRv.adapter?.notifyItemRemoved(index)
                mRv.adapter?.notifyItemRangeChanged(index, 1)
                if (!clickModel.second.sys) canEditQty--
                selectPaymentArray.remove(clickModel.second)
                // The isNotEmpty check keeps select-all off when both counts fall to zero.
                isAllCheck = selectPaymentArray.isNotEmpty() && selectPaymentArray.size == canEditQty
                mCheckAllBtn.isSelected = isAllCheck
                mCheckQtyTv.text = selectPaymentArray.size.toString()
            }
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun doMuchPayDel() {
        // Stops before any dialog when nothing is selected.
        if (selectPaymentArray.isEmpty()) {
            showToast("请选择支付方式")
            return
        }
        // Keys and names are taken when the confirmation opens; the names, joined with commas,
        // fill the prompt.
        val list = arrayListOf<String>()
        list.addAll(selectPaymentArray.map { it.key })
        val s = selectPaymentArray.map { it.name }.joinToString(separator = ",")
        DFIosStyleHint.showNow(
            supportFragmentManager,
            "确定删除收款方式（$s）？",
            "取消", "<font color='#FF5F5F'>删除</font>",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    showProgress()
                    // All selected keys go in one request. On success batch mode ends and the list
                    // reloads, which also resets the selection through clear.
                    UserApi.delPayment(null, list).autoDispose2MainE(this@CustomPaymentActivity)
                        .subscribe({
                            isMucDelShow = false
                            mBottomLayout.visibility = View.GONE
                            dismissProgress()
                            showToast("删除成功")
                            initData()
                        }, {
                            dismissProgress()
                            showToast(it.message)
                        })
                }
            }
        )
    }

    /**
     * The type constants have meaning only as the first part of mShowList pairs; startActivity
     * opens this screen with no extras.
     */
    companion object {
        //条目类型
        private const val ITEM_SPACE = 0
        private const val ITEM_CAN_NO_EDIT = 1
        private const val ITEM_EDIT_SHOW = 2
        private const val ITEM_EDIT_ADD = 3

        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CustomPaymentActivity::class.java))
        }
    }
}
