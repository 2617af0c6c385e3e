/*
 * Sizes a SurfaceView to show a video in a chosen resize mode. layoutVideo picks a target width
 * and height from the screen size and orientation, the video's shape and the mode ("Stretch", "Fit
 * Screen", "100%" or any other value). It stores the result in layoutSize and in the view's layout
 * params, then fixes the surface buffer at the video's own resolution. getAspectRatio depends on
 * orientation, which is why the branches divide by it or multiply by it differently. The min, max
 * and zoom values are only read back through getters.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class VaultVideoPlayerSurfaceView extends SurfaceView {

    private int width = -1;
    private int height = -1;
    /**
     * Public limits that are only read back by the getters; they stay -1 unless other code assigns
     * them.
     */
    public int maxWidth = -1;
    public int maxHeight = -1;
    public int minWidth = -1;
    public int minHeight = -1;
    private boolean enabled = Boolean.parseBoolean(null);
    /**
     * This field is private and only set here, so getZoomPercentage always returns -1.
     */
    private int zoomPercentage = -1;
    ViewGroup.LayoutParams layoutParams;
    VideoLayout.VideoSize layoutSize;

    public VaultVideoPlayerSurfaceView(Context context) {
        super(context);
    }

    public VaultVideoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float getAspectRatio(int width, int height) {

        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // A 1920x1080 video gives 1.778 in portrait (width over height) but 0.5625 in landscape
        // (height over width).
        return (screenWidth < screenHeight) ? ((float) width / height) : ((float) height / width);
    }


    /**
     * screenWidth and screenHeight are read only by the portrait Fit Screen branches and the
     * portrait "100%" branches; the other branches use the display metrics. With a non-positive
     * video size all sizing is skipped, and size keeps the values it was constructed with.
     */
    public final void layoutVideo(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String resizeType) {
        VideoLayout.VideoSize size = new VideoLayout.VideoSize();
        // "100%" is laid out like "Fit Screen" first and then scaled down below
        String zoomType;
        if (resizeType == "100%") {
            zoomType = "100%";
            resizeType = "Fit Screen";
        } else {
            zoomType = null;
        }
        if (videoWidth > 0 && videoHeight > 0) {

            DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
            int widthOfScreen = metrics.widthPixels;
            int heightOfScreen = metrics.heightPixels;
            // This evaluates to 0, so subtracting barHeight below leaves the height unchanged.
            int barHeight = (int) (0 * this.getContext().getResources().getDisplayMetrics().density);
            float videoAspectRatio = getAspectRatio(videoWidth, videoHeight);

            int bW;
            int desiredHeight;
            int desiredWidth;
            float desiredTempVal;

            if (resizeType != "Stretch") {
                // A square display enters neither orientation branch, which leaves size as
                // constructed.
                if (widthOfScreen < heightOfScreen) {
                    if (videoWidth > videoHeight) {
                        if (resizeType == "Fit Screen") {
                            // On a 1080x1920 portrait screen, a 1920x1080 video has ratio 1.778;
                            // 1080 / 1.778 = 607, so it is shown 1080 wide and 607 high.
                            desiredTempVal = screenWidth / videoAspectRatio;
                            if (desiredTempVal > screenHeight) {

                                desiredHeight = (int) screenHeight;
                                desiredWidth = (int) (screenHeight * videoAspectRatio);
                            } else {

                                desiredHeight = (int) desiredTempVal;
                                desiredWidth = (int) screenWidth;
                            }
                        } else {

                            // Other modes fill the display height, so the same video becomes 1920
                            // high and 3413 wide, wider than the screen.
                            desiredHeight = heightOfScreen;
                            desiredWidth = (int) (heightOfScreen * videoAspectRatio);
                        }
                        size.height = desiredHeight;
                        size.width = desiredWidth;
                    } else {
                        if (videoWidth <= videoHeight) {
                            if (resizeType == "Fit Screen") {
                                // A 1080x1920 video has ratio 0.5625; 0.5625 * 1920 = 1080 fits
                                // the width, so it fills 1080x1920.
                                desiredTempVal = videoAspectRatio * screenHeight;
                                if (desiredTempVal > screenWidth) {

                                    desiredHeight = (int) (screenWidth / videoAspectRatio);
                                    desiredWidth = (int) screenWidth;
                                } else {

                                    desiredHeight = (int) screenHeight;
                                    desiredWidth = (int) desiredTempVal;
                                }
                            } else {


                                desiredHeight = heightOfScreen;
                                desiredWidth = (int) (heightOfScreen * videoAspectRatio);
                            }
                            size.height = desiredHeight;
                            size.width = desiredWidth;
                        }
                    }
                } else {
                    if (widthOfScreen > heightOfScreen) {
                        if (videoWidth > videoHeight) {

                            // desiredWidth holds the gap between the screen height and the fitted
                            // height. On a 1920x1080 landscape screen, a 1920x1080 video (ratio
                            // 0.5625) fits at 1080 high with a gap of 0, while a 1440x1080 video
                            // (ratio 0.75) would be 1440 high with a gap of -360.
                            desiredTempVal = widthOfScreen * videoAspectRatio;
                            desiredHeight = (int) desiredTempVal;
                            desiredWidth = heightOfScreen - desiredHeight;

                            if (resizeType != "Fit Screen") {

                                int toMinus = 0;
                                if (desiredWidth < 0) {
                                    toMinus = -1;
                                } else {
                                    toMinus = 1;
                                }


                                // The gap is added back with weight 1.5 and its sign removed, so
                                // the 1440x1080 video grows to 1440 + 540 = 1980 high and 1980 /
                                // 0.75 = 2640 wide.
                                size.height = (int) (desiredHeight + (1.5 * desiredWidth) * toMinus);
                                size.width = (int) (size.height / videoAspectRatio);
                            } else if (desiredTempVal >= heightOfScreen) {
                                // Fitted to the width it would be taller than the screen, so it
                                // fills the height: in the example 1080 high and 1920 wide.
                                size.height = heightOfScreen - barHeight;
                                size.width = (int) (size.height / videoAspectRatio);
                            } else {

                                if (desiredHeight < heightOfScreen) {
                                    // A 1920x817 video has a ratio of about 0.4255, so it fits at
                                    // about 817 high and keeps the full 1920 width.
                                    size.height = desiredHeight;
                                    size.width = widthOfScreen;
                                } else {
                                    size.width = widthOfScreen + desiredWidth;
                                    size.height = (int) (desiredHeight + (desiredWidth * 1.5));
                                }
                            }
                        } else {
                            if (videoWidth < videoHeight) {
                                if (resizeType == "Fit Screen") {
                                    // A 1080x1920 video has ratio 1.778 here, so it fills 1080
                                    // high and is 1080 / 1.778 = 607 wide.
                                    size.height = heightOfScreen - barHeight;
                                    size.width = (int) (size.height / videoAspectRatio);
                                } else {
                                    // Other modes fill the width instead, giving 1920 wide and
                                    // 3413 high.
                                    size.height = (int) (widthOfScreen * videoAspectRatio);

                                    size.width = widthOfScreen;
                                }
                            } else {
                                // A square video fills the display height at 1:1.
                                size.height = heightOfScreen - barHeight;
                                size.width = size.height;
                            }
                        }
                    }
                }
            } else {
                size.height = heightOfScreen;
                size.width = widthOfScreen;
            }
            // The "100%" mode shrinks the Fit Screen size. On a landscape display it halves it; on
            // a portrait display it uses two thirds of the passed screen dimension.
            if (zoomType == "100%") {
                if (videoWidth > videoHeight) {

                    if (widthOfScreen > heightOfScreen) {
                        size.width = (int) (((float) size.width) / 2);
                        size.height = (int) (size.width * videoAspectRatio);
                    } else {
                        // On a 1080-wide portrait screen, a 1920x1080 video becomes 720 wide and
                        // 720 / 1.778 = 405 high.
                        bW = (int) (((float) screenWidth) / 1.5);
                        size.width = bW;
                        size.height = (int) (bW / videoAspectRatio);
                    }
                } else {

                    if (widthOfScreen > heightOfScreen) {
                        size.height = (int) (size.height / 2);
                        size.width = (int) (size.height / videoAspectRatio);
                    } else {
                        // On a 1920-high portrait screen, a 1080x1920 video becomes 1280 high and
                        // 1280 * 0.5625 = 720 wide.
                        bW = (int) (screenHeight / 1.5);
                        size.height = bW;
                        size.width = (int) (bW * videoAspectRatio);
                    }
                }

            }

        }
        layoutSize = size;
        // getLayoutParams returns null before the view has been given layout params, so the view
        // must already be in a layout.
        layoutParams = getLayoutParams();
        layoutParams.height = layoutSize.height;
        layoutParams.width = layoutSize.width;
        width = layoutSize.width;
        height = layoutSize.height;
        setLayoutParams(layoutParams);
        // The surface buffer keeps the video's own resolution and is scaled to the view size
        // chosen above.
        getHolder().setFixedSize(videoWidth, videoHeight);
        // The view is made visible even when sizing was skipped.
        setVisibility(View.VISIBLE);
    }


    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }
}
