/*
 * Wraps a view so that animations can be built for it through ViewCompat. An AnimatorBuilder takes
 * the helper's view animator and attaches a listener, which calls the builder's onComplete
 * callback when the animation ends. The listener reads onComplete at end time, so the callback may
 * be assigned after the builder is created.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

final class ViewAnimationHelper {
    View view;

    ViewAnimationHelper(View view) {
        this.view = view;
    }

    static final class Callbacks {
        public interface OnComplete {
            void onComplete();
        }
    }

    static final class AnimationListener implements ViewPropertyAnimatorListener {
        /**
         * Kept so that the builder's current onComplete is the one seen when the animation
         * finishes.
         */
        AnimatorBuilder owner;

        AnimationListener(AnimatorBuilder builder) {
            owner = builder;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            // Only the end forwards to onComplete, and only when the view is non-null and a
            // callback is set. Start and cancel do nothing.
            if (view != null && owner.onComplete != null) {
                owner.onComplete.onComplete();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    public static final class AnimatorBuilder {
        final ViewPropertyAnimatorCompat animator;
        final ViewAnimationHelper owner;
        Callbacks.OnComplete onComplete;

        AnimatorBuilder(ViewAnimationHelper helper) {
            animator = ViewCompat.animate(helper.view);
            owner = helper;
            animator.setListener(new AnimationListener(this));
        }
    }
}
