/*
 * Shows two printer pages in a ViewPager with tabs: a cloud printer fragment that gets the
 * document type and the "id" extra, and a Bluetooth printer fragment that gets only the type. The
 * tab titles come from titleArray by position, so its order must match fragmentList.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R

/**
 * 选择打印机：云打印机和蓝牙打印机两页。
 * PrintManager.showPrintersDialog 和 BluePrintManager（没选蓝牙打印机时）按类名打开它，带单据类型
 * "printTypeEnum" 和单据 id "id"；页里保存成功就关闭，要打印时以 RESULT_OK 返回。
 */
class ChoosePrinterActivity : BaseActivity() {

    private val titleArray = arrayOf("云打印机", "蓝牙打印机")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_print_set)
        initTitleLayout("选择打印机")
        // The company print-settings layout is reused here, with its tip area hidden.
        findViewById<View>(R.id.layout_tip).visibility = View.GONE

        // A missing extra, or one of another type, falls back to SALE.
        val printTypeEnum = intent.getSerializableExtra("printTypeEnum") as? PrintTypeEnum ?: PrintTypeEnum.SALE
        val fragmentList = listOf(
            CloudPrinterFragment().apply { setPrintTypeEnum(printTypeEnum, intent.getStringExtra("id")) },
            BluePrinterFragment().apply { setPrintTypeEnum(printTypeEnum) }
        )
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragmentList.size

            override fun getItem(i: Int): Fragment = fragmentList[i]

            // Titles are picked by position, so both lists must stay the same length.
            override fun getPageTitle(position: Int): CharSequence = titleArray[position]
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }
}
