/*
 * Lists each folder that holds at least one video, found through the MediaStore video table, and
 * opens a folder on tap. onCreate sets up the toolbar and starts LoadFoldersTask, which fills the
 * activity's folders field off the main thread. The task queries videos newest first, takes each
 * distinct parent directory and scans that directory on disk to count its videos and pick a
 * thumbnail. onPostExecute then hands the list to FolderAdapter or shows the empty message, and it
 * dismisses the progress dialog in both cases.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HidePhotoVideoActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class VideoFolderActivity extends MainActivity {

    public static VideoFolderActivity instance;
    FolderAdapter adapter;
    ArrayList<VideoFolder> folders;
    RecyclerView folderRecycler;
    TextView emptyView;
    Toolbar toolbar;

    // Returns the path of the first video found and the number of videos in the folder
    private static ArrayList<String> scanFolder(File folder) {
        ArrayList arrayList;
        File[] listFiles;
        int i;
        String str;

        arrayList = new ArrayList();
        String firstFilePath = "";

        int count = 0;
        boolean isFirst = false;
        // listFiles returns null when the path is not a readable directory; the loop is then
        // skipped and the result is ["", "0"], which the caller treats as a folder with no videos.
        listFiles = folder.listFiles();
        if (listFiles != null) {

            // Walks the listing from the end, so the chosen thumbnail is the last matching entry
            // in listFiles order, an order File does not define.
            for (i = listFiles.length - 1; i >= 0; i--) {
                // Files under 1 KiB are skipped, because the byte length is divided by 1024 in
                // integer arithmetic: 1023 bytes gives 0 and is ignored, while 2048 bytes gives 2
                // and is kept.
                if (!listFiles[i].isDirectory() && ((int) (listFiles[i].length() / 1024)) != 0) {
                    str = listFiles[i].toString();
                    // Extensions are matched as plain suffixes in all-lower or all-upper case
                    // only, so a name ending in Mp4 is not counted.
                    if (str.endsWith("mp4") || str.endsWith("MP4") || str.endsWith("3gp") || str.endsWith("3GP") || str.endsWith("flv") || str.endsWith("FLV") || str.endsWith("mpeg") || str.endsWith("MPEG") | str.endsWith("webm") || str.endsWith("WEBM") || str.endsWith("mkv") || str.endsWith("MKV") || str.endsWith("mov") || str.endsWith("MOV") || str.endsWith("avi") || str.endsWith("AVI")) {
                        if (!isFirst) {
                            firstFilePath = str;
                            isFirst = true;
                        }
                        count++;
                    }
                }
            }
        }
        // Index 0 holds the thumbnail path and index 1 the count as a decimal string, which is the
        // layout doInBackground reads back.
        arrayList.add(firstFilePath);
        arrayList.add(String.valueOf(count));
        return arrayList;
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves for HidePhotoVideoActivity with Type "Video" and finishes this screen,
        // rather than returning to whatever screen was below it.
        Intent intent = new Intent(this, HidePhotoVideoActivity.class);
        intent.putExtra("Type", "Video");
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_folder_list);
        instance = this;

        // Prepare View
        toolbar = findViewById(R.id.toolbar);
        folderRecycler = (RecyclerView) findViewById(R.id.rvFolderList);
        emptyView = (TextView) findViewById(R.id.tvNoFolderFound);
        setToolbar(toolbar);
        setToolbarTitle("Videos");

        // Load
        new LoadFoldersTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same route as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final class LoadFoldersTask extends AsyncTask {

        /**
         * Created in onPreExecute and dismissed in both branches of onPostExecute.
         */
        ProgressDialog progressDialog;

        private LoadFoldersTask() {}

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            folders = new ArrayList<VideoFolder>();
            this.progressDialog = new ProgressDialog(VideoFolderActivity.this);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Starts again from an empty list, so only this run's folders get bound.
            folders = new ArrayList<>();

            // Scan
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA}, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            // Rows come newest-modified first, one row per video. A folder already added is
            // skipped, so each folder is scanned and added once.
            if (cursor != null && cursor.moveToFirst()) {
                // The bucket name only decides which rows count; the folder's own name and path
                // are taken from the parent directory of the DATA path.
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                java.util.HashSet<String> seen = new java.util.HashSet<>();

                do {
                    String folderName = cursor.getString(nameColumn);
                    String folderPath = cursor.getString(dataColumn);
                    // Because of short-circuiting, seen only records folders reached through rows
                    // with a non-empty bucket name, so a folder first met through a nameless row
                    // is still scanned when a named row from it appears.
                    if (folderName != null && folderName.length() > 0 && seen.add(new File(folderPath).getParent())) {
                        File currentFile = new File(folderPath);
                        File parentFolder = new File(currentFile.getParent());

                        ArrayList<String> data = scanFolder(parentFolder);
                        String video_folder_name = parentFolder.getName();
                        String video_folder_path = String.valueOf(parentFolder);
                        String video_folder_sub_image_path = data.get(0);
                        String number_file = data.get(1);
                        // A folder is listed only if the disk scan found a video of at least 1 KiB
                        // with a known suffix, so a MediaStore row whose file is gone or tiny adds
                        // no empty folder.
                        if (!video_folder_sub_image_path.equals("") && !number_file.equals("0")) {

                            VideoFolder videoFolder = new VideoFolder(video_folder_name, video_folder_path, parentFolder.getAbsolutePath().toString(), video_folder_sub_image_path, number_file);
                            folders.add(videoFolder);
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Object folders) {
            super.onPostExecute((Void) folders);
            // Reads the activity's list rather than the parameter, which is always null because
            // doInBackground returns null.
            if (VideoFolderActivity.this.folders.size() > 0) {
                emptyView.setVisibility(View.GONE);
                folderRecycler.setLayoutManager(new LinearLayoutManager(VideoFolderActivity.this));
                adapter = new FolderAdapter(VideoFolderActivity.this, VideoFolderActivity.this.folders);
                folderRecycler.setAdapter(adapter);
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Video Folder Found ");
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            }
        }
    }
}
