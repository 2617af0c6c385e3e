/*
 * Shows status media paths in a swipeable pager, one image or video fragment per path, and lets
 * the user copy the current item into a status folder or share it. onCreate reads the path list
 * and start position from the intent extras. The save button and the share icon both read the
 * pager's current item to pick the path. The IS_DWONLOAD extra decides which of the two controls
 * is shown. Sharing sets the shared exiting flag before launching a chooser, and onActivityResult
 * clears it when request code 102 comes back.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R
import com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter.ImagePreviewFragment
import com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter.VideoPreviewFragment
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.CustomViewPager
import com.brilalor.compassflashlightvault.flashlight.galleryvault.ids.ViewIds
import com.brilalor.compassflashlightvault.flashlight.galleryvault.storage.StatusImages
import org.apache.commons.io.FileUtils
import java.io.File

class StatusPreviewActivity : MainActivity() {
    /**
     * Mirrors the IS_DWONLOAD extra; true hides the save button and shows the share icon.
     */
    private var downloadMode: Boolean = false
    /**
     * Paths received in the ARRAY extra; StatusPagerAdapter and shareStatus index it by pager
     * position, so it must be set before the adapter is attached.
     */
    lateinit var arrImages: ArrayList<String>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 102 ends the share flow begun in shareStatus, so exiting, set true there,
        // is reset here before the base class handles the result.
        if (requestCode == 102) {
            exiting = false
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onBackPressed() {
        // The destination follows the launch extras, checked in order: IS_FROM leads to
        // ViewAllActivity, else IS_FROM_CREATION to MyCreation, else HomeActivity; an intent
        // carrying both goes to ViewAllActivity.
        val intent = if (this.getIntent().getBooleanExtra("IS_FROM", false)) {
            Intent(this, ViewAllActivity::class.java)
        } else if (this.getIntent().getBooleanExtra("IS_FROM_CREATION", false)) {
            Intent(this, MyCreation::class.java)
        } else {
            Intent(this, HomeActivity::class.java)
        }
        // CLEAR_TOP drops activities above an existing instance of the target, and finish removes
        // this preview as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_preview)
        try {
            // On a new instance arrImages is not yet set, so this access throws and the empty
            // catch lets onCreate continue.
            arrImages.clear()
        } catch (th: Throwable) {
        }
        arrImages = intent.getStringArrayListExtra("ARRAY") as ArrayList<String>
        // The adapter is attached only after arrImages is assigned, since getCount reads its size;
        // the start page then comes from POSITION, defaulting to 0.
        findViewById<CustomViewPager>(ViewIds.vpStatus).adapter = StatusPagerAdapter(this, supportFragmentManager)
        findViewById<CustomViewPager>(ViewIds.vpStatus).currentItem = intent.getIntExtra("POSITION", 0)
        findViewById<RelativeLayout>(ViewIds.rlSaveStatus).setOnClickListener {
            // The source is the current page's path and the destination keeps its file name under
            // StatusImages.statusFolderPath, so /a/b/x.jpg is copied to statusFolderPath/x.jpg.
            SaveStatusTask(
                arrImages[findViewById<CustomViewPager>(
                    ViewIds.vpStatus
                ).currentItem],
                StatusImages.statusFolderPath + "/" + File(arrImages[findViewById<CustomViewPager>(
                    ViewIds.vpStatus

                ).currentItem]).name,
                findViewById<CustomViewPager>(ViewIds.vpStatus).currentItem,
                this
            ).execute()
        }
        downloadMode = intent.getBooleanExtra("IS_DWONLOAD", false)
        if (downloadMode) {
            // Visibility is set through post, so it is applied in a later pass of the main-thread
            // queue rather than during onCreate.
            findViewById<RelativeLayout>(ViewIds.rlSaveStatus).post(Runnable {
                findViewById<RelativeLayout>(ViewIds.rlSaveStatus).visibility = View.GONE
                findViewById<ImageView>(ViewIds.ivShare).visibility = View.VISIBLE
            })
        } else {
            findViewById<RelativeLayout>(ViewIds.rlSaveStatus).post(Runnable {
                findViewById<RelativeLayout>(ViewIds.rlSaveStatus).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ivShare).visibility = View.GONE
            })
        }
        findViewById<ImageView>(ViewIds.ivShare).setOnClickListener {
            shareStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The extra is read again on each resume and the save button's visibility is reapplied
        // from it.
        downloadMode = intent.getBooleanExtra("IS_DWONLOAD", false)
        if (downloadMode) {
            findViewById<RelativeLayout>(ViewIds.rlSaveStatus).post(Runnable {
                findViewById<RelativeLayout>(ViewIds.rlSaveStatus).visibility = View.GONE
            })
        } else {
            findViewById<RelativeLayout>(ViewIds.rlSaveStatus).post(Runnable {
                findViewById<RelativeLayout>(ViewIds.rlSaveStatus).visibility = View.VISIBLE
            })
        }
    }



    /**
     * Builds one preview fragment per path, reading the activity's arrImages on each call.
     */
    internal class StatusPagerAdapter(private val mStatusPreviewActivity: StatusPreviewActivity, supportFragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(supportFragmentManager) {
        // Pages are always rebuilt
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

        override fun getCount(): Int {
            return this.mStatusPreviewActivity.arrImages.size
        }

        override fun getItem(i: Int): Fragment {

            // Only names ending in exactly .mp4 or .MP4 get a video fragment; x.Mp4 or x.jpg falls
            // through to an image fragment.
            if (File(this.mStatusPreviewActivity.arrImages[i]).name.endsWith(".mp4")) {
                return VideoPreviewFragment.Companion.newInstance(this.mStatusPreviewActivity.arrImages[i])
            } else if (File(this.mStatusPreviewActivity.arrImages[i]).name.endsWith(".MP4")) {
                return VideoPreviewFragment.Companion.newInstance(this.mStatusPreviewActivity.arrImages[i])
            } else {
                return ImagePreviewFragment.getInstance(this.mStatusPreviewActivity.arrImages[i])
            }
        }
    }

    /**
     * Copies source to dest off the main thread and reports success with a toast on the main
     * thread.
     */
    class SaveStatusTask(private val source: String, private val dest: String, private val position: Int, private val activity: Activity) :
        AsyncTask<Void, Void?, Void?>() {
        /**
         * Set only after copyFile returns, and read in onPostExecute to decide whether to toast.
         */
        private var saved = false
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // Any throwable ends the task with saved still false, and then nothing is toasted.
                FileUtils.copyFile(File(this.source), File(this.dest))
                saved = true
                return null
            } catch (th: Throwable) {
                return null
            }
        }

        override fun onPostExecute(unused: Void?) {
            super.onPostExecute(null)
            if (saved) Toast.makeText(this.activity, "Status saved", Toast.LENGTH_SHORT).show()
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }

    companion object {
        /**
         * Shares the file on the current page through a content URI rather than a raw file path.
         */
        fun shareStatus(activity: StatusPreviewActivity) {
            activity.exiting = true
            // Path of the page shown now; the type becomes video for .mp4 or .MP4 names and stays
            // image otherwise.
            val path  = activity.arrImages[activity.findViewById<CustomViewPager>(ViewIds.vpStatus).currentItem]
            var type = "image"
            if (File(path).name.endsWith(".mp4") || File(path).name.endsWith(".MP4")) {
                type = "video"
            }
            // The FileProvider authority is the package name plus .provider; getUriForFile throws
            // if no provider with that authority is declared.
            val uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",File(path))
            val intent = Intent()
            intent.action = "android.intent.action.SEND"
            intent.putExtra("android.intent.extra.SUBJECT", "Shared from " + activity.getString(R.string.app_name))
            if (type.equals("Image",true)) {
                intent.type = "image/*"
            }
            else if (type.equals("Video",true)) {
                intent.type = "video/*"
            }
            else {
                intent.type = "*/*"
            }
            // Read and write URI permission are granted, so the receiving app can open the
            // content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.putExtra("android.intent.extra.STREAM", uri)
            activity.startForResult(Intent.createChooser(intent, "Share with"))
        }
    }
}
