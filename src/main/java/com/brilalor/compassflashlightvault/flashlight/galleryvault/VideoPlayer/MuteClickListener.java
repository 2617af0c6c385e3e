/*
 * Toggles mute on the music stream from the controller's mute button and keeps the state in the
 * controller's muted and savedVolume fields, which MediaControllerView also reads and writes.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

final class MuteClickListener implements View.OnClickListener
{
    final MediaControllerView owner;

    MuteClickListener(MediaControllerView controls)
    {
        this.owner = controls;
    }

    @Override
    public final void onClick(View view)
    {
        MediaControllerView controller = this.owner;
        Log.i("isMuteMediaPlayer", "" + controller.muted);
        // The audio manager is fetched here if the controller holds none.
        if (controller.audioManager == null) {
            controller.audioManager = (AudioManager) controller.activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (controller.muted) {
            controller.muted = false;
            controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, controller.savedVolume, 0);
            controller.muteButton.setImageResource(R.drawable.mute);
        } else {
            controller.muted = true;
            // The current volume is saved before muting so that the unmute branch can restore it.
            controller.savedVolume = controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
            controller.muteButton.setImageResource(R.drawable.unmute);
        }
    }
}
