/*
 * Shows the videos of one folder in a three-column grid and lets the user select some or all of
 * them and move them into the vault. onCreate takes the folder path from the "VideoFolderActivity"
 * extra and runs LoadVideosTask, which lists the directory on disk, keeps files of at least 1 KiB
 * that have a known video suffix, and fills the videos list. VideoListAdapter shares that list and
 * the selectedCount field with this activity: it flips the selected flag on each ImageModel,
 * adjusts the count and calls updateSelectionUI. Hiding collects the flagged models, asks for
 * confirmation through an InfoDialog and hands the models to FileVault.hideFiles.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HidePhotoVideoActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GridSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class VideoListActivity extends MainActivity implements View.OnClickListener {


    androidx.appcompat.app.AlertDialog progressDialog;
    /**
     * Name of the directory, set by LoadVideosTask and used as the toolbar title whenever nothing
     * is selected.
     */
    String folderName;
    File[] files;
    VideoListAdapter adapter;
    /**
     * Shared with VideoListAdapter; the selected flag on each ImageModel records which videos are
     * chosen.
     */
    ArrayList<ImageModel> videos;
    RecyclerView videoRecycler;
    /**
     * Number of flagged videos, kept in step with the flags by both this activity and the adapter,
     * and held between 0 and the size of videos.
     */
    int selectedCount;
    Toolbar toolbar;
    private String folderPath;
    LinearLayout hideSelectedButton, selectForHideButton;
    ArrayList<ImageModel> selectedVideos;

    RelativeLayout audioLayout;
    LinearLayout bottomMenu;
    ImageView selectAllIcon;
    TextView selectAllText;

    private void showDeselectAll() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
        selectAllText.setText("Select");
    }

    /**
     * Called after each selection change: the title becomes a count such as "3/10" while anything
     * is selected, or the folder name otherwise, and the select-all control reads Unselect only
     * when the count equals the list size.
     */
    public final void updateSelectionUI() {
        String title = "";

        if (this.selectedCount > 0) {
            title = this.selectedCount + "/" + this.videos.size();
        } else {
            title = folderName;
        }
        setToolbarTitle(title);

        if (selectedCount == videos.size()) {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
            selectAllText.setText("Unselect");
        } else {
            showDeselectAll();
        }
        // Rebuilds the options menu so that onCreateOptionsMenu runs again.
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // With nothing selected, back opens a new VideoFolderActivity and finishes; otherwise it
        // only clears the selection and stays on this screen.
        if (this.selectedCount == 0) {
            Intent intent = new Intent(this, VideoFolderActivity.class);
            startActivity(intent);
            finish();
        } else {
            Iterator it = this.videos.iterator();
            while (it.hasNext()) {
                ((ImageModel) it.next()).selected = false;
            }
            // The grid is redrawn because the flags were changed directly on the shared models.
            this.adapter.notifyDataSetChanged();
            this.selectedCount = 0;
            this.updateSelectionUI();
            showDeselectAll();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHideSelectedPhoto: {
                if (this.selectedCount > 0) {
                    // Snapshots the flagged models in list order, and the OK handler hides this
                    // snapshot rather than rereading the flags.
                    this.selectedVideos = new ArrayList<ImageModel>();
                    this.selectedVideos.clear();
                    Iterator it = this.videos.iterator();
                    while (it.hasNext()) {
                        ImageModel model = (ImageModel) it.next();
                        if (model.selected) {
                            this.selectedVideos.add(model);
                        }
                    }
                    final InfoDialog dialog = new InfoDialog(VideoListActivity.this);
                    dialog.show();
                    dialog.setTitleText("Hide Video");
                    dialog.setMessageTextPlain("Do you want to hide selected Video");
                    dialog.setOkText("Hide");
                    dialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public final void onOk() {
                            // The count is reset before FileVault.hideFiles runs; its finish
                            // callback then opens HidePhotoVideoActivity with Type "Video" and
                            // closes this screen.
                            selectedCount = 0;
                            dialog.dismiss();
                            FileVault.hideFiles(selectedVideos, VaultFolders.getVideoDir().getAbsolutePath(), VideoListActivity.this, new FileVault.FinishCallback() {
                                @Override
                                public final void onFinished() {

                                    Intent intent = new Intent(VideoListActivity.this, HidePhotoVideoActivity.class);
                                    intent.putExtra("Type", "Video");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public final void onCancel() {
                            dialog.dismiss();
                        }
                    };
                } else {
                    showToast("No video selected");
                }
                break;
            }
            case R.id.llSelectForHide: {
                // The size check also protects the adapter, which LoadVideosTask creates only when
                // at least one video was found.
                if (this.videos.size() > 0) {
                    // Works as a toggle: with every video selected it clears all the flags,
                    // otherwise it selects all of them, so 4 of 10 selected becomes 10/10.
                    if (this.selectedCount >= this.videos.size()) {
                        Iterator it = this.videos.iterator();
                        while (it.hasNext()) {
                            ((ImageModel) it.next()).selected = false;
                        }
                        this.selectedCount = 0;
                        setToolbarTitle(this.folderName);
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
                        selectAllText.setText("Select");
                    } else {
                        Iterator it = this.videos.iterator();
                        while (it.hasNext()) {
                            ((ImageModel) it.next()).selected = true;
                        }
                        this.selectedCount = this.videos.size();
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllText.setText("Unselect");
                        setToolbarTitle(this.selectedCount + "/" + this.videos.size());
                    }
                    // One full refresh redraws every tick after the bulk change.
                    this.adapter.notifyDataSetChanged();
                } else {
                    showToast("There is no audios");
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_images_activity);

        videoRecycler = (RecyclerView) findViewById(R.id.rvVideos);
        toolbar = findViewById(R.id.toolbar);
        hideSelectedButton = (LinearLayout) findViewById(R.id.llHideSelectedPhoto);
        selectForHideButton = (LinearLayout) findViewById(R.id.llSelectForHide);
        audioLayout = (RelativeLayout) findViewById(R.id.rlAudioLayout);
        bottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
        selectAllIcon =  (ImageView) findViewById(R.id.ivall);
        selectAllText = (TextView) findViewById(R.id.tvall);

        hideSelectedButton.setOnClickListener(this);
        selectForHideButton.setOnClickListener(this);
        setToolbar(toolbar);

        app = PreferenceHelper.getInstance(this);

        videoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // getExtras() must be non-null here, so this screen must always be started with the
        // "VideoFolderActivity" extra, as FolderAdapter does.
        folderPath = getIntent().getExtras().getString("VideoFolderActivity");
        // The raw path serves as a provisional title until onPostExecute replaces it with the
        // folder name.
        setToolbarTitle(folderPath);

        // Load
        new LoadVideosTask().execute();

        selectedCount = 0;
        getDelegate().invalidateOptionsMenu();

        // Quick View
        if (app.getBoolean("quick_video", true)) {
            // The quick_video flag defaults to true and is set to false on the first visit, so it
            // reads true only once.
            app.putBoolean("quick_video", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);
        MenuItem itemDone = menu.findItem(R.id.item_hide_image_done);
        // The done item is hidden and the info item shown; the info item opens the long-press
        // preview hint.
        itemDone.setVisible(false);
        MenuItem itemPreview = menu.findItem(R.id.item_hide_image_info);
        itemPreview.setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_hide_image_done) {
            // The done item is hidden on this screen
        } else if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else if (item.getItemId() == R.id.item_hide_image_info) {
            // Explains the long press that VideoListAdapter binds to open DemoVideoView; both
            // buttons only close the dialog.
            final InfoDialog dialog = new InfoDialog(this);
            dialog.show();
            dialog.setTitleText("Video Preview");
            dialog.setMessageTextPlain("If you want to see quick video preview, then long press on video file.");
            dialog.setOkText("Got It");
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
        // Each branch still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs once from onCreate; videos is created only when it is null, so the task fills it by
     * appending.
     */
    final class LoadVideosTask extends AsyncTask {

        private LoadVideosTask() {

        }

        @Override
        protected final Object doInBackground(Object[] params) {

            File parentFolder = new File(folderPath);
            // folderName comes from the path's last segment, even when the path is not a
            // directory.
            folderName = parentFolder.getName();
            // When the path is not a directory nothing is listed, videos stays empty and no
            // adapter is attached.
            if (parentFolder.isDirectory()) {
                files = parentFolder.listFiles();
                // Uses the same reverse walk, 1 KiB minimum and suffix list as
                // VideoFolderActivity.scanFolder; for example, a 500-byte clip.mp4 is left out.
                for (int i = files.length - 1; i >= 0; i = i - 1) {
                    String fullpath = String.valueOf(files[i].getAbsoluteFile());
                    if (((int) (files[i].length() / 1024)) != 0 && (fullpath.endsWith("3gp") || fullpath.endsWith("3GP") || fullpath.endsWith("flv") || fullpath.endsWith("FLV") ||
                            fullpath.endsWith("mov") || fullpath.endsWith("MOV") || fullpath.endsWith("mpeg") || fullpath.endsWith("MPEG") || fullpath.endsWith("mp4") ||
                            fullpath.endsWith("MP4") || fullpath.endsWith("mkv") || fullpath.endsWith("MKV") || fullpath.endsWith("webm") || fullpath.endsWith("WEBM") ||
                            fullpath.endsWith("avi") || fullpath.endsWith("AVI"))) {
                        // The id is 0L for every entry, and the adapter loads thumbnails and
                        // previews from the absolute path.
                        ImageModel imageModel = new ImageModel(0L, files[i].getName(), files[i].getAbsolutePath());
                        videos.add(imageModel);
                    }
                }
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute((Void) obj);
            // The toolbar is a view, so it is set here on the main thread.
            setToolbarTitle(folderName);

            // The adapter and spacing decoration are attached only when videos were found, so an
            // empty folder shows a bare grid.
            if (videos.size() > 0) {
                videoRecycler.setLayoutManager(new GridLayoutManager(VideoListActivity.this, 3));
                adapter = new VideoListAdapter(VideoListActivity.this, videos);
                videoRecycler.addItemDecoration(new GridSpacingItemDecoration(10));
                videoRecycler.setAdapter(adapter);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (videos == null) {
                videos = new ArrayList<ImageModel>();
            }
        }
    }
}
