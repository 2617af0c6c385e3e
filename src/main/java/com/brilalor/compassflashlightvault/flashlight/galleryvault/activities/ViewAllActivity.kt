/*
 * Lists every status path from StatusImages in a three-column grid and opens the tapped item in
 * StatusPreviewActivity. When the cached path list is empty, a background task creates the status
 * folder and starts loading paths. Once that task finishes, the adapter is attached to that same
 * list on the main thread. A tap hands the whole list and the tapped position to the preview with
 * IS_FROM set, so back from the preview returns here. Back or the up arrow here goes to
 * HomeActivity, and a native ad is loaded into a template view with any failure ignored.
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
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.TemplateView
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.decoration.GridSpacingItemDecoration
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView
import com.brilalor.compassflashlightvault.flashlight.galleryvault.ids.ViewIds
import com.brilalor.compassflashlightvault.flashlight.galleryvault.storage.StatusImages

class ViewAllActivity : MainActivity() {
    /**
     * Back returns to HomeActivity, clearing activities above an existing instance, and finishes
     * this one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)

        setToolbar(findViewById<Toolbar>(ViewIds.tmbt))
        setToolbarTitle("All Status")
        findViewById<EmptyRecyclerView>(ViewIds.rvViewAll).setEmptyView(findViewById<TextView>(ViewIds.tvEmp))
        // Three columns per row, with GridSpacingItemDecoration spacing the cells.
        findViewById<EmptyRecyclerView>(ViewIds.rvViewAll).layoutManager = GridLayoutManager(this, 3)
        findViewById<EmptyRecyclerView>(ViewIds.rvViewAll).addItemDecoration(GridSpacingItemDecoration())
        findViewById<View>(ViewIds.rvViewAll)
        // A non-empty cached list is shown at once; an empty one triggers the background load
        // below.
        if (StatusImages.getStatusPaths().size > 0) {
            findViewById<EmptyRecyclerView>(ViewIds.rvViewAll).adapter = StatusAdapter(StatusImages.getStatusPaths(), this)
        } else {
            object : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg params: Void): String {
                    // The folder is created before paths are loaded from it.
                    StatusImages.Companion.createStatusFolder()
                    // The callback uses a safe call on the adapter, so a notify that runs before
                    // onPostExecute attaches one does nothing.
                    StatusImages.Companion.loadStatusPaths { findViewById<EmptyRecyclerView>(ViewIds.rvViewAll).adapter?.notifyDataSetChanged() }
                    return ""
                }


                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    // The adapter receives the StatusImages.getStatusPaths() list itself. The load
                    // queued in doInBackground fills it after this and then notifies the adapter.
                    findViewById<EmptyRecyclerView>(ViewIds.rvViewAll).adapter =
                        StatusAdapter(StatusImages.getStatusPaths(), this@ViewAllActivity)
                }
            }.execute()
        }
        try {
            // Any error from ad loading is caught and ignored, so the screen still opens.
            GoogleAdManager.loadNativeAd(this,findViewById<TemplateView>(ViewIds.viewAllTemplate))
        } catch (th: Throwable) {
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The up arrow goes to HomeActivity like back. Returning
        // true marks every item as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Binds each path in mString to a grid cell; the same list is passed to the preview as the
     * ARRAY extra, so page i there is cell i here.
     */
    internal class StatusAdapter(private val mString: ArrayList<String>, private val mViewAllActivity: ViewAllActivity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return StatusViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_status_square, null))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val statusViewHolder = holder as StatusViewHolder
            // The play icon appears only for paths ending in exactly .mp4 or .MP4, the same rule
            // the preview pager uses to choose a video fragment.
            if (mString[i].endsWith(".mp4")) {
                statusViewHolder.playIcon.visibility = View.VISIBLE
            } else if (mString[i].endsWith(".MP4")) {
                statusViewHolder.playIcon.visibility = View.VISIBLE
            } else {
                statusViewHolder.playIcon.visibility = View.GONE
            }
            // Glide loads the path into saveIcon, showing a thumbnail at half the target size
            // first.
            Glide.with(mViewAllActivity).load(mString[i]).thumbnail(0.5f).into(statusViewHolder.saveIcon)
            holder.itemView.setOnClickListener {
                // IS_FROM true makes the preview's back return to ViewAllActivity; this activity
                // finishes right after, so that back starts a new instance.
                mViewAllActivity.startActivity(
                    Intent(
                        mViewAllActivity,
                        StatusPreviewActivity::class.java
                    ).putStringArrayListExtra("ARRAY", mString).putExtra("POSITION", i).putExtra("IS_FROM", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                mViewAllActivity.finish()
            }
        }

        override fun getItemCount(): Int {
            return mString.size
        }

        /**
         * Holds the thumbnail view and the play overlay found in raw_status_square.
         */
        inner class StatusViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var saveIcon: ImageView
            var playIcon: ImageView

            init {
                saveIcon = view.findViewById(R.id.ivStatusSave)
                playIcon = view.findViewById(R.id.playpause)
            }
        }
    }


}
