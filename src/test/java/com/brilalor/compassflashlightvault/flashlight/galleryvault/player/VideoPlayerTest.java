/*
 * Drives the vault's video player through Robolectric as a user reaches it: unlock to home, open
 * the hidden-videos grid, tap a cell, then act on the player's views, gestures, dialogs and system
 * events. Helpers build that path: hiddenVideos writes three one-byte hidden files and registers
 * each with the shadow decoder, play taps a grid cell and surfaceUp raises the surface and lets
 * the decoder prepare. back returns to the grid, so one test can reopen videos and check what the
 * player saved in its preferences. Custom shadows replace the decoder's track calls and the
 * surface holder for the tests that need them.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.DemoVideoView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HidePhotoVideoActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.VideoPlayerActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The video player, opened from the hidden-videos grid as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Every registered video lasts this many milliseconds, which the player shows as "01:00".
     */
    static final int LENGTH = 60000;
    final Application app = RuntimeEnvironment.getApplication();
    final AudioManager audio = app.getSystemService(AudioManager.class);

    /**
     * Runs before each test, so each test starts past the first run with phone-state access and a
     * known system brightness.
     */
    @Before
    public void vault() {
        // Marks the app's first run as done before any test begins.
        AppFlow.firstRunDone();
        // Granted as a user would grant it: the app never asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A device always has this setting; the player reads it for its first brightness.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** Launcher, passcode, home, "Videos": the grid of three hidden videos. */
    HidePhotoVideoActivity hiddenVideos() throws Exception {
        // The three files are written only after home is reached, and their decoder info is
        // registered under each absolute path; a file not registered this way has no length known
        // to the shadow decoder.
        HomeActivity home = AppFlow.unlockToHome();
        // Each name gets the vault's hidden suffix appended, so these files are the ones the grid
        // lists.
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            File video = new File(VaultFolders.getVideoDir(), name + VaultFolders.hiddenFolderName);
            Files.write(video.toPath(), new byte[]{1});
            // MediaInfo takes the duration and a preparation delay; the delay of 0 lets the
            // decoder report it prepared as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        }
        // Searches the home window by label, so the test breaks if the button's text changes, not
        // its id.
        find(home.getWindow().getDecorView(), "Videos").performClick();
        return AppFlow.follow(home, HidePhotoVideoActivity.class);
    }

    /**
     * Plays at 1920x1080, a wide video, unless a test needs another size.
     */
    VideoPlayerActivity play(HidePhotoVideoActivity grid, int cell) {
        return play(grid, cell, 1920, 1080);
    }

    VideoPlayerActivity play(HidePhotoVideoActivity grid, int cell, int width, int height) {
        // Posted layout work runs first so the grid's view holder for the cell exists; without it
        // the lookup below can return null.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) grid.findViewById(R.id.gridview)).findViewHolderForAdapterPosition(cell).itemView.performClick();
        return surfaceUp(AppFlow.follow(grid, VideoPlayerActivity.class), width, height);
    }

    /**
     * Used for players started without the grid, as by a shared link.
     */
    static VideoPlayerActivity surfaceUp(VideoPlayerActivity player) {
        return surfaceUp(player, 1920, 1080);
    }

    /**
     * The window's surface comes up; the decoder reads a video of the given size and reports it
     * prepared. A player that could not open its file reports no length, as on a device.
     */
    static VideoPlayerActivity surfaceUp(VideoPlayerActivity player, int width, int height) {
        // Every callback registered on the fake holder is told the surface exists, as the window
        // would on a device.
        SurfaceView surface = player.findViewById(R.id.videoSurface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The shadow behind the player's own decoder, reached through its mediaPlayer field.
        ShadowMediaPlayer decoder = shadowOf(player.mediaPlayer);
        // With no data source the shadow has no info to report; a zero-length info makes it behave
        // as a decoder with nothing to play instead of failing on the lookup.
        if (decoder.getDataSource() == null) {
            ReflectionHelpers.setField(decoder, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
        }
        // The shadow's video size fields are set directly, since no media file is read to supply
        // them.
        ReflectionHelpers.setField(decoder, "videoWidth", width);
        ReflectionHelpers.setField(decoder, "videoHeight", height);
        // Runs the posted prepare and whatever the player does on it, so the returned player is
        // already playing or has already failed.
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** Back on the grid, as the player's back leads there. */
    static HidePhotoVideoActivity back(VideoPlayerActivity player) {
        // Taps the player's top back button and checks the intent it starts before following it.
        click(player, R.id.top_back);
        Intent grid = shadowOf(player).peekNextStartedActivity();
        // The grid is reopened for videos, with Type "Video", and on top of the existing one
        // because of CLEAR_TOP.
        assertEquals("Video", grid.getStringExtra("Type"));
        assertTrue((grid.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(player.isFinishing());
        return AppFlow.follow(player, HidePhotoVideoActivity.class);
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given string;
     * contentEquals compares any CharSequence, styled text included. Returns null when no view
     * matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The player's position, resume choice, brightness and volume are read back from this
     * preferences file.
     */
    SharedPreferences playerPrefs() {
        return app.getSharedPreferences("VaultPlayerPref_Track", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as -5, so a saved position of 0 is told apart from no position at all.
     */
    long saved(VideoPlayerActivity player, int index) {
        return playerPrefs().getLong("LP_TRACK_" + player.videoList.get(index).timestamp, -5);
    }

    /** Where playback is once a seek asked of the player has completed on the looper. */
    static void assertAt(int ms, VideoPlayerActivity player) {
        // Seeks finish on the looper, so it runs before the position is read; 50 ms of drift is
        // allowed because playback time moves with the looper clock.
        ShadowLooper.idleMainLooper();
        assertEquals(ms, player.mediaPlayer.getCurrentPosition(), 50);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, which is how
     * playback time passes in these tests.
     */
    static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static int shown(VideoPlayerActivity player, int id) {
        return player.findViewById(id).getVisibility();
    }

    static void click(VideoPlayerActivity player, int id) {
        player.findViewById(id).performClick();
    }

    static boolean playing(VideoPlayerActivity player) {
        return player.mediaPlayer.isPlaying();
    }

    static String text(VideoPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Compares drawables by the resource id the shadow recorded when they were created, so an icon
     * swap is checked without comparing bitmaps.
     */
    static int icon(VideoPlayerActivity player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger on the player at (x, y), moved by (dx, dy) in even steps; no steps is a tap. */
    static void drag(VideoPlayerActivity player, float x, float y, float dx, float dy, int moves) {
        // All events share one down time and are spaced 10 ms apart: with two moves and dx 150,
        // they land at x+75 and x+150, then up at x+150. With no moves the loop is skipped, which
        // also avoids dividing by zero, and down and up at one point make a tap.
        long down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            touch(player, MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves, 0));
        }
        touch(player, MotionEvent.obtain(down, down + 10 * moves + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Each touch event comes from the looper, so what it posted runs before the next one. */
    static void touch(VideoPlayerActivity player, MotionEvent event) {
        // Events go straight to the playback controller's view rather than through the window.
        player.playbackController.dispatchTouchEvent(event);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVideoStoppedPartWayOffersResumeUntilUseByDefault() throws Exception {
        // Position saving, the resume question, and the "use by default" choice that stops it
        // being asked.
        HidePhotoVideoActivity grid = hiddenVideos();
        VideoPlayerActivity player = play(grid, 0);
        String first = player.videoPath;
        assertTrue(playing(player));
        assertEquals(player.videoList.get(0).name, text(player, R.id.top_title));
        assertEquals(View.GONE, shown(player, R.id.loading));
        assertEquals(View.GONE, shown(player, R.id.top_languageTrack));
        // Twenty seconds of play are saved on leaving, and reopening the same video raises the
        // question.
        idle(20000);
        player = play(back(player), 0);
        assertEquals(20000, saved(player, 0), 50);

        // While the question shows, playback waits and the dialog is titled with the video's name.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(playing(player));
        assertEquals(player.videoList.get(0).name, shadowOf(ask).getTitle().toString());
        // The positive button resumes at the saved 20000 ms.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(playing(player));
        assertAt(20000, player);

        // Another video has a key of its own: it starts without the question.
        ShadowAlertDialog.reset();
        player = play(back(player), 1);
        assertNotEquals(first, player.videoPath);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(playing(player));
        assertAt(0, player);

        // Ticking "use by default" before "start over" saves that choice, and the next open of the
        // same video starts with no question.
        player = play(back(player), 0);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        find(ask.getWindow().getDecorView(), player.getString(R.string.use_by_default)).performClick();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "start over"
        idle(0);
        assertTrue(playing(player));
        assertAt(0, player);
        assertTrue(playerPrefs().getBoolean("ALWASE_START_TRACK_", false));
        idle(5000);
        ShadowAlertDialog.reset();
        player = play(back(player), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(playing(player));
    }

    @Test
    public void controlsPlayPauseSeekShowTimesAndHideThemselves() throws Exception {
        VideoPlayerActivity player = play(hiddenVideos(), 0);
        // A freshly started video shows its bottom bar, with the pause icon because it plays.
        View bar = player.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.drawable.ic_pause_audio, icon(player, R.id.bottom_pause));
        click(player, R.id.bottom_pause);
        assertFalse(playing(player));
        assertEquals(R.drawable.ic_play_audio, icon(player, R.id.bottom_pause));
        click(player, R.id.bottom_pause);
        assertTrue(playing(player));
        idle(5000);
        // The total is LENGTH formatted as minutes and seconds; the current time follows the 5000
        // ms just idled.
        assertEquals("01:00", text(player, R.id.bottom_time));
        assertEquals("00:05", text(player, R.id.bottom_time_current));

        SeekBar seek = player.findViewById(R.id.bottom_seekbar);
        // The listener is driven by hand in the order a finger gives: start, change, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        // Progress 500 lands at 30000 ms of a 60000 ms video, so the bar's full range maps to the
        // whole length.
        drag.onProgressChanged(seek, 500, true);
        drag.onStopTrackingTouch(seek);
        assertAt(30000, player);
        assertEquals("00:30", text(player, R.id.bottom_time_current));

        // Six seconds after the last touch the controls hide; a tap shows them, another hides them.
        idle(6100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        drag(player, 100, 200, 0, 0, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        drag(player, 100, 200, 0, 0, 0);
        // The hide after the second tap is only seen once a short wait has passed.
        idle(200);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void nextAndPreviousWrapAroundAndTheEndPlaysTheNext() throws Exception {
        // Starts on the last of the three videos so next has to wrap to the first.
        VideoPlayerActivity player = play(hiddenVideos(), 2);
        idle(3000);
        click(player, R.id.bottom_next);
        assertEquals(0, player.currentIndex);
        assertEquals(player.videoList.get(0).path, player.videoPath);
        // Leaving a video by next saves its position, 3000 ms here.
        assertEquals(3000, saved(player, 2), 50);
        idle(0);
        assertTrue(playing(player));

        // Previous from the first video wraps to the last.
        click(player, R.id.bottom_previous);
        assertEquals(2, player.currentIndex);
        // The last video carries a true IS_PLAY_ flag under its timestamp once it has been played.
        assertTrue(playerPrefs().getBoolean("IS_PLAY_" + player.videoList.get(2).timestamp, false));
        idle(0);
        click(player, R.id.bottom_previous);
        assertEquals(1, player.currentIndex);
        // Video 1 runs to its end; the player moves on to video 2 and keeps playing instead of
        // closing.
        idle(LENGTH + 1000);
        assertEquals(2, player.currentIndex);
        assertEquals(player.videoList.get(2).path, player.videoPath);
        assertTrue(playing(player));
        assertFalse(player.isFinishing());
    }

    @Test
    public void swipesSeekAndSetBrightnessAndVolumeKeptForTheNextPlayback() throws Exception {
        VideoPlayerActivity player = play(hiddenVideos(), 0);
        // Gestures are placed by fractions of the display, so left and right halves and vertical
        // spans follow the screen size.
        int width = player.getResources().getDisplayMetrics().widthPixels;
        int height = player.getResources().getDisplayMetrics().heightPixels;
        idle(10000);
        // A horizontal swipe on the left half seeks: 150 px forward takes 10000 ms to about 11600.
        drag(player, width / 4f, height / 2f, 150, 0, 2);
        assertAt(11600, player);
        assertEquals("00:11 / 01:00", text(player, R.id.tv_info));
        // A 100 px swipe back in one move lands about 800 ms earlier, at 10800.
        drag(player, width / 4f, height / 2f, -100, 0, 1);
        assertAt(10800, player);
        idle(400);
        drag(player, width / 4f, height / 2f, -100, 0, 1);
        // A new swipe within the wait keeps the info text up; it goes once 1000 ms more pass with
        // no swipe.
        idle(400); // the text stays while the swipes go on
        assertEquals(View.VISIBLE, shown(player, R.id.tv_info));
        assertEquals("00:10 / 01:00", text(player, R.id.tv_info));
        idle(1000);
        assertEquals(View.GONE, shown(player, R.id.tv_info));

        // Up on the left: brighter; the bar and the percentage show it.
        float before = 128 / 255f;
        // A rise of a quarter of the screen height adds 0.25, to about 0.752, shown as "75%"
        // because the percentage is truncated.
        drag(player, width / 4f, height * 0.75f, 0, -height / 4f, 1);
        float brightness = player.getWindow().getAttributes().screenBrightness;
        assertEquals(before + 0.25f, brightness, 0.01f);
        assertEquals(brightness, playerPrefs().getFloat("brightness_level", -1), 0.001f);
        assertEquals((int) (brightness * 100) + "%", text(player, R.id.tv_volume_brightness));
        assertEquals(View.VISIBLE, shown(player, R.id.prg_brightness));

        // Down on the right: quieter.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        drag(player, width * 0.75f, height / 4f, 0, height * 0.3f, 1);
        // A drop of 0.3 of the height lowers the volume by 0.3 of the maximum, cast toward zero:
        // with a maximum of 15 that is 10 + (int)(-4.5) = 6, shown as 6 * 100 / 15 = "40%".
        int volume = 10 + (int) (-0.3f * max);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume, playerPrefs().getInt("_volume", -1));
        assertEquals(volume * 100 / max + "%", text(player, R.id.tv_volume_brightness));
        // Reopening the video restores the brightness and volume saved in preferences.
        player = play(back(player), 0);
        assertEquals(brightness, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The custom surface shadow records the size the player asks of the surface's buffer.
     */
    @Test
    @Config(shadows = FixedSizeSurface.class)
    public void lockBlocksTheControlsMuteAspectModesAndRotate() throws Exception {
        VideoPlayerActivity player = play(hiddenVideos(), 0);
        View lockIcon = player.findViewById(R.id.ivLockedScreen);
        // Locking hides both bars and shows a lock icon, which hides itself after about five
        // seconds.
        click(player, R.id.bottom_lock);
        assertEquals(View.INVISIBLE, shown(player, R.id.layout_top));
        assertEquals(View.INVISIBLE, shown(player, R.id.layout_bottom));
        assertEquals(View.VISIBLE, lockIcon.getVisibility());
        idle(5100);
        assertEquals(View.INVISIBLE, lockIcon.getVisibility());
        int at = player.mediaPlayer.getCurrentPosition();
        // While locked a seek swipe leaves the position where it was.
        drag(player, 50, 200, 150, 0, 3);
        assertAt(at, player);
        // A tap while locked brings back only the lock icon, not the bars.
        drag(player, 100, 200, 0, 0, 0);
        idle(200);
        assertEquals(View.INVISIBLE, shown(player, R.id.layout_bottom));
        assertEquals(View.VISIBLE, lockIcon.getVisibility());
        // Back does not close a locked player.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        // Tapping the lock icon unlocks and brings the controls back.
        lockIcon.performClick();
        assertEquals(View.VISIBLE, shown(player, R.id.layout_bottom));
        assertEquals(View.VISIBLE, shown(player, R.id.bottom_pause));

        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Mute drops the music stream to 0 and unmute restores the earlier level; the icon shows
        // the action the next tap performs.
        click(player, R.id.ibMute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.unmute, icon(player, R.id.ibMute));
        click(player, R.id.ibMute);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.mute, icon(player, R.id.ibMute));

        View surface = player.findViewById(R.id.videoSurface);
        // The button shows the mode a further tap gives.
        int[] icons = {R.drawable.ic_stretch_screen, R.drawable.ic_100_screen, R.drawable.ic_fit_screen, R.drawable.ic_crop_video};
        String[] modes = {"Crop", "Stretch", "100%", "Fit Screen"};
        // Four taps cycle through every mode, ending where the player began; the second mode,
        // Stretch, sizes the surface to the whole display.
        for (int i = 0; i < 4; i++) {
            click(player, R.id.bottom_fullscreen);
            assertEquals(modes[i], text(player, R.id.tv_info));
            assertEquals(icons[i], icon(player, R.id.bottom_fullscreen));
            if (i == 1) {
                assertEquals(player.getResources().getDisplayMetrics().widthPixels, surface.getLayoutParams().width);
                assertEquals(player.getResources().getDisplayMetrics().heightPixels, surface.getLayoutParams().height);
            }
        }

        // A wide video asked for landscape; the button flips to portrait and back.
        click(player, R.id.ib_rotation);
        // Each tap on the rotation button requests the other orientation.
        assertEquals(7, player.getRequestedOrientation());
        click(player, R.id.ib_rotation);
        assertEquals(6, player.getRequestedOrientation());
        // The screen turns: the surface is laid out again for the video's own size.
        FixedSizeSurface.size = null;
        RuntimeEnvironment.setQualifiers("+land");
        player.onConfigurationChanged(player.getResources().getConfiguration());
        // The size comes from surfaceUp's default 1920x1080.
        assertEquals("1920x1080", FixedSizeSurface.size);

        // Still locked when the next video starts; unlocked and left at once, nothing is left to run.
        click(player, R.id.bottom_lock);
        // Runs past the end of video 0 while locked so the player moves on to video 1.
        idle(player.mediaPlayer.getDuration() - player.mediaPlayer.getCurrentPosition() + 100);
        assertEquals(1, player.currentIndex);
        lockIcon.performClick();
        back(player);
        // Time passes after leaving, so any delayed task still posted runs against a finishing
        // player.
        idle(5100);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp")
    public void fitScreenKeepsTheShapeOfASmallVideoOnAWideScreen() throws Exception {
        // 640x360 is passed as the decoder's video size.
        VideoPlayerActivity player = play(hiddenVideos(), 0, 640, 360);
        for (int i = 0; i < 4; i++) {
            click(player, R.id.bottom_fullscreen);
        }
        assertEquals("Fit Screen", text(player, R.id.tv_info));
        View surface = player.findViewById(R.id.videoSurface);
        // Fit Screen keeps the video's own 640x360 rather than stretching it to the screen.
        assertEquals(640, surface.getLayoutParams().width);
        assertEquals(360, surface.getLayoutParams().height);
    }

    @Test
    @Config(shadows = TwoAudioTracks.class)
    public void twoAudioTracksOfferAChoiceAndCancelResumes() throws Exception {
        // The field is static, so each test sets the starting track before playing.
        TwoAudioTracks.selected = 1;
        VideoPlayerActivity player = play(hiddenVideos(), 0);
        View tracks = player.findViewById(R.id.top_languageTrack);
        assertEquals(View.VISIBLE, tracks.getVisibility());
        idle(10000);
        // Opening the track list pauses playback.
        tracks.performClick();
        assertFalse(playing(player));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Only the two audio tracks are listed; the video track at index 0 is left out.
        assertEquals(2, choice.getListView().getCount());
        assertEquals("Track 1", choice.getListView().getAdapter().getItem(0).toString());
        assertEquals("Track 2", choice.getListView().getAdapter().getItem(1).toString());
        // Selected track 1, the first audio track, appears checked as list item 0.
        assertEquals(0, choice.getListView().getCheckedItemPosition());
        // Picking list item 1 selects decoder track 2, closes the dialog and resumes; the position
        // expected afterwards is 10800 ms.
        shadowOf(choice).clickOnItem(1);
        assertEquals(2, TwoAudioTracks.selected);
        assertFalse(choice.isShowing());
        assertTrue(playing(player));
        assertAt(10800, player);

        tracks.performClick();
        assertFalse(playing(player));
        // Cancelling the dialog without a pick resumes playback too.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        assertTrue(playing(player));
    }

    @Test
    public void ringingUnplugFocusLossAndScreenOffPause() throws Exception {
        VideoPlayerActivity player = play(hiddenVideos(), 0);
        View button = player.findViewById(R.id.bottom_pause);
        // A ringing call pauses playback; the pause button then resumes it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertPaused(player);
        button.performClick();
        assertTrue(playing(player));

        // A headset broadcast with state 0, an unplug, pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertPaused(player);
        button.performClick();

        // The listener is the one the player registered in its last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertPaused(player);
        // Regaining focus after a transient loss resumes and shows the pause icon again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing(player));
        assertEquals(R.drawable.ic_pause_audio, icon(player, R.id.bottom_pause));

        // With the screen not interactive, pausing the activity also pauses playback.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        assertPaused(player);
    }

    /**
     * Checks both the decoder state and the button's play icon, so a mismatch between them fails.
     */
    static void assertPaused(VideoPlayerActivity player) {
        assertFalse(playing(player));
        assertEquals(R.drawable.ic_play_audio, icon(player, R.id.bottom_pause));
    }

    @Test
    public void aVideoGivenAsDataPlaysUnderItsNameAndClosesAtItsEndOrOnBack() {
        // Registers the provider below under the authority the shared uri uses.
        Robolectric.setupContentProvider(NamedVideo.class, "videos.test");
        Uri shared = Uri.parse("content://videos.test/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, shared), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "video/mp4");
        // The manifest sends ACTION_VIEW for video/mp4 to this player.
        assertEquals(VideoPlayerActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<VideoPlayerActivity> opened = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup();
        VideoPlayerActivity player = surfaceUp(opened.get());
        assertTrue(playing(player));
        // The title is the provider's DISPLAY_NAME, not the uri's last segment "7".
        assertEquals("Holiday.mp4", text(player, R.id.top_title));
        // A single shared video has no next or previous.
        assertEquals(View.INVISIBLE, shown(player, R.id.bottom_next));
        assertEquals(View.INVISIBLE, shown(player, R.id.bottom_previous));
        // A shared video closes at its end instead of playing another.
        idle(LENGTH + 1000);
        assertTrue(player.isFinishing());
        MediaPlayer decoder = player.mediaPlayer;
        // Destroying the activity leaves the decoder in the END state, after release.
        opened.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(decoder).getState());
        // A provider that gives no cursor: the name comes from the path.
        Uri unnamed = Uri.parse("content://unnamed.test/clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, unnamed), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        player = surfaceUp(AppFlow.start(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(unnamed, "video/mp4")));
        assertEquals("clip.mp4", text(player, R.id.top_title));
        // Back leaves for the app that sent the video; nothing of the vault opens.
        player = surfaceUp(AppFlow.start(VideoPlayerActivity.class, view));
        click(player, R.id.top_back);
        // Back starts nothing, unlike the vault's back, which reopens the grid.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aHiddenVideoTheDecoderCannotReadSaysSoAndCloses() throws Exception {
        HidePhotoVideoActivity grid = hiddenVideos();
        // Every file in the video dir, hidden ones included, makes the decoder throw on
        // setDataSource.
        for (File video : VaultFolders.getVideoDir().listFiles()) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(video.getAbsolutePath()), new IOException("not a video"));
        }
        VideoPlayerActivity player = play(grid, 0);
        // The player reports the failure in a toast and closes itself.
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** Another app's provider, naming the video it shares. */
    public static class NamedVideo extends ContentProvider {
        /**
         * Ignores the uri and arguments and always returns one row with one name, so any uri of
         * this authority is "Holiday.mp4".
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Holiday.mp4"});
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void previewPlaysThePickedVideoWithAControllerAndCloses() throws Exception {
        // A visible file outside the vault, as a picker would list.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[]{1});
        // As the video picker's long press sends it.
        DemoVideoView preview = AppFlow.start(DemoVideoView.class, new Intent(app, DemoVideoView.class)
                .putExtra("path", picked.getPath()).putExtra("VideoFolderActivity", picked.getParent()));
        VideoView video = preview.findViewById(R.id.preview_vv);
        assertEquals(picked.getPath(), shadowOf(video).getVideoPath());
        // The VideoView has been given the path and asked to start.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The view's own player is ready.
        ReflectionHelpers.setField(video, "mMediaPlayer", new MediaPlayer());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // The controller is checked after 600 ms have passed.
        idle(600);
        assertTrue(preview.mMediaController.isShowing());
        // Tapping this view closes the preview.
        preview.findViewById(R.id.rlbbtm).performClick();
        assertTrue(preview.isFinishing());
    }

    /** The decoder: one video track and two audio tracks. */
    @Implements(MediaPlayer.class)
    public static class TwoAudioTracks extends ShadowMediaPlayer {
        /**
         * Static so the test can set it before playing and read it after a pick; the list checks
         * read it through getSelectedTrack.
         */
        static int selected = 1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Track types 1 and 2 are MediaPlayer's video and audio track types: index 0 is the
            // video track, 1 and 2 are audio.
            MediaPlayer.TrackInfo[] tracks = new MediaPlayer.TrackInfo[3];
            for (int i = 0; i < 3; i++) {
                // TrackInfo's constructor is not public, so it is reached by reflection with the
                // type and an empty format.
                tracks[i] = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                        ClassParameter.from(int.class, i == 0 ? 1 : 2), ClassParameter.from(MediaFormat.class, new MediaFormat()));
            }
            return tracks;
        }

        @Implementation
        protected int getSelectedTrack(int type) {
            // Returns the same index for any track type asked.
            return selected;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }
    }

    /** Keeps the buffer size last asked of a surface. */
    @Implements(SurfaceView.class)
    public static class FixedSizeSurface extends ShadowSurfaceView {
        /**
         * Static, so it keeps its value across players and tests until a test clears it.
         */
        static String size;
        /**
         * One holder per shadow, so callbacks added through getHolder are the ones surfaceUp finds
         * through getFakeSurfaceHolder.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public void setFixedSize(int width, int height) {
                // Records the size as "widthxheight" for string comparison.
                size = width + "x" + height;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }
}
