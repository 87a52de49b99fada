/*
 * Shows a screen with a back button, a button that copies a fixed text to the clipboard, and a
 * button that saves a bundled drawable through ViewShotUtil and reports the outcome in a toast.
 * onCreate sets the layout, wires the click handlers in initEvent and then adjusts the title bar
 * for the status bar. Saving runs as an Rx chain: the click shows progress, observeOn moves
 * decoding and saving to the io scheduler, and the subscriber dismisses progress and picks the
 * toast.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.ImmersionBar
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CopyUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class OrderReceivingSetActivity : BaseActivity() {
    private val mBackBt by lazy { findViewById<ImageView>(R.id.top_back_btn) }
    private val mCopyTv by lazy { findViewById<TextView>(R.id.copy_tv) }
    private val mSaveImageTv by lazy { findViewById<TextView>(R.id.save_image_tv) }

    /**
     * The colour argument is ignored; the boolean overload of the base class is called with true
     * instead.
     */
    override fun initStatusBar(colorStr: String?) {
        super.initStatusBar(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_order_receiving_set)
        initEvent()
        initStatusHeight()
    }

    /**
     * Pads the title bar by the status bar height and grows it by the same amount, so the 50dp bar
     * keeps its full height below the status bar; e.g. a 24px status bar at 3x density gives top
     * padding 24 and height 150 + 24 = 174px.
     */
    private fun initStatusHeight() {
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        val titleCl = findViewById<ConstraintLayout>(R.id.title_cl)
        titleCl.setPadding(0, statusHeight, 0, 0)
        val layoutParams = titleCl.layoutParams
        layoutParams.height = 50.dp2px() + statusHeight
        titleCl.layoutParams = layoutParams
    }

    @SuppressLint("CheckResult")
    private fun initEvent() {
        mBackBt.setOnClickListener { finish() }
        mCopyTv.preventMultipointNo(this).subscribe {
            CopyUtil.copyLabel(this, "https://desktop.shop-portal.example", "已复制")
        }
        mSaveImageTv
            .preventMultipoint()
            .doOnNext { showProgress() }
            .observeOn(Schedulers.io())
            .flatMap {
                // Each click is mapped to an inner observable that emits exactly one string, once
                // saveBitmap calls back with the resulting uri or null.
                Observable.create<String> { emitter ->
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_zi_xun)
                    // An empty string signals that saving failed
                    ViewShotUtil.saveBitmap("order_receiving_img", bitmap, this) { uri ->
                        if (uri == null) {
                            emitter.onNext("")
                        } else {
                            emitter.onNext(uri.toString())
                        }
                    }
                }
            }
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // A non-empty string is the saved uri, so success is judged only by emptiness.
                if (it.isNotEmpty()) {
                    showToast("图片保存到本地相册")
                } else {
                    showToast("下载失败，请稍后再试")
                }
            }, {
                // Exceptions from decoding or saving arrive here; progress is dismissed here too
                // so the dialog never stays up after a failure.
                dismissProgress()
                showToast("下载失败，请稍后再试")
            })
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            activity.apply {
                startActivity(Intent(this, OrderReceivingSetActivity::class.java))
            }
        }
    }
}
