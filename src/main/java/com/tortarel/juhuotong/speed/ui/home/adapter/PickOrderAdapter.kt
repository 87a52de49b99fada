/*
 * Binds SkuCheckModel rows for a pick list and switches labels, quantities and button states
 * between two modes: when the settings' yanhuoTypeEnum is NONE, progress comes from isSelected and
 * check_show_modify_qty, and otherwise from allocated_qty measured against checkedQty. convert
 * runs bindData, then setViewStatus, then setListener for each row. notifyItemView repaints only
 * the buttons, the flag and the quantity color of a row that is on screen, without a full rebind.
 * Settings, sort order, order type and the highlighted position are adapter fields set by the
 * caller, and most setters do not refresh rows that are already bound.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.AutofitTextView
import com.tortarel.JustErp.lib.style.view.LongTouchListener
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.PeidanSortEnum
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel

class PickOrderAdapter :
    BaseQuickAdapter<SkuCheckModel, BaseViewHolder>(R.layout.item_pick_order) {
    /**
     * Attached to the add and delete buttons in setListener; while it is null,
     * setOnTouchListener(null) leaves those buttons without a touch listener.
     */
    private var mLongTouchListener: LongTouchListener? = null

    private var mSettingModel: PickOrderSettingModel? = null
    /**
     * Used when no settings are set or when the settings carry a null sortEnum.
     */
    private var mSortEnum: PeidanSortEnum = PeidanSortEnum.SORT_BY_BIN
    private var pickOrderTypeEnum: PickOrderTypeEnum = PickOrderTypeEnum.SALE_ORDER
    /**
     * Row painted with the highlight color in setViewStatus; the starting -1 matches no row at
     * position 0 or above.
     */
    private var curPickPosition:Int = -1
    fun setHandleTypeEnum(handleTypeEnum: PickOrderTypeEnum) {
        pickOrderTypeEnum = handleTypeEnum
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // When mSettingModel is null, the comparison is false, so the allocated-end test decides;
        // a finished row gets view type 1.
        val isAllocatedEnd = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
            item?.isSelected == true
        } else {
            isItemAllocatedEnd(item)
        }
        return if (isAllocatedEnd) 1 else 0
    }

    override fun convert(helper: BaseViewHolder, item: SkuCheckModel) {
        bindData(helper, item)
        setViewStatus(helper, item)
        setListener(helper)
    }

    private fun bindData(helper: BaseViewHolder, item: SkuCheckModel) {
        val tvQty = helper.getView<AutofitTextView>(R.id.tv_qty).apply {
            setMaxTextSize(20f)
            setMinTextSize(14)
            setSizeToFit(true)
            maxLines = 1
        }
        helper.getView<AutofitTextView>(R.id.tv_check_qty).apply {
            setMaxTextSize(20f)
            setMinTextSize(14)
            setSizeToFit(true)
            maxLines = 1
        }
        (mContext as BaseActivity).gotoShowImgActUrl(item.pic, helper.getView(R.id.iv_goods))
        with(helper) {
            setText(R.id.tv_i_id, item.iId + "(" + item.skuId + ")")
            // Stock text longer than 6 characters is cut to its first 5 plus "...", e.g. "1234567"
            // shows "12345..."; a 6-character stock shows whole.
            setText(R.id.tv_stock, if ((item.stock?.length ?: 0) > 6) item.stock.subSequence(0, 5).toString() + "..." else item.stock)
            // Sale orders show qty; any other order type shows rQty.
            setText(R.id.tv_qty, if (pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) item.qty else item.rQty)
            setText(R.id.tv_bin, if (TextUtil.isEmpty(item.bin)) "-" else item.bin)
            setTextColor(
                R.id.tv_bin, Color.parseColor(
                    if (TextUtil.isEmpty(item.bin)) "#7C8598" else "#507CF7"
                )
            )
            if (StringUtil.isEmpty(item.remark)) {
                setText(R.id.tv_spec, item.propertiesValue)
            } else if (item.remark.startsWith("原商品")) {
                setText(R.id.tv_spec, item.propertiesValue + "(" + item.remark + ")")
                StringUtil.setSignedTxtSpan(helper.getView<TextView>(R.id.tv_spec), 0, Color.parseColor("#FF5F5F"), 0, "(" + item.remark + ")")
            } else setText(R.id.tv_spec, item.propertiesValue)
            // The quantity source follows the mode, and a blank value shows "0".
            setText(R.id.tv_check_qty, if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) getInitQty(item.check_show_modify_qty) else getInitQty(item.allocated_qty))
            // The combine text is set even when the layout is hidden, so a missing showCombineIId
            // yields "null " in the hidden view.
            setVisible(R.id.layout_combine, StringUtil.isNotEmpty(item.showCombineIId))
            setText(
                R.id.tv_combine,
                "${item.showCombineIId} ${item.showCombinePropertiesValue ?: ""}"
            )
            //商品数量乘以单位
            if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                setVisible(R.id.layout_unit, true)
                // Shows the result of CurrencyUtil.multiplyBigDecimal on perUnit and qty, or "-"
                // when perUnit is null.
                setText(
                    R.id.tv_total_unit,
                    if (item.perUnit != null)
                        CurrencyUtil.multiplyBigDecimal(item.perUnit, item.qty)
                    else "-"
                )
            }
            setVisible(R.id.tag_combine,item.isCombine)
        }
    }

    private fun setSaleAndTransferOrderInitData(helper: BaseViewHolder, item: SkuCheckModel) {
        with(helper) {
            setText(
                R.id.tv_mark_pick,
                if (pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) "标记已配" else "标记已拣 "
            )
            setText(
                R.id.tv_mark_un_pick,
                if (pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) "标记未配" else "标记未拣 "
            )
            // Labels differ between sale orders and other order types; the quantity-type label
            // also depends on the mode for sale orders.
            setText(R.id.tv_original_qty_tip, if (pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) "待发数" else "申请数")
            if (pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER)
                setText(R.id.tv_qty_type, if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) "配货数" else "验货数")
            else setText(R.id.tv_qty_type, "拣货数")
            // Needs all three: the config flag, a non-combined item and a sale order.
            setVisible(
                R.id.btn_change_sku,
                UserConfigManager.getEnablePickChangeSku() && !item.isCombine && pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER
            )
            // Puts the lock drawable on the right of change_code_tv only when getVersionIsSupper()
            // is false.
            if (!UserConfigManager.getVersionIsSupper()) {
                val changeCodeTv = helper.getView<TextView>(R.id.change_code_tv)
                ViewUtil.setRightBtnImg(
                    changeCodeTv,
                    changeCodeTv.context.resources.getDrawable(R.drawable.icon_lock),
                    0,0,14,14
                )
            }
        }
    }

    private fun setViewStatus(helper: BaseViewHolder, item: SkuCheckModel) {
        setSaleAndTransferOrderInitData(helper,item)
        // Under SORT_BY_IID the divider appears only on the first row of each run of equal iId,
        // e.g. iIds A, A, B show it on rows 0 and 2; other sorts always show it.
        val showLine = if (mSortEnum == PeidanSortEnum.SORT_BY_IID && helper.bindingAdapterPosition > 0) {
            val lastItem = getItem(helper.bindingAdapterPosition - 1)
            lastItem?.iId != item.iId
        } else true
        helper.setVisible(R.id.view_dec, showLine)
        // needShowFlag makes the two mark buttons exclusive: exactly one is visible.
        helper.setVisible(R.id.btn_mark_picked, !needShowFlag(item))
        helper.setVisible(R.id.btn_mark_un_picked, needShowFlag(item))

        val isGaima = if (StringUtil.isEmpty(item.remark)) false
        else item.remark.startsWith("原商品")
        helper.setVisible(R.id.icon_gaima, isGaima)

        //选中高亮
        helper.setBackgroundColor(
            R.id.layout_content_pick,
            Color.parseColor(if (helper.bindingAdapterPosition == curPickPosition) "#FFEA79" else "#ffffff")
        )
        val checkQtyText = helper.getView<TextView>(R.id.tv_check_qty)
        setCheckQtyTextColor(checkQtyText, item)
        val iidText = helper.getView<TextView>(R.id.tv_i_id)
        val pickedTvText = helper.getView<TextView>(R.id.tag_picked)
        showPickedFlag(pickedTvText, item)
        if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
            // In NONE mode, delete dims only at a zero quantity, and add stays fully active.
            helper.setAlpha(R.id.btn_del, if (StringUtil.toInt(item.check_show_modify_qty) != 0) 1f else 0.4f)
            helper.setAlpha(R.id.btn_add, 1f)
        } else {
            // Delete dims at zero allocated or under force scan; add dims once allocated reaches
            // checkedQty or under force scan, e.g. allocated 3 with checkedQty 3 gives 0.4.
            helper.setAlpha(R.id.btn_del, if (StringUtil.toInt(item.allocated_qty) != 0 && !isForceScanMode()) 1f else 0.4f)
            helper.setAlpha(R.id.btn_add, if (StringUtil.toInt(item.allocated_qty) < item.checkedQty && !isForceScanMode()) 1f else 0.4f)
        }
        // The same stock-based background tier colors layout_connect, btn_add and btn_del, so the
        // three always match.
        ViewUtil.setRadius(
            mContext, helper.getView(R.id.layout_connect), getStockBgColor(
                StringUtil.toInt(
                    item.stock
                ), item.checkedQty
            ), 2
        )
        helper.setBackgroundColor(
            R.id.btn_add,
            getStockBgColor(StringUtil.toInt(item.stock), item.checkedQty)
        )
        helper.setBackgroundColor(
            R.id.btn_del,
            getStockBgColor(StringUtil.toInt(item.stock), item.checkedQty)
        )
        ViewUtil.setRadius(
            mContext,
            helper.getView(R.id.view_flag),
            getStockColor(StringUtil.toInt(item.stock), item.checkedQty),
            3, 3, 0, 0
        )
        // The flag is visible only when stock is below checkedQty, e.g. stock 2 and checkedQty 5
        // give -3, which shows it.
        helper.setVisible(R.id.view_flag, StringUtil.toInt(item.stock) - item.checkedQty < 0)
        helper.setTextColor(
            R.id.tv_stock,
            getStockColor(StringUtil.toInt(item.stock), item.checkedQty)
        )
    }

    private fun setListener(helper: BaseViewHolder) {
        helper.addOnClickListener(R.id.iv_swipe)
        helper.addOnClickListener(R.id.tv_check_qty)
        helper.addOnClickListener(R.id.btn_del)
        helper.addOnClickListener(R.id.btn_add)
        helper.addOnClickListener(R.id.btn_mark_picked)
        helper.addOnClickListener(R.id.btn_mark_un_picked)
        helper.addOnClickListener(R.id.btn_change_sku)
        // The tags hold the position at bind time, and they are not updated if rows move without a
        // rebind.
        helper.setTag(R.id.btn_add, helper.bindingAdapterPosition)
        helper.setTag(R.id.btn_del, helper.bindingAdapterPosition)

        helper.getView<View>(R.id.btn_add).setOnTouchListener(mLongTouchListener)
        helper.getView<View>(R.id.btn_del).setOnTouchListener(mLongTouchListener)
    }

    /**
     * Three tiers: stock at or below 0, stock positive but under qty (e.g. stock 3, qty 5), and
     * stock covering qty.
     */
    private fun getStockColor(stock: Int, qty: Int): Int {
        return if (stock <= 0) Color.parseColor("#FF5F5F") else Color.parseColor(if (stock < qty) "#F6A300" else "#262A2E")
    }

    private fun getStockBgColor(stock: Int, qty: Int): Int {
        return if (stock <= 0) Color.parseColor("#FFEFEF") else Color.parseColor(if (stock < qty) "#FFF7DB" else "#F9F9F9")
    }

    /**
     * With notify false, rows already bound keep their old look until they are bound again.
     */
    fun setSettingModel(settingModel: PickOrderSettingModel, notify: Boolean) {
        mSettingModel = settingModel
        mSortEnum = settingModel.sortEnum ?: PeidanSortEnum.SORT_BY_BIN
        if (notify) notifyDataSetChanged()
    }

    /**
     * Null or empty text becomes "0".
     */
    private fun getInitQty(qtyText: String?): String? {
        return if (!TextUtil.isEmpty(qtyText)) qtyText else "0"
    }

    /**
     * Requires allocated_qty to be at least checkedQty and nonzero, so 0 allocated against
     * checkedQty 0 is not finished; a null item throws here.
     */
    private fun isItemAllocatedEnd(item: SkuCheckModel?): Boolean =
        (StringUtil.toInt(item?.allocated_qty) >= item!!.checkedQty && StringUtil.toInt(item.allocated_qty) != 0)

    /**
     * Rows that have no on-screen views return early, before any state changes.
     */
    fun notifyItemView(position: Int) {
        val item = getItem(position)
        val addBtn = getViewByPosition(position, R.id.btn_add)
        val delBtn = getViewByPosition(position, R.id.btn_del)
        if (addBtn == null || delBtn == null) return
        // In NONE mode the add button stays fully active. Otherwise it is dimmed once the row is
        // allocated-end, and before that only while force-scan mode is set.
        addBtn.alpha = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) 1f else if (!isItemAllocatedEnd(item)) (if (mSettingModel?.isForceScanMode == true) 0.4f else 1f) else 0.4f
        // Like the add button, delete dims for force scan only outside NONE mode, which matches
        // isForceScanMode.
        delBtn.alpha = if (!isZeroCheckQty(item)) {
            if (mSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE && mSettingModel?.isForceScanMode == true) 0.4f else 1f
        } else 0.4f
        // These lookups cast directly and rely on the row views found for the add and delete
        // buttons.
        val flagText = getViewByPosition(position, R.id.tag_picked) as TextView
        showPickedFlag(flagText, item)
        val checkQtyText = getViewByPosition(position, R.id.tv_check_qty) as TextView
        setCheckQtyTextColor(checkQtyText, item)
        showMarkPickBtn(position, item)
    }

    private fun setCheckQtyTextColor(checkQtyText: TextView, item: SkuCheckModel?) {
        checkQtyText.setTextColor(Color.parseColor(if (isZeroCheckQty(item)) "#A7B4CC" else "#262A2E"))
    }

    /**
     * The zero test reads the quantity field of the current mode, and a null item or null text
     * counts through StringUtil.toInt.
     */
    private fun isZeroCheckQty(item: SkuCheckModel?): Boolean {
        return if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) StringUtil.toInt(item?.check_show_modify_qty) == 0
        else StringUtil.toInt(item?.allocated_qty) == 0
    }

    /**
     * With no settings, null != NONE holds but null == true fails, so the result is false.
     */
    fun isForceScanMode(): Boolean {
        return (mSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE && mSettingModel?.isForceScanMode == true)
    }

    /**
     * GONE, not INVISIBLE, so the tag takes no space when hidden; the label depends on the order
     * type.
     */
    fun showPickedFlag(pickedTgTv: TextView, item: SkuCheckModel?) {
        if (needShowFlag(item)) {
            pickedTgTv.text = if (pickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) "已配" else "已拣"
            pickedTgTv.visibility = View.VISIBLE
        } else pickedTgTv.visibility = View.GONE
    }

    /**
     * Applies the same visibility rule as setViewStatus, for in-place updates from notifyItemView.
     */
    private fun showMarkPickBtn(position: Int, item: SkuCheckModel?) {
        val markPickedTv = getViewByPosition(position, R.id.btn_mark_picked) as View
        val markUnPickedTv = getViewByPosition(position, R.id.btn_mark_un_picked) as View
        markPickedTv.visibility = if (needShowFlag(item)) View.GONE else View.VISIBLE
        markUnPickedTv.visibility = if (needShowFlag(item)) View.VISIBLE else View.GONE
    }

    /**
     * A null item counts as not finished in NONE mode; without settings the allocated-end test
     * applies.
     */
    fun needShowFlag(item: SkuCheckModel?): Boolean =
        if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) item?.isSelected
            ?: false else isItemAllocatedEnd(item)

    fun setLongTouchListener(longTouchListener: LongTouchListener?) {
        mLongTouchListener = longTouchListener
    }

    /**
     * Does not refresh any row; the highlight moves only when the affected rows are bound again.
     */
    fun setCurPickPosition(position: Int) {
        this.curPickPosition = position
    }
}
