/*
 * Opens a screen that hosts PanDianModifyFragment. It is launched for a result through the
 * companion's startActivityForResult. That launcher checks menu permissions and, for
 * TYPE_PAN_DIAN, posts a sticky PanDianModifyFEvent with the id before the activity starts. It
 * then starts the activity from the calling activity or fragment with REQUEST_CODE. When
 * permission is missing, a hint dialog is shown instead.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum
import com.tortarel.juhuotong.speed.R

class ModifyOrderActivity(

) : BaseActivity() {
    /**
     * Read from the "type" extra that the launcher sets; falls back to TYPE_PAN_DIAN when the
     * extra is absent.
     */
    val mPutType by lazy {
        intent.getStringExtra("type") ?: TYPE_PAN_DIAN
    }

    companion object {
        const val TYPE_PAN_DIAN = "盘点单"
        const val TYPE_DIAO_BO = "调拨单"
        const val REQUEST_CODE = 10037
        /**
         * Returns quietly when any or ioId is null. The caller must be a BaseActivity or a
         * Fragment; any other caller returns before launching.
         */
        fun startActivityForResult(any: Any?, type: String, ioId: String?) {
            any ?: return
            ioId ?: return
            // Requires either of the two selection permissions plus "@开单". If this test fails,
            // control falls through to the hint at the end.
            if ((MenuConfigManager.isMenuPermissions("@选款-按款搜") || MenuConfigManager.isMenuPermissions("@选款-扫描开单"))
                && MenuConfigManager.isMenuPermissions("@开单")
            ) {

                val activity = ActivityUtils.getCurrentActivity()!!
                // Unlike the outer test, failing this check returns straight away without showing
                // the hint.
                if (!MenuConfigManager.isMenuPermissions(
                        activity.supportFragmentManager,
                        "@开单-盘点单"
                    )
                ) return
                // Only this type posts the event. A TYPE_DIAO_BO launch starts the activity
                // without one.
                if (TYPE_PAN_DIAN == type) {
                    RxBus.get().postSticky(
                        PanDianModifyFEvent(
                            ioId,
                            StocktakingAddTypeEnum.OVERRIDE
                        )
                    )
                }
                val isIsActivity = any is BaseActivity
                val context: Context = when {
                    isIsActivity -> any as Context
                    // A fragment with no context returns here, after the event has already been
                    // posted.
                    any is Fragment -> any.context ?: return
                    else -> return
                }
                val intent = Intent(context, ModifyOrderActivity::class.java)
                intent.putExtra("type", type)
                when {
                    // Starting from the caller sends the result back to that activity's or
                    // fragment's onActivityResult under REQUEST_CODE.
                    isIsActivity -> (any as BaseActivity).startActivityForResult(intent, REQUEST_CODE)
                    any is Fragment -> any.startActivityForResult(intent, REQUEST_CODE)
                }
                return
            }
            DFIosStyleHint.showIKnow(
                ActivityUtils.getCurrentActivity()!!.supportFragmentManager,
                "您无访问该页面权限\n可以联系管理员开通"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_modify_order)
        // commitNowAllowingStateLoss runs the replace synchronously, so the fragment is in R.id.fl
        // before onCreate returns, even after state was saved.
        supportFragmentManager.beginTransaction().let {
            it.replace(
                R.id.fl,
                PanDianModifyFragment.newFragment()
            )
            it.commitNowAllowingStateLoss()
        }
    }

}
