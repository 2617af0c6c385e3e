/*
 * Plays the video whose file path arrives in the "path" intent extra, in a full-screen window with
 * no title bar, and closes on back or when the bottom text view is tapped. onCreate sets the path
 * and starts playback at once, but attaches the media controller only after the player reports it
 * is prepared. Views are looked up through a lazily built id-to-view cache, and the controller
 * field is read through a getter that throws if it was never set.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.ids.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class DemoVideoView extends AppCompatActivity {
    /**
     * Stays null until the first lookup, so a view is fetched with findViewById at most once per
     * id while it resolves.
     */
    private HashMap viewCache;
    public MediaController mMediaController;

    public final View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        // A cached null counts as a miss, so an id missing from the layout is looked up again on
        // every call.
        if ((view = (View) this.viewCache.get(id)) == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final MediaController requireMediaController() {
        MediaController controller;
        if ((controller = this.mMediaController) == null) {
            // The controller is only created once a video path has been received
            Intrinsics.throwUninitializedPropertyAccessException("mMediaController");
        }

        return controller;
    }

    @Override
    public final void onBackPressed() {
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView or the window rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_demo_video_view);
        String path = this.getIntent().getStringExtra("path");
        // Without a path no controller is made and no prepared listener is set, so
        // requireMediaController is never reached; only the close tap is wired.
        if (path != null) {
            this.mMediaController = new MediaController((Context) this);
            ((VideoView) this.findCachedView(ViewIds.preview_vv)).setVideoPath(path);
            ((VideoView) this.findCachedView(ViewIds.preview_vv)).start();
            ((VideoView) this.findCachedView(ViewIds.preview_vv)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mp) {
                    ((VideoView) DemoVideoView.this.findCachedView(ViewIds.preview_vv)).setMediaController(DemoVideoView.this.requireMediaController());
                    // The controller is bound and anchored inside onPrepared, after the player has
                    // loaded the source.
                    DemoVideoView.this.requireMediaController().setAnchorView((VideoView) DemoVideoView.this.findCachedView(ViewIds.preview_vv));
                    ((VideoView) DemoVideoView.this.findCachedView(ViewIds.preview_vv)).requestFocus();
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // A timeout of 0 keeps the controller on screen until it is hidden; it
                            // is posted 500 ms after preparation on the handler's thread.
                            DemoVideoView.this.requireMediaController().show(0);
                        }
                    }, 500L);
                }
            });
        }

        ((TextView) this.findCachedView(ViewIds.rlbbtm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Goes through onBackPressed, so the tap and the back key both just finish the
                // activity.
                DemoVideoView.this.onBackPressed();
            }
        });
    }
}
