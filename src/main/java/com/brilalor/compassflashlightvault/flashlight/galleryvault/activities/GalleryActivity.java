/*
 * Reads every image row from the MediaStore once in onCreate, groups the rows by parent directory
 * into the static imageFolders list, and shows two RecyclerViews that swap visibility:
 * FolderAdapter lists the groups and GalleryAdapter shows the open group's images. Opening a
 * folder copies its items into imageItems, which is the list GalleryAdapter holds, and records
 * selectedFolder and folderTitle. Taps toggle ImageModel.selected and keep selectedCount in step,
 * and updateSelection turns that count into the toolbar title and the select-all button. Hiding
 * gathers the flagged items of imageFolders.get(selectedFolder) and passes them to
 * FileVault.hideFiles after confirmation, while onBackPressed steps back one view at a time.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.google.android.gms.ads.AdView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.ImagePreviewView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GalleryGroup;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.GridSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;

import java.util.ArrayList;

/**
 * Picks device images to hide: the image folders of the media index, then one folder's grid. A tap
 * selects an image, a long press shows it in the preview overlay, and the selection is hidden into
 * VaultFolders.getImagesDir().
 */
public class GalleryActivity extends MainActivity implements View.OnClickListener {

    /**
     * Static, so it outlives the activity; loadImages clears it at the start of each load.
     */
    public static ArrayList<GalleryGroup> imageFolders = new ArrayList<>();
    /**
     * Index into imageFolders of the open folder. The hide and back handlers reach the folder's
     * items through this index rather than through imageItems; it is static, so its value carries
     * over to later instances.
     */
    static int selectedFolder = 0;
    /**
     * Created once in onCreate. Its size is the total shown in the toolbar count and the upper
     * limit for selectedCount.
     */
    ArrayList<ImageModel> imageItems;
    /**
     * Kept by hand rather than recounted from the flags. It is reset to zero when a folder opens,
     * when a hide is confirmed and when back clears the selection.
     */
    int selectedCount = 0;
    /**
     * Overlay that holds at most one ImagePreviewView at a time; onBackPressed checks its
     * visibility first.
     */
    RelativeLayout previewContainer;
    LinearLayout hideSelectedButton;
    ArrayList<ImageModel> selectedItems;
    Toolbar toolbar;
    /**
     * Result of the group lookup in loadImages for the current cursor row.
     */
    boolean folderFound;
    EmptyRecyclerView folderList;
    EmptyRecyclerView imageList;
    FolderAdapter folderAdapter;
    GalleryAdapter galleryAdapter;
    /**
     * Container of the image grid. VISIBLE means a folder is open, and onBackPressed uses that to
     * decide whether back returns to the folder list.
     */
    RelativeLayout rlImageCover;
    /**
     * Read by onCreateOptionsMenu. It is set true when a folder opens and false when back returns
     * to the folder list, and each change is followed by invalidateOptionsMenu.
     */
    boolean hasInfoMenu;
    /**
     * Title of the open folder; updateSelection puts it back on the toolbar when the count falls
     * to zero.
     */
    String folderTitle;
    LinearLayout llSelectForHide;
    /**
     * Icon and label of the bulk select button, switched only by showSelectAllIcon and
     * showUnselectAllIcon.
     */
    ImageView ivall;
    TextView tvall;

    /**
     * Rebuilds imageFolders from the external images table on the calling thread. Each row's
     * parent directory is matched against existing groups by a linear search, so the work grows
     * with rows times groups. For example, rows /a/x.jpg, /b/y.jpg, /a/z.jpg give two groups, /a
     * holding x then z and /b holding y. Each group is titled with the bucket name of the row that
     * created it. A row that throws anywhere in the try block is logged and skipped, and the rows
     * around it are still grouped.
     */
    private void loadImages() {
        imageFolders.clear();
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // Only the bucket name, file path and row id are fetched.
        final String[] columns = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Newest first, so each group lists its newest image first and groups appear in order of
        // their newest image.
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, before any
        // row is read.
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int folderIndex = 0;

        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);
            // The id column index is looked up again on every row. The id goes into the ImageModel
            // together with the bucket and path.
            Long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String bucket = cursor.getString(bucketColumn);

