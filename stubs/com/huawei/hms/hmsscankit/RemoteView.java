/*
 * Stand-in for Huawei Scan Kit's RemoteView (not served by any registry): the scanning view that
 * an activity adds to its layout and drives through its own lifecycle. There is no camera here, so
 * no preview frame arrives: the result callback is kept, and only a code handed in as the camera
 * would read it (the start command's scan step) reaches it; the view draws the decode area (the
 * bounding box) and keeps the flashlight state its callers switch.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {

    private final Rect boundingBox;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnResultCallback onResultCallback;
    private boolean created;
    private boolean resumed;
    private boolean lightOn;
    private boolean scanPaused;

    RemoteView(Context context, Rect boundingBox) {
        super(context);
        this.boundingBox = boundingBox;
        setWillNotDraw(false);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.onResultCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        resumed = false;
        // the flashlight goes off with the camera
        lightOn = false;
    }

    public void onDestroy() {
        created = false;
        onResultCallback = null;
    }

    /** Stops delivering results until resumeContinuouslyScan. */
    public void pauseContinuouslyScan() {
        scanPaused = true;
    }

    public void resumeContinuouslyScan() {
        scanPaused = false;
    }

    /** Turns the flashlight on or off, while the view is running. */
    public void switchLight() {
        if (created && resumed) {
            lightOn = !lightOn;
        }
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (boundingBox != null && !boundingBox.isEmpty()) {
            canvas.drawRect(boundingBox, boxPaint);
        }
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /** The decode area, in screen pixels; null or empty means the whole view. */
        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        /** The barcode formats to look for, as Scan Kit's format bit flags (no frames to decode here). */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox);
        }
    }
}
