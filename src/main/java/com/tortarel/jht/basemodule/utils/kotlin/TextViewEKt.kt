/*
 * Builds styled text for a TextView from a list of TextMoreStyle items, and adjusts its typeface
 * or text size. setMoreStyle appends each item's text to one SpannableStringBuilder. It attaches
 * spans for color, style, size, vertical alignment, extra line height and strikethrough over only
 * that item's range, then assigns the result once. The custom ReplacementSpan objects handle
 * alignment and line height by reporting their own width or font metrics to the layout and drawing
 * with their own paint. setShowAllText waits for layout, then shrinks the text size until the
 * whole string fits the available width.
 */
@file:JvmName("TextViewEKt")
package com.tortarel.jht.basemodule.utils.kotlin

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import com.tortarel.jht.basemodule.model.TextMoreStyle

/**
 * 设置字符串样式
 */
fun TextView?.setMoreStyle(vararg itemArray: TextMoreStyle?) {
    if (this == null) return
    val textView = this
    // An empty argument list clears the view's text instead of leaving the old content.
    if (itemArray.isEmpty()) {
        textView.text = ""
        return
    }
    val span = SpannableStringBuilder()
    var index = 0
    // index counts every element, null ones included, so a skipped null still advances it.
    itemArray.forEach { item ->
        index++
        if (item == null) return@forEach
        with(span) {
            span.append(item.textStr)
            // The range starts where this item's text begins: with "ab" already present and
            // textStr "cde", length is 5 and spanStart is 5 - 3 = 2; each span then ends at the
            // current length.
            val spanStart = if (index == 1) 0 else span.length - (item.textStr.length)
            // A value of -1 in color, style, textSize, gravity or paragraphHeight means that
            // property is left unset and no span is added for it.
            if (item.color != -1)
                span.setSpan(
                    ForegroundColorSpan(item.color),
                    spanStart,
                    span.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )//前景色

            if (item.style != -1) span.setSpan(
                StyleSpan(item.style),
                spanStart,
                span.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            if (item.textSize != -1) span.setSpan(
                AbsoluteSizeSpan(item.textSize),
                spanStart,
                span.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );//字体大小

            // A ReplacementSpan takes over measuring and drawing of its range, so the line's paint
            // no longer applies; this span draws with its own paint p instead.
            if (item.gravity != -1) span.setSpan(
                object : ReplacementSpan() {
                    // p copies the view's paint so typeface and other settings match, then its
                    // size and color are overridden below.
                    val p = TextPaint(textView.paint)

                    init {
                        // The item's textSize is taken as pixels, matching the AbsoluteSizeSpan
                        // above; otherwise the view's own size in pixels is used, truncated to a
                        // whole number.
                        p.textSize = if (item.textSize != -1) item.textSize.toFloat()
                        else textView.textSize.toInt().toFloat()
                        p.color = if (item.color != -1) item.color
                        else textView.currentTextColor
                    }

                    //设置大小
                    override fun getSize(
                        paint: Paint,
                        text: CharSequence?,
                        start: Int,
                        end: Int,
                        fm: Paint.FontMetricsInt?
                    ): Int {
                        val sequence = text?.subSequence(start, end) ?: ""
                        // Width is measured with p, so the space reserved in the line matches the
                        // text that draw paints.
                        return p.measureText(sequence.toString()).toInt()
                    }

                    //在固定位置画上文字
                    override fun draw(
                        canvas: Canvas, text: CharSequence?, start: Int,
                        end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
                    ) {
                        val sequence = text?.subSequence(start, end) ?: ""
                        // y 是文字基线，构建 baselineLine +/- 行高/2，获取文字中心位置
                        val fm = p.fontMetricsInt
                        //判断中心还是顶部
                        when (item.gravity) {
                            // Shifts the baseline so the text center meets the line center, using
                            // integer division: y=40, ascent=-20, descent=6, top=10, bottom=50
                            // gives (6+40+40-20)/2 = 33 minus (50+10)/2 = 30, so the text draws at
                            // 40 - 3 = 37.
                            Gravity.CENTER -> {
                                // 获取行高(top < 0)
                                // 重新实现 draw:   baselineLine - (文本中心点 - 行中心点)
                                val y = (y - ((fm.descent + y + y + fm.ascent) / 2
                                        - (bottom + top) / 2))
                                canvas.drawText(sequence.toString(), x, y.toFloat(), p)
                            }

                            // With the same numbers (y=40, ascent=-20, descent=6, top=10,
                            // bottom=50), this draws at 10 - (-20) = 30.
                            Gravity.TOP -> {
                                //重新实现draw: 行顶部 - ascent
                                val top = (top - fm.ascent)
                                canvas.drawText(sequence.toString(), x, top.toFloat(), p)
                            }

                            else -> {
                                // Any other gravity value draws on the line's own baseline.
                                canvas.drawText(sequence.toString(), x, y.toFloat(), p)
                            }
                        }
                    }
                },
                spanStart,
                span.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )//对齐方式


            //段落高度,撑高所在行
            if (item.paragraphHeight != -1)
                // Raises the line height: this span has zero width and an empty draw, so its text
                // is not shown, but it enlarges the font metrics of the line it sits on.
                span.setSpan(object : ReplacementSpan() {
                    override fun getSize(
                        paint: Paint,
                        text: CharSequence?,
                        start: Int,
                        end: Int,
                        fontMetricsInt: Paint.FontMetricsInt?
                    ): Int {
                        if (fontMetricsInt != null) {
                            fontMetricsInt.top =
                                -item.paragraphHeight - paint.getFontMetricsInt(fontMetricsInt)
                            fontMetricsInt.ascent = fontMetricsInt.top
                            fontMetricsInt.bottom = 0
                            fontMetricsInt.descent = fontMetricsInt.bottom
                        }
                        return 0
                    }

                    override fun draw(
                        canvas: Canvas, text: CharSequence?, start: Int,
                        end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
                    ) {
                    }
                }, spanStart, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            if (item.isStrikethroughStyle)
                span.setSpan(StrikethroughSpan(), spanStart, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//删除线
        }
    }
    // The text is set once, after every item's spans are in place.
    textView.text = span
}

/**
 * Without an argument, the typeface becomes the default bold one.
 */
fun TextView?.setDefaultFromStyle(typefaceType: Int = Typeface.BOLD) {//默认字体
    if (this == null) return
    typeface = Typeface.defaultFromStyle(typefaceType)
}

fun TextView?.setShowAllText() {
    if (this == null) return
    val textView = this
    // Posting defers the check until the view has been laid out; before that, layout is null and
    // nothing happens.
    textView.post {
        val layout = textView.layout
        if (layout != null) {
            // Only acts when the last line is ellipsized.
            val ellipsisCount = layout.getEllipsisCount(textView.lineCount - 1)
            if (ellipsisCount > 0) {
                var textSize = textView.textSize
                val paint = TextPaint(textView.paint)
                paint.textSize = textSize
                var textWidth = paint.measureText(textView.text.toString())
                val tvWidth = textView.width - textView.paddingLeft - textView.paddingRight
                // Each pass scales the size by the ratio of available to measured width. For
                // example, 200 px available and 250 measured scales it by 0.8. The loop repeats
                // because measured width does not shrink exactly in proportion.
                while (tvWidth < textWidth) {
                    textSize *= (tvWidth.toFloat() / textWidth)
                    paint.textSize = textSize
                    textWidth = paint.measureText(textView.text.toString())
                }
                // The value from 11.dp2px() is the lower bound; a smaller computed size is
                // replaced by it.
                val minTextSize = 11.dp2px().toFloat()
                if (textSize < minTextSize) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                else textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }
    }
}