            try {
                // throws for paths without an extension, so such files are skipped
                path.substring(path.lastIndexOf("."));
                // The loop stops at the first group whose subtitle equals this row's parent, which
                // is the path up to but not including its last slash: /sdcard/DCIM/Camera for
                // /sdcard/DCIM/Camera/1.jpg.
                for (int j = 0; j < imageFolders.size(); j++) {
                    // Images are grouped by parent directory.
                    if (imageFolders.get(j).subtitle.equals(path.substring(0, path.lastIndexOf("/")))) {
                        folderFound = true;
                        folderIndex = j;
                        break;
                    } else {
                        folderFound = false;
                    }
                }

                // Item 0 of each group is the first row seen for that directory, and FolderAdapter
                // uses it as the thumbnail.
                if (folderFound) {
                    imageFolders.get(folderIndex).items.add(new ImageModel(id, bucket, path));
                } else {
                    ArrayList<ImageModel> list = new ArrayList<>();
                    list.add(new ImageModel(id, bucket, path));
                    // A new group takes its title from the bucket name and its subtitle, the
                    // grouping key, from the parent directory.
                    GalleryGroup folder = new GalleryGroup();
                    folder.title = bucket;
                    folder.items = list;
                    folder.subtitle = path.substring(0, path.lastIndexOf("/"));
                    imageFolders.add(folder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed once every row has been read.
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHideSelectedPhoto:
                // selectedCount only decides whether the dialog opens. The items sent are gathered
                // from the selected flags of the open folder in imageFolders, which are the same
                // ImageModel objects that imageItems holds.
                if (selectedCount > 0) {
                    selectedItems = new ArrayList<>();
                    for (ImageModel itemInFolder : imageFolders.get(selectedFolder).items) {
                        if (itemInFolder.selected) {
                            selectedItems.add(itemInFolder);
                        }
                    }

                    final InfoDialog customDialog = new InfoDialog(this);
                    customDialog.show();
                    customDialog.setTitleText("Hide Image");
                    customDialog.setMessageTextPlain("Do you want to hide selected image ?");
                    customDialog.setOkText("Hide");
                    customDialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public void onOk() {
                            // The count is reset before hideFiles starts. The target directory and
                            // the "Image" argument go to hideFiles together with the gathered
                            // list.
                            selectedCount = 0;
                            customDialog.dismiss();
                            // After hiding, the user is sent to HidePhotoVideoActivity with Type
                            // "Image" and this activity finishes.
                            FileVault.hideFiles(selectedItems, VaultFolders.getImagesDir().getAbsolutePath(), GalleryActivity.this, new FileVault.FinishCallback() {
                                @Override
                                public void onFinished() {
                                    // Set before startActivity, so this change of screen is
                                    // flagged as the app's own navigation.
                                    ExitActivity.markInternalNavigation();
                                    Intent intent = new Intent(GalleryActivity.this, HidePhotoVideoActivity.class);
                                    intent.putExtra("Type", "Image");
                                    startActivity(intent);
                                    finish();
                                }
                            }, "Image");
                        }

                        @Override
                        public void onCancel() {
                            customDialog.dismiss();
                        }
                    };

                } else {
                    showToast("No images selected");
                }
                return;
            case R.id.llSelectForHide:
                // Works on imageItems, the open folder's list; on an empty folder the press only
                // shows a toast.
                if (imageItems.size() > 0) {
                    // Everything selected: this press clears all; otherwise it selects all.
                    if (selectedCount >= imageItems.size()) {
                        for (ImageModel itemInFolder : imageItems) {
                            itemInFolder.selected = false;
                        }
                        selectedCount = 0;
                    } else {
                        for (ImageModel itemInFolder : imageItems) {
                            itemInFolder.selected = true;
                        }
                        // Example: with 10 images and 3 selected, the press selects all and sets
                        // the count to 10; the next press clears all and sets it to 0.
                        selectedCount = imageItems.size();
                    }
                    updateSelection(selectedCount);
                    galleryAdapter.notifyDataSetChanged();
                } else {
                    showToast("There is no images");
                }
                return;
            default:
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.select_photo);

        this.imageItems = new ArrayList<>();
        this.toolbar = findViewById(R.id.toolbarImageSelection);
        this.folderList = findViewById(R.id.rvFolders);
        this.imageList = findViewById(R.id.rvFolderImages);
        this.previewContainer = findViewById(R.id.preview_helper);
        this.rlImageCover = findViewById(R.id.rlImageCover);
        this.hideSelectedButton = findViewById(R.id.llHideSelectedPhoto);
        this.llSelectForHide = findViewById(R.id.llSelectForHide);
        this.ivall = findViewById(R.id.ivall);
        this.tvall = findViewById(R.id.tvall);

        this.hideSelectedButton.setOnClickListener(this);
        this.llSelectForHide.setOnClickListener(this);
        // Only the folder list gets the "No Images Found" empty view; the image grid has none.
        TextView emptyView = findViewById(R.id.empView);
        emptyView.setText("No Images Found");
        folderList.setEmptyView(emptyView);
        setToolbar(toolbar);
        setToolbarTitle("Images");

        // Runs on the main thread and must finish before the adapters are created, since
        // FolderAdapter reads imageFolders directly.
        loadImages();

        folderList.setHasFixedSize(true);
        // setHasFixedSize tells RecyclerView that changes to the content do not change the list's
        // own size.
        folderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new FolderAdapter();
        folderList.setAdapter(folderAdapter);

        imageList.setHasFixedSize(true);
        // Three images per row.
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.addItemDecoration(new GridSpacingItemDecoration(6));
        // The adapter keeps the same list object as imageItems, so refilling imageItems on a
        // folder click changes what the grid shows.
        galleryAdapter = new GalleryAdapter(imageItems);
        imageList.setAdapter(galleryAdapter);

        // GoogleAdManager makes the banner visible when its ad loads and hides it when the load
        // fails.
        AdView googleBanner = findViewById(R.id.photo);
        GoogleAdManager.initialize();
        GoogleAdManager.loadBanner(googleBanner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);
        // The done item is always hidden on this screen.
        menu.findItem(R.id.item_hide_image_done).setVisible(false);
        // The info item is shown only while a folder is open.
        menu.findItem(R.id.item_hide_image_info).setVisible(hasInfoMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home goes through onBackPressed, so the up arrow unwinds the same levels as the back
        // key. The info item opens a one-button dialog, and every item still reaches the
        // superclass handler.
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.item_hide_image_info) {
            final InfoDialog dialog = new InfoDialog(this);
            dialog.show();
            dialog.setTitleText("Image Preview");
            dialog.setMessageTextPlain("Long Press on image for preview, you can see it before hide it.");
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
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads imageFolders directly, with no copy, so its count and rows follow whatever loadImages
     * last built.
     */
    final class FolderAdapter extends RecyclerView.Adapter {

        @Override
        public final int getItemCount() {
            return imageFolders.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_folder_raw_item, viewGroup, false);
            return new FolderViewHolder(inflate);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;
            folderViewHolder.folderName.setText(imageFolders.get(position).title);
            int size = imageFolders.get(position).items.size();
            // Singular label for exactly one image, such as "1 Image", and plural otherwise, such
            // as "5 Images".
            folderViewHolder.totalCount.setText(size == 1 ? size + " Image" : size + " Images");
            // The thumbnail is the group's item 0. Every group that loadImages builds starts with
            // one item, so get(0) has an element to return.
            Glide.with(GalleryActivity.this).load(imageFolders.get(position).items.get(0).path).placeholder(R.drawable.ic_image_holder).centerCrop().into(folderViewHolder.thumb);
            folderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasInfoMenu = true;
                    invalidateOptionsMenu();
                    selectedCount = 0;
                    // The hide and back handlers use this index to reach the group's items in
                    // imageFolders.
                    selectedFolder = position;
                    folderTitle = imageFolders.get(position).title;
                    setToolbarTitle(folderTitle);
                    folderList.setVisibility(View.GONE);
                    rlImageCover.setVisibility(View.VISIBLE);
                    // imageItems is refilled in place, never replaced, because the adapter holds
                    // this exact list.
                    imageItems.clear();
                    imageItems.addAll(imageFolders.get(position).items);
                    galleryAdapter.notifyDataSetChanged();
                    // A newly opened folder always starts with the button reading Select All.
                    showSelectAllIcon();
                }
            });
        }

        final class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView folderName, totalCount;
            ImageView thumb;

            FolderViewHolder(View view) {
                super(view);
                folderName = view.findViewById(R.id.tvVideoFolderName);
                totalCount = view.findViewById(R.id.tvTotalVideo);
                thumb = view.findViewById(R.id.ivVideoFolderThumb);
            }
        }
    }

    /**
     * Shows the list it was given, which onCreate passes as imageItems, and toggles each
     * ImageModel.selected flag on tap.
     */
    final class GalleryAdapter extends RecyclerView.Adapter {
        ArrayList<ImageModel> items;

        GalleryAdapter(ArrayList<ImageModel> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_video_raw, viewGroup, false);
            return new ImageViewHolder(inflate);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            Glide.with(GalleryActivity.this).load(items.get(position).path).placeholder(R.drawable.ic_image_holder).centerCrop().into(imageViewHolder.thumb);

            // Both branches set the alpha and the tick, so a recycled holder never keeps the other
            // item's look. A selected image is drawn at 20% opacity with the tick shown.
            if (items.get(position).selected) {
                imageViewHolder.thumb.setAlpha(0.2f);
                imageViewHolder.selectTick.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.thumb.setAlpha(1.0f);
                imageViewHolder.selectTick.setVisibility(View.GONE);
            }

            imageViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The count is clamped to the range 0 to items.size() in both directions.
                    if (items.get(position).selected) {
                        items.get(position).selected = false;
                        selectedCount--;
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                    } else {
                        items.get(position).selected = true;
                        selectedCount++;
                        if (selectedCount > items.size()) {
                            selectedCount = items.size();
                        }
                    }

                    updateSelection(selectedCount);
                    // Only the tapped cell rebinds; updateSelection refreshes the toolbar and the
                    // bulk button.
                    notifyItemChanged(position);
                }
            });

            imageViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // Replaces any earlier preview with a new view of this image. Returning true
                    // consumes the long press, so no click follows it.
                    ImagePreviewView previewView = new ImagePreviewView(GalleryActivity.this);
                    previewView.setImagePreview(items.get(position).path);
                    // The preview's close button hides the container and drops the preview, just
                    // as the first back step does.
                    previewView.findViewById(R.id.ttclose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            previewContainer.setVisibility(View.GONE);
                            previewContainer.removeAllViews();
                        }
                    });
                    previewContainer.setVisibility(View.VISIBLE);
                    previewContainer.removeAllViews();
                    previewContainer.addView(previewView);
                    return true;
                }
            });
        }

        final class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb, selectTick;
            RelativeLayout itemLayout;

            ImageViewHolder(View view) {
                super(view);
                selectTick = view.findViewById(R.id.ivSelecttick);
                itemLayout = view.findViewById(R.id.clMainRawFolder);
                thumb = view.findViewById(R.id.sivFolderImages);
                // The cell layout's duration label is hidden for every image.
                view.findViewById(R.id.tvDuration).setVisibility(View.GONE);
            }
        }
    }

    private void showSelectAllIcon() {
        // Glide loads the drawable by resource id into the icon, and the label is set to match.
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(ivall);
        tvall.setText("Select All");
    }

    private void showUnselectAllIcon() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(ivall);
        tvall.setText("Unselect All");
    }

    /**
     * Refreshes the menu, the toolbar and the bulk button from a count the caller has already
     * updated; it does not recount the flags.
     */
    private void updateSelection(int selectedCount) {
        invalidateOptionsMenu();
        // Shows "selected/total", e.g. "3/10", while anything is selected, and the folder title at
        // zero.
        setToolbarTitle(selectedCount > 0
                ? selectedCount + "/" + imageItems.size()
                : folderTitle);
        // Once every item is selected the bulk button offers to unselect all.
        if (selectedCount == imageItems.size()) {
            showUnselectAllIcon();
        } else {
            showSelectAllIcon();
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level per press: preview overlay, then the current selection, then the
        // open folder, then the activity.
        if (previewContainer.getVisibility() == View.VISIBLE) {
            previewContainer.setVisibility(View.GONE);
            previewContainer.removeAllViews();
        } else if (selectedCount != 0) {
            // Clears the flags through imageFolders at selectedFolder. These are the same objects
            // imageItems holds, so notifying the grid shows them cleared.
            for (ImageModel imageModel : imageFolders.get(selectedFolder).items) {
                imageModel.selected = false;
            }
            selectedCount = 0;
            updateSelection(selectedCount);
            galleryAdapter.notifyDataSetChanged();
            showSelectAllIcon();
        } else if (rlImageCover.getVisibility() == View.VISIBLE) {
            // Closing the folder leaves imageItems filled; the hidden grid keeps its last contents
            // until another folder opens.
            rlImageCover.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            setToolbarTitle("Images");
            hasInfoMenu = false;
            invalidateOptionsMenu();
            showSelectAllIcon();
        } else {
            // Leaving goes to HidePhotoVideoActivity with Type "Image" and finishes this activity.
            ExitActivity.markInternalNavigation();
            Intent intent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
            intent.putExtra("Type", "Image");
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing HidePhotoVideoActivity in the task is
            // brought forward and the activities above it are finished, rather than a new instance
            // being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
