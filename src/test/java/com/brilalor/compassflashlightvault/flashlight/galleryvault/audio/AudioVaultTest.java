/*
 * Tests the hidden audio screens end to end under Robolectric: listing, picking, previewing,
 * hiding, playing, selecting, sharing, unhiding and deleting. MediaIndex serves a Files table on
 * the "media" authority, which app queries of MediaStore URIs reach. device() writes real files
 * with index rows, while openAudio() unlocks and writes files straight into the vault folder with
 * SUFFIX. AsyncTask work runs inline on the calling thread, and posted work, menus and dismissals
 * appear only after the main looper is idled, which press, menu, rvRow and drag do. Every file
 * passes through write() so ShadowMediaPlayer knows its duration.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.AudioGalleryActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ChangeDirActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HiddenAudioActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.MusicPickerrActivy;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.NewPassCode;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.AudioPlayerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.AudioPreviewDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The audio vault from Home's Audio tile: list, pick, preview, hide, play, select, share, unhide, delete. */
@RunWith(RobolectricTestRunner.class)
public class AudioVaultTest {
    /**
     * Appended to every name inside the vault folder; unhidden and shared copies drop it again, as
     * the tests check.
     */
    static final String SUFFIX = ".jcmps";
    /**
     * Registered anew for every test in setUp, so rows never carry over between tests.
     */
    MediaIndex index;

