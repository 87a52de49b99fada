package com.tortarel.jht.basemodule.model;

/**
 * One piece of text with its own look, for TextViewEKt.setMoreStyle. Every style value is -1
 * (keep the TextView's own) unless set: colour, typeface style (Typeface.BOLD ...), size in
 * pixels and vertical gravity (Gravity.CENTER / TOP); no paragraph height or strikethrough.
 */
public class TextMoreStyle {

    private final String textStr;
    private int color = -1;
    private int style = -1;
    private int textSize = -1;
    private int gravity = -1;
    private final int paragraphHeight = -1;
    private final boolean strikethroughStyle = false;

    private TextMoreStyle(String textStr) {
        this.textStr = textStr == null ? "" : textStr;
    }

    public static Builder builder(String textStr) {
        return new Builder(textStr);
    }

    public String getTextStr() {
        return textStr;
    }

    public int getColor() {
        return color;
    }

    public int getStyle() {
        return style;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getGravity() {
        return gravity;
    }

    public int getParagraphHeight() {
        return paragraphHeight;
    }

    public boolean isStrikethroughStyle() {
        return strikethroughStyle;
    }

    public static class Builder {
        private final TextMoreStyle item;

        private Builder(String textStr) {
            item = new TextMoreStyle(textStr);
        }

        public Builder setTextColor(int color) {
            item.color = color;
            return this;
        }

        public Builder setTextStyle(int style) {
            item.style = style;
            return this;
        }

        public Builder setTextSize(int textSizePx) {
            item.textSize = textSizePx;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            item.gravity = gravity;
            return this;
        }

        public TextMoreStyle build() {
            return item;
        }
    }
}
