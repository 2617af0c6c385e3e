/*
 * Robolectric tests of the status features. Each test makes files in the status or saved folder
 * with set timestamps, may register the package through installWhatsApp, unlocks to Home and then
 * moves between screens with follow, which runs queued background work after each start. AsyncTask
 * work waits in the background queue and runs only in settle, so a test decides when loading
 * finishes and asserts only after it has settled. Paths in Intents and lists are compared newest
 * first, the order files() builds by giving each later name an older timestamp.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ChangeDirActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MyCreation;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.NewPassCode;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.StatusPreviewActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ViewAllActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter.ImagePreviewFragment;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter.VideoPreviewFragment;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.storage.StatusImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** WhatsApp statuses: the Home strip, View all, the preview, saving, My creation and sharing. */
@RunWith(RobolectricTestRunner.class)
public class SavedStatusTest {
    /**
     * FIFO queue of AsyncTask bodies; only settle() drains it, so nothing queued runs while a test
     * is asserting.
     */
    private final ArrayDeque<Runnable> background = new ArrayDeque<>();

    @Before
    public void freshProcess() {
        // AsyncTask work is queued here and run one task at a time by settle().
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AppFlow.firstRunDone();
    }

    /** Runs queued background tasks one by one, the main thread answering in between as on a device. */
    private void settle() {
        ShadowLooper.idleMainLooper();
        // Tasks queued by a task or by its main-thread callbacks join the end of the queue and run
        // in the same call, so settle returns only once the queue is empty.
        for (Runnable task; (task = background.poll()) != null; ) {
            task.run();
            ShadowLooper.idleMainLooper();
        }
    }

