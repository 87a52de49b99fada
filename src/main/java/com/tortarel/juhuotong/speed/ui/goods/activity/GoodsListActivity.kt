/*
 * Shows the goods list as two swipeable GoodsListFragment pages: the first with onlyShowCombine
 * false and the second with it true. The static startActivity entry points check two menu
 * permissions, then pass an optional iId, a combine flag or a warehouse id list with its name
 * through Intent extras. initView turns those extras into one argument Bundle per page, giving iId
 * only to the page that matches isCombineSku. The more button, onSortClick and onActivityResult
 * all forward to the fragment at the ViewPager's current position, so fragmentList must stay
 * index-aligned with titleArray and with the instances the adapter actually shows.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import java.io.Serializable

/**
 * 商品-列表
 */
class GoodsListActivity : BaseActivity() {
    /**
     * Lazy, so findViewById first runs when initView touches it, after setContentView in onCreate;
     * touching it before then would find no view.
     */
    private val mMoreBtn: ImageView by lazy {  findViewById(R.id.btn_2) }
    //滑动切换的title
    private val titleArray = arrayOf("普通商品","组合装商品")
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null
    //不同分类商品的上下拉列表
    private val fragmentList = ArrayList<GoodsListFragment>()
    private var mPageAdapter: FragmentPagerAdapter? = null

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity?) {
            // With a null iId, no iId or isCombineSku extras are added, so both pages get an empty
            // iId and the first tab stays selected.
            startActivity(activity, null,false)
        }

        @JvmStatic
        fun startActivity(activity: BaseActivity?, iId: String?, isCombineSku: Boolean) {
            if (activity == null) {
                return
            }
            // Both menu keys must pass; if either fails, a toast explains the missing right and no
            // activity is started.
            if (!MenuConfigManager.isShow("@更多")) {
                ToastUtil.getInstance().showToast("您没有更多的权限，可以联系管理员开通")
                return
            }
            if (!MenuConfigManager.isShow("@更多-商品管理")) {
                ToastUtil.getInstance().showToast("您没有商品管理的权限，可以联系管理员开通")
                return
            }
            val intent = Intent(activity, GoodsListActivity::class.java)
            // isCombineSku is stored only alongside a non-null iId, so without iId initView reads
            // its default false.
            if(iId!=null){
                intent.putExtra("iId", iId)
                intent.putExtra("isCombineSku",isCombineSku)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(activity: BaseActivity?,wmsCoIds: ArrayList<String>?,wmsNameText: String) {
            if (activity == null) {
                return
            }
            if (!MenuConfigManager.isShow("@更多")) {
                ToastUtil.getInstance().showToast("您没有更多的权限，可以联系管理员开通")
                return
            }
            if (!MenuConfigManager.isShow("@更多-商品管理")) {
                ToastUtil.getInstance().showToast("您没有商品管理的权限，可以联系管理员开通")
                return
            }
            val intent = Intent(activity, GoodsListActivity::class.java)
            // The list is stored as one Serializable extra; initView reads it back through
            // toString and strips the brackets.
            intent.putExtra("wmsCoIds", wmsCoIds as Serializable?)
            intent.putExtra("wmsNameText", wmsNameText)
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list_new)
        initView()
        initLister()

    }

    private fun initView() {
        initTitleLayout("商品管理")
        mMoreBtn.visibility = View.VISIBLE
        mTabLayout = findViewById<View>(R.id.tabLayout) as TabLayout

        //循环创建tab标签项
        for (i in titleArray.indices){
            // The second addTab argument selects only the first tab (i == 0).
            mTabLayout?.newTab()?.setText(titleArray[i])?.let { mTabLayout?.addTab(it, i==0) }
        }


        val fragment1 = GoodsListFragment();
        val fragment2 = GoodsListFragment();

        // For example, a list of "7" and "9" prints as "[7, 9]" and becomes "7, 9"; a missing
        // extra becomes "".
        val wmsCoIds = intent.getSerializableExtra("wmsCoIds")?.toString()?.replace("[", "")?.replace("]", "") ?: ""
        val wmsNameText = intent.getSerializableExtra("wmsNameText")?.toString() ?: ""
        val iId = intent.getStringExtra("iId")
        val isCombineSku = intent.getBooleanExtra("isCombineSku",false)
        // The first page gets iId only for a non-combine launch. For example, iId "A" with
        // isCombineSku false gives page one "A" and page two "".
        fragment1.arguments = getArgs(false,wmsCoIds,wmsNameText,if(isCombineSku||iId==null){
            ""
        }else{
            iId
        }
        )
        // The mirror rule: the combine page gets iId only when isCombineSku is true and iId is
        // present, otherwise "".
        fragment2.arguments = getArgs(true,wmsCoIds, wmsNameText, if(isCombineSku&&iId!=null){
            iId
        }else{
            ""
        })

        //创建fragmentList，需特别注意此处顺序一定要与titleArray中的顺序一致
        fragmentList.add(fragment1)
        fragmentList.add(fragment2)

        mPageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return fragmentList[i]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleArray[position]
            }

            override fun getCount(): Int {
                return titleArray.size
            }

            // Returning the position keeps each page's fragment identity fixed to its index.
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // super.instantiateItem can hand back a fragment the FragmentManager already holds
                // instead of the one in fragmentList. Storing it makes the forwarding calls reach
                // the fragment that is on screen.
                val fragment = super.instantiateItem(container, position) as GoodsListFragment
                fragmentList[position] = fragment
                return fragment
            }
        }
        mViewPager = findViewById<View>(R.id.viewPager) as ViewPager
        mViewPager?.adapter = mPageAdapter
        // With the limit equal to the page count (2), both pages stay loaded while the user swipes
        // between them.
        mViewPager?.offscreenPageLimit = titleArray.size
        mTabLayout?.setupWithViewPager(mViewPager)
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every switch to a page calls initSearchType on that page's fragment.
            override fun onPageSelected(position: Int) {
                //页面切换事件
                fragmentList.get(position).initSearchType()
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // A combine launch opens on the second tab, which received the iId.
        if(isCombineSku){
            mViewPager?.currentItem = 1
        }
    }

    /**
     * These bundle keys are what each GoodsListFragment receives as its arguments.
     */
    private fun getArgs(onlyShowCombine: Boolean, wmsCoIds: String, wmsNameText: String, iId: String): Bundle {
        val bundle = Bundle() //存放要传的值
        bundle.putString("wmsCoIds", wmsCoIds)
        bundle.putString("wmsNameText", wmsNameText)
        bundle.putBoolean("onlyShowCombine", onlyShowCombine)
        bundle.putString("iId",iId)
        return bundle
    }

    private fun initLister() {
        mMoreBtn.setOnClickListener {
            // The dialog opens on whichever page is currently shown.
            fragmentList.get(mViewPager?.currentItem!!).showMoreDialog()
        }

    }

    fun onSortClick(v: View) {
        fragmentList.get(mViewPager?.currentItem!!).onSortClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is handed only to the current page's fragment, after the activity's own
        // handling.
        fragmentList.get(mViewPager?.currentItem!!).onActivityResult(requestCode, resultCode, data)

    }

}
