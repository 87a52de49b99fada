/*
 * Lets the user switch an AI image-search setting on or off, pick one top-N count, and save both
 * through SettingApi. The starting state comes from a SaleSettingModel.AiSearchImageSetting passed
 * as an intent extra. Its hasPermission flag sets the switch and shows or hides the parent view
 * that holds the count options. Its top string preselects one option, and top5View is used when no
 * option matches. selectView holds the one selected option, which onItemClick moves and
 * saveSetting reads.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

class AiSearchImgSetActivity : BaseActivity() {
    /**
     * This is null when the extra is missing or of another type; the screen then starts with the
     * switch off, the options hidden and top5View selected.
     */
    private val settingModel by lazy { intent.getSerializableExtra("settingModel") as? SaleSettingModel.AiSearchImageSetting }
    private val mSetView by lazy { findViewById<SettingItemView>(R.id.ai_set) }
    private val top5View by lazy { findViewById<SettingItemView>(R.id.top_5) }
    private val top10View by lazy { findViewById<SettingItemView>(R.id.top_10) }
    private val top15View by lazy { findViewById<SettingItemView>(R.id.top_15) }
    private val top30View by lazy { findViewById<SettingItemView>(R.id.top_30) }
    private val top50View by lazy { findViewById<SettingItemView>(R.id.top_50) }
    private var selectView: SettingItemView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_search_img_set)
        initView()
    }

    private fun initView() {
        initTitleLayout("AI识图设置")
        mSetView.check = settingModel?.hasPermission == true
        (top5View.parent as View).visibility = if (settingModel?.hasPermission == true) View.VISIBLE else View.GONE

        // Only these five strings select a view; any other value, including null, leaves
        // selectView null so the check below falls back to top5View.
        when (settingModel?.top) {
            "5" -> {
                top5View.isSelected = true
                selectView = top5View
            }
            "10" -> {
                top10View.isSelected = true
                selectView = top10View
            }
            "15" -> {
                top15View.isSelected = true
                selectView = top15View
            }
            "30" -> {
                top30View.isSelected = true
                selectView = top30View
            }
            "50" -> {
                top50View.isSelected = true
                selectView = top50View
            }
        }
        if (selectView == null) {
            selectView = top5View
            top5View?.isSelected = true
        }
        // The listener changes only the options' visibility; the switch state itself is read again
        // from mSetView.check when saving.
        mSetView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                (top5View.parent as View).visibility = View.VISIBLE
            }

            override fun close(slideView: SlideSwitch?) {
                (top5View.parent as View).visibility = View.GONE
            }
        })
        setRightTextAndClick("保存") {
            saveSetting()
        }

    }

    /**
     * Clearing the old view before selecting the clicked one keeps at most one option selected;
     * the cast throws if v is not a SettingItemView.
     */
    fun onItemClick(v: View) {
        selectView?.isSelected = false
        selectView = v as SettingItemView
        selectView?.isSelected = true
    }

    private fun saveSetting() {
        showProgress()
        // The saved count comes from the selected view's tag, not from settingModel.top; a missing
        // or non-String tag sends "5".
        SettingApi.saveAirSearchImageSetting(mSetView.check, selectView?.tag as? String ?: "5")
            .autoDispose2MainE(this).subscribe({
                dismissProgress()
                showToast("设置成功")
                finish()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }
}
