/*
 * Lets the user choose what a statement export contains, for one of three statement types (sale,
 * ledger or send) picked by the "type" intent extra. The screen loads the setting list for that
 * type from SettingApi into mShowList and shows one row per entry, with a switch and an optional
 * alias input. Edits in a row are written straight into the model objects in mShowList. Tapping
 * save sends that same list back through the matching SettingApi call. The companion startActivity
 * is the entry point that supplies the type.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.config.StatementExportContentSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.widget.SettingItemView

/**
 * 对账单导出内容设置
 */
class StatementExportContentSettingActivity : BaseActivity() {

    /**
     * Read lazily on first use. A missing extra falls back to SALE. Any other unknown value gets
     * the fallback title, but netList and netSave throw IllegalArgumentException for it.
     */
    private val mPutType: Int by lazy {
        intent.getIntExtra("type", SALE)
    }
    private val mRightTv: TextView by lazy {
        findViewById(R.id.right_title_text_view)
    }
    private val mRv: RecyclerView by lazy {
        findViewById(R.id.rv)
    }
    /**
     * The adapter holds this same instance, and netList refills it in place. So row edits and the
     * list netSave sends are one set of objects.
     */
    private val mShowList = arrayListOf<StatementExportContentSettingModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_statement_export_content_setting)
        mRightTv.text = "保存"
        // Each click passed through by preventMultipoint saves whatever the rows currently hold.
        mRightTv.preventMultipoint(this).subscribe {
            netSave()
        }

        val titleText = when (mPutType) {
            SALE-> "销售对账单导出内容"
            LEDGER-> "台账对账单导出内容"
            SEND-> "发货对账单导出内容"
            else -> "台账对账单导出内容"
        }
        initTitleLayout(titleText)

        mRv.adapter = object : BaseRecyclerViewAdapter<StatementExportContentSettingModel>(
            R.layout.appm_item_statement_export_content_setting,
            mShowList
        ) {
            // Runs for every bind, including recycled views, so all listeners are re-pointed at
            // the current item.
            override fun convert(helper: BaseViewHolder, item: StatementExportContentSettingModel, position: Int) {
                val view: SettingItemView = helper.getView(R.id.siv) as SettingItemView
                (view.inputText.getTag(R.id.siv) as? TextWatcher)?.let { view.inputText.removeTextChangedListener(it) }
                view.setItemText(item.name)
                view.setInputText(item.alias, item.placeHolder)
                view.showInputEdit(item.isSupportAlias)
                // The switch is set before its listener is attached. Switch changes only touch the
                // item in memory and take effect on save.
                view.setCheck(item.value)
                view.setCheckListener(object : SlideSwitch.SlideSwitchListener {
                    override fun open(slideView: SlideSwitch?) {
                        item.value = true
                    }

                    override fun close(slideView: SlideSwitch?) {
                        item.value = false
                    }
                })
                // The watcher from the previous bind is removed above, so a recycled view only
                // writes text into the current item's alias field.
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        item.alias = view.inputText.text.toString()
                    }
                }
                view.inputText.addTextChangedListener(watcher)
                // Stored under the R.id.siv tag so the next bind of this view can find and remove
                // this watcher.
                view.inputText.setTag(R.id.siv, watcher)
            }

        }
        // Called after the adapter is assigned so that notifyDataSetChanged in the success
        // callback reaches it.
        netList()
    }

    private fun netSave() {
        showProgress()
        when (mPutType) {
            SALE-> SettingApi.saveExportSettlementList(mShowList)
            LEDGER-> SettingApi.saveLedgerExportSettlement(mShowList)
            SEND-> SettingApi.saveInoutExportSettlement(mShowList)
            else -> throw IllegalArgumentException("参数类型传递错误请检查")
        }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("保存成功")
            finish()
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun netList() {
        showProgress()
        when (mPutType) {
            SALE-> SettingApi.getExportSettlementList()
            LEDGER-> SettingApi.getLedgerExportSettlement()
            SEND-> SettingApi.getInoutExportSettlement()
            else -> throw IllegalArgumentException("参数类型传递错误请检查")
        }.autoDispose2MainE(this).subscribe({
            mShowList.clear()
            // The cast expects the response to be an ArrayList. Using clear and addAll keeps the
            // adapter's list reference unchanged.
            mShowList.addAll(it as ArrayList<StatementExportContentSettingModel>)
            dismissProgress()
            mRv.adapter?.notifyDataSetChanged()
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    companion object {

        /**
         * These are the accepted values for the "type" extra and for startActivity's type
         * argument.
         */
        const val SALE = 0
        const val LEDGER = 1
        const val SEND = 2

        @JvmStatic
        fun startActivity(content: Context, type: Int) {
            // Each known type first asks VersionDetailManager.gotoVersionDetailActivity with a
            // label. A true result returns without opening this screen. Other type values skip
            // these checks and launch directly.
            if (type == SALE && VersionDetailManager.gotoVersionDetailActivity(content, "流水账单")) {
                return
            }
            if (type == SEND && VersionDetailManager.gotoVersionDetailActivity(content, "发货清账")) {
                return
            }
            if (type == LEDGER && VersionDetailManager.gotoVersionDetailActivity(content, "发货清账")) {
                return
            }
            val intent = Intent(content, StatementExportContentSettingActivity::class.java)
            // This is the extra that mPutType reads back.
            intent.putExtra("type", type)
            content.startActivity(intent)
        }
    }

}
