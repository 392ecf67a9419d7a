/*
 * Builds and starts a Techniques animation in a fluent chain: with picks the technique, duration
 * optionally overrides the length, and playOn creates, times and starts the animator.
 */
package com.velvonia.activity.animation.tricks;

import android.animation.Animator;
import android.view.View;

/**
 * Plays a Techniques animation on a view: YoYo.with(technique).duration(ms).playOn(view).
 */
public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques technique;
        /**
         * Milliseconds used when duration is never called.
         */
        private long duration = 1000;

        AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Animator playOn(View target) {
            // Techniques builds a new animator on each call, so one composer can play on several
            // views.
            Animator animator = technique.getAnimator(target);
            animator.setDuration(duration);
            animator.start();
            return animator;
        }
    }
}
