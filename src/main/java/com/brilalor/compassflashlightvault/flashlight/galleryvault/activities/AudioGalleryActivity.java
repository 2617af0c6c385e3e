/*
 * Builds a folder-grouped list of the device's audio files from the media store, lets the user
 * open one folder and select entries by tap or select-all, then copies the chosen files into the
 * vault audio directory on a background task. loadAudios fills the static folders list in
 * onCreate, and FolderAdapter shows it. A folder tap copies that group's items into audios, the
 * list AudioAdapter wraps. Selection lives in the ImageModel.selected flags plus the selectedCount
 * counter, which the row taps, the select-all button, back handling and the hide button all read
 * and reset. Hiding asks for confirmation, runs HideAudioTask behind a progress dialog, then opens
 * HiddenAudioActivity and finishes.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.app.ProgressDialog;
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
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.AudioPreviewDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GalleryGroup;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.UniformSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists the device's audio files grouped by folder and lets the user
 * select audios to hide in the vault.
 */
public class AudioGalleryActivity extends MainActivity implements View.OnClickListener {

    /**
     * Toolbar title while the folder list is visible; back restores it when leaving a folder.
     */
    final String audiosTitle = "Audios";
    /**
     * Items of the currently open folder. AudioAdapter holds this same list object, so folder taps
     * clear and refill it in place rather than replace it. Its elements are the same ImageModel
     * objects as in the open group, so a selected flag set through this list is seen through
     * folders too.
     */
    ArrayList<ImageModel> audios;
    TextView emptyView;
    /**
     * Title of the open folder, shown in the toolbar whenever nothing is selected.
     */
    String folderName;
    /**
     * Built by the hide button from the open group's selected items and handed to HideAudioTask.
     */
    ArrayList<ImageModel> selectedAudios;
    LinearLayoutManager horizontalLayout;
    AudioAdapter audioAdapter;
    private ProgressDialog hidingDialog;
    private InterstitialAd interstitialAd;
    RelativeLayout coverLayout, previewLayout;
    LinearLayout bottomMenu, hideButton, selectAllButton;
    ImageView selectAllIcon;
    TextView selectAllText;
    Toolbar toolbar;
    EmptyRecyclerView folderList;
    EmptyRecyclerView audioList;
    FolderAdapter folderAdapter;
    public Context appContext;
    /**
     * Static, so it outlives a single activity instance; loadAudios clears it before refilling.
     * Each group's subtitle holds its parent directory path, which serves as the grouping key.
     */
    public static ArrayList<GalleryGroup> folders = new ArrayList<>();
    /**
     * Index into folders of the open group; the hide button and back handling read and clear
     * selected flags through it rather than through audios.
     */
    static int currentFolderIndex;
    PreferenceHelper prefs;
    AudioPreviewDialog previewDialog;
    ArrayList<String> audioPaths;
    /**
     * Scratch flag written by the group search in loadAudios and read right after that search.
     */
    boolean folderMatched;

    /* inFolderView is TRUE when user is inside an album folder */
    boolean inFolderView;
    /**
     * Count of selected items in the open folder. Row taps clamp it to 0..items.size(), and its
     * value decides what back and the hide button do.
     */
    int selectedCount = 0;

