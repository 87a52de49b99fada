/*
 * Lets the user choose which of four fixed product attribute labels are allowed when billing.
 * initData replaces mSelectList with the server's current list and redraws all rows. Tapping a row
 * adds its label to mSelectList or removes it. Save sends mSelectList through ItemApi.setItemType,
 * but refuses an empty selection.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R

//商品属性设置
class BillingProductAttrSetActivity : BaseActivity() {
    private val mTitleRightTv by lazy { findViewById<TextView>(R.id.right_title_text_view) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * These are the only rows shown. Server values outside this list stay in mSelectList and are
     * sent back on save.
     */
    private val mShowList = arrayListOf("成品", "半成品", "原材料", "包材")
    internal val mSelectList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_billing_product_attr_set)
        initTitleLayout("开单商品属性设置")
        mTitleRightTv.text = "保存"
        mTitleRightTv.preventMultipoint(this).subscribe { netEnsure() }

        initRv()
        initData()
    }

    private fun netEnsure() {
        // An empty selection shows a toast and sends no request.
        if (mSelectList.isEmpty()) {
            showToast("请至少选择一种开单商品属性")
            return
        }
        showProgress()
        ItemApi.setItemType(itemTypeList = mSelectList).autoDispose2MainE(this).subscribe({
            dismissProgress()
            // On success the screen just finishes and sets no result.
            showToast("设置成功，请退出重新登录生效！")
            finish()
        }, {
            dismissProgress()
            showToast(it.message);
        })
    }

    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<String>(R.layout.appm_item_billing_product_attr_set, mShowList) {
            override fun convert(holder: BaseViewHolder, t: String, position: Int) {
                // The selected state comes from membership in mSelectList each time the row is
                // bound.
                holder.itemView.isSelected = mSelectList.contains(t)
                holder.getView<TextView>(R.id.tv).text = t
                // Tapping toggles the label's membership, then rebinds only this row so its
                // selected state is redrawn.
                holder.itemView.preventMultipointNo(this@BillingProductAttrSetActivity).subscribe {
                    if (mSelectList.contains(t)) {
                        mSelectList.remove(t)
                    } else {
                        mSelectList.add(t)
                    }
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
            }
        }
    }

    private fun initData() {
        showProgress()
        ItemApi.getItemType().autoDispose2MainE(this).subscribe({
            dismissProgress()
            mSelectList.clear()
            // The result is cast to ArrayList<String>. The list is cleared first, so any taps made
            // before the response arrives are discarded.
            mSelectList.addAll(it as ArrayList<String>)
            // Every row is refreshed because any row's membership may have changed.
            mRv.adapter?.notifyDataSetChanged()
        }, {
            dismissProgress()
            showToast(it.message);
        })
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            // Starts a plain activity with no request code, so callers get no result back.
            context.startActivity(Intent(context, BillingProductAttrSetActivity::class.java))
        }
    }
}
