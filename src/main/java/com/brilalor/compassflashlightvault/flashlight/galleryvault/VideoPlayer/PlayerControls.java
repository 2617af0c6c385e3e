/*
 * Receives the player's vertical swipes, horizontal swipes and single taps.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

public interface PlayerControls {

    void onVerticalSwipe(float delta, int type);

    void onHorizontalSwipe(boolean swipeRight);

    void onSingleTap();

}
