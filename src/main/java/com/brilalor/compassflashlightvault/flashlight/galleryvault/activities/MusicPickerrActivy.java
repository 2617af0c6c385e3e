/*
 * Lets the user pick audio files on the device and move them into the vault. On creation, a media
 * query groups audio by folder and fills the folder list. Tapping a folder queries that folder's
 * files into audioItems, which the audio adapter shares by reference, and swaps the folder list
 * for the audio list. Taps toggle each item's selected flag, and selectedCount, the toolbar title
 * and the select-all button are kept in step with it. The hide button gathers the selected items
 * and passes them to FileVault. Back first clears a selection, then closes the open folder, then
 * leaves for HiddenAudioActivity.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.AudioPreviewDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.LoadingTask;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.MediaQueries;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class MusicPickerrActivy extends MainActivity implements View.OnClickListener
{
    LinearLayout hideButton;
    EmptyRecyclerView audioList;
    EmptyRecyclerView folderList;
    LinearLayoutManager folderLayoutManager;
    /**
     * One entry per folder from the all-media query, filled in onCreate and handed to the folder
     * adapter when loading ends.
     */
    ArrayList<AudioFolder> folders;
    LinearLayout bottomMenu;
    RelativeLayout audioLayout;
    /**
     * Files of the open folder. audioAdapter holds this same list object, so it is cleared and
     * refilled in place, never replaced, and notifyDataSetChanged then shows the new contents.
     */
    ArrayList<ImageModel> audioItems;
    TextView emptyView;
    /**
     * Number of items whose selected flag is true. The row tap handler keeps it between 0 and the
     * list size, and it is reset to 0 when a folder opens or back is pressed.
     */
    int selectedCount;
    LinearLayout selectAllButton;
    ImageView selectAllIcon;
    TextView selectAllText;
    String rootTitle;
    AudioListAdapter audioAdapter;
    AudioPreviewDialog previewDialog;
    /**
     * True while a folder's audio list is shown. onCreateOptionsMenu reads it to decide whether
     * the info item shows, so each change is followed by invalidateOptionsMenu.
     */
    boolean folderOpened;
    Toolbar toolbar;
    /**
     * Snapshot of the selected items, built when the hide button is pressed and read by the
     * confirmation dialog's ok handler.
     */
    ArrayList<ImageModel> selectedFiles;
    Boolean active;
    /**
     * Directory of the open folder. It is used to query that folder's files and to restore the
     * toolbar title when the selection drops to zero.
     */
    String currentFolderPath;

    /**
     * Row data for the folder list: a display name, the file count from the query, and the path of
     * one audio file inside the folder, from which the directory is later derived.
     */
    final class AudioFolder
    {
        String name;
        int count;
        String path;

        public AudioFolder(String name, int count, String path)
        {
            this.name = name;
            this.count = count;
            this.path = path;
        }
    }
    /**
     * Binds folders to rows. A row tap loads that folder's audio files into audioItems and
     * switches the screen to the audio list.
     */
    final class AudioFolderAdapter extends RecyclerView.Adapter
    {
        ArrayList<AudioFolder> folders;

        public AudioFolderAdapter(ArrayList<AudioFolder> folders) {
            this.folders=folders;
        }

        @Override
        public final int getItemCount() {
            return folders.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FolderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_folder_raw, null));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int index) {
            FolderHolder vh = (FolderHolder) holder;
            // Picks singular or plural, so a count of 1 gives "1 Audio" and 5 gives "5 Audios".
            // The text is still set even though the view is hidden on the next line.
            String count = folders.get(index).count == 1 ? folders.get(index).count + " Audio" : folders.get(index).count + " Audios";
            vh.countView.setVisibility(View.GONE);
            vh.countView.setText(count);
            vh.nameView.setText(folders.get(index).name);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Drops the selection count from any previously opened folder before another
                    // one loads.
                    selectedCount = 0;
                    String path = folders.get(index).path;
                    // The stored path is a file, so its parent is the folder. For example,
                    // "/sdcard/Music/a.mp3" gives "/sdcard/Music", and the title later becomes
                    // "Music".
                    currentFolderPath = new File(path).getParentFile().getAbsolutePath();
                    new LoadingTask(MusicPickerrActivy.this, new LoadingTask.LoadListener() {
                        public final void onStart() {
                            try {
                                Cursor c = MediaQueries.queryFolderMedia(MusicPickerrActivy.this, currentFolderPath);
                                // Cleared first so that files from the previous folder do not
                                // remain in the shared list.
                                audioItems.clear();
                                if (c.getCount() > 0) {
                                    c.moveToFirst();
                                    do {
                                        String filePath = c.getString(c.getColumnIndex("_data"));
                                        // Keeps the leading slash, so "/sdcard/Music/a.mp3" gives
                                        // "/a.mp3". Rows show names cut from path instead.
                                        String name = filePath.substring(filePath.lastIndexOf("/"));
                                        long id = c.getLong(c.getColumnIndex("_size"));
                                        float size = (float) new File(filePath).length();
                                        new DecimalFormat().setMaximumFractionDigits(2);
                                        // Skips files whose length on disk is zero, which includes
                                        // files that no longer exist, since File.length returns 0
                                        // for them.
                                        if (!(size <= 0.0f)) {
                                            ImageModel imageModel = new ImageModel();
                                            imageModel.name = name;
                                            imageModel.path = filePath;
                                            imageModel.optionalId = id;
                                            imageModel.selected = false;
                                            audioItems.add(imageModel);
                                        }
                                    } while (c.moveToNext());
                                }
                                c.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        public final void onFinish() {
                            // Marks the folder as open, then rebuilds the menu so that the info
                            // item becomes visible.
                            folderOpened = true;
                            invalidateOptionsMenu();
                            // The "quick_audio" flag defaults to true and is switched to false the
                            // first time any folder is opened.
                            if (app.getBoolean("quick_audio", true)) {
                                app.putBoolean("quick_audio", false);
                            }
                            audioList.invalidate();
                            audioList.removeAllViews();
                            // Uses the folder's own name as the toolbar title, taken from the same
                            // file path as currentFolderPath.
                            setToolbarTitle(new File(path).getParentFile().getName());
                            audioAdapter.notifyDataSetChanged();
                            audioLayout.setVisibility(View.VISIBLE);
                            folderList.setVisibility(View.GONE);
                            // Shows the hide and select-all bar only when the folder yielded at
                            // least one playable file.
                            if (audioItems.size() > 0) {
                                bottomMenu.setVisibility(View.VISIBLE);
                            } else {
                                bottomMenu.setVisibility(View.GONE);
                            }
                        }
                    }).execute(new Void[0]);
                }
            });
        }

        public final class FolderHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView countView;

            public FolderHolder(View itemView) {
                super(itemView);
                this.nameView = (TextView) itemView.findViewById(R.id.tvAudioFolderName);
                this.countView = (TextView) itemView.findViewById(R.id.tvAudioCount);
            }
        }
    }

    /**
     * Binds audioItems to rows, showing each file's name and size and highlighting selected rows.
     * A tap toggles selection and a long tap plays a preview.
     */
    final class AudioListAdapter extends RecyclerView.Adapter
    {
        ArrayList<ImageModel> items;

        public AudioListAdapter(ArrayList<ImageModel> items)
        {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.audio_raw, null);
            return new AudioHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int index) {
            AudioHolder vh = (AudioHolder) holder;
            // Takes the text after the last slash, so "/sdcard/Music/a.mp3" displays as "a.mp3".
            String name = items.get(index).path.substring(items.get(index).path.lastIndexOf("/") + 1);
            vh.nameView.setText(name);
            vh.countView.setText(FileVault.formatSize(this.items.get(index).path));
            // Both branches set a background because views are recycled. Without the else branch,
            // a reused row could keep the selected overlay.
            if (this.items.get(index).selected) {
                vh.rowLayout.setBackgroundColor(ContextCompat.getColor(MusicPickerrActivy.this, R.color.rOverlay));
            } else {
                vh.rowLayout.setBackground(ContextCompat.getDrawable(MusicPickerrActivy.this, R.drawable.ripple));
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The count changes before the flag flips, based on the old state, and is
                    // clamped to 0..size so that repeated taps cannot push it out of range.
                    if (items.get(index).selected) {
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
                    // Flips this item only. The full data refresh below redraws every row's
                    // background.
                    items.get(index).selected = !items.get(index).selected;
                    invalidateOptionsMenu();
                    AudioListAdapter.this.notifyDataSetChanged();
                    // With 2 of 7 selected, the title reads "2/7". At zero it reverts to the
                    // folder name.
                    if (selectedCount > 0) {
                        setToolbarTitle(selectedCount + "/" + items.size());
                    } else {
                        setToolbarTitle(new File(currentFolderPath).getName());
                    }
                    // When every row is selected, for example 7 of 7, the button switches to its
                    // unselect state and the method returns early.
                    if (selectedCount == items.size()) {
                        Glide.with(MusicPickerrActivy.this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllText.setText("Unselect");
                        return;
                    }
                    // Any partial selection, or none, puts the select-all button back into its
                    // select state.
                    resetSelection();
                }
            });
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // The dialog is shown before play is called with this row's file path.
                    previewDialog.show();
                    previewDialog.play(items.get(index).path);
                    return true;
                }
            });
        }

        public final class AudioHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView countView;
            ImageView iconView;
            RelativeLayout rowLayout;

            public AudioHolder(View itemView) {
                super(itemView);
                this.nameView = (TextView) itemView.findViewById(R.id.tvAudioFolderName);
                this.countView = (TextView) itemView.findViewById(R.id.tvAudioCount);
                this.iconView = (ImageView) itemView.findViewById(R.id.ivAudio);
                this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.rlrawmain);
            }
        }
    }

    /**
     * Starts with nothing selected, no folder open and the folder-list title "Audios".
     */
    public MusicPickerrActivy() {
        this.selectedCount = 0;
        this.rootTitle = "Audios";
        this.folderOpened = false;
        this.active = Boolean.TRUE;
    }

    /**
     * Wires the views, installs the audio adapter over the shared empty list, and starts the
     * folder query. The folder adapter is only attached once loading finishes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_pickerr_acctivityt);
        this.emptyView = (TextView) findViewById(R.id.empViewTv);
        this.folderList = (EmptyRecyclerView) findViewById(R.id.rvAudioFolders);
        this.audioList = (EmptyRecyclerView) findViewById(R.id.rvAudioList);
        this.toolbar = (Toolbar) findViewById(R.id.tbMusic);
        this.hideButton = (LinearLayout) findViewById(R.id.llHideSelectedPhoto);
        this.selectAllButton = (LinearLayout) findViewById(R.id.llSelectForHide);
        this.audioLayout = (RelativeLayout) findViewById(R.id.rlAudioLayout);
        this.bottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
        this.selectAllIcon = (ImageView) findViewById(R.id.ivall);
        this.selectAllText = (TextView) findViewById(R.id.tvall);
        this.hideButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        folders = new ArrayList<>();
        audioItems = new ArrayList<ImageModel>();
        folderLayoutManager = new LinearLayoutManager(this);
        folderList.setLayoutManager(this.folderLayoutManager);
        this.audioList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setHasFixedSize(true);
        audioList.setHasFixedSize(true);
        // The empty-state text is attached only to the folder list, so an empty folder shows just
        // a blank list without the bottom bar.
        folderList.setEmptyView(this.emptyView);
        setToolbar(toolbar);
        setToolbarTitle(rootTitle);
        // Created before any data exists, because later loads only refill audioItems and notify
        // this adapter.
        audioAdapter = new AudioListAdapter(audioItems);
        audioList.setAdapter(audioAdapter);
        new ArrayList<>().clear();
        folders.clear();
        // onStart builds folders from the query, and onFinish attaches the adapter that displays
        // them.
        new LoadingTask(this, new LoadingTask.LoadListener() {

            public final void onStart() {
                try {
                    Cursor c = MediaQueries.queryAllMedia(MusicPickerrActivy.this);
                    // The loop reads rows from the first one onward. Any exception is printed, and
                    // the folders added up to that point are kept.
                    c.moveToFirst();
                    do {
                        String path = c.getString(c.getColumnIndex("_data"));
                        // The folder name is the parent directory of the row's file path, and the
                        // whole path is kept for the later per-folder query.
                        String name = new File(path).getParentFile().getName();
                        // "dataCount" is read as the number of audio files in that folder, as
                        // returned by MediaQueries.queryAllMedia.
                        int count = c.getInt(c.getColumnIndex("dataCount"));
                        folders.add(new AudioFolder(name, count, path));
                    } while (c.moveToNext());
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public final void onFinish() {
                // Until this adapter is set the folder list has no items, so its empty view stays
                // visible.
                folderList.setAdapter(new AudioFolderAdapter(folders));
            }
        }).execute(new Void[0]);
        // Created once and reused for every long-press preview.
        previewDialog = new AudioPreviewDialog(this);
    }

    /**
     * Handles the two bottom-bar buttons: hide selected, and toggle select-all.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHideSelectedPhoto:
                // Hiding asks for confirmation only when something is selected. Otherwise a toast
                // explains why nothing happens.
                if (selectedCount > 0) {
                    showHideConfirmation();
                    return;
                } else {
                    showToast("No audio selected");
                    return;
                }
            case R.id.llSelectForHide:
                if (audioItems.size() > 0) {
                    // The count decides the direction. If everything is already selected, all
                    // items are cleared, otherwise all are selected. With 3 of 5 selected, a press
                    // selects all 5.
                    if (selectedCount >= audioItems.size()) {
                        Iterator<ImageModel> it = audioItems.iterator();
                        while (it.hasNext()) {
                            (it.next()).selected = false;
                        }
                        selectedCount = 0;
                        // With nothing selected, the title returns to the open folder's name.
                        setToolbarTitle(new File(currentFolderPath).getName());
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
                        selectAllText.setText("Select");
                    } else {
                        Iterator<ImageModel> it = audioItems.iterator();
                        while (it.hasNext()) {
                            (it.next()).selected = true;
                        }
                        // Set directly to the list size, which keeps the same count the tap
                        // handler maintains.
                        selectedCount = audioItems.size();
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllText.setText("Unselect");
                        setToolbarTitle(selectedCount + "/" + audioItems.size());
                    }
                    // A single refresh redraws every row's highlight after the flags changed in
                    // bulk.
                    audioAdapter.notifyDataSetChanged();
                    return;
                }
                showToast("There is no audios");
                return;
            default:
                return;
        }
    }

    /**
     * Changes only the select-all button's icon and label. The selection flags and selectedCount
     * are left to the callers.
     */
    final void resetSelection() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
        selectAllText.setText("Select");
    }

    /**
     * Copies the selected items into selectedFiles, then asks for confirmation before any file is
     * moved.
     */
    private void showHideConfirmation() {
        // A fresh list each time, so earlier presses leave no stale entries.
        this.selectedFiles = new ArrayList<>();
        this.selectedFiles.clear();
        Iterator<ImageModel> it = this.audioItems.iterator();
        while (it.hasNext()) {
            ImageModel imageModel = it.next();
            if (imageModel.selected) {
                this.selectedFiles.add(imageModel);
            }
        }
        // The dialog is shown first, then its texts and listener are set on the visible instance.
        final InfoDialog dialog = new InfoDialog(this);
        dialog.show();
        dialog.setTitleText("Hide Audio");
        dialog.setMessageTextPlain("Do you want to hide selected audios");
        dialog.setOkText("Hide");
        dialog.listener = new InfoDialog.ButtonListener() {
            public final void onOk() {
                dialog.dismiss();
                // Selected files go into the vault's audio directory. The hidden-audio screen
                // opens only after hiding reports it has finished, in place of this one.
                FileVault.hideFiles(MusicPickerrActivy.this.selectedFiles, VaultFolders.getAudioDir().getAbsolutePath(), MusicPickerrActivy.this, new FileVault.FinishCallback() {
                    public final void onFinished() {
                        MusicPickerrActivy.this.startActivity(new Intent(getApplicationContext(), HiddenAudioActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }, "Audio");
            }

            // Cancelling only closes the dialog. The selection stays as it was.
            public final void onCancel() {
                dialog.dismiss();
            }
        };
    }

    public void onPause() {
        super.onPause();
        this.active.booleanValue();
    }

    /**
     * Back works in three stages: an active selection is cleared first, then an open folder is
     * closed, and only from the folder list does the screen leave for HiddenAudioActivity.
     */
    public void onBackPressed() {
        if (this.selectedCount != 0) {
            this.selectedCount = 0;
            // Flags are reset only once the adapter exists. selectedCount is already zeroed either
            // way.
            if (this.audioAdapter != null) {
                Iterator<ImageModel> it = this.audioItems.iterator();
                while (it.hasNext()) {
                    (it.next()).selected = false;
                }
                this.audioList.removeAllViews();
                this.audioList.invalidate();
                this.audioAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                // Restores the folder-name title because the folder stays open after the selection
                // is cleared.
                setToolbarTitle(new File(this.currentFolderPath).getName());
                resetSelection();
            }
        } else if (this.audioLayout.getVisibility() == View.VISIBLE) {
            this.folderOpened = false;
            invalidateOptionsMenu();
            this.audioLayout.setVisibility(View.GONE);
            this.folderList.setVisibility(View.VISIBLE);
            resetSelection();
            invalidateOptionsMenu();
            setToolbarTitle(this.rootTitle);
        } else {
            // Leaves for the hidden-audio screen with CLEAR_TOP, so an existing instance below is
            // brought forward instead of stacking a new copy, and then this screen finishes.
            startActivity(new Intent(getApplicationContext(), HiddenAudioActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Rebuilt on each invalidateOptionsMenu call. The info item shows only while folderOpened is
     * true.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hide_media_menu, menu);
        if (folderOpened) {
            menu.findItem(R.id.menu_hide_media_info).setVisible(true);
        }
        else {
            menu.findItem(R.id.menu_hide_media_info).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow follows the same staged back behaviour as the hardware back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Shows a one-button help dialog. onCancel is still set, although the cancel button is
        // hidden.
        if (item.getItemId() == R.id.menu_hide_media_info) {
            final InfoDialog dialog = new InfoDialog(this);
            dialog.show();
            dialog.setTitleText("Audio Preview");
            dialog.setMessageTextPlain("Click on audio to hide audio.\n\nLong click on audio for preview.");
            dialog.setOkText("Got It");
            dialog.hideCancelButton();
            dialog.listener = new InfoDialog.ButtonListener() {
                public final void onOk() {
                    dialog.dismiss();
                }

                public final void onCancel() {
                    dialog.dismiss();
                }
            };
        }
        // Returns true for every item, including ones not matched above, so the menu press is
        // reported as handled.
        return true;
    }
}
