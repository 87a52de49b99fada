/*
 * Opens a customer account-clearing screen that hosts a single list fragment and reports back
 * through REQUEST_CODE. Each launcher first checks a version gate and then a menu permission, and
 * returns without starting anything if either check fails. Otherwise it puts the customer id and
 * name, plus optional preset rows and an auto-clear flag, into the intent extras. The activity
 * reads those extras lazily and passes them to the fragment it creates in onCreate.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import java.io.Serializable
import kotlin.jvm.JvmStatic

class CustomerClearAccountListActivity : BaseActivity() {

    companion object {
        /**
         * Passed to startActivityForResult by both launchers, so callers compare result codes
         * against this value.
         */
        const val REQUEST_CODE = 10

        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(
            fragment: Fragment,
            cusId: String?,
            cusName: String?,
            defaultModelList: ArrayList<CustomerClearAccountListModel>? = null,
            isAutoClear: Boolean = false
        ) {
            // When this returns true the flow stops here; the permission check and the launch are
            // skipped.
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity(),
                    "批量收款"
                )
            ) {
                return
            }
            if (!MenuConfigManager.isMenuPermissions(
                    fragment.childFragmentManager,
                    "@更多-客户管理-采购商清账"
                )
            ) {
                return
            }
            val intent = Intent(fragment.activity, CustomerClearAccountListActivity::class.java)
            // Null ids and names are stored as empty strings, so the lazy readers below never see
            // a missing extra from these launchers.
            intent.putExtra("cusId", cusId ?: "")
            intent.putExtra("cusName", cusName ?: "")
            defaultModelList?.let {
                intent.putExtra("defaultModelList", it as Serializable)
            }
            intent.putExtra("isAutoClear", isAutoClear)
            fragment.startActivityForResult(intent, REQUEST_CODE)
            // Runs after the new activity has been requested.
            ActivityUtils.finishSingleTask(CustomerClearAccountListActivity::class.java)
        }

        @JvmStatic
        fun startActivityForResult(
            activity: BaseActivity,
            cusId: String?,
            cusName: String?
        ) {
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity(),
                    "批量收款"
                )
            ) {
                return
            }
            if (!MenuConfigManager.isMenuPermissions(
                    activity.supportFragmentManager,
                    "@更多-客户管理-采购商清账"
                )
            ) {
                return
            }
            val intent = Intent(activity, CustomerClearAccountListActivity::class.java)
            intent.putExtra("cusId", cusId ?: "")
            intent.putExtra("cusName", cusName ?: "")
            activity.startActivityForResult(intent, REQUEST_CODE)
            ActivityUtils.finishSingleTask(CustomerClearAccountListActivity::class.java)
        }
    }

    private val mCusId: String by lazy {
        intent.getStringExtra("cusId") ?: ""
    }
    private val mCusName: String by lazy {
        intent.getStringExtra("cusName") ?: ""
    }
    private val mDefaultModelList: ArrayList<CustomerClearAccountListModel>? by lazy {
        intent.getParcelableArrayListExtra("defaultModelList")
    }
    private val mPutIsAutoClear: Boolean by lazy {
        intent.getBooleanExtra("isAutoClear", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_clear_account_list)
        initTitleLayout(mCusName)

        // The leading 1 and the extras are handed unchanged to the fragment, which does the list
        // work.
        val fragment = CustomerClearAccountListFragment.newInstance(
            1,
            mCusId,
            mCusName,
            mDefaultModelList,
            mPutIsAutoClear
        )
        // commitNow attaches the fragment synchronously, so it is in place under its tag before
        // onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl, fragment, "CustomerClearAccountListFragment").commitNow()
    }

}
