/*
 * ImageView that can be tapped or dragged inside its parent and snaps to the nearer side edge when
 * released. ACTION_DOWN caches the parent's size and this view's left and right margins.
 * ACTION_MOVE uses them to clamp each new position, and ACTION_UP uses them to pick the snap
 * target. isDrag ties the three together: it decides whether events are consumed here or passed to
 * the default ImageView handling.
 */
package com.tortarel.juhuotong.speed.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewConfigurationCompat

import kotlin.math.sqrt

/**
 * 可使用点击和拖拽的ImageView
 */
class DragFloatButton : AppCompatImageView {

    //父容器
    private var mParentView: ViewGroup? = null

    //最新x，y轴坐标
    private var mLastX = 0
    private var mLastY = 0

    //左边距
    private var mMarginLeft = 0

    //右边距
    private var mMarginRight = 0

    /**
     * Parent size is captured on ACTION_DOWN and stays 0 until the first press, which makes
     * ACTION_MOVE skip dragging.
     */
    private var mParentHeight = 0
    private var mParentWidth = 0

    //是否移动
    private var isDrag = false

    //手指x、y轴真实坐标
    private var lastX = 0f
    /**
     * Raw screen coordinates of the last accepted move point, so each ACTION_MOVE shifts the view
     * by the delta since then.
     */
    private var lastY = 0f
    private val mSlop: Int

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val vc = ViewConfiguration.get(context)
        mSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX
        val rawY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                isDrag = false
                //通知父View不要拦截child的事件
                parent.requestDisallowInterceptTouchEvent(true)

                //手指第一次按下屏幕的初始坐标
                lastX = rawX
                lastY = rawY
                if (parent != null) {
                    // Layout params must be MarginLayoutParams or the cast throws; the margins
                    // bound horizontal travel only.
                    mParentView = parent as ViewGroup
                    //父布局的宽度
                    mParentWidth = mParentView!!.width
                    //父布局的高度
                    mParentHeight = mParentView!!.height
                    //左，右边距
                    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    mMarginLeft = layoutParams.leftMargin
                    mMarginRight = layoutParams.rightMargin
                }
            }
            MotionEvent.ACTION_MOVE -> {
                //父布局的宽度或高度小于0.2时不做处理
                if (mParentWidth < 0.2 || mParentHeight < 0.2) return super.onTouchEvent(event)
                //本次坐标减去上一次的坐标得到移动的距离
                val newX = rawX - lastX
                val newY = rawY - lastY
                //移动的距离不小于3才算是移动
                if (sqrt((newX * newX + newY * newY).toDouble()) < 3) {
                    return super.onTouchEvent(event)
                }
                //定义要移动的目标坐标
                var desX = x + newX
                var desY = y + newY
                isDrag = true
                //横向限制在左边距与（父布局宽度 - child的宽度 - 右边距）之间
                if (desX < mMarginLeft) {
                    desX = mMarginLeft.toFloat()
                } else if (desX > mParentWidth - width - mMarginRight) {
                    desX = (mParentWidth - width - mMarginRight).toFloat()
                }
                //纵向限制在父布局内
                if (desY < 0) {
                    desY = 0f
                } else if (desY > mParentHeight - height) {
                    desY = (mParentHeight - height).toFloat()
                }
                x = desX
                y = desY
                lastX = rawX
                lastY = rawY
            }
            MotionEvent.ACTION_UP -> {
                //拖拽结束时不保留按下状态
                isPressed = !isDrag
                if (isDrag) {
                    isDrag = false
                    //手指的x坐标和父容器宽度的二分之一做比较(区分出左右)
                    val parentWidth = mParentWidth
                    // Integer half width picks the side. With a 1080 px parent, releasing at rawX
                    // 600 animates x to 930 as above, otherwise to the left margin. The start
                    // value is clamped to the same bound.
                    ObjectAnimator.ofFloat(this, "x", *if (rawX > parentWidth / 2) {
                        //贴靠右侧，起点不超过右边界
                        val distance =
                            if (x > mParentWidth - width - mMarginRight) (mParentWidth - width - mMarginRight).toFloat() else x
                        floatArrayOf(
                            distance,
                            (mParentWidth - width - mMarginRight).toFloat()
                        )
                    } else {
                        floatArrayOf(
                            if (x < mMarginLeft) mMarginLeft.toFloat() else x,
                            mMarginLeft.toFloat()
                        )
                    }).apply {
                        interpolator = DecelerateInterpolator()
                        duration = 500
                        start()
                    }
                }
            }
        }
        // Events are consumed only while dragging; taps go to the default ImageView handling.
        return if (isDrag) {
            true
        } else super.onTouchEvent(event)
    }
}
