/*
 * Shows the audio files kept in the vault's audio folder as a list with the newest first, and
 * either plays a tapped file in an embedded player or, in selection mode, deletes, shares or
 * unhides the chosen files. The audioFiles list is the one shared state: the adapter draws from
 * it, the player receives it, and the selection flags on its entries, together with selectedCount,
 * drive the toolbar title and the bottom bar. loadAudioFiles rebuilds that list from disk in
 * onCreate, onResume and after each delete or unhide. Sharing makes temporary copies that are
 * removed only when the chooser started with request code 200 returns.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.AudioPlayerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.MediaFileInfo;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Serves as the click listener whose onClick dispatches on the four bottom-menu view ids.
 */
public class HiddenAudioActivity extends MainActivity implements View.OnClickListener {
    /**
     * Static and reassigned on every load, so it always points at the folder that was listed most
     * recently.
     */
    public static File audioDir;
    /**
     * Each entry's index equals its list row position, and that index is what the player and
     * toggleItem receive.
     */
    public ArrayList<MediaFileInfo> audioFiles;
    /**
     * Emptied and refilled on each unhide confirmation, then handed whole to
     * FileVault.unhideFiles.
     */
    public ArrayList<StoredMedia> hiddenAudios;
    AudioRowAdapter adapter;
    ListView listView;
    RelativeLayout noFilesLayout;
    Toolbar toolbar;
    MenuItem hideAddItem;
    MenuItem optionsItem;
    /**
     * While true, a tap on a row toggles its selection instead of opening the player.
     */
    Boolean selectMode = Boolean.valueOf(false);
    /**
     * Set to false while the player is showing; only the long-press handler checks it.
     */
    Boolean listClickable = Boolean.valueOf(true);
    LinearLayout bottomMenu;
    FrameLayout playerLayout;
    AdView adView;
    AudioPlayerView audioPlayerView;
    /**
     * Kept in step with the selected flags by hand in each handler, and held between 0 and the
     * list size.
     */
    int selectedCount;
    /**
     * Holds the temporary copies made for the last share so onActivityResult can delete them.
     */
    ArrayList<File> sharedFiles = new ArrayList<>();
    ImageView selectAllIcon;
    TextView selectAllText;
    /**
     * Restored as the toolbar title whenever selection mode ends.
     */
    String audioTitle = "Music";
    TextView hideButton;
    /**
     * Passed to every new AudioPlayerView; it hides the player frame and then runs closePlayer.
     */
    AudioPlayerView.CloseListener playerListener;

    /**
     * Flips one row's flag, moves the count by one, redraws the list and shows the title as
     * count/total. For example, with 5 files and 4 selected, tapping the fifth gives "5/5" and the
     * label becomes "Unselect". When the count drops to 0 only the title changes, and the bottom
     * bar stays open.
     */
    private void toggleItem(int position) {
        if (this.audioFiles.get(position).selected) {
            audioFiles.get(position).selected = false;
            selectedCount--;
            // The clamps keep the title within 0..size even if the count and the flags ever
            // disagree.
            if (selectedCount < 0) {
                selectedCount = 0;
            }
        } else {
            audioFiles.get(position).selected = true;
            selectedCount++;
            if (selectedCount > this.audioFiles.size()) {
                selectedCount = this.audioFiles.size();
            }
        }
        adapter.notifyDataSetChanged();
        // showSelectionBar resets the icon and label to the not-all state, so the check below must
        // run after it to correct them when every row is selected.
        if (selectedCount > 0) {
            setToolbarTitle(selectedCount + "/" + audioFiles.size());
            showSelectionBar();
        } else {
            setToolbarTitle(selectedCount + "/" + audioFiles.size());
        }
        if (selectedCount < this.audioFiles.size()) {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
            selectAllText.setText("Select");
        } else {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
            selectAllText.setText("Unselect");
        }
    }

