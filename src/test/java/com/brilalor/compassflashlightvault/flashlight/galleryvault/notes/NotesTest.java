/*
 * Drives the vault's notes screen in Robolectric the way a user would: unlock with a passcode, tap
 * the Notes tile, then use the list, editor, toolbar menu and dialogs. Each test checks both what
 * the screen shows and the rows stored in the note table. seed writes notes through NoteDao before
 * the screen opens, and rows reads the database file afterwards, so assertions compare against
 * stored data. Background AsyncTask work is rerouted to one worker thread and waited on, or parked
 * in queued while hold is set. Helpers that tap or go back idle the main looper so posted UI
 * updates land before the next assertion.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ChangeDirActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.NewPassCode;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.database.NoteDao;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Notes from the vault's home: the notes tile, the list, the editor and its menu, as a user drives
 * them, checked against the rows of the vault database.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Set by the executor's thread factory when it creates its thread, so
     * listKeepsItsRowsWhileItReloads can poll that thread's state.
     */
    private Thread workerThread;
    /**
     * A single thread runs background tasks one at a time and off the main thread, which the lock
     * test needs because the main thread holds the monitor the task waits on.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> workerThread = new Thread(r));
    /** Background work held back while hold is set; otherwise it runs on the worker at once. */
    private final List<Runnable> queued = new ArrayList<>();
    /**
     * Read by the executor override on every task; while true, tasks are parked in queued and the
     * call that started them returns without running them.
     */
    private boolean hold;
    /**
     * Set by openNotes and used by every view helper, so a second openNotes makes the helpers act
     * on the newly opened screen.
     */
    private ListNotesActivity screen;

    @Before
    public void setUp() throws Exception {
        // Each task is submitted and waited on with get(), so its background part has finished
        // when execute returns; its result still reaches the UI through the main looper, hence the
        // later settle calls.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (hold) {
                queued.add(task);
                return;
            }
            try {
                worker.submit(task).get();
            } catch (Exception e) {
                // A failure inside the task is rethrown on the calling thread, failing the test
                // instead of being lost on the worker.
                throw new AssertionError(e);
            }
        });
        AppFlow.firstRunDone();
    }

    @After
    public void tearDown() throws Exception {
        // Interrupts a task still running and drops waiting ones, so the worker does not outlive
        // the test.
        worker.shutdownNow();
    }

    private void settle() {
        // Advances the paused main looper by 50 ms and runs everything due in that window, such as
        // AsyncTask results and short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The passcode picks the vault, so the fake passcode opens a list of is_fake 1 notes only;
     * each screen is followed from the one before it by the intent that screen started.
     */
    private ListNotesActivity openNotes(String passcode) {
        NewPassCode lock = AppFlow.openPasscodeScreen();
        AppFlow.enterPasscode(lock, passcode);
        HomeActivity home = AppFlow.follow(AppFlow.follow(lock, ChangeDirActivity.class), HomeActivity.class);
        ArrayList<View> tiles = new ArrayList<>();
        // Collects views whose text contains "Notes" and taps the first one found.
        home.getWindow().getDecorView().findViewsWithText(tiles, "Notes", View.FIND_VIEWS_WITH_TEXT);
        tiles.get(0).performClick();
        screen = AppFlow.follow(home, ListNotesActivity.class);
        settle();
        return screen;
    }

    /**
     * added is stored as its decimal string, so 1000000L becomes "1000000"; an empty modified
     * means never modified, and fake 1 marks a note of the fake vault.
     */
    private static Note note(String name, String msg, long added, String modified, int fake) {
        Note n = new Note();
        n.name = name;
        n.msg = msg;
        n.addedDate = String.valueOf(added);
        n.modifiedDate = modified;
        n.isFake = fake;
        return n;
    }

    /** Stored notes as "name|msg|is_fake|added|modified", in id order. */
    private static List<String> rows() {
        List<String> out = new ArrayList<>();
        // A separate read-only connection by file path, so the check sees what was written, not
        // what the screen's adapter holds.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(VaultFolders.dbDir, "jCompassVault.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by id gives insertion order, so seeded notes appear in the order they were
        // passed.
        try (Cursor c = db.rawQuery("SELECT name, msg, is_fake, added_date, modified_date FROM note ORDER BY id", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getString(3) + "|" + c.getString(4));
            }
        }
        // Closed after the try block, once the cursor is already closed.
        db.close();
        return out;
    }

    private MenuItem item(int id) {
        // Looked up on the R.id.toolsA toolbar, so visibility and titles reflect what the toolbar
        // currently shows.
        return ((Toolbar) screen.findViewById(R.id.toolsA)).getMenu().findItem(id);
    }

    /** Taps a menu item the toolbar shows. */
    private void tap(int id) {
        // clickMenuItem dispatches by id alone, so without this check a test could reach an action
        // the user cannot see.
        assertTrue(item(id).isVisible());
        shadowOf(screen).clickMenuItem(id);
        settle();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View row(int position) {
        RecyclerView list = screen.findViewById(R.id.rvListNotes);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // asking for a missing row fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) {
        View row = row(position);
        // Joins name and date with one space, matching expectations such as "Plan " plus the
        // formatted date.
        return ((TextView) row.findViewById(R.id.tvNoteName)).getText() + " " + ((TextView) row.findViewById(R.id.tvNoteAdded)).getText();
    }

    private int rowCount() {
        // Counts the adapter's items rather than the laid-out children.
        return ((RecyclerView) screen.findViewById(R.id.rvListNotes)).getAdapter().getItemCount();
    }

    private void type(int id, String s) {
        field(id).setText(s);
    }

    private void back() {
        screen.onBackPressed();
        settle();
    }

    /** The dialog this screen shows, or null. */
    private InfoDialog dialog() {
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when the latest one was dismissed, or when it belongs to
        // another context, so a dialog from an earlier screen does not count.
        return dialog != null && dialog.isShowing() && dialog.context == screen ? dialog : null;
    }

    private void dialogButton(int id) {
        // With no dialog showing, dialog() is null and this throws, failing the test.
        dialog().findViewById(id).performClick();
        settle();
    }

    /** Stores notes in the vault database, where the unlock's VaultFolders.init puts it. */
    private void seed(Note... notes) {
        // Runs the same setup the unlock runs, so seeding works before any screen is open and the
        // notes land in the database the screen later reads.
        VaultFolders.init();
        NoteDao.initialize(MyApplication.getInstance());
        for (Note n : notes) {
            NoteDao.getInstance().insertNote(n);
        }
    }

    @Test
    public void listShowsTheOpenVaultsNotesWithTheirLatestDate() throws Exception {
        // Decoy is a fake note, so the real vault lists two rows; Keys shows its modified 3000000
        // instead of its added 2000000, and Plan, with an empty modified date, shows its added
        // date.
        seed(note("Plan", "one", 1000000L, "", 0), note("Keys", "two", 2000000L, "3000000", 0),
                note("Decoy", "three", 4000000L, "", 1));
        openNotes(AppFlow.PASSCODE);
        assertEquals(2, rowCount());
        assertEquals("Plan " + MainActivity.formatDate(1000000L), rowText(0));
        assertEquals("Keys " + MainActivity.formatDate(3000000L), rowText(1));
        assertFalse(shown(R.id.rlHelp));
        assertTrue(shown(R.id.rlListNoteArea));
    }

    @Test
    public void helpPanelOfAnEmptyVaultStartsANoteThatSaveStores() throws Exception {
        openNotes(AppFlow.PASSCODE);
        assertTrue(shown(R.id.rlHelp));
        screen.findViewById(R.id.tvclick).performClick();
        settle();
        assertTrue(shown(R.id.rlEditNoteLayout));
        assertEquals("SAVE", item(R.id.item_save_note).getTitle().toString());
        // Typed with surrounding spaces; the stored name "Groceries" shows that save trims it.
        type(R.id.edtNoteName, " Groceries ");
        type(R.id.edtNOte, "milk\nbread");
        // The two timestamps around the save bound the added date it stores.
        long before = System.currentTimeMillis();
        tap(R.id.item_save_note);
        long after = System.currentTimeMillis();
        List<String> rows = rows();
        assertEquals(1, rows.size());
        // A limit of -1 keeps the trailing empty column: without it "Groceries|milk\nbread|0|123|"
        // gives four fields, and cols[4] throws.
        String[] cols = rows.get(0).split("\\|", -1);
        assertEquals("Groceries", cols[0]);
        assertEquals("milk\nbread", cols[1]);
        assertEquals("0", cols[2]);
        assertTrue(Long.parseLong(cols[3]) >= before && Long.parseLong(cols[3]) <= after);
        assertEquals("", cols[4]);
        // shown read-only, with EDIT offered
        assertFalse(field(R.id.edtNoteName).isEnabled());
        assertEquals("Created : " + MainActivity.formatDate(Long.parseLong(cols[3])), text(R.id.tvAddedDate));
        assertEquals("EDIT", item(R.id.item_save_note).getTitle().toString());
    }

    @Test
    public void openNoteIsReadOnlyWithItsCreatedAndModifiedLabels() throws Exception {
        seed(note("Plan", "one", 1000000L, "", 0), note("Keys", "under the mat", 2000000L, "3000000", 0));
        openNotes(AppFlow.PASSCODE);
        // The list shows notes in insertion order, so row 1 is Keys.
        row(1).performClick();
        settle();
        assertTrue(shown(R.id.rlEditNoteLayout));
        assertFalse(shown(R.id.rlListNoteArea));
        assertEquals("Keys", text(R.id.edtNoteName));
        assertEquals("under the mat", text(R.id.edtNOte));
        assertFalse(field(R.id.edtNoteName).isEnabled());
        assertFalse(field(R.id.edtNOte).isEnabled());
        assertEquals("Created : " + MainActivity.formatDate(2000000L), text(R.id.tvAddedDate));
        assertEquals("Modified : " + MainActivity.formatDate(3000000L), text(R.id.tvEditedDate));
        assertEquals("EDIT", item(R.id.item_save_note).getTitle().toString());
        assertTrue(item(R.id.item_delete).isVisible());
        // item_hide_add, which starts a new note in other tests, is hidden while a note is open.
        assertFalse(item(R.id.item_hide_add).isVisible());
        // a note never modified has no Modified label
        back();
        row(0).performClick();
        settle();
        assertEquals("Plan", text(R.id.edtNoteName));
        assertFalse(shown(R.id.tvEditedDate));
    }

    @Test
    public void editThenSaveStoresNameTextAndModifiedDate() throws Exception {
        seed(note("Plan", "one", 1000000L, "", 0));
        openNotes(AppFlow.PASSCODE);
        row(0).performClick();
        settle();
        // This first tap on EDIT only unlocks the fields; nothing is written.
        tap(R.id.item_save_note);
        assertTrue(field(R.id.edtNOte).isEnabled());
        assertEquals("SAVE", item(R.id.item_save_note).getTitle().toString());
        type(R.id.edtNoteName, "Plan B");
        type(R.id.edtNOte, "two");
        long before = System.currentTimeMillis();
        tap(R.id.item_save_note);
        String[] cols = rows().get(0).split("\\|", -1);
        // The added date stays 1000000; only the name, the text and the modified date change.
        assertEquals("Plan B|two|0|1000000", cols[0] + "|" + cols[1] + "|" + cols[2] + "|" + cols[3]);
        long modified = Long.parseLong(cols[4]);
        assertTrue(modified >= before);
        assertTrue(shown(R.id.rlListNoteArea));
        assertEquals("Plan B " + MainActivity.formatDate(modified), rowText(0));
    }

    @Test
    public void backWithChangesAsksAndOkSaves() throws Exception {
        seed(note("Plan", "one", 1000000L, "", 0));
        openNotes(AppFlow.PASSCODE);
        row(0).performClick();
        settle();
        // Switches to editing first, so the back press that follows finds a changed note.
        tap(R.id.item_save_note);
        type(R.id.edtNOte, "one and two");
        back();
        InfoDialog dialog = dialog();
        assertEquals("Save Note", dialog.titleView.getText().toString());
        assertEquals("Do you want to save changes?", dialog.messageView.getText().toString());
        dialogButton(R.id.btnInfoOk);
        // OK saves the edited text and keeps the name and added date.
        assertTrue(rows().get(0).startsWith("Plan|one and two|0|1000000|"));
        assertFalse(dialog.isShowing());
        assertTrue(shown(R.id.rlListNoteArea));
    }

    @Test
    public void backAfterEditAsksOnlyWhenSomethingChangedAndCancelKeepsTheNote() throws Exception {
        seed(note("Plan", "one", 1000000L, "", 0));
        openNotes(AppFlow.PASSCODE);
        row(0).performClick();
        settle();
        tap(R.id.item_save_note);
        back();
        // nothing changed: no question, the note is shown read-only again
        assertNull(dialog());
        assertTrue(shown(R.id.rlEditNoteLayout));
        assertFalse(field(R.id.edtNOte).isEnabled());
        assertEquals("EDIT", item(R.id.item_save_note).getTitle().toString());
        tap(R.id.item_save_note);
        type(R.id.edtNoteName, "Other");
        back();
        // Cancel discards the changed name.
        dialogButton(R.id.btnInfoCancle);
        // The exact row, including its empty modified date, shows that nothing was written.
        assertEquals("Plan|one|0|1000000|", rows().get(0));
        assertTrue(shown(R.id.rlListNoteArea));
        assertEquals("Plan " + MainActivity.formatDate(1000000L), rowText(0));
    }

    @Test
    public void deleteTheSelectedNotesOrTheOpenOne() throws Exception {
        openNotes(AppFlow.PASSCODE);
        // With no notes stored, delete only shows a toast.
        tap(R.id.item_delete);
        assertEquals("Please create note first.", ShadowToast.getTextOfLatestToast());
        // Leaving here means the second openNotes starts a new screen from the passcode, one that
        // sees the seeded notes.
        back();
        seed(note("A", "a", 1000000L, "", 0), note("B", "b", 2000000L, "", 0), note("C", "c", 3000000L, "", 0));
        openNotes(AppFlow.PASSCODE);
        tap(R.id.item_delete);
        assertEquals("Long press to select note.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        // A long press on row 0 starts the selection and a tap on row 2 adds to it; the title then
        // counts selected over total, "2/3".
        row(0).performLongClick();
        row(2).performClick();
        settle();
        assertEquals("2/3", screen.getSupportActionBar().getTitle().toString());
        // Rows bound again, as when they scroll back into view, keep their highlight.
        ((RecyclerView) screen.findViewById(R.id.rvListNotes)).getAdapter().notifyDataSetChanged();
        settle();
        for (int i = 0; i < 3; i++) {
            // Selected rows 0 and 2 show noteIIII2, and row 1 has it GONE.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row(i).findViewById(R.id.noteIIII2).getVisibility());
        }
        tap(R.id.item_delete);
        // Confirming deletes A and C and leaves B in both the database and the list.
        dialogButton(R.id.btnInfoOk);
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("B|b|"));
        assertEquals(1, rowCount());
        // Deleting from the editor removes the open note; with the list empty, the help panel
        // returns and the editor closes.
        row(0).performClick();
        settle();
        tap(R.id.item_delete);
        dialogButton(R.id.btnInfoOk);
        assertEquals(0, rows().size());
        assertTrue(shown(R.id.rlHelp));
        assertFalse(shown(R.id.rlEditNoteLayout));
    }

    @Test
    public void backLeavesSelectionThenEditorThenGoesHome() throws Exception {
        seed(note("A", "a", 1000000L, "", 0), note("B", "b", 2000000L, "", 0));
        openNotes(AppFlow.PASSCODE);
        assertEquals(View.GONE, screen.findViewById(R.id.adViewNote).getVisibility());
        row(0).performLongClick();
        settle();
        // A long press alone selects one of two notes, giving "1/2".
        assertEquals("1/2", screen.getSupportActionBar().getTitle().toString());
        back();
        // Back clears the selection first, putting back the "Note" title and the add item.
        assertEquals("Note", screen.getSupportActionBar().getTitle().toString());
        assertTrue(item(R.id.item_hide_add).isVisible());
        row(0).performClick();
        settle();
        assertEquals("A", text(R.id.edtNoteName));
        back();
        assertTrue(shown(R.id.rlListNoteArea));
        assertFalse(shown(R.id.rlEditNoteLayout));
        assertFalse(screen.isFinishing());
        // The toolbar's home action finishes the screen and starts HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Leaving the screen does not touch the stored notes.
        assertEquals(2, rows().size());
    }

    @Test
    public void fakeVaultNotesAreKeptApartFromTheRealOnes() throws Exception {
        // Set before unlocking, so entering 5678 opens the fake vault, shown by
        // MyApplication.isActive being true.
        AppFlow.prefs().putString(PreferenceHelper.fakePasscodeKey, "5678");
        seed(note("Real", "r", 1000000L, "", 0));
        openNotes("5678");
        assertTrue(MyApplication.isActive);
        assertEquals(0, rowCount());
        tap(R.id.item_hide_add);
        type(R.id.edtNoteName, "Decoy");
        type(R.id.edtNOte, "d");
        tap(R.id.item_save_note);
        // Deleting from the read-only view removes the note just saved, so only "Decoy 2" remains
        // of the two fake notes.
        tap(R.id.item_delete);
        dialogButton(R.id.btnInfoOk);
        tap(R.id.item_hide_add);
        type(R.id.edtNoteName, "Decoy 2");
        type(R.id.edtNOte, "d");
        tap(R.id.item_save_note);
        back();
        assertEquals(1, rowCount());
        assertEquals("Decoy 2", ((TextView) row(0).findViewById(R.id.tvNoteName)).getText().toString());
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("Real|r|0|"));
        // In id order the real note comes first, then "Decoy 2" with is_fake 1; the deleted Decoy
        // left no row.
        assertTrue(rows.get(1).startsWith("Decoy 2|d|1|"));
        back();
        openNotes(AppFlow.PASSCODE);
        // Unlocking with the real passcode clears isActive, and the list shows only the real note.
        assertFalse(MyApplication.isActive);
        assertEquals(1, rowCount());
        assertEquals("Real", ((TextView) row(0).findViewById(R.id.tvNoteName)).getText().toString());
    }

    @Test
    public void saveNeedsANameAndAText() throws Exception {
        openNotes(AppFlow.PASSCODE);
        // Opens an empty editor in the real vault.
        tap(R.id.item_hide_add);
        type(R.id.edtNOte, "text only");
        tap(R.id.item_save_note);
        assertEquals("Enter note name", field(R.id.edtNoteName).getError().toString());
        type(R.id.edtNoteName, "Name");
        // Whitespace-only text counts as empty, so this save is refused too.
        type(R.id.edtNOte, "   ");
        tap(R.id.item_save_note);
        assertEquals("Enter note ", field(R.id.edtNOte).getError().toString());
        assertEquals(0, rows().size());
        // an edit is checked the same way and leaves the row as it was
        type(R.id.edtNOte, "body");
        // This save stores the note; the next tap switches the read-only note back to editing.
        tap(R.id.item_save_note);
        tap(R.id.item_save_note);
        type(R.id.edtNoteName, "");
        tap(R.id.item_save_note);
        assertEquals("Enter note name", field(R.id.edtNoteName).getError().toString());
        // The refused edit leaves the stored row as it was.
        assertTrue(rows().get(0).startsWith("Name|body|0|"));
    }

    @Test
    public void listKeepsItsRowsWhileItReloads() throws Exception {
        seed(note("A", "a", 1000000L, "", 0), note("B", "b", 2000000L, "", 0));
        openNotes(AppFlow.PASSCODE);
        row(1).performClick();
        settle();
        // Held, so the list reload that back starts is queued instead of run.
        hold = true;
        back();
        // the reload waits for the database while the list is shown and drawn
        Future<?> reload;
        // The main thread holds NoteDao's monitor, so the reload, run on the worker, waits on it;
        // the loop ends only once the worker is BLOCKED and never ends if the task takes no lock.
        synchronized (NoteDao.getInstance()) {
            // The first held task is the reload back started.
            reload = worker.submit(queued.remove(0));
            while (workerThread.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            assertTrue(shown(R.id.rlListNoteArea));
            // While the reload is stuck, the list is shown and laid out with its two old rows, so
            // it is not emptied before the new data arrives.
            settle();
            assertEquals(2, rowCount());
            assertEquals("B " + MainActivity.formatDate(2000000L), rowText(1));
        }
        // Leaving the synchronized block lets the reload finish; get rethrows any failure it had.
        reload.get();
        settle();
        assertEquals(2, rowCount());
    }
}
