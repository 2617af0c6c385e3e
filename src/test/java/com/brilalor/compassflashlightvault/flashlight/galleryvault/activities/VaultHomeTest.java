/*
 * Checks the vault home screen as it opens after an unlock: its tiles, the first-run info dialog,
 * the rate-prompt counter, the rate and share links, the close prompt, ads, the security-question
 * redirect and the storage permission handling. The flashlight helper Torch is checked separately
 * against a camera shadow that can be told to fail. Most tests reach home through
 * AppFlow.unlockToHome, while others start HomeActivity directly, with or without the unlock
 * extra, to tell an unlock from a plain return. Dialogs are read back as ShadowDialog's latest
 * dialog and started screens from the activity shadow's queue, so results are read in the order
 * the screen produced them.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import static com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.*;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.notes.ListNotesActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The vault's home screen as a user reaches it through the passcode; and the flashlight helper. */
@RunWith(RobolectricTestRunner.class)
public class VaultHomeTest {
    private Application app;

    @Before
    public void freshProcess() {
        AppFlow.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** The Intent ChangeDirActivity sends after an unlock. */
    private Intent unlocked() {
        // Only a start that carries this extra counts as an unlock; a plain Intent to HomeActivity
        // is a return from a section.
        return new Intent(app, HomeActivity.class).putExtra("FROM_PASSCODE", "YES");
    }

    private int rateCounter() {
        // Reads the prompt counter from the "myapprater" preferences; -1 means it was never
        // written.
        return app.getSharedPreferences("myapprater", 0).getInt("_rate_counter", -1);
    }

    static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by case-insensitive containment, so the size check makes sure
        // a label picks exactly one view and fails on an ambiguous one.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheHiddenSectionsAndSettings() {
        AppFlow.firstRunDone();
        HomeActivity home = AppFlow.unlockToHome();
        Object[][] tiles = {{"Photos", HidePhotoVideoActivity.class, "Image"}, {"Videos", HidePhotoVideoActivity.class, "Video"},
                {"Audio", HiddenAudioActivity.class, null}, {"Notes", ListNotesActivity.class, null},
                {"Settings", VaultSettingActivity.class, null}};
        // Each tile starts its screen, and "Type" is set only for the shared photo/video screen;
        // once a tile is used, home is finishing.
        for (Object[] tile : tiles) {
            tap(home, (String) tile[0]);
            Intent next = started(home);
            assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals(tile[2], next.getStringExtra("Type"));
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void infoDialogShowsUntilGotItIsTapped() {
        AppFlow.firstRunDone();
        AppFlow.unlockToHome();
        // On unlock, the info dialog names the vault root folder, hides its cancel button and
        // ignores back.
        InfoDialog info = (InfoDialog) latest();
        assertEquals("Info", info.titleView.getText().toString());
        assertTrue(info.messageView.getText().toString().startsWith("Do not delete " + VaultFolders.getRootDir().getAbsolutePath() + " folder"));
        assertEquals(View.INVISIBLE, info.cancelButton.getVisibility());
        info.onBackPressed();
        assertTrue("not cancelable", info.isShowing());

        // The dialog comes back on each opening until its OK button stores alertDialogKey; after
        // that a later unlock shows no new dialog, so the latest one stays the same.
        AppFlow.start(HomeActivity.class, new Intent(app, HomeActivity.class));
        InfoDialog second = (InfoDialog) latest();
        assertTrue(second != info && second.isShowing());
        second.findViewById(R.id.btnInfoOk).performClick();
        assertFalse(second.isShowing());
        assertTrue(AppFlow.prefs().getBoolean(alertDialogKey, false));
        AppFlow.start(HomeActivity.class, unlocked());
        assertSame(second, latest());
    }

    @Test
    public void unlocksCountTowardsTheRatePromptWhichEitherButtonResets() {
        AppFlow.firstRunDone();
        // Marking the info dialog as seen keeps it from being the latest dialog while the rate
        // prompt is checked.
        AppFlow.prefs().putBoolean(alertDialogKey, true);
        AppFlow.unlockToHome();
        // The plain start is a return, not an unlock, so the counter shows 1, from the single
        // unlock.
        AppFlow.start(HomeActivity.class, new Intent(app, HomeActivity.class)); // back from a section
        assertEquals(1, rateCounter());
        // Unlocks 2 to 4 raise the count to 4 with no prompt; the fifth shows the rate dialog, and
        // its negative button sets the counter back to 0.
        for (int launch = 2; launch <= 4; launch++) {
            AppFlow.start(HomeActivity.class, unlocked());
        }
        assertEquals(4, rateCounter());
        assertNull(latest());
        AppFlow.start(HomeActivity.class, unlocked());
        RateDialog rate = (RateDialog) latest();
        rate.findViewById(R.id.btnIswiftNegative).performClick();
        assertFalse(rate.isShowing());
        assertEquals(0, rateCounter());

        // A count above 4 is pulled back to 4, so the prompt still comes next.
        app.getSharedPreferences("myapprater", 0).edit().putInt("_rate_counter", 9).commit();
        // The count of 9 is pulled down to 4 and this start shows no dialog; the next unlock shows
        // a new one, whose positive button also resets to 0 and opens the market link.
        AppFlow.start(HomeActivity.class, unlocked());
        assertEquals(4, rateCounter());
        assertSame(rate, latest());
        HomeActivity home = AppFlow.start(HomeActivity.class, unlocked());
        rate = (RateDialog) latest();
        rate.findViewById(R.id.btnIswiftPositive).performClick();
        assertEquals(0, rateCounter());
        assertEquals("market://details?id=" + app.getPackageName(), started(home).getDataString());
    }

    @Test
    public void rateAndShareButtons() {
        AppFlow.firstRunDone();
        HomeActivity home = AppFlow.unlockToHome();
        // The web store URL is the fallback for the market link and, switched to https, the end of
        // the share text.
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        tap(home, "Rate now");
        String market = "market://details?id=" + app.getPackageName();
        assertEquals(market, started(home).getDataString());

        // The rate-us button opens the dialog at any count, and its positive button resets the
        // counter and closes it.
        tap(home, "Rate us");
        RateDialog dialog = (RateDialog) latest();
        assertEquals("Cancel", text(dialog, R.id.btnIswiftNegative));
        dialog.findViewById(R.id.btnIswiftPositive).performClick();
        assertEquals(market, started(home).getDataString());
        assertEquals(0, rateCounter());
        assertFalse(dialog.isShowing());

        // No store app: the market link fails and the web page opens instead.
        shadowOf(app).checkActivities(true);
        // With activity checks on, an intent that no app resolves fails to start; only the web URL
        // gets a resolver, so the market link fails and the fallback opens.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        tap(home, "Rate now");
        assertEquals(web, started(home).getDataString());
        // Turned off again so the share chooser below starts without a resolver.
        shadowOf(app).checkActivities(false);

        tap(home, "Share app");
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Check out Audio Manager, free app for hide media. " + web.replace("http:", "https:"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksCloseAppAndExitClosesIt() {
        AppFlow.firstRunDone();
        AppFlow.prefs().putBoolean(alertDialogKey, true);
        HomeActivity home = AppFlow.unlockToHome();
        // Back shows a close prompt instead of leaving; cancel only dismisses it, and only the
        // Exit button finishes the screen.
        home.onBackPressed();
        InfoDialog close = (InfoDialog) latest();
        assertEquals("Close App?", close.titleView.getText().toString());
        assertEquals("Do you want to exit ?.", close.messageView.getText().toString());
        close.cancelButton.performClick();
        assertFalse(close.isShowing() || home.isFinishing());

        home.onBackPressed();
        close = (InfoDialog) latest();
        assertEquals("Exit", text(close, R.id.btnInfoOk));
        close.findViewById(R.id.btnInfoOk).performClick();
        assertFalse(close.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void unlockFallsBackFromAdMobToFacebookAndHidesTheUnfilledNativeAd() {
        AppFlow.firstRunDone();
        HomeActivity home = AppFlow.unlockToHome();
        ShadowLooper.idleMainLooper();
        // The Facebook interstitial is loaded only from AdMob's failure callback.
        assertNotNull(ReflectionHelpers.getField(home.interstitialAd, "adListener"));
        // The native ad container stays hidden when no ad fills it.
        assertEquals(View.GONE, home.findViewById(R.id.tmplate).getVisibility());
        // A plain return creates no interstitial, which ties the ad load to the unlock extra.
        HomeActivity back = AppFlow.start(HomeActivity.class, new Intent(app, HomeActivity.class));
        assertNull("no interstitial unless unlocked", back.interstitialAd);
    }

    @Test
    public void withoutASecurityAnswerTheQuestionScreenOpens() {
        AppFlow.grantStorage();
        // A passcode is stored but no security answer, so home sends the user on to set one and
        // finishes.
        AppFlow.prefs().putString(passcodeKey, AppFlow.PASSCODE);
        HomeActivity home = AppFlow.start(HomeActivity.class, unlocked());
        assertEquals(SecurityQuestionActivity.class.getName(), started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Nothing more is set up on the closing screen: no dialog, no ad.
        assertNull(latest());
        assertNull(home.interstitialAd);
    }

    @Test
    public void refusedStorageOffersSettingsOrExitOrAsksAgain() {
        AppFlow.firstRunDone();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage refused, setup asks for it under request code 101.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, unlocked()).setup();
        HomeActivity home = controller.get();
        ShadowActivity shadow = shadowOf(home);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(101, asked.requestCode);

        // A refusal without a rationale shows a non-cancelable dialog whose positive button opens
        // this app's details settings under request code 1112.
        home.onRequestPermissionsResult(101, storage, denied);
        AlertDialog dialog = (AlertDialog) latest();
        assertEquals("Grant permission to access storage", text(dialog, android.R.id.message));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the button's listener runs from the dialog's handler
        ShadowActivity.IntentForResult settings;
        // Other screens started for a result can sit ahead in the queue, so the loop drains them
        // until it reaches the settings one.
        do {
            settings = shadow.getNextStartedActivityForResult(); // after the permission requests
        } while (settings.requestCode != 1112);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Resuming while storage is still refused sends the request again as a new request object.
        controller.pause().resume(); // back from the settings, still refused: asked again
        assertNotSame(asked, asked = shadow.getLastRequestedPermission());
        assertEquals(101, asked.requestCode);

        // The negative button of the same dialog finishes the home screen.
        home.onRequestPermissionsResult(101, storage, denied);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());

        // When Android would explain the permission, it is simply asked for again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        dialog = (AlertDialog) latest();
        // With a rationale, a refusal only repeats the request and shows no new dialog, so the
        // latest dialog is unchanged.
        home.onRequestPermissionsResult(101, storage, denied);
        assertNotSame(asked, shadow.getLastRequestedPermission());
        assertSame(dialog, latest());
    }

    /** Opening a camera another app holds fails. */
    @Implements(Camera.class)
    public static class SharedCamera extends ShadowCamera {
        /**
         * Static flags read on every open and startPreview call; the test sets each one back after
         * use.
         */
        static boolean inUse;
        static boolean noPreview;
        /**
         * Keeps the camera from the latest successful open, so the test can check it was released
         * after a failed start.
         */
        static Camera last;

        @Implementation
        protected static Camera open() {
            // Fails before any camera object exists, as when the camera is held elsewhere.
            if (inUse) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Assigns and returns in one step, so last always matches the camera handed out.
            return last = ShadowCamera.open(0);
        }

        @Implementation
        protected void startPreview() {
            // Fails only after open succeeded, so the caller already holds a camera it must
            // release.
            if (noPreview) {
                throw new RuntimeException("startPreview failed");
            }
            super.startPreview();
        }
    }

    @Test
    @Config(shadows = SharedCamera.class)
    public void torchLightsTheFlashOrSaysWhyNot() {
        SharedCamera.inUse = false;
        Torch torch = new Torch(app);
        // Without the flash feature, turnOn returns failure plus the no-flash reason as a two-item
        // list.
        assertEquals(Arrays.asList("status_failed", "no_flash_light"), torch.turnOn());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the feature, the camera is put in torch mode and previewing; turnOff stops the
        // preview, releases the camera and clears enabled.
        assertEquals(Arrays.asList("status_ok"), torch.turnOn());
        Camera camera = ReflectionHelpers.getField(torch, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(torch.enabled && shadowOf(camera).isPreviewing());
        torch.turnOff();
        assertFalse(torch.enabled || shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());

        SharedCamera.inUse = true;
        // An open that throws is reported as unable_to_start and leaves enabled false.
        assertEquals(Arrays.asList("status_failed", "unable_to_start"), torch.turnOn());
        assertFalse(torch.enabled);
        SharedCamera.inUse = false;
        // A camera that opens but will not light is let go again.
        SharedCamera.noPreview = true;
        assertEquals(Arrays.asList("status_failed", "unable_to_start"), torch.turnOn());
        SharedCamera.noPreview = false;
        assertTrue(shadowOf(SharedCamera.last).isReleased());
    }
}
