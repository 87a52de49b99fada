/*
 * Shows a filter form for recommended goods that mirrors a RecommendGoodsRequestModel. The form
 * covers brands, include and exclude labels, a creation date range, price and stock bounds, and an
 * enabled toggle pair. bindData copies the model into fields and widgets, so it must run after
 * initViews or the widget updates are skipped by the safe calls. Brand and label picks open other
 * activities through the host fragment, which must pass their results back through setBrands and
 * setLabels. Commit and reset write the form back into the same bound model and hand it to
 * onCommitListener. Save works on a separate copy instead.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.style.easypopu.BasePopup
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendGoodsRequestModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseBrandActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseLabelsActivity
import java.io.Serializable

/**
 * 推荐布款筛选弹窗
 */
class RecommendFilterPop(fragment: Fragment) : BasePopup<RecommendFilterPop?>(), View.OnClickListener {

    /**
     * Uses the constructor parameter, not the property, because the property below is assigned
     * only after this block runs in declaration order.
     */
    init {
        setContext(fragment.activity)
    }

    /**
     * Launches the choosers so their results arrive in this fragment's onActivityResult; its
     * fragmentManager also hosts the date dialog.
     */
    private var fragment: Fragment? = fragment

    /**
     * Receives the bound model with flag "筛选" on commit or reset, and the save dialog's object
     * with flag "快捷保存".
     */
    var onCommitListener:OnCommitListener? = null

