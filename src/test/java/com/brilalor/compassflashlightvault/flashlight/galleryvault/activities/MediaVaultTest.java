/*
 * Drives the vault's hidden photo and video screens through Robolectric, reached from the home
 * screen's tiles as a user would. Each test writes small files straight into the vault folders
 * with put, whose rank sets both size and modification time, so that list order and byte counts
 * can be checked after moves. The static helpers find views by text, lay out recycler lists, fake
 * touches and read action-bar titles. Most of them idle the main looper before or after acting,
 * because list updates, dialogs and gestures finish only through posted messages. setUp runs
 * background tasks inline, so file work is done before the next assertion runs.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The vault's photo and video list and the photo preview, opened from Home's tiles. */
@RunWith(RobolectricTestRunner.class)
public class MediaVaultTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The count is a static field, so a value left by an earlier test would carry over and
        // shift every "n/m" title checked below.
        HidePhotoVideoActivity.selectedCount = 0;
        // AsyncTask work runs on the calling thread, so deletes, moves and loads have finished
        // when the click that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppFlow.firstRunDone();
    }

    @Test
    public void listShowsNewestFirstEmptyStateAndKeepsTheLayout() throws IOException {
        // With nothing hidden yet, the list shows its empty-state layout and hides the ad view,
        // and its add button starts the gallery picker.
        HomeActivity home = AppFlow.unlockToHome();
        HidePhotoVideoActivity empty = open(home, "Photos");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lout_no_files).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.adView2).getVisibility());
        click(empty, R.id.btnAddHideFile);
        assertEquals(GalleryActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // Ranks 1, 3, 2 give modification times that differ from both name order and write order,
        // so the expected list proves sorting by newest time.
        put(VaultFolders.getImagesDir(), "old.jpg.jcmps", 1);
        put(VaultFolders.getImagesDir(), "new.jpg.jcmps", 3);
        put(VaultFolders.getImagesDir(), "mid.jpg.jcmps", 2);
        HidePhotoVideoActivity list = open(home, "Photos");
        assertEquals("[new.jpg.jcmps, mid.jpg.jcmps, old.jpg.jcmps]", names(list.mediaItems));
        assertTrue(layout(list) instanceof GridLayoutManager);

        // The grid/list choice is remembered across openings: after switching to a plain list a
        // fresh screen opens as a list, and toggling again restores the grid for the next one.
        shadowOf(list).clickMenuItem(R.id.item_grid_list);
        assertFalse(layout(list) instanceof GridLayoutManager);
        HidePhotoVideoActivity again = open(home, "Photos");
        assertFalse(layout(again) instanceof GridLayoutManager);
        shadowOf(again).clickMenuItem(R.id.item_grid_list);
        assertTrue(layout(open(home, "Photos")) instanceof GridLayoutManager);

        // With this flag set, the list holds only the file written afterwards and none of the
        // three earlier ones, though all four went through the same getImagesDir call.
        MyApplication.isActive = true;
        put(VaultFolders.getImagesDir(), "decoy.jpg.jcmps", 1);
        assertEquals("[decoy.jpg.jcmps]", names(open(home, "Photos").mediaItems));
    }

    @Test
    public void selectionDeletesOnlyAfterConfirmingThenBackGoesHome() throws IOException {
        HomeActivity home = AppFlow.unlockToHome();
        // Ranks 3, 2, 1 sort as a, b, c, so positions 0 and 1 below are a and b.
        File a = put(VaultFolders.getImagesDir(), "a.jpg.jcmps", 3);
        File b = put(VaultFolders.getImagesDir(), "b.jpg.jcmps", 2);
        File c = put(VaultFolders.getImagesDir(), "c.jpg.jcmps", 1);
        HidePhotoVideoActivity list = open(home, "Photos");

        // Selection mode starts at 0 of 3; delete with nothing selected only shows a toast, and
        // select-all toggles between all and none.
        shadowOf(list).clickMenuItem(R.id.item_options);
        assertEquals("0/3", title(list));
        click(list, R.id.llDEleteAPhoto);
        assertEquals("Please select item first.", ShadowToast.getTextOfLatestToast());
        click(list, R.id.llSelectAllPhoto);
        assertEquals("3/3", title(list));
        click(list, R.id.llSelectAllPhoto);
        assertEquals("0/3", title(list));
        // In selection mode, back leaves the mode and hides the bottom menu instead of leaving the
        // screen.
        list.onBackPressed();
        assertEquals(View.GONE, list.findViewById(R.id.llBottomMenu).getVisibility());

        // A long press starts a selection with that item, and after that a plain click adds to it
        // instead of opening the preview.
        longPress(item(list, 0));
        assertEquals("1/3", title(list));
        item(list, 1).performClick();
        assertEquals("2/3", title(list));
        // The confirm dialog gates the delete: cancel leaves both files, and only OK removes them,
        // leaving c as the single item.
        click(list, R.id.llDEleteAPhoto);
        button(R.id.btnInfoCancle);
        assertTrue(a.exists() && b.exists());
        click(list, R.id.llDEleteAPhoto);
        button(R.id.btnInfoOk);
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
        assertEquals("[c.jpg.jcmps]", names(list.mediaItems));

        // The first back only clears the new selection; the second, with nothing selected, starts
        // the home screen.
        longPress(item(list, 0));
        list.onBackPressed();
        assertEquals(View.GONE, list.findViewById(R.id.llBottomMenu).getVisibility());
        assertFalse(list.mediaItems.get(0).favorite);
        list.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsCopiesWithoutTheSuffixAndDeletesThemAfterwards() throws IOException {
        HomeActivity home = AppFlow.unlockToHome();
        // One name carries the hidden suffix and one does not; the shared copies are checked so
        // that both end up as plain names.
        put(VaultFolders.getImagesDir(), "a.jpg.jcmps", 2);
        put(VaultFolders.getImagesDir(), "plain.jpg", 1);
        HidePhotoVideoActivity list = open(home, "Photos");
        // The share button works without entering selection mode through the menu, and select-all
        // then selects both items.
        click(list, R.id.llSharePhoto);
        assertEquals("Please select item first.", ShadowToast.getTextOfLatestToast());
        click(list, R.id.llSelectAllPhoto);

        click(list, R.id.llSharePhoto);
        // The share goes out as a chooser started for a result, wrapping a multi-file send whose
        // streams are content URIs under the app's provider authority.
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(list.getPackageName() + ".provider", uris.get(0).getAuthority());
        // Copies land in shareTempDir: a.jpg.jcmps loses its suffix and plain.jpg keeps its name.
        // The URIs are expected with plain.jpg first, although a.jpg sorts first in the list.
        File[] copies = {new File(VaultFolders.shareTempDir, "plain.jpg"), new File(VaultFolders.shareTempDir, "a.jpg")};
        assertTrue(uris.get(0).getPath().endsWith("/.tmpShare/plain.jpg") && uris.get(1).getPath().endsWith("/.tmpShare/a.jpg"));
        assertTrue(copies[0].exists() && copies[1].exists());

        // Returning from the chooser deletes the temporary copies and clears the selection.
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(copies[0].exists() || copies[1].exists());
        assertEquals("0/2", title(list));
    }

    @Test
    public void unhideMovesToTheBrowsedFolderWithoutOverwriting() throws IOException {
        HomeActivity home = AppFlow.unlockToHome();
        // a.jpg is already taken in Pictures while b.jpg is free, so only a's move has to pick a
        // new name.
        File a = put(VaultFolders.getImagesDir(), "a.jpg.jcmps", 2);
        File b = put(VaultFolders.getImagesDir(), "b.jpg.jcmps", 1);
        File ext = Environment.getExternalStorageDirectory();
        File taken = put(new File(ext, "Pictures"), "a.jpg", 0);
        new File(ext, "Pictures/Trip").mkdirs();
        HidePhotoVideoActivity list = open(home, "Photos");
        click(list, R.id.llUnhidesPhoto);
        assertEquals("Please select item first.", ShadowToast.getTextOfLatestToast());
        click(list, R.id.llSelectAllPhoto);

        click(list, R.id.llUnhidesPhoto);
        // The unhide dialog starts with the gallery folder as its target, and the folder browser
        // can change it.
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView path = picker.findViewById(R.id.edtff);
        assertEquals(VaultFolders.getGalleryDir().getAbsolutePath(), path.getText().toString());
        picker.findViewById(R.id.tvBrowseFolder).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView folders = chooser.findViewById(R.id.rvFolders);
        // Browsing goes down into Pictures and then Trip; the ". . . . . " row goes up one level,
        // so the browser ends on Pictures, and OK copies that path into the dialog's field.
        row(folders, "Pictures").performClick();
        row(folders, "Trip").performClick();
        row(folders, ". . . . . ").performClick();
        assertEquals(new File(ext, "Pictures").getAbsolutePath(), ((TextView) chooser.findViewById(R.id.dddxx)).getText().toString());
        chooser.findViewById(R.id.btnInfoOk).performClick();
        assertEquals(new File(ext, "Pictures").getAbsolutePath(), path.getText().toString());
        picker.findViewById(R.id.btnInfoOk).performClick();
        // Idling lets the posted move results reach the list before its state is checked.
        ShadowLooper.idleMainLooper();

        // Traced by size: the existing a.jpg keeps its 3 bytes (rank 0), a's 5 bytes (rank 2)
        // arrive as "[1]a.jpg", and b's 4 bytes (rank 1) keep the plain name. The emptied list
        // then shows its empty state.
        assertFalse(a.exists() || b.exists());
        assertEquals(3, taken.length());
        assertEquals(5, new File(ext, "Pictures/[1]a.jpg").length());
        assertEquals(4, new File(ext, "Pictures/b.jpg").length());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lout_no_files).getVisibility());
    }

    @Test
    public void previewSwipesTogglesBarsAndActsOnThePhotoShown() throws IOException {
        HomeActivity home = AppFlow.unlockToHome();
        // Ranks 3 down to 0 give the order p0, p1, p2, p3, so tapping item 0 opens the preview on
        // the first of four.
        put(VaultFolders.getImagesDir(), "p0.jpg.jcmps", 3);
        File p1 = put(VaultFolders.getImagesDir(), "p1.jpg.jcmps", 2);
        File p2 = put(VaultFolders.getImagesDir(), "p2.jpg.jcmps", 1);
        File p3 = put(VaultFolders.getImagesDir(), "p3.jpg", 0);
        HidePhotoVideoActivity list = open(home, "Photos");
        item(list, 0).performClick();
        ImagePreviewActivity preview = AppFlow.follow(list, ImagePreviewActivity.class);
        assertEquals("1/4", title(preview));

        preview.pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/4", title(preview));
        // Each tap on the pager's first child image toggles the bottom bar: hidden after one tap,
        // shown again after the next.
        View image = preview.pager.getChildAt(0).findViewById(R.id.gifImageIV);
        tap(image);
        assertEquals(View.GONE, preview.findViewById(R.id.llBottomm).getVisibility());
        tap(image);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.llBottomm).getVisibility());
        // Rotating acts on the photo at the pager's current index, 1, and sets its rating to 90.
        click(preview, R.id.llRotates);
        assertEquals(90f, preview.photos.get(1).rating, 0f);

        // Deleting p1 keeps the index at 1, which now holds p2, so the title reads 2 of 3, and
        // currentIndex has to follow the pager.
        click(preview, R.id.llDEleteA);
        button(R.id.btnInfoOk);
        ShadowLooper.idleMainLooper();
        assertFalse(p1.exists());
        assertEquals("2/3", title(preview));
        assertEquals(preview.pager.getCurrentItem(), preview.currentIndex);

        // Sharing from the preview sends one stream, the shown p2 without its suffix, and the
        // temporary copy is deleted once the chooser returns.
        click(preview, R.id.llShareA);
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("/p2.jpg"));
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(new File(VaultFolders.shareTempDir, "p2.jpg").exists());

        // A rank-5 file (8 bytes) already holds p2.jpg in the gallery, so the unhidden p2 (rank 1,
        // 4 bytes) arrives as "[1]p2.jpg" and the existing file keeps its 8 bytes.
        put(VaultFolders.getGalleryDir(), "p2.jpg", 5);
        click(preview, R.id.llUnhides);
        button(R.id.btnInfoOk);
        ShadowLooper.idleMainLooper();
        assertFalse(p2.exists());
        assertEquals(8, new File(VaultFolders.getGalleryDir(), "p2.jpg").length());
        assertEquals(4, new File(VaultFolders.getGalleryDir(), "[1]p2.jpg").length());
        // Two photos remain, p0 and p3, and the pager now shows p3 at index 1.
        assertEquals("2/2", title(preview));
        // A photo without the hidden marker keeps its name.
        click(preview, R.id.llUnhides);
        button(R.id.btnInfoOk);
        ShadowLooper.idleMainLooper();
        assertFalse(p3.exists());
        assertEquals(3, new File(VaultFolders.getGalleryDir(), "p3.jpg").length());
        assertEquals("1/1", title(preview));
        // Deleting the last photo starts the list screen again with type "Image" instead of
        // leaving an empty preview.
        click(preview, R.id.llDEleteA);
        button(R.id.btnInfoOk);
        ShadowLooper.idleMainLooper();
        Intent back = shadowOf(preview).getNextStartedActivity();
        assertEquals(HidePhotoVideoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Image", back.getStringExtra("Type"));
    }

    @Test
    public void videoTapOpensThePlayerWithTheListAndIndex() throws IOException {
        HomeActivity home = AppFlow.unlockToHome();
        // v0 is newer than v1, so item 1 is v1, and the player gets index 1 of the two-item list.
        put(VaultFolders.getVideoDir(), "v0.mp4.jcmps", 2);
        put(VaultFolders.getVideoDir(), "v1.mp4.jcmps", 1);
        HidePhotoVideoActivity list = open(home, "Videos");
        item(list, 1).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle info = play.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        assertEquals("[v0.mp4.jcmps, v1.mp4.jcmps]", names((List<StoredMedia>) info.getSerializable("video_list")));
        // Unlike the photo preview, the player opens on top of the list, which stays open.
        assertFalse(list.isFinishing());
    }

    /** A file in dir whose length and age follow `rank` (a higher rank is newer and bigger). */
    static File put(File dir, String name, int rank) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // rank + 3 zero bytes: rank 0 gives 3 bytes and rank 5 gives 8, so even rank 0 leaves
            // a non-empty file whose size can be traced.
            out.write(new byte[rank + 3]);
        }
        // Each rank step is 100 seconds later than the one before, so a higher rank is always
        // newer; dir was created first, so nested folders such as Pictures work too.
        f.setLastModified(1_600_000_000_000L + rank * 100_000L);
        return f;
    }

    /**
     * Clicks the home view whose text equals the tile label, and returns the list screen that
     * click started, through AppFlow.follow.
     */
    static HidePhotoVideoActivity open(HomeActivity home, String tile) {
        find(home.getWindow().getDecorView(), tile).performClick();
        return AppFlow.follow(home, HidePhotoVideoActivity.class);
    }

    /**
     * Depth-first search in child order for a TextView whose text equals text exactly; returns the
     * first match, or null when nothing in the tree matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows `text`. */
    static View row(RecyclerView rows, String text) {
        // A recycler view inside a dialog has no real size here, so it is measured and laid out at
        // 1000 by 3000 pixels to create its row views before searching them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        View hit = find(rows, text);
        assertNotNull(text, hit);
        // The match may be a label nested inside a row, so the walk climbs until it reaches the
        // row that is a direct child of the list.
        while (hit.getParent() != rows) {
            hit = (View) hit.getParent();
        }
        return hit;
    }

    static RecyclerView.LayoutManager layout(HidePhotoVideoActivity list) {
        return ((RecyclerView) list.findViewById(R.id.gridview)).getLayoutManager();
    }

    static View item(Activity screen, int listId, int position) {
        // Idling first lets pending layouts and adapter updates finish; a position that is not yet
        // bound has no view holder and fails here with a null.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    static View item(HidePhotoVideoActivity list, int position) {
        return item(list, R.id.gridview, position);
    }

    static String names(List<StoredMedia> items) {
        List<String> names = new ArrayList<>();
        for (StoredMedia item : items) {
            names.add(item.name);
        }
        return names.toString();
    }

    static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void button(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** A finger held on the item past the long-press time, then lifted. */
    static void longPress(View item) {
        // Events go to the parent list at a point 5 pixels inside the item, so the list's own
        // touch handling sees them as it would a real finger.
        View list = (View) item.getParent();
        float x = item.getLeft() + 5, y = item.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the clock past the long-press timeout fires the posted long-press check before
        // the finger is lifted.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        // Down and up 50 ms apart at one point make a single tap; idling past the double-tap
        // timeout lets a detector that waits for a second tap confirm the single one.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }
}
