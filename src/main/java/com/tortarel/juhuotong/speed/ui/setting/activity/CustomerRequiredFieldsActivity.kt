/*
 * Lets the user mark which customer fields are required and save that choice. netData loads the
 * customer setting through SettingApi and refills mShowList, the same list the adapter already
 * holds, then refreshes the list. Tapping a row flips that item's value in place and redraws only
 * that row. The save button turns the current list into a key-to-flag map, sends it through
 * ConfigApi and closes the page on success.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CustomerVerifyFieldsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R

class CustomerRequiredFieldsActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CustomerRequiredFieldsActivity::class.java))
        }
    }

    private val mSaveBtn by lazy {
        findViewById<TextView>(R.id.right_title_text_view)
    }
    private val mRv by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }

    /**
     * This single list instance is shared with the adapter, so loads clear and refill it rather
     * than reassign it; row taps change its items directly and netSave reads them back.
     */
    private val mShowList = arrayListOf<CustomerVerifyFieldsModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_required_fields)
        initTitleLayout("必填项设置")
        mSaveBtn.text = "保存"
        mSaveBtn.preventMultipoint(this).subscribe {
            netSave()
        }
        mRv.adapter = object : BaseRecyclerViewAdapter<CustomerVerifyFieldsModel>(
            R.layout.app_item_customer_required_fields, mShowList, NoDataTypeEnum.NULL
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: CustomerVerifyFieldsModel,
                position: Int
            ) {
                holder.getView<TextView>(R.id.name_tv).text = t.name
                holder.itemView.apply {
                    // A null value counts as not required and shows the row unselected.
                    isSelected = t.value == true
                    preventMultipoint(this@CustomerRequiredFieldsActivity).subscribe {
                        // The flip treats null as false, so a null value becomes true on the first
                        // tap; notifyItemChanged rebinds just this row so its selected state
                        // matches.
                        t.value = (t.value ?: false).not()
                        notifyItemChanged(position)
                    }
                }
            }
        }
        netData()
    }

    private fun netData() {
        showProgress()
        SettingApi.loadCustomerSetting()
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mShowList.clear()
                // A null verifyFields list leaves mShowList empty, so no rows are shown.
                mShowList.addAll(it!!.verifyFields ?: arrayListOf())
                mRv.adapter?.notifyDataSetChanged()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun netSave() {
        showProgress()
        // Null keys become "" and null values become false; with duplicate keys the later item
        // wins, e.g. [(a,true),(b,null)] gives {a=true, b=false}.
        ConfigApi.saveCusRequiredFields(mShowList.associate {
            (it.key ?: "") to (it.value ?: false)
        })
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("保存成功")
                // The page closes only on success; on failure a toast is shown and the edits stay
                // on screen.
                finish()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }


}
