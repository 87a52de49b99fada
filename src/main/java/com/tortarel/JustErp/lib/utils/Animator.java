/*
 * Starts property animations on a view and returns them already running, so callers can only add
 * listeners or cancel; translate moves x and y together in one AnimatorSet, while alpha and rotate
 * each use a single ObjectAnimator.
 */
package com.tortarel.JustErp.lib.utils;

import android.animation.ObjectAnimator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 视图动画：移动、透明度、旋转；返回已开始的动画，可再加监听
 */
public class Animator {

    private static final long DEFAULT_DURATION = 300;

    /** 把 view 从(fromX, fromY)移到(toX, toY)，坐标为 view 在父布局中的位置 */
    public static AnimatorSet translate(View view, float fromX, float toX, float fromY, float toY, long duration) {
        AnimatorSet set = new AnimatorSet();
        // The x and y properties are left plus translationX and top plus translationY, so the
        // targets are positions in the parent rather than offsets.
        set.playTogether(ObjectAnimator.ofFloat(view, "x", fromX, toX),
                ObjectAnimator.ofFloat(view, "y", fromY, toY));
        set.setDuration(duration);
        set.start();
        return set;
    }

    /**
     * The return type is written out in full because this class's own name hides
     * android.animation.Animator.
     */
    public static android.animation.Animator alpha(View view, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /** 旋转，角度单位度 */
    public static android.animation.Animator rotate(View view, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static android.animation.Animator rotate(View view, float from, float to) {
        return rotate(view, from, to, DEFAULT_DURATION);
    }
}
