/*
 * Creates a new combination (bundle) goods item or edits an existing one, depending on whether a
 * "skuId" extra was passed. In edit mode the model is fetched with ItemApi.getCombineSku and
 * copied into the form by bindData. In add mode the form starts blank and the other-price
 * configuration is prefetched. Picks made in child screens return through onActivityResult, and
 * each one updates the form, mLocalSkusMap and the mHasChangedData flag. On commit,
 * getRequestModel copies the form back into mCombineGoodsModel and validates it, then doCommit
 * sends it. An empty mSkuId means "add" everywhere: it selects the permission checked, the flag
 * passed to importCombineItems and the toast text.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.example.purchaselibrary.popu.MenuItemPopu
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom
import com.tortarel.jht.basemodule.model.DFLockIconModel
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.CombineGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.jht.midappfeaturesmodule.widget.UploadPicView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFOtherPrice
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper
import com.tortarel.juhuotong.speed.ui.goods.adapter.CombineSkuAdapter
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

class CombineGoodsActivity : BaseActivity() {

    /**
     * Every lazy view lookup here resolves on first access, so none may be touched before
     * setContentView runs in onCreate.
     */
    private val mIIdEdit by lazy { findViewById<EditText>(R.id.ed_i_id) } //款号
    private val mNameEdit by lazy { findViewById<EditText>(R.id.ed_name) }
    private val mSkuIdEdit by lazy { findViewById<EditText>(R.id.ed_sku_id) } //组合装编码
    private val mSpecEdit by lazy { findViewById<EditText>(R.id.ed_spec) } //规格
    private val mSaleEdit by lazy { findViewById<EditText>(R.id.ed_sale_price) } //组合销售价
    private val mCostEdit by lazy { findViewById<EditText>(R.id.ed_cost_price) } //组合成本价
    private val mLabelsText by lazy { findViewById<TextView>(R.id.tv_label) } //商品标签
    private val mCategoryText by lazy { findViewById<TextView>(R.id.tv_category) } //商品分类
    private val mRealSkuIdText by lazy { findViewById<TextView>(R.id.tv_real_code) } //实体编码
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * The adapter's data is the live child-SKU list, and getRequestModel sends it as childList.
     */
    private val mAdapter by lazy { CombineSkuAdapter() }
    private val mUploadView by lazy { findViewById<UploadPicView>(R.id.upload_view) }
    private val mCommitBtn by lazy { findViewById<TextView>(R.id.btn_commit) }
    private val mOtherPriceLayout by lazy { findViewById<View>(R.id.other_price_config_ll) }
    private val mOtherPriceText by lazy { findViewById<TextView>(R.id.tv_other_price) }
    private val mEnableLayout by lazy { findViewById<View>(R.id.layout_enable) }
    private val mContentLayout by lazy { findViewById<View>(R.id.layout_content) }
    private val moreBtn by lazy { findViewById<ImageView>(R.id.btn_2) }

    /**
     * Null or empty means add mode. It is read from the intent in initView, and handleCopyGood
     * resets it to "" to turn an edit screen into an add screen.
     */
    private var mSkuId: String? = null //组合装编码
    /**
     * Stays null in add mode until getRequestModel creates it. In edit mode it holds the fetched
     * item, which getRequestModel then overwrites field by field.
     */
    private var mCombineGoodsModel: CombineGoodsModel? = null
    /**
     * Level-one and level-two categories are set only by onChooseCategoryResult and passed back to
     * the category picker.
     */
    private var mOneCategoryModel: GoodCategoryModel? = null
    private var mTwoCategoryModel: GoodCategoryModel? = null
    /**
     * Set from the model's enabled string in bindData and changed by doCommit(true/false).
     * getRequestModel writes it back as the enabled string.
     */
    private var isGoodsEnable = true //是否启用
    /**
     * Null until labels come from the model or the label picker. Joined with commas when displayed
     * and when sent.
     */
    private var mLabels: ArrayList<String>? = null
    private val maxPicCount = 1 //最多一张图片

    /**
     * When non-null, the next uploaded picture replaces this entry in mSelectImage instead of
     * being appended. clickAdd and clickDel clear it.
     */
    private var mChangeShowImageModel: ShowImageModel? = null //只是用来标记点击的哪张图片
    /**
     * The watcher is attached only while a field has focus. Text set from code on an unfocused
     * field, as in bindData, therefore does not mark the form as changed.
     */
    private val onFocusChangeListener =  View.OnFocusChangeListener { v, hasFocus ->
        val editText = if (v is EditText) v else null
        if (hasFocus) {//监听文本的输入
            editText?.addTextChangedListener(watcher)
        } else {//取消监听
            editText?.removeTextChangedListener(watcher)
        }
    }

    /**
     * One watcher instance is shared by all six edit fields. It keeps FloatTextWatcher's behaviour
     * through super and also records that the user edited something.
     */
    private val watcher = object : FloatTextWatcher(9999, 9999) {

        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            // Once set, leaving the screen through doFinishPage asks for confirmation.
            mHasChangedData = true
        }
    }
    /**
     * Also set by any RESULT_OK activity result and by the other-price dialog callback. Nothing in
     * this code resets it.
     */
    private var mHasChangedData = false //是否修改过数据
    /**
     * Holds at most maxPicCount entries. The remotePath of index 0 is sent as the item picture.
     */
    private val mSelectImage = arrayListOf<ShowImageModel>() //已选择的图片
    /**
     * Null means the list has not been fetched yet. showDfOtherPrice fetches it on demand, and
     * bindData replaces it with the model's list.
     */
    private var mOtherPriceList: ArrayList<OtherPriceConfigModel>? = null //其他价格

    /**
     * Maps srcSkuId to a child row so duplicate picks can be skipped. It must match the adapter's
     * data: bindData and onChooseSkusResult fill it, and the child delete click removes entries
     * from it.
     */
    private val mLocalSkusMap: HashMap<String, SkuCheckModel> = hashMapOf()

    companion object {
        const val REQUEST_CODE_LABELS = 15

        // Starts the screen for a result with request code 11. Passing a null skuId opens add
        // mode, and a null fragment does nothing.
        fun startActivity(fragment: Fragment?, skuId: String? = null) {
            if (fragment == null) {
                return
            }
            val intent = Intent(fragment.context, CombineGoodsActivity::class.java)
            intent.putExtra("skuId", skuId)
            fragment.startActivityForResult(intent, 11)
        }

        // Same as the fragment overload, but started from an activity.
        fun startActivity(activity: Activity?, skuId: String? = null) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, CombineGoodsActivity::class.java)
            intent.putExtra("skuId", skuId)
            activity.startActivityForResult(intent, 11)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every view field is a lazy lookup.
        setContentView(R.layout.activity_combin_goods)
        initView()
        initListener()
    }

    private fun initView() {
        mSkuId = intent.getStringExtra("skuId")
        //这些信息在设置中设置
        findViewById<View>(R.id.layout_cost).visibility = if (UserConfigManager.getIsShowCostPrice()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layout_sale_price).visibility = if (UserConfigManager.getIsShowSalePrice()) View.VISIBLE else View.GONE

        // The adapter is bound before any data arrives, so bindData only has to call setNewData.
        mAdapter.bindToRecyclerView(mRecyclerView)
        if (mSkuId.isNullOrEmpty()) {
            //新增组合装商品
            initTitleLayout("新增组合装商品")
            // Only add mode prefetches other prices. In edit mode bindData takes them from the
            // fetched model.
            getOtherPrice()
        } else {
            initTitleLayout("组合装商品详情")
            // mSkuId is non-null here because of the isNullOrEmpty check above.
            getCombineGoodsDetail(mSkuId!!)
            // The "more" menu (copy, disable, delete, log) is wired only in edit mode.
            initMoreBtn()
            mCommitBtn.text = "保存商品"
        }
    }

    /**
     * Fetches the combination item with a progress spinner. On success it stores the model and
     * fills the form; on failure it shows the error message and leaves the form as it was.
     */
    private fun getCombineGoodsDetail(skuId: String) {
        showProgress()
        ItemApi.getCombineSku(skuId)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mCombineGoodsModel = it
                bindData()
            }, {
                JhtDialog.showError(this, it.message)
                dismissProgress()

            })
    }

    /**
     * Copies mCombineGoodsModel into every widget and rebuilds the child list. A disabled item
     * shows the enable bar, hides the more button and dims the content to 70% alpha.
     */
    private fun bindData() {
        // Only the exact enabled string counts as enabled. A null model or any other value shows
        // the item as disabled.
        isGoodsEnable = mCombineGoodsModel?.enabled == "启用"
        // The code field is editable only in add mode. handleCopyGood unlocks it again when
        // switching to add mode.
        mSkuIdEdit.isEnabled = StringUtil.isEmpty(mSkuId) //编码新增的时候是可以输入的
        mEnableLayout.visibility = if (isGoodsEnable) View.GONE else View.VISIBLE
        moreBtn.visibility = if (isGoodsEnable) View.VISIBLE else View.GONE
        mContentLayout.alpha = if (isGoodsEnable) 1f else 0.7f
        mSelectImage.clear() //图片
        // Only a non-empty pic adds an image, so an empty pic leaves the upload view with no
        // pictures.
        if (mCombineGoodsModel?.pic != null && mCombineGoodsModel!!.pic!!.isNotEmpty()) {
            mSelectImage.add(ShowImageModel("", mCombineGoodsModel?.pic))
        }

        updateUploadView()
        mIIdEdit.setText(mCombineGoodsModel?.iId ?: "")
        mNameEdit.setText(mCombineGoodsModel?.name ?: "")
        mSkuIdEdit.setText(mCombineGoodsModel?.skuId ?: "")
        mSpecEdit.setText(mCombineGoodsModel?.propertiesValue ?: "")
        mCostEdit.setText(mCombineGoodsModel?.costPrice ?: "")
        // The sale price is read from salePrice here, but getRequestModel writes the field back as
        // composeSalePrice.
        mSaleEdit.setText(mCombineGoodsModel?.salePrice ?: "")
        mLabelsText.text = mCombineGoodsModel?.labels ?: ""
        // Splits on commas and drops empty pieces, so "a,,b" becomes [a, b]. Null labels leave
        // mLabels null.
        mLabels = mCombineGoodsModel?.labels?.split(",")?.filter { it.isNotEmpty() }?.let { ArrayList(it) }
        mRealSkuIdText.text = mCombineGoodsModel?.entySkuId ?: ""
        mCategoryText.text = mCombineGoodsModel?.cName ?: ""
        mOtherPriceList = mCombineGoodsModel?.otherPrice
        refreshOtherPrice()

        // The map is not cleared first. Reloading therefore overwrites or adds entries, and keys
        // from rows that are gone stay in the map.
        mAdapter.setNewData(mCombineGoodsModel?.childList)
        val dataList = mAdapter.data
        dataList.forEach {
            mLocalSkusMap[it.srcSkuId] = it
        }
    }

    private fun initMoreBtn() {
        moreBtn.setOnClickListener {
            // Clicks are dispatched by the item's text, so these labels must match the branches of
            // the when below exactly.
            val popu = MenuItemPopu(this, *arrayOf("复制商品", "停用商品", "删除商品", "商品日志"))
            popu.setDimView(LinearLayout(this))
            popu.setOnItemClickListener {
                when ((it as TextView).text.toString()) {
                    "复制商品" -> handleCopyGood()
                    "删除商品" -> deleteGoods()
                    "停用商品" -> doCommit(false)
                    "商品日志" -> LogActionActivity.startActivity(this, "商品SKU日志", mSkuId)
                }
                popu.dismiss()
            }
            popu.showAsDropDown(moreBtn)
        }
    }

    /**
     * Copying needs the loaded model. If the model is missing, this refetches it and returns, and
     * the user must choose copy again. With both the copy and the add permission, only the codes
     * are cleared. mSkuId becomes "", so the next commit takes the add path with the add
     * permission and creates a new item carrying the same content.
     */
    private fun handleCopyGood() {
        if (mSkuId.isNullOrEmpty()) {
            return
        }
        if (mCombineGoodsModel == null) {
            getCombineGoodsDetail(mSkuId!!)
            return
        }
        if (MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-商品管理-复制商品")
                && MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-商品管理-新增商品")) {
            initTitleLayout("新增组合装商品")
            mSkuId = ""
            mCombineGoodsModel!!.skuId = ""
            mSkuIdEdit.setText("")
            mRealSkuIdText.setText("")
            mSkuIdEdit.isEnabled = true
            mCommitBtn.text = "发布商品"
            moreBtn.setNewVisibility(View.GONE)
        }
    }

    private fun initListener() {
        // The enable bar's button enables the item and saves it in one step.
        findViewById<View>(R.id.btn_enable).setOnClickListener {
            doCommit(true)
        }

        mUploadView.setCallback(maxPicCount, object : UploadPicView.Callback {
            override fun clickAdd() {
                mChangeShowImageModel = null
                // Requests only the free slots, for example 1 − 0 = 1 when no picture is chosen
                // yet.
                PictureSelectorHelper.choosePicLowQuality(this@CombineGoodsActivity, maxPicCount - mSelectImage.size)
            }

            override fun clickDel(t: ShowImageModel): Boolean {
                mChangeShowImageModel = null
                return true
            }

            override fun clickShow(model: ShowImageModel) {
                mChangeShowImageModel = model
                // Tapping an existing picture picks one replacement for it, and the upload result
                // swaps it in at the same index.
                PictureSelectorHelper.choosePicLowQuality(this@CombineGoodsActivity, maxPicCount)
            }
        })
        // The map entry is removed first, while position still points at the row being deleted.
        // That row's SKU can then be picked again later.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            mLocalSkusMap.remove(mAdapter.data[position].srcSkuId)
            mAdapter.remove(position)
        }

        mCommitBtn.setOnClickListener {
            // Passing no argument takes the save path, which checks the add or edit permission
            // depending on mSkuId.
            doCommit()
        }

        // Only these six text fields track typing. Label, category, picture and child changes mark
        // the form dirty through onActivityResult instead.
        mSkuIdEdit.onFocusChangeListener = onFocusChangeListener
        mNameEdit.onFocusChangeListener = onFocusChangeListener
        mIIdEdit.onFocusChangeListener = onFocusChangeListener
        mSpecEdit.onFocusChangeListener = onFocusChangeListener
        mSaleEdit.onFocusChangeListener = onFocusChangeListener
        mCostEdit.onFocusChangeListener = onFocusChangeListener
    }

    /**
     * Dispatches on the clicked view's tag string. In edit mode, while the detail is not loaded
     * yet, every tag except the entity-code explanation refetches it and ignores the click.
     */
    fun onItemClick(v: View) {
        val tag = v.tag.toString()
        if (tag != "实体编码解释" && StringUtil.isNotEmpty(mSkuId) && mCombineGoodsModel == null) {
            //如果是修改表示控件子SKU是获取不到的  重新获取一次
            getCombineGoodsDetail(mSkuId!!)
            return
        }
        when (tag) {
            "实体编码解释" -> JhtDialog.showTip(this, "订单支持实体编码与组合装相互转换；实体编码用于表示已预包装好的组合装（不需要单独拣子商品）")
            "选择子商品" -> ChooseGoodsOrSkuActivity.startActivity(this, true, "normal") //多选sku
            "其它价格" -> showDfOtherPrice()
            "商品分类" -> gotoGoodCategories()
            "商品标签" -> enterChooseLabelsActivity()
            "实体编码" -> showEntySkuIdDialog()
            else -> {
            }
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. Any accepted result marks the form dirty before it is
        // handled.
        if (resultCode != Activity.RESULT_OK) return
        //表示修改过数据
        mHasChangedData = true
        when (requestCode) {
            ChooseGoodsOrSkuActivity.CODE_CHOOSE_SKUS -> onChooseSkusResult(data)
            ChooseGoodsOrSkuActivity.CODE_CHOOSE_SKU -> onChooseSkuResult(data)
            PictureSelectorHelper.REQUEST_CODE_PICK_PIC -> onChoosePicResult(data)
            REQUEST_CODE_LABELS -> onChooseLabelsResult(data)
            // Results under request code 10022 are read as category picks.
            10022 -> onChooseCategoryResult(data)
        }
    }

    /**
     * Each picked SKU gets qty "1", srcSkuId taken from its skuId and salePrice taken from its
     * price. Only SKUs not already in the map are appended. For example, if the map holds A and
     * the user picks A and B, only B is added. The map is then refreshed from the whole adapter
     * list.
     */
    private fun onChooseSkusResult(data: Intent?) {
        val list = data?.getSerializableExtra("skuList") as ArrayList<SkuCheckModel>
        val tempList = mutableListOf<SkuCheckModel>()
        list.forEach {
            it.qty = "1"
            it.srcSkuId = it.skuId
            it.salePrice = it.price
            if (!mLocalSkusMap.containsKey(it.srcSkuId)) {
                tempList.add(it)
            }
        }
        mAdapter.addData(tempList)
        val dataList = mAdapter.data
        dataList.forEach {
            mLocalSkusMap[it.srcSkuId] = it
        }
    }

    /**
     * A single-SKU pick fills the entity code text. A null model clears it.
     */
    private fun onChooseSkuResult(data: Intent?) {
        val model = data?.getSerializableExtra("sku") as SkuCheckModel?
        mRealSkuIdText.text = model?.skuId
    }

    private fun onChoosePicResult(data: Intent?) {
        val selectList = PictureSelector.obtainSelectorList(data)
        if (selectList.isEmpty()) return
        // An empty selection does nothing. Otherwise the pictures are uploaded, and mSelectImage
        // is updated when the upload result arrives.
        uploadPicToQiniu(selectList)
    }

    private fun onChooseLabelsResult(data: Intent?) {
        // The returned list replaces the labels completely and is shown joined with commas.
        mLabels = data?.getStringArrayListExtra("labels")
        mLabelsText.text = StringUtil.listToString(mLabels, ",")
    }

    /**
     * Two result shapes arrive here. A "changeModel" extra means a category was edited in the
     * picker: it replaces whichever current level has the same id, and a level-two edit also
     * copies its pId and localPName into level one. Without that extra, both levels are read
     * fresh. The text becomes "one - two", or starts with " - " when only level two is set.
     */
    private fun onChooseCategoryResult(data: Intent?) {
        val changeModel = data?.getParcelableExtra<GoodCategoryModel>("changeModel")
        if (changeModel != null) {//当是编辑修改过后返回来的数据
            if (mOneCategoryModel != null && changeModel.id == mOneCategoryModel?.id) {//修改的是一级级分类
                mOneCategoryModel = changeModel
            } else if (mTwoCategoryModel != null && changeModel.id == mTwoCategoryModel?.id) {//二级分类修改了
                mTwoCategoryModel = changeModel
                mOneCategoryModel?.id = changeModel.pId
                mOneCategoryModel?.name = changeModel.localPName
            }
        } else {
            mOneCategoryModel = data?.getParcelableExtra("oneLevel")
            mTwoCategoryModel = data?.getParcelableExtra("twoLevel")
        }

        val sb = StringBuilder()
        if (mOneCategoryModel != null) {
            sb.append(mOneCategoryModel?.name)
        }

        if (mTwoCategoryModel != null) {
            sb.append(" - ${mTwoCategoryModel?.name}")
        }

        mCategoryText.text = sb.toString()
    }

    /**
     * The upload result pairs a list of uploaded images with a message. An empty list only shows
     * the message. Otherwise the images are appended, or, in replace mode, the first one takes the
     * tapped picture's index.
     */
    private fun uploadPicToQiniu(selectList: List<LocalMedia>) {
        showProgress()
        val observable = QnUploadHelper.uploadPics(selectList)
        observable.autoDispose2MainE(this)
                .subscribe({
                    DialogJst.stopLoading()
                    val list = it.first
                    if (list.isEmpty()) {
                        ToastUtil.getInstance().showToast(it.second)
                    } else {
                        if (mChangeShowImageModel == null)
                            mSelectImage.addAll(list)
                        else {
                            val index = mSelectImage.indexOf(mChangeShowImageModel!!)
                            mSelectImage.removeAt(index)
                            mSelectImage.add(index, list[0])
                        }
                        updateUploadView()
                    }
                }, {
                    DialogJst.stopLoading()
                    JhtDialog.showError(this, it.message)
                })
    }

    private fun updateUploadView() {
        mUploadView.updateShowUi(mSelectImage)
    }

    /**
     * Creates the model in add mode, copies every field from the form, and only then validates.
     * The shared model is therefore updated even when validation fails and null is returned. Empty
     * cost price, sale price and entity code become null, while the other text fields are sent as
     * typed, empty or not.
     */
    private fun getRequestModel(): CombineGoodsModel? {
        if (mCombineGoodsModel == null) {
            mCombineGoodsModel = CombineGoodsModel()
        }
        mCombineGoodsModel!!.pic = if (mSelectImage.isEmpty()) "" else mSelectImage[0].remotePath
        mCombineGoodsModel!!.iId = mIIdEdit.text.toString()
        mCombineGoodsModel!!.name = mNameEdit.text.toString()
        mCombineGoodsModel!!.skuId = mSkuIdEdit.text.toString()
        mCombineGoodsModel!!.propertiesValue = mSpecEdit.text.toString()
        mCombineGoodsModel!!.costPrice = mCostEdit.text.toString().let {
            if (it.isEmpty()) null else it
        }
        mCombineGoodsModel!!.composeSalePrice = mSaleEdit.text.toString().let {
            if (it.isEmpty()) null else it
        }
        mCombineGoodsModel!!.entySkuId = mRealSkuIdText.text.toString().let {
            if (it.isEmpty()) null else it
        }
        mCombineGoodsModel!!.labels = StringUtil.listToString(mLabels, ",")
        mCombineGoodsModel!!.cName = mCategoryText.text.toString()
        mCombineGoodsModel!!.enabled = if (isGoodsEnable) "启用" else "禁用"

        // The checks run in this order: style number, code, then child list. The first one that
        // fails shows a toast and stops the save.
        if (mCombineGoodsModel!!.iId.isNullOrEmpty()) {
            showToast("请输入组合装商品款号")
            return null
        }
        if (mCombineGoodsModel!!.skuId.isNullOrEmpty()) {
            showToast("请输入组合装商品编码")
            return null
        }
        val lists = mAdapter.data
        if (lists.size > 0) {
            lists.forEach {
                // A child row with an empty quantity is sent with quantity "1".
                if (it.qty.isEmpty()) {
                    it.qty = "1"
                }
            }
            mCombineGoodsModel!!.childList = lists as ArrayList<SkuCheckModel>?
        } else {
            showToast("请选择子商品")
            return null
        }

        // Prices are mapped by key to otherPrice1..otherPrice5. Entries with any other key are
        // ignored.
        mOtherPriceList?.forEach {
            when (it.key) {
                "other_price_1" -> mCombineGoodsModel!!.otherPrice1 = it.price
                "other_price_2" -> mCombineGoodsModel!!.otherPrice2 = it.price
                "other_price_3" -> mCombineGoodsModel!!.otherPrice3 = it.price
                "other_price_4" -> mCombineGoodsModel!!.otherPrice4 = it.price
                "other_price_5" -> mCombineGoodsModel!!.otherPrice5 = it.price
                else -> {
                }
            }
        }
        return mCombineGoodsModel
    }

    /**
     * 选择标签
     */
    private fun enterChooseLabelsActivity() {
        val intent = Intent(this, ChooseLabelsActivity::class.java)
        // The current labels are passed as "selectedLabels" only when they are set.
        if (mLabels != null) intent.putExtra("selectedLabels", mLabels!!)
        startActivityForResultAni(intent, REQUEST_CODE_LABELS)
    }

    private fun gotoGoodCategories() {
        GoodCategoriesActivity.startActivityForResult(this, mOneCategoryModel, mTwoCategoryModel)
    }

    /**
     * A non-null argument is the enable/disable path: it needs that permission and sets the flag
     * before saving. A null argument is the save path, which needs the add permission when mSkuId
     * is empty and the edit permission otherwise. A missing permission returns here without
     * saving.
     */
    private fun doCommit(isGoodsEnable: Boolean? = null) {
        if (isGoodsEnable != null) { //启用禁用

            if (MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-商品管理-启用/停用商品")) {
                this.isGoodsEnable = isGoodsEnable
            } else {
                return
            }
        } else {
            if (mSkuId.isNullOrEmpty() && !MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-商品管理-新增商品")) return
            if (!mSkuId.isNullOrEmpty() && !MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-商品管理-修改商品")) return
        }
        val model = getRequestModel()
        if (model != null) {
            showProgress()
            // The second argument is true in add mode.
            ItemApi.importCombineItems(model, mSkuId.isNullOrEmpty())
                    .autoDispose2MainE(this)
                    .subscribe({
                        dismissProgress()
                        if (!mSkuId.isNullOrEmpty()) {
                            showToast("修改成功")
                        } else {
                            showToast("添加成功")
                        }
                        // After a successful save, the local goods data is refreshed through
                        // GoodsDbHelper. This activity's own intent is then broadcast with the
                        // new-goods action, and the screen finishes with RESULT_OK.
                        GoodsDbHelper().downloadSelfGoods(this, null)

                        intent.action = ActionConstant.ACTION_ADD_NEW_GOODS
                        LocalBroadcasts.sendLocalBroadcast(intent)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, {
                        dismissProgress()
                        JhtDialog.showError(this, it.message)
                    })
        }
    }


    /**
     * 选择其他价格
     */
    private fun showDfOtherPrice() {
        // When the list has not been fetched yet, this fetches it with a spinner and returns, so
        // the user must tap again. In a non-super version getOtherPrice returns at once, and the
        // tap has no effect.
        if (mOtherPriceList == null) {
            getOtherPrice(true)
            return
        }
        val list = arrayListOf<DFModelBeanImpl>()
        mOtherPriceList?.forEach {
            // Each entry becomes a dialog row whose id is the price key. A non-empty price is
            // formatted with the configured SKU price decimal count, and an empty price is shown
            // as "".
            val model = DFModelBeanImpl(it.desStr, it.key!!)
            val dot = UserConfigManager.getSkuPriceDot()
            model.model = if(TextUtil.isEmpty(it.price)) "" else it.price!!.formatNumber(dot,true)
            list.add(model)
        }

        DFOtherPrice.showNow(supportFragmentManager, "其他价格", list) { lists ->
            mHasChangedData = true
            // Each returned row is matched to a price by id == key and its model is copied in as
            // the price. A matched row is removed, so later keys search a shorter list.
            mOtherPriceList?.forEach {
                for (i in 0 until lists.size) {
                    if (lists[i].id == it.key) {
                        it.price = lists[i].model as String?
                        lists.removeAt(i)
                        break
                    }
                }
            }

            refreshOtherPrice()
            true
        }
    }


    /**
     * 刷新其他价格显示
     */
    private fun refreshOtherPrice() {
        // In a non-super version the row is always shown and no text is built. Otherwise the row
        // is hidden when there are no prices, and else lists one "description：price" line per
        // non-empty price.
        if (!UserConfigManager.getVersionIsSupper()) {
            mOtherPriceLayout.setNewVisibility(View.VISIBLE)
            return
        }
        if (mOtherPriceList.isNullOrEmpty()) {
            mOtherPriceLayout.setNewVisibility(View.GONE)
            return
        }
        mOtherPriceLayout.setNewVisibility(View.VISIBLE)

        val stringBuilder = StringBuilder()

        mOtherPriceList?.forEach {
            val value = it.price
            if (TextUtils.isEmpty(value)) return@forEach
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("\n")
            }
            stringBuilder.append(it.desStr).append("：")
            if (value!!.contains("-")) {

                // A range such as "10-20" splits into 10 and 20, and each part is formatted on its
                // own.
                val priceArray = value.split("-".toRegex()).dropLastWhile{ it.isEmpty() }.toTypedArray()
                stringBuilder.append(priceArray[0].formatNumberPrice4Set()).append("-").append(priceArray[1].formatNumberPrice4Set())
            } else {
                stringBuilder.append(value.formatNumberPrice4Set())
            }
        }

        mOtherPriceText.text = stringBuilder.toString()
    }

    /**
     * 获取其他价格
     */
    private fun getOtherPrice(withProgress: Boolean? = false) {
        // Fetches only in the super version. Without a progress spinner, the prefetch in initView
        // fails silently and leaves the list null.
        if (!UserConfigManager.getVersionIsSupper()) return
        if (withProgress == true) {
            showProgress()
        }
        ItemApi.getOtherPriceConfig(true)
                .autoDispose2MainE(this)
                .subscribe({
                    this.mOtherPriceList = it as ArrayList<OtherPriceConfigModel>?
                    if (withProgress == true) {
                        dismissProgress()
                    }
                }, {
                    if (withProgress == true) {
                        dismissProgress()
                        JhtDialog.showError(this, it.message)
                    }
                })
    }

    private fun deleteGoods() {
        // Deleting needs the delete permission and a confirmation.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-商品管理-删除商品")) return
        JhtDialog.showConfirm(this, "删除商品?") {
            doDelete()
        }
    }

    /**
     * Uses the callback API instead of the Rx API. On success the screen finishes with RESULT_OK;
     * on failure it shows the error and stays open.
     */
    private fun doDelete() {
        showProgress()
        mSkuId?.let {
            ItemApi.delItemSku(it, object : OkHttpCallback<String>() {
                override fun onResponse(code: Int, response: String, id: Int) {
                    dismissProgress()
                    showToast("删除成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    JhtDialog.showError(this@CombineGoodsActivity, errorMessage)
                    dismissProgress()
                }
            })
        }
    }

    /**
     * A back-key release goes through doFinishPage, so unsaved edits ask for confirmation.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishPage()
            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Both exits use the same slide-out animation. Only a dirty form asks for confirmation first.
     */
    private fun doFinishPage() {
        if (mHasChangedData){
            JhtDialog.showConfirm(this, "确认退出编辑？") {
                finish()
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
            }
        }else{
            finish()
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        }
    }

    /**
     * Offers two ways to set the entity code. Choosing a goods item returns through
     * CODE_CHOOSE_SKU to onChooseSkuResult. The other option writes the auto-generate label into
     * the text, and getRequestModel sends that label as entySkuId.
     */
    private fun showEntySkuIdDialog(){
        DFModelLockIconBottom.show(
            supportFragmentManager,
            "实体编码",
            arrayListOf(DFLockIconModel("选择商品","选择商品"),DFLockIconModel("系统自动生成","系统自动生成")),
            null,
            object : DFModelLockIconBottom.LongCallback{
                override fun onItemClick(t: DFLockIconModel) {
                    when(t.idStr){
                        "选择商品" -> ChooseGoodsOrSkuActivity.startActivityChooseSingleSku(this@CombineGoodsActivity)
                        "系统自动生成" -> mRealSkuIdText.setText("系统自动生成")
                    }
                }

            })
    }


}
