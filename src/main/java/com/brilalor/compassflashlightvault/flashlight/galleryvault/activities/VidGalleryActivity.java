/*
 * Lists the device's videos from MediaStore, grouped by the directory that holds them, lets the
 * user pick videos inside one folder, and copies the picked ones into the vault video directory
 * before deleting their MediaStore rows. onCreate calls loadVideos to fill the static videoFolders
 * list, which FolderAdapter shows; tapping a folder copies that folder's items into videoItems,
 * the list VideoAdapter holds by reference. selectedCount and each item's selected flag hold the
 * selection, and they are read and written by the adapters, the select-all button, updateSelection
 * and onBackPressed. Confirming the hide dialog runs HideVideosTask, which shows a progress
 * dialog, copies files in the background, then opens HidePhotoVideoActivity and finishes.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GalleryGroup;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GridSpacingItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles clicks for the two bottom-menu buttons itself, dispatching on view id in onClick.
 */
public class VidGalleryActivity extends MainActivity implements View.OnClickListener {

    /**
     * Static, so it outlives one instance, but loadVideos clears and rebuilds it; selectedFolder
     * and FolderAdapter positions index into it.
     */
    public static ArrayList<GalleryGroup> videoFolders = new ArrayList<>();
    /**
     * Index into videoFolders of the folder whose grid is open; the hide button and onBackPressed
     * read that folder's items through it.
     */
    static int selectedFolder = 0;
    public Context context;
    /**
     * Holds the same ImageModel objects as the open folder in videoFolders, because addAll copies
     * references, so a selected flag changed here is also seen through videoFolders.
     */
    ArrayList<ImageModel> videoItems;
    /**
     * Number of selected items in the open folder; the grid's click handler clamps it to between 0
     * and the item count.
     */
    public int selectedCount = 0;
    RelativeLayout previewHelperLayout;
    LinearLayout hideSelectedButton;
    ArrayList<ImageModel> selectedItems;
    ArrayList<String> paths;
    Toolbar toolbar;
    /**
     * Scratch result of the folder search in loadVideos, telling whether the current row's
     * directory already has a group.
     */
    boolean folderFound;
    EmptyRecyclerView folderList;
    EmptyRecyclerView videoList;
    FolderAdapter folderAdapter;
    VideoAdapter videoAdapter;
    RelativeLayout rlFolderCover;
    /**
     * True while a folder's video grid is open; onCreateOptionsMenu uses it to show or hide the
     * info item.
     */
    boolean hasInfoMenu;
    LinearLayoutManager layoutManager;
    /**
     * Folder title restored in the toolbar once nothing is selected.
     */
    String folderTitle;
    LinearLayout llSelectForHide;
    LinearLayout llBottomMenu;
    ImageView ivall;
    TextView tvall;
    PreferenceHelper preferences;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;

    /**
     * Groups videos by the directory part of their DATA path: the group's subtitle is the
     * directory and its title is the bucket name. For /storage/emulated/0/DCIM/Camera/a.mp4 the
     * subtitle is /storage/emulated/0/DCIM/Camera. Rows come newest first, so groups appear in
     * order of their newest video and items inside a group stay newest first.
     */
    private void loadVideos() {
        videoFolders.clear();
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        final String[] columns = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int bucket_column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int folderIndex = 0;

        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);
            // The id column index is looked up again for each row, unlike the two indexes above.
            Long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String bucket = cursor.getString(bucket_column);