    /** The device's media index: a Files table answering the way the platform's provider does. */
    public static class MediaIndex extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path makes an in-memory database, so nothing is left on disk after the test.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " mime_type TEXT, date_added INTEGER, parent TEXT)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("files");
            // Any URI with an "audio" path segment sees only audio mime types, so the .jpg row
            // device() inserts is hidden from audio queries.
            if (uri.getPathSegments().contains("audio")) builder.appendWhere("mime_type LIKE 'audio%'");
            return builder.query(db, projection, selection, args, null, null, sort);
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            // The app's selection and arguments go straight to SQLite, so a delete by path really
            // removes the row, and rows() shows it.
            return db.delete("files", selection, args);
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }

        int rows(String path) {
            // Counts rows whose _data equals the exact absolute path. Hiding a file should drop
            // its count from 1 to 0.
            try (Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data=?", new String[]{path})) {
                return c.getCount();
            }
        }
    }

    @Before
    public void setUp() {
        // With this executor every AsyncTask's background step runs inline on the calling thread,
        // so copies and deletes have finished when a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // "media" is the authority of MediaStore content URIs, so the app's queries and deletes
        // reach this provider.
        index = Robolectric.setupContentProvider(MediaIndex.class, "media");
        AppFlow.firstRunDone();
    }

    /**
     * Writes a zero-filled file of the given size, creating parent folders. It also gives the
     * player shadow a 5000 ms duration with no preparation delay, which is why the player shows
     * "00:05".
     */
    static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file;
    }

    /** A file on the device's storage that the media index knows. */
    File device(String path, int bytes, long dateAdded) throws Exception {
        File file = write(new File(Environment.getExternalStorageDirectory(), path), bytes);
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_size", bytes);
        row.put("mime_type", path.endsWith(".jpg") ? "image/jpeg" : "audio/mpeg");
        row.put("date_added", dateAdded);
        row.put("parent", file.getParent());
        index.db.insert("files", null, row);
        return file;
    }

    /** Unlocks with `code`, hides `names` in that vault (first is newest), taps Home's Audio tile. */
    static HiddenAudioActivity openAudio(String code, String... names) throws Exception {
        NewPassCode passcode = AppFlow.openPasscodeScreen();
        AppFlow.enterPasscode(passcode, code);
        HomeActivity home = AppFlow.follow(AppFlow.follow(passcode, ChangeDirActivity.class), HomeActivity.class);
        for (int i = 0; i < names.length; i++) {
            // Sizes grow with the index: the second name gets 2048 × 2 = 4096 bytes, shown as "4
            // KB". Each later file is one minute older, so names[0] is newest.
            File hidden = write(new File(VaultFolders.getAudioDir(), names[i] + SUFFIX), 2048 * (i + 1));
            hidden.setLastModified(1_600_000_000_000L - i * 60_000L);
        }
        ArrayList<View> tiles = new ArrayList<>();
        // findViewsWithText matches text containing "Audio", so only Buttons are clicked to avoid
        // tapping plain labels.
        home.getWindow().getDecorView().findViewsWithText(tiles, "Audio", View.FIND_VIEWS_WITH_TEXT);
        for (View tile : tiles) if (tile instanceof Button) tile.performClick();
        return AppFlow.follow(home, HiddenAudioActivity.class);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A toolbar menu item, as the user taps it: it must be on the screen's menu and shown. */
    static void menu(Activity a, int toolbar, int item) {
        // Idling first lets the posted menu creation run; asserting visibility keeps a hidden item
        // from being triggered, which a real tap could not do.
        idle();
        Menu menu = ((Toolbar) a.findViewById(toolbar)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
    }

    static String title(AppCompatActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static int rows(HiddenAudioActivity a) {
        return ((ListView) a.findViewById(R.id.listview)).getCount();
    }

    /**
     * Builds a fresh row from the adapter instead of reading an on-screen child, because the
     * ListView is never laid out here.
     */
    static View listRow(HiddenAudioActivity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(HiddenAudioActivity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        list.performItemClick(listRow(a, i), i, 0);
    }

    static void longPressRow(HiddenAudioActivity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        // ListView offers no long-click counterpart to performItemClick, so the listener is called
        // directly with the same arguments.
        list.getOnItemLongClickListener().onItemLongClick(list, listRow(a, i), i, 0);
    }

    static View rvRow(RecyclerView rv, int i) {
        idle();
        // A RecyclerView binds holders only after measure and layout.
        // findViewHolderForAdapterPosition returns null for rows outside this 1080 × 1920 area,
        // which would throw here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Idling after the click lets posted results such as dismissals, list refreshes and finished
     * hide tasks run before the next assertion.
     */
    static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    static MediaPlayer player(HiddenAudioActivity a) {
        // The player is the first child of fmPLayerLayout and its mediaPlayer changes with every
        // new track, so fetch it again after each change.
        return ((AudioPlayerView) ((android.view.ViewGroup) a.findViewById(R.id.fmPLayerLayout)).getChildAt(0)).mediaPlayer;
    }

    static State state(MediaPlayer p) {
        return shadowOf(p).getState();
    }

    /** The user drags the seek bar's thumb to `ms` and lets go. */
    static void drag(SeekBar seek, int ms) {
        // Firing start-tracking, progress and stop-tracking in that order mimics a user's drag, so
        // both the pause on touch and the seek on release run.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        seek.setProgress(ms);
        listener.onStopTrackingTouch(seek);
        idle();
    }

    /** Where a player stands after a seek to `ms` (the shadow's clock may have moved on a little). */
    static void assertAt(int ms, MediaPlayer p) {
        // Only whole seconds are compared: a seek to 3000 that reads back 3400 still gives 3 == 3.
        assertEquals(ms / 1000, p.getCurrentPosition() / 1000);
    }

    static String[] names(File dir) {
        String[] names = dir.list();
        // File.list has no fixed order, so sorting keeps the array comparisons stable; a missing
        // folder would give null and throw.
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void audioTileListsTheVaultNewestFirstAndTheFakeVaultApart() throws Exception {
        // A fake passcode is stored so the second openAudio can unlock the decoy vault.
        AppFlow.prefs().putString(PreferenceHelper.fakePasscodeKey, "9999");
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE, "new.mp3", "old.mp3");
        assertEquals("Music", title(audio));
        assertEquals(2, rows(audio));
        assertEquals("new.mp3", text(listRow(audio, 0), R.id.txtaudio));
        assertEquals("old.mp3", text(listRow(audio, 1), R.id.txtaudio));
        // old.mp3 was written second, so it is 4096 bytes and one minute older, landing in row 1.
        assertEquals("4 KB", text(listRow(audio, 1), R.id.tvAudiosize));
        assertEquals(View.GONE, audio.findViewById(R.id.lout_no_files).getVisibility());

        // The decoy passcode lists the fake vault's own audio folder.
        HiddenAudioActivity fake = openAudio("9999", "decoy.mp3");
        assertEquals(1, rows(fake));
        assertEquals("decoy.mp3", text(listRow(fake, 0), R.id.txtaudio));
    }

    @Test
    public void pickerBrowsesFoldersSelectsAndPreviews() throws Exception {
        // Two folders result: Music with a.mp3 and b.mp3, Podcasts with c.mp3.
        File a = device("Music/a.mp3", 3000, 300);
        device("Music/b.mp3", 1000, 100);
        device("Podcasts/c.mp3", 1000, 200);
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE);
        menu(audio, R.id.toolbar, R.id.item_hide_add);
        AudioGalleryActivity picker = AppFlow.follow(audio, AudioGalleryActivity.class);

        RecyclerView folders = picker.findViewById(R.id.rvFolders);
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Music", text(rvRow(folders, 0), R.id.tvAudioFolderName));
        assertEquals("Podcasts", text(rvRow(folders, 1), R.id.tvAudioFolderName));
        rvRow(folders, 0).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlImageCover).getVisibility());
        RecyclerView files = picker.findViewById(R.id.rvFolderImages);
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("a.mp3", text(rvRow(files, 0), R.id.tvAudioFolderName));
        // Sizes are shown in KB to two places: 3000 / 1024 = 2.93.
        assertEquals("2.93 KB", text(rvRow(files, 0), R.id.tvAudioCount));

        // Selecting one row turns the title into a count, and select all fills it; unselecting
        // everything brings back the folder name.
        rvRow(files, 1).performClick();
        assertEquals("1/2", title(picker));
        assertEquals("Select All", text(picker.findViewById(R.id.llSelectForHide), R.id.tvall));
        picker.findViewById(R.id.llSelectForHide).performClick();
        assertEquals("2/2", title(picker));
        assertEquals("Unselect All", text(picker.findViewById(R.id.llSelectForHide), R.id.tvall));
        picker.findViewById(R.id.llSelectForHide).performClick();
        assertEquals("Music", title(picker));

        // The info item, then a long press that previews a.mp3: play/pause, seek, close.
        menu(picker, R.id.toolbarImageSelection, R.id.item_hide_image_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Audio Preview", text(info, R.id.tvInfoTitle));
        press(info, R.id.btnInfoOk);
        assertFalse(info.isShowing());

        // A long press opens the preview, which starts playing at once from the pressed file's own
        // path.
        rvRow(files, 0).performLongClick();
        AudioPreviewDialog preview = (AudioPreviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals("a.mp3", text(preview, R.id.ttsongname));
        assertEquals(DataSource.toDataSource(a.getAbsolutePath()), shadowOf(preview.mediaPlayer).getDataSource());
        assertEquals(State.STARTED, state(preview.mediaPlayer));
        preview.findViewById(R.id.ivpp).performClick();
        assertEquals(State.PAUSED, state(preview.mediaPlayer));
        // Releasing the seek bar resumes a paused preview at the new position.
        drag(preview.findViewById(R.id.sbpreviewsong), 3000);
        assertEquals(State.STARTED, state(preview.mediaPlayer));
        assertAt(3000, preview.mediaPlayer);
        // Closing the preview releases its player, so the shadow reports END.
        preview.findViewById(R.id.ttcls).performClick();
        assertFalse(preview.isShowing());
        assertEquals(State.END, state(preview.mediaPlayer));
    }

    @Test
    public void hideCopiesTheSelectionIntoTheVaultAndReturnsToTheList() throws Exception {
        // Music holds a.mp3 and b.mp3; Other holds a second b.mp3 (date 50) and c.mp3 (date 40).
        File a = device("Music/a.mp3", 3000, 300);
        File b = device("Music/b.mp3", 1000, 100);
        File other = device("Other/b.mp3", 500, 50);
        File c = device("Other/c.mp3", 3000, 40);
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE);
        // An empty vault shows the no-files layout with its own hide button, which opens the same
        // picker as the toolbar item.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.lout_no_files).getVisibility());
        idle();
        audio.findViewById(R.id.btnHideAudio).performClick();
        AudioGalleryActivity picker = AppFlow.follow(audio, AudioGalleryActivity.class);
        rvRow(picker.findViewById(R.id.rvFolders), 0).performClick();
        picker.findViewById(R.id.llSelectForHide).performClick();
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Hide Audio", text(confirm, R.id.tvInfoTitle));
        press(confirm, R.id.btnInfoOk);

        File vault = VaultFolders.getAudioDir();
        // Copies keep their sizes and get the suffix. The originals' index rows are removed, while
        // the other folder's b.mp3 keeps its row.
        assertArrayEquals(new String[]{"a.mp3" + SUFFIX, "b.mp3" + SUFFIX}, names(vault));
        assertEquals(3000, new File(vault, "a.mp3" + SUFFIX).length());
        assertEquals(0, index.rows(a.getAbsolutePath()));
        assertEquals(0, index.rows(b.getAbsolutePath()));
        assertEquals(1, index.rows(other.getAbsolutePath()));
        // The media scanner is told about the new vault files.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(vault, "a.mp3" + SUFFIX).getPath()));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The progress dialog is the last one shown; by now it is dismissed.
        AlertDialog progress = (AlertDialog) shown.get(shown.size() - 1);
        assertEquals("Hide Audio", shadowOf(progress).getTitle().toString());
        assertFalse(progress.isShowing());
        // The picker finishes and starts a new list screen with FLAG_ACTIVITY_CLEAR_TOP, so the
        // list reloads with both files.
        assertTrue(picker.isFinishing());
        idle();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(picker).peekNextStartedActivity().getFlags());
        HiddenAudioActivity list = AppFlow.follow(picker, HiddenAudioActivity.class);
        assertEquals(2, rows(list));

        // Hiding another b.mp3 from a second folder keeps the first hidden copy.
        menu(list, R.id.toolbar, R.id.item_hide_add);
        picker = AppFlow.follow(list, AudioGalleryActivity.class);
        RecyclerView folders = picker.findViewById(R.id.rvFolders);
        // Music no longer appears because both of its index rows were deleted, leaving only Other.
        assertEquals(1, folders.getAdapter().getItemCount());
        rvRow(folders, 0).performClick();
        rvRow(picker.findViewById(R.id.rvFolderImages), 0).performClick();
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        press(ShadowDialog.getLatestDialog(), R.id.btnInfoOk);
        // Other's newest row is its b.mp3. Because b.mp3 is already in the vault, the new copy is
        // prefixed "[1]" and the first copy keeps its 1000 bytes.
        assertEquals(3, vault.list().length);
        assertEquals(1000, new File(vault, "b.mp3" + SUFFIX).length());
        assertEquals(500, new File(vault, "[1]b.mp3" + SUFFIX).length());

        // A copy that runs out of storage keeps the original where it was.
        list = AppFlow.follow(picker, HiddenAudioActivity.class);
        menu(list, R.id.toolbar, R.id.item_hide_add);
        picker = AppFlow.follow(list, AudioGalleryActivity.class);
        rvRow(picker.findViewById(R.id.rvFolders), 0).performClick();
        rvRow(picker.findViewById(R.id.rvFolderImages), 0).performClick();
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        Dialog hide = ShadowDialog.getLatestDialog();
        // Row 0 is now c.mp3 at 3000 bytes, and storage fills at 1024, so the copy fails. The
        // vault still holds three files, and c keeps both its bytes and its index row.
        AppFlow.storageFullAt(1024, () -> press(hide, R.id.btnInfoOk));
        assertEquals(3, vault.list().length);
        assertEquals(3000, c.length());
        assertEquals(1, index.rows(c.getAbsolutePath()));
    }

    @Test
    public void secondPickerListsFoldersByCountAndHidesThroughTheVault() throws Exception {
        File a = device("Music/a.mp3", 3000, 300);
        device("Music/b.mp3", 1000, 100);
        device("Music/empty.mp3", 0, 50);
        // The zero-byte file and the .jpg row test what this picker counts and lists.
        device("Music/cover.jpg", 900, 40);
        device("Music/Live/d.mp3", 700, 30);
        HomeActivity home = AppFlow.unlockToHome();
        MusicPickerrActivy picker = AppFlow.start(MusicPickerrActivy.class, new Intent(home, MusicPickerrActivy.class));
        // A "Please wait" dialog covers the folder load; idling finishes the load and dismisses
        // it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please wait", shadowOf((ProgressDialog) wait).getMessage().toString());
        idle();
        assertFalse(wait.isShowing());
        RecyclerView folders = picker.findViewById(R.id.rvAudioFolders);
        assertEquals(2, folders.getAdapter().getItemCount());
        // The two folders' order is not fixed, so the Music row is found by name.
        int music = text(rvRow(folders, 0), R.id.tvAudioFolderName).equals("Music") ? 0 : 1;
        // The counts use "Audios" for more than one file and "Audio" for exactly one. The .jpg is
        // not counted, because the provider filters audio URIs by mime type.
        assertEquals("3 Audios", text(rvRow(folders, music), R.id.tvAudioCount));
        assertEquals("1 Audio", text(rvRow(folders, 1 - music), R.id.tvAudioCount));

        rvRow(folders, music).performClick();
        idle();
        assertEquals("Music", title(picker));
        RecyclerView files = picker.findViewById(R.id.rvAudioList);
        // The Music folder lists 2 rows though its count said 3, so counting and listing select
        // files differently.
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("a.mp3", text(rvRow(files, 0), R.id.tvAudioFolderName));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llBottomMenu).getVisibility());
        menu(picker, R.id.tbMusic, R.id.menu_hide_media_info);
        press(ShadowDialog.getLatestDialog(), R.id.btnInfoOk);
        rvRow(files, 0).performClick();
        assertEquals("1/2", title(picker));
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        press(ShadowDialog.getLatestDialog(), R.id.btnInfoOk);
        // Hiding here also goes through the vault: the copy gets the suffix and the original's
        // index row goes.
        assertArrayEquals(new String[]{"a.mp3" + SUFFIX}, names(VaultFolders.getAudioDir()));
        assertEquals(0, index.rows(a.getAbsolutePath()));
        assertTrue(picker.isFinishing());
        AppFlow.follow(picker, HiddenAudioActivity.class);
    }

    @Test
    public void tappedRowPlaysAndThePlayerWrapsAtBothEnds() throws Exception {
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE, "one.mp3", "two.mp3", "three.mp3");
        View player = audio.findViewById(R.id.fmPLayerLayout);
        // Row 2 is three.mp3, the oldest and last in the list.
        tapRow(audio, 2);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("three.mp3", text(player, R.id.tvSongName));
        MediaPlayer first = player(audio);
        assertEquals(State.STARTED, state(first));
        assertEquals("00:05", text(player, R.id.tvEndTime));
        // Next from the last track wraps to the first and releases the old player; Previous from
        // the first wraps back to the last.
        player.findViewById(R.id.ivNext).performClick();
        assertEquals("one.mp3", text(player, R.id.tvSongName));
        assertEquals(State.END, state(first));
        player.findViewById(R.id.ivPrevious).performClick();
        assertEquals("three.mp3", text(player, R.id.tvSongName));
        player.findViewById(R.id.ivPlayPause).performClick();
        assertEquals(State.PAUSED, state(player(audio)));
        drag(player.findViewById(R.id.sbPlayer), 4000);
        assertEquals(State.STARTED, state(player(audio)));
        assertAt(4000, player(audio));
        // The last track ends: the player goes on with the first.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("one.mp3", text(player, R.id.tvSongName));
        assertEquals(State.STARTED, state(player(audio)));

        // A tap on another row while paused lets the paused player go.
        player.findViewById(R.id.ivPlayPause).performClick();
        MediaPlayer paused = player(audio);
        // Tapping another row while paused releases the paused player and starts a new one for
        // that row.
        tapRow(audio, 1);
        assertEquals(State.END, state(paused));
        assertEquals("two.mp3", text(audio.findViewById(R.id.fmPLayerLayout), R.id.tvSongName));
        MediaPlayer last = player(audio);
        // Close hides the player and releases it.
        audio.findViewById(R.id.tvClose).performClick();
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(State.END, state(last));
    }

    @Test
    public void selectionSharesCopiesWithoutTheSuffixAndCleansUp() throws Exception {
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE, "a.mp3", "b.mp3", "c.mp3");
        // A long press enters selection mode with the pressed row selected; the title counts
        // selected over total.
        longPressRow(audio, 0);
        assertEquals("1/3", title(audio));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.llBottomMenu).getVisibility());
        audio.findViewById(R.id.llSelectAllPhoto).performClick();
        assertEquals("3/3", title(audio));
        assertEquals("Unselect", text(audio.findViewById(R.id.llSelectAllPhoto), R.id.tvSelectAll));
        // A second select-all tap clears everything but stays in selection mode, so later taps
        // toggle rows instead of playing them.
        audio.findViewById(R.id.llSelectAllPhoto).performClick();
        assertEquals("0/3", title(audio));
        tapRow(audio, 0);
        tapRow(audio, 2);
        assertEquals("2/3", title(audio));

        // Sharing wraps an ACTION_SEND_MULTIPLE intent in a chooser; each stream URI uses the
        // package name plus ".provider" as its authority.
        audio.findViewById(R.id.llSharePhoto).performClick();
        Intent chooser = shadowOf(audio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("audio/*", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().startsWith("content://" + audio.getPackageName() + ".provider/"));
        assertTrue(streams.get(0).toString().endsWith("/c.mp3"));
        // Copies without the suffix go into shareTempDir while the vault keeps all three files.
        assertArrayEquals(new String[]{"a.mp3", "c.mp3"}, names(VaultFolders.shareTempDir));
        assertEquals(3, VaultFolders.getAudioDir().list().length);
        // Once the chooser returns, the temp copies are deleted and the selection is cleared.
        shadowOf(audio).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(0, VaultFolders.shareTempDir.list().length);
        assertEquals("0/3", title(audio));
    }

    @Test
    public void selectionUnhidesToTheChosenFolderAndDeletesAfterConfirming() throws Exception {
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE, "a.mp3", "b.mp3", "c.mp3");
        File dest = new File(Environment.getExternalStorageDirectory(), "Restored");
        // A 10-byte a.mp3 already in the target folder forces a name clash.
        write(new File(dest, "a.mp3"), 10);
        longPressRow(audio, 0);
        audio.findViewById(R.id.llUnhidesPhoto).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView path = picker.findViewById(R.id.edtff);
        assertEquals(VaultFolders.getGalleryDir().getAbsolutePath(), path.getText().toString());
        // The trailing space shows the typed path is trimmed before use.
        path.setText(dest.getAbsolutePath() + " ");
        press(picker, R.id.btnInfoOk);
        // The existing file is kept and the restored copy is prefixed "[1]", holding a.mp3's 2048
        // bytes. The vault loses a.mp3, the list refreshes and selection mode ends.
        assertArrayEquals(new String[]{"[1]a.mp3", "a.mp3"}, names(dest));
        assertEquals(2048, new File(dest, "[1]a.mp3").length());
        assertArrayEquals(new String[]{"b.mp3" + SUFFIX, "c.mp3" + SUFFIX}, names(VaultFolders.getAudioDir()));
        assertEquals(2, rows(audio));
        assertEquals(View.GONE, audio.findViewById(R.id.llBottomMenu).getVisibility());

        // The list now reads b, c, so row 1 is c.mp3.
        longPressRow(audio, 1);
        audio.findViewById(R.id.llDEleteAPhoto).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete", text(confirm, R.id.tvInfoTitle));
        // Cancel deletes nothing; a second tap on delete opens a fresh dialog, whose OK deletes
        // c.mp3.
        press(confirm, R.id.btnInfoCancle);
        assertEquals(2, VaultFolders.getAudioDir().list().length);
        audio.findViewById(R.id.llDEleteAPhoto).performClick();
        press(ShadowDialog.getLatestDialog(), R.id.btnInfoOk);
        assertArrayEquals(new String[]{"b.mp3" + SUFFIX}, names(VaultFolders.getAudioDir()));
        assertEquals(1, rows(audio));
    }

    @Test
    public void backClosesThePlayerThenTheSelectionThenGoesHome() throws Exception {
        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE, "a.mp3", "b.mp3");
        idle();
        // After idling, the failed ad load has hidden the banner.
        assertEquals(View.GONE, audio.findViewById(R.id.adView3).getVisibility());
        tapRow(audio, 0);
        MediaPlayer playing = player(audio);
        // Back closes the player first and releases it, then clears the selection, and only with
        // neither open leaves the screen.
        audio.onBackPressed();
        assertEquals(View.GONE, audio.findViewById(R.id.fmPLayerLayout).getVisibility());
        assertEquals(State.END, state(playing));
        longPressRow(audio, 1);
        assertEquals("1/2", title(audio));
        audio.onBackPressed();
        assertEquals(View.GONE, audio.findViewById(R.id.llBottomMenu).getVisibility());
        assertEquals("Music", title(audio));
        assertFalse(audio.isFinishing());
        audio.onBackPressed();
        assertTrue(audio.isFinishing());
        Intent home = shadowOf(audio).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void nothingSelectedIsRefusedEverywhere() throws Exception {
        HiddenAudioActivity empty = openAudio(AppFlow.PASSCODE);
        // With no files, the options item only shows a toast and does not enter selection mode.
        menu(empty, R.id.toolbar, R.id.item_options);
        assertEquals("There are no audio files ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.llBottomMenu).getVisibility());

        HiddenAudioActivity audio = openAudio(AppFlow.PASSCODE, "a.mp3");
        // With a file present, the options item enters selection mode with nothing selected.
        menu(audio, R.id.toolbar, R.id.item_options);
        assertEquals("0/1", title(audio));
        Dialog before = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.llDEleteAPhoto, R.id.llSharePhoto, R.id.llUnhidesPhoto}) {
            // Resetting first makes each assertion see the toast from its own click.
            ShadowToast.reset();
            audio.findViewById(id).performClick();
            assertEquals("Please select audio first", ShadowToast.getTextOfLatestToast());
        }
        // None of delete, share or unhide opened a dialog or an activity, and the file stays in
        // the vault.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(audio).getNextStartedActivity());
        assertEquals(1, VaultFolders.getAudioDir().list().length);

        // The new device file gives the picker a folder to open, and back first leaves selection
        // mode so the toolbar's add item is shown.
        device("Music/x.mp3", 100, 1);
        audio.onBackPressed();
        menu(audio, R.id.toolbar, R.id.item_hide_add);
        AudioGalleryActivity picker = AppFlow.follow(audio, AudioGalleryActivity.class);
        rvRow(picker.findViewById(R.id.rvFolders), 0).performClick();
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        // Hiding with no selection shows a toast instead of the confirmation dialog.
        assertEquals("No audio selected", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
