/*
 * Lets the user pick the default checkout type. It loads two things at once: the checkout rule,
 * taken from the intent extra or fetched when there is none, and the list of checkout types. Both
 * feed the single-choice list. Each row is shown as selected, unselected or locked by comparing it
 * with mDefaultCheckoutType. Tapping an unlocked row that is not already selected saves a copy of
 * the rule with the new default type, returns RESULT_OK and closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import io.reactivex.rxjava3.core.Maybe
import java.io.Serializable

class BillTypeSettingActivity : BaseActivity() {

    /**
     * Read lazily from the "checkOutRule" extra. It is null when the extra is missing or has
     * another type, and netData then fetches the rule instead.
     */
    private val mPutModel: CheckoutRuleModel? by lazy {
        intent.getSerializableExtra("checkOutRule") as? CheckoutRuleModel
    }
    private val mRv: RecyclerView by lazy {
        findViewById(R.id.rv)
    }
    private var mDefaultCheckoutType: String? = null
    private val mShowList = ArrayList<CheckOutTypeModel>()
    /**
     * The rule that netSave copies. It stays null until loading succeeds, and netSave does nothing
     * until then.
     */
    private var mModel: CheckoutRuleModel? = null

    /**
     * 开单模式(仅开单：1, 开单审核并生成批次：2, 开单并审核：3, 开单并发货：4)
     */

    companion object {
        @JvmStatic
        fun startActivityForResult(activity: BaseActivity, checkOutRule: CheckoutRuleModel) {
            val intent = Intent(activity, BillTypeSettingActivity::class.java)
            intent.putExtra("checkOutRule", checkOutRule as Serializable)
            // The caller receives request code 10. The result is RESULT_OK only after a successful
            // save.
            activity.startActivityForResult(intent, 10)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_type_setting)
        initView()
    }

    private fun initView() {
        initTitleLayout("开单方式")
        initRv()
        netData()
    }

    private fun netData() {
        showProgress()
        // Each of the two merged Maybes emits at most once. The list refreshes only when the count
        // reaches 2, after both the rule and the type list have arrived.
        var count = 0
        // The two sources emit unrelated types. The map and subscribe steps below tell them apart
        // by checking for CheckoutRuleModel.
        Maybe.merge(
            mPutModel?.run {
                Maybe.just(this)
            } ?: SettingApi.getCheckOutRule(),
            SettingApi.loadUserCheckOutTypeSetting("")
        ).toObservable().map { item ->
            if (item !is CheckoutRuleModel) {
                val list = item as ArrayList<CheckOutTypeModel>
                // Gives each known mode name the sort number from the mode table above. For
                // example, "开单并发货" gets 4. A name that matches none of the cases keeps the
                // localSort it already had.
                list.forEach {
                    when (it.name) {
                        "仅开单" -> it.localSort = 1
                        "开单并审核" -> it.localSort = 3
                        "开单并发货" -> it.localSort = 4
                        "开单审核并生成批次" -> {
                            // In this version state the batch mode is still listed but locked.
                            // Tapping a locked row opens the version introduction instead of
                            // saving.
                            if (UserConfigManager.getVersionIsStallLive()) {
                                it.localIsLock = true
                            }
                            it.localSort = 2
                        }
                    }
                }
                // Sorts with CheckOutTypeModel's natural ordering, after localSort has been set on
                // every item.
                list.sort()
            }
            item
        }.autoDispose2MainE(this).subscribe({
            if (it is CheckoutRuleModel) {
                mModel = it
                mDefaultCheckoutType = it.defaultCheckoutType
            } else {
                mShowList.clear()
                mShowList.addAll(it as ArrayList<CheckOutTypeModel>)
            }
            count++
            if (count == 2) {
                dismissProgress()
                mRv.adapter?.notifyDataSetChanged()
            }
        }, {
            // An error from either source ends loading, and neither the rule nor the list is
            // applied.
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<CheckOutTypeModel>(
            R.layout.bm_item_sigle_chose_model, mShowList
        ) {

            // Set while binding the row whose value equals the default type. It lets a tap on the
            // row that is already selected skip the save.
            private var selectPosition = -1

            override fun convert(holder: BaseViewHolder, t: CheckOutTypeModel, position: Int) {
                val view = holder.getView<TextView>(R.id.tv)
                view.text = t.name
                val view1 = holder.getView<ImageView>(R.id.iv)
                val view2 = holder.getView<ImageView>(R.id.lock_iv)
                if (t.localIsLock) {
                    view.isSelected = false
                    view1.setNewVisibility(View.GONE)
                    view2.setNewVisibility(View.VISIBLE)
                } else {
                    // A row is selected only when its value exactly equals the rule's
                    // defaultCheckoutType. If the default is null or unknown, no row is selected.
                    if (mDefaultCheckoutType == t.value) {
                        selectPosition = position
                        view.isSelected = true
                        view2.setNewVisibility(View.GONE)
                        view1.setNewVisibility(View.VISIBLE)
                        view1.setImageResource(R.drawable.ic_gou_line_blue)
                    } else {
                        view.isSelected = false
                        view1.setNewVisibility(View.GONE)
                        view2.setNewVisibility(View.GONE)
                    }
                }
                holder.itemView.setOnClickListener {
                    if (t.localIsLock) {
                        VersionDetailManager.gotoVersionIntroduction(this@BillTypeSettingActivity)
                        return@setOnClickListener
                    }
                    if (selectPosition == position) {
                        return@setOnClickListener
                    }
                    netSave(t)
                }
            }

        }
    }

    private fun netSave(t: CheckOutTypeModel) {
        if (mModel == null) {
            return
        }
        showProgress()
        // Only defaultCheckoutType changes in the copy; every other rule field is sent back as
        // loaded. The null check above makes the non-null assertion hold.
        SettingApi.saveCheckOutRule(mModel?.copy(defaultCheckoutType = t.value)!!)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("保存成功")
                // Setting the result before finish tells the opener through onActivityResult that
                // the rule changed.
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }
}
