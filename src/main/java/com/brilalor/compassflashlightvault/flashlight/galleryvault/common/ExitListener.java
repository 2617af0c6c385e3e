/*
 * Callbacks that MainActivity supplies; its implementation ends the app on both.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

public interface ExitListener {
    void onExit();

    void onDismiss();
}
