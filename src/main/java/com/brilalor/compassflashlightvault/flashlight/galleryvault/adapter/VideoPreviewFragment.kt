package com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.VideoView
import androidx.fragment.app.d
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.StatusPreviewActivity
import java.io.File

class VideoPreviewFragment : d(), View.OnClickListener{
    private var activity: StatusPreviewActivity? =null
    private var videoView: VideoView? = null
    private lateinit var newRl:RelativeLayout
    private var filePath: String? = null


    // Plays the file passed as "param1" if it is an mp4 video.
    private fun playVideo(){
        // The overlay is hidden on every call, including files that are then skipped, so it shows
        // again only after a video completes.
        newRl.visibility= View.GONE
        m()?.let {
            filePath=it.getString("param1")
            // A missing "param1" leaves filePath null, File(null) throws, and the catch turns that
            // into a silent return.
            try{
                val  mFile= File(filePath)
                // Only names ending in ".mp4" or ".MP4" play; a name like ".Mp4" returns with the
                // video view unchanged.
                if(!(mFile.name.endsWith(".mp4") || mFile.name.endsWith(".MP4"))){
                    return
                }
                videoView!!.visibility=View.VISIBLE
            }catch (e:Throwable){
                return
            }

            try{
                // A failure while stopping is only logged, so the new URI is still set and
                // started.
                try {
                    if (videoView!!.isPlaying) {
                        videoView!!.stopPlayback()
                    }
                }catch (e:Throwable){e.printStackTrace()}
                videoView!!.setVideoURI(Uri.parse(filePath))
                videoView!!.start()
            }catch (e: Throwable){try{ Toast.makeText(p(), "" + e.localizedMessage, Toast.LENGTH_SHORT).show() }catch (e:Throwable){} }
        }
    }

    override fun a(inflater: LayoutInflater, container: ViewGroup?): View? {

        val view= inflater.inflate(R.layout.fragment_video, container, false)
        videoView=view.findViewById<View>(R.id.videoPreview) as VideoView
        newRl=view.findViewById<View>(R.id.a1) as RelativeLayout
        newRl.setOnClickListener(this)

        return view
    }

    override fun a(context: Context) {
        super.a(context)

        // The host must be a StatusPreviewActivity, or this cast throws.
        activity = context as StatusPreviewActivity?
    }

    override fun a(savedInstanceState: Bundle?) {
        super.a(savedInstanceState)
    }
    override fun a(view: View, savedInstanceState: Bundle?) {
        super.a(view, savedInstanceState)
        // Show the replay overlay once playback finishes
        videoView!!.setOnCompletionListener {
            newRl.post {  newRl.visibility=View.VISIBLE  }
        }
        playVideo()
    }
    override fun i() {
        super.i()
    }



    override fun onClick(v: View?) {
        if(v?.id== R.id.a1){
            playVideo()
        }
    }

    override fun w() {
        super.w()
        // Playback is stopped only if it is running.
        if(videoView!!.isPlaying){
            videoView!!.stopPlayback()
        }
    }

    companion object
}
