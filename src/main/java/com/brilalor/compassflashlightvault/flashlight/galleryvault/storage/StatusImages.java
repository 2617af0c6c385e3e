/*
 * Gathers image and video paths from two folders on external storage into shared static lists.
 * loadStatusPaths clears statusPaths and creates and records the save folder on the UI thread. It
 * then scans the statuses folder newest first on a background thread and runs the caller's
 * callback on the UI thread. listImages rescans the recorded save folder synchronously into
 * imagePaths. Its path must be set first, through createStatusFolder directly or through
 * loadStatusPaths, or new File(null) throws.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.storage;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public final class StatusImages {
    /**
     * Null until createStatusFolder has run.
     */
    public static String statusFolderPath;
    public static final Companion companion = new Companion();
    /**
     * Returned by reference and filled from a background thread, so readers should wait for the
     * loadStatusPaths callback.
     */
    private static ArrayList<String> statusPaths = new ArrayList<String>();
    /**
     * Cleared and refilled by each listImages call. The same list object is handed out every time.
     */
    private static ArrayList<String> imagePaths = new ArrayList<String>();

    public static final String getStatusFolderPath() {
        return statusFolderPath;
    }

    public static final void setStatusFolderPath(String str) {
        statusFolderPath = str;
    }

    public static final ArrayList<String> getStatusPaths() {
        return statusPaths;
    }

    public static final ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public static final class Companion {
        private Companion() {
        }

        public static void loadStatusPaths(final Runnable onLoaded) {
            // onPreExecute runs on the UI thread before doInBackground. The list is therefore
            // cleared and the save folder set before any listing starts. onLoaded
            // runs on the UI thread once the list is filled, so that its adapter can be told.
            new AsyncTask() {

                @Override
                public final Object doInBackground(Object[] objArr) {
                    // Started with an empty array. The returned objArr.toString() is not used by
                    // onPostExecute.
                    ArrayList statusList = getStatusPaths();
                    ArrayList<String> found = new ArrayList<String>();
                    // listFiles returns null when the folder is missing or unreadable. The loop is
                    // then skipped and the list stays empty.
                    File[] listFiles = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses/").listFiles();
                    if (!(listFiles == null || listFiles.length <= 0)) {
                        // Sorting by last-modified time in reverse puts the newest files first,
                        // and that order carries into the list.
                        Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    }
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            // A file is kept when any of the five endsWith checks matches. Both ".mp4"
                            // and ".MP4" are listed.
                            if (!file.getName().endsWith(".jpg")) {
                                if (!file.getName().endsWith(".jpeg")) {
                                    if (!file.getName().endsWith(".png")) {
                                        if (!file.getName().endsWith(".mp4")) {
                                            if (!file.getName().endsWith(".MP4")) {
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                            found.add(file.getAbsolutePath());
                        }
                    }
                    // The results are added in one call after the scan, so the shared list
                    // receives them in a single step.
                    statusList.addAll(found);
                    return objArr.toString();
                }

                @Override
                public final void onPostExecute(Object obj) {
                    super.onPostExecute(obj);
                    onLoaded.run();
                }

                @Override
                protected final void onPreExecute() {
                    super.onPreExecute();
                    getStatusPaths().clear();
                    createStatusFolder();
                }
            }.execute(new String[0]);
        }

        private static void setFolderPath(String str) {
            StatusImages.setStatusFolderPath(str);
        }

        public static void createStatusFolder() {
            // The absolute path is recorded whether the folder already existed or was just
            // created.
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsSave/status/");
            if (!file.exists()) {
                file.mkdirs();
            }
            setFolderPath(file.getAbsolutePath());
        }

        public static ArrayList<String> listImages() {
            // Any error from clearing is swallowed, and the scan goes on with whatever the list
            // holds.
            try {
                getImagePaths().clear();
            } catch (Throwable unused) {
            }
            File[] listFiles = new File(StatusImages.getStatusFolderPath()).listFiles();
            if (!(listFiles == null || listFiles.length <= 0)) {
                Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }
            if (listFiles != null) {
                for (File file : listFiles) {
                    // Matching is case-sensitive except for the two mp4 forms. For example,
                    // "photo.JPG" is skipped while "clip.MP4" is kept.
                    if (!file.getName().endsWith(".jpg")) {
                        if (!file.getName().endsWith(".jpeg")) {
                            if (!file.getName().endsWith(".png")) {
                                if (!file.getName().endsWith(".mp4")) {
                                    if (!file.getName().endsWith(".MP4")) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    getImagePaths().add(file.getAbsolutePath());
                }
            }
            // Returns the shared static list itself, which the next call clears and refills.
            return getImagePaths();
        }
    }
}
