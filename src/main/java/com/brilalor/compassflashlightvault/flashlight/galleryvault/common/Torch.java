/*
 * Switches the camera flash into torch mode through the legacy Camera API and off again, tracking
 * the state in enabled. turnOn reports its outcome as a list: just status_ok on success, or
 * status_failed followed by no_flash_light or unable_to_start. turnOff releases the camera, so the
 * next turnOn opens it afresh.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;

public final class Torch {
    private static String statusOk = "status_ok";
    private static String statusFailed = "status_failed";
    private static String unableToStart = "unable_to_start";
    private static String noFlashLight = "no_flash_light";
    private Camera camera;
    private Context context;
    /**
     * True only between a successful turnOn and the next turnOff.
     */
    public boolean enabled;
    private Camera.Parameters cameraParameters;

    public Torch(Context context) {
        this.context = context;
        this.enabled = false;
    }

    // Returns the status first, followed by the failure reason when it failed
    public final ArrayList<String> turnOn() {
        ArrayList<String> result = new ArrayList<>();
        result.add(statusOk);
        String reason;
        // Without the flash feature, no camera is opened and no_flash_light is reported.
        if (context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            try {
                // A second turnOn while the torch is on reports status_ok without touching the
                // camera.
                if (!enabled) {
                    camera = Camera.open();
                    cameraParameters = camera.getParameters();
                    cameraParameters.setFlashMode("torch");
                    camera.setParameters(cameraParameters);
                    camera.startPreview();
                    enabled = true;
                }

                return result;
            } catch (Exception exception) {
                // Any failure from opening or configuring the camera reports unable_to_start, and
                // enabled stays false. A camera opened before the failure is let go again.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                result.set(0, statusFailed);
                reason = unableToStart;
            }
        } else {
            result.set(0, statusFailed);
            reason = noFlashLight;
        }

        result.add(reason);
        return result;
    }

    public final void turnOff() {
        // Does nothing unless a turnOn succeeded; cameraParameters keeps its last value after
        // release.
        if (enabled && camera != null && cameraParameters != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            enabled = false;
        }

    }
}
