/*
 * A plain pair of mutable ints with no methods; code in the same package reads and writes the
 * fields directly.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

/**
 * Holder for the size that VaultVideoPlayerSurfaceView computes for its layout params.
 */
final class VideoLayout {

    /**
     * A width and height in pixels. Both start at -1 (MATCH_PARENT), so a size that layoutVideo
     * leaves unset lets the surface fill its parent instead of collapsing to 0.
     */
    static final class VideoSize {
        int width = -1;
        int height = -1;
    }
}
