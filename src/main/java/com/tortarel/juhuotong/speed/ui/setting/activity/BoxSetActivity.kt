/*
 * Edits the box-mode setting: a switch turns the mode on, and a radio group, shown only while the
 * switch is on, picks box or pack. The starting state comes from the enabledBoxMode and boxMode
 * intent extras, both defaulting to false. Saving sends the switch state and whether the box
 * button is checked. On success it returns RESULT_OK and closes; on error it shows a dialog and
 * stays open.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

/**
 * 描述:装盒设置
 */
class BoxSetActivity : BaseActivity() {
    private val mSlideView by lazy { findViewById<SettingItemView>(R.id.slideView) }
    private val mRadioGroup by lazy { findViewById<RadioGroup>(R.id.group) }
    private val mPackBtn by lazy { findViewById<RadioButton>(R.id.btn_pack) }
    private val mBoxBtn by lazy { findViewById<RadioButton>(R.id.btn_box) }
    private val enabledBoxMode by lazy { intent.getBooleanExtra("enabledBoxMode", false) }
    private val boxMode by lazy { intent.getBooleanExtra("boxMode", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_set)
        initView()
    }

    private fun initView() {
        initTitleLayout("箱规设置")
        mSlideView.check = enabledBoxMode
        // The listener is registered after the switch is set, so it cannot react to that
        // assignment. Visibility is therefore set here to match the starting state.
        mRadioGroup.visibility = if(enabledBoxMode)View.VISIBLE else View.GONE
        mSlideView.setCheckListener(object :SlideSwitch.SlideSwitchListener{
            override fun open(slideView: SlideSwitch?) {
                mRadioGroup.visibility = View.VISIBLE
            }

            override fun close(slideView: SlideSwitch?) {
                mRadioGroup.visibility = View.GONE
            }
        })
        // The radio choice is restored even when the group is hidden, so switching back on shows
        // the previous pick.
        mRadioGroup.check(if(boxMode) R.id.btn_box else R.id.btn_pack)
        setRightTextAndClick("保存") { view: View ->
            showProgress()
            // The radio state is sent even when the switch is off. For example, switch off with
            // box checked sends (false, true).
            SettingApi.setXoxModeSetting(mSlideView.check, mBoxBtn.isChecked)
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showToast("设置成功")
                    // The caller receives RESULT_OK only after the server accepts the change.
                    setResult(Activity.RESULT_OK)
                    finish()
                },{
                    dismissProgress()
                    JhtDialog.showError(this,it.message)
                })
        }
    }
}
