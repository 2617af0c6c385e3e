/*
 * Draws a folder's videos as grid cells with Glide thumbnails; a tap toggles a video's selection
 * and a long press opens a preview. The adapter shares the videos list with VideoListActivity and
 * writes directly to that activity's selectedCount, calling updateSelectionUI after each toggle so
 * the title and select-all control stay current.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.DemoVideoView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;

import java.io.File;
import java.util.ArrayList;

public final class VideoListAdapter extends RecyclerView.Adapter {
    VideoListActivity activity;
    ArrayList<ImageModel> videos;

    final class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView tickImage;
        RelativeLayout rootLayout;

        public VideoHolder(View view) {
            super(view);
            this.thumbImage = (ImageView)view.findViewById(R.id.ivVideoThumb);
            this.tickImage = (ImageView)view.findViewById(R.id.ivTick);
            this.rootLayout = (RelativeLayout)view.findViewById(R.id.rlVideoMain);
        }
    }

    public VideoListAdapter(VideoListActivity activity, ArrayList<ImageModel> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public final int getItemCount() {
        return this.videos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new VideoHolder(this.activity.getLayoutInflater().inflate(R.layout.video_list_raw, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int n) {
        final int position = n;
        final VideoHolder vHolder = (VideoHolder)holder;
        // Both states set the tick and the alpha explicitly, because a recycled holder keeps the
        // previous item's look; selected cells are faded to 30% opacity under the tick.
        if (videos.get(position).selected) {
            vHolder.tickImage.setVisibility(View.VISIBLE);
            vHolder.thumbImage.setAlpha(0.3f);
        } else {
            vHolder.tickImage.setVisibility(View.GONE);
            vHolder.thumbImage.setAlpha(1.0f);
        }
        // thumbnail(0.5f) first shows a half-resolution load while the full frame arrives.
        Glide.with(this.activity).load(this.videos.get(position).path).thumbnail(0.5f).centerCrop().placeholder(R.drawable.ic_video_holder).into(vHolder.thumbImage);
        vHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Toggles the flag on the shared model and moves the activity's count by one,
                // clamped to the range 0 to videos.size(); with 10 videos, a count already at 10
                // stays at 10.
                if (videos.get(position).selected) {
                    videos.get(position).selected = false;
                    activity.selectedCount = activity.selectedCount - 1;
                    if (activity.selectedCount < 0) {
                        activity.selectedCount = 0;
                    }
                } else {
                    videos.get(position).selected = true;
                    activity.selectedCount = activity.selectedCount + 1;
                    if (activity.selectedCount > videos.size()) {
                        activity.selectedCount = videos.size();
                    }
                }
                activity.updateSelectionUI();
                // Only this cell is redrawn, since the activity has already updated its title and
                // controls.
                notifyItemChanged(position);
            }
        });
        vHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // Passes the video path under "path" and its parent folder under
                // "VideoFolderActivity", the key this package uses for a folder path.
                activity.startActivity(new Intent(activity, DemoVideoView.class).putExtra("path", videos.get(position).path).putExtra("VideoFolderActivity", new File(videos.get(position).path).getParentFile().getAbsolutePath()));
                // Returning true consumes the long press, so the click listener does not also
                // toggle the selection.
                return true;
            }
        });
    }
}
