/*
 * Toggles the owning MediaControllerView's screen lock on each click; the controller attaches it
 * to its locked-screen image.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.view.View;

final class LockedScreenClickListener implements View.OnClickListener
{
    final MediaControllerView owner;

    LockedScreenClickListener(MediaControllerView controls)
    {
        this.owner = controls;
    }

    @Override
    public final void onClick(View v)
    {
        owner.toggleLock();
    }
}
