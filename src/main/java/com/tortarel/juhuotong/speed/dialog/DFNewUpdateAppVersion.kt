/*
 * Shows a non-cancelable update dialog for a NewVersionModel passed in the arguments, renders its
 * HTML content and, unless the model is already read, reports it as read to AdminApi. The confirm
 * button either downloads the APK with OkHttpDownload and starts installing it, or, in onlyShow
 * mode, only notifies the callback and closes. Download state lives in the progress bar
 * visibility, the button label and mUrl, and each click checks these to decide between ignoring
 * the click, installing, or downloading again.
 */
package com.tortarel.juhuotong.speed.dialog

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.file.installApk
import com.tortarel.jht.basemodule.utils.net.download.OkHttpDownload
import com.tortarel.jht.basemodule.utils.net.download.OkHttpDownloadListener
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.file.NewVersionModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

class DFNewUpdateAppVersion : DFBase() {
    private var callBack: OnCommitListener? = null
    /**
     * Read lazily from the "model" argument; a missing or wrongly typed value gives null, which
     * makes startDown return early.
     */
    private val mPutModel: NewVersionModel? by lazy { arguments?.getSerializable("model") as? NewVersionModel }
    /**
     * Absent when the single-model showNow overload is used, so that path reads false.
     */
    private val onlyShow : Boolean? by lazy { arguments?.getBoolean("onlyShow", false) }

    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mContentTv: TextView by lazy { requireView().findViewById(R.id.content_tv) }
    /**
     * Visibility of this bar marks a download in progress: VISIBLE while downloading, INVISIBLE
     * after success or error.
     */
    val mPb: ProgressBar by lazy { requireView().findViewById(R.id.pb) }
    val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv)}

    override fun setOutClick() {
        super.setOutClick()
        // Back and outside taps cannot dismiss the dialog; only the close icon or the confirm
        // button closes it.
        isCancelable = false
    }

    fun setCallBack(callBack: OnCommitListener) {
        this.callBack = callBack
    }

    override fun initView(view: View) {
        // The read report is sent once per display, only for unread models with an autoid; both
        // result and error are ignored.
        mPutModel?.let {
            if (!it.isRead){
               it.autoid?.let { autoId ->
                   AdminApi.readUpdate(autoId).observeOn(AndroidSchedulers.mainThread())
                       .to(RxJavaCompose.getAutoDispose<Any>(this))
                       .subscribe(Consumer {  }, Consumer {  })
               }
            }
        }

        //#region description mContentTv.text =
        val content = mPutModel?.content?:""
        // API 24 and up use the compact mode flag; older versions use the single-argument
        // fromHtml. Null content renders as empty text.
        val p = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
        }else{
            Html.fromHtml(content)
        }
        mContentTv.text = p
       //#endregion

        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismissAllowingStateLoss()
        }

        // In onlyShow mode an already-read model hides the confirm button, leaving only the close
        // icon.
        if (onlyShow == true) {
            mEnsureTv.text = "我已阅读"
            mPutModel?.let {
                if (it.isRead){
                    mEnsureTv.visibility = View.GONE
                }
            }
        }

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // onlyShow clicks go to the callback with a null first argument and an empty string; a
            // callback set after showNow returns is still used, because it is read at click time.
            if (onlyShow == true){
                callBack?.onCommit(null, "")
                dismiss()
                return@subscribe
            }

            // Clicks during a running download are ignored.
            if (mPb.isEqualsVisibility(View.VISIBLE)) return@subscribe
            // The install is repeated only when a finished download exists and the label still
            // shows the install text; after an error the label changes, so the next click
            // downloads again.
            if (mUrl != null && mEnsureTv.text.toString()=="立即安装"){
                context.installApk(mUrl)
            }else{
                startDown()
            }
        }
    }

    /**
     * Set only by a successful download and never cleared.
     */
    private var mUrl: Uri? = null

    // 使用okhttp3下载
    private fun startDown() {
        // This check also makes the later non-null assertion on mPutModel hold, since the lazy
        // value cannot change.
        if (mPutModel == null) return
        PermissionsUtil.requestWritePermission(context, object :
            PermissionsUtil.PermissionsCallback {
            override fun success() {
                mPb.setNewVisibility(View.VISIBLE)
                mPb.progress = 0
                mEnsureTv.text = "正在下载。。。"
                var url = mPutModel!!.attachmentUrl
                // The file name joins name, versionName, versionCode and the calling thread's run
                // time in ms, e.g. "app_1.2_12_345.apk"; a null field appears as "null".
                OkHttpDownload.download(
                    url,
                    mPutModel?.attachmentName + "_" + mPutModel?.versionName + "_" + mPutModel?.versionCode + "_" + SystemClock.currentThreadTimeMillis() + ".apk",
                    object : OkHttpDownloadListener {
                        // Stores the Uri so a later click can reinstall without downloading again,
                        // then starts the install at once.
                        override fun onSuccess(uri: Uri) {
                            super.onSuccess(uri)
                            mUrl = uri
                            mPb.setNewVisibility(View.INVISIBLE)
                            mEnsureTv.text = "立即安装"
                            context.installApk(uri)
                        }

                        // Hiding the bar and resetting the label lets the next click start a new
                        // download.
                        override fun onError(errorStr: String) {
                            super.onError(errorStr)
                            ToastUtil.getInstance().showToast("下载出错")
                            mPb.setNewVisibility(View.INVISIBLE)
                            mEnsureTv.text = "立即更新最新版本"
                        }

                        // The progress string is parsed to an int that drives both the bar and the
                        // label, e.g. "42" sets the bar to 42 and the label to "42%".
                        override fun progress(current: Long, contentLength: Long, progress: String) {
                            super.progress(current, contentLength, progress)
                            val p = progress.parseInt()
                            mPb.progress = p
                            mEnsureTv.text = "$p%"
                        }
                    })
            }
        })
    }

    override fun createView(): Int {
        return R.layout.appm_df_update_app_version
    }

    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager, model: NewVersionModel?) {
            // A null model shows nothing; both overloads use the same fragment tag.
            if (model == null) return
            val arguments = Bundle()
            arguments.putSerializable("model", model)
            val dfUpdateAppVersion = DFNewUpdateAppVersion()
            dfUpdateAppVersion.arguments = arguments
            dfUpdateAppVersion.showNow(fm, "DFUpdateAppVersion")
        }

        /**
         * Returns the shown instance so the caller can attach a callback, or null when there is no
         * model.
         */
        @JvmStatic
        fun showNow(fm: FragmentManager, model: NewVersionModel?, onlyShow: Boolean): DFNewUpdateAppVersion? {
            if (model == null) return null
            val arguments = Bundle()
            arguments.putSerializable("model", model)
            arguments.putBoolean("onlyShow",onlyShow)
            val dfUpdateAppVersion = DFNewUpdateAppVersion()
            dfUpdateAppVersion.arguments = arguments
            dfUpdateAppVersion.showNow(fm, "DFUpdateAppVersion")
            return dfUpdateAppVersion
        }
    }
}
