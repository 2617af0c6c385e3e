/*
 * Robolectric tests of the pickers that hide device photos and videos. MediaIndex answers the
 * app's media queries from a static list of files made on the emulated storage. Each test unlocks
 * to Home, opens a picker, selects items and confirms the hide. AsyncTasks run at once on the
 * calling thread, so by the time a confirmation returns, the copy has finished and the index rows
 * are gone. The checks then read the vault folders, the files' sizes and MediaIndex.rows.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MediaVaultTest.button;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MediaVaultTest.click;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MediaVaultTest.item;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MediaVaultTest.open;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MediaVaultTest.row;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MediaVaultTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary.VideoFolderActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The three pickers that hide device photos and videos into the vault. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {

    @Before
    public void setUp() {
        // Running AsyncTask bodies in place keeps each test on one thread; the folder-picker test
        // swaps this briefly to run one load on a real thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // rows is static and outlives each test, so it is emptied before this test adds its files.
        MediaIndex.rows.clear();
        // Registered under the authority media, the one MediaStore Uris use, so the app's media
        // queries and deletes reach MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        AppFlow.firstRunDone();
    }

    @Test
    public void photoPickerHidesTheSelectionIntoTheVault() throws IOException {
        File a = MediaIndex.add("images", "DCIM/Camera/a.jpg", 2000);
        File b = MediaIndex.add("images", "DCIM/Camera/b.jpg", 3000);
        File x = MediaIndex.add("images", "Pictures/x.jpg", 100);
        HidePhotoVideoActivity list = open(AppFlow.unlockToHome(), "Photos");
        shadowOf(list).clickMenuItem(R.id.item_hide_add);
        GalleryActivity gallery = AppFlow.follow(list, GalleryActivity.class);
        RecyclerView folders = gallery.findViewById(R.id.rvFolders);
        // Three images in two folders give two folder rows, and Camera holds a and b.
        assertEquals(2, folders.getAdapter().getItemCount());
        View camera = row(folders, "Camera");
        assertNotNull(MediaVaultTest.find(camera, "2 Images"));
        camera.performClick();
        assertEquals("Camera", title(gallery));

        click(gallery, R.id.llHideSelectedPhoto);
        // Hiding with nothing selected only shows a toast; after that, one tap selects an image
        // and the title counts "1/2".
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast());
        item(gallery, R.id.rvFolderImages, 0).performClick();
        assertEquals("1/2", title(gallery));
        item(gallery, R.id.rvFolderImages, 1).performLongClick();
        View preview = gallery.findViewById(R.id.preview_helper);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.findViewById(R.id.ttclose).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        shadowOf(gallery).clickMenuItem(R.id.item_hide_image_info);
        assertEquals("Image Preview", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvInfoTitle)).getText().toString());
        button(R.id.btnInfoOk);
        click(gallery, R.id.llSelectForHide);
        assertEquals("2/2", title(gallery));
        assertEquals("Unselect All", ((TextView) gallery.findViewById(R.id.tvall)).getText().toString());

        hideAndCheckProgress(gallery, "Hide Image");
        // Each hidden image lands in the images vault folder under its name plus ".jcmps", with
        // its byte length unchanged, and its index row is removed. x, in another folder, keeps its
        // row.
        assertEquals(2000, new File(VaultFolders.getImagesDir(), "a.jpg.jcmps").length());
        assertEquals(3000, new File(VaultFolders.getImagesDir(), "b.jpg.jcmps").length());
        assertFalse(MediaIndex.indexed(a) || MediaIndex.indexed(b));
        assertTrue(MediaIndex.indexed(x));
        // Back on the list, both hidden images are among the vault's items.
        assertEquals(2, AppFlow.follow(gallery, HidePhotoVideoActivity.class).mediaItems.size());
    }

    @Test
    public void videoPickerPreviewsOnLongPressAndHides() throws IOException {
        File v = MediaIndex.add("video", "Movies/v.mp4", 2048);
        File w = MediaIndex.add("video", "Movies/w.mp4", 1024);
        HidePhotoVideoActivity list = open(AppFlow.unlockToHome(), "Videos");
        click(list, R.id.btnAddHideFile);
        VidGalleryActivity picker = AppFlow.follow(list, VidGalleryActivity.class);
        row(picker.findViewById(R.id.rvFolders), "Movies").performClick();

        // A long press on the second video opens DemoVideoView with w's path instead of selecting
        // it.
        item(picker, R.id.rvFolderImages, 1).performLongClick();
        Intent demo = shadowOf(picker).getNextStartedActivity();
        assertEquals(DemoVideoView.class.getName(), demo.getComponent().getClassName());
        assertEquals(w.getAbsolutePath(), demo.getStringExtra("path"));
        item(picker, R.id.rvFolderImages, 0).performClick();
        assertEquals("1/2", title(picker));

        hideAndCheckProgress(picker, "Hide Video");
        assertEquals(2048, new File(VaultFolders.getVideoDir(), "v.mp4.jcmps").length());
        assertFalse(MediaIndex.indexed(v));
        assertTrue(MediaIndex.indexed(w));
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(HidePhotoVideoActivity.class.getName(), next.getComponent().getClassName());
        // After hiding, the picker starts the Video list, which the Type extra marks.
        assertEquals("Video", next.getStringExtra("Type"));
    }

    @Test
    public void folderPickerListsEachFolderOnceAndHidesFromIt() throws IOException {
        File c1 = MediaIndex.add("video", "Clips/c1.mp4", 2048);
        MediaIndex.add("video", "Clips/c2.mp4", 4096);
        MediaIndex.add("video", "Clips/tiny.mp4", 10);
        MediaIndex.add("video", "Other/o.mkv", 4096);
        AppFlow.unlockToHome();
        // VideoFolderActivity is started directly after unlocking, and idling lets its folder
        // query deliver rows.
        VideoFolderActivity folders = AppFlow.start(VideoFolderActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoFolderActivity.class));
        ShadowLooper.idleMainLooper();
        RecyclerView rows = folders.findViewById(R.id.rvFolderList);
        // MediaIndex.query ignores selection and grouping and returns all four video files as
        // rows, so these two folder rows, each folder listed once, come from the screen's own
        // merging.
        assertEquals(2, rows.getAdapter().getItemCount());
        View clips = row(rows, "Clips");
        assertNotNull(MediaVaultTest.find(clips, "2 Videos"));
        List<Runnable> background = new ArrayList<>();
        // Background work is now collected instead of run, so the list screen's first load can be
        // run below on a real worker thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        clips.performClick();
        VideoListActivity videos = AppFlow.follow(folders, VideoListActivity.class);
        // The folder loads on a worker thread once the screen shows, as on a device.
        CompletableFuture.runAsync(background.get(0)).join();
        // Tasks go back to running in place once that load is done, and idling delivers its
        // results to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertEquals("Clips", title(videos));

        click(videos, R.id.llHideSelectedPhoto);
        assertEquals("No video selected", ShadowToast.getTextOfLatestToast());
        item(videos, R.id.rvVideos, 0).performClick();
        assertEquals("1/2", title(videos));
        click(videos, R.id.llHideSelectedPhoto);
        // Cancelling the first confirmation hides nothing; the helper then confirms a second one.
        button(R.id.btnInfoCancle);
        hideAndCheckProgress(videos, "Hide Video");
        File[] hidden = VaultFolders.getVideoDir().listFiles();
        assertEquals(1, hidden.length);
        // Which file came first in the list is not fixed, so the original is found by stripping
        // ".jcmps" from the vault file's name.
        File original = new File(c1.getParentFile(), hidden[0].getName().replace(".jcmps", ""));
        assertEquals(original.length(), hidden[0].length());
        assertFalse(MediaIndex.indexed(original));
        // Of the four indexed videos, only the hidden one lost its row.
        assertEquals(3, MediaIndex.rows.size());
        assertEquals("Video", shadowOf(videos).getNextStartedActivity().getStringExtra("Type"));
    }

    @Test
    public void aCopyThatRunsOutOfStorageKeepsTheOriginal() throws IOException {
        File a = MediaIndex.add("images", "DCIM/Camera/a.jpg", 2000);
        File v = MediaIndex.add("video", "Movies/v.mp4", 2048);
        HidePhotoVideoActivity list = open(AppFlow.unlockToHome(), "Photos");
        shadowOf(list).clickMenuItem(R.id.item_hide_add);
        GalleryActivity gallery = AppFlow.follow(list, GalleryActivity.class);
        row(gallery.findViewById(R.id.rvFolders), "Camera").performClick();
        item(gallery, R.id.rvFolderImages, 0).performClick();
        click(gallery, R.id.llHideSelectedPhoto);
        // With files limited to 1024 bytes, the 2000-byte image copy fails partway. The original
        // keeps its size and its row, and no partial file stays in the vault.
        AppFlow.storageFullAt(1024, () -> button(R.id.btnInfoOk));

        // The test unlocks again from the launcher to reach the Videos list for the second
        // attempt.
        list = open(AppFlow.unlockToHome(), "Videos");
        click(list, R.id.btnAddHideFile);
        VidGalleryActivity picker = AppFlow.follow(list, VidGalleryActivity.class);
        row(picker.findViewById(R.id.rvFolders), "Movies").performClick();
        item(picker, R.id.rvFolderImages, 0).performClick();
        click(picker, R.id.llHideSelectedPhoto);
        AppFlow.storageFullAt(1024, () -> button(R.id.btnInfoOk));
        ShadowLooper.idleMainLooper();

        assertEquals(2000, a.length());
        assertEquals(2048, v.length());
        assertTrue(MediaIndex.indexed(a) && MediaIndex.indexed(v));
        assertEquals(0, VaultFolders.getImagesDir().list().length);
        assertEquals(0, VaultFolders.getVideoDir().list().length);
    }

    /** Hide, confirm, and check the progress dialog's title while the copy ran. */
    static void hideAndCheckProgress(Activity picker, String progressTitle) {
        // The latest dialog before the click, kept so the assertion can tell that the click opened
        // a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(picker, R.id.llHideSelectedPhoto);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        button(R.id.btnInfoOk);
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last dialog shown is taken as the progress dialog; because the copy ran in place, it
        // is already dismissed when checked.
        Dialog progress = shown.get(shown.size() - 1);
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        assertEquals(progressTitle, String.valueOf(shadowOf(progress).getTitle()));
    }

    /** The device's media index for files a test made: rows {kind ("images"/"video"), id, path}. */
    public static final class MediaIndex extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        /**
         * Writes size zero bytes at relPath under external storage and appends a row whose id is
         * the row count plus one, for example "1" for the first file added.
         */
        static File add(String kind, String relPath, int size) throws IOException {
            File f = new File(Environment.getExternalStorageDirectory(), relPath);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[size]);
            }
            rows.add(new String[]{kind, String.valueOf(rows.size() + 1), f.getAbsolutePath()});
            return f;
        }

        static boolean indexed(File f) {
            for (String[] r : rows) {
                if (r[2].equals(f.getAbsolutePath())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(cols);
            for (String[] r : rows) {
                // Matches the kind as a path segment, so a Uri whose path holds /images/ returns
                // only image rows. When arguments are given, only the row whose path equals
                // args[0] is returned. Selection and sort order are ignored.
                if (uri.getPath().contains("/" + r[0] + "/") && (args == null || args[0].equals(r[2]))) {
                    Object[] row = new Object[cols.length];
                    for (int i = 0; i < cols.length; i++) {
                        // _id and _data map to the row's id and path; any other requested column
                        // gets the parent folder's name, such as "Camera" for DCIM/Camera/a.jpg.
                        row[i] = cols[i].equals("_id") ? r[1] : cols[i].equals("_data") ? r[2] : new File(r[2]).getParentFile().getName();
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            int before = rows.size();
            // Deletes by the path in args[0], whatever the Uri, and reports how many rows were
            // removed.
            rows.removeIf(r -> r[2].equals(args[0]));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }
}
