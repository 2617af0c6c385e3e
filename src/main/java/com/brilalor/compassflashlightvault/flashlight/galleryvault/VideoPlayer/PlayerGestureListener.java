/*
 * Turns gesture-detector callbacks into PlayerControls calls for the video player. Each scroll is
 * measured from the first touch (e1) to the current point (e2), so once a drag passes 60 pixels it
 * keeps firing on every later scroll event. Horizontal drags report a direction. Vertical drags
 * report their distance as a fraction of screen height, along with which half of the screen the
 * drag began on. Taps go straight to onSingleTap, and every handled event returns true.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Context context;
    private PlayerControls controls;

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean horizontal;

        // Equal movement on both axes counts as vertical.
        horizontal = Math.abs(e1.getRawX() - e2.getRawX()) > Math.abs(e1.getRawY() - e2.getRawY());

        float deltaX = e1.getRawX() - e2.getRawX();
        float deltaY = e1.getRawY() - e2.getRawY();


        if (horizontal) {
            if (Math.abs(deltaX) > 60) {

                // deltaX is the start minus the current position, so a negative value means the
                // finger moved right.
                if (deltaX < 0F) {
                    controls.onHorizontalSwipe(true);
                } else {
                    controls.onHorizontalSwipe(false);
                }

            }

        } else {
            if (Math.abs(deltaY) > 60) {
                new StringBuilder().append("deltaY->").append(deltaY);

                // Left half of the screen gives type 1, right half type 2
                if (e1.getX() < ((double) getScreenWidth(context) * 2.5d) / 5d) {
                    // For example, a 480-pixel upward drag on a 1920-pixel-tall screen passes
                    // 0.25; downward drags pass negative values.
                    controls.onVerticalSwipe(deltaY / getScreenHeight(context), 1);
                } else if (e1.getX() > ((double) getScreenWidth(context) * 2.5d) / 5d) {
                    controls.onVerticalSwipe(deltaY / getScreenHeight(context), 2);
                }

            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        this.controls.onSingleTap();
        return true;
    }

    PlayerGestureListener(Context context, PlayerControls controls) {
        this.context = context;
        this.controls = controls;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

}
