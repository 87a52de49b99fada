/*
 * Radio group that places its children in rows, starting a new row when the next child with its
 * margins would pass the right padding. onMeasure applies this wrapping to find the widest row and
 * the sum of the row heights. onLayout repeats the same rule against the laid-out width to place
 * each child, so the two methods must keep the same rule for the rows to fit the measured size.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class MRadioGroupHorizontal extends RadioGroup {

    public MRadioGroupHorizontal(Context context) {
        super(context);
    }

    public MRadioGroupHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int widthUsed = 0;
        int heightUsed = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        // measureChildren takes this group's padding into account but not the children's margins,
        // which are added in the loop below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // Example: width 300, no padding, children 120 wide each; the first two make a row of
            // 240, and the third (360 > 300) starts a new row.
            if (lineWidth + childWidth + getPaddingLeft() + getPaddingRight() > sizeWidth) {
                widthUsed = Math.max(lineWidth, widthUsed);
                heightUsed += lineHeight;
                lineWidth = childWidth;
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // The last row is never closed by a wrap, so it is added here; with no children the
            // size is padding only.
            if (index == childCount - 1) {
                heightUsed += lineHeight;
                widthUsed = Math.max(lineWidth, widthUsed);
            }
        }
        int width = widthUsed + getPaddingLeft() + getPaddingRight();
        int height = heightUsed + getPaddingTop() + getPaddingBottom();
        // An EXACTLY spec keeps the parent's size; otherwise the content size is used, even if it
        // exceeds an AT_MOST limit.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int widthUsed = getPaddingLeft();
        int heightUsed = getPaddingTop();

        int lineHeight = 0;

        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // Wraps against right - left, the width actually given in layout, so rows match the
            // measured ones only when that equals the width used in onMeasure.
            if (widthUsed + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin
                    + getPaddingRight() > right - left) {
                widthUsed = getPaddingLeft();
                heightUsed += lineHeight;
                lineHeight = getChildAt(index).getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // Positions are relative to this group; each child starts right after the previous
            // child's right margin on the current row.
            int childLeft = widthUsed + lp.leftMargin;
            int childTop = heightUsed + lp.topMargin;
            child.layout(childLeft,
                    childTop,
                    childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());

            widthUsed += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
        }

    }

}
