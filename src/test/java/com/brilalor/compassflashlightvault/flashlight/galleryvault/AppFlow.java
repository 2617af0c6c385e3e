/*
 * Drives the app in Robolectric tests. freshProcess and firstRunDone reset static singletons and
 * store the passcode; start, follow and enterPasscode then move from screen to screen, building
 * each activity from the Intent the previous one sent. firstRunDone must run before any screen is
 * opened, since the preferences are read through the helper that freshProcess rebuilds.
 * storageFullAt wraps one step in a temporary per-process file size limit set by the external
 * prlimit tool.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer.PlayerPrefs;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.AudioManagerSettingsActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ChangeDirActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.NewPassCode;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.PrefsHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.database.NoteDao;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.storage.StatusImages;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * Drives the app as a user would: from the launcher through the passcode screen into the vault, and
 * from screen to screen along the Intents the app itself sends.
 */
public final class AppFlow {
    /**
     * Stored by firstRunDone and typed digit by digit by enterPasscode, so it may hold only digits
     * that have a matching key view.
     */
    public static final String PASSCODE = "1234";

    public static PreferenceHelper prefs() {
        return MyApplication.getInstance().vaultManager;
    }

    /**
     * The app's statics as a new process has them: Robolectric keeps them from one test to the next,
     * while each test has a new Application and a new external storage folder.
     */
    public static void freshProcess() {
        // The singletons are cleared before getInstance runs below; otherwise it would hand back
        // the helper bound to the previous test's Application and storage.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(NoteDao.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayerPrefs.class, "instance", null);
        PrefsHelper.instance = null;
        MyApplication.getInstance().vaultManager = PreferenceHelper.getInstance(MyApplication.getInstance());
        MyApplication.isActive = false;
        MyApplication.isEnabled = true;
        ReflectionHelpers.setStaticField(StatusImages.class, "statusPaths", new ArrayList<String>());
        ReflectionHelpers.setStaticField(StatusImages.class, "imagePaths", new ArrayList<String>());
        // The status folder is forgotten as well, and FileProvider's static cache is emptied,
        // because the path mappings it keeps were built against an earlier test's storage folder.
        StatusImages.statusFolderPath = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A new process with a vault past its first run: passcode, security answer and agreement stored, storage granted. */
    public static void firstRunDone() {
        // freshProcess has to come first: prefs() returns the helper it creates, so writing
        // earlier would store the values in the discarded helper.
        freshProcess();
        grantStorage();
        prefs().putString(PreferenceHelper.passcodeKey, PASSCODE);
        prefs().putString(PreferenceHelper.securityAnswerKey, "blue");
        prefs().putBoolean(PreferenceHelper.agreementKey, true);
    }

    /**
     * Runs `step` on a storage that fills up once a file reaches `bytes`: a write past that fails,
     * as on a full device (the process's file size limit, set with util-linux's prlimit).
     */
    public static void storageFullAt(long bytes, Runnable step) {
        // prlimit's --fsize takes soft:hard, and a value that ends in a colon sets only the soft
        // limit. The hard limit therefore stays in place, and the finally block can raise the soft
        // limit again. With bytes = 1024 the argument is "1024:", so a write that grows a file
        // past 1024 bytes fails. The limit covers the whole test process, every thread and file,
        // until it is restored, even when step throws.
        fileSizeLimit(bytes + ":");
        try {
            step.run();
        } finally {
            fileSizeLimit("unlimited:");
        }
    }

    private static void fileSizeLimit(String soft) {
        try {
            // The limit is set on this JVM by its pid. inheritIO sends prlimit's own messages to
            // the test output, and a non-zero exit fails the test at the assertion below.
            Process prlimit = new ProcessBuilder("prlimit", "--pid", String.valueOf(ProcessHandle.current().pid()), "--fsize=" + soft).inheritIO().start();
            assertEquals(0, prlimit.waitFor());
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the screen that `from` started last, after checking it is `expected`; waits a moment for
     * a start that the screen's background work (an AsyncTask on a real thread) leads to.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Idling first lets a start that was posted to the main thread be recorded before the
        // first check.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Up to 500 rounds of 10 ms, about five seconds; if no Intent has arrived by then, the
        // test fails below.
        for (int wait = 0; next == null && wait < 500; wait++) {
            LockSupport.parkNanos(10_000_000L);
            ShadowLooper.idleMainLooper();
            next = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    public static void enterPasscode(Activity passcodeScreen, String code) {
        for (char digit : code.toCharArray()) {
            // Key views are looked up by name, key0 to key9, in the screen's package. A character
            // with no such id gives 0 and no view, and the click then fails.
            int id = passcodeScreen.getResources().getIdentifier("key" + digit, "id", passcodeScreen.getPackageName());
            passcodeScreen.findViewById(id).performClick();
        }
    }

    /** Launcher, long press on the title, the passcode: the screen that the unlock opens next. */
    public static NewPassCode openPasscodeScreen() {
        AudioManagerSettingsActivity cover = start(AudioManagerSettingsActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        View title = cover.findViewById(R.id.imgl);
        title.performLongClick();
        return follow(cover, NewPassCode.class);
    }

    /** After firstRunDone: from the launcher into the vault's home, as a user unlocks it. */
    public static HomeActivity unlockToHome() {
        // Needs firstRunDone, which stores PASSCODE and grants storage. The passcode screen then
        // leads to ChangeDirActivity, and that screen leads to HomeActivity.
        NewPassCode passcode = openPasscodeScreen();
        enterPasscode(passcode, PASSCODE);
        ChangeDirActivity storageGate = follow(passcode, ChangeDirActivity.class);
        return follow(storageGate, HomeActivity.class);
    }
}
