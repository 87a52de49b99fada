package com.tortarel.jht.midappfeaturesmodule.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.jht.midappfeaturesmodule.widget.UploadPicView
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

class DFUploadPic : DFBase() {

    companion object {

        /**
         * 显示上传图片弹窗
         */
        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            titleStr: String,
            maxNumber: Int,
            selectImage: ArrayList<ShowImageModel>?,
            callback: Callback?,
        ) {
            getNew(titleStr, maxNumber, selectImage, callback).showNow(fm, "DFUploadPic")
        }

        @JvmStatic
        fun showNow2(
            fm: FragmentManager,
            titleStr: String,
            maxNumber: Int,
            selectImage: ArrayList<ShowImageModel>?,
            callback: Callback?,
        ) {
            getNew(titleStr, maxNumber, selectImage, callback, true).showNow(fm, "DFUploadPic")
        }

        private fun getNew(
            titleStr: String,
            maxNumber: Int,
            selectImage: ArrayList<ShowImageModel>?,
            callback: Callback?,
            isAddAndShow: Boolean = false,
        ): DFUploadPic {
            val pic = DFUploadPic()
            val bundle = Bundle()
            bundle.putString("titleStr", titleStr)
            bundle.putInt("maxNumber", maxNumber)
            bundle.putBoolean("isAddAndShow", isAddAndShow)
            // An empty or null selection is left out of the arguments; the reader below then
            // starts with an empty list.
            if (!selectImage.isNullOrEmpty()) bundle.putParcelableArrayList("selectImage", selectImage)
            pic.arguments = bundle
            // The callback is not stored in the arguments, so it is lost if the dialog is
            // recreated from saved state.
            pic.setCallback(callback)
            return pic
        }
    }

    interface Callback {
        fun callback(list: ArrayList<ShowImageModel>)
    }

    private var mCallback: Callback? = null
    fun setCallback(callback: Callback?) {
        mCallback = callback
    }

    private val mTitleStr by lazy {
        arguments?.getString("titleStr", "") ?: ""
    }
    private val mMaxNumber by lazy {
        arguments?.getInt("maxNumber", 1) ?: 1
    }
    private val mIsAddAndShow by lazy {
        arguments?.getBoolean("isAddAndShow", false) ?: false
    }
    /**
     * Built once as a mutable copy of the arguments, so additions and replacements change this
     * list and it is what the ensure button hands back.
     */
    private val mSelectImage by lazy {
        val list: ArrayList<ShowImageModel> = ArrayList()
        if (arguments != null && requireArguments().containsKey("selectImage")) {
            val data = arguments?.getParcelableArrayList<ShowImageModel>("selectImage") ?: arrayListOf()
            if (data.isNotEmpty()) {
                list.addAll(data)
            }
        }
        list
    }

    private val mCloseTv: TextView by lazy {
        requireView().findViewById(R.id.close_tv)
    }
    private val mTitleTv: TextView by lazy {
        requireView().findViewById(R.id.title_tv)
    }
    private val mTitleSubTv: TextView by lazy {
        requireView().findViewById(R.id.title_sub_tv)
    }

    private val mEnsureTv: TextView by lazy {
        requireView().findViewById(R.id.ensure_tv)
    }

    private val mUploadView: UploadPicView by lazy {
        requireView().findViewById(R.id.upload_view)
    }

    private var mChangeShowImageModel: ShowImageModel? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results from the picker request code are handled; empty selections do
        // nothing.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        if (PictureSelectorHelper.REQUEST_CODE_PICK_PIC != requestCode) {
            return
        }
        // 图片选择结果回调
        val selectList: List<LocalMedia> = PictureSelector.obtainSelectorList(data)
        if (selectList.isEmpty()) {
            return
        }
        uploadPicToQiniu(selectList)
    }

    override fun initView(view: View) {
        if (mTitleStr.isEmpty()) {
            mTitleTv.setNewVisibility(View.GONE)
        } else {
            mTitleTv.text = mTitleStr
        }
        mTitleSubTv.text = "（最多${mMaxNumber}张）"
        initEvent()
        initUploadView()

        updateUploadView()
    }

    private fun updateUploadView() {
        mUploadView.updateShowUi(mSelectImage)
    }

    private fun initUploadView() {
        mUploadView.setCallback(mMaxNumber, object : UploadPicView.Callback {
            override fun clickAdd() {
                // Cleared so a later picker result is treated as an addition, not a replacement.
                mChangeShowImageModel = null
                // Asks only for the remaining slots, e.g. a maximum of 9 with 3 already chosen
                // lets the picker return 6.
                PictureSelectorHelper.choosePicLowQuality(this@DFUploadPic, mMaxNumber - mSelectImage.size)
            }

            override fun clickDel(t: ShowImageModel): Boolean {
                // Returning true lets the view remove the image; clearing the pending replacement
                // keeps a stale model from being looked up after deletion.
                mChangeShowImageModel = null
                return true
            }

            override fun clickShow(model: ShowImageModel) {
                if (mIsAddAndShow) {
                    // Only in add-and-show mode does tapping preview the images; otherwise it
                    // starts a single-image replacement.
                    ShowImageListActivity.statActivity(context!!, mSelectImage, mSelectImage.indexOf(model))
                } else {
                    mChangeShowImageModel = model
                    PictureSelectorHelper.choosePicLowQuality(this@DFUploadPic, 1)
                }
            }
        })
    }

    private fun initEvent() {
        mCloseTv.preventMultipointNo(viewLifecycleOwner)
            .subscribe {
                dismiss()
            }

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Hands back the same list instance this dialog keeps editing.
            mCallback?.callback(mSelectImage)
            dismiss()
        }
    }

    /**
     * 上传图片到七牛服务器
     */
    private fun uploadPicToQiniu(selectList: List<LocalMedia>) {
        // Skips the upload once detached, since the loading dialog needs an activity.
        if (activity == null) return
        DialogJst.startLoading(requireActivity())
        QnUploadHelper.uploadPics(selectList)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                DialogJst.stopLoading()
                // An empty result list means nothing uploaded; the second value is shown as the
                // hint text instead.
                if (it.first.isEmpty()) {
                    DFIosStyleHint.showIKnow(childFragmentManager, it.second)
                } else {
                    // A null model means the result came from the add button, so all uploads are
                    // appended; otherwise it came from tapping an image to replace it.
                    if (mChangeShowImageModel == null) {
                        mSelectImage.addAll(it.first)
                    } else {
                        // With no selection this is -1 and removeAt throws; the replaced model
                        // must still be in the list, compared by equals.
                        val indexOf = mSelectImage.indexOf(mChangeShowImageModel)
                        mSelectImage.removeAt(indexOf)
                        // Only the first uploaded image is used, because the replace path opens
                        // the picker with a count of 1.
                        mSelectImage.add(indexOf, it.first[0])
                    }
                    updateUploadView()
                }
            }, {
                DialogJst.stopLoading()
                DFIosStyleHint.showIKnow(childFragmentManager, it.message)
            })
    }

    override fun setOutClick() {
        // Taps outside do not close the sheet, so the selection is only returned through the
        // ensure button.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun setDialogParams(window: Window) {
        val params = window.attributes
        // 声明在窗口中高度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        //声明在窗口中宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        //声明弹窗的重心
        params.gravity = Gravity.BOTTOM
        // 弹窗的样式
        params.windowAnimations = R.style.anim_bottom_top_250

        window.attributes = params
    }

    override fun createView(): Int {
        return R.layout.midm_df_upload_pic
    }
}
