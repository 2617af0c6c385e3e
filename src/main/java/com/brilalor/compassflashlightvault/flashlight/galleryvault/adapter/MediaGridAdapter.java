/*
 * A RecyclerView adapter for the vault's hidden photo or video list, shown as a grid or a named
 * list depending on isGrid. Each item's favorite flag doubles as its selected state. A long press
 * turns on selectionMode and toggles the pressed item. Later taps toggle items and update the
 * static HidePhotoVideoActivity.selectedCount, the toolbar title and the select-all control before
 * redrawing every row. Outside selection mode a tap opens the image preview or the video player
 * with the whole list and the tapped position.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HidePhotoVideoActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ImagePreviewActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.VideoPlayerActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;

import java.util.ArrayList;

final public class MediaGridAdapter extends RecyclerView.Adapter {

    HidePhotoVideoActivity activity;
    ArrayList<StoredMedia> items;
    /**
     * Chooses both the inflated row layout and how the selected background and name label are
     * drawn.
     */
    Boolean isGrid;
    /**
     * Compared case-insensitively against "image" and "video"; any other value loads no thumbnail.
     */
    String mediaType;
    /**
     * Starts false and is set true by the first long press; while true, taps select instead of
     * opening media.
     */
    public boolean selectionMode = false;

    public MediaGridAdapter(HidePhotoVideoActivity activity, ArrayList<StoredMedia> list, String mediaType, Boolean isGrid) {
        this.activity = activity;
        this.items = list;
        this.mediaType = mediaType;
        this.isGrid = isGrid;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (this.isGrid.booleanValue()) {
            // Two different layouts for grid and list mode, both expected to hold the same view
            // IDs that MediaViewHolder looks up.
            inflate = inflater.inflate(R.layout.gridview_item, null);
        } else {
            inflate = inflater.inflate(R.layout.gridview_item_list, null);
        }
        return new MediaViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MediaViewHolder holder = (MediaViewHolder) viewHolder;
        if (this.mediaType.equalsIgnoreCase("image")) {
            Glide.with(this.activity).load(this.items.get(position).path).placeholder(R.drawable.ic_image_holder).into(holder.image);
            // Images hide the play overlay, and their spinner stays hidden as set in the holder
            // constructor.
            holder.videoPlayIcon.setVisibility(View.GONE);
        } else if (this.mediaType.equalsIgnoreCase("video")) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
            // Video thumbnails are center-cropped with a video placeholder, and the listener hides
            // the progress bar on success or failure.
            Glide.with(this.activity).load(this.items.get(position).path).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).centerCrop().placeholder(R.drawable.ic_video_holder).into(holder.image);
        }
        // A selected item is dimmed to 40% opacity and given a pressed background, a drawable in
        // grid mode or an overlay color in list mode; the else branch resets both because holders
        // are reused.
        if (items.get(position).favorite) {
            holder.image.setAlpha(0.4f);
            if (isGrid) {
                holder.background.setBackgroundResource(R.drawable.folder_main_bgpressed);
            } else {
                holder.background.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.rOverlay));
            }
        } else {
            holder.image.setAlpha(1.0f);
            if (isGrid) {
                holder.background.setBackgroundResource(R.drawable.folder_main_bg);
            } else {
                holder.background.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, android.R.color.transparent));
            }
        }
        // The tick and overlay are made INVISIBLE rather than GONE, so the row keeps its size
        // either way.
        if (items.get(position).favorite) {
            holder.overlayOut.setVisibility(View.VISIBLE);
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.INVISIBLE);
            holder.overlayOut.setVisibility(View.INVISIBLE);
        }
        // position is captured when the row is bound, so the handlers act on that index until the
        // next bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (!selectionMode) {
                    Intent intent;
                    Bundle sendData;
                    // Any type other than "image" in any case falls through to the video player,
                    // and only the image branch finishes the grid activity.
                    if (mediaType.equalsIgnoreCase("Image")) {
                        intent = new Intent(activity, ImagePreviewActivity.class);
                        sendData = new Bundle();
                        sendData.putInt("CurrentPosition", position);
                        // The whole list is passed through the Bundle along with the tapped index,
                        // so the preview can page from there.
                        sendData.putSerializable("ArrayParcel", items);
                        intent.putExtra("ArrYBundle", sendData);
                        activity.startActivity(intent);
                        activity.finish();
                        return;
                    }
                    intent = new Intent(activity, VideoPlayerActivity.class);
                    sendData = new Bundle();
                    sendData.putInt("video_index", position);
                    sendData.putSerializable("video_list", items);
                    intent.putExtra("video_info", sendData);
                    activity.startActivity(intent);
                    return;
                } else if (activity.mediaItems.get(position).favorite) {
                    activity.mediaItems.get(position).favorite = Boolean.FALSE;
                    HidePhotoVideoActivity.selectedCount = HidePhotoVideoActivity.selectedCount - 1;
                    // The clamp keeps the count at 0 or more, and the one below keeps it at most
                    // mediaItems.size().
                    if (HidePhotoVideoActivity.selectedCount < 0) {
                        HidePhotoVideoActivity.selectedCount = 0;
                    }
                } else {
                    activity.mediaItems.get(position).favorite = Boolean.TRUE;
                    HidePhotoVideoActivity.selectedCount = HidePhotoVideoActivity.selectedCount + 1;
                    if (HidePhotoVideoActivity.selectedCount > activity.mediaItems.size()) {
                        HidePhotoVideoActivity.selectedCount = activity.mediaItems.size();
                    }
                }
                // Both branches set the title, for example "3/5" after selecting a third of five
                // items, but only a non-zero count calls enterSelectionMode.
                if (HidePhotoVideoActivity.selectedCount > 0) {
                    activity.setToolbarTitle(HidePhotoVideoActivity.selectedCount + "/" + activity.mediaItems.size());
                    activity.enterSelectionMode();
                } else {
                    activity.setToolbarTitle(HidePhotoVideoActivity.selectedCount + "/" + activity.mediaItems.size());
                }
                // With 3 of 5 selected the control shows the deselect icon and "Select"; once all
                // 5 are selected it shows the select-all icon and "Unselect".
                if (HidePhotoVideoActivity.selectedCount < activity.mediaItems.size()) {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(activity.selectAllIcon);
                    activity.selectAllText.setText("Select");
                } else {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.ic_select_all)).into(activity.selectAllIcon);
                    activity.selectAllText.setText("Unselect");
                }
                // Redraws every row so each one shows its updated selected flag.
                activity.mediaAdapter.notifyDataSetChanged();
            }
        });
        // A long press starts selection mode and toggles the pressed item with the same count,
        // title and select-all updates as a tap.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                // Once selectionMode is on, a long press changes nothing but is still consumed.
                if (!selectionMode) {
                    selectionMode = true;
                    if (activity.mediaItems.get(position).favorite) {
                        activity.mediaItems.get(position).favorite = Boolean.FALSE;
                        HidePhotoVideoActivity.selectedCount = HidePhotoVideoActivity.selectedCount - 1;
                        if (HidePhotoVideoActivity.selectedCount < 0) {
                            HidePhotoVideoActivity.selectedCount = 0;
                        }
                    } else {
                        activity.mediaItems.get(position).favorite = Boolean.TRUE;
                        HidePhotoVideoActivity.selectedCount = HidePhotoVideoActivity.selectedCount + 1;
                        if (HidePhotoVideoActivity.selectedCount > activity.mediaItems.size()) {
                            HidePhotoVideoActivity.selectedCount = activity.mediaItems.size();
                        }
                    }
                    if (HidePhotoVideoActivity.selectedCount > 0) {
                        activity.setToolbarTitle(HidePhotoVideoActivity.selectedCount + "/" + activity.mediaItems.size());
                        activity.enterSelectionMode();
                    } else {
                        activity.setToolbarTitle(HidePhotoVideoActivity.selectedCount + "/" + activity.mediaItems.size());
                    }
                    if (HidePhotoVideoActivity.selectedCount < activity.mediaItems.size()) {
                        Glide.with(activity).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(activity.selectAllIcon);
                        activity.selectAllText.setText("Select");
                    }
                    else {
                        Glide.with(activity).load(Integer.valueOf(R.drawable.ic_select_all)).into(activity.selectAllIcon);
                        activity.selectAllText.setText("Unselect");
                    }
                    activity.mediaAdapter.notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
        // The name label shows only in list mode.
        if (isGrid) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
        }
        // Every occurrence of the hidden-folder marker is removed from the stored name before it
        // is shown.
        holder.nameText.setText(items.get(position).name.replace(VaultFolders.hiddenFolderName, ""));
    }

    final public class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView overlayOut;
        ProgressBar progressBar;
        ImageView tickImage;
        RelativeLayout background;
        ImageView videoPlayIcon;
        TextView nameText;

        public MediaViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_gridview_item);
            videoPlayIcon = view.findViewById(R.id.img_gridview_item_video_play);
            overlayOut = view.findViewById(R.id.rlOverlayOut);
            progressBar = view.findViewById(R.id.itemProgress);
            tickImage = view.findViewById(R.id.ivTickImage);
            // The spinner starts hidden; the video listener also hides it again when a load
            // finishes.
            progressBar.setVisibility(View.GONE);
            background = view.findViewById(R.id.ivBg);
            nameText = view.findViewById(R.id.tvPhotoVideoName);
        }
    }
}
