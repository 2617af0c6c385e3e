/*
 * A single static flag shared by the app's screens; markInternalNavigation only ever sets it to
 * true, and nothing here resets it.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

/**
 * Marks that the app itself is moving on to another of its own screens (or closing), as opposed to
 * the user leaving it. Never started as a screen.
 */
public final class ExitActivity {
    public static boolean internalNavigation;

    public static void markInternalNavigation() {
        internalNavigation = true;
    }
}
