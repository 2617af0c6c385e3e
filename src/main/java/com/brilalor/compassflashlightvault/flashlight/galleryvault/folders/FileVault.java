/*
 * Moves media files into and out of a vault folder, and supplies the dialogs used to pick a
 * destination folder. Hiding and unhiding each run as an AsyncTask that copies files in 1 KB
 * chunks on a background thread. Each task drives a horizontal progress dialog: it shows the byte
 * percent when there is one file and the item index when there are several. Each task also asks
 * the media scanner to index every new copy and calls FinishCallback on the UI thread. The folder
 * chooser keeps its state in static fields (pathView, currentPath, currentDir, items,
 * folderAdapter), which showFolderChooser, the adapter's click handler and listSubfolders all read
 * and write, so opening a new chooser replaces the previous chooser's state. The file also holds
 * storage-permission helpers, a size formatter and a warning dialog.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.UniformSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class FileVault {

    /**
     * Header of the chooser that is open now; showFolderChooser assigns it, and both row taps and
     * the up row write the shown folder into it.
     */
    public static TextView pathView;
    /**
     * The folder that Select hands back; it is set to the storage root when a chooser opens and
     * then updated by each tap or climb.
     */
    public static String currentPath = "";
    /**
     * The very list object the adapter holds as paths, so it is always cleared and refilled in
     * place and never reassigned, followed by notifyDataSetChanged.
     */
    static ArrayList<String> items = new ArrayList<>();
    /**
     * The folder whose children are listed now; the up row climbs from here, and both
     * showFolderChooser and listSubfolders set it.
     */
    static String currentDir;
    static FolderAdapter folderAdapter;
    public static boolean listing = false;
    /**
     * Scratch counter for nextFreeFile; it is reset to 0 before each return, so every call starts
     * numbering at [1].
     */
    static int duplicateCounter = 0;
    /**
     * Dialog of the hide task only: HideTask.onPreExecute creates it and onPostExecute dismisses
     * it, while UnhideTask keeps its own.
     */
    private static ProgressDialog progressDialog;
    public static String termsUrl = "https://apps.example/terms";

    // Returns dir/fileName, or dir/[n]baseName for the first n whose file does not exist yet.
    public static File nextFreeFile(String dir, String fileName, String baseName) {
        File file = new File(dir + "/" + fileName);
        // The bare fileName is tried only once; every later try prefixes baseName. Example: with
        // a.jpg and [1]a.jpg both present, the loop tries [1]a.jpg and then [2]a.jpg, and returns
        // dir/[2]a.jpg.
        while (file.exists()) {
            ++duplicateCounter;
            String duplicateName = "[" + duplicateCounter + "]" + baseName;
            file = new File(dir + "/" + duplicateName);
        }
        duplicateCounter = 0;
        return file;
    }

    /**
     * Picks the largest unit that keeps the value at or above 1, except that sizes under 1 MiB,
     * bytes included, are always shown in KB. Examples: 1536 bytes gives "1.5 KB" and 5242880
     * gives "5 MB". A missing file has length 0 and gives "0 KB". DecimalFormat follows the
     * default locale's separators.
     */
    public static String formatSize(String path) {
        File file = new File(path);
        float length = file.length();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        if (length < 1024.0F * 1024.0F) {
            return decimalFormat.format(length / 1024.0F) + " KB";
        } else if (length < 1024.0F * 1024.0F * 1024.0F) {
            return decimalFormat.format(length / 1024.0F / 1024.0F) + " MB";
        } else {
            return decimalFormat.format(length / 1024.0F / 1024.0F / 1024.0F) + " GB";
        }
    }

    /**
     * Deletes the MediaStore files-table row whose _data column equals this file's path, so
     * galleries stop listing the original after it is copied into the vault.
     */
    public static void removeFromMediaStore(final Activity activity, final File file) {
        String canonicalPath;
        try {
            // getCanonicalPath resolves links and can throw IOException; the absolute path is the
            // fallback.
            canonicalPath = file.getCanonicalPath();
        } catch (Exception ex) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        // delete returns the number of rows removed; the second try with the absolute path runs
        // only when the canonical form matched nothing and the two forms differ.
        if (activity.getContentResolver().delete(uri, "_data=?", new String[]{canonicalPath}) == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
            activity.getContentResolver().delete(uri, "_data=?", new String[]{file.getAbsolutePath()});
        }
    }

    /**
     * Copies each selected ImageModel into destPath under a name carrying the hidden marker, then
     * has removeFromMediaStore drop the source's index row.
     */
    static final class HideTask extends AsyncTask {
        private ArrayList<ImageModel> files;
        Activity activity;
        String destPath;
        /**
         * Fixed at construction from files.size(); the loop runs over this count, so the caller's
         * list must keep its size until the task ends.
         */
        int total;
        FinishCallback callback;
        /**
         * Word used in the dialog title and message; the five-argument hideFiles overwrites it
         * before execute.
         */
        String type = "Video";


        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            // The horizontal bar lets setMax and setProgress below take effect.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Hide " + type);
            progressDialog.setMessage("Hiding " + type + ". Please wait...");
            // With one file the bar runs from 0 to 100 percent; with several it runs from 0 to
            // total and shows the index of the file being copied.
            if (files.size() == 1) {
                progressDialog.setMax(100);
            } else {
                progressDialog.setMax(total);
            }
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the worker thread; the result is always null.
            return this.hideFiles();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is null, so the cast to String succeeds.
            super.onPostExecute((String) result);
            progressDialog.dismiss();
            // files is the caller's own list, so the caller sees it emptied before onFinished
            // runs.
            files.clear();
            callback.onFinished();
        }

        @Override
        protected final void onProgressUpdate(Object[] progress) {
            // publishProgress is always called with a one-element String[] holding either a
            // percent or a file index, and parseInt reads it back here.
            String[] values = (String[]) progress;
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        public HideTask(ArrayList<ImageModel> files, String destPath, Activity activity, FinishCallback callback) {
            super();
            this.files = files;
            total = this.files.size();
            this.destPath = destPath;
            this.activity = activity;
            this.callback = callback;
        }

        private String hideFiles() {
            int i = 0;
            while (i < total) {

                // The path is split at its last '/': for example, /sdcard/DCIM/a.jpg gives
                // filename a.jpg and subpath /sdcard/DCIM/.
                String path = files.get(i).path;
                String filename = path.substring(path.lastIndexOf("/") + 1);
                String subpath = path.substring(0, path.lastIndexOf("/") + 1);
                // A name already in the vault gets a "[n]" prefix, as unhide does, so no hidden
                // copy is overwritten.
                String hiddenPath = nextFreeFile(destPath, filename + VaultFolders.hiddenFolderName, filename + VaultFolders.hiddenFolderName).getPath();
                InputStream inputStream;
                try {
                    // mkdirs creates the vault folder and any missing parents before the first
                    // write.
                    File file = new File(destPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The size is read once before copying and is the divisor for the percent.
                    long length = new File(files.get(i).path).length();
                    inputStream = new FileInputStream(subpath + filename);
                    OutputStream outputStream = new FileOutputStream(hiddenPath);
                    byte[] buffer = new byte[1024];
                    long totalBytesWritten = 0;
                    while (true) {
                        int bytesRead = inputStream.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        } else {
                            long written = totalBytesWritten + bytesRead;
                            String percent;
                            try {
                                // Example: with a 2048-byte source, written is 1024 after the
                                // first chunk, giving 50, and 2048 after the second, giving 100.
                                percent = String.valueOf((int) ((written * 100) / length));
                            } catch (Exception percentError) {
                                percentError.printStackTrace();
                                continue;
                            }
                            // A chunk whose progress update or write fails, e.g. on a full storage,
                            // fails the whole copy: the partial copy goes and the source stays.
                            try {
                                if (files.size() == 1) {
                                    publishProgress(new String[]{percent});
                                } else {
                                    publishProgress(new String[]{String.valueOf(i)});
                                }
                                outputStream.write(buffer, 0, bytesRead);
                                totalBytesWritten = written;
                            } catch (Exception writeError) {
                                outputStream.close();
                                inputStream.close();
                                new File(hiddenPath).delete();
                                throw writeError;
                            }
                        }
                    }
                    // Flushing and closing before the scan lets the scanner see the complete copy.
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // The scan callback is empty, so nothing waits for indexing to finish.
                    MediaScannerConnection.scanFile(activity, new String[]{hiddenPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public final void onScanCompleted(String path, Uri uri) {

                        }
                    });
                    // A failed index removal is only logged; the copy still stands.
                    try {
                        removeFromMediaStore(activity, new File(subpath + filename));
                    } catch (Exception removeError) {
                        removeError.printStackTrace();
                    }

                } catch (FileNotFoundException notFound) {
                    notFound.printStackTrace();
                } catch (Exception error) {
                    error.printStackTrace();
                }
                // Advances after every file, whether it was copied or not.
                i++;
            }
            return null;
        }
    }


    /**
     * Starts HideTask with the default "Video" wording; as with any AsyncTask, execute must be
     * called on the UI thread.
     */
    public static void hideFiles(ArrayList<ImageModel> files, String destPath, Activity activity, FinishCallback callback) {
        // doInBackground ignores the empty params array.
        new HideTask(files, destPath, activity, callback).execute(new String[0]);
    }

    // The same, with the media word the progress dialog shows (the one above shows "Video").
    public static void hideFiles(ArrayList<ImageModel> files, String destPath, Activity activity, FinishCallback callback, String type) {
        HideTask task = new HideTask(files, destPath, activity, callback);
        task.type = type;
        task.execute(new String[0]);
    }


    /**
     * Copies each stored file from the vault back to destPath with the hidden marker cut off, and
     * deletes the vault copy once the copy is done.
     */
    static final class UnhideTask extends AsyncTask {
        String destPath;
        long bytesCopied = 0;
        int total;
        Activity activity;
        /**
         * Its own dialog, separate from the static one HideTask uses.
         */
        ProgressDialog progressDialog;
        ArrayList<StoredMedia> files;
        FinishCallback callback;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide ");
            progressDialog.setMessage("Unhiding " + ". Please wait...");
            // total is computed here, just before the first publishProgress, rather than in the
            // constructor as HideTask does.
            total = files.size();
            if (total == 1) {
                progressDialog.setMax(100);
            } else {
                progressDialog.setMax(total);
            }
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.unhideFiles();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            progressDialog.dismiss();
            // Runs on the UI thread after every file has been tried.
            callback.onFinished();
        }

        @Override
        protected final void onProgressUpdate(Object[] progress) {
            String[] values = (String[]) progress;
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        public UnhideTask(Activity activity, String destPath, ArrayList<StoredMedia> files, FinishCallback callback) {
            super();
            this.destPath = destPath;
            this.activity = activity;
            this.files = files;
            this.callback = callback;
        }


        private String unhideFiles() {
            // The running byte count only feeds the percent bar, which is used only when there is
            // a single file, so it never spans two files.
            long bytesCopied = 0;
            // Holds the destination chosen for the current item and is scanned after each one.
            File file = null;
            for (int x = 0; x < files.size(); ++x) {
                String filePath = files.get(x).path;
                String dest = destPath;
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // The name is cut where the marker starts: a.jpg followed by the marker becomes
                // a.jpg again. A name without the marker is kept as it is.
                if (fileName.contains(VaultFolders.hiddenFolderName)) {
                    fileName = fileName.substring(0, fileName.indexOf(VaultFolders.hiddenFolderName));
                }
                final String fn = fileName;
                // Dialogs may only be touched on the main thread, so the file name is posted there
                // from the worker thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        progressDialog.setMessage(fn);
                    }
                });


                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    File destDirectoryFile = new File(dest);
                    if (!destDirectoryFile.exists()) {
                        // mkdir creates only the last level, so the parent of dest must already
                        // exist.
                        destDirectoryFile.mkdir();
                    }
                    // A name already present at dest gets the "[n]" prefix instead of being
                    // overwritten.
                    file = nextFreeFile(dest, fileName, fileName);

                    inputStream = new FileInputStream(new File(filePath));
                    outputStream = new FileOutputStream(file);
                    int length;
                    byte[] buffer = new byte[1024];
                    // Example: with a 4096-byte file, after three 1024-byte chunks bytesCopied is
                    // 3072 and the bar shows 75.
                    long fileOriginalSize = files.get(x).file.length();
                    // read returns -1 at the end of the stream, which stops the loop.
                    while ((length = inputStream.read(buffer)) > 0) {
                        bytesCopied += (long) length;
                        if (total == 1) {
                            publishProgress(new String[]{"" + (int) ((bytesCopied * 100) / fileOriginalSize)});
                        } else {
                            publishProgress(new String[]{String.valueOf(x)});
                        }
                        outputStream.write(buffer, 0, length);
                    }
                    // Reached only when the whole copy loop finished without an exception, so a
                    // file that failed to copy stays in the vault.
                    new File(files.get(x).path).delete();
                    outputStream.close();
                    inputStream.close();
                } catch (Throwable ex) {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        ex.printStackTrace();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                // Indexing the restored copy lets galleries list it again.
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public final void onScanCompleted(String path, Uri uri) {

                    }
                });
            }
            return null;
        }
    }

    /**
     * As with hideFiles, must be called on the UI thread; the list is not cleared afterwards.
     */
    public static void unhideFiles(Activity activity, String destPath, ArrayList<StoredMedia> files, FinishCallback callback) {
        new UnhideTask(activity, destPath, files, callback).execute(new String[0]);
    }

    /**
     * context must be an Activity; the answer arrives in that Activity's
     * onRequestPermissionsResult with the same requestCode.
     */
    public static void requestStoragePermission(Context context, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }


    /**
     * Opens a dialog listing the visible subfolders of the external storage root, with an up row
     * first. Tapping a row descends into that folder, the up row climbs, and Select passes
     * currentPath to callback.
     */
    public static void showFolderChooser(final Context context, final InfoDialog.TextListener callback) {
        final InfoDialog dialog = new InfoDialog(context);
        dialog.show();


        try {
            // Any failure while hiding the message view is ignored, so the chooser still shows.
            dialog.messageView.setVisibility(View.GONE);
        } catch (Throwable t) {
        }
        dialog.setTitleText("Choose Folder");

        View layout = LayoutInflater.from(context).inflate(R.layout.raw_folders_listing, null);
        pathView = layout.findViewById(R.id.dddxx);
        RecyclerView rvFolders = layout.findViewById(R.id.rvFolders);
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.addItemDecoration(new UniformSpacingItemDecoration(10));


        // The path starts at the root, so Select without any navigation returns the root.
        pathView.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
        currentPath = pathView.getText().toString().trim();
        try {
            rvFolders.removeAllViewsInLayout();
            rvFolders.removeAllViews();
        } catch (Throwable t) {
        }


        dialog.setOkText("Select");
        // items is static and reused by every chooser, so the last chooser's listing is removed
        // first.
        if (items.size() > 0) {
            items.clear();
        }
        ArrayList<String> rootFolders = new ArrayList<>();
        rootFolders.clear();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A placeholder at index 0: the adapter shows it with the back icon and treats a tap on it
        // as going up.
        rootFolders.add(". . . . . ");
        currentDir = rootPath;
        File[] rootChildren = new File(rootPath).listFiles();
        if (rootChildren != null) {
            for (File file : rootChildren) {
                // Folders whose names start with a dot are skipped; listFiles returns null for an
                // unreadable folder, which leaves only the placeholder.
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    rootFolders.add(file.getAbsolutePath());
                }
            }
        }
        items.addAll(rootFolders);
        // listSubfolders also sets currentDir to the tapped path, so the up row then climbs from
        // there.
        folderAdapter = new FolderAdapter(context, items, new PathCallback() {
            @Override
            public final void onPathSelected(String path) {
                // Tapping a folder row or going up updates currentPath, the value Select returns.
                currentPath = new File(path).getAbsolutePath();

                 pathView.setText(path);
                 items.clear();
                 items.addAll(listSubfolders(path));
                 folderAdapter.notifyDataSetChanged();

            }
        });
        listing = false;
        rvFolders.setAdapter(folderAdapter);


        dialog.setContainerView(layout);
        // OK passes on the path and Cancel only closes the dialog, giving callback nothing.
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public final void onOk() {
                dialog.dismiss();
                // Returns the folder tapped or climbed to last, or the storage root if neither happened.
                callback.onText(currentPath);
            }

            @Override
            public final void onCancel() {
                dialog.dismiss();
            }
        };


    }

    /**
     * Shows a dialog with a path field prefilled with defaultPath. The browse link opens
     * showFolderChooser, whose Select writes into that field. OK passes the field's text, trimmed,
     * to callback.
     */
    public static void showDestinationPicker(final Context context, String title, String messageText, String defaultPath, String okText, final InfoDialog.TextListener callback) {
        final InfoDialog dialog = new InfoDialog(context);
        dialog.show();



        dialog.setOkText(okText);
        dialog.setTitleText(title);
        dialog.setMessageTextPlain(messageText);


        View layout = LayoutInflater.from(context).inflate(R.layout.folder_chooser_layout, null);
        TextView tvBrowseFolder = layout.findViewById(R.id.tvBrowseFolder);
        final TextView pathText = layout.findViewById(R.id.edtff);
        // The field starts with defaultPath, so OK without browsing returns it as given, minus
        // surrounding spaces.
        pathText.setText(defaultPath);


        tvBrowseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A second dialog opens over this one; its Select only fills pathText and leaves
                // this dialog open.
                showFolderChooser(context, new InfoDialog.TextListener() {
                    @Override
                    public final void onText(String path) {
                        pathText.setText(path);
                    }
                });
            }
        });


        dialog.setContainerView(layout);
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public final void onOk() {
                dialog.dismiss();
                callback.onText(pathText.getText().toString().trim());
            }

            @Override
            public final void onCancel() {
                dialog.dismiss();
            }
        };


    }

    /**
     * Lists the folder paths held in paths, the shared static items list, and treats row 0 as the
     * up row.
     */
    static final class FolderAdapter extends RecyclerView.Adapter {

        Context context;
        PathCallback listener;
        ArrayList<String> paths;

        @Override
        public final int getItemCount() {
            return paths.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_folder_list_item, null));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final FolderViewHolder holder = (FolderViewHolder) viewHolder;
            // For row 0 the placeholder has no '/', so getName returns it unchanged and the up row
            // shows the dots.
            holder.nameView.setText(new File(paths.get(position)).getName());
            if (position == 0) {
                // Only the icon marks the up row; rows from 1 on get the folder icon.
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_chooser_back)).into(holder.icon);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_chooser)).into(holder.icon);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // the first row goes up to the parent folder
                    if (position != 0)listener.onPathSelected(paths.get(position));  else {
                        if (listing == true) ;
                        File currentDirFile = new File(currentDir);
                        File parentDir = currentDirFile.getParentFile();
                        // Climbs only when a parent exists and can be listed with at least one
                        // entry; otherwise the tap does nothing. Example: from
                        // /storage/emulated/0/DCIM it moves to /storage/emulated/0.
                        if ((parentDir != null) && (parentDir.listFiles()!= null) && (parentDir.listFiles().length > 0)) {
                            pathView.setText(parentDir.getAbsolutePath());
                            currentDir = parentDir.getAbsolutePath();
                            // Select returns the folder reached by climbing, just as it does after
                            // a tap.
                            currentPath = currentDir;
                            paths.clear();
                            paths.addAll(listSubfolders(parentDir.getAbsolutePath()));
                            // paths is the static items list, so notifying the static adapter
                            // redraws this same list.
                            folderAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }


        public final class FolderViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameView;

            /**
             * Looks up the icon and name views once per row view so that binding does not search
             * again.
             */
            public FolderViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.ivrer);
                this.nameView = itemView.findViewById(R.id.tttttv);
            }


        }
        FolderAdapter(Context context, ArrayList<String> paths, PathCallback listener) {
            super();
            this.context = context;
            this.paths = paths;
            this.listener = listener;
        }
    }

    /**
     * Simply negates shouldShowRequestPermissionRationale, which is false both before the first
     * request and after a denial with "don't ask again".
     */
    public static boolean lacksStoragePermission(Activity activity) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public interface PathCallback {
        void onPathSelected(String path);
    }

    /**
     * Before API 23, permissions are granted at install time, so true is returned without a check.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Returns a new list: the placeholder first, then the absolute paths of the visible subfolders
     * in listFiles order. As a side effect it sets listing and makes path the currentDir.
     */
    public static ArrayList<String> listSubfolders(String path) {
        listing = true;
        ArrayList<String> subfolders = new ArrayList<>();
        subfolders.clear();
        subfolders.add(". . . . . ");
        currentDir = new File(path).getAbsolutePath();
        // An empty or unreadable folder yields only the placeholder, which still lets the user go
        // up.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File file : children) {
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    Log.i("FILESS", file.getName());

                    subfolders.add(file.getAbsolutePath());

                }
            }
        }
        return subfolders;
    }

    public interface FinishCallback {
        void onFinished();
    }
    /**
     * Shows a modal warning that cannot be dismissed by tapping outside, has only an OK button,
     * and names the vault root folder as the place where protected files are stored.
     */
    public static void showHideWarning(final Context context) {
        // The root folder is shown in bold colored text inside an HTML message, which is followed
        // by two string resources.
        Spanned message = Html.fromHtml("[1] Do not delete <b><font color=#02cfa4>" + VaultFolders.getRootDir() + "</font></b>, The storage path of protected file is in that located folder.<br>" + "<br>" + context.getString(R.string.alertMessage2) + "<br>" + "<br>" + context.getString(R.string.alertMessage3));
        final InfoDialog dialog = new InfoDialog(context);
        dialog.show();

        // Together with hideCancelButton, this leaves OK as the only way to close the warning.
        dialog.setCancelable(false);
        dialog.setOkText("Got it".toUpperCase());
        dialog.setTitleText("Read carefully");
        dialog.setMessageText(message);
        dialog.hideCancelButton();
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public final void onOk() {
                dialog.dismiss();
            }

            @Override
            public final void onCancel() {
                dialog.dismiss();
            }
        };


    }
}
