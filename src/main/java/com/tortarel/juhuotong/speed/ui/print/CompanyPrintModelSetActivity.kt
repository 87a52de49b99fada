/*
 * Hosts print-template settings pages in a tabbed ViewPager of PrintModelSetFragment pages. With
 * no request model in the intent, it runs at company level with two pages, for "SaleOrder" and
 * "InoutOrder". With a request model, it shows a single page and hides the tabs and tip. onCreate
 * must run initData before initView and initPageAdapter, because both read mRequest and
 * mIsCompanyLevel. The title-bar button, after confirmation, loads the company-level config
 * through PrintApi and applies it to the first page.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.PrintConfigRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingResponseModel
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.juhuotong.speed.R

class CompanyPrintModelSetActivity : BaseActivity() {


    /**
     * Empty when the caller passed no "from" extra; it is compared with
     * FROM_DF_SHARE_ELECTRONIC_RECEIPT to pick the title and to keep the title-bar button hidden.
     */
    private val mPutFrom by lazy { intent.getStringExtra("from") ?: "" }
    private var mPageAdapter: FragmentPagerAdapter? = null
    private var mRequest: PrintConfigRequestModel? = null

    /**
     * Drives the adapter's page count and tab titles, so its size must match fragmentList: two
     * entries for company level, one otherwise.
     */
    private var titleArray = arrayOf("销售单", "发货单")
    private val mTipLayout: View by lazy { findViewById<View>(R.id.layout_tip) }
    private val mTabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val fragmentList = ArrayList<BaseFragment>()
    /**
     * Becomes false only when initData finds a request model in the intent.
     */
    private var mIsCompanyLevel = true
    private val mUseCompanyModelBtn: TextView by lazy { findViewById(R.id.right_title_text_view) }
    private var isSaleOrInoutOrder = false

    companion object {
        const val FROM_DF_SHARE_ELECTRONIC_RECEIPT = "df分享电子小票"
        const val REQUEST_CODE_PRINT_SETTING = 1001
        /**
         * Only a BaseActivity or Fragment caller starts the screen; any other type does nothing.
         * The result comes back to that caller under REQUEST_CODE_PRINT_SETTING.
         */
        @JvmStatic
        fun startActivity(any: Any, request: PrintConfigRequestModel, from: String = "") {
            if (any is BaseActivity) {
                val intent = Intent(any, CompanyPrintModelSetActivity::class.java).apply {
                    putExtra("requestModel", request)
                    putExtra("from", from)
                }
                any.startActivityForResult(intent, REQUEST_CODE_PRINT_SETTING)
            } else if (any is Fragment) {
                val intent = Intent(any.activity, CompanyPrintModelSetActivity::class.java).apply {
                    putExtra("requestModel", request)
                    putExtra("from", from)
                }
                any.startActivityForResult(intent, REQUEST_CODE_PRINT_SETTING)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_print_set)
        initData()
        initView()
        initPageAdapter()
    }

    private fun initData() {
        (intent.getSerializableExtra("requestModel"))?.let {
            mRequest = it as PrintConfigRequestModel
        }
        // Company level depends only on whether the extra was present, not on the request's own
        // isCompanyLevel flag.
        mIsCompanyLevel = mRequest == null

        // For example, type "SaleOrdersSummary" gives true; a null mRequest gives false, since
        // null equals none of the three strings.
        isSaleOrInoutOrder = mRequest?.type == "SaleOrder"
                ||  mRequest?.type == "InoutOrder"
                || mRequest?.type == "SaleOrdersSummary"
    }

    private fun initView() {
        /**
         * 生成标题栏
         */
        initTitleLayout(
            if(mPutFrom == FROM_DF_SHARE_ELECTRONIC_RECEIPT) "更换模版"
            else if (mIsCompanyLevel) "云模板设置" else "配置"
        )

        if (!mIsCompanyLevel) {
            /**
             * 次级界面
             */
            titleArray = arrayOf("")
            mTipLayout.visibility = View.GONE
            // Hides the container holding the tabs; the !! assumes the TabLayout is attached to a
            // parent.
            mTabLayout.parent.let {
                (it!! as View).visibility = View.GONE
            }
        }

        // All three conditions must hold for the button to show. The click listener below is set
        // either way.
        if (isSaleOrInoutOrder && mRequest?.printerType == "cloud" && mPutFrom != FROM_DF_SHARE_ELECTRONIC_RECEIPT) {
            mUseCompanyModelBtn.text = "使用公司级配置"
            mUseCompanyModelBtn.visibility = View.VISIBLE
        }

        mUseCompanyModelBtn.setOnClickListener {
            JhtDialog.showConfirm(this, "是否使用公司级配置？") {
                getPrinterConfig()
            }
        }
    }

    private fun initPageAdapter() {
        mPageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return titleArray.size
            }

            override fun getItem(i: Int): Fragment {
                return fragmentList[i]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titleArray[position]
            }

            // Using the position as the id means the pager identifies each cached fragment by its
            // index.
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
        }

        if (mIsCompanyLevel) {
            /**
             * 公司级的单
             *
             * list[0] 销售单
             * list[1] 发货单
             */
            val fragment1 = PrintModelSetFragment().apply {
                // Each company-level page gets its own fresh request with a fixed order type.
                setRequestModel(PrintConfigRequestModel().apply {
                    isCompanyLevel = true
                    type = "SaleOrder"
                })

                arguments = Bundle().apply {
                    putString("from",mPutFrom)
                }
            }

            val fragment2 = PrintModelSetFragment().apply {
                setRequestModel(PrintConfigRequestModel().apply {
                    isCompanyLevel = true
                    type = "InoutOrder"
                })

                arguments = Bundle().apply {
                    putString("from",mPutFrom)
                }
            }

            fragmentList.add(fragment1)
            fragmentList.add(fragment2)
        } else {
            val fragment3 = PrintModelSetFragment().apply {
                arguments = Bundle().apply {
                    putString("from",mPutFrom)
                }
                // mRequest is non-null in this branch, because mIsCompanyLevel is false only when
                // it was set.
                mRequest?.let {
                    setRequestModel(it)
                }
            }
            fragmentList.add(fragment3)
        }

        mViewPager.adapter = mPageAdapter
        mTabLayout.setupWithViewPager(mViewPager)
    }

    private fun getPrinterConfig() {
        if (mRequest == null) {
            showToast("获取配置失败，请退出当前界面重试！")
            return
        }
        val requestModel = PrintConfigRequestModel().apply {
            isCompanyLevel = true
            // A summary reuses the sale-order company config. For example, "SaleOrdersSummary"
            // requests "SaleOrder", while "InoutOrder" is sent unchanged.
            type = if (mRequest?.type == "SaleOrdersSummary") "SaleOrder" else mRequest?.type
        }

        showProgress()
        PrintApi.loadFastPrintConfig(requestModel, object : OkHttpCallback<PrintSettingResponseModel>() {
            override fun onResponse(code: Int, result: PrintSettingResponseModel?, id: Int) {
                dismissProgress()
                // The button can only be visible in single-page mode, because isSaleOrInoutOrder
                // needs a non-null mRequest. So index 0 is that one page.
                val fragment = fragmentList[0] as PrintModelSetFragment

                // Summaries drop the pay QR code and blank the first QR code before the config is
                // applied. The safe calls skip these steps when result or options is null.
                if (mRequest?.type == "SaleOrdersSummary") {
                    result?.options?.isShowPayQrcode = false
                    result?.options?.qrCode1?.content = ""
                    result?.options?.qrCode1?.title = ""
                }
                fragment.useCompanyModel(result)
            }

            override fun onError(code: Int, msg: String?, id: Int, request: OkHttpRequest?) {
                // The progress indicator is dismissed on both the success and the error path, so
                // it never stays up after the request ends.
                super.onError(code, msg, id, request)
                dismissProgress()
            }
        })
    }
}
