/*
 * Feeds a RecyclerView with one row per video folder, drawing each folder's thumbnail, name and
 * video count, and opening that folder's video list on tap. VideoFolderActivity builds the folder
 * list in a background task and hands it, together with itself, to this adapter. A tap sends the
 * folder path to VideoListActivity under the extra key "VideoFolderActivity", and that screen
 * reads the same key back as the folder to list.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

import java.util.ArrayList;

public final class FolderAdapter extends RecyclerView.Adapter {

    /**
     * The hosting screen serves as the Glide lifecycle owner for thumbnails and as the context
     * that starts VideoListActivity.
     */
    VideoFolderActivity activity;
    ArrayList<VideoFolder> folders;

    public FolderAdapter(VideoFolderActivity activity, ArrayList<VideoFolder> arrayList) {
        this.activity = activity;
        this.folders = arrayList;
    }

    @Override

    public final int getItemCount() {
        return folders.size();
    }

    @Override

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        return new FolderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_folder_raw_item, viewGroup, false));
    }

    @Override

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FolderHolder folderHolder = (FolderHolder) holder;
        // Glide loads the thumbnail path asynchronously, showing the placeholder until the image
        // arrives and center-cropping it to fill the view.
        Glide.with(this.activity).load(folders.get(i).thumbnailPath).placeholder(R.drawable.ic_video_holder).centerCrop().into(folderHolder.thumbImage);
        folderHolder.nameText.setText(folders.get(i).name);

        StringBuilder stringBuilder;
        stringBuilder = folders.get(i).count.equals("1") ? new StringBuilder() : new StringBuilder();
        stringBuilder.append(folders.get(i).count);
        // The count is held as a string, so the singular form is chosen by comparing it with "1":
        // "1" gives "1 Video" and "7" gives "7 Videos".
        stringBuilder.append(folders.get(i).count.equals("1") ? " Video" : " Videos");

        folderHolder.countText.setText(stringBuilder.toString());
        folderHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(activity, VideoListActivity.class);
                // VideoListActivity reads this key in onCreate as the folder to list, so it must
                // be set before the screen is launched.
                intent.putExtra("VideoFolderActivity", folders.get(i).folderPath);
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public final class FolderHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        TextView countText;
        TextView nameText;
        RelativeLayout itemLayout;

        public FolderHolder(View view) {
            super(view);
            this.itemLayout = view.findViewById(R.id.rlVideoFolderItemView);
            this.nameText = view.findViewById(R.id.tvVideoFolderName);
            this.countText = view.findViewById(R.id.tvTotalVideo);
            this.thumbImage = view.findViewById(R.id.ivVideoFolderThumb);
        }
    }
}