    /**
     * Queries path and id of each external audio entry, newest first by DATE_ADDED, and groups the
     * rows by parent directory. For each row, folders is searched linearly for a group whose
     * subtitle equals the path up to its last slash: a hit appends the item, a miss adds a new
     * group titled with the directory name. For example /music/a.mp3 and /music/b.mp3 land in one
     * group titled music, while /ring/c.mp3 starts a second group. Groups keep the order in which
     * their first file appeared.
     */
    private void loadAudios() {
        // Clearing first keeps a repeated call from duplicating groups in the static list.
        folders.clear();

        int pathColumnIndex;
        final String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor mediaCursor = this.getApplicationContext().getContentResolver().query(uri, projection, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // getColumnIndexOrThrow throws if DATA is absent, instead of returning -1 as
        // getColumnIndex would.
        pathColumnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        Log.i("CURSUR_COUNT", mediaCursor.getCount() + " ");
        int folderNO = 0;
        while (mediaCursor.moveToNext()) {
            String FilePathStr = mediaCursor.getString(pathColumnIndex);
            Long imageId = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String fileNameStr = new File(FilePathStr).getName();
            String folderPathStr = new File(FilePathStr).getParentFile().getAbsolutePath();
            String folderNameStr = new File(FilePathStr).getParentFile().getName();
            try {
                // throws for paths without an extension, so such files are skipped
                String filename_extension = FilePathStr.substring(FilePathStr.lastIndexOf("."));
                int pos = 0;

                // Each miss sets folderMatched false and the first hit breaks out with it true, so
                // once folders is non-empty the flag tells whether the directory already has a
                // group, and folderNO points at that group.
                for (pos = 0; pos < folders.size(); pos++) {
                    if (folders.get(pos).subtitle.equals(FilePathStr.substring(0, FilePathStr.lastIndexOf("/")))) {
                        folderMatched = true;
                        folderNO = pos;
                        break;
                    }
                    folderMatched = false;
                }
                // A hit copies the group's items into a new list, appends the row and swaps the
                // list in, so items within a group stay in cursor order, newest first.
                if (folderMatched) {
                    ArrayList<ImageModel> items = new ArrayList<>();
                    items.addAll(folders.get(folderNO).items);
                    items.add(new ImageModel(imageId, fileNameStr, FilePathStr));
                    folders.get(folderNO).items = items;
                } else {
                    ArrayList<ImageModel> items = new ArrayList<>();
                    items.add(new ImageModel(imageId, fileNameStr, FilePathStr));
                    GalleryGroup group = new GalleryGroup();
                    group.title = folderNameStr;
                    group.items = items;
                    group.subtitle = folderPathStr;
                    folders.add(group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaCursor.close();
    }

    final class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
        ArrayList<ImageModel> items;

        AudioAdapter(ArrayList<ImageModel> items) {
            super();
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(AudioViewHolder holder, final int position) {

            // Only the text after the last slash is shown, e.g. /music/a.mp3 displays as a.mp3.
            String path = items.get(position).path;
            path = path.substring(path.lastIndexOf("/") + 1);
            holder.nameText.setText(path);
            // The second text shows the file size as formatted by FileVault, not an item count.
            holder.countText.setText(FileVault.formatSize(items.get(position).path));


            // Both branches set a background, because a recycled holder may still carry the
            // overlay from the position it showed before.
            if (items.get(position).selected) {
                holder.rootLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(AudioGalleryActivity.this, R.color.rOverlay));
            } else {
                holder.rootLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(AudioGalleryActivity.this, R.drawable.ripple));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The counter is changed before the flag flips, so it reads the old state. The
                    // clamps keep it within 0..items.size() even if counter and flags disagree.
                    if (items.get(position).selected) {
                        selectedCount--;

                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                    } else {
                        selectedCount++;

                        if (selectedCount > items.size()) {
                            selectedCount = items.size();
                        }
                    }
                    items.get(position).selected = !items.get(position).selected;
                    // Every row is rebound to refresh backgrounds, and the menu is rebuilt.
                    AudioGalleryActivity.this.invalidateOptionsMenu();
                    notifyDataSetChanged();

                    // While any item is selected the title reads like 2/5 (two of five); at zero
                    // it falls back to the folder name.
                    if (selectedCount > 0) {
                        setToolbarTitle(selectedCount + "/" + items.size());
                    } else
                        setToolbarTitle(new File(folderName).getName());

                    // With every item selected the button offers Unselect All, otherwise Select
                    // All; e.g. tapping the fifth of five items switches it to Unselect All.
                    if (selectedCount == items.size()) {
                        showUnselectAll();
                    } else {
                        showSelectAll();
                    }

                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog is shown before playback of the tapped file starts in it.
                    previewDialog.show();
                    previewDialog.play(items.get(position).path);
                    return true;
                }
            });
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_raw, null);
            return new AudioViewHolder(view);
        }

        /**
         * ViewHolder class
         */
        final class AudioViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, countText;
            ImageView iconView;
            RelativeLayout rootLayout;

            public AudioViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.tvAudioFolderName);
                countText = itemView.findViewById(R.id.tvAudioCount);
                iconView = itemView.findViewById(R.id.ivAudio);
                rootLayout = itemView.findViewById(R.id.rlrawmain);
            }
        }

    }

    /**
     * Lists the groups in the static folders list by title; a tap opens that group in the item
     * list behind the cover layout.
     */
    final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {


        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, final int position) {
            folders.get(position);

            // The row layout is shared with audio rows, so its count text is hidden for folders.
            holder.audioCountText.setVisibility(View.GONE);

            holder.folderNameText.setText(folders.get(position).title);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes quick_image as false whenever it reads as true on a folder tap.
                    if (prefs.getBoolean("quick_image", true)) {
                        prefs.putBoolean("quick_image", false);
                    }
                    // With this set, the invalidated menu shows the info item explaining
                    // long-press preview.
                    inFolderView = true;

                    invalidateOptionsMenu();

                    // The count restarts at zero for the newly opened folder.
                    selectedCount = 0;

                    // Remembered so the hide button and back act on this group's items.
                    currentFolderIndex = position;
                    setToolbarTitle(folders.get(position).title);
                    folderName = folders.get(position).title;
                    folderList.setVisibility(View.GONE);
                    coverLayout.setVisibility(View.VISIBLE);
                    // audios is refilled in place, not reassigned, because audioAdapter holds the
                    // same list object.
                    audioList.removeAllViews();
                    audioList.invalidate();
                    audios.clear();
                    audios.addAll(folders.get(position).items);
                    audioAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_folder_raw, null);
            return new FolderViewHolder(view);
        }

        final class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView folderNameText, audioCountText;

            FolderViewHolder(View itemView) {
                super(itemView);

                folderNameText = itemView.findViewById(R.id.tvAudioFolderName);
                audioCountText = itemView.findViewById(R.id.tvAudioCount);
            }
        }
    }

    /**
     * Sets the select-all button's icon and label to the select state.
     */
    final void showSelectAll() {
        Glide.with(this).load(R.drawable.ic_select_all).into(selectAllIcon);
        selectAllText.setText("Select All");
    }

    /**
     * Sets the select-all button's icon and label to the unselect state.
     */
    final void showUnselectAll() {
        Glide.with(this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
        selectAllText.setText("Unselect All");
    }

    /**
     * Refreshes the options menu, the toolbar title and the select-all button.
     */
    private void updateSelectState() {

        invalidateOptionsMenu();

        setToolbarTitle(folderName);

        // An empty open folder shows Unselect All and a non-empty one Select All, while the title
        // falls back to the folder name.
        if (audios.size() == 0) {
            showUnselectAll();
        } else {
            showSelectAll();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);

        // The done item is hidden in every state; the info item appears only inside a folder,
        // driven by inFolderView.
        MenuItem doneItem = menu.findItem(R.id.item_hide_image_done);
        doneItem.setVisible(false);

        if (inFolderView) {
            MenuItem infoItem = menu.findItem(R.id.item_hide_image_info);
            infoItem.setVisible(true);
        } else {
            MenuItem infoItem = menu.findItem(R.id.item_hide_image_info);
            infoItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow reuses the stepwise back handling, and the event still goes on to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.item_hide_image_done) {
            // the done item is never shown, nothing to do here
        } else if (id == R.id.item_hide_image_info) {
            // The info dialog offers only an OK button; both callbacks just dismiss it.
            final InfoDialog dialog = new InfoDialog(this);
            dialog.show();

            dialog.setTitleText("Audio Preview");

            dialog.setMessageTextPlain("Long Press on audio for preview, you can play before hide it.");

            dialog.setOkText("Got It");
            dialog.hideCancelButton();

            dialog.listener = new InfoDialog.ButtonListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            };
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null-guarded, since destroy is only possible on an ad that was created.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {


        // Back unwinds one level per press: first a visible preview layout, then any selection in
        // the open folder, then the folder view back to the folder list, and last the whole screen
        // by opening HiddenAudioActivity.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
            previewLayout.removeAllViews();
        } else {
            if (selectedCount != 0) {

                // Flags are cleared on the group's objects, which are the same objects audios
                // holds, so the rebound rows show as unselected.
                for (ImageModel photo : folders.get(currentFolderIndex).items) {
                    photo.selected = false;
                }

                selectedCount = 0;
                updateSelectState();
                audioAdapter.notifyDataSetChanged();
                showSelectAll();
            } else if (selectedCount == 0 && coverLayout.getVisibility() == View.VISIBLE) {
                updateSelectState();
                coverLayout.setVisibility(View.GONE);
                setToolbarTitle(audiosTitle);
                folderList.setVisibility(View.VISIBLE);
                inFolderView = false;
                invalidateOptionsMenu();
                showSelectAll();
            } else {
                // Called before each switch to HiddenAudioActivity in this class, both here and
                // after hiding.
                ExitActivity.markInternalNavigation();

                Intent intent = new Intent(getApplicationContext(), HiddenAudioActivity.class);
                // CLEAR_TOP makes an existing HiddenAudioActivity in the task the target, removing
                // activities above it, and this picker then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        prefs = PreferenceHelper.getInstance(this);

        previewDialog = new AudioPreviewDialog(this);
        audios = new ArrayList<>();
        // audios starts empty and stays empty until a folder is tapped.
        audios.clear();

        emptyView = findViewById(R.id.empView);

        toolbar = findViewById(R.id.toolbarImageSelection);

        folderList = findViewById(R.id.rvFolders);
        audioList = findViewById(R.id.rvFolderImages);

        previewLayout = findViewById(R.id.preview_helper);
        coverLayout = findViewById(R.id.rlImageCover);

        bottomMenu = findViewById(R.id.llBottomMenu);
        hideButton = findViewById(R.id.llHideSelectedPhoto);
        selectAllButton = findViewById(R.id.llSelectForHide);
        selectAllIcon = findViewById(R.id.ivall);
        selectAllText = findViewById(R.id.tvall);


        hideButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        emptyView.setText("No Audio Found");

        // The empty view is bound to the folder list, so "No Audio Found" shows when loadAudios
        // produced no groups.
        folderList.setEmptyView(emptyView);

        setToolbar(toolbar);
        setToolbarTitle(audiosTitle);
        audioPaths = new ArrayList<>();

        appContext = this.getApplicationContext();
        horizontalLayout = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // Groups must be loaded before folderAdapter is attached so the first layout already has
        // them to show.
        loadAudios();

        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new FolderAdapter();
        folderList.setAdapter(folderAdapter);


        audioList.setHasFixedSize(true);
        audioList.setLayoutManager(new LinearLayoutManager(this));
        audioList.addItemDecoration(new UniformSpacingItemDecoration(6));
        // The adapter wraps the audios field itself; later folder taps rely on this same list
        // object.
        audioAdapter = new AudioAdapter(audios);
        audioList.setAdapter(audioAdapter);

        AdView googleAdView = findViewById(R.id.photo);
        GoogleAdManager.loadBanner(googleAdView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHideSelectedPhoto:

                // Selected items are taken from the open group through currentFolderIndex, and the
                // copy only starts after the user confirms.
                if (selectedCount > 0) {

                    selectedAudios = new ArrayList<>();

                    try {
                        selectedAudios.clear();
                    } catch (Throwable t) {
                    }

                    for (ImageModel photo : folders.get(currentFolderIndex).items) {
                        if (photo.selected) {
                            selectedAudios.add(photo);
                        }
                    }

                    final InfoDialog dialog = new InfoDialog(this);
                    dialog.show();

                    dialog.setTitleText("Hide Audio");

                    dialog.setMessageTextPlain("Do you want to hide selected audios ?");

                    dialog.setOkText("Hide");

                    dialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public void onOk() {
                            // The count resets before the task starts; the task itself leaves this
                            // screen when done.
                            selectedCount = 0;
                            new HideAudioTask(selectedAudios).execute();
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    };
                } else {
                    showToast("No audio selected");
                }

                break;

            case R.id.llSelectForHide:

                if (audios.size() > 0) {
                    // Select-all toggles. With all already selected, e.g. 5 of 5, every flag is
                    // cleared and the title reverts to the folder name. Otherwise, e.g. 3 of 5,
                    // all are selected, the count becomes 5 and the title reads 5/5.
                    if (selectedCount >= audios.size()) {
                        for (ImageModel photo : audios) {
                            photo.selected = false;
                        }
                        selectedCount = 0;
                        setToolbarTitle(folderName);
                        Glide.with(this)
                                .load(R.drawable.ic_select_all)
                                .into(selectAllIcon);
                        selectAllText.setText("Select All");
                    } else {
                        for (ImageModel photo : audios) {
                            photo.selected = true;
                        }
                        selectedCount = audios.size();

                        Glide.with(this)
                                .load(R.drawable.ic_deselect_all)
                                .into(selectAllIcon);
                        selectAllText.setText("Unselect All");

                        setToolbarTitle(selectedCount + "/" + audios.size());
                    }

                    audioAdapter.notifyDataSetChanged();
                } else {
                    showToast("There is no audios");
                }

                break;
        }
    }

    /**
     * Copies each selected file into the vault audio directory on a worker thread, reports
     * progress to a horizontal ProgressDialog, and removes the original's media store row once a
     * copy completes. It is a raw AsyncTask whose progress values are String arrays holding one
     * number.
     */
    final class HideAudioTask extends AsyncTask {

        int totalCount;
        private ArrayList<ImageModel> selectedItems;

        public HideAudioTask(ArrayList<ImageModel> list) {
            selectedItems = list;
            totalCount = selectedItems.size();
        }

        /**
         * Items are processed in order. A failure on one file is logged and the loop goes on with
         * the next, so some files may be hidden while others are not, and the return value is null
         * in every case.
         */
        private String hideAudios() {
            int savedTotalCount = totalCount;
            for (int i = 0; i < totalCount; i++) {
                String selectedPath = selectedItems.get(i).path;
                // The vault directory is looked up per item and created on demand just before the
                // copy.
                String audioFolderDir = VaultFolders.getAudioDir().getAbsolutePath();
                String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                String filepath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);
                // The destination keeps the original file name with VaultFolders.hiddenFolderName
                // appended, e.g. "<audioDir>/a.mp3" followed by that suffix; a name already in the
                // vault gets a "[n]" prefix, as unhide does, so no hidden copy is overwritten.
                String destinationPath = FileVault.nextFreeFile(audioFolderDir, fileName + VaultFolders.hiddenFolderName, fileName + VaultFolders.hiddenFolderName).getPath();

                try {
                    File f = new File(audioFolderDir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    InputStream in;
                    OutputStream out;
                    // The source length is read before copying and is the denominator for the
                    // single-file percent.
                    long totalBytes = new File(selectedItems.get(i).path).length();
                    long bytesWritten = 0;
                    in = new FileInputStream(filepath + fileName);
                    out = new FileOutputStream(destinationPath);
                    // The copy runs in 1 KiB chunks, with progress published before each chunk is
                    // written.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        long newBytesWritten = bytesWritten + len;
                        int percent;
                        try {
                            // The percent counts the bytes including this chunk, e.g. 2048 of a
                            // 4096-byte file gives 50.
                            percent = (int) ((newBytesWritten * 100) / totalBytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        try {
                            // With one file the bar moves by percent; with several it moves by
                            // file index, so for three files it shows 0, 1 and 2 against a max of
                            // 3.
                            if (totalCount == 1) {
                                // A String[] passed to the Object varargs becomes the varargs
                                // array itself, which is why onProgressUpdate can cast values to
                                // String[].
                                publishProgress(new String[]{percent + ""});
                            } else {
                                publishProgress(new String[]{i + ""});
                            }
                            out.write(buf, 0, len);
                            bytesWritten = newBytesWritten;
                        } catch (Exception e) {
                            // A chunk that fails to write, e.g. on a full storage, fails the whole
                            // copy: the partial copy goes and the original keeps its entry.
                            out.close();
                            in.close();
                            new File(destinationPath).delete();
                            throw e;
                        }
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // The scan registers the new vault file with the media store; the completion
                    // callback does nothing.
                    MediaScannerConnection.scanFile(AudioGalleryActivity.this,
                            new String[]{destinationPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    // The original's media store row is deleted only after its copy finished,
                    // matching DATA on the canonical path first.
                    File file = new File(filepath + fileName);
                    try {
                        String canonicalPath;
                        try {
                            canonicalPath = file.getCanonicalPath();
                        } catch (Exception e) {
                            canonicalPath = file.getAbsolutePath();
                        }
                        try {
                            Uri uri = MediaStore.Files.getContentUri("external");
                            int result = getContentResolver().delete(uri,
                                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath}
                            );
                            // If no row matched, the absolute path is tried as well when it
                            // differs from the canonical one, e.g. when a directory in the path is
                            // a symbolic link.
                            if (result == 0) {
                                String absolutePath = file.getAbsolutePath();
                                if (!absolutePath.equals(canonicalPath)) {
                                    getContentResolver().delete(uri,
                                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()}
                                    );
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    totalCount = savedTotalCount;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hidingDialog = new ProgressDialog(AudioGalleryActivity.this);
            hidingDialog.setIndeterminate(false);
            hidingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            hidingDialog.setCancelable(false);
            hidingDialog.setTitle("Hide Audio");
            hidingDialog.setMessage("Hiding Audio. Please wait...");
            // With one item the max is 100 because progress is a percent; otherwise it is the item
            // count, matching the index-based progress.
            if (selectedItems.size() == 1) {
                hidingDialog.setMax(100);
            } else {
                hidingDialog.setMax(totalCount);
            }
            hidingDialog.show();

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Runs on the UI thread with the String[] built in hideAudios; its first element is
            // the new bar position.
            int index = Integer.parseInt(((String[]) values)[0]);
            super.onProgressUpdate((String[]) values);
            hidingDialog.setProgress(index);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return hideAudios();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            hidingDialog.dismiss();

            // The list built by the hide button is emptied before this picker hands over to
            // HiddenAudioActivity and finishes.
            selectedItems.clear();
            selectedItems.clear();
            for (ImageModel photo : selectedItems) {
                photo.selected = false;
            }

            ExitActivity.markInternalNavigation();
            Intent intent = new Intent(AudioGalleryActivity.this, HiddenAudioActivity.class);
            // CLEAR_TOP, as back does, so the list this picker was opened from is not left below.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }


    }

}
