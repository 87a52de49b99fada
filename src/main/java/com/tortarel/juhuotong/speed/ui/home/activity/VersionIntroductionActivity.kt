/*
 * Displays edition perks in tabs, built from server data. onCreate inflates the layout, builds an
 * adapter that reads the titleArray and fragmentList fields, and sizes the status-bar spacer. It
 * then requests the prices. The response fills both lists in step, attaches the adapter and links
 * the TabLayout. Finally it selects the tab named by the launch extra, and a menu visible only on
 * one tab opens the records screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.tortarel.JustErp.lib.style.view.BottomItemWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.fragment.StallFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.SuperFragment

/**
 * 版本介绍活动类，用于展示应用的版本信息及相关内容
 */
class VersionIntroductionActivity : BaseActivity() {
    // 标题列表，存储版本介绍页面的标题
    private var titleArray: ArrayList<String> = arrayListOf()

    // ViewPager适配器
    private lateinit var mPageAdapter: FragmentPagerAdapter

    // TabLayout组件，用于展示标签导航
    private val mTabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }

    // ViewPager组件，用于展示不同页面内容
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }

    // 菜单视图，用于处理菜单相关操作
    private val mMenuView by lazy { findViewById<View>(R.id.iv_menu) }

    // 版本号字符串，默认初始化为用户配置中存储的版本信息
    private var mVersionNameStr = UserConfigManager.getVersion()

    // Fragment列表，存储ViewPager中展示的各个Fragment
    private val fragmentList = java.util.ArrayList<Fragment>()

    /**
     * initView must run before getVersionPrice because the response callback uses mPageAdapter,
     * which initView assigns, and reads mVersionNameStr, which initView sets from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_introduction)
        initView()
        setBarHeight()
        getVersionPrice()
    }

    /**
     * 初始化视图布局及相关组件
     */
    private fun initView() {
        initTitleLayout("版本介绍")
        // This replaces the value from UserConfigManager. With no extra the field becomes empty,
        // so the response handler returns before choosing a tab and the first tab stays selected.
        mVersionNameStr = intent.getStringExtra("versionNameStr") ?: ""
        // Every adapter method works by position: it counts titleArray and indexes fragmentList.
        // The two lists must therefore always be appended together and in the same order.
        // getItemId returns the position, so each page is tied to its index.
        mPageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titleArray[position]
            }

            override fun getCount(): Int {
                return titleArray.size
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
        }

        // 设置菜单点击事件，点击后弹出底部选项窗口，选择后打开版本记录页面
        mMenuView.setOnClickListener {
            // The window gets a single option, and onItemClick ignores str, so choosing any item
            // opens VersionRecordsActivity.
            BottomItemWindow(
                this,
                object : BottomItemWindow.OnItemClickListener {
                    override fun onItemClick(str: String?) {
                        startActivity(Intent(this@VersionIntroductionActivity, VersionRecordsActivity::class.java))
                    }

                    override fun onItemLongClick(str: String?): Boolean {
                        return false
                    }
                },
                "开通记录"
            ).show()
        }

        // 监听TabLayout的标签选择变化，根据不同标签显示或隐藏菜单视图
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The menu (开通记录) shows on the higher edition's tab, "高阶版".
                mMenuView.visibility = if (tab?.text == "高阶版") View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * 初始化状态栏样式
     */
    override fun initStatusBar(colorStr: String?) {
        // colorStr is ignored; the base overload always receives false.
        super.initStatusBar(false)
    }

    /**
     * 将占位视图的高度设置为状态栏高度
     */
    private fun setBarHeight() {
        val mTopView = findViewById<View>(R.id.room_view)
        // The null check lets this run on layouts that have no room_view spacer.
        if (mTopView != null) {
            val barHeight = ImmersionBar.getStatusBarHeight(this)
            val params = mTopView.layoutParams
            params.height = barHeight
            mTopView.layoutParams = params
        }
    }

    /**
     * 从后台获取版本价格信息并更新页面内容
     */
    private fun getVersionPrice() {
        showProgress()
        AdminApi.getVersionPrice(object : OkHttpCallback<ArrayList<VersionModel>>() {
            override fun onResponse(code: Int, response: ArrayList<VersionModel>, id: Int) {
                dismissProgress()
                // Models are keyed by vipTitle and those with empty titles are skipped. If two
                // models share a title, the later one in the response replaces the earlier.
                val map = HashMap<String, VersionModel>()

                // 将返回的版本模型按照版本标题存储到HashMap中
                for (versionModel in response) {
                    if (StringUtil.isNotEmpty(versionModel.vipTitle)) {
                        map[versionModel.vipTitle] = versionModel
                    }
                }

                // 非高阶版用户时添加档口版Fragment
                if (!UserConfigManager.getVersionIsSupper()) {
                    map["档口版专享特权"]?.let { model ->
                        titleArray.add("档口版")
                        val stallFragment = StallFragment()
                        stallFragment.arguments = Bundle().apply {
                            putParcelable("model", model)
                        }
                        fragmentList.add(stallFragment)
                    }
                }

                // 添加高阶版Fragment
                map["高阶版专享特权"]?.let { model ->
                    titleArray.add("高阶版")
                    val superFragment = SuperFragment()
                    superFragment.arguments = Bundle().apply {
                        putParcelable("model", model)
                    }
                    fragmentList.add(superFragment)
                }

                // 设置ViewPager适配器和关联的TabLayout
                mViewPager.adapter = mPageAdapter
                mTabLayout.setupWithViewPager(mViewPager)

                // 根据版本号字符串定位到相应的标签页
                if (TextUtils.isEmpty(mVersionNameStr)) {
                    return
                }
                // Worked example: titles ["档口版","高阶版"] and mVersionNameStr "高阶版会员" give index 1.
                // If several titles match, the last one wins; if none match, index stays 0 and the
                // default first tab remains.
                var index = 0
                for (x in 0 until titleArray.size) {
                    if (mVersionNameStr.contains(titleArray[x])) {
                        index = x
                    }
                }
                if (index > 0 && index < fragmentList.size) {
                    // post delays the switch until the queued view work has run. Passing false
                    // jumps straight to the page without scrolling.
                    mViewPager.post {
                        mViewPager.setCurrentItem(index, false)
                    }
                }
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                // On error no adapter is set and both lists stay empty, so the pager shows no
                // pages.
                JhtDialog.showError(this@VersionIntroductionActivity, errorMessage)
            }

        })
    }

    companion object {

        /**
         * 启动版本介绍活动的静态方法
         *
         * @param context 上下文环境
         * @param versionNameStr 版本号字符串，用于定位到相应的标签页
         */
        @JvmStatic
        @JvmOverloads
        fun startActivity(context: Context, versionNameStr: String = "") {
            val intent = Intent(context, VersionIntroductionActivity::class.java)
            // The extra is always written; the default empty string means the page opens on its
            // first tab.
            intent.putExtra("versionNameStr", versionNameStr)
            context.startActivity(intent)
        }

    }

}
