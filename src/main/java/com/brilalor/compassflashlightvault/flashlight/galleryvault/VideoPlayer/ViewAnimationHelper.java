package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.view.View;

import androidx.core.h.t;
import androidx.core.h.w;
import androidx.core.h.x;

/**
 * Wraps a view so an animator can run on it and report when it finishes.
 */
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

    static final class AnimationListener implements x {
        AnimatorBuilder owner;

        AnimationListener(AnimatorBuilder builder) {
            owner = builder;
        }

        @Override
        public void a(View view) {
        }

        @Override
        public void b(View view) {
            // Only b forwards to onComplete, and only when the view is non-null and a callback is
            // set. a and c do nothing.
            if (view != null && owner.onComplete != null) {
                owner.onComplete.onComplete();
            }
        }

        @Override
        public void c(View view) {
        }
    }

    public static final class AnimatorBuilder {
        final w animator;
        final ViewAnimationHelper owner;
        Callbacks.OnComplete onComplete;

        AnimatorBuilder(ViewAnimationHelper helper) {
            // One animator per builder, with its listener attached here. onComplete may be set
            // later, because the listener reads it when called.
            animator = t.n(helper.view);
            owner = helper;
            animator.a(new AnimationListener(this));
        }
    }
}
