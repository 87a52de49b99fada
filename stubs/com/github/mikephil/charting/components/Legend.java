/*
 * Stand-in for MPAndroidChart's Legend (not served by any registry): the list of the chart's
 * labels, each after a colour form, laid out in rows (wrapped when word wrap is on) or a column,
 * at the chart's top or bottom, left, centre or right. Outside the content unless drawn inside.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Legend {

    public enum LegendForm {
        NONE, SQUARE, CIRCLE
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private boolean enabled = true;
    private LegendForm form = LegendForm.SQUARE;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    private boolean drawInside;
    private boolean wordWrap;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private final float formSize = 8f;
    private final float formToTextSpace = 3f;
    /**
     * Text size and colour, form size and form-to-text space are fixed here, while
     * MPAndroidChart's Legend lets each of them be set.
     */
    private final float textSize = 10f;
    private final int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public void setDirection(LegendDirection direction) {
        this.direction = direction;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    /** In dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** In dp. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    private float itemWidth(Paint paint, String label) {
        float w = form == LegendForm.NONE ? 0f : Utils.convertDpToPixel(formSize + formToTextSpace);
        return w + (label == null ? 0f : paint.measureText(label));
    }

    /** The items split into rows that fit the width. */
    private List<List<Integer>> rows(Paint paint, float width, List<String> labels) {
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        float used = 0f;
        float space = Utils.convertDpToPixel(xEntrySpace);
        for (int i = 0; i < labels.size(); i++) {
            float w = itemWidth(paint, labels.get(i));
            boolean newRow = orientation == LegendOrientation.VERTICAL
                    || (wordWrap && !row.isEmpty() && used + space + w > width);
            if (newRow && !row.isEmpty()) {
                rows.add(row);
                row = new ArrayList<>();
                used = 0f;
            }
            used += (row.isEmpty() ? 0f : space) + w;
            row.add(i);
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    private void applyText(Paint paint) {
        paint.setTextSize(Utils.convertDpToPixel(textSize));
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** The height the legend needs in the given width (0 when disabled or empty). */
    public float neededHeight(Paint paint, float width, List<String> labels) {
        if (!enabled || labels.isEmpty()) {
            return 0f;
        }
        applyText(paint);
        int n = rows(paint, width, labels).size();
        float lineHeight = paint.getFontSpacing();
        return n * lineHeight + (n - 1) * Utils.convertDpToPixel(yEntrySpace);
    }

    /** Draws the legend inside left..right, starting at top. */
    public void draw(Canvas c, Paint paint, float left, float right, float top, List<String> labels, List<Integer> colors) {
        if (!enabled || labels.isEmpty()) {
            return;
        }
        applyText(paint);
        float lineHeight = paint.getFontSpacing();
        float formPx = Utils.convertDpToPixel(formSize);
        float space = Utils.convertDpToPixel(xEntrySpace);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = top;
        for (List<Integer> row : rows(paint, right - left, labels)) {
            if (direction == LegendDirection.RIGHT_TO_LEFT) {
                Collections.reverse(row);
            }
            float rowWidth = 0f;
            for (int i : row) {
                rowWidth += itemWidth(paint, labels.get(i));
            }
            rowWidth += space * (row.size() - 1);
            float x = horizontalAlignment == LegendHorizontalAlignment.LEFT ? left
                    : horizontalAlignment == LegendHorizontalAlignment.RIGHT ? right - rowWidth
                    : (left + right - rowWidth) / 2f;
            for (int i : row) {
                if (form != LegendForm.NONE) {
                    Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    formPaint.setColor(colors.get(i));
                    float cy = y + lineHeight / 2f;
                    if (form == LegendForm.CIRCLE) {
                        c.drawCircle(x + formPx / 2f, cy, formPx / 2f, formPaint);
                    } else {
                        c.drawRect(x, cy - formPx / 2f, x + formPx, cy + formPx / 2f, formPaint);
                    }
                    x += formPx + Utils.convertDpToPixel(formToTextSpace);
                }
                String label = labels.get(i);
                if (label != null) {
                    c.drawText(label, x, y - fm.ascent, paint);
                    x += paint.measureText(label);
                }
                x += space;
            }
            y += lineHeight + Utils.convertDpToPixel(yEntrySpace);
        }
    }
}
