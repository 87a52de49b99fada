/*
 * Shows a dialog that cannot be cancelled, with the text of an app update, then downloads the new
 * APK and starts its install. The ensure button moves through three states. While the progress bar
 * is visible it ignores taps. Once mUrl is set and its text reads 立即安装, it installs the saved
 * file. In any other state it asks for write permission and starts a fresh download. The download
 * listener drives these states: progress fills the bar, success stores the file uri and installs
 * it, and an error hides the bar and restores the update label.
 */
package com.tortarel.juhuotong.speed.dialog

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.file.installApk
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.download.OkHttpDownload
import com.tortarel.jht.basemodule.utils.net.download.OkHttpDownloadListener
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UpdateModel
import com.tortarel.juhuotong.speed.R

/**
 * @Description: app更新
 */
class DFUpdateAppVersion : DFBase() {

    /**
     * Uri of the finished download; it stays null until onSuccess stores it.
     */
    var mUrl: Uri? = null

    /**
     * 数据
     */
    private val mPutModel by lazy { arguments?.getParcelable<UpdateModel.VersionModel>("model") }

    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mContentTv by lazy { requireView().findViewById<TextView>(R.id.content_tv) }

    val mPb by lazy { requireView().findViewById<ProgressBar>(R.id.pb) }

    val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager, model: UpdateModel.VersionModel?) {
            // A null model shows no dialog at all.
            if (model == null) return
            val bundle = Bundle().apply {
                putParcelable("model", model)
            }
            val df = DFUpdateAppVersion()
            df.arguments = bundle
            df.showNow(fm, "DFUpdateAppVersion")
        }
    }

    override fun setOutClick() {
        super.setOutClick()
        // With isCancelable false, back and outside taps do not dismiss the dialog; only the close
        // icon does.
        isCancelable = false
    }

    override fun initView(view: View) {
        mContentTv.text = mPutModel?.updateContent
        mCloseIv.preventMultipoint(this@DFUpdateAppVersion.viewLifecycleOwner)
            .subscribe {
                dismissAllowingStateLoss()
            }
        mEnsureTv.preventMultipoint(this@DFUpdateAppVersion.viewLifecycleOwner)
            .subscribe {
                // A visible progress bar marks a download in progress, so repeated taps cannot
                // start a second one.
                if (mPb.isEqualsVisibility(View.VISIBLE)) {
                    return@subscribe
                }
                val installApkIsFileExists = mUrl
                // Both checks are needed: the install text and mUrl are set together only in
                // onSuccess. On a first tap or after an error, this falls through to a new
                // download.
                if (mEnsureTv.text.toString() == "立即安装" && null != installApkIsFileExists) {
                    context.installApk(installApkIsFileExists)
                } else {
                    startDown()
                }
            }
    }

    private fun startDown() {
        if (mPutModel == null) return
        PermissionsUtil.requestWritePermission(context, object : PermissionsUtil.PermissionsCallback {
            override fun success() {
                mPb.setNewVisibility(View.VISIBLE)
                mPb.progress = 0
                // The file name joins appName, versionName and versionCode with underscores, then
                // adds a millisecond suffix from SystemClock.currentThreadTimeMillis.
                OkHttpDownload.download(
                    mPutModel!!.url,
                    mPutModel?.appName + "_" + mPutModel?.versionName + "_" + mPutModel?.versionCode + "_" + SystemClock.currentThreadTimeMillis() + ".apk",
                    object : OkHttpDownloadListener {
                        override fun onSuccess(uri: Uri?) {
                            super.onSuccess(uri)
                            // The uri is kept and the label is switched so that a later tap
                            // installs this file instead of downloading it again.
                            mUrl = uri
                            mPb.setNewVisibility(View.INVISIBLE)
                            mEnsureTv.text = "立即安装"
                            context.installApk(uri)
                        }

                        override fun onError(errorStr: String) {
                            super.onError(errorStr)
                            ToastUtil.getInstance().showToast("下载出错")
                            mPb.setNewVisibility(View.INVISIBLE)
                            // The label goes back to the update text, so the next tap starts a new
                            // download.
                            mEnsureTv.text = "立即更新最新版本"
                        }

                        override fun progress(current: Long, contentLength: Long, progress: String) {
                            super.progress(current, contentLength, progress)
                            // The parsed percentage drives both the bar and the button label, for
                            // example a value of 42 gives bar progress 42 and the text 42%.
                            val progressTmp = progress.parseInt()
                            mPb.progress = progressTmp
                            mEnsureTv.text = "${progressTmp}%"
                        }
                    }
                )
            }
        })
    }

    override fun createView(): Int = R.layout.appm_df_update_app_version

}
