/*
 * Stand-in for MPAndroidChart's MoveViewJob (not served by any registry): scrolls a chart so that a
 * value comes to the left (and top) of its content area, then redraws the chart. Jobs are reused
 * through the static {@code pool}.
 */
package com.github.mikephil.charting.jobs;

import android.view.View;

import com.github.mikephil.charting.utils.ObjectPool;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MoveViewJob extends ObjectPool.Poolable implements Runnable {

    private static ObjectPool<MoveViewJob> pool = ObjectPool.create(2, new MoveViewJob(null, 0f, 0f, null, null));

    protected ViewPortHandler mViewPortHandler;
    protected float xValue;
    protected float yValue;
    protected Transformer mTrans;
    protected View view;

    public MoveViewJob(ViewPortHandler viewPortHandler, float xValue, float yValue, Transformer trans, View v) {
        this.mViewPortHandler = viewPortHandler;
        this.xValue = xValue;
        this.yValue = yValue;
        this.mTrans = trans;
        this.view = v;
    }

    public static MoveViewJob getInstance(ViewPortHandler viewPortHandler, float xValue, float yValue, Transformer trans, View v) {
        MoveViewJob job = pool.get();
        job.mViewPortHandler = viewPortHandler;
        job.xValue = xValue;
        job.yValue = yValue;
        job.mTrans = trans;
        job.view = v;
        return job;
    }

    public static void recycleInstance(MoveViewJob job) {
        job.view = null;
        job.mTrans = null;
        job.mViewPortHandler = null;
        pool.recycle(job);
    }

    @Override
    protected ObjectPool.Poolable instantiate() {
        return new MoveViewJob(null, 0f, 0f, null, null);
    }

    @Override
    public void run() {
        // Unlike MPAndroidChart's job, which uses both without checking, this stub skips the move
        // when the handler or transformer is null but still recycles itself.
        if (mViewPortHandler != null && mTrans != null) {
            float[] pts = {xValue, yValue};
            mTrans.pointValuesToPixel(pts);
            mViewPortHandler.moveToLeftTop(pts[0], pts[1]);
            if (view != null) {
                view.invalidate();
            }
        }
        recycleInstance(this);
    }
}
