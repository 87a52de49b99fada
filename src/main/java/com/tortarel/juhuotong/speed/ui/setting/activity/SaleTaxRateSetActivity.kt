/*
 * Runs a tax-rate settings screen with one on/off switch row and five option rows, of which
 * onItemClick keeps only the most recently clicked one marked selected. onCreate sets the layout
 * and title, then wires the switch through initEvent, then calls initData. Turning the switch
 * either on or off calls saveCreatePurchase with the switch row.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

class SaleTaxRateSetActivity : BaseActivity() {
    private val mEnableTaxRateSiv: SettingItemView by lazy { findViewById(R.id.enable_tax_rate_siv) }
    private val mFirstSiv: SettingItemView by lazy { findViewById(R.id.item_first) }
    private val mSecondSiv: SettingItemView by lazy { findViewById(R.id.item_second) }
    private val mThirdSiv: SettingItemView by lazy { findViewById(R.id.item_third) }
    private val mFourthSiv: SettingItemView by lazy { findViewById(R.id.item_fourth) }
    private val mFiveSiv: SettingItemView by lazy { findViewById(R.id.item_five) }
    /**
     * The option row currently marked selected; null until the first click.
     */
    private var selectSiv: SettingItemView? = null
    companion object {
        @JvmStatic
        fun startActivityForResult(activity: BaseActivity) {
            // Request code 10 is what the caller's onActivityResult sees for this screen.
            activity.startActivityForResult(
                Intent(activity, SaleTaxRateSetActivity::class.java),
                10
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_tax_rate)
        initTitleLayout("采购报单")
        initEvent()
        initData()
    }

    private fun initEvent() {
        // Open and close share one handler, which receives the row itself and not the new state.
        mEnableTaxRateSiv.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                saveCreatePurchase(mEnableTaxRateSiv)
            }

            override fun close(slideView: SlideSwitch?) {
                saveCreatePurchase(mEnableTaxRateSiv)
            }
        })
    }

    /**
     * The cast throws ClassCastException if v is a non-null view of another type, and a null v
     * leaves nothing selected.
     */
    fun onItemClick(v: View){
        // The previous row is cleared first so only one row shows as selected; clicking the same
        // row again clears it and then selects it again.
        selectSiv?.let {
            it.setSelected(false)
        }
        selectSiv = v as SettingItemView?
        selectSiv?.setSelected(true)
    }

    private fun initData() {
    }

    private fun saveCreatePurchase(optionView: SettingItemView) {
      }

}
