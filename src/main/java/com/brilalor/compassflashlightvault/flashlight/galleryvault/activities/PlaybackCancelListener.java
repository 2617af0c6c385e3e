/*
 * Hands control back to the video activity's playback controller when a dialog is cancelled.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.DialogInterface;

public final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final VideoPlayerActivity activity;

    public PlaybackCancelListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when the player is gone or already playing, so a running video is left
        // alone.
        if (activity.mediaPlayer != null && !activity.mediaPlayer.isPlaying()) {
            activity.playbackController.playPauseAndShow();
        }
    }
}
