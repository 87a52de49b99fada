/*
 * A help screen where each row or text triggers one action. The five question rows and the guide
 * row open in-app web pages built by WebViewUtil, one text opens WeChat customer service, and
 * another saves a bundled QR image to the gallery. All wiring happens once in initEvent, which
 * onCreate calls after the layout is set. Each handler is a subscription on the click stream that
 * preventMultipoint returns for its view.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.speed.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

class HelpCenterActivity : BaseActivity() {

    /**
     * Every view field is resolved on first read, so none may be touched before setContentView
     * runs in onCreate.
     */
    private val mHowToCreateNewProduct by lazy { findViewById<LinearLayout>(R.id.how_to_create_new_product) }

    private val mHowToOpenSalesOrder by lazy { findViewById<LinearLayout>(R.id.how_to_open_sales_order) }

    private val mHowToManageCustomerAccount by lazy { findViewById<LinearLayout>(R.id.how_to_manage_customer_account) }

    private val mHowToClearAccount by lazy { findViewById<LinearLayout>(R.id.how_to_clear_account) }

    private val mHowToPrint by lazy { findViewById<LinearLayout>(R.id.how_to_print) }

    private val mGuideRl by lazy { findViewById<RelativeLayout>(R.id.guide_rl) }

    private val mAssistantQrTv by lazy { findViewById<TextView>(R.id.assistant_qr_tv) }

    private val mWechatGroupQrTv by lazy { findViewById<TextView>(R.id.wechat_group_tv) }

    companion object {
        @JvmStatic
        fun startActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, HelpCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_help_center)
        initTitleLayout("帮助中心")
        // Must come after setContentView, because initEvent reads the lazy view fields.
        initEvent()
    }

    private fun initEvent() {
        mHowToCreateNewProduct.preventMultipoint(owner = this).subscribe {
            // The second argument is the page title. All five question rows share this title and
            // differ only by URL.
            startActivity(WebViewUtil.getWebIntent(this, "常见问题", "https://helpdocs.example/docs/share/a75a9598-37f5-47f1-9670-6291c77f2d65?#"))
        }
        mHowToOpenSalesOrder.preventMultipoint(owner = this).subscribe {
            startActivity(WebViewUtil.getWebIntent(this, "常见问题", "https://helpdocs.example/docs/share/5cbc5e4c-8829-4a8f-833d-06ed63e1f0a0?#"))
        }
        mHowToManageCustomerAccount.preventMultipoint(owner = this).subscribe {
            startActivity(WebViewUtil.getWebIntent(this, "常见问题", "https://helpdocs.example/docs/share/5f4c353a-51e1-4143-8bb6-18a5446d8b0a?#"))
        }
        mHowToClearAccount.preventMultipoint(owner = this).subscribe {
            startActivity(WebViewUtil.getWebIntent(this, "常见问题", "https://helpdocs.example/docs/share/1e81c045-09ab-4c38-b4d9-0fd953024cf6?#"))
        }
        mHowToPrint.preventMultipoint(owner = this).subscribe {
            startActivity(WebViewUtil.getWebIntent(this, "常见问题", "https://helpdocs.example/docs/share/118a1954-b52a-4fd5-9e4a-228e15e196be?#"))
        }
        mGuideRl.preventMultipoint(owner = this).subscribe {
            // The guide row uses its own title and a book link rather than a single question page.
            startActivity(WebViewUtil.getWebIntent(this, "详细开单记账管理指南", "https://helpdocs.example/books/share/c8ea7ff8-b7f0-4626-9bf3-d1e9f8db3db7?#"))
        }
        mWechatGroupQrTv.preventMultipoint(owner = this).subscribe {
            WeChatManager.getInstance().shareWechatKefu()
        }
        // Saves the assistant QR image to the local gallery; an empty string means the save failed
        mAssistantQrTv.preventMultipoint().doOnNext {
            showProgress()
        }.observeOn(Schedulers.io()).flatMap {
            Observable.create(ObservableOnSubscribe<String> {
                // The drawable is decoded again on every click. The save callback's result becomes
                // the one string emitted per click.
                ViewShotUtil.saveBitmap("help_center_img", BitmapFactory.decodeResource(resources, R.drawable.ic_zi_xun), this) { uri ->
                    if (uri == null) it.onNext("")
                    else {
                        it.onNext(uri.toString())
                    }
                }
            })
        }.autoDispose2MainE(this).subscribe({
            // Both branches dismiss the progress indicator shown in doOnNext, so it is cleared
            // whether the save gives a URI, an empty string or an error.
            dismissProgress()
            if (it.isNotEmpty()) showToast("图片保存到本地相册")
            else showToast("下载失败，请稍后再试")
        }, {
            dismissProgress()
            showToast("下载失败，请稍后再试")
        })
    }

    /**
     * The incoming colour is ignored, and the base setup always receives this fixed light grey.
     */
    override fun initStatusBar(colorStr: String) {
        super.initStatusBar("#F2F3F6")
    }

}
