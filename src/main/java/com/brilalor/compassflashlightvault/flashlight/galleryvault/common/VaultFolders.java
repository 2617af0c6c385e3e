/*
 * Builds and hands out a fixed folder tree under external storage: one root folder holding a real
 * vault and a decoy vault, each with images, audio and video subfolders, plus a share temp folder
 * and a DB folder. init must run before any getter or clearShareTemp, because the root, vault,
 * temp and DB fields stay null until it assigns them. The getters choose between the real and the
 * decoy tree by reading MyApplication.isActive at each call, so a change of that flag takes effect
 * on the next call. Apart from the tree, the class copies files and empties the share temp folder,
 * and the gallery folder is made on demand at the top of external storage.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.os.Environment;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VaultFolders {

    public static String hiddenFolderName = ".jcmps";
    public static String vaultName, fakeVaultName;

    public static String imagesFolderName = "images";
    public static String audioFolderName = "audio";
    public static String videoFolderName = "video";
    public static String galleryFolderName = "FolderPlus";
    /**
     * All of these except galleryDir are assigned by init; galleryDir is assigned only by
     * getGalleryDir.
     */
    public static File vaultDir, fakeVaultDir, vaultImagesDir, vaultAudioDir, vaultVideoDir, fakeImagesDir, fakeAudioDir, fakeVideoDir, rootDir, dbDir, shareTempDir, galleryDir;

    private static String vaultPath, fakeVaultPath;

    // Creates the real and the fake vault folder trees under external storage.
    public static void init() {

        vaultName = "exampleCompassVault";
        fakeVaultName = "exampleFakeCompassVault";
        // mkdirs also creates any missing parents, but every later folder uses mkdir, which makes
        // one level only, so each folder must be created after its parent: root, then the vault
        // folders, then their subfolders.
        rootDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.examplecompassvault");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // For example, this resolves to <external
        // storage>/Android/data/.examplecompassvault/exampleCompassVault.
        vaultPath = (rootDir.getAbsolutePath() + File.separator) + vaultName;
        vaultDir = new File(vaultPath);

        if (!vaultDir.exists()) {
            vaultDir.mkdir();
        }

        fakeVaultPath = (rootDir.getAbsolutePath() + File.separator) + fakeVaultName;
        fakeVaultDir = new File(fakeVaultPath);

        if (!fakeVaultDir.exists()) {
            fakeVaultDir.mkdir();
        }

        shareTempDir = new File(rootDir.getAbsolutePath() + "/.tmpShare");

        if (!shareTempDir.exists()) {
            shareTempDir.mkdir();
        }

        // The subfolder names are shared by both trees, so the real and decoy images folders
        // differ only in their parent.
        vaultImagesDir = new File(vaultDir.getAbsolutePath() + "/" + imagesFolderName);

        if (!vaultImagesDir.exists()) {
            vaultImagesDir.mkdir();
        }

        vaultAudioDir = new File(vaultDir.getAbsolutePath() + "/" + audioFolderName);

        if (!vaultAudioDir.exists()) {
            vaultAudioDir.mkdir();
        }

        vaultVideoDir = new File(vaultDir.getAbsolutePath() + "/" + videoFolderName);

        if (!vaultVideoDir.exists()) {
            vaultVideoDir.mkdir();
        }

        fakeImagesDir = new File(fakeVaultDir.getAbsolutePath() + "/" + imagesFolderName);

        if (!fakeImagesDir.exists()) {
            fakeImagesDir.mkdir();
        }

        fakeAudioDir = new File(fakeVaultDir.getAbsolutePath() + "/" + audioFolderName);

        if (!fakeAudioDir.exists()) {
            fakeAudioDir.mkdir();
        }

        fakeVideoDir = new File(fakeVaultDir.getAbsolutePath() + "/" + videoFolderName);

        if (!fakeVideoDir.exists()) {
            fakeVideoDir.mkdir();
        }

        dbDir = new File(rootDir.getAbsolutePath() + "/DB");
        if (!dbDir.exists()) {
            dbDir.mkdir();
        }


    }

    /**
     * Copies inputPath to outputPath in 1024-byte chunks, overwriting any existing output file; a
     * missing input throws before the output is opened.
     */
    public static void copyFile(String inputPath, String outputPath) throws IOException {

        InputStream in = new FileInputStream(inputPath);
        OutputStream out = null;

        try {
            out = new FileOutputStream(outputPath);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();

        } finally {
             // Runs on both success and failure; if opening the output throws, out is still null
             // and only the input is closed.
             in.close(); if (out != null) out.close();
        }

    }

    // The fake vault folders are used while MyApplication.isActive is set.
    public static File getImagesDir() {
        return MyApplication.isActive ? fakeImagesDir : vaultImagesDir;
    }

    public static File getAudioDir() {
        return MyApplication.isActive ? fakeAudioDir : vaultAudioDir;
    }

    public static File getVideoDir() {
        return MyApplication.isActive ? fakeVideoDir : vaultVideoDir;
    }

    public static File getRootDir() {
        return rootDir;
    }


    /**
     * Same flag test as the per-type getters, so callers get the decoy root whenever they would
     * get decoy subfolders.
     */
    public static File getVaultDir() {
        return MyApplication.isActive ? fakeVaultDir : vaultDir;
    }

    /**
     * Deletes only the direct entries of the temp folder; any Throwable, including a
     * NullPointerException when init has not run, is printed and swallowed.
     */
    public static void clearShareTemp() {

        try {

            if (shareTempDir.isDirectory()) {
                for (File file : shareTempDir.listFiles()) {
                    file.delete();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds galleryDir on every call, outside the vault root; mkdir suffices because its parent
     * is the external storage root itself.
     */
    public static File getGalleryDir() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        galleryDir = new File(rootPath + "/" + galleryFolderName);

        if (!galleryDir.exists()) {
            galleryDir.mkdir();
        }

        return galleryDir;


    }


}
