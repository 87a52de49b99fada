package com.tortarel.jht.basemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import com.tortarel.jht.basemodule.utils.kotlin.file.FileEKt;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Pictures of views, saving pictures to the album, and text watermarks drawn on pictures.
 */
public class ViewShotUtil {

    public interface SaveBitmapCallback {
        /** The saved picture, or null when saving failed. */
        void onSaved(Uri uri);
    }

    /** Draws the view as it is laid out now, on white. */
    public static Bitmap getViewBp(View view) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the picture to the album as name.jpg and reports the result on the calling thread.
     * The bitmap is recycled once written.
     */
    public static void saveBitmap(String name, Bitmap bitmap, Activity activity, SaveBitmapCallback callback) {
        Context context = activity != null ? activity : BaseApplication.getAppContext();
        Uri uri = null;
        try {
            uri = FileEKt.save2Pic(bitmap, context, name + ".jpg");
        } catch (RuntimeException e) {
            uri = null;
        }
        if (callback != null) {
            callback.onSaved(uri);
        }
    }

    /**
     * A copy of the picture with the text in the middle on a rounded background.
     *
     * @param textSize  text size in pixels
     * @param padding   space around the text inside the background, in pixels
     */
    public static Bitmap drawCenteredTextWatermarkWithBackground(Bitmap src, String text, int textSize,
                                                                 int textColor, int backgroundColor, int padding) {
        if (src == null || text == null || text.isEmpty()) {
            return src;
        }
        Bitmap result = mutableCopy(src);
        Canvas canvas = new Canvas(result);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float left = (result.getWidth() - textWidth) / 2f;
        float top = (result.getHeight() - textHeight) / 2f;
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(backgroundColor);
        RectF bg = new RectF(left - padding, top - padding, left + textWidth + padding, top + textHeight + padding);
        canvas.drawRoundRect(bg, padding, padding, bgPaint);
        canvas.drawText(text, left, top - fm.ascent, textPaint);
        return result;
    }

    /**
     * A copy of the picture with the text at its top right corner.
     *
     * @param textSizeDp text size in dp
     * @param marginDp   distance from the top and right edges in dp
     */
    public static Bitmap drawWatermarkToRightTop(Context context, Bitmap src, String text, int textSizeDp,
                                                 int textColor, int marginDp) {
        if (src == null || text == null || text.isEmpty()) {
            return src;
        }
        Bitmap result = mutableCopy(src);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(dp(context, textSizeDp));
        paint.setShadowLayer(2f, 1f, 1f, Color.parseColor("#66000000"));
        float margin = dp(context, marginDp);
        float x = result.getWidth() - margin - paint.measureText(text);
        float y = margin - paint.getFontMetrics().ascent;
        canvas.drawText(text, x, y, paint);
        return result;
    }

    /**
     * Writes the picture at path, with the text tiled slanted across it, to the app's cache as
     * name.ext; null when the picture cannot be read or written.
     */
    public static File saveWaterMaskPic(String name, String ext, String path, String text, Context context) {
        if (path == null || context == null) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        Bitmap result = mutableCopy(src);
        src.recycle();
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#80FFFFFF"));
        paint.setTextSize(Math.max(result.getWidth(), result.getHeight()) / 20f);
        float textWidth = paint.measureText(text);
        float step = paint.getTextSize() * 4;
        canvas.save();
        canvas.rotate(-30, result.getWidth() / 2f, result.getHeight() / 2f);
        int diagonal = (int) Math.hypot(result.getWidth(), result.getHeight());
        for (float y = -diagonal; y < diagonal; y += step) {
            for (float x = -diagonal; x < diagonal; x += textWidth + step) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
        File file = new File(context.getCacheDir(), name + "." + ext);
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(format, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            result.recycle();
        }
        return file;
    }

    private static Bitmap mutableCopy(Bitmap src) {
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        return src.copy(config, true);
    }

    private static float dp(Context context, int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
