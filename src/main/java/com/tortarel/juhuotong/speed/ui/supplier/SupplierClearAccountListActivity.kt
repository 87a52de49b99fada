/*
 * Opens a supplier clear-account screen after a menu permission check, from either an activity or
 * a fragment, and hosts a list fragment that receives the launch values. Both companion launchers
 * put supplierId, supplierName and an optional defaultModel into the intent and start it for a
 * result with REQUEST_CODE, so the result returns to whichever activity or fragment launched it.
 * onCreate reads those extras lazily, titles the screen with the supplier name and puts the
 * fragment into the container.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.SupplierClearAccountListModel
import kotlin.jvm.JvmStatic

class SupplierClearAccountListActivity : BaseActivity() {

    companion object {
        /**
         * Callers compare against this code when the result comes back.
         */
        const val REQUEST_CODE = 10
        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(
            activity: BaseActivity,
            supplierId: String?,
            supplierName: String?,
            defaultModel: SupplierClearAccountListModel? = null,
        ) {
            // Without the permission the call returns silently, so the caller gets no result.
            if (!MenuConfigManager.isMenuPermissions(
                    activity.supportFragmentManager,
                    "@更多-客户管理-供应商清账"
                )
            ) {
                return
            }

            val intent = Intent(activity, SupplierClearAccountListActivity::class.java)
            // Null ids and names are sent as empty strings, matching the fallback used when the
            // extras are read back.
            intent.putExtra("supplierId", supplierId ?: "")
            intent.putExtra("supplierName", supplierName ?: "")
            if (defaultModel != null) {
                intent.putExtra("defaultModel", defaultModel)
            }
            activity.startActivityForResult(intent, REQUEST_CODE)
            ActivityUtils.finishSingleTask(SupplierClearAccountListActivity::class.java)
        }

        /**
         * Starting from the fragment sends the result to that fragment rather than to its host
         * activity.
         */
        @JvmOverloads
        fun startActivityForResult(
            fragment: Fragment,
            supplierId: String?,
            supplierName: String?,
            defaultModel: SupplierClearAccountListModel? = null,
        ) {
            if (!MenuConfigManager.isMenuPermissions(
                    fragment.childFragmentManager,
                    "@更多-客户管理-供应商清账"
                )
            ) {
                return
            }

            val intent = Intent(fragment.activity, SupplierClearAccountListActivity::class.java)
            intent.putExtra("supplierId", supplierId ?: "")
            intent.putExtra("supplierName", supplierName ?: "")
            if (defaultModel != null) {
                intent.putExtra("defaultModel", defaultModel)
            }
            fragment.startActivityForResult(intent, REQUEST_CODE)
            ActivityUtils.finishSingleTask(SupplierClearAccountListActivity::class.java)
        }
    }

    /**
     * Read lazily on first use in onCreate, once the activity's intent is set.
     */
    private val mSupplierId by lazy { intent.getStringExtra("supplierId") ?: "" }
    private val mSupplierName by lazy { intent.getStringExtra("supplierName") ?: "" }
    private val mDefaultModel by lazy {
        // Null when the launcher was given no defaultModel.
        intent.getParcelableExtra<SupplierClearAccountListModel>("defaultModel")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_supplier_clear_account_list)
        initTitleLayout(mSupplierName)

        val fragment = SupplierClearAccountListFragment.newInstance(
            from = 1,
            supplierId = mSupplierId,
            supplierName = mSupplierName,
            defaultModel = mDefaultModel,
        )
        // replace removes any fragment already in the container, such as one restored after
        // recreation, and commitNow attaches the new one before onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fl,
                fragment,
                "SupplierClearAccountListFragment"
            )
            .commitNow()
    }
}
