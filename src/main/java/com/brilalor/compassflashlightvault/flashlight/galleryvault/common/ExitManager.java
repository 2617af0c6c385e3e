/*
 * Exposes the context, filter, listener and receiver as public fields for the owning screen to
 * wire up. The filter is created ready for ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system's close-system-dialogs broadcast: the home key calls listener.onExit(), the
 * recent-apps key listener.onDismiss(). MainActivity registers the receiver in onCreate and
 * unregisters it in onDestroy.
 */
public final class ExitManager {
    public Context context;
    public IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    public ExitListener listener;
    public ExitReceiver receiver;

    public ExitManager(Context context) {
        this.context = context;
    }

    public final class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system puts its reason in the "reason" extra. With no listener, or with any
            // other reason including a null one, the receiver does nothing.
            String reason = intent.getStringExtra("reason");
            if (listener == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                listener.onExit();
            } else if ("recentapps".equals(reason)) {
                listener.onDismiss();
            }
        }
    }
}
