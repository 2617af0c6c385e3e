/*
 * Pauses and resumes playback as the app's audio focus changes, going through the
 * MediaControllerView's control listener and refreshing its play/pause icon. A transient or
 * permanent loss pauses only if playback is running and sets audioFocusPaused. A gain resumes only
 * when that flag is set, so a pause the user made stays paused. A duckable loss leaves playback
 * running.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
    final MediaControllerView owner;

    AudioFocusListener(MediaControllerView controls)
    {
        this.owner = controls;
    }

    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // keep playing while ducked
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (owner.controlListener.isPlaying()) {
                owner.controlListener.pause();
                owner.updatePausePlay();
                owner.audioFocusPaused = true;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Clearing the flag first means a second gain without a loss in between does nothing.
            if (owner.audioFocusPaused) {
                owner.audioFocusPaused = false;
                if (!owner.controlListener.isPlaying())
                    owner.controlListener.start();
                owner.updatePausePlay();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (owner.controlListener.isPlaying()) {
                owner.controlListener.pause();
                owner.updatePausePlay();
                owner.audioFocusPaused = true;
            }
        }
    }
}
