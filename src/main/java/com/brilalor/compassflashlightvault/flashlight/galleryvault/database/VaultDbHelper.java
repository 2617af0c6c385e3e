/*
 * Creates and upgrades the SQLite file holding the note table, at schema version 2 under
 * VaultFolders.dbDir; SQLiteOpenHelper runs onCreate on first open and onUpgrade when the stored
 * version is older.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;

public final class VaultDbHelper extends SQLiteOpenHelper {

    public static final String[] tableNames = { "note" };

    /**
     * status defaults to 1, which is what lets newly inserted notes match the status='1' filters
     * in NoteDao.
     */
    private static final String createTableSql = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT , %s TEXT , %s TEXT NOT NULL, %s INTEGER   DEFAULT  FALSE, %s INTEGER   DEFAULT  FALSE, %s INTEGER    DEFAULT  1 )",
            "note", "id", "name", "added_date", "modified_date", "msg", "is_selected", "is_fake", "status");

    private static final String[] createStatements = { createTableSql };

    public VaultDbHelper(Context context) {
        super(context, VaultFolders.dbDir.getAbsolutePath() + "/jCompassVault.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        for (String statement : createStatements) {
            try {
                db.execSQL(statement);
            } catch (Exception e) {
                // A failed statement is only logged, so the helper can open with the table
                // missing.
                Log.e("Database", "Error creating table", e);
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops every listed table and recreates it empty, so stored notes are lost.
        for (String tableName : tableNames) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ".concat(tableName));
            } catch (Exception e) {
                Log.e("Database", "Error deleting table", e);
            }
        }

        onCreate(db);
    }
}
