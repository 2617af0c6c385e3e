/*
 * Plays vault videos, or a single video handed over by another app, full screen on a SurfaceView,
 * with a MediaControllerView that drives the player through this activity's MediaControl methods.
 * When the surface is created, the player starts. Once prepared, the player sets the orientation,
 * may offer to resume from a saved position and decides whether to show the track button;
 * completion then advances through the list. Positions are stored per video timestamp through
 * PlayerPrefs when the video changes or Back is pressed. A ringing call, an unplugged headset or a
 * screen turned off pauses playback. mediaPlayer, playbackController, tracks and trackDialog are
 * public so the separate dialog listeners can reach them.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.MediaControllerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.PlayerGestureListener;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.PlayerPrefs;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.VaultVideoPlayerSurfaceView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.TrackInfo;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.VideoUriHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoPlayerActivity extends MainActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaControllerView.MediaControl {

    private View loadingView;
    public MediaControllerView playbackController;
    private VideoPlayerActivity.HeadsetReceiver headsetReceiver;
    /**
     * TrackSelectListener closes this dialog after a track is picked.
     */
    public AlertDialog trackDialog;
    /**
     * Set from the video's shape in onPrepared and flipped by toggleRotation.
     */
    boolean landscape = false;
    private View videoContainer;
    /**
     * Rows of the audio track dialog, read by TrackSelectListener with the chosen row index.
     */
    public ArrayList<TrackInfo> tracks = new ArrayList<>();
    /**
     * True once a video plays to its end and reported through isShowingDuration. start and
     * onPrepared set it back to false.
     */
    private boolean completed;
    /**
     * Zero until onPrepared records the video size. The layout and zoom code below does nothing
     * while either dimension is zero.
     */
    private int videoHeight;
    private int videoWidth;
    private Uri videoUri;
    /**
     * Taken from each new player in startPlayback.
     */
    private int audioSessionId = 0;
    /**
     * Index into videoList. It is -1 only briefly while playNextVideo wraps around.
     */
    public int currentIndex;
    /**
     * Stays empty when the video came from another app's intent. In that case onPrepared skips the
     * resume offer and Back simply finishes.
     */
    public List<StoredMedia> videoList = new ArrayList<>();
    VaultVideoPlayerSurfaceView surfaceView;
    public String videoPath;
    public MediaPlayer mediaPlayer;
    PlayerPrefs prefs;
    Bundle videoInfo;
    private String videoTitle;
    /**
     * Layout mode passed to the surface. setAspectRatio replaces it, and onConfigurationChanged
     * reuses it.
     */
    private String aspectMode = "Fit Screen";
    // Pauses playback when the phone starts ringing
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            try {
                // Only an incoming ring pauses playback. Picking
                // up or hanging up does not.
                if (state == TelephonyManager.CALL_STATE_RINGING && VideoPlayerActivity.this.mediaPlayer != null && VideoPlayerActivity.this.mediaPlayer.isPlaying()) {
                    VideoPlayerActivity.this.mediaPlayer.pause();
                    VideoPlayerActivity.this.playbackController.updatePausePlay();
                    VideoPlayerActivity.this.playbackController.toggleControls();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * For a content URI, returns the resolver's DISPLAY_NAME. Otherwise, or when that name is
     * null, returns the text after the last slash of the URI path, so a path ending
     * "/Movies/clip.mp4" gives "clip.mp4". A path with no slash is returned whole.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Throwable th) {
                    // The cursor is closed before any error is rethrown, and once more on the
                    // normal path below.
                    cursor.close();
                    throw th;
                }
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getPath();
            assert name != null;
            int lastIndexOf = name.lastIndexOf('/');
            if (lastIndexOf != -1) {
                name = name.substring(lastIndexOf + 1);
            }
        }
        return name;
    }

    /**
     * Any previous player is released first, so only one exists at a time. The controller is built
     * once, titled with the current video; later calls only rewind it. Runs from surfaceCreated
     * when no player exists and from loadCurrentVideo.
     */
    private void startPlayback() {
        releasePlayer();
        // Keeps the screen awake while a video is being played.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (playbackController == null) {
            MediaControllerView.Builder builder = new MediaControllerView.Builder(this, this);
            builder.title = videoTitle;
            builder.surfaceView = surfaceView;
            builder.volumeEnabled = true;
            builder.seekEnabled = true;
            playbackController = builder.build(findViewById(R.id.videoSurfaceContainer));
        } else {
            playbackController.rewind();
        }
        loadingView.setVisibility(View.VISIBLE);
        try {
            // videoPath is parsed as a URI. It may be a plain file path from the vault list or the
            // URI string taken from an intent.
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            // prepare blocks until the source is ready. On any failure a toast appears and the
            // activity finishes.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }
        try {
            // surfaceCreated also attaches the display, so the player gets the holder on either
            // path.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            audioSessionId = mediaPlayer.getAudioSessionId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset comes before release, and the field is then nulled, so every null check in this class
     * treats the player as gone.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * A single tap reported by the controller is handled as Back.
     */
    @Override
    public final void onSingleTap() {
        onBackPressed();
    }

    @Override
    public final boolean isShowingDuration() {
        return completed;
    }

    /**
     * Starting clears the completed flag, so isShowingDuration reports false again.
     */
    @Override
    public final void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public final void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * Reports 0 when no player exists; getDuration does the same.
     */
    @Override
    public final int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public final int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Pausing is skipped when there is no player or it is not playing.
     */
    @Override
    public final void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Re-lays out the video in the given mode, using the current screen size and the last prepared
     * video size.
     */
    @Override
    public final void setAspectRatio(String aspectRatio) {
        aspectMode = aspectRatio;
        surfaceView.layoutVideo(PlayerGestureListener.getScreenWidth(this), PlayerGestureListener.getScreenHeight(this), videoWidth, videoHeight, aspectMode);
    }

    /**
     * Saves the position of the video at currentIndex, then loads the next entry, wrapping to the
     * first after the last. With three videos at index 2: the position is saved, 3 < 3 fails, and
     * the index becomes -1. On the next pass nothing is saved for -1, 0 < 3 holds, and index 0
     * loads. An empty list finishes the activity instead.
     */
    public final void playNextVideo() {
        while (true) {
            if (videoList == null || videoList.size() != 0) {
                if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
                    long currentPosition = mediaPlayer.getCurrentPosition();
                    // The key is the prefix followed by the video's timestamp, so each stored item
                    // keeps its own position.
                    String key = PlayerPrefs.lastPlayedTrackPrefix + ("" + videoList.get(currentIndex).timestamp);
                    PlayerPrefs.saveLong(key, currentPosition);
                }
                assert videoList != null;
                if (currentIndex + 1 < videoList.size()) {
                    currentIndex++;
                    loadCurrentVideo();
                    return;
                }
                // Wrap around to the first video
                currentIndex = -1;
            } else {
                finish();
                return;
            }
        }
    }

    /**
     * Marks the video at currentIndex as playing, copies its path, name and URI into the fields,
     * and restarts playback. playbackController must already exist, because its title is set
     * before startPlayback runs.
     */
    public final void loadCurrentVideo() {
        PlayerPrefs.saveBoolean(PlayerPrefs.isPlayingPrefix + ("" + videoList.get(currentIndex).timestamp), true);
        videoPath = videoList.get(currentIndex).path;
        videoTitle = videoList.get(currentIndex).name;
        videoUri = VideoUriHelper.getUri(this, new File(videoPath));
        playbackController.setVideoTitle(videoTitle);
        startPlayback();
    }

    /**
     * From sensor landscape it switches to sensor portrait. Any other requested orientation
     * switches to sensor landscape, so the first toggle from an unset orientation goes to
     * landscape.
     */
    @Override
    public final void toggleRotation() {
        boolean isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (isLandscape) {
            landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return;
        }
        landscape = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the controller's screen lock is on.
        if (playbackController != null && !playbackController.screenLocked) {
            if (!(videoList == null || currentIndex < 0 || currentIndex >= videoList.size())) {
                long currentPosition = mediaPlayer.getCurrentPosition();
                String key = PlayerPrefs.lastPlayedTrackPrefix + ("" + videoList.get(currentIndex).timestamp);
                PlayerPrefs.saveLong(key, currentPosition);
            }
            // Both fields are nulled after the player is released. surfaceDestroyed then sees a
            // null controller, and the delayed lock-view tasks check for it.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playbackController = null;
            // A video opened by another app has no vault list: Back returns to that app.
            if (videoList == null || videoList.isEmpty()) {
                finish();
                return;
            }
            ExitActivity.markInternalNavigation();
            Intent intent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
            intent.putExtra("Type", "Video");
            // This returns to an existing gallery activity
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out after a rotation or size change, but only once a video size is known.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.layoutVideo(PlayerGestureListener.getScreenWidth(this), PlayerGestureListener.getScreenHeight(this), videoWidth, videoHeight, aspectMode);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * At the end of a video the controller is rewound and playback moves on to the next list
     * entry.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        completed = true;
        playbackController.rewind();
        playNextVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs a VM policy built with no checks enabled, replacing the active one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        prefs = PlayerPrefs.getInstance(this);
        surfaceView = findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
        // With a "video_info" bundle the video comes from the vault list at the given index.
        // Without it, the intent's data URI is played.
        videoInfo = getIntent().getBundleExtra("video_info");
        if (videoInfo != null) {
            // The controller is not built on this path; startPlayback builds it once the surface
            // exists.
            videoList = (List) videoInfo.getSerializable("video_list");
            currentIndex = videoInfo.getInt("video_index");
            videoPath = videoList.get(currentIndex).path;
            videoTitle = videoList.get(currentIndex).name;
            if (videoPath != null && !videoPath.equals("")) {
                videoUri = VideoUriHelper.getUri(this, new File(videoPath));
            }
        } else {
            // For another app's video, the path is the URI string, and the controller is built
            // now, titled with the name read from the URI.
            videoUri = getIntent().getData();
            assert videoUri != null;
            videoPath = videoUri.toString();
            if (playbackController == null) {
                MediaControllerView.Builder builder = new MediaControllerView.Builder(this, this);
                builder.title = getDisplayName(videoUri);
                builder.surfaceView = surfaceView;
                builder.volumeEnabled = true;
                builder.seekEnabled = true;
                playbackController = builder.build(findViewById(R.id.videoSurfaceContainer));
            }
        }
        // Playback begins from surfaceCreated, not from onCreate.
        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With the screen unlocked, a tap toggles the controls. With it locked, the lock
                // view is shown for five seconds instead.
                if (!VideoPlayerActivity.this.playbackController.screenLocked) {
                    VideoPlayerActivity.this.playbackController.toggleControls();
                    return;
                }
                VideoPlayerActivity.this.playbackController.lockedScreenView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Back may have dropped the controller within the five seconds.
                        if (VideoPlayerActivity.this.playbackController != null) {
                            VideoPlayerActivity.this.playbackController.lockedScreenView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 5000);
            }
        });
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (telephonyManager != null) {
            // onDestroy removes the listener with LISTEN_NONE.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Created once here. onResume registers it and onPause unregisters it, so those two calls
        // stay paired.
        headsetReceiver = new HeadsetReceiver();
    }

    @Override
    public void onDestroy() {
        // Any exception during teardown is printed and not rethrown.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // Finishing by any path, such as the end of a single video, frees the player.
            releasePlayer();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a non-interactive screen, such as one turned off, pauses the player here. Leaving
        // the app with the screen on does not pause through this path.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isInteractive;
        // isInteractive exists from API 20 (KITKAT_WATCH); older versions use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isInteractive = pm.isInteractive();
        } else {
            isInteractive = pm.isScreenOn();
        }
        if (!isInteractive && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playbackController.updatePausePlay();
        }
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Runs once the player is ready. It records the video size, picks an orientation, starts
     * playback, may offer to resume, sets the track button's visibility and restores the volume.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        int orientation;
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;
        videoHeight = player.getVideoHeight();
        videoWidth = player.getVideoWidth();
        // A video wider than tall gives 6 (SCREEN_ORIENTATION_SENSOR_LANDSCAPE); otherwise it
        // gives 7 (SCREEN_ORIENTATION_SENSOR_PORTRAIT), so a square video counts as portrait.
        if (videoWidth > videoHeight) {
            landscape = true;
            orientation = 6;
        } else {
            landscape = false;
            orientation = 7;
        }
        setRequestedOrientation(orientation);
        mediaPlayer.start();
        playbackController.updatePausePlay();
        // The completion listener is attached only here, so onCompletion runs only for a video
        // that reached onPrepared.
        mediaPlayer.setOnCompletionListener(this);
        assert videoList != null;
        // The list is empty for a video from another app, so no resume offer appears.
        if (videoList.size() > 0) {
            // Offer to resume from the saved position
            final String mediaKey = "" + videoList.get(currentIndex).timestamp;
            final long savedPosition = PlayerPrefs.getLong(PlayerPrefs.lastPlayedTrackPrefix + mediaKey);
            // The dialog appears only when the saved position is neither -1 nor 0, the video lasts
            // at least 1000 ms, and the "use by default" box was not ticked earlier. For example,
            // a saved 45000 ms in a 120000 ms video qualifies.
            if (savedPosition != -1 && savedPosition != 0 && mediaPlayer.getDuration() >= 1000 && !PlayerPrefs.getBoolean(PlayerPrefs.alwaysStartTrackPrefix)) {
                // playPauseAndShow is called here before the dialog, and again by each button and
                // by cancel.
                playbackController.playPauseAndShow();
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(getString(R.string.use_by_default));
                checkBox.setTextColor(Color.WHITE);
                // The unchecked and checked states get the same grey tint.
                CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{Color.parseColor("#cccccc"), Color.parseColor("#cccccc")}));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Ticking the box stores the flag immediately, whichever button is
                        // pressed, so later videos skip this dialog.
                        PlayerPrefs.saveBoolean(PlayerPrefs.alwaysStartTrackPrefix, isChecked);
                    }
                });
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1.0f;
                layoutParams.gravity = Gravity.START;
                checkBox.setLayoutParams(layoutParams);
                linearLayout.setPadding(55, 10, 10, 10);
                linearLayout.addView(checkBox);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setView(linearLayout);
                builder.setTitle(videoList.get(currentIndex).name);
                builder.setMessage(getString(R.string.resume_message));
                builder.setPositiveButton(getString(R.string.resume), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        MediaControllerView mediaControllerView = VideoPlayerActivity.this.playbackController;
                        // Resume seeks to the saved position through the controller's listener.
                        // The cast keeps only the low 32 bits of the long.
                        mediaControllerView.controlListener.seekTo((int) savedPosition);
                        mediaControllerView.playPauseAndShow();
                    }
                });
                builder.setNegativeButton(getString(R.string.start_over), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        VideoPlayerActivity.this.playbackController.playPauseAndShow();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        VideoPlayerActivity.this.playbackController.playPauseAndShow();
                    }
                });
                builder.show();
            }
        }
        // Counts the audio tracks of the prepared player. Two audio tracks and one video track
        // give a count of 2, which shows the button.
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        int audioTrackCount = 0;
        for (int i = 0; i < trackInfo.length; i++) {
            // The track button appears only when there are at
            // least two audio tracks.
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audioTrackCount++;
            }
        }
        MediaControllerView mediaControllerView = playbackController;
        if (audioTrackCount > 1) {
            mediaControllerView.trackButton.setVisibility(View.VISIBLE);
        } else {
            mediaControllerView.trackButton.setVisibility(View.GONE);
        }
        playbackController.showControls();
        // If the screen lock is already on, the lock view still appears for five seconds after a
        // video loads.
        if (playbackController.screenLocked) {
            playbackController.lockedScreenView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (VideoPlayerActivity.this.playbackController != null) {
                        VideoPlayerActivity.this.playbackController.lockedScreenView.setVisibility(View.GONE);
                    }
                }
            }, 5000);
        }
        // This restores the saved volume (default 8) without showing the
        // system volume UI (flag 0).
        playbackController.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, PlayerPrefs.getInt(PlayerPrefs.volumeSuffix, 8), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playbackController.updatePausePlay();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Size changes reported before onPrepared has stored a size are skipped.
        if (videoHeight > 0 && videoWidth > 0) {
            // Lays the video out in the container's current size with "Fit Screen", regardless of
            // aspectMode.
            surfaceView.layoutVideo(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
            VaultVideoPlayerSurfaceView vaultVideoPlayerSurfaceView = surfaceView;
            int mediaWidth = mediaPlayer.getVideoWidth();
            int mediaHeight = mediaPlayer.getVideoHeight();
            DisplayMetrics metrics = vaultVideoPlayerSurfaceView.getContext().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            float aspectRatio = vaultVideoPlayerSurfaceView.getAspectRatio(mediaWidth, mediaHeight);
            // Zoom limits of the surface, depending on video and screen orientation
            if (mediaWidth > mediaHeight) {
                // For a landscape video on a landscape screen, width ranges from a third of the
                // video width up to three screen widths. For example, a 1920-wide video on a
                // 2400-wide screen gives 640 to 7200. Heights follow by multiplying with
                // getAspectRatio's value.
                if (screenWidth > screenHeight) {
                    vaultVideoPlayerSurfaceView.maxWidth = screenWidth * 3;
                    vaultVideoPlayerSurfaceView.minWidth = mediaWidth / 3;
                    vaultVideoPlayerSurfaceView.minHeight = (int) (((float) vaultVideoPlayerSurfaceView.minWidth) * aspectRatio);
                    vaultVideoPlayerSurfaceView.maxHeight = (int) (((float) vaultVideoPlayerSurfaceView.maxWidth) * aspectRatio);
                    return;
                }
                // For a landscape video on a portrait screen, the limits are set on height
                // instead: from a third of the video height up to four screen heights. Widths are
                // derived by multiplying with the ratio.
                vaultVideoPlayerSurfaceView.maxHeight = screenHeight * 4;
                vaultVideoPlayerSurfaceView.minHeight = mediaHeight / 3;
                vaultVideoPlayerSurfaceView.minWidth = (int) (((float) vaultVideoPlayerSurfaceView.minHeight) * aspectRatio);
                vaultVideoPlayerSurfaceView.maxWidth = (int) (((float) vaultVideoPlayerSurfaceView.maxHeight) * aspectRatio);
            } else if (screenWidth > screenHeight) {
                vaultVideoPlayerSurfaceView.maxHeight = screenHeight * 4;
                vaultVideoPlayerSurfaceView.minHeight = mediaHeight / 3;
                vaultVideoPlayerSurfaceView.minWidth = (int) (((float) vaultVideoPlayerSurfaceView.minHeight) / aspectRatio);
                vaultVideoPlayerSurfaceView.maxWidth = (int) (((float) vaultVideoPlayerSurfaceView.maxHeight) / aspectRatio);
            } else {
                vaultVideoPlayerSurfaceView.maxWidth = screenWidth * 3;
                vaultVideoPlayerSurfaceView.minWidth = mediaWidth / 3;
                vaultVideoPlayerSurfaceView.minHeight = (int) (((float) vaultVideoPlayerSurfaceView.minWidth) / aspectRatio);
                vaultVideoPlayerSurfaceView.maxHeight = (int) (((float) vaultVideoPlayerSurfaceView.maxWidth) / aspectRatio);
            }
        }
    }

    /**
     * Hides the controls when the user leaves the activity on purpose, such as by pressing Home.
     */
    @Override
    protected void onUserLeaveHint() {
        try {
            playbackController.hideControls();
            super.onUserLeaveHint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new surface starts playback only when no player exists; an existing player just gets the
     * new display.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            startPlayback();
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    /**
     * If Back has already nulled the controller, the player is released. Otherwise it is paused
     * and detached, so the next surfaceCreated can reattach it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (playbackController == null) {
            releasePlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setDisplay(null);
        }
    }

    // Pauses playback when headphones are unplugged
    public final class HeadsetReceiver extends BroadcastReceiver {
        public HeadsetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A state of 0 means the headset was unplugged. A missing extra reads as -1 and is
            // ignored.
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG") && intent.getIntExtra("state", -1) == 0 && VideoPlayerActivity.this.mediaPlayer != null && VideoPlayerActivity.this.mediaPlayer.isPlaying()) {
                VideoPlayerActivity.this.playbackController.toggleControls();
                VideoPlayerActivity.this.mediaPlayer.pause();
                VideoPlayerActivity.this.playbackController.updatePausePlay();
            }
        }
    }
}
