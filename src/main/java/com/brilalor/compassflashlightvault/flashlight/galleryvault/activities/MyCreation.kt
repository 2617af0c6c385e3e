/*
 * Shows the saved status images and videos in a three-column grid, and opens a preview when one is
 * tapped. onCreate sets up the full-screen window, the toolbar and the empty view. It then runs a
 * background task that creates the status folder and lists its files, and back on the main thread
 * it hands StatusImages.getImagePaths() to StatusAdapter. Tapping a cell starts
 * StatusPreviewActivity with the whole path list and the tapped index, then finishes this screen.
 * Back and the toolbar home button both return to HomeActivity and finish this screen too.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.TemplateView
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.decoration.GridSpacingItemDecoration
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView
import com.brilalor.compassflashlightvault.flashlight.galleryvault.ids.ViewIds
import com.brilalor.compassflashlightvault.flashlight.galleryvault.storage.StatusImages
import java.util.ArrayList

class MyCreation : MainActivity() {
    override fun onBackPressed() {
        // CLEAR_TOP brings an existing HomeActivity in the task forward and clears the activities
        // above it, instead of returning to whatever launched this screen.
        startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))

        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home/up arrow is routed to back, yet every item returns true, so all menu
        // selections count as handled.
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        return true
    }

    /**
     * Binds each path string to one square cell, and keeps the activity so a tap can launch the
     * preview and then finish this screen.
     */
    class StatusAdapter(internal var mString: ArrayList<String>, var activity: MyCreation) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun getItemCount(): Int {
            return mString.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The view is inflated with a null root, so the parent does not apply the layout
            // params declared on the XML root.
            return StatusViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.raw_status_squarebif,null))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val statusHolder=holder as StatusViewHolder


            val path =  mString[position]
            // Videos get a play icon over the thumbnail
            if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
                statusHolder.playPauseIcon.visibility =  View.VISIBLE
            }else{
                statusHolder.playPauseIcon.visibility= View.GONE
            }
            // The disk cache is off, so each bind decodes the file from storage again unless Glide
            // still holds the image in its memory cache.
            Glide.with(activity)
                .load(path).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(statusHolder.thumbnail)
            // The extras carry the full list as "ARRAY" and the index captured at bind time as
            // "POSITION", with both boolean flags set to true.
            statusHolder.itemView.setOnClickListener {
              activity.startActivity(
                  Intent(
                      activity,
                      StatusPreviewActivity::class.java
                  ).putStringArrayListExtra("ARRAY", mString)
                      .putExtra("IS_DWONLOAD",true).putExtra("POSITION",position)
                      .putExtra("IS_FROM_CREATION",true)
                      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
              // Finishing here keeps this grid out of the back stack beneath the preview.
              activity.finish()
            }

        }

        inner class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var thumbnail: ImageView = itemView.findViewById(R.id.ivStatusSave)
            var playPauseIcon: ImageView = itemView.findViewById(R.id.playpause)

        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate and setContentView, so the window is full-screen
        // from the start.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycreation)
        setToolbar(findViewById<Toolbar>(ViewIds.tmbt))
        setToolbarTitle("Saved Status")
        // The TextView ViewIds.tvEmp is registered with the list as its empty view.
        findViewById<EmptyRecyclerView>(ViewIds.rvMycreation).setEmptyView(findViewById<TextView>(
            ViewIds.tvEmp))
        // The grid has three columns; GridSpacingItemDecoration adds the spacing between cells.
        findViewById<EmptyRecyclerView>(ViewIds.rvMycreation).layoutManager = GridLayoutManager(this, 3)
        findViewById<EmptyRecyclerView>(ViewIds.rvMycreation).addItemDecoration(GridSpacingItemDecoration())
        findViewById<EmptyRecyclerView>(ViewIds.rvMycreation)
        // Load the saved statuses in the background, then show them in the grid
        object : AsyncTask<Void, Void, String>() {

            // The folder is created before listing, and both run off the main thread. The returned
            // string carries no data, because the list is read back from StatusImages afterwards.
            protected override fun doInBackground(vararg voids: Void): String {
                StatusImages.Companion.createStatusFolder()
                StatusImages.Companion.listImages()
                return ""
            }

            override fun onPostExecute(s: String) {
                super.onPostExecute(s)
                // This runs on the main thread after listImages has finished, so getImagePaths
                // returns the freshly built list.
                findViewById<EmptyRecyclerView>(ViewIds.rvMycreation).adapter = StatusAdapter(
                    StatusImages.getImagePaths(),this@MyCreation)
            }
        }.execute()
        // Any Throwable from ad loading is ignored, so the screen still shows without the ad.
        try {
            GoogleAdManager.loadNativeAd(this, findViewById<TemplateView>(ViewIds.myTemplate))
        }catch (ignored: Throwable){}
    }
}
