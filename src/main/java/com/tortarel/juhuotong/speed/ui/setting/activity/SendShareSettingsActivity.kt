/*
 * Edits six show-or-hide flags for shared content, held on the server and fetched and saved
 * through SettingApi. onCreate sets the layout, then attaches a switch listener to each of the six
 * rows, then loads the stored flags with netData, whose success path runs refreshUi to show the
 * rows and set their switches. Every toggle goes through netSet, which sends the switch states of
 * all six rows in one model. If saving fails, the toggled row is flipped back.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GetInOutShareSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView
import io.reactivex.rxjava3.functions.Consumer

class SendShareSettingsActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            activity.startActivity(
                Intent(
                    activity,
                    SendShareSettingsActivity::class.java
                )
            )
        }
    }

    /**
     * refreshUi makes each of these rows visible once stored values arrive.
     */
    private val mSupplierNameShowSet: SettingItemView by lazy { findViewById(R.id.supplier_name_show_set) }
    private val mArSet: SettingItemView by lazy { findViewById(R.id.ar_set) }
    private val mNameShowSet: SettingItemView by lazy { findViewById(R.id.name_show_set) }
    private val mIIdShowSet: SettingItemView by lazy { findViewById(R.id.iid_show_set) }
    private val mGoodPicShowSet: SettingItemView by lazy { findViewById(R.id.good_pic_show_set) }
    private val mPriceSet: SettingItemView by lazy { findViewById(R.id.price_set) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_send_share_settings)
        initTitleLayout("发货单分享内容")

        // The argument order has no effect, since netSet reads every row by its own field.
        setListener(
            mSupplierNameShowSet,
            mArSet,
            mIIdShowSet,
            mNameShowSet,
            mGoodPicShowSet,
            mPriceSet,
        )
        netData()
    }

    /**
     * Each listener captures its own row, so a failed save reverts only the row that was toggled.
     */
    private fun setListener(vararg views: SettingItemView) {
        views.forEach { view ->
            view.setCheckListener(object : SlideSwitch.SlideSwitchListener {
                override fun open(slideView: SlideSwitch?) {
                    netSet(view)
                }

                override fun close(slideView: SlideSwitch?) {
                    netSet(view)
                }
            })
        }
    }

    /**
     * The model is a full snapshot of all six switches, not just the changed one. For example,
     * turning price off sends showPrice false, and the other five flags go as currently shown.
     */
    private fun netSet(slideView: SettingItemView) {
        val model = GetInOutShareSettingModel(
            showSupplierName = mSupplierNameShowSet.check,
            showTotalAr = mArSet.check,
            showIId = mIIdShowSet.check,
            showName = mNameShowSet.check,
            showImg = mGoodPicShowSet.check,
            showPrice = mPriceSet.check,
        )
        // Progress is dismissed in both the success and the error callback, so it never stays up
        // after the request ends.
        showProgress()
        SettingApi.setInOutShareSetting(model).autoDispose2MainE(this).subscribe(Consumer {
            dismissProgress()
            showToast("设置成功")
        }, Consumer {
            // revert the switch when saving failed
            slideView.setCheck(!slideView.check)
            dismissProgress()
            showToast(it.message)
        })
    }

    /**
     * On failure, only a toast is shown and refreshUi does not run, so rows keep their layout
     * state.
     */
    private fun netData() {
        showProgress()
        SettingApi.getInOutShareSetting().autoDispose2MainE(this).subscribe(Consumer {
            dismissProgress()
            refreshUi(it)
        }, Consumer {
            dismissProgress()
            showToast(it.message)
        })
    }

    /**
     * Each flag maps to the row of the same meaning, for example showIId to mIIdShowSet and
     * showImg to mGoodPicShowSet.
     */
    private fun refreshUi(model: GetInOutShareSettingModel) {
        mSupplierNameShowSet.setNewVisibility(View.VISIBLE)
        mArSet.setNewVisibility(View.VISIBLE)
        mNameShowSet.setNewVisibility(View.VISIBLE)
        mIIdShowSet.setNewVisibility(View.VISIBLE)
        mGoodPicShowSet.setNewVisibility(View.VISIBLE)
        mPriceSet.setNewVisibility(View.VISIBLE)

        mSupplierNameShowSet.check = model.showSupplierName
        mArSet.check = model.showTotalAr
        mNameShowSet.check = model.showName
        mIIdShowSet.check = model.showIId
        mGoodPicShowSet.check = model.showImg
        mPriceSet.check = model.showPrice
     }

}
