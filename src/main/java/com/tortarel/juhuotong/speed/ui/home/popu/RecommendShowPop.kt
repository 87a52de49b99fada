/*
 * Shows a popup where the user picks which fields appear in a recommendation display, either for
 * goods or for customers depending on isGoodsType. When its views are set up it binds three flow
 * layouts, asks ProductPromotionApi for the field groups, and adds one selectable TextView per
 * item to the matching layout, with the item model kept in the view's tag. The selection is
 * tracked in three per-group lists plus mAllSelectTvArray, which the click listener, removeSelect
 * and doReset keep in step. Confirming sends the keys of each group's selected items, then
 * dismisses the popup and notifies onCommitListener.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.easypopu.BasePopup
import com.tortarel.JustErp.lib.style.view.FlowLayout.GFlowLayout
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.RecommendShowFieldModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R

/**
 * 推荐展示字段弹窗
 */
class RecommendShowPop(context: Context, isGoodsType: Boolean = true) :
    BasePopup<RecommendShowPop?>() {
    /**
     * Chooses between the goods groups (库存, 销量, 价格) and the customer groups (客户, 交易时间, 销量). It
     * also decides the titles, the type sent to the server and the map keys used on save.
     */
    var isGoodsType: Boolean
    /**
     * Shared click handler, built in init, attached to every item that is not a fixed label.
     */
    var listener: View.OnClickListener
    /**
     * Called with null and "" only after a successful save.
     */
    var onCommitListener: OnCommitListener? = null
    private var mFirstTitleTv: TextView? = null
    private var mSecondTitleTv: TextView? = null
    private var mThirdTitleTv: TextView? = null
    private var mFirstFlowLayout: GFlowLayout? = null
    private var mSecondFlowLayout: GFlowLayout? = null
    private var mThirdFlowLayout: GFlowLayout? = null
    /**
     * The first, second and third lists hold the selected views of the first, second and third
     * flow layouts. getGroupArray routes an item's type to one of them.
     */
    private val mFirstSelectTvArray = ArrayList<TextView>()
    private val mSecondSelectTvArray = ArrayList<TextView>()
    private val mThirdSelectTvArray = ArrayList<TextView>()
    /**
     * Selected views across all groups in the order they were selected. The MAX_SELECT_COUNT cap
     * uses it to evict the oldest eligible item, and doReset uses it to find what to clear.
     */
    private val mAllSelectTvArray = ArrayList<TextView>()
    override fun initAttributes() {
        //弹窗显示软键盘时，使用adjustPan模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Full-width content with wrapped height, shown over a background dimmed to 0.4.
        setContentView(
            R.layout.popu_recommend_show,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundDimEnable(true) //让PopupWindow弹窗有半透明的效果
        setDimValue(0.4f) //设置半透明的比例,范围为0~1，1为不透明，0为全透明
    }

    override fun initViews(view: View, popup: RecommendShowPop?) {
        // Only customer mode overwrites the section titles; goods mode keeps the titles from the
        // layout.
        if (!isGoodsType) {
            mFirstTitleTv = view.findViewById<View>(R.id.tv_title_first) as TextView?
            mSecondTitleTv = view.findViewById<View>(R.id.tv_title_second) as TextView?
            mThirdTitleTv = view.findViewById<View>(R.id.tv_title_third) as TextView?
            mFirstTitleTv?.text =
                """1、客户字段（「开单名称」「客户标签」默认选中且不可取消）"""
            mSecondTitleTv?.text = """2、上次交易时间（最多选1项）"""
            mThirdTitleTv?.text = """3、销售量/退货量（必选一项）"""
        }
        // The flow_stock, flow_days and flow_price ids are reused in customer mode for the 客户,
        // 交易时间 and 销量 groups.
        mFirstFlowLayout = view.findViewById<View>(R.id.flow_stock) as GFlowLayout?
        mSecondFlowLayout = view.findViewById<View>(R.id.flow_days) as GFlowLayout?
        mThirdFlowLayout = view.findViewById<View>(R.id.flow_price) as GFlowLayout?
        findViewById<View>(R.id.ensure_tv).setOnClickListener { doCommit() }
        findViewById<View>(R.id.reset_tv).setOnClickListener { doReset() }
        // The fetch starts only after the three layouts are bound, because initData dereferences
        // them with !!.
        getShowFields()
    }

    /**
     * 获取展示位的字段集合
     */
    private fun getShowFields() {
        (contentView.context as BaseActivity).showProgress()
        // "商品" or "客户" selects which groups the server returns, and the same value is sent back on
        // save. The context is cast to BaseActivity for the progress calls, so the popup must be
        // shown from one.
        ProductPromotionApi.getShowFields(
            if (isGoodsType) "商品" else "客户",
            object : OkHttpCallback<RecommendShowFieldModel>() {
                override fun onResponse(code: Int, response: RecommendShowFieldModel, id: Int) {
                    (contentView.context as BaseActivity).dismissProgress()
                    initData(response)
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    (contentView.context as BaseActivity).dismissProgress()
                    // On failure no items are added, so the popup stays open with empty layouts.
                    JhtDialog.showError(contentView.context as BaseActivity, errorMessage)
                }
            })
    }

    /**
     * 初始化数据
     */
    private fun initData(data: RecommendShowFieldModel) {
        // Each item gets its type before addItemText, because selection routing and the click
        // rules depend on it. Null groups are skipped. In goods mode stock, qty and price fill the
        // first, second and third layouts. In customer mode customer, trade time and qty fill
        // them.
        if (isGoodsType) {
            val stockFields = data.stockFields
            if (stockFields != null) {
                for (itemModel in stockFields) {
                    itemModel.type = "库存"
                    addItemText(itemModel, mFirstFlowLayout!!)
                }
            }
            val qtyFields = data.qtyFields
            if (qtyFields != null) {
                for (itemModel in qtyFields) {
                    itemModel.type = "销量"
                    addItemText(itemModel, mSecondFlowLayout!!)
                }
            }
            val priceFields = data.priceFields
            if (priceFields != null) {
                for (itemModel in priceFields) {
                    itemModel.type = "价格"
                    addItemText(itemModel, mThirdFlowLayout!!)
                }
            }
        } else {
            val customerFields = data.customerFields
            if (customerFields != null) {
                for (itemModel in customerFields) {
                    itemModel.type = "客户"
                    addItemText(itemModel, mFirstFlowLayout!!)
                }
            }
            val tradeTimeFields = data.tradeTimeFields
            if (tradeTimeFields != null) {
                for (itemModel in tradeTimeFields) {
                    itemModel.type = "交易时间"
                    addItemText(itemModel, mSecondFlowLayout!!)
                }
            }
            val qtyFields = data.qtyFields
            if (qtyFields != null) {
                for (itemModel in qtyFields) {
                    itemModel.type = "销量"
                    addItemText(itemModel, mThirdFlowLayout!!)
                }
            }
        }
        // Runs after every group has been added, so selections already sent by the server are
        // counted before a default is forced.
        ensureQtySelected()
    }

    /**
     * 保证“销量”类型中有一个默认选中项
     */
    private fun ensureQtySelected() {
        // If the server marked no 销量 item as selected, the first child of the qty layout is
        // selected. For example, in customer mode with unselected qty items A and B, A becomes
        // selected and joins mThirdSelectTvArray and mAllSelectTvArray. An empty layout, or a
        // first child that is not a TextView, leaves nothing selected.
        val selectArray = getGroupArray("销量")
        if (selectArray.isNotEmpty()) {
            return
        }
        val layout = if (isGoodsType) mSecondFlowLayout else mThirdFlowLayout
        if (layout != null && layout.childCount > 0) {
            val textView: TextView = layout.getChildAt(0) as? TextView ?: return
            textView.isSelected = true
            val itemModel = textView.tag as RecommendShowFieldModel.RecommendShowItemModel
            itemModel.isSelected = true
            selectArray.add(textView)
            mAllSelectTvArray.add(textView)
        }
    }

    private fun addItemText(
        itemModel: RecommendShowFieldModel.RecommendShowItemModel,
        parentLayout: ViewGroup
    ) {
        // The view is inflated without a parent and then added to the group's layout.
        val textView = LayoutInflater.from(contentView.context)
            .inflate(
                R.layout.appm_popu_item_order_filter_sort_multiple_choice_child,
                null
            ) as TextView
        parentLayout.addView(textView)
        textView.tag = itemModel
        textView.text = itemModel.name
        // Fixed labels are forced to selected whatever the server sent, and they never get the
        // click listener, so they cannot be deselected.
        if (isFixedView(textView)) {
            itemModel.isSelected = true
        }
        textView.isSelected = itemModel.isSelected
        // Pre-selected items are registered in layout order. No MAX_SELECT_COUNT check is made at
        // this point.
        if (itemModel.isSelected) {
            getGroupArray(itemModel.type).add(textView)
            mAllSelectTvArray.add(textView)
        }
        val padding = ViewUtil.dp2px(contentView.context, 10f)
        textView.setPadding(padding, 0, padding, 0)
        if (!isFixedView(textView)) {
            textView.setOnClickListener(listener)
        }
    }

    /**
     * 是否是固定选项
     */
    private fun isFixedView(tv: TextView): Boolean {
        // The check compares the displayed name text, so it depends on the server's names matching
        // these four labels exactly.
        val text = tv.text?.toString()
        return text == "本仓实际库存" || text == "销售价" || text == "开单名称" || text == "客户标签"
    }

    /**
     * 是否是“销量”
     */
    private fun isQtyView(tv: TextView): Boolean {
        // An untagged view or a tag of another type gives null from as?, which yields false.
        val itemModel = tv.tag as? RecommendShowFieldModel.RecommendShowItemModel
        return itemModel?.type == "销量"
    }

    /**
     * 销量 goes to the second list in goods mode and to the third in customer mode, matching where
     * initData placed it. A null or unknown type falls back to the first list.
     */
    private fun getGroupArray(type: String?): ArrayList<TextView> {
        if (type != null) {
            when (type) {
                "库存" -> {
                    return mFirstSelectTvArray
                }
                "销量" -> {
                    return if (isGoodsType) mSecondSelectTvArray else mThirdSelectTvArray
                }
                "价格" -> {
                    return mThirdSelectTvArray
                }
                "客户" -> {
                    return mFirstSelectTvArray
                }
                "交易时间" -> {
                    return mSecondSelectTvArray
                }
            }
        }
        return mFirstSelectTvArray
    }

    init {
        setContext(context)
        this.isGoodsType = isGoodsType
        listener = View.OnClickListener { view: View ->
            val tv = view as TextView
            val itemModel = tv.tag as RecommendShowFieldModel.RecommendShowItemModel
            //销量类型单选
            if (itemModel.type == "销量") {
                if (!tv.isSelected) {
                    val selectArray: ArrayList<TextView> = getGroupArray("销量")
                    for (selectTv in ArrayList(selectArray)) {
                        removeSelect(selectTv)
                    }
                    tv.isSelected = true
                    itemModel.isSelected = true
                    selectArray.add(tv)
                    mAllSelectTvArray.add(tv)
                }
                return@OnClickListener
            }

            //交易时间类型单选
            if (itemModel.type == "交易时间") {
                // 交易时间 allows at most one choice and, unlike 销量, clicking the selected item clears
                // it. Choosing a new item replaces the old one and then applies the cap.
                if (tv.isSelected) {
                    removeSelect(tv)
                } else {
                    val selectArray: ArrayList<TextView> = getGroupArray("交易时间")
                    for (selectTv in ArrayList(selectArray)) {
                        removeSelect(selectTv)
                    }
                    tv.isSelected = true
                    itemModel.isSelected = true
                    selectArray.add(tv)
                    mAllSelectTvArray.add(tv)
                    // When the total exceeds MAX_SELECT_COUNT, the oldest entry that is not the
                    // new item, not a fixed label and not 销量 is deselected. Example: 开单名称, 客户标签,
                    // one qty item, then A, B and C make 6, and adding D makes 7, so A is dropped
                    // to return to 6. If no entry qualifies, the total stays above the cap.
                    if (mAllSelectTvArray.size > MAX_SELECT_COUNT) {
                        var removeTv: TextView? = null
                        for (tempTv in mAllSelectTvArray) {
                            if (tempTv != tv && !isFixedView(tempTv) && !isQtyView(tempTv)) { //不是当次选中的item
                                removeTv = tempTv
                                break
                            }
                        }
                        if (removeTv != null) {
                            removeSelect(removeTv)
                        }
                    }
                }
                return@OnClickListener
            }

            //其他类型多选
            if (!tv.isSelected) {
                tv.isSelected = true
                itemModel.isSelected = true
                getGroupArray(itemModel.type).add(tv)
                mAllSelectTvArray.add(tv)
                if (mAllSelectTvArray.size > MAX_SELECT_COUNT) {
                    var removeTv: TextView? = null
                    for (tempTv in mAllSelectTvArray) {
                        if (tempTv != tv && !isFixedView(tempTv) && !isQtyView(tempTv)) { //不是当次选中的item
                            removeTv = tempTv
                            break
                        }
                    }
                    if (removeTv != null) {
                        removeSelect(removeTv)
                    }
                }
            } else {
                removeSelect(tv)
            }
        }
    }

    /**
     * Clears both the view and model flags and removes the view from all four lists. Removing from
     * a list that lacks the view does nothing, so callers need not know which group it belongs to.
     */
    private fun removeSelect(tv: TextView) {
        tv.isSelected = false
        val itemModel = tv.tag as RecommendShowFieldModel.RecommendShowItemModel
        itemModel.isSelected = false
        mAllSelectTvArray.remove(tv)
        mFirstSelectTvArray.remove(tv)
        mSecondSelectTvArray.remove(tv)
        mThirdSelectTvArray.remove(tv)
    }

    /**
     * 提交
     */
    private fun doCommit() {
        (contentView.context as BaseActivity).showProgress()
        // The payload is built from the selection lists, not from the model flags, with one list
        // of keys per group. An empty group is still sent as an empty list.
        val map = HashMap<String, ArrayList<String>>()
        // This key-to-list mapping mirrors the layout assignment in initData for each mode.
        addArrayToMap(map, mFirstSelectTvArray, if (isGoodsType) "stockFields" else "customerFields")
        addArrayToMap(
            map,
            mSecondSelectTvArray,
            if (isGoodsType) "qtyFields" else "tradeTimeFields"
        )
        addArrayToMap(map, mThirdSelectTvArray, if (isGoodsType) "priceFields" else "qtyFields")
        ProductPromotionApi.saveShowFields(
            if (isGoodsType) "商品" else "客户",
            map,
            object : OkHttpCallback<Any>() {
                override fun onResponse(code: Int, response: Any, id: Int) {
                    (contentView.context as BaseActivity).dismissProgress()
                    ToastUtil.getInstance().showToast("保存成功")
                    // On success the popup is dismissed before the listener is notified.
                    dismiss()
                    onCommitListener?.onCommit(null, "")
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    (contentView.context as BaseActivity).dismissProgress()
                    // On failure the popup stays open with its selections intact, so the user can
                    // retry.
                    JhtDialog.showError(contentView.context as BaseActivity, errorMessage)
                }
            })
    }

    private fun addArrayToMap(
        map: HashMap<String, ArrayList<String>>,
        selectTextArray: ArrayList<TextView>,
        fields: String
    ) {
        val array = ArrayList<String>()
        for (tv in selectTextArray) {
            val itemModel = tv.tag as RecommendShowFieldModel.RecommendShowItemModel
            // Items with a null key are skipped, so a group may send fewer keys than it has
            // selected views.
            if (itemModel.key != null) {
                array.add(itemModel.key!!)
            }
        }
        map[fields] = array
    }

    /**
     * 重置
     */
    private fun doReset() {
        // Views are gathered first and removed afterward, because removeSelect changes
        // mAllSelectTvArray and removing during the loop would disturb it. Fixed labels and the 销量
        // choice survive the reset. Nothing is saved until the user confirms.
        val removeArray = ArrayList<TextView>()
        for (tv in mAllSelectTvArray) {
            if (!isFixedView(tv) && !isQtyView(tv)) { //不是固定选项
                removeArray.add(tv)
            }
        }
        for (tv in removeArray) {
            removeSelect(tv)
        }
    }

    companion object {
        /**
         * The cap counts the whole of mAllSelectTvArray, including fixed labels and the 销量 choice,
         * even though those are never evicted.
         */
        private const val MAX_SELECT_COUNT = 6
    }
}
