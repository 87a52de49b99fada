/*
 * Shows a swipeable full-screen gallery of ShowImageModel items that come in through an Intent,
 * with a "current/total" counter and dot indicators. Callers start it through the companion
 * statActivity functions. These check the list, clamp the start position and put the "pics",
 * "position" and "waterMarkText" extras, which the lazy fields read back on first use. onCreate
 * builds the dots before the RecyclerView, and a snap-based scroll listener keeps the counter and
 * dots in step with the visible page. The bottom buttons and the long-press sheet both lead into
 * handlePicType, which loads the snapped page's source as a Bitmap with Glide and then shares or
 * saves it.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.image

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jakewharton.rxbinding4.view.longClicks
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.model.ShowImageTypeEnum
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.king.zxing.util.CodeUtils
import com.luck.picture.lib.photoview.PhotoView

/**
 * Builds on the project's BaseActivity, whose showProgress, dismissProgress and initStatusBar
 * hooks are used below.
 */
class ShowImageListActivity : BaseActivity() {

    /**
     * Falls back to an empty list when the "pics" extra is missing, so the size checks below never
     * see null; the adapter is bound to this same list instance.
     */
    private val mPicList: ArrayList<ShowImageModel> by lazy {
        intent.getParcelableArrayListExtra<ShowImageModel>("pics")?: arrayListOf<ShowImageModel>()
    }

    /**
     * May be null; the share path draws a watermark only when this is non-empty.
     */
    internal val waterMarkText: String? by lazy {
        intent.getStringExtra("waterMarkText")
    }

