/*
 * Handles a pick in the audio track list. It switches the activity's MediaPlayer to the chosen
 * track, seeks a little forward through the controller's listener, refreshes the time label and
 * closes the dialog.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.DialogInterface;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.MediaControllerView;

public final class TrackSelectListener implements DialogInterface.OnClickListener {
    final VideoPlayerActivity activity;

    public TrackSelectListener(VideoPlayerActivity videoPlayerActivity) {
        activity = videoPlayerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The list index chosen selects an entry of tracks, and that entry's id is passed as the
        // MediaPlayer track index.
        activity.mediaPlayer.selectTrack(activity.tracks.get(which).id);
        MediaControllerView mediaControllerView = activity.playbackController;
        // With no listener on the controller the seek and label update are skipped, but the dialog
        // is still dismissed below.
        if (mediaControllerView.controlListener != null) {
            mediaControllerView.seekPending = true;
            // Seeks 800 ms past the current position. For example, 10000 becomes 10800, and that
            // same value is shown in the time label.
            int currentPos = (int) (mediaControllerView.controlListener.getCurrentPosition() + 800L);
            mediaControllerView.controlListener.seekTo(currentPos);
            mediaControllerView.playPauseAndShow();
            if (mediaControllerView.currentTimeView != null) {
                mediaControllerView.currentTimeView.setText(mediaControllerView.formatTime(currentPos));
            }
        }
        activity.trackDialog.dismiss();
    }
}
