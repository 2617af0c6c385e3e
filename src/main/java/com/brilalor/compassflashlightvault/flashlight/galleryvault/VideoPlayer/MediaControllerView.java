/*
 * Builds an overlay of playback controls on top of an anchor layout and drives playback through a
 * MediaControl callback and the VideoPlayerActivity. The constructor restores brightness and
 * volume from PlayerPrefs. setAnchorView then inflates the layout and wires the listeners, and
 * showControls attaches and reveals the overlay. A ControlHandler runs a progress tick aligned to
 * whole seconds (message 2) and an auto-hide timer (message 1). Touches go to a GestureDetector
 * built with this view, and the swipe callbacks seek, change window brightness or change music
 * volume. While locked, every control is hidden except a lock image that unlocks on tap.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.PlaybackCancelListener;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.TrackSelectListener;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.VideoPlayerActivity;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint({"ViewConstructor"}) public final class MediaControllerView extends FrameLayout implements PlayerControls
{
    VideoPlayerActivity activity;
    private int hundredPercentIcon;
    // Set only when a focus loss paused playback, so AudioFocusListener resumes on focus gain just
    // those pauses.
    boolean audioFocusPaused = false;
    // muted and savedVolume are shared with MuteClickListener; savedVolume is the music volume
    // restored on unmute.
    public boolean muted = false;
    ImageView muteButton;
    public AudioManager audioManager;
    public int savedVolume;
    PlayerPrefs prefs;
    public ImageView lockedScreenView;
    private ViewGroup anchorView;
    public int playIconRes;
    private int backIconRes, pauseIconRes, nextIcon, previousIcon, fitScreenIcon, lockIcon,
            unlockIcon;
    private boolean brightnessEnabled, volumeEnabled, seekEnabled;
    private ProgressBar volumeBrightnessBar, brightnessBar;
    private TextView volumeBrightnessText, infoView;
    private ImageView volumeBrightnessIcon;
    public ImageView trackButton;
    // ratioIcons and ratioNames are parallel arrays that ratioClickListener reads with the same
    // ratioIndex.
    private int[] ratioIcons = new int[] {R.drawable.ic_crop_video,
        R.drawable.ic_stretch_screen, R.drawable.ic_100_screen, R.drawable.ic_fit_screen};
    private RelativeLayout centerLayout;
    private View topLayout;
    private View bottomLayout;
    private String videoTitle;
    private View controllerView;
    private boolean controlsShown;
    private ImageButton rotationButton, fullscreenButton;
    private ImageButton previousButton;
    private String[] ratioNames = new String[] {"Fit Screen", "Crop", "Stretch", "100%"};

    public MediaControllerView(Builder builder)
    {
        super(builder.activity);

        // The cast requires the builder's activity to be a VideoPlayerActivity.
        activity = (VideoPlayerActivity) builder.activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // A zero music volume is raised to index 8 and read again, so the value saved below is
        // taken after that change.
        if (savedVolume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        prefs = PlayerPrefs.getInstance(activity);

        PlayerPrefs.saveInt(PlayerPrefs.volumeSuffix, savedVolume);

        controlListener = builder.controlListener;
        videoTitle = builder.title;
        seekEnabled = builder.seekEnabled;
        volumeEnabled = builder.volumeEnabled;
        brightnessEnabled = builder.brightnessEnabled;
        backIconRes = builder.backIconRes;
        pauseIconRes = builder.pauseIconRes;
        playIconRes = builder.playIconRes;
        nextIcon = builder.nextIconRes;
        previousIcon = builder.previousIconRes;
        hundredPercentIcon = builder.hundredPercentIconRes;
        fitScreenIcon = builder.fitScreenIconRes;
        lockIcon = builder.lockIconRes;
        unlockIcon = builder.unlockIconRes;
        surfaceView = builder.surfaceView;
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // A stored brightness of 101 selects the system brightness setting, scaled from its
            // 0–255 range to the window's 0–1 range (128 gives about 0.50). Any other stored value
            // is used as the window brightness directly.
            if (PlayerPrefs.getFloat(PlayerPrefs.brightnessLevelKey) == 101) {
                lp.screenBrightness = (float) Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } else {
                lp.screenBrightness = PlayerPrefs.getFloat(PlayerPrefs.brightnessLevelKey);
            }
            activity.getWindow().setAttributes(lp);
            // Re-applies the volume written under volumeSuffix just above. A missing value reads
            // as 8 in the first lookup, so 8 is used in that case too.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                PlayerPrefs.getInt(PlayerPrefs.volumeSuffix, 8) == 8 ? 8
                    : PlayerPrefs.getInt(PlayerPrefs.volumeSuffix, 15), 0);
            // The layout must be inflated before showControls runs, because that method uses
            // the views found there. An exception in this block is only printed, so the view can
            // come back without its children.
            setAnchorView(builder.anchorView);
            showControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the "position / duration" text shown during horizontal swipes; both values go to
    // MyApplication.formatDuration as strings.
    private static String formatProgress(int progress, int dur)
    {
        return MyApplication.formatDuration(String.valueOf(progress)) + " / "
            + MyApplication.formatDuration(String.valueOf(dur));
    }

    // Locking hides every control and both bars and shows lockedScreenView for 5 seconds.
    // Unlocking restores them, with next and previous shown only when the activity's video list is
    // non-empty.
    private void showLockedLayout(boolean locked)
    {
        if (locked) {
            lockButton.setImageResource(unlockIcon);
            pauseButton.setVisibility(INVISIBLE);
            fullscreenButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            previousButton.setVisibility(INVISIBLE);
            seekBar.setVisibility(INVISIBLE);
            currentTimeView.setVisibility(INVISIBLE);
            totalTimeView.setVisibility(INVISIBLE);
            rotationButton.setVisibility(INVISIBLE);

            topLayout.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            lockedScreenView.setVisibility(VISIBLE);
            // A new Handler is made on each call, so each lock posts its own 5-second hide of the
            // lock image.
            Handler hideHandler = new Handler();
            Runnable runnableCode = new Runnable()
            {
                @Override
                public void run()
                {
                    lockedScreenView.setVisibility(INVISIBLE);
                }
            };
            hideHandler.postDelayed(runnableCode, 5000);
        } else {
            lockButton.setImageResource(lockIcon);
            pauseButton.setVisibility(VISIBLE);
            fullscreenButton.setVisibility(VISIBLE);
            if (activity.videoList.size() != 0) {
                nextButton.setVisibility(VISIBLE);
                previousButton.setVisibility(VISIBLE);
            } else {
                nextButton.setVisibility(INVISIBLE);
                previousButton.setVisibility(INVISIBLE);
            }

            seekBar.setVisibility(VISIBLE);
            currentTimeView.setVisibility(VISIBLE);
            totalTimeView.setVisibility(VISIBLE);
            rotationButton.setVisibility(VISIBLE);
            topLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            lockedScreenView.setVisibility(INVISIBLE);
        }
    }

    // Swipe baselines: -1 means no swipe is in progress. onVerticalSwipe samples the current level
    // on the first move, and onTouchEvent resets both on ACTION_UP.
    private float startBrightness = -1;
    private int startVolume = -1;
    // Index of the next aspect ratio to apply. It starts at 1, so the first tap applies Crop.
    private int ratioIndex = 1;

    // uiHandler carries message 1 (hide the controls) and message 2 (progress tick); infoHandler
    // only times the info-text fade.
    private Handler uiHandler = new ControlHandler(this);
    private Handler infoHandler = new Handler();
    // Holds the view weakly, so queued messages don't keep a discarded view reachable. A collected
    // view or a null controlListener drops the message.
    static final class ControlHandler extends Handler
    {
        private final WeakReference<MediaControllerView> viewRef;

        ControlHandler(MediaControllerView view)
        {
            viewRef = new WeakReference<>(view);
        }

        @Override public final void handleMessage(Message msg)
        {
            MediaControllerView view = viewRef.get();

            if (view == null || view.controlListener == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    view.hideControls();
                    break;
                case 2:
                    int pos = view.updateProgress();
                    // The loop stops while the thumb is dragged, while the controls are hidden or
                    // while playback is paused. showControls or onStopTrackingTouch restart
                    // it.
                    if (!view.seeking && view.controlsShown && view.controlListener.isPlaying()) {
                        msg = obtainMessage(2);
                        // The delay puts the next tick on the next whole second of playback: at
                        // position 12345 ms it waits 1000 - 345 = 655 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }
//  for screen lock
    public boolean screenLocked = false;

    // Writes position and duration into the seek bar and the two time labels, and returns the
    // position in ms so the tick loop can align its next run. It returns 0 and leaves the views
    // alone when there is no listener or while the thumb is being dragged.
    private int updateProgress()
    {
        if (controlListener == null || seeking) {
            return 0;
        }
        int position = controlListener.getCurrentPosition();
        int duration = controlListener.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // The seek bar runs from 0 to 1000, so this is the position in thousandths of the
                // duration: 30000 of 120000 ms gives 250. 1000L keeps the product in long range. A
                // zero duration leaves the thumb where it is.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            seekBar.setSecondaryProgress(0);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
            // When the listener reports it is showing the duration, the current-time label is
            // overwritten with the total.
            if (controlListener.isShowingDuration()) {
                currentTimeView.setText(formatTime(duration));
            }
        }
        titleView.setText(videoTitle);
        return position;
    }

    // Chooses pause or start from isPlaying, then refreshes the play/pause icon.
    private void togglePlayPause()
    {
        if (controlListener == null) {
            return;
        }
        if (controlListener.isPlaying()) {
            controlListener.pause();
        } else {
            controlListener.start();
        }

        updatePausePlay();
    }

    // Replaces any earlier layout through removeAllViews, inflates the controller layout, looks up
    // the child views and attaches the click and seek listeners. It has to run before showControls
    // or updateProgress, which use topLayout, bottomLayout and titleView without null checks.
    private void setAnchorView(ViewGroup view)
    {
        anchorView = view;
        LayoutParams frameParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        removeAllViews();
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the frameParams passed to addView below set its size.
        controllerView = inflate.inflate(R.layout.video_media_controller, null);
        topLayout = controllerView.findViewById(R.id.layout_top);
        ImageButton backBtn = (ImageButton) controllerView.findViewById(R.id.top_back);
        backBtn.setImageResource(backIconRes);
        if (backBtn != null) {
            backBtn.requestFocus();
            backBtn.setOnClickListener(backClickListener);
        }

        lockedScreenView = (ImageView) controllerView.findViewById(R.id.ivLockedScreen);
        lockedScreenView.setOnClickListener(new LockedScreenClickListener(this));

        titleView = (TextView) controllerView.findViewById(R.id.top_title);
        centerLayout = (RelativeLayout) controllerView.findViewById(R.id.layout_center);
        centerLayout.setVisibility(GONE);
        volumeBrightnessText = (TextView) controllerView.findViewById(R.id.tv_volume_brightness);
        volumeBrightnessBar = (ProgressBar) controllerView.findViewById(R.id.prg_volume_brightness);
        brightnessBar = (ProgressBar) controllerView.findViewById(R.id.prg_brightness);
        volumeBrightnessIcon = (ImageView) controllerView.findViewById(R.id.iv_volume_brightness);
        infoView = (TextView) controllerView.findViewById(R.id.tv_info);
        rotationButton = (ImageButton) controllerView.findViewById(R.id.ib_rotation);
        muteButton = (ImageView) controllerView.findViewById(R.id.ibMute);

        bottomLayout = controllerView.findViewById(R.id.layout_bottom);
        pauseButton = (ImageButton) controllerView.findViewById(R.id.bottom_pause);
        lockButton = (ImageButton) controllerView.findViewById(R.id.bottom_lock);
        nextButton = (ImageButton) controllerView.findViewById(R.id.bottom_next);
        previousButton = (ImageButton) controllerView.findViewById(R.id.bottom_previous);
        // Next and previous are hidden when the activity's video list is empty.
        nextButton.setVisibility(activity.videoList.size() == 0 ? INVISIBLE : VISIBLE);
        previousButton.setVisibility(activity.videoList.size() == 0 ? INVISIBLE : VISIBLE);
        fullscreenButton = (ImageButton) controllerView.findViewById(R.id.bottom_fullscreen);
        seekBar = (SeekBar) controllerView.findViewById(R.id.bottom_seekbar);
        trackButton = (ImageView) controllerView.findViewById(R.id.top_languageTrack);
        trackButton.setOnClickListener(trackClickListener);
        viewConfig = ViewConfiguration.get(activity);
        touchSlop = viewConfig.getScaledTouchSlop();
        if (rotationButton != null) {
            rotationButton.setOnClickListener(rotationClickListener);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(previousClickListener);
        }
        if (lockButton != null) {
            lockButton.setOnClickListener(lockClickListener);
        }
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(ratioClickListener);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // A 0–1000 range lets updateProgress and SeekListener convert between thumb position
            // and milliseconds as thousandths of the duration.
            seekBar.setMax(1000);
        }

        muteButton.setImageResource(R.drawable.mute);
        if (muteButton != null)
            muteButton.setOnClickListener(new MuteClickListener(this));

        totalTimeView = (TextView) controllerView.findViewById(R.id.bottom_time);
        currentTimeView = (TextView) controllerView.findViewById(R.id.bottom_time_current);
        // formatBuilder and formatter are reused by formatTime, which clears the builder on each
        // call.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        myKM.inKeyguardRestrictedInputMode();
        addView(controllerView, frameParams);

        if (volumeEnabled) {
            if (audioManager == null) {
                audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            }
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Audio focus is requested only when volume gestures are enabled. AudioFocusListener
            // then pauses and resumes playback as focus changes.
            audioManager.requestAudioFocus(new AudioFocusListener(this),
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        this.gestureDetector = new GestureDetector(this.activity, new PlayerGestureListener(this.activity, MediaControllerView.this));
    }

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            controlListener.onSingleTap();
        }
    };
    private int maxVolume;
    private int touchSlop;
    private float startX = -1, startY = -1;
    private ViewConfiguration viewConfig;
    // Applies ratioNames[ratioIndex] with the icon at the same index and shows the name as info
    // text. It then advances the index and wraps from 3 to 0, so taps from the start value give
    // Crop, Stretch, 100%, Fit Screen, then Crop again.
    private View.OnClickListener ratioClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (ratioIndex < 4) {
                controlListener.setAspectRatio(ratioNames[ratioIndex]);
                fullscreenButton.setImageResource(ratioIcons[ratioIndex]);
                showInfo(ratioNames[ratioIndex]);
            }
            ratioIndex = ratioIndex == 3 ? 0 : ratioIndex + 1;
            showControls();
        }
    };
    private View.OnClickListener lockClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleLock();
            showControls();
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            activity.playNextVideo();
            showControls();
        }
    };
    private View.OnClickListener pauseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            togglePlayPause();
            showControls();
        }
    };
    private View.OnClickListener previousClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // An empty list closes the player. Otherwise the current video's position is stored
            // under lastPlayedTrackPrefix plus its timestamp before switching.
            VideoPlayerActivity activity = MediaControllerView.this.activity;
            if (activity.videoList != null) {
                if (activity.videoList.size() == 0) {
                    activity.finish();
                    showControls();
                    return;
                }
                // remember where the current video was left off
                if (activity.currentIndex >= 0 && activity.currentIndex < activity.videoList.size()) {
                    long position = activity.mediaPlayer.getCurrentPosition();
                    String videoKey = "" + activity.videoList.get(activity.currentIndex).timestamp;
                    PlayerPrefs.saveLong(PlayerPrefs.lastPlayedTrackPrefix + videoKey, position);
                }
            }
            // Steps back with wraparound: from index 3 it loads 2, and from index 0 it loads the
            // last video at size - 1.
            int index;
            if (activity.currentIndex - 1 >= 0) {
                index = activity.currentIndex;
            } else {
                assert activity.videoList != null;
                index = activity.videoList.size();
            }
            index--;
            activity.currentIndex = index;
            activity.loadCurrentVideo();
            showControls();
        }
    };
    private View.OnClickListener rotationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (controlListener != null)
                controlListener.toggleRotation();
            showControls();
        }
    };

    public final void setMediaPlayerControlListener(MediaControl controls)
    {
        controlListener = controls;
        updatePausePlay();
    }

    public final void setVideoTitle(String title)
    {
        videoTitle = title;
    }

    public TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private SurfaceView surfaceView;
    private boolean seeking;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private ImageButton lockButton, nextButton;
    public ImageButton pauseButton;
    public boolean seekPending = false;
    private float lastX = -1, lastY = -1;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    private TextView titleView;
    // Shows a single-choice dialog of the media's audio tracks and pauses playback first if it is
    // running. Picking a track is handled by TrackSelectListener and cancelling by
    // PlaybackCancelListener.
    private View.OnClickListener trackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final VideoPlayerActivity activity = MediaControllerView.this.activity;
            int defaultSubIndex = 0;
            // getSelectedTrack needs API 21. Below that, the selected track is taken to be index 1
            // in getTrackInfo.
            if (Build.VERSION.SDK_INT >= 21)
                defaultSubIndex = activity.mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            else
                defaultSubIndex = 1;
            // The activity's track list is rebuilt on each open, so entries from an earlier dialog
            // don't carry over.
            activity.tracks.clear();

            // pause playback while the track list is shown
            if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                activity.playbackController.playPauseAndShow();
            }
            assert activity.mediaPlayer != null;

            // Each TrackInfo holds the track's index in getTrackInfo as id and its label as
            // name. selectedSubIndex is the selected track's position among audio
            // tracks only, and -1 leaves no item checked. For tracks [video, audio, audio] with 2
            // selected, the labels are Track 1 and Track 2 and item 1 is checked.
            int selectedSubIndex = -1, subCount = 0;
            MediaPlayer.TrackInfo[] trackInfo = activity.mediaPlayer.getTrackInfo();
            for (int track = 0; track < trackInfo.length; track++) {
                if (trackInfo[track].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (defaultSubIndex == track) {
                        selectedSubIndex = subCount;
                    }
                    subCount++;
                    TrackInfo trackEntry = new TrackInfo();
                    trackEntry.id = track;
                    trackEntry.name = "Track " + subCount;
                    activity.tracks.add(trackEntry);
                }
            }
            CharSequence[] trackItems = new CharSequence[activity.tracks.size()];
            for (int i = 0; i < activity.tracks.size(); i++) {
                trackItems[i] = activity.tracks.get(i).name;
            }
            AlertDialog.Builder audioTrackDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            audioTrackDialog.setTitle(activity.getString(R.string.select_audio_track));
            audioTrackDialog.setSingleChoiceItems(trackItems, selectedSubIndex,
                new TrackSelectListener(activity));
            audioTrackDialog.setOnCancelListener(new PlaybackCancelListener(activity));
            activity.trackDialog = audioTrackDialog.create();
            activity.trackDialog.show();
        }
    };
    public MediaControl controlListener;

    // Each call seeks 800 ms forward for a right swipe and 800 ms back otherwise, measured from
    // the current position. It then refreshes the progress views and shows the new position as
    // info text. It is ignored while locked or when seeking is disabled.
    @Override public final void onHorizontalSwipe(boolean isRightSwipe)
    {
        if (screenLocked)
            return;
        if (!seekEnabled) {
            return;
        }
        int pos = 0;
        if (isRightSwipe) {
            if (controlListener != null) {
                seekPending = true;
                pos = controlListener.getCurrentPosition() + 800;
                controlListener.seekTo(pos);
                updateProgress();
                showInfo(formatProgress(pos, controlListener.getDuration()));
                if (controlsShown) {
                    if (!seekPending) {
                        showControls();
                    }
                }
            }
        } else {
            if (controlListener != null) {
                seekPending = true;
                pos = controlListener.getCurrentPosition() - 800;
                controlListener.seekTo(pos);
                updateProgress();
                showInfo(formatProgress(pos, controlListener.getDuration()));
                if (controlsShown) {
                    if (!seekPending) {
                        showControls();
                    }
                }
            }
        }
    }

    // type 1 changes window brightness and any other type changes the music stream volume. Each
    // adds distancePos to the level sampled when the swipe began and shows the result as a
    // percentage in the center overlay.
    @Override public final void onVerticalSwipe(float distancePos, int type)
    {
        if (screenLocked)
            return;
        if (type == 1) {
            if (brightnessEnabled) {
                volumeBrightnessIcon.setImageResource(R.drawable.ic_brightness);
                brightnessBar.setVisibility(View.VISIBLE);
                volumeBrightnessBar.setVisibility(GONE);
                infoView.setVisibility(GONE);
                // The brightness baseline is taken once per swipe. A window brightness at or below
                // 0.01, including -1 (no override set), starts from 0.01.
                if (startBrightness == -1) {
                    startBrightness = activity.getWindow().getAttributes().screenBrightness;
                    if (startBrightness <= 0.01f) {
                        startBrightness = 0.01f;
                    }
                }
                centerLayout.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // The offset is added, then clamped to 0.01–1: a start of 0.5 with distancePos 0.3
                // gives 0.8, a bar value of 80 and the text 80%.
                lp.screenBrightness = startBrightness + distancePos;
                if (lp.screenBrightness >= 1f) {
                    lp.screenBrightness = 1f;
                } else if (lp.screenBrightness <= 0.01f) {
                    lp.screenBrightness = 0.01f;
                }
                activity.getWindow().setAttributes(lp);
                brightnessBar.setProgress((int) (lp.screenBrightness * 100));
                volumeBrightnessText.setText(MessageFormat.format("{0}%", brightnessBar.getProgress()));
                PlayerPrefs.saveFloat(PlayerPrefs.brightnessLevelKey, lp.screenBrightness);
            }
        } else {
            if (volumeEnabled) {
                volumeBrightnessIcon.setImageResource(R.drawable.unmute);
                brightnessBar.setVisibility(GONE);
                volumeBrightnessBar.setVisibility(View.VISIBLE);

                muted = false;
                infoView.setVisibility(GONE);
                centerLayout.setVisibility(View.VISIBLE);
                if (startVolume == -1) {
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (startVolume < 0) startVolume = 0;
                }
                // distancePos is scaled by the stream maximum: with maxVolume 15, startVolume 5
                // and distancePos 0.4, volume is 6 + 5 = 11 and the bar shows 11 * 100 / 15 = 73%.
                int volume = (int) (distancePos * maxVolume) + startVolume;
                // A negative result swaps both icons to the same muted look that MuteClickListener
                // sets on the mute button.
                if (volume < 0) {
                    volumeBrightnessIcon.setImageResource(R.drawable.mute);
                    muteButton.setImageResource(R.drawable.unmute);
                } else {
                    volumeBrightnessIcon.setImageResource(R.drawable.unmute);
                    muteButton.setImageResource(R.drawable.mute);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                PlayerPrefs.saveInt(PlayerPrefs.volumeSuffix, volume);
                volumeBrightnessBar.setProgress((volume * 100) / maxVolume);
                volumeBrightnessText.setText(MessageFormat.format("{0}%", volumeBrightnessBar.getProgress()));
                PlayerPrefs.saveInt(PlayerPrefs.progressVolumeSuffix, ((volume * 100) / maxVolume));
                PlayerPrefs.saveInt(PlayerPrefs.volumeLevelKey, volume);

                // At a bar value of 100% or more, the stream is set to the value
                // getStreamMaxVolume reports.
                if (volumeBrightnessBar.getProgress() >= volumeBrightnessBar.getMax()) {
                    int targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                }
            }
        }
    }

    // While locked, a tap only shows the lock image for 5 seconds; otherwise it shows or hides the
    // controls.
    @Override public final void onSingleTap()
    {
        if (screenLocked) {
            lockedScreenView.setVisibility(VISIBLE);
            final Handler hideHandler = new Handler();
            Runnable runnableCode = new Runnable()
            {
                @Override
                public void run()
                {
                    lockedScreenView.setVisibility(INVISIBLE);
                }
            };
            hideHandler.postDelayed(runnableCode, 5000);
            return;
        }
        toggleControls();
    }

    public GestureDetector gestureDetector;
    // Shows a short text in infoView and hides the volume/brightness overlay. Each call cancels
    // the pending hide from the previous call, so the fade starts 500 ms after the latest text.
    // The runnable sets up a 200 ms fade to alpha 0 whose completion sets infoView to GONE.
    public final void showInfo(String text)
    {
        infoView.setVisibility(View.VISIBLE);
        infoView.setAlpha(1);
        infoView.setText(text);
        centerLayout.setVisibility(GONE);
        Runnable infoHide = new Runnable()
        {
            @Override public void run()
            {
                ViewAnimationHelper helper = new ViewAnimationHelper(infoView);
                ViewAnimationHelper.AnimatorBuilder animation = new ViewAnimationHelper.AnimatorBuilder(helper);
                animation.animator.alpha(0f);
                animation.animator.setDuration(200L);
                animation.onComplete = new ViewAnimationHelper.Callbacks.OnComplete()
                {
                    @Override public void onComplete()
                    {
                        infoView.setVisibility(View.GONE);
                    }
                };
            }
        };
        infoHandler.removeCallbacksAndMessages(null);
        infoHandler.postDelayed(infoHide, 500);
    }

    // When the controls are hidden, it attaches and reveals the bars. On every call it refreshes
    // progress and the play icon, restarts the 6-second auto-hide (message 1) and posts a progress
    // tick (message 2). While locked or before an anchor is set, only the refresh and timer steps
    // run.
    public final void showControls()
    {
        if (!controlsShown && anchorView != null && !screenLocked) {
            LayoutParams frameEndParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // The overlay is added to the anchor only while the anchor holds exactly two children.
            if (anchorView.getChildCount() == 2) {
                anchorView.addView(MediaControllerView.this, frameEndParams);
            }
            controlsShown = true;
            uiHandler.sendEmptyMessage(2);
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorblack));
            }
        }
        updateProgress();
        if (pauseButton != null) {
            pauseButton.requestFocus();
        }
        // Removing the pending message 1 before posting a new one makes the 6 seconds count from
        // the latest interaction.
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.removeMessages(1);
        uiHandler.sendMessageDelayed(msg, 6000);
        updatePausePlay();
        uiHandler.sendEmptyMessage(2);
    }

    // Sets the bar to 0 and the icon to play, then seeks to 0. It does not call pause.
    public final void rewind()
    {
        seekBar.setProgress(0);
        pauseButton.setImageResource(playIconRes);
        controlListener.seekTo(0);
    }

    // Hiding goes through message 1 after 100 ms rather than directly, which replaces any pending
    // auto-hide.
    public final void toggleControls()
    {
        if (controlsShown) {
            Message msg = uiHandler.obtainMessage(1);
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(msg, 100);
        } else {
            showControls();
        }
    }

    // Hides the bars and stops the progress loop by removing message 2. It does nothing before an
    // anchor is set.
    public final void hideControls()
    {
        if (anchorView != null) {
            topLayout.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            uiHandler.removeMessages(2);
            controlsShown = false;
        }
    }

    // Shows the pause icon while playing and the play icon otherwise. It is skipped until the
    // layout, button and listener exist.
    public final void updatePausePlay()
    {
        if (controllerView == null || pauseButton == null || controlListener == null) {
            return;
        }
        if (controlListener.isPlaying()) {
            pauseButton.setImageResource(pauseIconRes);
        } else {
            pauseButton.setImageResource(playIconRes);
        }
    }

    // Unlocking restores the layout and shows the controls; locking hides them. It does nothing
    // until the layout and listener are set.
    public final void toggleLock()
    {
        if (controllerView == null || fullscreenButton == null || controlListener == null) {
            return;
        }
        if (screenLocked) {
            screenLocked = false;
            showLockedLayout(false);
            showControls();
        } else {
            screenLocked = true;
            showLockedLayout(true);
        }
    }

    public final void playPauseAndShow()
    {
        togglePlayPause();
        showControls();
        updatePausePlay();
    }

    // Consumes every touch. ACTION_UP ends a swipe: the brightness and volume baselines reset, so
    // the next swipe samples fresh levels, and the center overlay hides before the event reaches
    // the gesture detector.
    @Override public final boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startVolume = -1;
            startBrightness = -1;
            centerLayout.setVisibility(GONE);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    // Also enables or disables the pause button and the seek bar.
    @Override
    public final void setEnabled(boolean enabled)
    {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    // Formats milliseconds as h:mm:ss from one hour up and as mm:ss below that: 3725000 gives
    // 1:02:05 and 65000 gives 01:05. toString copies the text out of the shared builder.
    public final String formatTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000,
            seconds = totalSeconds % 60,
            minutes = (totalSeconds / 60) % 60,
            hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }
    // Collects the activity, listener, options and icon defaults. build sets the anchor and
    // constructs the view, whose constructor casts the activity to VideoPlayerActivity.
    public static final class Builder
    {
        Activity activity;
        MediaControl controlListener;
        ViewGroup anchorView;
        public SurfaceView surfaceView;
        boolean brightnessEnabled = true;
        public boolean volumeEnabled = true, seekEnabled = true;
        int backIconRes = R.drawable.back_btn, lockIconRes = R.drawable.lock_white,
            nextIconRes = R.drawable.ic_next_audio, pauseIconRes = R.drawable.ic_pause_audio,
            playIconRes = R.drawable.ic_play_audio, previousIconRes = R.drawable.ic_previous_audio,
            hundredPercentIconRes = R.drawable.ic_100_screen, fitScreenIconRes = R.drawable.ic_fit_screen,
            unlockIconRes = R.drawable.lock_white;

        public String title = "";

        public Builder(Activity activity, MediaControl controlListener)
        {
            this.activity = activity;
            this.controlListener = controlListener;
        }

        public final MediaControllerView build(ViewGroup anchor)
        {
            this.anchorView = anchor;
            return new MediaControllerView(this);
        }
    }
    // Times are in milliseconds, matching how formatTime(int) formats them.
    public interface MediaControl
    {
        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        /**
         * When true, updateProgress shows the duration in the current-time label instead of the
         * position.
         */
        boolean isShowingDuration();

        void pause();

        void seekTo(int position);

        void start();

        void toggleRotation();

        void onSingleTap();

        void setAspectRatio(String aspectRatio);
    }
    // Turns thumb moves into seeks and pauses the progress loop while the thumb is held.
    final class SeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser)
        {
            if (controlListener != null && fromuser) {
                // progress is in thousandths of the duration: 250 of 120000 ms seeks to 30000 ms.
                // long math keeps the product in range. A result of 0 leaves the label unchanged.
                long newPosition = (long) progress * controlListener.getDuration() / 1000L;
                controlListener.seekTo((int) newPosition);
                if ((int) newPosition != 0) {
                    currentTimeView.setText(formatTime((int) newPosition));
                }
            }
        }

        @Override public final void onStartTrackingTouch(SeekBar seekBar)
        {
            // Shows the controls first and then cancels message 2, because showControls
            // posts it. While seeking is set, updateProgress leaves the thumb alone.
            showControls();
            seeking = true;
            uiHandler.removeMessages(2);
        }

        /**
         * Clearing seeking before updateProgress lets it move the thumb again, and the posted
         * message 2 restarts the tick loop.
         */
        @Override public final void onStopTrackingTouch(SeekBar seekBar)
        {
            seeking = false;
            updateProgress();
            updatePausePlay();
            showControls();
            uiHandler.sendEmptyMessage(2);
        }
    }
}
