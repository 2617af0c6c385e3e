/*
 * Runs the whole unlock path after firstRunDone, from the launcher through the passcode to
 * HomeActivity, and checks that Home has its toolbar and that MyApplication.isActive is still
 * false on arrival.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockJourneyTest {

    @Test
    public void passcodeFromTheLauncherOpensTheRealVaultHome() {
        AppFlow.firstRunDone();
        HomeActivity home = AppFlow.unlockToHome();
        assertNotNull(home.findViewById(R.id.tool_bar));
        assertFalse(MyApplication.isActive);
    }
}
