/*
 * Count badge drawn as a small TextView placed in a FrameLayout over a corner of a target view. It
 * hides itself whenever its text is empty.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * 角标：贴在目标 view 的一角显示数量，没有内容时隐藏
 */
public class BadgeView extends AppCompatTextView {

    /**
     * Counts above this are shown as the cap followed by "+".
     */
    private int maxCount = 99;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.justerp_badge_bg);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // FrameLayout params with top-right gravity. setBadgeGravity casts to this type, so it
        // must stay a FrameLayout.LayoutParams.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        // Starts hidden until a non-empty text or count is set.
        setVisibility(GONE);
    }

    /** 把角标贴到 target 上：target 不在 FrameLayout 里时，用一个 FrameLayout 包住它 */
    public void setTargetView(View target) {
        // Detaches from any earlier target first, so one badge is attached to one view at a time.
        // Passing null only detaches.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) return;
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // The target is swapped for a new FrameLayout at the same index and with the same
            // layout params, so the parent's arrangement is unchanged. The target then fills the
            // container and the badge sits above it.
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        } else if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this);
        }
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** 0 及以下隐藏，超过最大数显示 "最大数+" */
    public void setBadgeCount(int count) {
        // Example with the default cap: 0 or -3 gives "" and hides the badge, 42 gives "42", 120
        // gives "99+".
        setText(count <= 0 ? "" : count > maxCount ? maxCount + "+" : String.valueOf(count));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every setText path, including the framework's own, lands here, so visibility always
        // follows the text.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
