/*
 * Builds an inline audio player over a list of MediaFileInfo entries and starts the entry at the
 * given index as soon as it is constructed. playCurrent creates a fresh MediaPlayer for the
 * current entry, fills in the title and duration, and starts the once-a-second progressUpdater
 * loop on the handler. The buttons, the seek bar listener and onCompletion all change the shared
 * index and pausedPosition, then release and recreate the player. Because of this, pausedPosition
 * must hold the intended start point before playCurrent runs. Closing stops the player, ends the
 * loop and tells the CloseListener.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.MediaFileInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class AudioPlayerView extends LinearLayout implements MediaPlayer.OnCompletionListener, View.OnClickListener {
    public MediaPlayer mediaPlayer;
    CloseListener closeListener;
    SeekBar seekBar;
    ImageView previousButton;
    ImageView nextButton;
    TextView startTimeView;
    TextView endTimeView;
    ImageView playPauseButton;
    TextView titleView;
    /**
     * Playback position in milliseconds, used as the seek target whenever playback resumes or
     * playCurrent starts a track. onProgressChanged overwrites it on every seek bar update,
     * including the updater's own setProgress calls.
     */
    int pausedPosition;
    Handler handler = new Handler();
    // Refreshes the elapsed time and seek bar once a second
    Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (AudioPlayerView.this.mediaPlayer != null) {
                AudioPlayerView.this.startTimeView.setText(AudioPlayerView.formatTime((long) AudioPlayerView.this.mediaPlayer.getCurrentPosition()));
                AudioPlayerView.this.seekBar.setProgress(AudioPlayerView.this.mediaPlayer.getCurrentPosition());
            }

            // Reposts itself unconditionally, so the loop ends only when some path calls
            // removeCallbacks on this runnable.
            AudioPlayerView.this.handler.postDelayed(AudioPlayerView.this.progressUpdater, 1000L);
        }
    };
    private ArrayList<MediaFileInfo> songs;
    Context context;
    /**
     * Position of the current track in songs; Next, Previous and completion wrap it around at both
     * ends of the list.
     */
    private int index;

    public AudioPlayerView(Context context, ArrayList<MediaFileInfo> songs, int index, CloseListener closeListener) {
        super(context);
        this.songs = songs;
        this.context = context;
        this.index = index;
        this.closeListener = closeListener;
        this.removeAllViews();
        // Inflated without a parent and attached by addView at the end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.player_dialog, null);
        this.titleView = view.findViewById(R.id.tvSongName);
        this.startTimeView = view.findViewById(R.id.tvStartTime);
        this.endTimeView = view.findViewById(R.id.tvEndTime);
        this.seekBar = view.findViewById(R.id.sbPlayer);
        this.playPauseButton = view.findViewById(R.id.ivPlayPause);
        this.previousButton = view.findViewById(R.id.ivPrevious);
        this.nextButton = view.findViewById(R.id.ivNext);
        // Runs after every view lookup above, since playCurrent writes to the title, time views,
        // seek bar and play button.
        this.playCurrent();
        this.playPauseButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch(SeekBar bar) {
                AudioPlayerView player = AudioPlayerView.this;

                try {
                    // Only a playing track is paused here, recording its position and stopping the
                    // updater so it doesn't move the bar during the drag.
                    if (player.mediaPlayer.isPlaying()) {
                        player.mediaPlayer.pause();
                        player.pausedPosition = player.mediaPlayer.getCurrentPosition();
                        Glide.with(player.context).load(R.drawable.ic_play_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(player.playPauseButton);
                        player.handler.removeCallbacks(player.progressUpdater);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls, such as setProgress(0)
                // before a track change, also land here and reset the seek target.
                AudioPlayerView.this.pausedPosition = progress;
                AudioPlayerView.this.startTimeView.setText(AudioPlayerView.formatTime((long) AudioPlayerView.this.pausedPosition));
            }

            @Override
            public final void onStopTrackingTouch(SeekBar bar) {
                // Playback restarts from the dragged position even if it was paused before the
                // drag, and the icon switches to pause to match.
                AudioPlayerView.this.mediaPlayer.start();
                AudioPlayerView.this.mediaPlayer.seekTo(AudioPlayerView.this.pausedPosition);
                Glide.with(AudioPlayerView.this.context).load(R.drawable.ic_pause_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(AudioPlayerView.this.playPauseButton);
                AudioPlayerView.this.handler.postDelayed(AudioPlayerView.this.progressUpdater, 1000L);
            }
        });
        view.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Stops and releases the player, cancels the updater, notifies the listener and
                // hides this view; no new player is created afterwards.
                if (AudioPlayerView.this.mediaPlayer != null) {
                    AudioPlayerView.this.mediaPlayer.stop();
                    AudioPlayerView.this.mediaPlayer.release();
                }

                try {
                    AudioPlayerView.this.handler.removeCallbacks(AudioPlayerView.this.progressUpdater);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                AudioPlayerView.this.closeListener.onClose();
                AudioPlayerView.this.setVisibility(View.GONE);
            }
        });
        this.addView(view);
    }

    /**
     * Splits milliseconds into zero-padded fields and adds an hours field only at one hour or
     * more. For example, 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3,725 - 3,720 = 5
     * seconds, so 01:02:05, while 65,000 ms gives 01:05.
     */
    private static String formatTime(long millis) {
        String format;
        Object[] args;
        if (TimeUnit.MILLISECONDS.toHours(millis) > 0L) {
            format = "%02d:%02d:%02d";
            args = new Object[]{TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))};
        } else {
            format = "%02d:%02d";
            args = new Object[]{TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))};
        }

        return String.format(format, args);
    }

    private void playCurrent() {
        this.mediaPlayer = new MediaPlayer();

        try {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.setVisibility(View.GONE);
            } else {
                // The entry's mimeType field is what is handed to setDataSource as the source to
                // play.
                this.mediaPlayer.setDataSource((this.songs.get(this.index)).mimeType);
                // prepare blocks until the source is ready; any failure from here on is caught
                // below and shown as a toast.
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
                this.mediaPlayer.setOnCompletionListener(this);
                // Starts at pausedPosition, which the track-change paths set to 0 through the seek
                // bar before calling here.
                this.mediaPlayer.seekTo(this.pausedPosition);
                this.endTimeView.setText(formatTime((long) this.mediaPlayer.getDuration()));
                // The seek bar's range is the track's duration in milliseconds, so its progress
                // maps directly to playback positions.
                this.seekBar.setMax(this.mediaPlayer.getDuration());
                Glide.with(this.context).load(R.drawable.ic_pause_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.playPauseButton);
                // Cancels any pending updater first so only one loop runs after a track change.
                this.handler.removeCallbacks(this.progressUpdater);
                this.handler.postDelayed(this.progressUpdater, 1000L);
                String fullTitle = this.songs.get(this.index).title;
                String title = fullTitle;
                // Strip the vault suffix from the displayed name
                if (fullTitle.contains(VaultFolders.hiddenFolderName)) {
                    // Keeps only the text before the last occurrence of the hidden folder name.
                    title = fullTitle.substring(0, fullTitle.lastIndexOf(VaultFolders.hiddenFolderName));
                }

                this.titleView.setText(title);
            }
        } catch (Throwable throwable) {
            MyApplication.showToast("audio might be currepted");
            throwable.printStackTrace();
        }

    }

    /**
     * Stops and releases the current player and cancels the updater, each in its own try so a
     * failure in the first step still lets the second run. playCurrent later replaces the released
     * player.
     */
    public final void releasePlayer() {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            this.handler.removeCallbacks(this.progressUpdater);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Reports false instead of throwing when the player call fails.
     */
    public final boolean isPlaying() {
        try {
            return this.mediaPlayer.isPlaying();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivNext:
                this.releasePlayer();
                // With three songs, Next at index 2 wraps to 0.
                ++this.index;
                if (this.index >= this.songs.size()) {
                    this.index = 0;
                }

                // When the bar isn't already at 0, this passes through onProgressChanged and
                // zeroes pausedPosition, so the new track starts at its beginning; it has to come
                // before playCurrent.
                this.seekBar.setProgress(0);
                this.playCurrent();
                break;
            case R.id.ivPlayPause:
                if (this.mediaPlayer != null) {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.pause();
                        // Saves the position so the else branch can seek back to it after start.
                        this.pausedPosition = this.mediaPlayer.getCurrentPosition();
                        Glide.with(this.context).load(R.drawable.ic_play_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.playPauseButton);
                        this.handler.removeCallbacks(this.progressUpdater);
                    } else {
                        this.mediaPlayer.start();
                        this.mediaPlayer.seekTo(this.pausedPosition);
                        Glide.with(this.context).load(R.drawable.ic_pause_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.playPauseButton);
                        this.handler.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                break;
            case R.id.ivPrevious:
                this.releasePlayer();
                --this.index;
                // With three songs, Previous at index 0 wraps to 2.
                if (this.index == -1) {
                    this.index = this.songs.size() - 1;
                }

                this.seekBar.setProgress(0);
                this.playCurrent();
        }

    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        this.releasePlayer();
        ++this.index;
        if (this.index >= this.songs.size()) {
            this.index = 0;
        }

        this.seekBar.setProgress(0);
        this.playCurrent();
    }

    /**
     * Notified once the close control has stopped playback.
     */
    public interface CloseListener {
        void onClose();
    }
}
