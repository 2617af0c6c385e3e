/*
 * ProgressBar shown vertically. It swaps width and height while measuring and sizing, then rotates
 * the canvas so the horizontal bar fills upward. Dragging a finger sets progress from its height
 * in the view, with the top meaning max and the bottom meaning zero. Each progress change re-runs
 * onSizeChanged so the drawable bounds are refreshed.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class VaultVerticalProgressBar extends ProgressBar {

    private int oldHeight;
    private int oldWidth;
    private int height;
    private int width;

    public VaultVerticalProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public VaultVerticalProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VaultVerticalProgressBar(final Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the horizontal bar rotated so it fills from bottom to top
        canvas.rotate(-90);
        // The -90 degree turn moves the content above the view; shifting by the height along the
        // rotated x axis brings it back into bounds.
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are passed in swapped so the bar measures as horizontal, and the
        // result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The swapped sizes go to the superclass so its drawable is laid out horizontally; the
        // unswapped ones are kept for later refreshes.
        super.onSizeChanged(h, w, oldh, oldw);
        width = w;
        height = h;
        oldWidth = oldw;
        oldHeight = oldh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);

                break;
            case MotionEvent.ACTION_MOVE:
                // With max 100 and height 400, a touch at y=100 gives 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                break;
            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);

                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Touches below the view give negative values, which are held at 0.
        if(progress>=0){
            super.setProgress(progress);
        }
        else{
            super.setProgress(0);
        }

        onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
