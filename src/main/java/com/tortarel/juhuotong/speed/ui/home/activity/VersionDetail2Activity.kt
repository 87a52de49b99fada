/*
 * Shows the privileges of one edition, chosen by the picType extra, as a banner of pages kept in
 * step with a row of tabs. startActivity puts menuName and picType into the intent. onCreate then
 * styles the screen from them in initView, sizes the status bar spacer and calls getData to fetch
 * the items for picType. bindData turns each item into one tab and one banner page, and two
 * listeners keep the tab and the page in step. menuName only chooses which tab and page show
 * first.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.tortarel.JustErp.lib.style.view.xbanner.XBanner
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.ViewUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.dialog.DFCRMLeadPool
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.model.bean.Advert

import io.reactivex.rxjava3.functions.Consumer

class VersionDetail2Activity :BaseActivity(){
    private val mBookBtn by lazy { findViewById<TextView>(R.id.btn_book) }
    private val mConnectBtn by lazy { findViewById<TextView>(R.id.btn_connect) }
    private val mBanner by lazy { findViewById<XBanner>(R.id.banner) }
    private val mTabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private var menuName: String? = null
    private var picType = ""
    companion object{
        /**
         * picType decides both the edition styling and which items AdminApi.getImg returns.
         */
        @JvmStatic
        fun startActivity(context: Context, menuName: String?, picType: String) {
            val intent = Intent(context, VersionDetail2Activity::class.java)
            intent.putExtra("menuName", menuName)
            intent.putExtra("picType", picType)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_detail2)
        initView()
        setBarHeight()
        getData()
    }

    private fun initView(){
        // toString turns a missing extra into the text "null", so picType is never null and the
        // string comparisons below need no null checks.
        picType = intent.getStringExtra("picType").toString()
        menuName = intent.getStringExtra("menuName")
        initTitleLayout(if (picType == "高阶版") "高阶版特权详情" else "档口版特权详情")
        // Only 高阶版 sets its own tab text colours; any other type keeps the layout's colours.
        if (picType == "高阶版") mTabLayout.setTabTextColors(
            Color.parseColor("#D9E2FF"), Color.parseColor("#ECCFAE")
        )
        // The book button shows only for 高阶版 and the connect button only for 聚货通档口版, so any other
        // picType hides both buttons.
        mBookBtn.visibility = if (picType == "高阶版") View.VISIBLE else View.GONE
        mConnectBtn.visibility = if (picType == "聚货通档口版") View.VISIBLE else View.GONE
        mBookBtn.setOnClickListener{ showDFCRMLeadPool()}
        mConnectBtn.setOnClickListener { showDFCRMLeadPool() }
    }
    private fun setBarHeight(){
        // Stretches the room_view spacer to the status bar height so that content starts below the
        // bar. If the layout has no such view, this step is skipped.
        val statusBarView = findViewById<View>(R.id.room_view)
        if (statusBarView != null) {
            val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
            val layoutParams = statusBarView.layoutParams
            layoutParams.height = statusBarHeight
            statusBarView.layoutParams = layoutParams
        }
    }

    /**
     * Ignores colorStr and always calls the base overload with false.
     */
    override fun initStatusBar(colorStr: String?) {
        super.initStatusBar(false)
    }
    private fun getData(){
        // The progress indicator is dismissed on both the success path and the error path.
        // autoDispose2MainE ties the subscription to this activity.
        showProgress()
        AdminApi.getImg(picType).autoDispose2MainE(this)
            .subscribe(Consumer {
                dismissProgress()
                bindData(it!!)
            }, Consumer {
                dismissProgress()
                // On failure a dialog shows the exception message, and the tabs and banner stay
                // empty.
                JhtDialog.showError(this,it.message)
            })
    }

    /**
     * Tabs and banner pages are built in the same order from versionList, so tab n always matches
     * page n. The listeners at the end depend on this pairing.
     */
    private fun bindData(versionList: ArrayList<VersionDetailModel>){
        var advert = ArrayList<Advert>()
        var index = 0
        versionList.forEach {
            advert.add(Advert().apply {
                url = it.pic
                data = it
            })
            val tab = mTabLayout.newTab()
                .setText(it.name)
                .setIcon(R.drawable.oval_accent_blue)
            val icon = it.icon
            if (!StringUtil.isEmpty(it.icon)) {
                ImageLoaderManager.downLoadImageDrawable(this,icon) { drawable ->
                    tab.setIcon(
                        drawable
                    )
                }
            }
            // Enlarge the tab icon through the tab's private view
            try {
                // Reads the tab's mView field by reflection and treats its first child as the
                // icon. If the field is missing or the cast fails, the exception is caught and the
                // icon keeps its default size.
                val field = TabLayout.Tab::class.java.getDeclaredField("mView")
                field.isAccessible = true
                val viewEntity = field[tab] as ViewGroup
                val tabIcon = viewEntity.getChildAt(0)
                if (tabIcon is ImageView) {
                    val lp = tabIcon.getLayoutParams()
                    // Sets the icon to 36dp square and uses FIT_XY so the downloaded drawable
                    // fills it.
                    lp.width = ViewUtil.dip2px(this, 36f)
                    lp.height = ViewUtil.dip2px(this, 36f)
                    tabIcon.setLayoutParams(lp)
                    tabIcon.scaleType = ImageView.ScaleType.FIT_XY
                }
            } catch (ex: Exception) {}
            mTabLayout.addTab(tab)
            // For example, items A, B and C with menuName B give index 1, so the second tab opens
            // first. If no name matches, index stays 0.
            if (menuName == it.name) {
                index = versionList.indexOf(it)
            }
        }
        mBanner.setBackgroundColor(Color.parseColor("#00000000"))
        mBanner.setBannerData(R.layout.version_detail_pic, advert)
        // Runs for each banner page. It shows either the stall image or the super image depending
        // on picType, loads the item's picture into the visible one, and fills in the name, remark
        // and message list.
        mBanner.loadImage { banner, model, view, position ->
            val layout = view.findViewById<ConstraintLayout>(R.id.imgLayout)
            val stallImage = view.findViewById<ImageView>(R.id.sdv_img_banner_stall)
            val superImage = view.findViewById<ImageView>(R.id.sdv_img_banner_super)
            layout.setBackgroundColor(Color.parseColor(if (picType == "高阶版") "#FEF8F1" else "#F2F9FF"))
            stallImage.visibility = if (picType == "高阶版") View.GONE else View.VISIBLE
            superImage.visibility = if (picType == "高阶版") View.VISIBLE else View.GONE
            val name = view.findViewById<TextView>(R.id.tv_name)
            val remark = view.findViewById<TextView>(R.id.tv_remark)
            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_msg)
            val adapter = VersionMsgAdapter()
            adapter.bindToRecyclerView(recyclerView)
            if (model is Advert) {
                if (picType == "高阶版"){
                    ImageLoaderManager.loadImage(this,model.url,superImage)
                }else{
                    ImageLoaderManager.loadImage(this,model.url,stallImage)
                }
                val versionModel = model.data as VersionDetailModel
                name.text = versionModel.name
                remark.text = versionModel.remark
                adapter.setNewData(versionModel.message)
                // The message list is hidden when the item's message is null or empty.
                recyclerView.visibility =
                    if (versionModel.message != null && !versionModel.message.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        // TabLayoutOnPageChangeListener moves the tab indicator when the banner is swiped.
        mBanner.setOnPageChangeListener(object : TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {

        })
        mTabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Selecting a tab moves the banner to the page at the same position. A null tab
                // goes to page 0.
                mBanner.viewPager.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}

        })
        // Sets the starting tab and page only after every tab exists, so that index is valid.
        mTabLayout.setScrollPosition(index,0f,true)
        mBanner.viewPager.currentItem = index
    }

    private fun showDFCRMLeadPool() {
        // Both buttons open the same lead-pool dialog for the current picType.
        DFCRMLeadPool.showNowType(supportFragmentManager,picType)
    }

}
