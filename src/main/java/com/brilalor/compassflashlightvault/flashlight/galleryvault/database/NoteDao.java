/*
 * Stores, reads, updates and deletes notes in the note table through one process-wide instance,
 * which initialize must create before getInstance is called. Every public method is synchronized
 * and wraps its work in openDatabase and closeDatabase. These share a static handle and a
 * reference count: the first open fetches a writable database and the matching last close shuts
 * it. Reads, updates and deletes only touch rows whose status is 1. The isFakeTable flag picks
 * rows whose is_fake is 1 or 0, keeping two sets of notes in one table.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.notes.Note;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NoteDao {

    /**
     * Set once by initialize and never cleared; getInstance throws until then.
     */
    private static NoteDao instance;
    private static VaultDbHelper dbHelper;
    private static SQLiteDatabase database;
    /**
     * Counts open requests; because calls are serialized by the lock, it goes from 0 to 1 in
     * openDatabase and back to 0 in closeDatabase, so each public call opens and closes the
     * database.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public static synchronized NoteDao getInstance() {
        if (instance == null) {
            throw new IllegalStateException(String.format("%s is not initialized, App initializeDB(..) method first.",
                    NoteDao.class.getSimpleName()));
        }

        return instance;
    }

    /**
     * Only the first call builds the instance and helper, so later calls return true and keep the
     * first context; a failure while building is logged and reported as false.
     */
    public static synchronized boolean initialize(Context context) {
        try {
            if (instance == null) {
                instance = new NoteDao();
                dbHelper = new VaultDbHelper(context);
            }
        } catch (Exception e) {
            Log.e("Database", "Error initializing DB", e);
            return false;
        }
        return true; //return if database has been properly initiated
    }

    // Obtain writeable database
    private synchronized SQLiteDatabase openDatabase() {
        try {
            // Only the step from 0 to 1 fetches the database; nested opens reuse the stored
            // handle.
            if (openCount.incrementAndGet() == 1) {
                database = dbHelper.getWritableDatabase(); //obtain writeable database
            }
        } catch (Exception e) {
            Log.e("Database", "Error opening DB in W mode ", e);
            // The failed open is not counted, so the next caller fetches the database again.
            openCount.decrementAndGet();
            return null; //return null if error
        }

        return database;
    }

    // Close db
    private synchronized boolean closeDatabase() {
        // The handle is closed only when the count returns to 0, for example after one open
        // followed by one close.
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
        return false;
    }

    // Insert note data
    public final synchronized long insertNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("name", note.name);
        values.put("added_date", note.addedDate);
        values.put("modified_date", note.modifiedDate);
        values.put("msg", note.msg);
        values.put("is_fake", note.isFake);
        // status and id are left to the column defaults, so a new row gets status 1 and the next
        // autoincrement id; with CONFLICT_IGNORE a rejected row yields -1 instead of an exception.
        long id = openDatabase().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        closeDatabase();

        return id;
    }

    // Get note data
    public final synchronized Note getNote(boolean isFakeTable, int id) {
        // Returned unchanged when no row matches, so callers get a Note with default field values
        // rather than null.
        Note note = new Note();

        // isFakeTable becomes 1 or 0, so getNote(true, 5) only finds row 5 when it is active and
        // has is_fake 1.
        String sql = "SELECT * FROM note WHERE status ='1' AND id ='" + id + "' AND is_fake ='" + (isFakeTable ? 1 : 0) + "'";
        Cursor cursor = openDatabase().rawQuery(sql, null);

        if (cursor.getCount() != 0 && cursor != null) {
            cursor.moveToFirst();
            note = new Note();
            note.id = (cursor.getInt(cursor.getColumnIndex("id")));
            note.name = cursor.getString(cursor.getColumnIndex("name"));
            note.addedDate = (cursor.getString(cursor.getColumnIndex("added_date")));
            note.modifiedDate = (cursor.getString(cursor.getColumnIndex("modified_date")));
            note.msg = (cursor.getString(cursor.getColumnIndex("msg")));
            note.isFake = (cursor.getInt(cursor.getColumnIndex("is_fake")));
            note.status = (cursor.getInt(cursor.getColumnIndex("status")));

            cursor.moveToNext();
        }
        cursor.close();

        closeDatabase();
        return note;
    }

    // Get all note data
    public final synchronized ArrayList<Note> getAllNotes(boolean isFakeTable) {
        ArrayList<Note> notesList = new ArrayList<>();

        // No ORDER BY clause, so the list follows whatever order SQLite returns.
        String sql = "SELECT * FROM note WHERE status ='1' AND is_fake ='" + (isFakeTable ? 1 : 0) + "'";

        Cursor cursor = openDatabase().rawQuery(sql, null);
        if (cursor.getCount() != 0 && cursor != null) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Note note = new Note();
                note.id = (cursor.getInt(cursor.getColumnIndex("id")));
                note.name = cursor.getString(cursor.getColumnIndex("name"));
                note.addedDate = (cursor.getString(cursor.getColumnIndex("added_date")));
                note.modifiedDate = (cursor.getString(cursor.getColumnIndex("modified_date")));
                note.msg = (cursor.getString(cursor.getColumnIndex("msg")));
                note.isFake = (cursor.getInt(cursor.getColumnIndex("is_fake")));
                note.status = (cursor.getInt(cursor.getColumnIndex("status")));

                notesList.add(note);
                cursor.moveToNext();
            }
        }

        cursor.close();

        closeDatabase();
        return notesList;
    }

    // Update note data
    public final synchronized void updateNote(Note note, int id) {
        // Matches by the id argument only, not by is_fake or note.id, and leaves added_date
        // untouched.
        String sql = "UPDATE note SET name = ? ,msg = ? ,modified_date = ? WHERE status='1' AND id = '" + id + "'";

        // String.valueOf turns a null field into the text null before binding.
        openDatabase().execSQL(sql, new Object[]{String.valueOf(note.name), String.valueOf(note.msg),
                String.valueOf(note.modifiedDate)});
        closeDatabase();

    }

    // Delete selected notes
    public final synchronized void deleteNotes(boolean isFakeTable, ArrayList<Integer> selectedList) {
        // Runs one DELETE per id, each with its own open and close; an empty list touches nothing.
        for (int i = 0; i < selectedList.size(); i++) {
            String sql = "DELETE FROM note WHERE status = '1' AND is_fake ='" + (isFakeTable ? 1 : 0) + "' AND id=' " + selectedList.get(i).intValue() + " '";
            openDatabase().execSQL(sql);
            closeDatabase();
        }
    }

    // Delete note data
    public final synchronized void deleteNote(boolean isFakeTable, int id) {

        String sql = "DELETE FROM note WHERE status = '1' AND is_fake ='" + (isFakeTable ? 1 : 0) + "' AND id=' " + id + " '";
        openDatabase().execSQL(sql);

        closeDatabase();
    }

}