    /**
     * ADJUST_PAN pans the window so a focused price or stock field stays visible above the
     * keyboard; the popup spans full width, wraps its height and dims the background to 0.4.
     */
    override fun initAttributes() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.popu_recommend_filter, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setBackgroundDimEnable(true) //可以改变背景色
        setDimValue(0.4f)
    }

    /**
     * Each picker row has a text, an arrow and a close icon; the watchers in initViews show the
     * arrow when the text is empty and the close icon when it is not.
     */
    private var mBrandText: TextView? = null
    private var mBrandArrowImg: View? = null
    private var mBrandCloseImg: View? = null

    private var mIncludeLabelText: TextView? = null
    private var mIncludeLabelArrowImg: View? = null
    private var mIncludeLabelCloseImg: View? = null

    private var mExcludeLabelText: TextView? = null
    private var mExcludeLabelArrowImg: View? = null
    private var mExcludeLabelCloseImg: View? = null

    private var mCreateDateText: TextView? = null
    private var mCreateDateArrowImg: View? = null
    private var mCreateDateCloseImg: View? = null

    private var mMinPriceEdit: EditText? = null
    private var mMaxPriceEdit: EditText? = null

    private var mMinStockEdit: EditText? = null
    private var mMaxStockEdit: EditText? = null

    /**
     * Enabled and disabled toggles; fillRequestData turns their combined state into the isEnabled
     * filter.
     */
    private var mEnableBtn: View? = null
    private var mUnableBtn: View? = null

    private var mResetBtn: View? = null
    private var mCommitBtn: View? = null
    private var mSaveBtn: View? = null

    /**
     * Looks up every widget and routes all clicks to this popup's single onClick.
     */
    override fun initViews(view: View?, popup: RecommendFilterPop?) {
        mBrandText = view?.findViewById(R.id.tv_brand)
        mBrandArrowImg = view?.findViewById(R.id.arrow_brand)
        mBrandCloseImg = view?.findViewById(R.id.close_brand)
        mIncludeLabelText = view?.findViewById(R.id.tv_label_include)
        mIncludeLabelArrowImg = view?.findViewById(R.id.arrow_label_include)
        mIncludeLabelCloseImg = view?.findViewById(R.id.close_label_include)
        mExcludeLabelText = view?.findViewById(R.id.tv_label_exclude)
        mExcludeLabelArrowImg = view?.findViewById(R.id.arrow_label_exclude)
        mExcludeLabelCloseImg = view?.findViewById(R.id.close_label_exclude)
        mCreateDateText = view?.findViewById(R.id.tv_create_date)
        mCreateDateArrowImg = view?.findViewById(R.id.arrow_create_date)
        mCreateDateCloseImg = view?.findViewById(R.id.close_create_date)
        mMinPriceEdit = view?.findViewById(R.id.ed_price_min)
        mMaxPriceEdit = view?.findViewById(R.id.ed_price_max)
        mMinStockEdit = view?.findViewById(R.id.ed_stock_min)
        mMaxStockEdit = view?.findViewById(R.id.ed_stock_max)
        mEnableBtn = view?.findViewById(R.id.btn_enable)
        mUnableBtn = view?.findViewById(R.id.btn_unable)
        mResetBtn = view?.findViewById(R.id.reset_tv)
        mCommitBtn = view?.findViewById(R.id.ensure_tv)
        mSaveBtn = view?.findViewById(R.id.btn_save)

        mEnableBtn?.setOnClickListener(this)
        mUnableBtn?.setOnClickListener(this)
        mResetBtn?.setOnClickListener(this)
        mCommitBtn?.setOnClickListener(this)
        mSaveBtn?.setOnClickListener(this)
        mBrandText?.setOnClickListener(this)
        mIncludeLabelText?.setOnClickListener(this)
        mExcludeLabelText?.setOnClickListener(this)
        mCreateDateText?.setOnClickListener(this)
        mBrandCloseImg?.setOnClickListener(this)
        mIncludeLabelCloseImg?.setOnClickListener(this)
        mExcludeLabelCloseImg?.setOnClickListener(this)
        mCreateDateCloseImg?.setOnClickListener(this)

        // Because visibility follows the text, clearing the text in onClick or doReset brings the
        // arrow back and hides the close icon with no extra code.
        mBrandText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mBrandArrowImg?.visibility =
                    if (StringUtil.isNotEmpty(mBrandText?.text.toString())) View.GONE else View.VISIBLE
                mBrandCloseImg?.visibility =
                    if (StringUtil.isNotEmpty(mBrandText?.text.toString())) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mIncludeLabelText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mIncludeLabelArrowImg?.visibility =
                    if (StringUtil.isNotEmpty(mIncludeLabelText?.text.toString())) View.GONE else View.VISIBLE
                mIncludeLabelCloseImg?.visibility =
                    if (StringUtil.isNotEmpty(mIncludeLabelText?.text.toString())) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mExcludeLabelText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mExcludeLabelArrowImg?.visibility =
                    if (StringUtil.isNotEmpty(mExcludeLabelText?.text.toString())) View.GONE else View.VISIBLE
                mExcludeLabelCloseImg?.visibility =
                    if (StringUtil.isNotEmpty(mExcludeLabelText?.text.toString())) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mCreateDateText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mCreateDateArrowImg?.visibility =
                    if (StringUtil.isNotEmpty(mCreateDateText?.text.toString())) View.GONE else View.VISIBLE
                mCreateDateCloseImg?.visibility =
                    if (StringUtil.isNotEmpty(mCreateDateText?.text.toString())) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private var requestModel: RecommendGoodsRequestModel? = null
    /**
     * Keeps a reference to the caller's model, and the lists are shared rather than copied, so
     * later commits change the caller's object.
     */
    fun bindData(requestModel: RecommendGoodsRequestModel) {
        this.requestModel = requestModel
        brands = requestModel.brands
        labels = this.requestModel?.labels
        excludeLabels = this.requestModel?.excludeLabels
        beginDate = requestModel.createdStart
        endDate = requestModel.createdEnd

        // A null list yields null text, which the TextView shows as empty, so its watcher shows
        // the arrow.
        mBrandText?.text = requestModel.brands?.joinToString(",")
        mIncludeLabelText?.text = requestModel.labels?.joinToString(",")
        mExcludeLabelText?.text = requestModel.excludeLabels?.joinToString(",")
        // Only beginDate is checked, so an empty start hides the range even when endDate is set.
        if (StringUtil.isNotEmpty(beginDate)) {
            mCreateDateText?.text = "$beginDate~$endDate"
        } else {
            mCreateDateText?.text = ""
        }

        mMinPriceEdit?.setText(requestModel.salePriceMin)
        mMaxPriceEdit?.setText(requestModel.salePriceMax)
        mMinStockEdit?.setText(requestModel.stockQtyMin)
        mMaxStockEdit?.setText(requestModel.stockQtyMax)
        // An empty isEnabled selects both toggles, meaning no filter; "true" selects only enabled
        // and "false" only disabled.
        mEnableBtn?.isSelected =
            StringUtil.isEmpty(requestModel.isEnabled) || requestModel.isEnabled.equals("true")
        mUnableBtn?.isSelected =
            StringUtil.isEmpty(requestModel.isEnabled) || requestModel.isEnabled.equals("false")
    }

    override fun onClick(v: View) {
        when {
            // The JSON round trip makes a detached copy, so filling it with the current form
            // leaves requestModel untouched until a real commit.
            v === mSaveBtn -> {
                val recommendRequestSaveDialog = RecommendRequestSaveDialog(contentView.getContext())
                val jsonObject = JSON.parseObject(JSON.toJSONString(requestModel), RecommendGoodsRequestModel::class.java)
                fillRequestData(jsonObject)
                recommendRequestSaveDialog.show()
                recommendRequestSaveDialog.setData(jsonObject!!)
                // Whatever flag the save dialog sends, the listener is told "快捷保存".
                recommendRequestSaveDialog.callBack = object: OnCommitListener{
                    override fun onCommit(obj: Any?, flag: String?) {
                        onCommitListener?.onCommit(obj, "快捷保存")
                    }
                }
            }
            v === mBrandText -> {
                // Passes the current brands, or an empty list, as the preselection; the chosen
                // brands come back through setBrands.
                ChooseBrandActivity.startActivity(fragment!!, false, brands?:ArrayList())
            }
            v === mIncludeLabelText -> {
                doChooseLabels(REQUEST_CHOOSE_LABELS)
            }
            v === mExcludeLabelText -> {
                doChooseLabels(REQUEST_EXCLUDE_LABELS)
            }
            v === mCreateDateText -> {
                showDatePickerWindow()
            }
            // The close icons clear only this popup's fields; the model keeps its old values until
            // doCommit copies them over.
            v === mBrandCloseImg -> {
                mBrandText?.text = ""
                brands = null
            }
            v === mIncludeLabelCloseImg -> {
                mIncludeLabelText?.text = ""
                labels = null
            }
            v === mExcludeLabelCloseImg -> {
                mExcludeLabelText?.text = ""
                excludeLabels = null
            }
            v === mCreateDateCloseImg -> {
                mCreateDateText?.text = ""
                // Dates are cleared to empty strings rather than null, matching doReset.
                beginDate = ""
                endDate = ""
            }
            v === mResetBtn -> {
                doReset()
            }
            v === mCommitBtn -> {
                doCommit()
            }
            v === mEnableBtn -> {
                // Each toggle flips on its own; both can end up on or off, which fillRequestData
                // reads as no filter.
                mEnableBtn?.isSelected =!(mEnableBtn?.isSelected == true)
            }
            v === mUnableBtn -> {
                mUnableBtn?.isSelected =!(mUnableBtn?.isSelected == true)
            }
        }
    }

    private fun showDatePickerWindow() {
        // The picker opens on a 30-day range: from 29 days ago through today, both days included.
        val startTime: String = DateUtil.getNextDay(DateUtil.YMD, -29) //29天前
        val endTime: String = DateUtil.getNextDay(DateUtil.YMD, 0) //当日
        DFDateSelect.show(
            fragment?.fragmentManager!!,
            "选择商品创建日期",
            startTime, endTime, true, "重置", "确认",
            object : DFDateSelect.Callback {
                // The left "重置" button only restores the picker's initial dates; nothing here
                // changes beginDate or endDate.
                override fun leftClick(dfDateSelect: DFDateSelect): Boolean {
                    dfDateSelect.initDate()
                    return false
                }

                // Stores the picked strings as given and shows them as "start~end", the same
                // format bindData uses.
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    beginDate = startDateStr
                    endDate = endDateStr
                    mCreateDateText?.text = "$startDateStr~$endDateStr"
                    return true
                }
            })

    }

    /**
     * The request code chooses which list is preselected and later tells setLabels which list the
     * result replaces; the cast selects the Serializable putExtra overload.
     */
    private fun doChooseLabels(requestCode: Int) {
        val intent = Intent(fragment?.activity, ChooseLabelsActivity::class.java)
        intent.putExtra("selectedLabels", (if (requestCode == REQUEST_CHOOSE_LABELS) labels else excludeLabels) as Serializable?)
        fragment?.startActivityForResult(intent, requestCode)
    }

    private var brands: ArrayList<String>? = null
    private var labels: ArrayList<String>? = null
    private var excludeLabels: ArrayList<String>? = null
    private var beginDate: String? = null
    private var endDate: String? = null
    /**
     * Called by the host after the brand chooser returns; null clears both the field and the text.
     */
    fun setBrands(brands: ArrayList<String>?) {
        this.brands = brands
        mBrandText?.text = brands?.joinToString(",")
    }

    /**
     * Any code other than REQUEST_CHOOSE_LABELS, not just REQUEST_EXCLUDE_LABELS, updates the
     * exclude list.
     */
    fun setLabels(array: ArrayList<String>?, requestCode: Int) {
        if (requestCode == REQUEST_CHOOSE_LABELS) {
            labels = array
            mIncludeLabelText?.text = array?.joinToString(",")
        } else {
            excludeLabels = array
            mExcludeLabelText?.text = array?.joinToString(",")
        }
    }

    /**
     * Clears every field except the enable toggles, then commits at once, so reset also applies
     * the filter and closes the popup.
     */
    private fun doReset() {
        brands = null
        mBrandText?.text = ""

        labels = null
        mIncludeLabelText?.text = ""

        excludeLabels = null
        mExcludeLabelText?.text = ""

        beginDate = ""
        endDate = ""
        mCreateDateText?.text = ""

        mMinPriceEdit?.setText("")
        mMaxPriceEdit?.setText("")

        mMinStockEdit?.setText("")
        mMaxStockEdit?.setText("")

        doCommit()
    }

    /**
     * Fills the bound model in place; the listener is called only when a model was bound, but the
     * popup closes either way.
     */
    private fun doCommit() {
        fillRequestData(requestModel)
        requestModel?.let { onCommitListener?.onCommit(requestModel, "筛选")  }
        dismiss()
    }

    /**
     * Copies the form into the given model; empty price and stock fields are stored as empty
     * strings.
     */
    private fun fillRequestData(requestModel: RecommendGoodsRequestModel?) {
        requestModel?.brands = brands
        requestModel?.labels = labels
        requestModel?.excludeLabels = excludeLabels
        requestModel?.createdStart = beginDate
        requestModel?.createdEnd = endDate
        requestModel?.salePriceMin = mMinPriceEdit?.text.toString()
        requestModel?.salePriceMax = mMaxPriceEdit?.text.toString()
        requestModel?.stockQtyMin = mMinStockEdit?.text.toString()
        requestModel?.stockQtyMax = mMaxStockEdit?.text.toString()
        // Worked cases: only enabled selected gives "true", only disabled gives "false", and both
        // or neither give "" (no status filter).
        if (mEnableBtn?.isSelected == true && mUnableBtn?.isSelected == false) {
            requestModel?.isEnabled = "true"
        } else if (mEnableBtn?.isSelected == false && mUnableBtn?.isSelected == true) {
            requestModel?.isEnabled = "false"
        } else {
            requestModel?.isEnabled = ""
        }
    }

    companion object {
        /**
         * Request codes for the label chooser, telling include results from exclude results when
         * they come back.
         */
        const val REQUEST_CHOOSE_LABELS = 100
        const val REQUEST_EXCLUDE_LABELS = 101
    }
}
