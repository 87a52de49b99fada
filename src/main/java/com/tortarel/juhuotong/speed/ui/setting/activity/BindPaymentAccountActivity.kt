/*
 * Shows each shop's bound payment accounts and lets the user add, edit or delete them.
 * netShopPayAccounts fetches the shops and flattens them into mShowList as typed pairs: 1 is a
 * shop header with an add button, 2 is an account row, and 0 is a spacer. It also indexes the
 * shops by shopId in mShopHm. The RecyclerView adapter picks a layout and a binding from the
 * pair's first value. Adding and editing go through showDFAddShopPayAccount, which loads the
 * company's payment types into mPaymentList the first time it is needed and reloads the whole list
 * when the dialog completes. Deleting removes a single row in place, and pull-to-refresh clears
 * the payment-type cache before reloading.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountModel
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFAddShopPayAccount
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.jvm.JvmStatic

class BindPaymentAccountActivity : BaseActivity() {
    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }

    /**
     * Flat rows for the adapter, in the order header, that shop's account rows, spacer. The
     * adapter holds this same list, so it is changed in place and never reassigned.
     */
    private val mShowList = ArrayList<Pair<Int, Any>>()
    /**
     * Maps a shopId to its shop model so that an account row can find its parent shop when it is
     * edited.
     */
    private val mShopHm = HashMap<String, ShopPayAccountModel>()
    /**
     * Cached company payment types. While it is empty, the next add or edit fetches the types
     * before opening the dialog.
     */
    private val mPaymentList = ArrayList<PaymentModel>()

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, BindPaymentAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_bind_payment_account)
        initTitleLayout("收款账号绑定")

        netShopPayAccounts()
        initRv()
    }

    private fun netShopPayAccounts() {
        showProgress()
        // The list contents are replaced in the main-thread subscriber, before it calls
        // notifyDataSetChanged on the rebuilt data.
        UserApi.getShopPayAccounts().map { list ->
            if (list.isEmpty()) {
                throw ServerException(-99999, "无任何店铺权限，请联系管理员。")
            }
            list
        }.autoDispose2MainE(this)
            .subscribe({ list ->
            with(mShowList) {
                clear()
            }
            mShopHm.clear()
            for (item in list) {
                // A null shopId becomes the key "". If two shops share a key, the later one
                // replaces the earlier one in the map, although both still get rows.
                val shopId = item.shopId ?: ""
                mShopHm[shopId] = item
                // Example: a shop with two accounts adds four rows: (1, shop), (2, acc1), (2,
                // acc2), (0, ""). A shop with no accounts adds only the header and the spacer.
                mShowList.add(Pair(1, item))
                val accounts = item.accounts
                if (!accounts.isNullOrEmpty()) {
                    for (i in accounts) {
                        mShowList.add(Pair(2, i))
                    }
                }
                mShowList.add(Pair(0, ""))
            }
                // Both callbacks close the refresh header and the progress indicator, so a failed
                // pull-to-refresh does not leave the spinner running.
                mSrl.closeHeaderOrFooter()
                dismissProgress()
                mRv.adapter?.notifyDataSetChanged()
            }, {
                mSrl.closeHeaderOrFooter()
                dismissProgress()
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
            })
    }

    private fun initRv() {
        mSrl.setOnRefreshListener {
            // Clearing the cache makes the next add or edit fetch payment types again, so a
            // refresh also picks up changes to the types.
            mPaymentList.clear()
            netShopPayAccounts()
        }
        val multiTypeSupport = object : MultiTypeSupport<Pair<Int, Any>> {
            override fun getLayoutId(item: Pair<Int, Any>?, position: Int): Int {
                // A null item or type 0 uses the spacer layout. Every other type except 1 falls
                // through to the account-row layout.
                return when (item?.first) {
                    null, 0 -> R.layout.appm_item_bind_payment_space
                    1 -> R.layout.appm_item_bind_payment_add
                    else -> R.layout.appm_item_bind_payment_edit_show
                }
            }
        }
        mRv.adapter = object :
            BaseRecyclerViewAdapter<Pair<Int, Any>>(multiTypeSupport, mShowList) {
            override fun convert(holder: BaseViewHolder, t: Pair<Int, Any>, position: Int) {
                // Spacer rows (type 0) need no binding, so no branch handles them.
                when (t.first) {
                    1 -> {//添加
                        doAdd(holder, t, position)
                    }
                    2 -> {//显示编辑
                        diEditShow(holder, t, position)
                    }
                }
            }

            private fun diEditShow(
                holder: BaseViewHolder,
                t: Pair<Int, Any>,
                position: Int
            ) {
                val content = holder.getView<View>(R.id.content)
                val showIv = holder.getView<ImageView>(R.id.show_iv)
                val showName = holder.getView<TextView>(R.id.show_name_tv)
                val showAccount = holder.getView<TextView>(R.id.show_account_tv)

                // The cast holds because only account models are stored with type 2 in
                // netShopPayAccounts.
                val item = t.second as ShopPayAccountItemModel
                val payment = item.payment ?: ""
                // The icon is chosen by the prefix of the payment name. A null payment becomes ""
                // and, like any other unmatched name, gets the wallet icon.
                when {
                    payment.startsWith("微信") -> {
                        showIv.setImageResource(R.drawable.icon_wechat_pay)
                    }
                    payment.startsWith("支付宝") -> {
                        showIv.setImageResource(R.drawable.ic_zfb_pay)
                    }
                    payment.startsWith("银行卡") -> {
                        showIv.setImageResource(R.drawable.ic_bank_card_fill)
                    }
                    else -> {
                        showIv.setImageResource(R.drawable.ic_wallet_3_fill)
                    }
                }
                showName.text = payment
                showAccount.text = item.account

                // Editing looks up the parent shop through mShopHm. If that lookup fails,
                // showDFAddShopPayAccount returns without opening anything.
                content.preventMultipoint(this@BindPaymentAccountActivity)
                    .subscribe {
                        val shopId = item.shopId ?: ""
                        showDFAddShopPayAccount(
                            holder,
                            mShopHm[shopId],
                            item
                        )
                    }
                holder.getView<View>(R.id.del_ll).preventMultipoint(this@BindPaymentAccountActivity)
                    .subscribe {
                        showDFDelHint(t, position)
                    }
            }

            fun showDFDelHint(t: Pair<Int, Any>, position: Int) {
                val item = t.second as ShopPayAccountItemModel
                DFIosStyleHint.showNow(
                    supportFragmentManager,
                    "删除后，历史单据中的收款方式和收款账号不会变更，确定删除该收款账号？",
                    "取消",
                    "<font color='#F95757'>删除</font>",
                    object : DFIosStyleHint.Callback {
                        override fun rightClick() {
                            super.rightClick()
                            // Only the right-hand button deletes. The left button just closes the
                            // hint.
                            handleDel(item, position)
                        }
                    }
                )
            }

            fun handleDel(item: ShopPayAccountItemModel, position: Int) {
                showProgress()
                val afId = item.afId ?: ""
                UserApi.delShopPayAccount(afId)
                    .autoDispose2MainE(this@BindPaymentAccountActivity)
                    .subscribe({

                        dismissProgress()
                        ToastUtil.getInstance().showSuccess("删除成功")
                        val shopId = item.shopId ?: ""
                        // The deleted account is also removed from the shop's accounts list, so
                        // the type filter in the add dialog offers that type again without a
                        // reload.
                        mShopHm[shopId]?.accounts?.remove(item)

                        // position was captured when the row was bound. The range change rebinds
                        // the rows after it so their click handlers capture the new positions.
                        // Example: deleting row 2 from 6 rows leaves 5 rows and rebinds rows 2 to
                        // 4.
                        mShowList.removeAt(position)
                        mRv.adapter?.notifyItemRemoved(position)
                        mRv.adapter?.notifyItemRangeChanged(position, mShowList.size - position)
                    }, {
                        dismissProgress()
                        showToast(it.message)
                    })
            }

            private fun doAdd(
                holder: BaseViewHolder,
                t: Pair<Int, Any>,
                position: Int
            ) {
                val item = t.second as ShopPayAccountModel
                holder.getView<TextView>(R.id.name_tv).text = item.shopName

                holder.getView<View>(R.id.add_ll).preventMultipoint(this@BindPaymentAccountActivity)
                    .subscribe {
                        showDFAddShopPayAccount(holder, item)
                    }
            }

        }
    }

    @SuppressLint("CheckResult")
    private fun showDFAddShopPayAccount(
        holder: BaseViewHolder,
        item: ShopPayAccountModel?,
        childItem: ShopPayAccountItemModel? = null,
        isNet: Boolean = true
    ) {
        // There is no shop to attach an account to, so nothing is shown.
        item ?: return
        // Passing isNet = false after the fetch stops a loop: if the server returns no payment
        // types, the dialog still opens with an empty list.
        if (mPaymentList.isEmpty() && isNet) {
            netPayList(holder, item, childItem)
        } else {
            val title = if (childItem == null) {
                "添加收款账号"
            } else {
                "修改"
            }

            val list = ArrayList<PaymentModel>()
            val hisList = item.accounts
            if (!hisList.isNullOrEmpty()) {
                // Skip payment types already bound to this shop, except the one being edited
                val noAddList = ArrayList<PaymentModel>()
                out@ for (payment in mPaymentList) {
                    for (a in hisList) {
                        // When adding, every type already bound to this shop is skipped. Example:
                        // with types A, B and C and A bound, the dialog offers B and C.
                        if (childItem == null && payment.name == a.payment) {
                            continue@out
                        } else if (childItem != null && childItem.payment != payment.name && payment.name == a.payment) {
                            continue@out
                        }
                    }
                    noAddList.add(payment)
                }
                list.addAll(noAddList)
            } else {
                list.addAll(mPaymentList)
            }

            // After the dialog completes, the whole shop list is fetched again rather than patched
            // locally.
            DFAddShopPayAccount.showNow(
                supportFragmentManager, title, list,
                item, childItem
            ) {
                netShopPayAccounts()
            }
        }
    }

    private fun netPayList(
        holder: BaseViewHolder,
        item: ShopPayAccountModel,
        childItem: ShopPayAccountItemModel?
    ) {
        showProgress()
        UserApi.loadCompanyPayment()
            .map {
                mPaymentList.clear()
                mPaymentList.addAll(it)
            }
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // The dialog is reopened with the now-filled cache and the same holder, shop and
                // child account.
                showDFAddShopPayAccount(holder, item, childItem, false)
            }, {
                dismissProgress()
                showToast(it.message)
            })

    }
}
