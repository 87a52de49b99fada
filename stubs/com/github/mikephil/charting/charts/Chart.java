/*
 * Stand-in for MPAndroidChart's Chart (not served by any registry): the base of LineChart and
 * PieChart. It holds the data, the legend, the marker and the selection; draws "no data" text
 * until there is data; reveals its drawing with the x/y animations; and selects the entry under a
 * tap (a second tap on it clears the selection), telling the OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps and drags in this base class itself, whereas the library leaves touch handling to
 * chart-specific touch listeners. The Description it holds is never drawn here, while the library
 * draws the description text on the chart when it is enabled.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    /**
     * Stored and clamped but read nowhere, so a drag here stops when the finger lifts, with no
     * fling. The library keeps scrolling after a drag and slows down by this coefficient,
     * multiplying the speed by it at each step.
     */
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Runnable> mJobs = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Re-reads the data's ranges and lays the chart out again, after the data changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        calculateOffsets();
        invalidate();
    }

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /** Sets the content area from the chart's size, offsets, axes and legend. */
    protected abstract void calculateOffsets();

    protected abstract void drawChart(Canvas c);

    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The legend's labels and colours. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Dragging across the chart by dx, dy; true when the chart moved. */
    protected boolean onDrag(float dx, float dy) {
        return false;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** Whether dragging over an unscrollable chart moves the selection along. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
        calculateOffsets();
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Selects these entries (null clears), without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /** Selects h (or clears when h is null or already selected) and tells the listener. */
    protected void highlightValue(Highlight h, boolean callListener) {
        Entry e = null;
        if (h == null || (mIndicesToHighlight != null && h.equalTo(mIndicesToHighlight[0]))) {
            h = null;
            mIndicesToHighlight = null;
        } else {
            e = mData.getEntryForHighlight(h);
            mIndicesToHighlight = e == null ? null : new Highlight[]{h};
        }
        if (callListener && mSelectionListener != null) {
            if (mIndicesToHighlight == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, h);
            }
        }
        invalidate();
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, 0);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(durationMillisX, durationMillisY);
    }

    private void animate(int durationX, int durationY) {
        if (durationX > 0) {
            ValueAnimator x = ValueAnimator.ofFloat(0f, 1f).setDuration(durationX);
            x.addUpdateListener(a -> {
                mPhaseX = (float) a.getAnimatedValue();
                invalidate();
            });
            x.start();
        }
        if (durationY > 0) {
            ValueAnimator y = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
            y.addUpdateListener(a -> {
                mPhaseY = (float) a.getAnimatedValue();
                invalidate();
            });
            y.start();
        }
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Runs the job once the chart has its size. */
    protected void addViewportJob(Runnable job) {
        if (mViewPortHandler.hasChartDimens()) {
            post(job);
        } else {
            mJobs.add(job);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
        for (Runnable job : mJobs) {
            post(job);
        }
        mJobs.clear();
    }

    /** The legend's height (0 when it is off or drawn inside), for the offsets. */
    protected float legendSpace(float width) {
        if (mLegend.isDrawInsideEnabled()) {
            return 0f;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (mData != null) {
            collectLegend(labels, colors);
        }
        float h = mLegend.neededHeight(mLegendPaint, width, labels);
        return h > 0 ? h + Utils.convertDpToPixel(4f) : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        drawMarkers(canvas);
    }

    private void drawLegend(Canvas canvas) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        float left = Utils.convertDpToPixel(mExtraLeft) + Utils.convertDpToPixel(4f);
        float right = getWidth() - Utils.convertDpToPixel(mExtraRight) - Utils.convertDpToPixel(4f);
        float height = mLegend.neededHeight(mLegendPaint, right - left, labels);
        float top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? (mLegend.isDrawInsideEnabled() ? mViewPortHandler.contentTop() : Utils.convertDpToPixel(mExtraTop))
                : (mLegend.isDrawInsideEnabled() ? mViewPortHandler.contentBottom() - height
                : getHeight() - Utils.convertDpToPixel(mExtraBottom) - height);
        mLegend.draw(canvas, mLegendPaint, left, right, top, labels, colors);
    }

    private void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null || !mViewPortHandler.getContentRect().contains(h.getDrawX(), h.getDrawY())) {
                continue;
            }
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, h.getDrawX(), h.getDrawY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    if (onDrag(event.getX() - mLastX, event.getY() - mLastY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (mHighlightPerDragEnabled) {
                        Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                        if (h != null && (mIndicesToHighlight == null || !h.equalTo(mIndicesToHighlight[0]))) {
                            highlightValue(h, true);
                        }
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
