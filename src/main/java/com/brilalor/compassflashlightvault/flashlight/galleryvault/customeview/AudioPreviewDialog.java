/*
 * Dialog that plays one audio file with MediaPlayer and shows its name, elapsed time, total
 * duration and a seek bar. The dialog must be shown before play is called, because onCreate binds
 * the views that play writes to. While playing, progressTask reposts itself on handler once a
 * second; pausing, dragging the seek bar and release remove it. Play/pause and the seek bar share
 * resumePosition, and track completion, the close button and a load failure all end in releasing
 * the player and dismissing.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class AudioPreviewDialog extends AlertDialog implements MediaPlayer.OnCompletionListener {
    Context context;
    SeekBar seekBar;
    ImageView playPauseButton;
    TextView titleView, currentTimeView, durationView, closeButton;
    /**
     * Position in milliseconds applied on resume; it is written on pause and on every seek bar
     * progress change, including the ones progressTask makes.
     */
    int resumePosition;
    public MediaPlayer mediaPlayer;
    // Updates the elapsed time and the seek bar once a second.
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            if (mediaPlayer != null) {
                currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }

            // Reposts itself unconditionally, so only handler.removeCallbacks stops the loop.
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the dialog,
     * so progressTask runs on that thread.
     */
    Handler handler = new Handler();


    public AudioPreviewDialog(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Uses h:mm:ss only from one hour up, e.g. 3,725,000 ms gives 1 h, 62-60=2 min and 3725-3720=5
     * s, so "01:02:05", while 125,000 ms gives "02:05".
     */
    private static String formatTime(long millis) {
        String output;

        if (TimeUnit.MILLISECONDS.toHours(millis) > 0) {
            output = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            output = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        }

        return output;
    }

    /**
     * Stops and frees the player, stops the ticking and dismisses; onCompletion and the close
     * button both end here, and any error is printed and swallowed.
     */
    public final void release() {

        try {

            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.release();
            }

            handler.removeCallbacks(progressTask);
            dismiss();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a new player on each call, prepares it synchronously on the calling thread and
     * starts it at once.
     */
    public void play(String audioPath) {

        mediaPlayer = new MediaPlayer();

        try {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                return;
            } else {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(this);
            }

            durationView.setText(formatTime(mediaPlayer.getDuration()));
            // The seek bar maximum is the duration in milliseconds, so its progress uses the same
            // unit as getCurrentPosition.
            seekBar.setMax(mediaPlayer.getDuration());

            Glide.with(context).load(R.drawable.ic_pause_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);

            // Removing first keeps two calls from running two ticking loops at once.
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, 1000);


            titleView.setText(new File(audioPath).getName());

        } catch (Throwable e) {
            // On any failure, setup or playback, the player is freed and the dialog closes.
            MyApplication.showToast("audio might be currepted");
            e.printStackTrace();
            mediaPlayer.release();
            dismiss();
        }


    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The dialog closes by itself when the track ends.
        release();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_quick_preview);
        // Back and outside touches cannot close the dialog, so it closes only through paths that
        // release the player.
        this.setCancelable(false);
        seekBar = (SeekBar) this.findViewById(R.id.sbpreviewsong);
        playPauseButton = (ImageView) this.findViewById(R.id.ivpp);
        titleView = (TextView) this.findViewById(R.id.ttsongname);
        currentTimeView = (TextView) this.findViewById(R.id.tvpstart);
        durationView = (TextView) this.findViewById(R.id.tvend);
        closeButton = (TextView) this.findViewById(R.id.ttcls);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (mediaPlayer != null) {

                    // Pausing saves the position and stops the ticker so the seek bar stays where
                    // playback stopped.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        resumePosition = mediaPlayer.getCurrentPosition();
                        Glide.with(context).load(R.drawable.ic_play_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                        handler.removeCallbacks(progressTask);

                    } else {
                        mediaPlayer.start();
                        // Seeking after start applies a position the user may have moved with the
                        // seek bar while paused.
                        mediaPlayer.seekTo(resumePosition);
                        Glide.with(context).load(R.drawable.ic_pause_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                        handler.postDelayed(progressTask, 1000);

                    }

                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                dismiss();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for progressTask's setProgress alike, so resumePosition
                // follows playback between drags.
                resumePosition = progress;
                currentTimeView.setText(formatTime(resumePosition));

            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {

                try {

                    // Pausing during a drag stops progressTask from pulling the thumb back while
                    // the user moves it.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        resumePosition = mediaPlayer.getCurrentPosition();
                        Glide.with(context).load(R.drawable.ic_play_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                        handler.removeCallbacks(progressTask);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Playback restarts after every drag, even one made while paused.
                mediaPlayer.start();
                mediaPlayer.seekTo(resumePosition);
                Glide.with(context).load(R.drawable.ic_pause_audio).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                handler.postDelayed(progressTask, 1000);
            }
        });
    }
}
