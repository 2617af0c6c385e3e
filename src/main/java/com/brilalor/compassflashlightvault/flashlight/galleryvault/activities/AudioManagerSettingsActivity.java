/*
 * Shows and edits the device volume of six audio streams, each as a slider with a "level/max"
 * label, and hides a long-press path to the passcode screen. onCreate reads each stream's level
 * and maximum from AudioManager into the static fields, fills the labels and sliders, and then
 * registers this activity as the single listener for all six sliders. onProgressChanged writes a
 * slider's value back to its stream. onKeyDown turns the volume keys into system adjustments and
 * resyncs one slider, and onResume rereads every stream so that changes made elsewhere show up.
 * All methods share the static AudioManager and level fields, so onCreate must run before any of
 * them.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import b.a.a.a.a.d;
import b.a.a.a.e;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

public class AudioManagerSettingsActivity extends MainActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so every instance of this activity shares it; it is assigned in onCreate and read by
     * every other method here.
     */
    static AudioManager audioManager;

    /**
     * These hold the last known level and maximum of each stream. Slider moves, key presses and
     * onResume overwrite the level fields. The max fields are set once in onCreate and are used
     * only to build the labels.
     */
    static int alarmVolume,
            notificationVolume,
            ringVolume,
            musicVolume,
            systemVolume,
            voiceCallVolume,
            maxAlarmVolume,
            maxNotificationVolume,
            maxRingVolume,
            maxMusicVolume,
            maxSystemVolume,
            maxVoiceCallVolume;
    TextView alarmVolText,
            notificationVolText,
            ringVolText,
            musicVolText,
            systemVolText,
            voiceCallVolText;
    SeekBar alarmBar,
            notificationBar,
            ringBar,
            musicBar,
            systemBar,
            voiceCallBar;
    PreferenceHelper prefs;
    ImageView volumeImage;
    LinearLayout tooltipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, so this
        // call stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        MyApplication.applyStatusBarColor(this);
        setContentView(R.layout.activity_audio_manager);
        prefs = PreferenceHelper.getInstance(this);
        tooltipLayout = findViewById(R.id.llTooltip);
        volumeImage = findViewById(R.id.imgvolume);
        musicVolText = findViewById(R.id.maxMusicVol);
        ringVolText = findViewById(R.id.maxRingVol);
        alarmVolText = findViewById(R.id.maxAlarmVol);
        voiceCallVolText = findViewById(R.id.maxVoiceCallVol);
        ringBar = findViewById(R.id.ringBar);
        notificationBar = findViewById(R.id.notificationBar);
        alarmBar = findViewById(R.id.alarmBar);
        systemBar = findViewById(R.id.systemBar);
        voiceCallBar = findViewById(R.id.voiceCallBar);
        musicBar = findViewById(R.id.musicBar);
        systemVolText = findViewById(R.id.maxSystemVol);
        notificationVolText = findViewById(R.id.maxNotificationVol);
        // The chain below is built only when the tooltip preference reads false, which is also the
        // value used when the key is absent; it receives the tooltip layout and the hint and
        // button texts.
        if (!prefs.getBoolean(PreferenceHelper.tooltipKey, false)) {
            new e.a_2(this).a(tooltipLayout).a(new d()).b("Long press on Title to open vault").a("GOT IT").a();
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The label is the level, a slash, then the maximum; for example, level 7 of 15 shows
        // "7/15". The String comes first, so the char '/' joins as text; starting with the int
        // instead would add the char's code to the numbers.
        musicVolText.setText(String.valueOf(musicVolume) + '/' + maxMusicVolume);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        ringVolText.setText(String.valueOf(ringVolume) + '/' + maxRingVolume);
        maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        alarmVolText.setText(String.valueOf(alarmVolume) + '/' + maxAlarmVolume);
        maxNotificationVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        notificationVolText.setText(String.valueOf(notificationVolume) + '/' + maxNotificationVolume);
        maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        systemVolText.setText(String.valueOf(systemVolume) + '/' + maxSystemVolume);
        maxVoiceCallVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        voiceCallVolText.setText(String.valueOf(voiceCallVolume) + '/' + maxVoiceCallVolume);
        // Progress is set before the listener is attached, so these first calls never reach
        // onProgressChanged and write nothing back to the streams; setMax then bounds each slider
        // to its stream's maximum.
        musicBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        musicBar.setMax(maxMusicVolume);
        musicBar.setOnSeekBarChangeListener(this);
        ringBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
        ringBar.setMax(maxRingVolume);
        ringBar.setOnSeekBarChangeListener(this);
        alarmBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        alarmBar.setMax(maxAlarmVolume);
        alarmBar.setOnSeekBarChangeListener(this);
        notificationBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        notificationBar.setMax(maxNotificationVolume);
        notificationBar.setOnSeekBarChangeListener(this);
        systemBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        systemBar.setMax(maxSystemVolume);
        systemBar.setOnSeekBarChangeListener(this);
        voiceCallBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        voiceCallBar.setMax(maxVoiceCallVolume);
        voiceCallBar.setOnSeekBarChangeListener(this);
        // Long press on the volume image is consumed with no action; returning true stops any
        // further long-click handling.
        volumeImage.setOnLongClickListener(v -> true);
        // Long press here calls ExitActivity.markInternalNavigation, opens NewPassCode and
        // finishes this screen, so Back does not return here.
        findViewById(R.id.imgl).setOnLongClickListener(v -> {
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(getApplicationContext(), NewPassCode.class));
            finish();
            return true;
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One listener serves all six sliders, so the slider's id picks the stream. fromUser is
        // not checked, so setProgress calls in onKeyDown and onResume also pass through here and
        // write the same level back to the stream.
        switch (seekBar.getId()) {

            case R.id.musicBar: {

                // Flags 0 asks AudioManager to show no volume panel and play no sound. The
                // progress stays within 0..max because the slider's max was set to the stream's
                // own maximum.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                musicVolume = progress;
                musicVolText.setText(String.valueOf(musicVolume) + '/' + maxMusicVolume);
                break;
            }
            case R.id.ringBar: {

                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                ringVolume = progress;
                ringVolText.setText(String.valueOf(ringVolume) + '/' + maxRingVolume);
                break;
            }
            case R.id.alarmBar: {

                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                alarmVolume = progress;
                alarmVolText.setText(String.valueOf(alarmVolume) + '/' + maxAlarmVolume);
                break;
            }
            case R.id.notificationBar: {

                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                notificationVolume = progress;
                notificationVolText.setText(String.valueOf(notificationVolume) + '/' + maxNotificationVolume);
                break;
            }
            case R.id.systemBar: {

                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                systemVolume = progress;
                systemVolText.setText(String.valueOf(systemVolume) + '/' + maxSystemVolume);
                break;
            }
            case R.id.voiceCallBar: {

                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
                voiceCallVolume = progress;
                voiceCallVolText.setText(String.valueOf(voiceCallVolume) + '/' + maxVoiceCallVolume);
                break;
            }
        }
    }

    /**
     * Nothing happens when a drag starts or ends, because the volume is already written on every
     * progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Volume keys adjust the active stream; the first slider that no longer matches its stream is refreshed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the two volume keys are handled here; every other key falls through to the
        // superclass at the end.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // adjustVolume moves whichever stream the system treats as active by one step, so
                // AudioManager decides which stream changes, not this screen.
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
            } else {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
            }
            // The check order is music, ring, alarm, notification, system, then voice call. For
            // example, with music at 5 and its slider at 5, one press of volume up gives 6, the
            // music slider is set to 6, and the remaining sliders are not checked.
            if (this.musicBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                musicBar.setProgress(musicVolume);
                musicVolText.setText(musicVolume + "/" + maxMusicVolume);
            } else if (this.ringBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                ringBar.setProgress(ringVolume);
                ringVolText.setText(String.valueOf(ringVolume) + '/' + maxRingVolume);
            } else if (this.alarmBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_ALARM)) {
                alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                alarmBar.setProgress(alarmVolume);
                alarmVolText.setText(String.valueOf(alarmVolume) + '/' + maxAlarmVolume);

            } else if (this.notificationBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
                notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                notificationBar.setProgress(notificationVolume);
                notificationVolText.setText(notificationVolume + "/" + maxNotificationVolume);

            } else if (this.systemBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)) {
                systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                systemBar.setProgress(systemVolume);
                systemVolText.setText(systemVolume + "/" + maxSystemVolume);

            } else if (this.voiceCallBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) {
                voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                voiceCallBar.setProgress(voiceCallVolume);
                voiceCallVolText.setText(voiceCallVolume + "/" + maxVoiceCallVolume);

            }
            // Returning true consumes the key, so the superclass handling of the volume key is
            // skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResume() {
        super.onResume();
        // voiceCallBar is assigned in onCreate, so this check keeps the refresh from running
        // before the views are bound. Each level is reread because it may have changed while the
        // screen was hidden.
        if (voiceCallBar != null) {
            musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // Where a level differs from its slider, setProgress calls onProgressChanged, which
            // writes that same level back to the stream. The labels below are then set directly
            // for all six streams.
            musicBar.setProgress(musicVolume);
            ringBar.setProgress(ringVolume);
            alarmBar.setProgress(alarmVolume);
            notificationBar.setProgress(notificationVolume);
            systemBar.setProgress(systemVolume);
            voiceCallBar.setProgress(voiceCallVolume);
            musicVolText.setText(musicVolume + "/" + maxMusicVolume);
            ringVolText.setText(ringVolume + "/" + maxRingVolume);
            alarmVolText.setText(alarmVolume + "/" + maxAlarmVolume);
            notificationVolText.setText(notificationVolume + "/" + maxNotificationVolume);
            systemVolText.setText(systemVolume + "/" + maxSystemVolume);
            voiceCallVolText.setText(voiceCallVolume + "/" + maxVoiceCallVolume);
        }
    }
}
