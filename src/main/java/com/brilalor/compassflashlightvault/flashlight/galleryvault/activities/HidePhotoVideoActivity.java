/*
 * Lists the files in the vault's image or video directory, picked by the "Type" intent extra,
 * newest first, in a three-column grid or a list, and lets the user select entries to delete,
 * share or unhide. onCreate reads the type, restores the layout choice from a saved preference and
 * calls loadMediaFiles. loadMediaFiles refills the mediaItems list in place, and the adapter holds
 * that same list. Selection is kept in each StoredMedia's favorite flag together with the static
 * selectedCount; the options menu enters selection mode and resetSelection leaves it. Sharing
 * copies the selected files to a temporary folder, and those copies are deleted when the chooser
 * returns with request code 102.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter.MediaGridAdapter;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GridSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.UniformSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HidePhotoVideoActivity extends MainActivity implements View.OnClickListener {
    /**
     * Static, so one count is shared by every instance of this activity; each path that clears the
     * selection also sets it back to zero, and the toolbar shows it as "count/total".
     */
    public static int selectedCount;
    public ImageView selectAllIcon;
    public TextView selectAllText;
    /**
     * The same list object is handed to each MediaGridAdapter, so it is cleared and refilled
     * rather than replaced; a new list would leave the adapter showing stale data.
     */
    public ArrayList<StoredMedia> mediaItems;
    public MediaGridAdapter mediaAdapter;
    TextView addButton;
    /**
     * The three menu items are null until onCreateOptionsMenu has run, and both resetSelection and
     * enterSelectionMode dereference them.
     */
    MenuItem hideAddItem;
    MenuItem optionsItem;
    MenuItem gridToggleItem;

    LinearLayout bottomMenu;
    GridLayoutManager gridManager;
    GridSpacingItemDecoration gridDecoration;

    LinearLayoutManager listManager;
    UniformSpacingItemDecoration listDecoration;
    RecyclerView recyclerView;
    RelativeLayout emptyLayout;
    Toolbar toolbar;

    File mediaDir;
    /**
     * Scratch list that the unhide callback rebuilds from the flagged items just before handing it
     * to FileVault.unhideFiles.
     */
    ArrayList<StoredMedia> selectedItems;

    String mediaPath;
    String mediaType;

    /**
     * Stays empty unless the Type extra is present; only "Image" and "Video", compared ignoring
     * case, choose a vault directory and set mediaType.
     */
    String typeExtra = "";

    /**
     * True means the three-column grid; the preference stores the opposite value, so a stored true
     * restores the list layout.
     */
    boolean gridMode = true;

    int scrollPosition = 0;

    boolean isModernDevice = false;

    /**
     * Temporary copies made by shareSelected, kept until onActivityResult deletes them.
     */
    ArrayList<File> sharedFiles = new ArrayList<>();

    AdView adView;


    /**
     * Leaves selection mode. It shows the menu items again, hides the bottom bar, turns off the
     * adapter's selection mode, clears every favorite flag and the count, and restores the type
     * title and back icon. It is called on back while the bottom bar is visible, and after a
     * delete or unhide finishes.
     */
    final void resetSelection() {
        hideAddItem.setVisible(true);
        optionsItem.setVisible(true);
        gridToggleItem.setVisible(true);
        bottomMenu.setVisibility(View.GONE);
        mediaAdapter.selectionMode = false;
        selectedCount = 0;
        setToolbarTitle(typeExtra);
        for (StoredMedia mediaItem : mediaItems) {
            mediaItem.favorite = false;
        }
        try {
            // Any throwable from the redraw is only printed, so the navigation icon below is still
            // reset.
            mediaAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setNavigationIconRes(R.drawable.back_btn);
    }

    /**
     * Rebuilds mediaItems from the directory contents. Clearing first means repeated calls, for
     * example after a delete, never leave duplicate entries.
     */
    final void loadMediaFiles() {
        if (mediaItems.size() > 0) {
            mediaItems.clear();
        }
        String mPath = "";
        if (typeExtra.equalsIgnoreCase("Image")) {
            File imgVaultPath = VaultFolders.getImagesDir();
            mPath = imgVaultPath.getAbsolutePath();
        } else if (typeExtra.equalsIgnoreCase("Video")) {
            File vidVaultPath = VaultFolders.getVideoDir();
            mPath = vidVaultPath.getAbsolutePath();
        }
        // Asks the media scanner to scan the vault directory. The callback ignores the result, and
        // the listing below does not wait for the scan.
        MediaScannerConnection.scanFile(this, new String[]{mPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public final void onScanCompleted(String str, Uri uri) {
            }
        });
        mediaDir = new File(mPath);
        if (mediaDir.exists()) {
            if (mediaDir.isDirectory()) {
                for (int i = 0; i < mediaDir.listFiles().length; i++) {
                    StoredMedia mediaItem = new StoredMedia();
                    mediaItem.file = mediaDir.listFiles()[i];
                    mediaItem.name = mediaDir.listFiles()[i].getName();
                    mediaItem.path = mediaDir.listFiles()[i].getAbsolutePath();
                    mediaItem.favorite = false;
                    // The substring starts after the dot before the last one, so "a.mp4.jcmps"
                    // gives "mp4.jcmps".
                    String mediaExtension = mediaItem.path.substring(mediaItem.path.lastIndexOf(".", mediaItem.path.lastIndexOf(".") - 1) + 1);
                    // Stays 0 for files without a matching video extension, and for videos that
                    // have no MediaStore row.
                    long mediaStoreId = 0L;

                    // Hidden videos keep their original extension followed by the vault suffix
                    if ((mediaExtension.equalsIgnoreCase("mp4" + VaultFolders.hiddenFolderName)) || (mediaExtension.equalsIgnoreCase("3gp" + VaultFolders.hiddenFolderName))
                            || (mediaExtension.equalsIgnoreCase("mkv" + VaultFolders.hiddenFolderName)) || (mediaExtension.equalsIgnoreCase("wmv" + VaultFolders.hiddenFolderName))
                            || (mediaExtension.equalsIgnoreCase("flv" + VaultFolders.hiddenFolderName)) || (mediaExtension.equalsIgnoreCase("mov" + VaultFolders.hiddenFolderName))
                            || (mediaExtension.equalsIgnoreCase("mpeg" + VaultFolders.hiddenFolderName)) || (mediaExtension.equalsIgnoreCase("webm" + VaultFolders.hiddenFolderName)) || (mediaExtension.equalsIgnoreCase("avi" + VaultFolders.hiddenFolderName))) {

                        // Look up the MediaStore id of the video file
                        String[] projection = {MediaStore.Video.Media._ID};
                        // Matches the DATA column against the file's absolute path with LIKE; only
                        // the first row's _ID is read.
                        Cursor cursor = HidePhotoVideoActivity.this.getContentResolver()
                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                                        MediaStore.Video.Media.DATA + " LIKE ? ",
                                        new String[]{mediaDir.listFiles()[i].getAbsolutePath()}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                mediaStoreId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            }
                            // The cursor is closed whether or not a row was found.
                            cursor.close();
                        }

                    }
                    // Holds the MediaStore _ID when a matching row was found, and otherwise a value
                    // drawn from the file's path, so each video keeps its own resume position.
                    mediaItem.timestamp = mediaStoreId != 0L ? mediaStoreId : mediaItem.path.hashCode();
                    mediaItems.add(mediaItem);
                }
                // Sorts newest first by last-modified time. For example, files stamped 200 and 100
                // end up in the order 200, 100. Ties return 0, and Collections.sort is stable, so
                // tied files keep their directory-listing order.
                Collections.sort(mediaItems, new Comparator() {
                    public final int compare(Object first, Object second) {
                        StoredMedia firstItem = (StoredMedia) first;
                        StoredMedia secondItem = (StoredMedia) second;
                        if (firstItem.file.lastModified() > secondItem.file.lastModified()) {
                            return -1;
                        }
                        if (firstItem.file.lastModified() < secondItem.file.lastModified()) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
        }
        // With entries present, the empty view is hidden and the attached adapter redraws from the
        // refilled list.
        if (mediaItems != null && mediaItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            mediaAdapter.notifyDataSetChanged();
            return;
        }
        // With no entries, the adapter is detached and the empty layout shown. The mediaAdapter
        // field keeps its reference, so later notify calls still have an object to reach.
        recyclerView.setAdapter(null);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the list from last to first, so with the newest-first sort the URIs go out oldest
     * first. Each flagged file is copied into the share temp folder, turned into a FileProvider
     * content URI and sent in one ACTION_SEND_MULTIPLE chooser. An IOException from the copy
     * reaches onClick, which shows a toast.
     */
    private void shareSelected() throws IOException {
        sharedFiles.clear();
        VaultFolders.clearShareTemp();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = mediaItems.size() - 1; i >= 0; i--) {
            if (mediaItems.get(i).favorite) {
                getApplicationContext();
                new StringBuilder().append(getApplicationContext().getPackageName()).append(".provider");
                String fileName = mediaItems.get(i).file.getName();
                if (fileName.contains(VaultFolders.hiddenFolderName)) {
                    // Cuts the name at its last dot, so a name like photo.jpg.x becomes photo.jpg;
                    // names without the vault suffix are copied under their own name.
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                // Share a temporary copy without the vault suffix
                File outputFile = new File(VaultFolders.shareTempDir.getAbsolutePath() + "/" + fileName);
                VaultFolders.copyFile(mediaItems.get(i).file.getAbsolutePath(), outputFile.getAbsolutePath());
                MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public final void onScanCompleted(String str, Uri uri) {
                    }
                });
                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with this authority is configured to cover the share temp folder.
                Uri contentFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", outputFile);
                sharedFiles.add(outputFile);
                uris.add(contentFile);
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Shared from " + getString(R.string.app_name));
        intent.setType(mediaType.equalsIgnoreCase("Image") ? "image/*" : mediaType.equalsIgnoreCase("Video")
                ? "video/*" : "*/*");
        // The grant flags let the receiving app open the content URIs without holding storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Request code 102 is the one onActivityResult checks before deleting the temporary
        // copies.
        startActivityForResult(Intent.createChooser(intent, "Share with"), 102);
    }

    /**
     * MediaGridAdapter takes gridMode only in its constructor, so switching layouts means building a
     * new adapter.
     */
    private void refreshLayout() {
        // Views are cleared and the old adapter is detached before the layout manager is swapped,
        // so no row built for the old layout is reused.
        recyclerView.removeAllViews();
        recyclerView.removeAllViewsInLayout();
        recyclerView.setAdapter(null);
        this.mediaAdapter = null;
        if (gridMode) {
            recyclerView.setLayoutManager(gridManager);
            // Grid mode adds the grid spacing decoration, and list mode removes it, so the grid
            // spacing does not carry over into the list.
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            recyclerView.removeItemDecoration(gridDecoration);
            recyclerView.setLayoutManager(listManager);
        }
        // The new adapter reads gridMode now, which is why gridMode must be updated before this
        // method runs.
        mediaAdapter = new MediaGridAdapter(this, mediaItems, mediaType, gridMode);
        recyclerView.setAdapter(mediaAdapter);
    }

    /**
     * Only changes the UI for selection mode; the menu caller sets selectedCount to zero, turns on
     * the adapter's selection mode and sets the "0/total" title.
     */
    public final void enterSelectionMode() {
        hideAddItem.setVisible(false);
        optionsItem.setVisible(false);
        gridToggleItem.setVisible(false);
        bottomMenu.setVisibility(View.VISIBLE);
        setNavigationIconRes(R.drawable.cross);
        selectAllText.setText("Select");
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
    }

    /**
     * Acts only on request code 102, whatever the result code. Each temporary copy is deleted and
     * its path rescanned so the media store can drop it. The selection is then cleared, but
     * selection mode stays on, leaving the bottom bar in place with a "0/total" title.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 102) {
            return;
        }
        // Remove the temporary copies made for sharing
        for (int i = 0; i < sharedFiles.size(); i++) {
            sharedFiles.get(i).delete();
            MediaScannerConnection.scanFile(this, new String[]{sharedFiles.get(i).getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public final void onScanCompleted(String str, Uri uri) {
                }
            });
        }
        if (sharedFiles.size() > 0) {
            sharedFiles.clear();
        }
        selectedCount = 0;
        mediaAdapter.selectionMode = true;
        for (StoredMedia mediaItem : mediaItems) {
            mediaItem.favorite = false;
        }
        mediaAdapter.notifyDataSetChanged();
        setToolbarTitle(selectedCount + "/" + mediaItems.size());
        // exiting is set to TRUE just before the share chooser opens and is set back to FALSE
        // here.
        exiting = Boolean.FALSE;
    }

    /**
     * A first back press in selection mode only leaves selection mode. Otherwise it opens
     * HomeActivity and finishAffinity closes this activity's task stack.
     */
    public void onBackPressed() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            resetSelection();
            return;
        }
        ExitActivity.markInternalNavigation();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Handles the four bottom-bar buttons. Delete, share and unhide need at least one selected
     * entry, select-all needs a non-empty list, and otherwise each shows a toast.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDEleteAPhoto:
                if (selectedCount > 0) {
                    // Picks the word shown in the dialog text: "Images" when the type is Image,
                    // and "videos" for any other type.
                    String itemType = "Images";
                    if (typeExtra.equalsIgnoreCase("Image")) {
                        itemType = "Images";
                    } else {
                        itemType = "videos";
                    }
                    String msg = "Selected " + itemType + " will delete for permanently.\nDo you want to delete ?";
                    // The dialog is shown before its texts and listener are set, so the setters
                    // update a dialog that is already visible.
                    final InfoDialog dialog = new InfoDialog(this);
                    dialog.show();
                    dialog.setTitleText("Delete");
                    dialog.setMessageTextPlain(msg);
                    dialog.setOkText("Delete");
                    dialog.setCancelText(getString(R.string.cancel_btn_text));
                    dialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public final void onOk() {
                            // Deletes each flagged file; failed deletes are not reported.
                            // loadMediaFiles then re-reads the directory, so the list shows only
                            // the files that actually remain.
                            for (int i = mediaItems.size() - 1; i >= 0; i--) {
                                if (mediaItems.get(i).favorite) {
                                    mediaItems.get(i).file.delete();
                                }
                            }
                            loadMediaFiles();
                            resetSelection();
                            dialog.dismiss();
                        }

                        @Override
                        public final void onCancel() {
                            dialog.dismiss();
                        }
                    };
                    return;
                }
                showToast("Please select item first.");
                return;
            case R.id.llSelectAllPhoto:
                if (mediaItems.size() > 0) {
                    // Works as a toggle. With 5 entries and 2 selected, a press selects all 5 and
                    // sets the count to 5; the next press, with 5 >= 5, clears every flag and the
                    // count returns to 0.
                    if (selectedCount >= mediaItems.size()) {
                        for (StoredMedia mediaItem : mediaItems) {
                            mediaItem.favorite = false;
                        }
                        mediaAdapter.selectionMode = true;
                        selectedCount = 0;
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
                        selectAllText.setText("Select");
                    } else {
                        for (StoredMedia mediaItem : mediaItems) {
                            mediaItem.favorite = true;
                        }
                        selectedCount = mediaItems.size();
                        mediaAdapter.selectionMode = true;
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllText.setText("Unselect");
                    }
                    setToolbarTitle(selectedCount + "/" + mediaItems.size());
                    mediaAdapter.notifyDataSetChanged();
                    return;
                }
                showToast("Please select item first.");
                return;
            case R.id.llSharePhoto:
                try {
                    if (selectedCount > 0) {
                        // Set before the chooser opens; onActivityResult clears it when request
                        // 102 returns.
                        exiting = Boolean.TRUE;
                        shareSelected();
                        return;
                    }
                    showToast("Please select item first.");
                    return;
                } catch (IOException e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            case R.id.llUnhidesPhoto:
                if (selectedCount > 0) {
                    String itemType = "Images";
                    if (typeExtra.equalsIgnoreCase("Image")) {
                        itemType = "Images";
                    } else {
                        itemType = "videos";
                    }
                    // The picker is given the gallery directory as its starting path, and the
                    // string it passes to onText becomes the destination for
                    // FileVault.unhideFiles.
                    FileVault.showDestinationPicker(this, "Unhide " + itemType, "Do you want to unhide selected " + itemType + " ?", VaultFolders.getGalleryDir().getAbsolutePath(), "Unhide", new InfoDialog.TextListener() {
                        @Override
                        public final void onText(String text) {
                            // Flags are cleared as the selected entries are collected, so the list
                            // no longer marks them once unhiding starts.
                            selectedItems.clear();
                            for (int i = 0; i < mediaItems.size(); i++) {
                                if (mediaItems.get(i).favorite) {
                                    mediaItems.get(i).favorite = false;
                                    selectedItems.add(mediaItems.get(i));
                                }
                            }
                            FileVault.unhideFiles(HidePhotoVideoActivity.this, text, selectedItems, new FileVault.FinishCallback() {
                                @Override
                                public final void onFinished() {
                                    // After the unhide finishes, the directory is read again and
                                    // selection mode ends.
                                    loadMediaFiles();
                                    resetSelection();
                                }
                            });
                        }
                    });
                    return;
                }
                showToast("Please select item first.");
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Replaces the process VM policy with one built with no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.activity_vault);

        selectAllIcon = findViewById(R.id.ivSelectAll);
        selectAllText = findViewById(R.id.tvSelectAll);
        recyclerView = findViewById(R.id.gridview);
        emptyLayout = findViewById(R.id.lout_no_files);
        toolbar = findViewById(R.id.toolbar);
        addButton = findViewById(R.id.btnAddHideFile);
        bottomMenu = findViewById(R.id.llBottomMenu);

        selectedItems = new ArrayList<>();
        mediaItems = new ArrayList<>();

        if (mediaItems.size() > 0) {
            mediaItems.clear();
        }
        boolean modern = false;
        // isModernDevice is true on API level 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            modern = true;
        }
        this.isModernDevice = modern;

        if (getIntent().hasExtra("Type")) {
            typeExtra = getIntent().getStringExtra("Type");
        }

        if (typeExtra.equalsIgnoreCase("Image")) {
            mediaPath = VaultFolders.getImagesDir().getAbsolutePath();
            mediaType = "Image";
        } else if (typeExtra.equalsIgnoreCase("Video")) {
            mediaPath = VaultFolders.getVideoDir().getAbsolutePath();
            mediaType = "Video";
        }

        // The grid uses 3 columns with 10 of spacing; the list decoration is created with 5.
        gridManager = new GridLayoutManager(this, 3);
        gridDecoration = new GridSpacingItemDecoration(10);

        listManager = new LinearLayoutManager(this);
        listDecoration = new UniformSpacingItemDecoration(5);

        // A missing preference reads as false, which gives grid mode; a stored true means the user
        // last chose the list.
        if (!app.getBoolean(PreferenceHelper.layoutManagerHelperKey, false)) {
            recyclerView.setLayoutManager(gridManager);
            recyclerView.addItemDecoration(gridDecoration);
            gridMode = true;
        } else {
            gridMode = false;
            try {
                // removeItemDecoration is wrapped so any throwable is only printed and the list
                // layout is still applied.
                recyclerView.removeItemDecoration(gridDecoration);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            recyclerView.setLayoutManager(listManager);
        }
        // The adapter is created empty and shares mediaItems, so the loadMediaFiles call below
        // fills what it shows.
        mediaAdapter = new MediaGridAdapter(this, mediaItems, mediaType, gridMode);
        recyclerView.setAdapter(mediaAdapter);
        setToolbar(toolbar);
        setToolbarTitle(typeExtra);

        loadMediaFiles();

        // Does the same as the hide_add menu item: opens the photo or video gallery for mediaType,
        // then finishes this activity's task stack.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (HidePhotoVideoActivity.this.mediaType.equalsIgnoreCase("Image")) {
                    ExitActivity.markInternalNavigation();
                    HidePhotoVideoActivity.this.startActivity(new Intent(HidePhotoVideoActivity.this, GalleryActivity.class));
                    HidePhotoVideoActivity.this.finishAffinity();
                } else if (HidePhotoVideoActivity.this.mediaType.equalsIgnoreCase("Video")) {
                    ExitActivity.markInternalNavigation();
                    HidePhotoVideoActivity.this.startActivity(new Intent(HidePhotoVideoActivity.this, VidGalleryActivity.class));
                    HidePhotoVideoActivity.this.finishAffinity();
                }
            }
        });

        // The banner is looked up only here at the end of onCreate, which is why onDestroy checks
        // it for null.
        adView = findViewById(R.id.adView2);
        GoogleAdManager.loadBanner(adView);
    }

    /**
     * Keeps the three menu items for later show and hide calls. The toggle icon names the layout
     * it switches to: the list icon while in grid mode, and the grid icon while in list mode.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.abc, menu);
        hideAddItem = menu.findItem(R.id.item_hide_add);
        optionsItem = menu.findItem(R.id.item_options);
        gridToggleItem = menu.findItem(R.id.item_grid_list);
        if (gridMode) {
            gridToggleItem.setIcon(R.drawable.ic_listview);
        } else {
            gridToggleItem.setIcon(R.drawable.ic_grid);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.c();
        }
    }

    /**
     * The layout toggle works only when there are entries. It flips gridMode and the icon,
     * rebuilds the adapter, then stores !gridMode, so a stored true restores the list layout.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_grid_list) {
            if (mediaItems.size() > 0) {
                if (gridMode) {
                    gridMode = false;
                    gridToggleItem.setIcon(R.drawable.ic_grid);
                } else {
                    gridMode = true;
                    gridToggleItem.setIcon(R.drawable.ic_listview);
                }
                refreshLayout();
                app.putBoolean(PreferenceHelper.layoutManagerHelperKey, !gridMode);
            } else {
                showToast("There is nothing to manager layout");
            }
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.item_options) {
            // Enters selection mode only when there are entries, starting with a zero count and
            // the title "0/total".
            if (mediaItems.size() > 0) {
                enterSelectionMode();
                selectedCount = 0;
                mediaAdapter.selectionMode = true;
                setToolbarTitle(selectedCount + "/" + mediaItems.size());
            } else {
                showToast("There are no items");
            }
            return true;
        } else if (menuItem.getItemId() == R.id.item_hide_add) {
            if (mediaType.equalsIgnoreCase("Image")) {
                ExitActivity.markInternalNavigation();
                startActivity(new Intent(this, GalleryActivity.class));
                finishAffinity();
                return true;
            } else if (!mediaType.equalsIgnoreCase("Video")) {
                return true;
            } else {
                ExitActivity.markInternalNavigation();
                startActivity(new Intent(this, VidGalleryActivity.class));
                finishAffinity();
                return true;
            }
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }
}