    private static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers the package with the shadow PackageManager so the app finds it installed;
        // withoutWhatsAppHomeHasNoStatusStrip leaves this step out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    private static File statuses() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    private static File saved() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsSave/status");
    }

    /** Makes the files in dir, the first the newest, each a minute older than the one before. */
    private static List<String> files(File dir, String... names) throws Exception {
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            // Each file holds its own name as bytes, so a copy can be checked by its content.
            Files.write(file.toPath(), names[i].getBytes());
            // Fixed times keep the order stable even when all files are written within one
            // millisecond. For three names, index 0 gets 1_700_000_000_000 and index 2 gets
            // 1_699_999_880_000, so the returned list is newest first.
            file.setLastModified(1_700_000_000_000L - i * 60_000L);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** AppFlow.unlockToHome, with the queued background work of each screen run on the way. */
    private HomeActivity home() {
        NewPassCode passcode = AppFlow.openPasscodeScreen();
        AppFlow.enterPasscode(passcode, AppFlow.PASSCODE);
        // Unlike AppFlow.unlockToHome, settle runs after each screen start, so Home's status list
        // has loaded before the test reads it.
        return follow(follow(passcode, ChangeDirActivity.class), HomeActivity.class);
    }

    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        T next = AppFlow.follow(from, screen);
        // settle() after the start lets the new screen's background load finish and post its
        // results before the caller asserts.
        settle();
        return next;
    }

    private static View cell(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        // Only positions the RecyclerView has laid out have a holder; any other position returns
        // null and fails here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pages the preview holds (Glide adds a fragment too): each one's path, and whether it plays video. */
    private static Map<String, Boolean> pages(StatusPreviewActivity preview) {
        // A TreeMap sorts by path, so the comparison ignores the order of fragments in the
        // manager; "param1" is the argument that holds each page's path.
        Map<String, Boolean> pages = new TreeMap<>();
        for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
            if (page instanceof ImagePreviewFragment || page instanceof VideoPreviewFragment) {
                pages.put(page.getArguments().getString("param1"), page instanceof VideoPreviewFragment);
            }
        }
        return pages;
    }

    private static int playMark(Activity screen, int list, int position) {
        return cell(screen, list, position).findViewById(R.id.playpause).getVisibility();
    }

    @Test
    public void homeStripShowsTheStatusesNewestFirstAndOpensOneInThePreview() throws Exception {
        installWhatsApp();
        List<String> paths = files(statuses(), "new.jpg", "mid.mp4", "old.png");
        HomeActivity home = home();

        // With the package installed and three statuses, the strip is shown with one cell per
        // file, and only the .mp4 at position 1 carries the play mark.
        assertEquals(View.VISIBLE, home.findViewById(R.id.RelativeLayouts).getVisibility());
        RecyclerView strip = home.findViewById(R.id.empStatus);
        assertEquals(3, strip.getChildCount());
        assertEquals(View.GONE, playMark(home, R.id.empStatus, 0));
        assertEquals(View.VISIBLE, playMark(home, R.id.empStatus, 1));
        assertEquals(View.GONE, playMark(home, R.id.empStatus, 2));

        cell(home, R.id.empStatus, 1).performClick();
        // Opening a status finishes Home. The Intent passes all paths newest first together with
        // the tapped position, and the pager opens at that position.
        assertTrue(home.isFinishing());
        Intent open = shadowOf(home).peekNextStartedActivity();
        assertEquals(paths, open.getStringArrayListExtra("ARRAY"));
        assertEquals(1, open.getIntExtra("POSITION", -1));
        StatusPreviewActivity preview = follow(home, StatusPreviewActivity.class);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vpStatus)).getCurrentItem());

        preview.onBackPressed();
        // Back from the preview starts Home again instead of returning to the finished one.
        follow(preview, HomeActivity.class);
    }

    @Test
    public void viewAllShowsTheGridOnItsFirstVisitAndTheEmptyTextWhenThereIsNone() throws Exception {
        installWhatsApp();
        HomeActivity home = home();
        home.findViewById(R.id.btnViewAll).performClick();
        ViewAllActivity all = follow(home, ViewAllActivity.class);
        assertEquals(View.VISIBLE, all.findViewById(R.id.tvEmp).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.rvViewAll).getVisibility());
        // The ad stand-in reports no fill, and the template is hidden.
        assertEquals(View.GONE, all.findViewById(R.id.viewAllTemplate).getVisibility());

        all.onBackPressed();
        home = follow(all, HomeActivity.class);
        // The files are made after Home was reloaded, so the grid on the second visit shows that
        // View all reads the folder again rather than keeping the earlier empty result.
        files(statuses(), "a.jpg", "b.mp4");
        home.findViewById(R.id.btnViewAll).performClick();
        all = follow(home, ViewAllActivity.class);
        assertEquals(View.GONE, all.findViewById(R.id.tvEmp).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.rvViewAll).getVisibility());
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.rvViewAll)).getChildCount());
    }

    @Test
    public void previewPlaysAVideoOffersItAgainAtItsEndAndSwipesToPictures() throws Exception {
        installWhatsApp();
        List<String> paths = files(statuses(), "clip.mp4", "pic.png", "photo.jpg");
        HomeActivity home = home();
        home.findViewById(R.id.btnViewAll).performClick();
        ViewAllActivity all = follow(home, ViewAllActivity.class);
        cell(all, R.id.rvViewAll, 0).performClick();
        assertTrue(all.isFinishing());
        StatusPreviewActivity preview = follow(all, StatusPreviewActivity.class);

        VideoView video = preview.findViewById(R.id.videoPreview);
        ShadowVideoView player = shadowOf(video);
        assertEquals(paths.get(0), player.getVideoURIString());
        // The newest status is the video, so the preview opens playing it, and the again button a1
        // stays hidden until playback completes.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View again = preview.findViewById(R.id.a1);
        assertEquals(View.GONE, again.getVisibility());
        // The completion listener is called directly, as when playback ends. a1 then shows, and
        // tapping it hides a1 and starts playback again.
        player.getOnCompletionListener().onCompletion(null);
        settle();
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        assertEquals(View.GONE, again.getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        ViewPager pager = preview.findViewById(R.id.vpStatus);
        // Jumps without animation to the last picture. Afterwards only the two picture pages
        // remain among the fragments, so the video page at position 0 is no longer held.
        pager.setCurrentItem(2, false);
        settle();
        Map<String, Boolean> pictures = new TreeMap<>();
        pictures.put(paths.get(1), false);
        pictures.put(paths.get(2), false);
        assertEquals(pictures, pages(preview));

        preview.onBackPressed();
        all = follow(preview, ViewAllActivity.class);
        all.onBackPressed();
        follow(all, HomeActivity.class);
    }

    @Test
    public void saveCopiesTheShownStatusIntoWhatsSave() throws Exception {
        installWhatsApp();
        files(statuses(), "first.jpg", "second.mp4");
        HomeActivity home = home();
        cell(home, R.id.empStatus, 0).performClick();
        StatusPreviewActivity preview = follow(home, StatusPreviewActivity.class);
        // A preview opened from Home offers saving and no sharing; the pager then moves to the
        // second status before the save.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rlSaveStatus).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.ivShare).getVisibility());
        ((ViewPager) preview.findViewById(R.id.vpStatus)).setCurrentItem(1, false);
        settle();

        preview.findViewById(R.id.rlSaveStatus).performClick();
        settle();
        File copy = new File(saved(), "second.mp4");
        // The copy is the file shown at the moment of the click, second.mp4, not first.jpg that
        // was opened, and it holds the name bytes that files() wrote.
        assertArrayEquals("second.mp4".getBytes(), Files.readAllBytes(copy.toPath()));
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAStatusThatHasGoneSaysNothingSaved() throws Exception {
        installWhatsApp();
        List<String> paths = files(statuses(), "gone.jpg");
        HomeActivity home = home();
        cell(home, R.id.empStatus, 0).performClick();
        StatusPreviewActivity preview = follow(home, StatusPreviewActivity.class);
        // The status is deleted after the preview opened, so saving finds no source: no copy
        // appears and the success toast never shows.
        new File(paths.get(0)).delete();

        preview.findViewById(R.id.rlSaveStatus).performClick();
        settle();
        assertFalse(new File(saved(), "gone.jpg").exists());
        assertFalse(ShadowToast.showedToast("Status saved"));
    }

    @Test
    public void myCreationListsSavedStatusesAndSharesOneThroughTheChooser() throws Exception {
        installWhatsApp();
        // In the saved folder late.MP4 is the newest file, and its upper-case extension still gets
        // the play mark.
        List<String> kept = files(saved(), "late.MP4", "early.jpg");
        HomeActivity home = home();
        home.findViewById(R.id.btnMyCreation).performClick();
        MyCreation mine = follow(home, MyCreation.class);
        assertEquals(View.VISIBLE, playMark(mine, R.id.rvMycreation, 0));
        assertEquals(View.GONE, playMark(mine, R.id.rvMycreation, 1));

        cell(mine, R.id.rvMycreation, 0).performClick();
        assertEquals(kept, shadowOf(mine).peekNextStartedActivity().getStringArrayListExtra("ARRAY"));
        StatusPreviewActivity preview = follow(mine, StatusPreviewActivity.class);
        // Opened from My creation, the preview swaps the save button for the share button.
        assertEquals(View.GONE, preview.findViewById(R.id.rlSaveStatus).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ivShare).getVisibility());

        preview.findViewById(R.id.ivShare).performClick();
        // exiting is true while the chooser is open and turns false again once its result returns.
        assertTrue(preview.exiting);
        ShadowActivity.IntentForResult chooser = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content Uri under the app's ".provider" authority, not a file path, and
        // the saved file comes at the end of its path.
        assertEquals(preview.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/WhatsSave/status/late.MP4"));
        // FLAG_GRANT_READ_URI_PERMISSION is 1 and FLAG_GRANT_WRITE_URI_PERMISSION is 2, so masking
        // with 3 checks that both grant bits are set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                send.getFlags() & 3);
        shadowOf(preview).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(preview.exiting);

        preview.onBackPressed();
        mine = follow(preview, MyCreation.class);
        mine.onBackPressed();
        follow(mine, HomeActivity.class);
    }

    @Test
    public void onlyPicturesAndVideosOfTheStatusFolderCountAndVideosAreMarked() throws Exception {
        installWhatsApp();
        // Of the eight entries, .nomedia, the .gif and the .txt are dropped. Indices 0, 1, 3, 5
        // and 7 remain (.jpg, .MP4, .jpeg, .mp4, .png), still newest first.
        List<String> all = files(statuses(), "a.jpg", "b.MP4", ".nomedia", "c.jpeg", "d.gif", "e.mp4", "f.txt", "g.png");
        HomeActivity home = home();
        assertEquals(Arrays.asList(all.get(0), all.get(1), all.get(3), all.get(5), all.get(7)),
                StatusImages.getStatusPaths());
        home.findViewById(R.id.btnViewAll).performClick();
        ViewAllActivity grid = follow(home, ViewAllActivity.class);
        // The play marks fall on the two videos, at grid positions 1 and 3.
        int[] marks = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < marks.length; i++) {
            assertEquals(marks[i], playMark(grid, R.id.rvViewAll, i));
        }
        cell(grid, R.id.rvViewAll, 1).performClick();
        // Opening grid position 1 leaves the preview holding that page and its neighbours 0 and 2,
        // and only b.MP4 is built as a video page.
        StatusPreviewActivity preview = follow(grid, StatusPreviewActivity.class);
        Map<String, Boolean> kinds = new TreeMap<>();
        kinds.put(all.get(0), false);
        kinds.put(all.get(1), true);
        kinds.put(all.get(3), false);
        assertEquals(kinds, pages(preview));
    }

    @Test
    public void withoutWhatsAppHomeHasNoStatusStrip() throws Exception {
        files(statuses(), "a.jpg");
        HomeActivity home = home();
        // Without installWhatsApp the strip stays gone even though a status file exists.
        assertEquals(View.GONE, home.findViewById(R.id.RelativeLayouts).getVisibility());
    }
}