            try {
                // throws for paths without an extension, so such files are skipped
                path.substring(path.lastIndexOf("."));
                // Linear search by directory; each row costs one comparison per group found so
                // far.
                for (int j = 0; j < videoFolders.size(); j++) {
                    if (videoFolders.get(j).subtitle.equals(path.substring(0, path.lastIndexOf("/")))) {
                        folderFound = true;
                        folderIndex = j;
                        break;
                    } else {
                        folderFound = false;
                    }
                }

                // The group's list is copied, extended with the new item and swapped back in, so
                // the new video lands at the end after the newer ones.
                if (folderFound) {
                    ArrayList<ImageModel> imagesInFolder = new ArrayList<>();
                    imagesInFolder.addAll(videoFolders.get(folderIndex).items);
                    imagesInFolder.add(new ImageModel(id, bucket, path));
                    videoFolders.get(folderIndex).items = imagesInFolder;
                } else {
                    ArrayList<ImageModel> list = new ArrayList<>();
                    list.add(new ImageModel(id, bucket, path));
                    GalleryGroup folder = new GalleryGroup();
                    folder.title = cursor.getString(bucket_column);
                    folder.items = list;
                    folder.subtitle = path.substring(0, path.lastIndexOf("/"));
                    videoFolders.add(folder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed after the loop, once every row has been read.
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHideSelectedPhoto:

                // Collects the selected items from the open folder, which are the same objects
                // that videoItems shows.
                if (selectedCount > 0) {
                    selectedItems = new ArrayList<>();
                    for (ImageModel itemInFolder : videoFolders.get(selectedFolder).items) {
                        if (itemInFolder.selected) {
                            selectedItems.add(itemInFolder);
                        }
                    }

                    // The dialog is shown before its texts and listener are set; the listener is
                    // only read when a button is pressed.
                    final InfoDialog customDialog = new InfoDialog(this);
                    customDialog.show();
                    customDialog.setTitleText("Hide Video");
                    customDialog.setMessageTextPlain("Do you want to hide selected video ?");
                    customDialog.setOkText("Hide");
                    customDialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public void onOk() {
                            // Reset before the task starts so the count no longer reflects the
                            // items being hidden.
                            selectedCount = 0;
                            // The argument array is empty and doInBackground does not read it; the
                            // task works from the list given to its constructor.
                            new HideVideosTask(selectedItems).execute(new String[0]);
                            customDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            customDialog.dismiss();
                        }
                    };

                } else {
                    showToast("No videos selected");
                }
                return;
            // Toggles the whole open folder: when the count reaches the item count, all are
            // cleared, otherwise all are selected.
            case R.id.llSelectForHide:
                if (videoItems.size() > 0) {
                    // Example: with 5 videos and selectedCount 5, every flag is cleared and the
                    // title goes back to the folder title; with 3 of 5 selected, all 5 become
                    // selected and the title reads "5/5".
                    if (selectedCount >= videoItems.size()) {
                        for (ImageModel itemInFolder : videoItems) {
                            itemInFolder.selected = false;
                        }
                        selectedCount = 0;
                        setToolbarTitle(folderTitle);
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(ivall);
                        tvall.setText("Select All");
                    } else {
                        for (ImageModel itemInFolder : videoItems) {
                            itemInFolder.selected = true;
                        }
                        selectedCount = videoItems.size();
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(ivall);
                        tvall.setText("Unselect All");
                        setToolbarTitle(selectedCount + "/" + videoItems.size());
                    }
                    // Rebinds every cell, since every item's flag may have changed.
                    videoAdapter.notifyDataSetChanged();
                } else {
                    showToast("There is no audios");
                }
                return;
            default:
        }
    }

    /**
     * Finds the views, fills videoFolders, then attaches the adapters; loadVideos must run before
     * FolderAdapter is attached so the first layout sees the filled list.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.select_video);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        preferences = PreferenceHelper.getInstance(this);
        // videoItems starts empty and is only filled when a folder is tapped, so the grid shows
        // nothing until then.
        this.videoItems = new ArrayList<>();
        this.videoItems.clear();
        this.toolbar = findViewById(R.id.toolbarImageSelection);
        this.folderList = findViewById(R.id.rvFolders);
        this.videoList = findViewById(R.id.rvFolderImages);
        this.previewHelperLayout = findViewById(R.id.preview_helper);
        this.rlFolderCover = findViewById(R.id.rlImageCover);
        this.llBottomMenu = findViewById(R.id.llBottomMenu);
        this.hideSelectedButton = findViewById(R.id.llHideSelectedPhoto);
        this.llSelectForHide = findViewById(R.id.llSelectForHide);
        this.ivall = findViewById(R.id.ivall);
        this.tvall = findViewById(R.id.tvall);

        this.hideSelectedButton.setOnClickListener(this);
        this.llSelectForHide.setOnClickListener(this);
        TextView emptyView = findViewById(R.id.empView);
        emptyView.setText("No Videos Found");
        folderList.setEmptyView(emptyView);
        setToolbar(toolbar);
        setToolbarTitle("Videos");

        paths = new ArrayList<>();
        context = getApplicationContext();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // Runs the MediaStore query on the main thread during creation.
        loadVideos();

        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new FolderAdapter();
        folderList.setAdapter(folderAdapter);

        videoList.setHasFixedSize(true);
        // Three-column grid with 6 spacing applied between the cells.
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        videoList.addItemDecoration(new GridSpacingItemDecoration(6));
        // The adapter keeps a reference to videoItems, so opening another folder only refills that
        // list in place and never needs a new adapter.
        videoAdapter = new VideoAdapter(videoItems);
        videoList.setAdapter(videoAdapter);

        AdView googleBanner = findViewById(R.id.videoA);
        // The ad manager is initialized before the banner is loaded.
        GoogleAdManager.initialize();
        GoogleAdManager.loadBanner(googleBanner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);
        menu.findItem(R.id.item_hide_image_done).setVisible(false);

        if (hasInfoMenu) {
            menu.findItem(R.id.item_hide_image_info).setVisible(true);
        } else {
            menu.findItem(R.id.item_hide_image_info).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar home arrow goes through onBackPressed, so it follows the same step-by-step
        // back rules as the system back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.item_hide_image_done) {
        } else if (id == R.id.item_hide_image_info) {
            // One-button info dialog explaining long-press preview; its cancel button is hidden
            // and both callbacks just dismiss it.
            final InfoDialog customDialog = new InfoDialog(this);
            customDialog.show();
            customDialog.setTitleText("Video Preview");
            customDialog.setMessageTextPlain("Long Press on video for preview, you can play before hide it.");
            customDialog.setOkText("Got It");
            customDialog.hideCancelButton();
            customDialog.listener = new InfoDialog.ButtonListener() {
                @Override
                public void onOk() {
                    customDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    customDialog.dismiss();
                }
            };

        }
        // Every item, handled or not, is passed on to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * One row per entry of the static videoFolders list, read directly rather than through a copy.
     */
    final class FolderAdapter extends RecyclerView.Adapter {

