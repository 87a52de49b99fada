/*
 * Draws a row of equal-width text tabs as one bordered segmented control and reports which tab is
 * chosen. The constructor reads colours, text sizes, corner radius and bold mode from XML
 * attributes and builds six paints once: a selected and an unselected paint each for the outline,
 * the fill and the text. onDraw splits the measured width evenly among the tabs and stores that
 * width for onTouchEvent, painting the tab at the selected index with the selected paints. A
 * release over another tab, or a call to setCurrentTab, changes the index, notifies the listener
 * and schedules a redraw.
 */
package com.tortarel.jht.midappfeaturesmodule.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.midappfeaturesmodule.R

class SegmentTabLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Bold mode values: NONE (0) keeps both text paints regular, BOTH (1) bolds both, and SELECT
     * (2) bolds only the selected text; any other value behaves like NONE.
     */
    private var NONE = 0//选中字体不加粗
    private var mHeight = 0
    private var mWidth = 0
    /**
     * Outline stroke width; onDraw insets the fill paths by this amount and the outline paths by
     * half of it.
     */
    private var mStockWidth = 1.dp2px()
    /**
     * Selected tab position; it is 0 until changed by a release on another tab or by
     * setCurrentTab.
     */
    private var mIndex = 0
    private var mListener: OnTabSelectListener? = null
    private var mTabList: ArrayList<String>
    /**
     * Set only in onDraw, so it stays 0 until the first draw with tabs, yet onTouchEvent divides
     * by it.
     */
    private var mItemWidth = 0//每个tab的宽度

    //背景框线颜色
    private var mBgSelectColor = Color.BLACK
    private var mBgUnSelectColor = Color.BLACK
    //下面色块颜色
    private var mSegmentSelectColor = Color.BLACK
    private var mSegmentUnSelectColor = Color.BLACK
    //字体颜色
    private var mTextSelectColor = Color.BLACK
    private var mTextUnSelectColor = Color.BLACK
    //字体大小
    private var mTextSelectTextSize = 14.dp2px()
    private var mTextUnSelectTextSize = 14.dp2px()
    //圆角
    private var mRadius = 2.dp2px()
    //粗体字
    private val BOTH = 1//选中和未选中字体都加粗
    private val SELECT = 2//仅选中字体加粗
    private var mSelectBoldType = NONE
    //画笔管理
    private val mBgSelectPaint = Paint()
    private val mBgUnSelectPaint = Paint()
    private val mSegmentSelectPaint = Paint()
    private val mSegmentUnSelectPaint = Paint()
    private val mTextSelectPaint = Paint()
    private val mTextUnSelectPaint = Paint()

    /**
     * Called once from init after the attributes are read, so the paints take those colours and
     * sizes; nothing here rebuilds them later.
     */
    private fun initPaint() {
        initBgSelectPaint()
        initBgUnSelectPaint()
        initSegmentSelectPaint()
        initSegmentUnSelectPaint()
        initTextSelectPaint()
        initTextUnSelectPaint()
    }

    //初始化背景画笔
    private fun initBgSelectPaint() {
        mBgSelectPaint.apply {
            isDither = true
            isAntiAlias = true
            color = mBgSelectColor
            style = Paint.Style.STROKE
            strokeWidth = mStockWidth.toFloat()
        }
    }

    private fun initBgUnSelectPaint() {
        mBgUnSelectPaint.apply {
            isDither = true
            isAntiAlias = true
            color = mBgUnSelectColor
            style = Paint.Style.STROKE
            strokeWidth = mStockWidth.toFloat()
        }
    }

    private fun initSegmentSelectPaint() {
        mSegmentSelectPaint.apply {
            isDither = true
            isAntiAlias = true
            color = mSegmentSelectColor
            style = Paint.Style.FILL
        }
    }

    private fun initSegmentUnSelectPaint() {
        mSegmentUnSelectPaint.apply {
            isDither = true
            isAntiAlias = true
            color = mSegmentUnSelectColor
            style = Paint.Style.FILL
        }
    }

    private fun initTextSelectPaint() {
        mTextSelectPaint.apply {
            isDither = true
            isAntiAlias = true
            color = mTextSelectColor
            textSize = mTextSelectTextSize.toFloat()
            if (BOTH == mSelectBoldType || SELECT == mSelectBoldType) isFakeBoldText = true
        }
    }

    private fun initTextUnSelectPaint() {
        mTextUnSelectPaint.apply {
            isDither = true
            isAntiAlias = true
            color = mTextUnSelectColor
            textSize = mTextUnSelectTextSize.toFloat()
            if (BOTH == mSelectBoldType) isFakeBoldText = true
        }
    }

    /**
     * Copies the titles into the internal list, so later changes to the caller's list are not
     * seen; the selected index is left unchanged.
     */
    fun setTabData(title: ArrayList<String>) {
        mTabList.clear()
        mTabList.addAll(title)
        postInvalidate()
    }

    /**
     * Notifies the listener even when the index does not change, unlike a release on the current
     * tab.
     */
    fun setCurrentTab(index: Int) {
        mIndex = index
        mListener?.onTabSelect(index)
        postInvalidate()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        mListener = listener
    }

    init {
        // Defaults apply when an attribute is absent; for example, the radius becomes 5dp even
        // though the field starts at 2dp.
        @SuppressLint("Recycle") val array = context.obtainStyledAttributes(attrs, R.styleable.SegmentTabLayout)
        mBgSelectColor = array.getColor(R.styleable.SegmentTabLayout_jstl_bg_select_color, Color.RED)
        mBgUnSelectColor = array.getColor(R.styleable.SegmentTabLayout_jstl_bg_unselect_color, Color.BLACK)
        mSegmentSelectColor = array.getColor(R.styleable.SegmentTabLayout_jstl_segment_select_color, Color.GREEN)
        mSegmentUnSelectColor = array.getColor(R.styleable.SegmentTabLayout_jstl_segment_unselect_color, Color.YELLOW)
        mTextSelectColor = array.getColor(R.styleable.SegmentTabLayout_jstl_text_selected_color, Color.RED)
        mTextUnSelectColor = array.getColor(R.styleable.SegmentTabLayout_jstl_text_unselected_color, Color.BLACK)
        mTextSelectTextSize = array.getDimension(R.styleable.SegmentTabLayout_jstl_text_select_size, 14.dp2px().toFloat()).toInt()
        mTextUnSelectTextSize = array.getDimension(R.styleable.SegmentTabLayout_jstl_text_unselect_size, 14.dp2px().toFloat()).toInt()
        mRadius = array.getDimension(R.styleable.SegmentTabLayout_jstl_radius, 5.dp2px().toFloat()).toInt()
        mSelectBoldType = array.getInt(R.styleable.SegmentTabLayout_jstl_text_select_bold_type, NONE)
        array.recycle()
        initPaint()
        // The list is created after the paints, since initPaint does not use it.
        mTabList = ArrayList()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for every action keeps the gesture coming to this view so that the
        // release arrives; only ACTION_UP does any work.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_UP -> {
                // The tab index comes from the release x; for example, with 100px tabs, x = 250
                // gives 2.
                val index = (event.x / mItemWidth).toInt()
                // Releasing on the tab that is already selected hands the event to the default
                // View handling and skips the listener.
                if (mIndex == index) return super.onTouchEvent(event)
                mIndex = index
                mListener?.onTabSelect(index)
                postInvalidate()
            }
            else -> {
            }
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the spec sizes as the view size whatever their mode, so the width and height the
        // parent offers are taken directly.
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        this.setMeasuredDimension(mWidth, mHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tabList = mTabList
        if (tabList.isEmpty()) return
        // Tab width is computed on every draw with tabs, so it follows changes to the size
        // or tab count. For example, 300px and 3 tabs give 100px each.
        mItemWidth = mWidth / tabList.size
        // Half the stroke width: a stroke is centred on its path, so outline paths sit this far
        // inside the edges to keep the whole stroke visible.
        val offs = mStockWidth / 2f
        //绘制背景和片段
        for (i in tabList.indices) {
            val backgroundSelectPaint: Paint = if (mIndex == i) mBgSelectPaint else mBgUnSelectPaint
            val segmentPaint: Paint = if (mIndex == i) mSegmentSelectPaint else mSegmentUnSelectPaint
            val textPaint: Paint = if (mIndex == i) mTextSelectPaint else mTextUnSelectPaint
            // The first tab gets rounded corners on the left and the last tab on the right; with a
            // single tab only the first branch runs, because when takes the first match.
            when (i) {
                0 -> {
                    // The outline runs from the tab's right edge along the top, round the top-left
                    // and bottom-left corners, and back along the bottom, leaving the right side
                    // open for the separator.
                    val bgPath = Path()
                    bgPath.moveTo(mItemWidth.toFloat(), offs)
                    bgPath.lineTo(mRadius.toFloat(), offs)
                    // The arc starts at 270° (the top) and sweeps -90° counter-clockwise to the
                    // left side; the next arc starts at 180° and sweeps on to the bottom.
                    bgPath.arcTo(RectF(offs, offs, (mRadius * 2).toFloat(), (mRadius * 2).toFloat()), 270f, -90f)
                    bgPath.lineTo(offs, (mHeight - mRadius).toFloat())
                    bgPath.arcTo(RectF(offs, (mHeight - mRadius * 2).toFloat(), (mRadius * 2).toFloat(), mHeight - offs), 180f, -90f)
                    bgPath.lineTo(mItemWidth.toFloat(), mHeight - offs)
                    canvas?.drawPath(bgPath, backgroundSelectPaint)

                    // The fill shape repeats the outline inset by the full stroke width and is
                    // closed, so the fill sits inside the border.
                    bgPath.reset()
                    bgPath.moveTo(mItemWidth.toFloat(), mStockWidth.toFloat())
                    bgPath.lineTo(mRadius.toFloat(), mStockWidth.toFloat())
                    bgPath.arcTo(RectF(mStockWidth.toFloat(), mStockWidth.toFloat(), (mRadius * 2).toFloat(), (mRadius * 2).toFloat()), 270f, -90f)
                    bgPath.lineTo(mStockWidth.toFloat(), (mHeight - mRadius).toFloat())
                    bgPath.arcTo(RectF(mStockWidth.toFloat(), (mHeight - mRadius * 2).toFloat(), (mRadius * 2).toFloat(), mHeight.toFloat() - mStockWidth), 180f, -90f)
                    bgPath.lineTo(mItemWidth.toFloat(), mHeight.toFloat() - mStockWidth)
                    bgPath.close()
                    canvas?.drawPath(bgPath, segmentPaint)
                }
                tabList.size - 1 -> {
                    val left = i * mItemWidth
                    val bgPath = Path()
                    // Mirror of the first tab: open on the left and rounded at top-right and
                    // bottom-right, with arcs sweeping +90° from 270° and from 0°.
                    bgPath.moveTo(left.toFloat(), offs)
                    bgPath.lineTo((mItemWidth + left - mRadius).toFloat(), offs)
                    bgPath.arcTo(RectF((left + mItemWidth - mRadius * 2).toFloat(), offs, mItemWidth + left - offs, mRadius * 2 + offs), 270f, 90f)
                    bgPath.lineTo(mItemWidth + left - offs, (mHeight - mRadius).toFloat())
                    bgPath.arcTo(RectF((left + mItemWidth - mRadius * 2).toFloat(), (mHeight - mRadius * 2).toFloat(), mItemWidth + left - offs, mHeight - offs), 0f, 90f)
                    bgPath.lineTo(left.toFloat(), mHeight - offs)
                    canvas?.drawPath(bgPath, backgroundSelectPaint)
                    //segment
                    bgPath.reset()
                    bgPath.moveTo(left.toFloat(), mStockWidth.toFloat())
                    bgPath.lineTo((mItemWidth + left - mRadius).toFloat(), mStockWidth.toFloat())
                    bgPath.arcTo(RectF((left + mItemWidth - mRadius * 2).toFloat(), mStockWidth.toFloat(), (mItemWidth + left - mStockWidth).toFloat(), (mStockWidth + mRadius * 2).toFloat()), 270f, 90f)
                    bgPath.lineTo((mItemWidth + left - mStockWidth).toFloat(), (mHeight - mRadius).toFloat())
                    bgPath.arcTo(RectF((left + mItemWidth - mRadius * 2).toFloat(), (mHeight - mRadius * 2).toFloat(), (left + mItemWidth - mStockWidth).toFloat(), (mHeight - mStockWidth).toFloat()), 0f, 90f)
                    bgPath.lineTo(left.toFloat(), (mHeight - mStockWidth).toFloat())
                    bgPath.close()
                    canvas?.drawPath(bgPath, segmentPaint)
                }
                else -> {
                    val left = i * mItemWidth
                    val path = Path()
                    // Middle tabs draw only their top and bottom edges; their vertical sides come
                    // from the separator loop.
                    path.moveTo(left.toFloat(), offs)
                    path.lineTo((mItemWidth + left).toFloat(), offs)
                    path.moveTo((mItemWidth + left).toFloat(), mHeight - offs)
                    path.lineTo(left.toFloat(), mHeight - offs)
                    canvas?.drawPath(path, backgroundSelectPaint)
                    //segment
                    path.reset()
                    path.moveTo(left.toFloat(), mStockWidth.toFloat())
                    path.lineTo((mItemWidth + left).toFloat(), mStockWidth.toFloat())
                    path.lineTo((left + mItemWidth).toFloat(), (mHeight - mStockWidth).toFloat())
                    path.lineTo(left.toFloat(), (mHeight - mStockWidth).toFloat())
                    path.close()
                    canvas?.drawPath(path, segmentPaint)
                }
            }
            // Baseline that centres the font's full height on the view's middle; for example, with
            // top -20, bottom 5 and height 60 it is 30 + 12.5 - 5 = 37.5.
            val offset = mHeight / 2 + ((textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2 - textPaint.fontMetrics.bottom)
            val rect = Rect()
            val text = tabList[i]
            textPaint.getTextBounds(text, 0, text.length, rect)
            // Centres the measured text bounds across the tab, using integer halves of the tab and
            // text widths.
            canvas?.drawText(text, (mItemWidth * i) + (mItemWidth / 2 - rect.width() / 2).toFloat(), offset, textPaint)
        }
        //绘制分隔符
        for (i in 0 until tabList.size - 1) {
            // A separator takes the selected outline colour when it borders the selected tab; for
            // example, with mIndex 1 both separator 0 (its left side) and separator 1 (its right
            // side) use it.
            val linePaint: Paint = if (mIndex == i || mIndex - 1 == i) mBgSelectPaint else mBgUnSelectPaint
            // Shifted left by half the stroke so it lines up with the open end of the tab
            // outlines.
            val left = mItemWidth * (i + 1) - offs
            val path = Path()
            path.moveTo(left, offs)
            path.lineTo(left, mHeight - offs)
            canvas?.drawPath(path, linePaint)
        }
    }

    interface OnTabSelectListener {
        fun onTabSelect(position: Int)
    }
}
