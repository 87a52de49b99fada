/*
 * Shows and edits the rule that limits returns to what was sold: an on/off switch plus one of
 * three modes, each picked by a check mark. onCreate sets up the views and then getData loads the
 * current rule from SettingApi.returnQtyCtrl, which sets the check marks and fills the input
 * fields. onItemClick moves the selection between marks, and saveData reads which mark is
 * selected, checks the matching fields and posts them with saveReturnQtyCtrl. The isSelected state
 * of the three marks is the mode that load, click and save all share.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.MaxQtyFilter
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView
import io.reactivex.rxjava3.functions.Consumer

/**
 * 退货数量超过销售数量限制
 */
class ReturnSaleLimitActivity : BaseActivity() {

    // 退货天数
    private val mDaysEdit: EditText by lazy { findViewById(R.id.ed_days) }

    // 按比例限制时的天数
    private val mDaysOfPercentEdit: EditText by lazy { findViewById(R.id.ed_days_of_percent) }

    // 按比例限制时的销售百分比
    private val mPercentOfDaysEdit: EditText by lazy { findViewById(R.id.ed_percent_of_days) }

    // 销售百分比
    private val mPercentEdit: EditText by lazy { findViewById(R.id.ed_percent) }

    /**
     * Holds the mode options; it is shown only while the switch is on.
     */
    private val mContentView: View by lazy { findViewById(R.id.layout_content) }
    /**
     * Selected means mode "2" (prompt when an order is placed, checked by percent); saveData tests
     * this mark first.
     */
    private val mToastGouView: View by lazy { findViewById(R.id.iv_gou_toast) }
    /**
     * Selected means mode "1" (returns refused after a number of days).
     */
    private val mForbidGouView: View by lazy { findViewById(R.id.iv_gou_forbid) }
    /**
     * Selected means mode "3", which uses both the days and percent fields of its own row.
     */
    private val mPercentForbidGouView: View by lazy { findViewById(R.id.iv_gou_forbid_percent) }
    private val mCanReturnSwitchView: SettingItemView by lazy { findViewById(R.id.slideView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_sale_limit)

        initView()
        getData()
    }

    private fun initView() {
        initTitleLayout("退货数量超过销售数量限制")
        setRightTextAndClick("保存") {
            saveData()
        }
        mPercentEdit.filters = arrayOf<InputFilter>(MaxQtyFilter(mPercentEdit, 100, null, null))
        mPercentOfDaysEdit.filters = arrayOf<InputFilter>(MaxQtyFilter(mPercentOfDaysEdit, 100, null, null))

        // The switch only changes visibility here; its checked state is read again when saving.
        mCanReturnSwitchView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch) {
                mContentView.visibility = View.VISIBLE
            }

            override fun close(slideView: SlideSwitch) {
                mContentView.visibility = View.GONE
            }
        })
    }

    /**
     * Selects by view tag, so at most one mark is on; a null or unknown tag clears all three, and
     * saveData then falls through to mode "3".
     */
    fun onItemClick(v: View) {
        val tag = v.tag?.toString()
        mToastGouView.isSelected = tag == "开单提醒"
        mForbidGouView.isSelected = tag == "不允许退货"
        mPercentForbidGouView.isSelected = tag == "不允许退货的百分比"
    }

    private fun getData() {
        showProgress()
        SettingApi.returnQtyCtrl
            .autoDispose2MainE(this)
            .subscribe(
                Consumer {
                    dismissProgress()
                    // A null enabled counts as off.
                    mCanReturnSwitchView.setCheck(it!!.enabled == true)
                    // With no mode stored, a day value selects the refuse mark and otherwise the
                    // prompt mark; for example day "7" selects refuse and puts "7" in mDaysEdit.
                    // Both values go to the plain fields, never the mode "3" fields.
                    if (StringUtil.isEmpty(it.mode)) {
                        mToastGouView.isSelected = it.day.isNullOrEmpty()
                        mForbidGouView.isSelected = !it.day.isNullOrEmpty()
                        mDaysEdit.setText(it.day ?: "")
                        mPercentEdit.setText(it.percent ?: "")

                    } else {
                        // An unknown mode leaves all three marks cleared and fills no field.
                        mToastGouView.isSelected = "2" == it.mode
                        mForbidGouView.isSelected = "1" == it.mode
                        mPercentForbidGouView.isSelected = "3" == it.mode

                        when (it.mode) {
                            "1" -> mDaysEdit.setText(it.day ?: "")
                            "2" -> mPercentEdit.setText(it.percent ?: "")
                            "3" -> {
                                mDaysOfPercentEdit.setText(it.day ?: "")
                                mPercentOfDaysEdit.setText(it.percent ?: "")
                            }
                            else -> {}
                        }
                    }
                    // Visibility is set straight from enabled as well as through the switch
                    // listener.
                    mContentView.visibility = if (it.enabled == true) View.VISIBLE else View.GONE
                },
                Consumer {
                    dismissProgress()
                    JhtDialog.showError(this, it.message)
                })
    }

    private fun saveData() {
        // 保存类型
        var mode = ""
        // 页面填写数据
        var day = ""
        var percent = ""
        // The order matters: if no mark is selected, the else branch still saves as mode "3".
        if (mToastGouView.isSelected) {
            mode = "2"
            percent = mPercentEdit.text.toString()
        } else if (mForbidGouView.isSelected) {
            mode = "1"
            day = mDaysEdit.text.toString()
        } else {
            mode = "3"
            day = mDaysOfPercentEdit.text.toString()
            percent = mPercentOfDaysEdit.text.toString()
        }
        // For example, day "0" is rejected here before any request is made.
        if ("1" == mode || "3" == mode) {
            if (day.isEmpty()) {
                showToast("请输入天数")
                return
            }
            if (StringUtil.toInt(day) == 0) {
                showToast("退货天数不允许输入0")
                return
            }
        }
        // Modes "2" and "3" need a percent. mPercentEdit and mPercentOfDaysEdit are capped at 100
        // by MaxQtyFilter.
        if ("2" == mode || "3" == mode) {
            if (percent.isEmpty()) {
                showToast("请输入销售比例")
                return
            }
            if (StringUtil.toInt(percent) == 0) {
                showToast("销售比例不允许输入0")
                return
            }
        }
        // Empty day or percent is sent as null, so mode "2" posts day = null.
        showProgress()
        SettingApi.saveReturnQtyCtrl(
            mCanReturnSwitchView.getCheck(),
            mode.ifEmpty { "1" },
            day.ifEmpty { null },
            percent.ifEmpty { null }
        )
            .autoDispose2MainE(this)
            .subscribe(
                Consumer {
                    dismissProgress()
                    showToast("保存成功")
                    // RESULT_OK lets the calling screen know the rule changed.
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                Consumer {
                    dismissProgress()
                    JhtDialog.showError(this, it.message)
                })
    }
}