        FolderAdapter() {
        }

        @Override
        public final int getItemCount() {
            return videoFolders.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the layout's root layout params are not applied
            // against the list.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_folder_raw_item, null);
            return new FolderViewHolder(inflate);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            final FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            Log.i("PHtosos", videoFolders.get(i).subtitle);
            folderViewHolder.folderName.setText(videoFolders.get(i).title);
            String res = "";
            // Singular for exactly one: 1 gives "1 Video", 3 gives "3 Videos", 0 gives "0 Videos".
            if (videoFolders.get(i).items.size() == 1) {
                res = videoFolders.get(i).items.size() + " Video";
            } else {
                res = videoFolders.get(i).items.size() + " Videos";
            }
            folderViewHolder.totalCount.setText(res);
            // Opens the folder: hides the folder list, shows the grid cover and refills videoItems
            // with this folder's items.
            folderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quick_image preference is written false on the first folder tap and left
                    // alone afterwards.
                    if (preferences.getBoolean("quick_image", true)) {
                        preferences.putBoolean("quick_image", false);
                    }
                    hasInfoMenu = true;
                    VidGalleryActivity.this.getDelegate().invalidateOptionsMenu();
                    selectedCount = 0;
                    // selectedFolder must match the folder copied into videoItems below, because
                    // hiding and back-press clearing read items through it.
                    selectedFolder = i;
                    setToolbarTitle(videoFolders.get(i).title);
                    folderTitle = videoFolders.get(i).title;
                    folderList.setVisibility(View.GONE);
                    rlFolderCover.setVisibility(View.VISIBLE);
                    videoList.removeAllViews();
                    videoList.invalidate();
                    // videoItems is cleared and refilled in place so VideoAdapter, which holds
                    // this same list, shows the new folder after notifyDataSetChanged.
                    videoItems.clear();
                    videoItems.addAll(videoFolders.get(i).items);
                    videoAdapter.notifyDataSetChanged();
                }
            });
        }

        final class FolderViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            TextView folderName, totalCount;
            ImageView thumb;

            FolderViewHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.rlVideoFolderItemView);
                folderName = view.findViewById(R.id.tvVideoFolderName);
                totalCount = view.findViewById(R.id.tvTotalVideo);
                thumb = view.findViewById(R.id.ivVideoFolderThumb);
            }
        }
    }

    /**
     * Grid of the open folder's videos, backed by the list passed in, which is videoItems.
     */
    final class VideoAdapter extends RecyclerView.Adapter {
        ArrayList<ImageModel> items;

        VideoAdapter(ArrayList<ImageModel> arrayList) {
            items = arrayList;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_video_raw, null);
            return new VideoViewHolder(inflate);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Glide loads the thumbnail straight from the file path, with a placeholder until it
            // is ready.
            Glide.with(context).load(items.get(i).path).placeholder(R.drawable.ic_video_holder).into(videoViewHolder.thumb);

            // Both branches set alpha and tick, because a recycled holder may still show the state
            // of another item.
            if (items.get(i).selected) {
                videoViewHolder.thumb.setAlpha(0.2f);
                videoViewHolder.selectTick.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.thumb.setAlpha(1.0f);
                videoViewHolder.selectTick.setVisibility(View.GONE);
            }

            videoViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles one item. The count is clamped to 0..items.size(), so extra taps
                    // cannot push it out of range; for example with 4 items and a count of 4 a
                    // further select stays at 4.
                    if (items.get(i).selected) {
                        items.get(i).selected = false;
                        --selectedCount;
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                    } else {
                        items.get(i).selected = true;
                        ++selectedCount;
                        if (selectedCount > items.size()) {
                            selectedCount = items.size();
                        }
                    }
                    // updateSelection refreshes the title and select-all button; notifyItemChanged
                    // redraws only the tapped cell.
                    updateSelection(selectedCount);
                    notifyItemChanged(i);
                }
            });

            // Long press opens the preview for result with request code 202; exiting is set true
            // first and onActivityResult clears it when that code returns.
            videoViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    exiting = true;
                    // Sends the video path and its parent directory's absolute path as extras;
                    // videoItems here is the same list as items.
                    startActivityForResult(new Intent(VidGalleryActivity.this, DemoVideoView.class).putExtra("path", videoItems.get(i).path).putExtra("VideoFolderActivity", new File(videoItems.get(i).path).getParentFile().getAbsolutePath()), 202);
                    return true;
                }
            });
        }

        final class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb, selectTick;
            RelativeLayout itemLayout;

            VideoViewHolder(View view) {
                super(view);
                selectTick = view.findViewById(R.id.ivSelecttick);
                itemLayout = view.findViewById(R.id.clMainRawFolder);
                thumb = view.findViewById(R.id.sivFolderImages);
                // The duration label is hidden for every cell when the holder is created.
                view.findViewById(R.id.tvDuration).setVisibility(View.GONE);
            }
        }
    }

    private void showSelectAllIcon() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(ivall);
        tvall.setText("Select All");
    }

    private void showUnselectAllIcon() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(ivall);
        tvall.setText("Unselect All");
    }

    /**
     * Sets the title to "selected/total" while anything is selected, otherwise to the folder
     * title, and shows Unselect All only when every item is selected. Example: 2 of 5 gives "2/5"
     * with Select All; 5 of 5 gives "5/5" with Unselect All.
     */
    public final void updateSelection(int selectedCount) {
        invalidateOptionsMenu();
        setToolbarTitle(selectedCount > 0
                ? selectedCount + "/" + videoItems.size()
                : folderTitle);
        if (selectedCount == videoItems.size()) {
            showUnselectAllIcon();
        } else {
            showSelectAllIcon();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the request code used by the long-press preview.
        if (requestCode == 202) {
            exiting = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (previewHelperLayout.getVisibility() == View.VISIBLE) {
            previewHelperLayout.setVisibility(View.GONE);
            previewHelperLayout.removeAllViews();
        } else if (selectedCount != 0) {
            for (ImageModel imageModel : videoFolders.get(selectedFolder).items) {
                imageModel.selected = false;
            }
            selectedCount = 0;
            updateSelection(selectedCount);
            videoAdapter.notifyDataSetChanged();
            showSelectAllIcon();
        } else if (selectedCount == 0 && rlFolderCover.getVisibility() == View.VISIBLE) {
            updateSelection(selectedCount);
            rlFolderCover.setVisibility(View.GONE);
            setToolbarTitle("Videos");
            folderList.setVisibility(View.VISIBLE);
            hasInfoMenu = false;
            getDelegate().invalidateOptionsMenu();
            showSelectAllIcon();
        } else {
            // Leaves for HidePhotoVideoActivity with Type "Video"; CLEAR_TOP brings an existing
            // instance forward if one is in the task, and this screen finishes.
            ExitActivity.markInternalNavigation();
            Intent intent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
            intent.putExtra("Type", "Video");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Copies each selected video into the vault video directory, reports progress to the dialog,
     * and deletes the original's MediaStore row after a complete copy.
     */
    final class HideVideosTask extends AsyncTask {
        private ArrayList<ImageModel> items;
        /**
         * File count fixed at construction; the loop runs this many times.
         */
        int count;

        public HideVideosTask(ArrayList<ImageModel> arrayList) {
            items = arrayList;
            count = arrayList.size();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            // Each file is handled on its own: an exception for one file is logged and the loop
            // moves to the next.
            for (int i = 0; i < count; i++) {
                String sourcePath = items.get(i).path;
                String directoryPath = VaultFolders.getVideoDir().getAbsolutePath();
                // Splits the source path at its last slash: "/sdcard/Movies/a.mp4" gives fileName
                // "a.mp4" and parentPath "/sdcard/Movies/" with its trailing slash.
                String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
                String parentPath = sourcePath.substring(0, sourcePath.lastIndexOf("/") + 1);
                // The hidden copy keeps the original file name with VaultFolders.hiddenFolderName
                // appended; a name already in the vault gets a "[n]" prefix, as unhide does, so no
                // hidden copy is overwritten.
                String targetPath = FileVault.nextFreeFile(directoryPath, fileName + VaultFolders.hiddenFolderName, fileName + VaultFolders.hiddenFolderName).getPath();
                try {
                    // The vault directory is created on first use before any output stream opens
                    // in it.
                    File file = new File(directoryPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File sourceFile = new File(items.get(i).path);
                    // Source size, the denominator of the single-file percentage.
                    long length = sourceFile.length();
                    FileInputStream fileInputStream = new FileInputStream(parentPath + fileName);
                    FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
                    long bytesCopied = 0;
                    // Copies in 1024-byte chunks.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        long total = bytesCopied + ((long) read);
                        String[] progress = new String[1];
                        StringBuilder sb;
                        try {
                            sb = new StringBuilder();
                            // Percentage of bytes read so far; a 10240-byte file after 2048 bytes
                            // gives 20.
                            sb.append((int) ((total * 100) / length));
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        try {
                            progress[0] = sb.toString();
                            // One file reports a 0..100 percentage and several files report the
                            // current index, matching the max set in onPreExecute; with 3 files
                            // the bar moves through 0, 1 and 2 of 3.
                            if (items.size() == 1) {
                                publishProgress(new String[]{"" + (int) ((total * 100) / length)});
                            } else {
                                publishProgress(new String[]{String.valueOf(i)});
                            }
                            // bytesCopied only advances after the chunk is written, so the total
                            // counts written bytes.
                            fileOutputStream.write(buffer, 0, read);
                            bytesCopied = total;
                        } catch (Exception e) {
                            // A chunk that fails, e.g. on a full storage, fails the whole copy:
                            // the partial copy goes and the original stays where it was.
                            fileOutputStream.close();
                            fileInputStream.close();
                            new File(targetPath).delete();
                            throw e;
                        }
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    fileInputStream.close();
                    // Asks the media scanner to index the new file; the completion callback does
                    // nothing.
                    MediaScannerConnection.scanFile(VidGalleryActivity.this, new String[]{targetPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    // Runs only after the copy loop ends and both streams close; an exception
                    // during copying skips it, so the source stays in place.
                    deleteOriginalFile(parentPath + fileName);
                } catch (FileNotFoundException fileNotFoundException) {
                    fileNotFoundException.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(Object[] objArr) {
            // Values arrive as strings from publishProgress and are parsed back to an int for the
            // bar.
            String[] strArr = (String[]) objArr;
            super.onProgressUpdate(strArr);
            progressDialog.setProgress(Integer.parseInt(strArr[0]));
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            progressDialog.dismiss();
            if (items.size() >= 1) {
                items.clear();
            }
            items.clear();
            Iterator<ImageModel> it = items.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            ExitActivity.markInternalNavigation();
            Intent intent = new Intent(VidGalleryActivity.this, HidePhotoVideoActivity.class);
            intent.putExtra("Type", "Video");
            startActivity(intent);
            finish();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VidGalleryActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Hide " + "Video");
            progressDialog.setMessage("Hiding " + "Video" + ". Please wait...");
            if (items.size() == 1) {
                progressDialog.setMax(100);
            } else {
                progressDialog.setMax(count);
            }
            progressDialog.show();
        }

        /**
         * Deletes the MediaStore Files row whose _data matches the file, trying the canonical path
         * first. If that removes nothing and the absolute path differs, for example when a
         * symlinked directory resolves elsewhere, it retries with the absolute path; errors are
         * only logged.
         */
        private void deleteOriginalFile(String filePath) {
            try {
                VidGalleryActivity videoActivity = VidGalleryActivity.this;
                File file = new File(filePath);
                String path;
                try {
                    path = file.getCanonicalPath();
                } catch (Exception e) {
                    path = file.getAbsolutePath();
                }
                Uri contentUri = MediaStore.Files.getContentUri("external");
                if (videoActivity.getContentResolver().delete(contentUri, "_data=?", new String[]{path}) == 0 && !file.getAbsolutePath().equals(path)) {
                    videoActivity.getContentResolver().delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
