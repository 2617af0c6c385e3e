/*
 * Plays one video file in a preview fragment, with the path stored under "param1" by newInstance.
 * onCreateView finds the VideoView and the replay overlay. onViewCreated installs a completion
 * listener and then calls playVideo. When playback ends the overlay is shown, and tapping it calls
 * playVideo again, which hides the overlay and restarts from the beginning. onPause stops
 * playback.
 */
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
import androidx.fragment.app.Fragment
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.StatusPreviewActivity
import java.io.File

class VideoPreviewFragment : Fragment(), View.OnClickListener{
    /**
     * This is assigned in onAttach, where the cast throws ClassCastException if the host is not a
     * StatusPreviewActivity.
     */
    private var activity: StatusPreviewActivity? =null
    private var videoView: VideoView? = null
    /**
     * This is assigned in onCreateView; playVideo and the completion listener both rely on it
     * being set by then.
     */
    private lateinit var replayOverlay:RelativeLayout
    private var filePath: String? = null


    // Plays the file passed as "param1" if it is an mp4 video.
    private fun playVideo(){
        // The overlay is hidden first, so a replay tap always hides it, even when the file check
        // below returns early.
        replayOverlay.visibility= View.GONE
        arguments?.let {
            filePath=it.getString("param1")
            try{
                // A missing "param1" makes File(null) throw a NullPointerException, which the
                // catch turns into a quiet return.
                val  mFile= File(filePath)
                // For non-mp4 names the method returns without touching the VideoView's
                // visibility.
                if(!(mFile.name.endsWith(".mp4") || mFile.name.endsWith(".MP4"))){
                    return
                }
                videoView!!.visibility=View.VISIBLE
            }catch (e:Throwable){
                return
            }

            try{
                // Any current playback is stopped before the new URI is set, so a replay starts
                // clean.
                try {
                    if (videoView!!.isPlaying) {
                        videoView!!.stopPlayback()
                    }
                }catch (e:Throwable){e.printStackTrace()}
                videoView!!.setVideoURI(Uri.parse(filePath))
                videoView!!.start()
            }catch (e: Throwable){try{ Toast.makeText(context, "" + e.localizedMessage, Toast.LENGTH_SHORT).show() }catch (e:Throwable){} }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view= inflater.inflate(R.layout.fragment_video, container, false)
        videoView=view.findViewById(R.id.videoPreview)
        replayOverlay=view.findViewById(R.id.a1)
        replayOverlay.setOnClickListener(this)

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity = context as StatusPreviewActivity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Show the replay overlay once playback finishes
        videoView!!.setOnCompletionListener {
            // The change is posted to the overlay's message queue, so it runs on the UI thread.
            replayOverlay.post {  replayOverlay.visibility=View.VISIBLE  }
        }
        // The listener is set before the first play, so even the first completion shows the
        // overlay.
        playVideo()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }



    override fun onClick(v: View?) {
        // Only the overlay's click triggers a replay.
        if(v?.id== R.id.a1){
            playVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is stopped, not paused, so the next playVideo starts from the beginning.
        if(videoView!!.isPlaying){
            videoView!!.stopPlayback()
        }
    }

    companion object {
        /**
         * The path is stored under "param1", which is the key playVideo reads back.
         */
        fun newInstance(path: String): VideoPreviewFragment {
            val fragment = VideoPreviewFragment()
            val args = Bundle()
            args.putString("param1", path)
            fragment.arguments = args
            return fragment
        }
    }
}
