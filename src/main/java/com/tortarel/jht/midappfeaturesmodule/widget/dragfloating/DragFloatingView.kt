/*
 * Floating RelativeLayout that the user can drag inside its parent and that slides to the nearest
 * side when released, while taps still reach its children. A subclass supplies the layout and
 * wires its clicks in initView, which the base constructor calls once. A gesture starts in
 * onInterceptTouchEvent, which takes over the touch from the children once the finger has moved 3
 * pixels. onTouchEvent then moves the view within the parent's bounds and side margins, and on
 * release animates it to the left or right edge. The parent's size and the margins are read on
 * every ACTION_DOWN, so layout changes take effect with the next gesture.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.dragfloating

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.math.sqrt

/**
 * 可拖动的漂浮组件
 *
 */
abstract class DragFloatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Parent size and margins are captured at each ACTION_DOWN; lastX/lastY hold the raw screen
     * point from which the next move is measured.
     */
    private var mParentView: ViewGroup? = null
    private var lastX = 0f
    private var lastY = 0f
    private var isDrag = false //判断滑动的时候标识

    /**
     * cd is declared above the init block so that its lazy delegate already exists when initView
     * runs during construction.
     */
    protected val cd by lazy {
        CompositeDisposable()
    }

    private var mParentWidth = 0 //父布局宽
    private var mParentHeight = 0 //父布局高
    private var mMarginLeft = 0 //左边距
    private var mMarginRight = 0 //右边距

    private var callback: Callback ?= null

    /**
     * initView runs inside the base constructor, before any subclass field is set. layoutId works
     * here only because subclasses return a constant from a getter rather than storing it in a
     * field.
     */
    init {
        initView(LayoutInflater.from(context).inflate(layoutId, this))
    }

    @get:LayoutRes
    abstract val layoutId: Int

    abstract fun initView(view: View)

    protected fun getCallback(): Callback? = callback

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * initView runs only from the constructor, so the subscriptions cleared here are not recreated
     * if the view is attached again. Dropping the callback stops the view from holding on to the
     * listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cd.clear()
        callback = null
    }

    /**
     * 这个方法 return true 不进行分发
     * return false 进行分发
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Raw screen coordinates are used because the view itself moves during the drag, which
        // would make view-relative coordinates shift under the finger.
        val x = ev.rawX
        val y = ev.rawY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Asking ancestors not to intercept keeps a scrolling parent from taking the
                // gesture once the drag starts.
                isDrag = false
                //ev.rawX 触发手指到屏幕左边的距离
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                if (parent != null) {
                    mParentView = parent as ViewGroup
                    mParentWidth = mParentView!!.width//父布局宽
                    mParentHeight = mParentView!!.height//父布局高
                    // The casts require layout params that carry margins, or they throw
                    // ClassCastException.
                    mMarginLeft =
                        (layoutParams as MarginLayoutParams).leftMargin//左边距
                    mMarginRight =
                        (layoutParams as MarginLayoutParams).rightMargin
                }
            }
            MotionEvent.ACTION_MOVE -> {
                //父布局尺寸太小时 不进行拖动处理
                if (mParentWidth < 0.2 || mParentHeight < 0.2) return super.onInterceptTouchEvent(ev)
                // lastX/lastY are not updated here, so the distance is measured from the down
                // point. A move of (2, 2) gives about 2.83, which is not a drag, while (3, 0) is,
                // and returning true then sends the rest of the gesture to onTouchEvent instead of
                // the children.
                val dx = x - lastX
                val dy = y - lastY
                if (sqrt(dx * dx + dy * dy) >= 3) {
                    isDrag = true
                } else {
                    return super.onInterceptTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isDrag) {
                    isDrag = false
                }
            }
        }
        return isDrag || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrag = false
                // The pressed state is set by hand so that the ACTION_UP branch can decide whether
                // the platform click runs.
                isPressed = true
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                if (parent != null) {
                    mParentView = parent as ViewGroup
                    mParentWidth = mParentView!!.width//父布局宽
                    mParentHeight = mParentView!!.height//父布局高
                    mMarginLeft =
                        (layoutParams as MarginLayoutParams).leftMargin//左边距
                    mMarginRight =
                        (layoutParams as MarginLayoutParams).rightMargin
                }
            }
            // Moves under 3 pixels leave lastX/lastY unchanged, so small steps build up until
            // together they cross the threshold.
            MotionEvent.ACTION_MOVE -> {
                //父布局尺寸太小时 不进行拖动处理
                if (mParentWidth < 0.2 || mParentHeight < 0.2) return super.onTouchEvent(event)
                val dx = x - lastX
                val dy = y - lastY
                //移动距离达到阈值才视为拖动

                if (sqrt(dx * dx + dy * dy) >= 3) {
                    isDrag = true
                    //全程跟踪移动的距离
                    var translationX: Float = this.x + dx //容器初始位置加上移动的距离
                    var translationY: Float = this.y + dy //类似
                    //容器移动X轴位置判断， 防止越界
                    if (translationX < mMarginLeft) {
                        translationX = mMarginLeft.toFloat()
                    } else if (translationX > mParentWidth - width - mMarginRight) {//右边的边距处理
                        translationX = (mParentWidth - width - mMarginRight).toFloat()
                    }
                    //容器移动Y轴位置，防止越界
                    if (translationY < 0) {
                        translationY = 0f
                    } else if (translationY > mParentHeight - height) {
                        translationY = (mParentHeight - height).toFloat()
                    }
                    this.x = translationX
                    this.y = translationY
                    lastX = x
                    lastY = y
                } else {
                    return super.onTouchEvent(event)
                }
            }

            MotionEvent.ACTION_UP -> {

                // isDrag is reset before the final return, so super.onTouchEvent still handles
                // this ACTION_UP. Clearing the pressed state after a drag is what stops the
                // platform View from performing a click, since it clicks on release only while
                // pressed.
                isPressed = !isDrag
                if (isDrag) {
                    isDrag = false
                    // The side is chosen by the finger's raw x against half the parent width. With
                    // a width of 1080, releasing at 700 is past 540, so the view slides right to
                    // 860. The start value is clamped so the animation never begins outside the
                    // allowed range.
                    val animatolor =
                        if (x > mParentWidth / 2) {
                            ObjectAnimator.ofFloat(
                                this, "x",
                                if (this.x > mParentWidth - width - mMarginRight) (mParentWidth - width - mMarginRight).toFloat() else this.x,
                                (mParentWidth - width - mMarginRight).toFloat()
                            )
                        } else {
                            ObjectAnimator.ofFloat(
                                this, "x",
                                if (this.x < mMarginLeft) mMarginLeft.toFloat() else this.x, mMarginLeft.toFloat()
                            )
                        }
                    animatolor.interpolator = DecelerateInterpolator()
                    animatolor.duration = 500
                    animatolor.start()
                }
            }
        }
        // Returning true throughout a drag keeps the platform handling from treating the gesture
        // as a tap or long press.
        return isDrag || super.onTouchEvent(event)
    }


    /**
     * Subclasses call click() when their content is tapped. The callback is cleared on detach, so
     * it has to be set again if the view is reused.
     */
    interface Callback {
        fun click()
    }
}
