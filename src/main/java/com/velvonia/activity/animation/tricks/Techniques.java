package com.velvonia.activity.animation.tricks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The view animations YoYo can play.
 */
public enum Techniques {
    // grows from small past full size, settles back, fading in
    BounceIn {
        @Override
        Animator getAnimator(View target) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.05f, 0.9f, 1),
                    ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.05f, 0.9f, 1));
            return set;
        }
    };

    abstract Animator getAnimator(View target);
}
