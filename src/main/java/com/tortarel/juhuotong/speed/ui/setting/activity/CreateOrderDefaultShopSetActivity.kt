/*
 * A single-choice screen lists the user's shops and saves the picked one as the default shop for
 * self orders or purchase orders. Callers open it through the public companion launcher, which
 * packs the title, button text, selection and type into intent extras that the lazy fields read
 * back. onCreate builds an adapter over showList and then loads the shops from UserApi into that
 * same list. selectModel is shared by the adapter and handleEnsure, so the row picked in the list
 * is what the right-text button saves before the screen finishes with RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import java.io.Serializable

class CreateOrderDefaultShopSetActivity : BaseActivity() {
    /**
     * Falls back to TYPE_SELF_ORDER when the extra is missing; handleEnsure sends any other value
     * to the purchase-order call.
     */
    private val mPutType by lazy {  intent.getIntExtra("type", TYPE_SELF_ORDER) }
    private val titleStr: String by lazy {
        intent.getStringExtra("titleStr") ?: ""
    }

    private val rightTextStr: String by lazy {
        intent.getStringExtra("rightTextStr") ?: ""
    }
    /**
     * The adapter keeps this exact instance, so netShop refills it in place instead of assigning a
     * new list.
     */
    protected val showList: ArrayList<DFModelBean> by lazy {
        intent.getParcelableArrayListExtra<DFModelBean>("showList") ?: ArrayList()
    }
    /**
     * Null means no shop is chosen, and handleEnsure then sends an empty id.
     */
    protected var selectModel: DFModelBean? = null
    protected val mRv by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bm_a_single_chose_model)
        // The starting selection is read before initRv, so the first full bind can mark its row.
        selectModel = intent.getParcelableExtra<DFModelBean?>("selectModel")

        initTitleLayout(titleStr)
        setRightTextAndClick(rightTextStr) {
            handleEnsure()
        }
        initRv()
        netShop()
    }

    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<DFModelBean>(R.layout.bm_item_sigle_chose_model, showList) {
            // -1 means no row is selected; a full bind sets it when a row matches, so tapping that
            // row again clears the choice.
            private var selectPosition = -1

            override fun convert(holder: BaseViewHolder, t: DFModelBean, position: Int) {
                holder.getView<TextView>(R.id.tv).text = t.description
                // A row counts as selected when it equals selectModel or shares its idStr, so a
                // selection passed in the intent still matches the freshly built server rows.
                if (t != selectModel && t.idStr != selectModel?.idStr) {
                    holder.getView<TextView>(R.id.tv).isSelected = false
                    holder.getView<View>(R.id.iv).setNewVisibility(View.GONE)
                } else {
                    selectPosition = position
                    holder.getView<TextView>(R.id.tv).isSelected = true
                    holder.getView<View>(R.id.iv).setNewVisibility(View.VISIBLE)
                }

                holder.itemView.setOnClickListener {
                    // Tapping the selected row clears the choice, and tapping any other row
                    // selects it; e.g. with row 2 selected, tapping row 2 calls refreshClickUi(-1,
                    // null).
                    if (selectPosition == position) {
                        refreshClickUi(-1, null)
                    } else {
                        refreshClickUi(position, t)
                    }
                }
            }

            // This payload bind decides by equality alone; it works after a tap because
            // refreshClickUi stores the tapped bean itself in selectModel.
            override fun convert(holder: BaseViewHolder, t: DFModelBean, payloads: MutableList<Any>) {
                super.convert(holder, t, payloads)
                if (t == selectModel) {
                    holder.getView<TextView>(R.id.tv).isSelected = true
                    holder.getView<View>(R.id.iv).setNewVisibility(View.VISIBLE)
                } else {
                    holder.getView<TextView>(R.id.tv).isSelected = false
                    holder.getView<View>(R.id.iv).setNewVisibility(View.GONE)
                }
            }

            // Example: the old selection is row 1 and the user taps row 3, so selectPosition
            // becomes 3 and only rows 1 and 3 are redrawn through the payload bind.
            private fun refreshClickUi(clickPosition: Int, clickModel: DFModelBean?) {
                val oldPosition = selectPosition
                selectPosition = clickPosition
                selectModel = clickModel
                // Skips the notify when there was no previous selection, since -1 is not a valid
                // adapter position.
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition, "")
                }
                if (selectPosition != -1) {
                    notifyItemChanged(selectPosition, "")
                }
            }
        }
    }

    private fun netShop() {
        showProgress()
        // The list is replaced in the main-thread subscriber, so the adapter, which holds showList,
        // sees the server shops once notifyDataSetChanged runs. Any list passed in the intent is
        // discarded.
        UserApi.getShops().autoDispose2MainE(this).subscribe({
            showList.clear()
            it.forEach {
                showList.add(DFModelBeanImpl(it.shopName, it.shopId))
            }
            dismissProgress()
            mRv.adapter?.notifyDataSetChanged()
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun handleEnsure() {
        showProgress()
        // Saving with nothing selected sends an empty id to the API.
        val data = selectModel?.idStr ?: ""

        val maybe = if (mPutType == TYPE_SELF_ORDER) {
            SettingApi.setSelfOrderShop(data)
        } else {
            SettingApi.setPurchaseOrderShop(data)
        }
        maybe.autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("设置成功")
            // The caller gets this result under REQUEST_CODE.
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            dismissProgress()
            showToast(it.message)
        })

    }

    companion object {
        /**
         * Copies the launch data into extras; values in otherCustomKey of any type other than the
         * listed ones are dropped without notice.
         */
        private fun <T : DFModelBean?> startActivityForResult(
            activity: BaseActivity, cls: Class<*>?, titleStr: String, showList: ArrayList<T?>,
            selectModel: T? = null, otherCustomKey: ArrayMap<String, Any>? = null, rightTextStr: String
        ) {
            val intent = Intent(activity, cls)
            intent.putExtra("titleStr", titleStr)
            intent.putExtra("rightTextStr", rightTextStr)
            intent.putExtra("showList", showList)
            // selectModel is left out when null, so onCreate reads null and the list opens with
            // nothing selected.
            if (selectModel != null) {
                intent.putExtra("selectModel", selectModel)
            }
            if (null != otherCustomKey && otherCustomKey.isNotEmpty()) {
                for (key in otherCustomKey.keys) {
                    when (val obj = otherCustomKey[key]) {
                        is String -> intent.putExtra(key, obj)
                        is Long -> intent.putExtra(key, obj)
                        is Int -> intent.putExtra(key, obj)
                        is Serializable -> intent.putExtra(key, obj)
                        is Parcelable -> intent.putExtra(key, obj)
                        else -> {}
                    }
                }
            }
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        const val REQUEST_CODE = 20010
        const val TYPE_SELF_ORDER = 0
        const val TYPE_PURCHASING_ORDER = 1

        @JvmStatic
        fun startActivityForResult(activity: BaseActivity, type: Int, selectModel: DFModelBeanImpl? = null) {
            // When gotoVersionDetailActivity returns true, this screen is not opened.
            if (VersionDetailManager.gotoVersionDetailActivity(activity,"多店铺")) {
                return
            }
            // The type travels as an Int extra under "type", which mPutType reads back.
            val map = ArrayMap<String, Any>().apply {
                this["type"] = type
            }
            // An empty list is passed because netShop fills the list from the server after the
            // screen opens.
            startActivityForResult(
                    activity,
                    CreateOrderDefaultShopSetActivity::class.java,
                    "店铺设置",
                    arrayListOf(),
                    selectModel,
                    map,
                    "保存"
            )
        }
    }
}
