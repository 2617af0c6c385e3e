/*
 * Turns a File into a file-scheme Uri with Uri.fromFile, so the Uri carries the file's path itself
 * and no content provider is involved.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Builds the Uri of a video file for the player.
 */
public final class VideoUriHelper {

    /**
     * Returns a file:// Uri. It works for any path, including ones outside the FileProvider's
     * paths; the player clears the VM policy in onCreate, so file URIs do not throw.
     */
    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