    /**
     * statActivity has already clamped this into 0..size-1; a launch without the extra starts at
     * 0.
     */
    private val position: Int by lazy {
        intent.getIntExtra("position", 0)
    }
    private val rv: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val mDotLl: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.dot_ll)
    }
    private val mIndexTv: TextView by lazy {
        findViewById<TextView>(R.id.tv_index)
    }
    /**
     * Every dot holds one of these two shared drawables, and selection just swaps which one a dot
     * points to.
     */
    private val mDotIndicatorSelectDrawable: ColorDrawable = ColorDrawable(Color.WHITE)
    private val mDotIndicatorNoSelectDrawable: ColorDrawable = ColorDrawable(Color.parseColor("#72787E"))

    /**
     * Converted to pixels once; it is both width and height of each dot, and mDotDistance is
     * applied as left and right margin, so neighbouring dots sit two margins apart (4dp + 4dp =
     * 8dp).
     */
    private val mDotSize = 8.dp2px()
    private val mDotDistance = 4.dp2px()
    /**
     * Index of the dot drawn as selected; dotSelect needs it to reset the old dot before marking
     * the new one.
     */
    private var mCurrentDotPosition = 0
    /**
     * One shared instance: initRv attaches it to rv for one-page-per-swipe snapping, and both the
     * scroll listener and handlePicType ask it which page is on screen.
     */
    private val pagerSnapHelper = PagerSnapHelper()

    /**
     * handlePicType compares the chosen item against these two fields to decide between save and
     * share.
     */
    internal val mSavePicItem = DFModelBeanImpl("保存图片", "1")
    internal val mSharePicItem = DFModelBeanImpl("分享到微信好友", "2")

    /**
     * This order is the order of the entries in the long-press bottom sheet.
     */
    private val mShowLongClickItemList: ArrayList<DFModelBeanImpl> = arrayListOf(
        mSavePicItem,
        mSharePicItem
    )

    override fun initStatusBar(colorStr: String?) {
        // Ignores colorStr and always calls the base overload with false.
        super.initStatusBar(false)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so closing uses the zoom_exit animation that matches the
        // zoom_enter set by statActivity.
        overridePendingTransition(0, R.anim.zoom_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bm_a_show_image_list)
        // initDot must run before initRv, because initRv may call dotSelect, which reads the dot
        // views created here.
        initDot()
        initRv()
    }

    private fun initDot() {
        // The counter is shown only for two or more images.
        if (mPicList.size > 1) {
            mIndexTv.visibility = View.VISIBLE
            mIndexTv.text = "1/${mPicList.size}"
        }
        // An empty listener makes the bottom bar consume taps so they do not reach the views
        // beneath it.
        findViewById<View>(R.id.layout_bottom).setOnClickListener {  }
        findViewById<View>(R.id.btn_share).setOnClickListener {
            handlePicType(mSharePicItem)
        }
        findViewById<View>(R.id.btn_save).setOnClickListener {
            handlePicType(mSavePicItem)
        }
        // Clearing first keeps exactly one dot per image if this runs again.
        if (mDotLl.childCount > 0) {
            mDotLl.removeAllViews()
        }
        // No dots for zero or one image; dotSelect has the same guard, so it never reads missing
        // children.
        if (mPicList.isEmpty() || mPicList.size == 1) {
            return
        }
        val picCount = mPicList.size
        mDotLl.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // Only index 0 starts selected, which matches the initial mCurrentDotPosition of 0.
        for (i in 0 until picCount) {
            val dotIndicatorView = DotIndicatorView(this)
            val lp = LinearLayout.LayoutParams(mDotSize, mDotSize)
            lp.rightMargin = mDotDistance
            lp.leftMargin = lp.rightMargin
            dotIndicatorView.layoutParams = lp
            if (i == 0) {
                dotIndicatorView.setDrawable(mDotIndicatorSelectDrawable)
            } else {
                dotIndicatorView.setDrawable(mDotIndicatorNoSelectDrawable)
            }
            mDotLl.addView(dotIndicatorView)
        }

    }

    private fun dotSelect(position: Int) {
        // Turns the 0-based position into a 1-based counter; for example, position 2 of 5 pictures
        // shows "3/5".
        mIndexTv.text = "${position+1}/${mPicList.size}"
        if (mPicList.isEmpty() || mPicList.size == 1) {
            return
        }
        (mDotLl.getChildAt(mCurrentDotPosition) as DotIndicatorView).setDrawable(mDotIndicatorNoSelectDrawable)
        // The old dot is reset before the index is replaced and the new dot painted, so exactly
        // one dot stays selected.
        mCurrentDotPosition = position
        (mDotLl.getChildAt(mCurrentDotPosition) as DotIndicatorView).setDrawable(mDotIndicatorSelectDrawable)
    }

    private fun handlePicType(type: DFModelBeanImpl) {
        // The snapped view is the page currently shown; with no layout manager or no snapped view
        // the action does nothing.
        val snapView =
            pagerSnapHelper.findSnapView(rv.layoutManager ?: return) ?: return
        val position = rv.layoutManager!!.getPosition(snapView)
        // Captured now because the save branch reads des later, after the asynchronous load.
        val model: ShowImageModel = mPicList[position]
        var glidePath: Any? = getGlidePath(mPicList[position])
        // Only String paths are rewritten; resource ids and generated QR bitmaps pass through
        // unchanged. The separator depends on an existing query: "a.jpg" gets "?x-oss-process=…"
        // while "a.jpg?v=1" gets "&x-oss-process=…".
        if (glidePath is String && UserInfoManager.getUCoId() == "15350149") {
            if (glidePath.contains("images-erp.brand.example") || glidePath.contains("brand.example/prod")) {
                // Limit the size of the image delivered by the OSS service
                glidePath += if (glidePath.contains("?")) {
                    "&x-oss-process=image/resize,m_lfit,h_1500,w_1500,color_333333"
                } else {
                    "?x-oss-process=image/resize,m_lfit,h_1500,w_1500,color_333333"
                }
            }
        }
        // Each outcome dismisses this progress: directly in most branches, and inside the
        // saveBitmap callback when saving.
        showProgress()
        Glide.with(this).asBitmap().load(glidePath).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Works on a mutable copy (second argument true), so the watermark, share and save
                // steps use their own bitmap rather than the one Glide delivered.
                var bitmap = resource.copy(resource.config!!, true)
                if (type == mSharePicItem) {
                    try {
                        // The watermark is drawn only when the billing flag is on and
                        // waterMarkText is non-empty; otherwise the copy is shared as is.
                        if(BillingDataManager.getInstance().showImgWaterMark){ //当前所属企业有水印功能
                            if(StringUtil.isNotEmpty(waterMarkText)){
                                bitmap = ViewShotUtil.drawWatermarkToRightTop(
                                    this@ShowImageListActivity,
                                    bitmap,
                                    waterMarkText,
                                    20,
                                    Color.WHITE,
                                    10
                                )
                            }
                        }
                        WechatShareManager(this@ShowImageListActivity).sharePicture(
                            null,
                            bitmap,
                            0
                        )
                    } catch (e: Exception) {
                        ToastUtil.getInstance().showToast("分享出错~")
                    }
                    dismissProgress()
                } else if (type == mSavePicItem) {
                    // The file name is the model's des, when present, plus "_pic_" and the current
                    // millis; for example, "Order_pic_123" or just "_pic_123" when des is empty.
                    var des: String? = ""
                    if (!model.des.isNullOrEmpty()) {
                        des = model.des
                    }
                    des += "_pic_" + System.currentTimeMillis()
                    ViewShotUtil.saveBitmap(
                        des,
                        bitmap,
                        this@ShowImageListActivity // 上下文
                    ) { uri ->
                        dismissProgress()
                        // saveBitmap reports failure with a null uri.
                        if (uri == null) {
                            ToastUtil.getInstance().showToast("保存失败，请重试")
                        } else {
                            ToastUtil.getInstance().showToast("已保存至相册")
                        }
                    }
                } else {
                    // For any item other than save or share, the only effect is to close the
                    // progress indicator.
                    dismissProgress()
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                dismissProgress()
                // The failure message depends on which action was requested.
                if (type == mSharePicItem) {
                    ToastUtil.getInstance().showToast("分享出错~")
                } else if (type == mSavePicItem) {
                    ToastUtil.getInstance().showToast("保存失败，请重试")
                }
            }
        })
    }

    private fun initRv() {
        // The snap helper is attached here so that each fling settles on exactly one page.
        pagerSnapHelper.attachToRecyclerView(rv)
        rv.adapter = object : BaseRecyclerViewAdapter<ShowImageModel>(
            R.layout.bm_item_a_show_iamge_list,
            mPicList,
            NoDataTypeEnum.NULL
        ) {
            // On each bind this resolves the item's source through getGlidePath, allows zoom up to
            // 4×, closes the screen on tap and opens the action sheet on long press.
            override fun convert(
                holder: BaseViewHolder,
                t: ShowImageModel,
                position: Int
            ) {
                val pv = holder.getView(R.id.pv) as PhotoView
                pv.maximumScale = 4f
                val o: Any? = getGlidePath(t)
                pv.glideIntoAsBitmapPath(
                    this@ShowImageListActivity,
                    o
                )
                pv.setOnClickListener {
                    finish()

                }
                pv.setOnLongClickListener {
                    showDFLongClick(t)
                    true
                }
                // The description row collapses with GONE when des is null or empty, so the image
                // is not pushed up by an empty label.
                val desTv = holder.getView(R.id.des) as TextView
                if (!t.des.isNullOrEmpty()) {
                    desTv.setNewVisibility(View.VISIBLE)
                    desTv.text = t.des
                } else {
                    desTv.setNewVisibility(View.GONE)
                }
                // The item view's long clicks open the same sheet as the PhotoView's long click.
                holder.itemView.longClicks {
                    showDFLongClick(t)
                    true
                }.autoDispose2MainE(this@ShowImageListActivity).subscribe {

                }
            }

        }
        // The listener reports each change of snapped position, which drives both the counter and
        // the dots.
        rv.addOnScrollListener((SnapOnScrollListener(pagerSnapHelper,
            onSnapPositionChangeListener = object : SnapOnScrollListener.OnSnapPositionChangeListener {
                override fun onSnapPositionChange(position: Int) {
                    dotSelect(position)
                }
            })
                ))

        // A non-zero start jumps straight to that page with offset 0 and then updates the counter
        // and dots directly; for position 0, initDot has already selected the first dot.
        if (position != 0) {
            (rv.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(position, 0)
            dotSelect(position)
        }
    }

    internal fun getGlidePath(t: ShowImageModel): Any? {
        var o: Any? = null
        if (ShowImageTypeEnum.URL_2QR_CODE == t.picType){
            val drawable = BitmapFactory.decodeResource(resources, t.localPath as Int)
            o = CodeUtils.createQRCode(t.remotePath, 600, drawable)
            // The decoded logo bitmap is recycled once the QR code has been built.
            if (!drawable.isRecycled) {
                drawable.recycle()
            }
        }else {
            if (t.localPath is String && (t.localPath as String).isNotEmpty()) {
                o = t.localPath
            } else if (t.localPath is Int) {
                o = t.localPath
            } else {
                o = if (t.remotePath.isNullOrEmpty()) t.localPath else t.remotePath
            }
        }
        return o
    }

    internal fun showDFLongClick(t: ShowImageModel) {
        // Whichever entry is chosen goes to handlePicType, which acts on the page currently
        // snapped.
        DFModelBottom.show(supportFragmentManager, "", mShowLongClickItemList,
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t1: DFModelBeanImpl) {
                    handlePicType(t1)
                }
            });
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun statActivity(
            context: Context,
            pics: ArrayList<ShowImageModel>?,
            position: Int = 0,
            waterMarkText:String? = null
        ) {
            // A null or empty list only shows a toast, and the screen is not opened.
            if (pics.isNullOrEmpty()) {
                ToastUtil.getInstance().showToast("当前未配置图片！")
                return
            }
            // Only the first item is checked: it needs a remotePath, or else a localPath that is
            // non-null and not an empty String.
            if (pics[0].remotePath.isNullOrEmpty()) {
                if (pics[0].localPath == null) {
                    ToastUtil.getInstance().showToast("当前未配置图片！")
                    return
                }
                if (pics[0].localPath is String && (pics[0].localPath as String).isEmpty() != false) {
                    ToastUtil.getInstance().showToast("当前未配置图片！")
                    return
                }
            }

            val intent = Intent(context, ShowImageListActivity::class.java)
            intent.putParcelableArrayListExtra("pics", pics)
            // Clamps the start index; for example, 7 with 5 pictures becomes 4, and -1 becomes 0.
            intent.putExtra("position", if (position < 0) 0 else if (position >=pics.size)pics.size-1 else position)
            intent.putExtra("waterMarkText", waterMarkText)
            context.startActivity(intent)

            // The enter transition is applied to the caller; when the context is not an
            // AppCompatActivity, the current activity from ActivityUtils is used, if any.
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit)
            } else {
                ActivityUtils.getCurrentActivity()
                    ?.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit)
            }
        }

        /**
         * Wraps each URL as a ShowImageModel that has only remotePath set, then delegates to
         * statActivity.
         */
        @JvmStatic
        @JvmOverloads
        fun statActivity4Url(
            context: Context,
            netUrlStrList: ArrayList<String>?,
            position: Int = 0,
            waterMarkText:String? = null
        ) {
            if (netUrlStrList.isNullOrEmpty()) {
                ToastUtil.getInstance().showToast("当前未配置图片！")
                return
            }
            val pics: ArrayList<ShowImageModel> = arrayListOf()
            netUrlStrList.forEach {
                pics.add(ShowImageModel(remotePath = it))
            }


            statActivity(context, pics, position, waterMarkText)
        }

        /**
         * Each URL becomes a URL_2QR_CODE model whose localPath is the logo resource id, so
         * getGlidePath renders a QR code; no watermark text is passed on.
         */
        @JvmStatic
        @JvmOverloads
        fun statActivity4Url2QrCode(
            context: Context,
            netUrlStrList: ArrayList<String>?,
            position: Int = 0,
            logo: Int = R.mipmap.ic_launcher
        ) {
            if (netUrlStrList.isNullOrEmpty()) {
                ToastUtil.getInstance().showToast("当前未配置图片！")
                return
            }
            val pics: ArrayList<ShowImageModel> = arrayListOf()
            netUrlStrList.forEach {
                pics.add(ShowImageModel(logo, it, picType = ShowImageTypeEnum.URL_2QR_CODE))
            }


            statActivity(context, pics, position)
        }
    }
}
