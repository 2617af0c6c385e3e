package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.media.store.query.contract.MediaContract;

public final class MediaQueries {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * All media rows, newest first by date_added. ContentResolver.query may return null.
     */
    public static final Cursor queryAllMedia(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        MediaContract.Source source = MediaContract.Source.INSTANCE;
        Uri uri = MediaContract.Source.uri();
        MediaContract.Columns columns = MediaContract.Columns.INSTANCE;
        String[] projection = MediaContract.Columns.all();
        MediaContract.Selection selection = MediaContract.Selection.INSTANCE;
        return contentResolver.query(uri, projection, MediaContract.Selection.value(), null, "date_added DESC");
    }

    /**
     * Example: folder "/sdcard/Music" gives prefix "/sdcard/Music/". "/sdcard/Music/%" matches
     * anything below it, and "/sdcard/Music/%/%" removes paths that are two or more levels deep.
     * Pass folder without a trailing slash, or the prefix gets "//". Any '_' or '%' in folder acts as a
     * LIKE wildcard.
     */
    public static final Cursor queryFolderMedia(Context context, String folder) {
        StringBuilder sb = new StringBuilder();
        sb.append(folder);
        sb.append("/");
        String folderPrefix = sb.toString();

        Log.i("pathaa", folderPrefix);
        ContentResolver contentResolver = context.getContentResolver();
        MediaContract.Source source = MediaContract.Source.INSTANCE;
        Uri uri = MediaContract.Source.uri();
        MediaContract.Columns columns = MediaContract.Columns.INSTANCE;
        String[] projection = MediaContract.Columns.folder();
        StringBuilder inFolder = new StringBuilder();
        inFolder.append(folderPrefix);
        inFolder.append("%");
        StringBuilder inSubfolder = new StringBuilder();
        inSubfolder.append(folderPrefix);
        inSubfolder.append("%/%");
        // Direct children of the folder only, restricted to audio files
        return contentResolver.query(uri, projection, "_data LIKE ? AND _data NOT LIKE ?  AND (mime_type LIKE ? OR mime_type LIKE ?)", new String[]{inFolder.toString(), inSubfolder.toString(), "audio%", "application/ogg"}, "date_added DESC");
    }
}