    /**
     * Leaves selection mode: brings back both menu items, hides the bottom bar, zeroes the count,
     * restores the title, clears every flag and swaps the cross icon for the back arrow.
     */
    private void resetSelection() {
        hideAddItem.setVisible(true);
        optionsItem.setVisible(true);
        bottomMenu.setVisibility(View.GONE);
        selectMode = Boolean.valueOf(false);
        selectedCount = 0;
        setToolbarTitle(audioTitle);
        selectAllText.setText("Select");
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
        // A failure while clearing flags or redrawing is only logged, so the navigation icon below
        // is still reset.
        try {
            Iterator<MediaFileInfo> it = this.audioFiles.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            adapter.notifyDataSetChanged();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        setNavigationIconRes(R.drawable.back_btn);
    }

    /**
     * Hiding both menu items prevents opening the gallery or restarting selection while rows are
     * being picked. The cross icon still routes through onBackPressed, which closes the bar.
     */
    final void showSelectionBar() {
        hideAddItem.setVisible(false);
        optionsItem.setVisible(false);
        bottomMenu.setVisibility(View.VISIBLE);
        setNavigationIconRes(R.drawable.cross);
        selectAllText.setText("Select");
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
    }

    /**
     * Does not hide playerLayout; every caller hides it before calling this.
     */
    final void closePlayer() {
        optionsItem.setVisible(true);
        hideAddItem.setVisible(true);
        audioPlayerView.releasePlayer();
        listClickable = Boolean.valueOf(true);
    }

    /**
     * Rebuilds audioFiles from the folder listing. Each directory entry, with no filter, becomes
     * an unselected item whose title is the file name and whose mimeType field holds the absolute
     * path.
     */
    private void loadAudioFiles() {
        if (this.audioFiles.size() > 0) {
            this.audioFiles.clear();
        }
        audioDir = new File(VaultFolders.getAudioDir().getAbsolutePath());
        if (audioDir.exists()) {
            boolean isDirectory = audioDir.isDirectory();
        }
        if (audioDir.isDirectory()) {
            for (int i = 0; i < audioDir.listFiles().length; i++) {
                MediaFileInfo mediaFileInfo = new MediaFileInfo();
                mediaFileInfo.file = audioDir.listFiles()[i];
                mediaFileInfo.title = audioDir.listFiles()[i].getName();
                mediaFileInfo.mimeType = audioDir.listFiles()[i].getAbsolutePath();
                mediaFileInfo.selected = Boolean.valueOf(false);
                this.audioFiles.add(mediaFileInfo);
            }
            // Newest files first
            Collections.sort(this.audioFiles, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    MediaFileInfo firstInfo = (MediaFileInfo) first;
                    MediaFileInfo secondInfo = (MediaFileInfo) second;
                    // For example, modification times 2000 and 1000 return -1, so the 2000 file
                    // sorts first; equal times return 0.
                    if (firstInfo.file.lastModified() > secondInfo.file.lastModified()) {
                        return -1;
                    }
                    return firstInfo.file.lastModified() < secondInfo.file.lastModified() ? 1 : 0;
                }
            });
        }
        // On an empty folder this returns before creating a new adapter. The adapter already
        // attached reads audioFiles directly, so the notifyDataSetChanged called later by
        // resetSelection or onResume empties the rows.
        if (audioFiles == null || audioFiles.size() <= 0) {
            noFilesLayout.setVisibility(View.VISIBLE);
            return;
        }
        // A new adapter is attached on every non-empty load, which makes the list view redraw from
        // the rebuilt list.
        adapter = new AudioRowAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        noFilesLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the views and the player close listener, loads the list and wires the row, long-press,
     * hide-button and banner handlers.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Installs a VM policy built with no detections, so StrictMode's VM checks stop applying
        // for the rest of the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.activity_audio_hide);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listview);
        noFilesLayout = findViewById(R.id.lout_no_files);
        bottomMenu = findViewById(R.id.llBottomMenu);
        selectAllIcon = findViewById(R.id.ivSelectAll);
        selectAllText = findViewById(R.id.tvSelectAll);
        playerLayout = findViewById(R.id.fmPLayerLayout);
        playerListener = new AudioPlayerView.CloseListener() {
            @Override
            public final void onClose() {
                playerLayout.setVisibility(View.GONE);
                closePlayer();
            }
        };
        setToolbar(toolbar);
        setToolbarTitle(audioTitle);
        // Both lists must exist before loadAudioFiles runs, because it reads and fills audioFiles.
        hiddenAudios = new ArrayList<>();
        audioFiles = new ArrayList<>();
        if (audioFiles.size() > 0) {
            audioFiles.clear();
        }
        // Created before loading so an adapter exists even when the folder is empty and
        // loadAudioFiles returns early; onResume and resetSelection call notifyDataSetChanged on
        // it.
        adapter = new AudioRowAdapter(getApplicationContext());
        loadAudioFiles();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!HiddenAudioActivity.this.selectMode) {
                    playerLayout.setVisibility(View.VISIBLE);
                    optionsItem.setVisible(false);
                    hideAddItem.setVisible(false);
                    // The previous player is released before its view is replaced, so two tracks
                    // never sound at once.
                    if (audioPlayerView != null) {
                        audioPlayerView.releasePlayer();
                    }
                    playerLayout.removeAllViews();
                    // The player gets the whole list plus the tapped index.
                    audioPlayerView = new AudioPlayerView(HiddenAudioActivity.this, HiddenAudioActivity.this.audioFiles, position, HiddenAudioActivity.this.playerListener);
                    playerLayout.addView(audioPlayerView);
                    listClickable = Boolean.valueOf(false);
                    return;
                }
                HiddenAudioActivity.this.toggleItem(position);
            }
        });
        // A long press enters selection mode and selects the pressed row only when the player is
        // closed and selection mode is not already on.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (HiddenAudioActivity.this.listClickable.booleanValue() && !HiddenAudioActivity.this.selectMode.booleanValue()) {
                    HiddenAudioActivity.this.selectMode = Boolean.valueOf(true);
                    HiddenAudioActivity.this.toggleItem(position);
                }
                // Returning true in every case consumes the press, so the ordinary item click does
                // not also fire.
                return true;
            }
        });
        hideButton = findViewById(R.id.btnHideAudio);
        // The listener is set from a posted runnable, so it applies only once that queued message
        // runs after onCreate.
        hideButton.post(new Runnable() {
            @Override
            public final void run() {
                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ExitActivity.markInternalNavigation();
                        startActivity(new Intent(HiddenAudioActivity.this, AudioGalleryActivity.class));
                    }
                });
            }
        });
        adView = findViewById(R.id.adView3);
        GoogleAdManager.loadBanner(adView);
    }

    /**
     * hideAddItem and optionsItem are null until this runs, and toggleItem, resetSelection,
     * showSelectionBar and closePlayer all use them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.abc, menu);
        hideAddItem = menu.findItem(R.id.item_hide_add);
        optionsItem = menu.findItem(R.id.item_options);
        menu.findItem(R.id.item_grid_list).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through the same back logic; the options item opens selection mode with nothing
     * picked, showing for example "0/7"; the hide-add item opens AudioGalleryActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.item_options) {
            if (audioFiles.size() > 0) {
                showSelectionBar();
                selectedCount = 0;
                selectMode = Boolean.valueOf(true);
                setToolbarTitle(selectedCount + "/" + audioFiles.size());
            } else {
                showToast("There are no audio files ");
            }
            return true;
        } else if (menuItem.getItemId() != R.id.item_hide_add) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(this, AudioGalleryActivity.class));
            return true;
        }
    }

    /**
     * Back works in three steps: first close the player, then leave selection mode, and only then
     * return to HomeActivity with CLEAR_TOP and finish this screen.
     */
    @Override
    public void onBackPressed() {
        if (playerLayout.getVisibility() == View.VISIBLE) {
            playerLayout.setVisibility(View.GONE);
            listClickable = Boolean.valueOf(true);
            // closePlayer also sets listClickable, so setting it above only matters if closePlayer
            // throws.
            try {
                closePlayer();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else if (bottomMenu.getVisibility() == View.VISIBLE) {
            resetSelection();
        } else {
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Request code 200 is the one used when starting the share chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 200) {
            // exiting was set true just before the chooser opened and is cleared here.
            exiting = Boolean.valueOf(false);
            // Remove the temporary copies made for sharing
            int i = 0;
            while (true) {
                if (i >= sharedFiles.size()) {
                    break;
                }
                // Each copy is deleted and then scanned, so the media index can refresh its entry
                // for that path.
                sharedFiles.get(i).delete();
                MediaScannerConnection.scanFile(this, new String[]{sharedFiles.get(i).getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public final void onScanCompleted(String str, Uri uri) {
                    }
                });
                i++;
            }
            if (sharedFiles.size() > 0) {
                sharedFiles.clear();
            }
            selectedCount = 0;
            // Selection mode stays on after a share: the bar remains, every flag is cleared and
            // the title reads for example "0/7".
            selectMode = Boolean.valueOf(true);
            Iterator<MediaFileInfo> it = audioFiles.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            adapter.notifyDataSetChanged();
            setToolbarTitle(selectedCount + "/" + audioFiles.size());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Deletion needs at least one selected row and a confirmation. On OK each selected
            // file is deleted, and the list is then reloaded from disk and selection ends.
            case R.id.llDEleteAPhoto:
                if (selectedCount > 0) {
                    final InfoDialog infoDialog = new InfoDialog(this);
                    infoDialog.show();
                    infoDialog.setTitleText("Delete");
                    infoDialog.setMessageTextPlain("Audio file will delete for permanently.\nDo you want to delete audio file?");
                    infoDialog.setOkText("Delete");
                    infoDialog.setDefaultCancelText();
                    infoDialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public final void onOk() {
                            for (int i = audioFiles.size() - 1; i >= 0; i--) {
                                if (audioFiles.get(i).selected) {
                                    // The result of delete is ignored; a file that could not be
                                    // removed simply reappears after the reload.
                                    audioFiles.get(i).file.delete();
                                }
                            }
                            loadAudioFiles();
                            resetSelection();
                            infoDialog.dismiss();
                        }

                        @Override
                        public final void onCancel() {
                            infoDialog.dismiss();
                        }
                    };
                    return;
                }
                showToast("Please select audio first");
                return;
            // Toggles between all and none: with 3 of 5 selected it selects all 5 and shows "5/5";
            // with 5 of 5 it clears them and shows "0/5".
            case R.id.llSelectAllPhoto:
                if (audioFiles.size() > 0) {
                    if (selectedCount >= audioFiles.size()) {
                        Iterator<MediaFileInfo> it = audioFiles.iterator();
                        while (it.hasNext()) {
                            it.next().selected = false;
                        }
                        selectMode = Boolean.valueOf(true);
                        selectedCount = 0;
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
                        selectAllText.setText("Select");
                    } else {
                        Iterator<MediaFileInfo> it = audioFiles.iterator();
                        while (it.hasNext()) {
                            it.next().selected = true;
                        }
                        selectedCount = audioFiles.size();
                        selectMode = Boolean.valueOf(true);
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllText.setText("Unselect");
                    }
                    setToolbarTitle(selectedCount + "/" + audioFiles.size());
                    adapter.notifyDataSetChanged();
                    return;
                }
                showToast("Please select item first.");
                return;
            case R.id.llSharePhoto:
                // Clears the temp share folder and the tracking list first, so copies from a
                // previous share are not sent again.
                VaultFolders.clearShareTemp();
                if (sharedFiles.size() > 0) {
                    sharedFiles.clear();
                }
                if (selectedCount > 0) {
                    exiting = Boolean.valueOf(false);
                    ArrayList uris = new ArrayList();
                    // Each selected file is copied into shareTempDir, and the copy is offered
                    // through FileProvider under the authority made of the package name plus
                    // ".provider".
                    for (int i = audioFiles.size() - 1; i >= 0; i--) {
                        if (audioFiles.get(i).selected) {
                            Context applicationContext = getApplicationContext();
                            String authority = getApplicationContext().getPackageName() + ".provider";
                            String name = audioFiles.get(i).file.getName();
                            // Strip the vault suffix so the shared copy keeps its original name
                            if (name.contains(VaultFolders.hiddenFolderName)) {
                                // Drops everything from the last dot, so a name of the form
                                // song.mp3.<suffix> is shared as song.mp3.
                                name = name.substring(0, name.lastIndexOf("."));
                            }
                            File file = new File(VaultFolders.shareTempDir.getAbsolutePath() + "/" + name);
                            // If copying fails the file is neither tracked nor added to the URI
                            // list, and the remaining selections are still shared.
                            try {
                                VaultFolders.copyFile(audioFiles.get(i).file.getAbsolutePath(), file.getAbsolutePath());
                                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public final void onScanCompleted(String str, Uri uri) {
                                    }
                                });
                                sharedFiles.add(file);
                                uris.add(FileProvider.getUriForFile(applicationContext, authority, file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND_MULTIPLE");
                    intent.putExtra("android.intent.extra.SUBJECT", "Shared from " + getResources().getString(R.string.app_name));
                    intent.setType("audio/*");
                    // The receiving app may read and write the shared files.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                    // Set just before launching; onActivityResult for code 200 sets it back to
                    // false.
                    exiting = Boolean.valueOf(true);
                    startActivityForResult(Intent.createChooser(intent, "Share with"), 200);
                    return;
                }
                showToast("Please select audio first");
                return;
            // Asks for a destination, defaulting to the gallery folder. On confirmation each
            // selected row is turned into a StoredMedia and unhidden, and the finish callback
            // reloads the list and ends selection.
            case R.id.llUnhidesPhoto:
                if (selectedCount > 0) {
                    FileVault.showDestinationPicker(this, "Unhide Music", "Do you want to unhide music? ", VaultFolders.getGalleryDir().getAbsolutePath(), "Unhide", new InfoDialog.TextListener() {
                        @Override
                        public final void onText(String destination) {
                            hiddenAudios.clear();
                            for (int i = 0; i < audioFiles.size(); i++) {
                                if (audioFiles.get(i).selected) {
                                    // The flag is cleared before the copy below, so
                                    // storedMedia.favorite always receives false.
                                    audioFiles.get(i).selected = Boolean.valueOf(false);
                                    StoredMedia storedMedia = new StoredMedia();
                                    storedMedia.file = audioFiles.get(i).file;
                                    storedMedia.name = audioFiles.get(i).title;
                                    // The mimeType field holds the absolute path that
                                    // loadAudioFiles stored, so this is the file's real location.
                                    storedMedia.path = audioFiles.get(i).mimeType;
                                    storedMedia.favorite = audioFiles.get(i).selected;
                                    storedMedia.size = audioFiles.get(i).sizeBytes;
                                    storedMedia.duration = audioFiles.get(i).dateAdded;
                                    hiddenAudios.add(storedMedia);
                                }
                            }
                            FileVault.unhideFiles(HiddenAudioActivity.this, destination, hiddenAudios, new FileVault.FinishCallback() {
                                @Override
                                public final void onFinished() {
                                    loadAudioFiles();
                                    resetSelection();
                                }
                            });
                        }
                    });
                    return;
                }
                showToast("Please select audio first");
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads on every return to this screen, picking up files added from the gallery, and clears
     * all flags and the count. The bottom bar's visibility is left as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAudioFiles();
        try {
            selectedCount = 0;
            Iterator<MediaFileInfo> it = audioFiles.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no track was ever played, audioPlayerView is null and closePlayer throws; this catch
     * logs the error so destruction continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            playerLayout.setVisibility(View.GONE);
            closePlayer();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Rows are read straight from audioFiles by position. getItem returns null and getItemId
     * returns 0, so nothing identifies rows except their index; the layout resource 0 passed to
     * super is never used because getView inflates its own row.
     */
    public final class AudioRowAdapter extends ArrayAdapter {
        AudioRowAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public final int getCount() {
            return audioFiles.size();
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return 0;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view argument is ignored.
            View inflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.item_audiorow, viewGroup, false);
            TextView textView = (TextView) inflate.findViewById(R.id.txtaudio);
            String str = audioFiles.get(position).title;
            // Keeps the text after the last slash and drops the last extension, so "track.mp3" is
            // shown as "track".
            String substring = str.substring(str.lastIndexOf("/") + 1);
            textView.setText(substring.substring(0, substring.lastIndexOf(".")));
            RelativeLayout overlay = inflate.findViewById(R.id.layoverlay);
            RelativeLayout rowLayout = inflate.findViewById(R.id.ll);
            // The background tint and the overlay both follow the same selected flag.
            if (audioFiles.get(position).selected) {
                rowLayout.setBackgroundColor(getResources().getColor(R.color.rOverlay));
            } else {
                rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            // INVISIBLE rather than GONE, so the overlay keeps its space when hidden.
            overlay.setVisibility(audioFiles.get(position).selected ? View.VISIBLE : View.INVISIBLE);
            TextView durationView = inflate.findViewById(R.id.tvAudioDuration);
            TextView sizeView = inflate.findViewById(R.id.tvAudiosize);
            // The duration field is hidden in every row, and only the size is shown.
            durationView.setVisibility(View.GONE);
            // The size is computed from the path stored in mimeType.
            sizeView.setText(FileVault.formatSize(audioFiles.get(position).mimeType));
            return inflate;
        }
    }
}
