/*
 * Robolectric tests that drive the vault's entry screens the way a user would: the volume cover
 * screen, the passcode pad, the security question, the agreement, the storage gate that migrates
 * vault files, forgotten-passcode recovery and passcode reset. Each test checks what the screens
 * store through prefs() and which activity they start next. They rely on helpers statically
 * imported from AppFlow, such as start, follow, firstRunDone and enterPasscode. Before each test
 * the AsyncTask executor is made synchronous. The fingerprint tests register a JCA
 * "AndroidKeyStore" provider backed by SoftKeyStore and SoftKeyGenerator, which the @After step
 * removes again. closes() turns the app's process exit into an exception, so the effect of a close
 * broadcast can be observed.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.unlock;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow.*;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.os.Environment;
import android.security.keystore.KeyGenParameterSpec;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.*;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.normerio.galleryvault.activities.AgreementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Cover screen, passcode unlock and first run, driven from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * Hint text the cover screen shows. shown() finds it by a case-insensitive substring match
     * over visible views.
     */
    private static final String TOOLTIP = "Long press on Title to open vault";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the passcode pad directly, skipping the cover screen's long press.
     */
    private final Intent toPasscode = new Intent(app, NewPassCode.class);
    /**
     * Opens the storage gate the way an unlock does: the pad's own intent to the gate carries
     * FROM_PASSCODE=YES, as one test asserts.
     */
    private final Intent toGate = new Intent(app, ChangeDirActivity.class).putExtra("FROM_PASSCODE", "YES");

    @Before
    public void freshProcess() throws Exception {
        AppFlow.freshProcess();
        // The storage gate's AsyncTask does its background part at once: the runs are deterministic.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Security providers are JVM-wide, so the provider that fingerprintDevice adds would outlive
     * its test. Removing it by name does nothing when none was added.
     */
    @After
    public void dropKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void coverScreenMixesVolumesAndHidesTheVaultEntry() {
        AudioManagerSettingsActivity cover = start(AudioManagerSettingsActivity.class, launcher());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The three arrays are index-aligned: entry i holds one stream's slider, its "volume/max"
        // label and its AudioManager stream constant.
        int[] bars = {R.id.musicBar, R.id.ringBar, R.id.alarmBar, R.id.notificationBar, R.id.systemBar, R.id.voiceCallBar};
        int[] labels = {R.id.maxMusicVol, R.id.maxRingVol, R.id.maxAlarmVol, R.id.maxNotificationVol, R.id.maxSystemVol, R.id.maxVoiceCallVol};
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
        // Each pass sets stream i to volume i+1 from its slider. For example, i=2 sets the alarm
        // stream to 3 and its label to "3/max". The screen applies changes made in code too,
        // although setProgress reports fromUser=false.
        for (int i = 0; i < 6; i++) {
            TextView label = cover.findViewById(labels[i]);
            int max = audio.getStreamMaxVolume(streams[i]);
            // Before the slider moves, the label mirrors the stream's current volume.
            assertEquals(audio.getStreamVolume(streams[i]) + "/" + max, label.getText().toString());
            ((SeekBar) cover.findViewById(bars[i])).setProgress(i + 1);
            assertEquals(i + 1, audio.getStreamVolume(streams[i]));
            assertEquals((i + 1) + "/" + max, label.getText().toString());
        }
        // Runs the tasks the cover screen posted on the main looper, so the tooltip is in the view
        // tree before it is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown(cover, TOOLTIP).size());
        // The dismiss button is matched ignoring case, so "GOT IT" finds it however its text is
        // cased.
        shown(cover, "GOT IT").get(0).performClick();
        assertTrue(shown(cover, TOOLTIP).isEmpty());

        // Long-pressing the title (R.id.imgl) is the hidden way into the vault. It consumes the
        // event, finishes the cover screen and starts the passcode pad.
        assertTrue(cover.findViewById(R.id.imgl).performLongClick());
        assertTrue(cover.isFinishing());
        follow(cover, NewPassCode.class);
        // A second launch shows no tooltip, so the dismissal or the first showing is remembered
        // beyond the activity's life.
        cover = start(AudioManagerSettingsActivity.class, launcher());
        ShadowLooper.idleMainLooper();
        assertTrue(shown(cover, TOOLTIP).isEmpty());
    }

    /** The device: its volume keys change the active stream, music here. */
    @Implements(AudioManager.class)
    public static class MusicKeysAudioManager extends ShadowAudioManager {
        /**
         * Adds the direction, ADJUST_RAISE (1) or ADJUST_LOWER (-1), to the music volume, so a
         * volume of 5 becomes 6 on a raise.
         */
        @Implementation
        protected void adjustVolume(int direction, int flags) {
            setStreamVolume(AudioManager.STREAM_MUSIC, getStreamVolume(AudioManager.STREAM_MUSIC) + direction, flags);
        }
    }

    @Test
    @Config(shadows = MusicKeysAudioManager.class)
    public void volumeKeysMoveTheActiveStreamAndItsSlider() {
        AudioManagerSettingsActivity cover = start(AudioManagerSettingsActivity.class, launcher());
        AudioManager audio = app.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar music = cover.findViewById(R.id.musicBar);
        // True means the screen consumed the key instead of leaving it to the system.
        assertTrue(cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The slider is moved to the new volume as well, so the key path and the slider stay in
        // step.
        assertEquals(before + 1, music.getProgress());
        assertEquals((before + 1) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                ((TextView) cover.findViewById(R.id.maxMusicVol)).getText().toString());
        // Volume down undoes the step and brings the slider back to its starting value.
        cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(before, music.getProgress());
    }

    @Test
    public void firstRunStoresTheNewPasscode() {
        NewPassCode passcode = openPasscodeScreen();
        // With no stored passcode, the pad asks the user to create one.
        assertEquals("Create a 4 digit passcode", ((TextView) passcode.findViewById(R.id.tv_input_tip)).getText().toString());
        // The fourth digit completes the code. It is stored as entered, and the pad moves on to
        // the security question.
        enterPasscode(passcode, "5780");
        assertEquals("5780", prefs().getString(passcodeKey));
        follow(passcode, SecurityQuestionActivity.class);
    }

    @Test
    public void passcodesOpenTheRealOrFakeVaultAndRouteOnwards() {
        // After firstRunDone, the pad is in entry mode rather than creation mode.
        firstRunDone();
        // A second, fake passcode stored beside the real one.
        prefs().putString(fakePasscodeKey, "9999");
        NewPassCode passcode = openPasscodeScreen();
        assertEquals("Enter passcode", ((TextView) passcode.findViewById(R.id.tv_input_tip)).getText().toString());
        // Digits are collected across calls: "12" then "35" make the four-digit "1235", which
        // matches neither code.
        enterPasscode(passcode, "12");
        enterPasscode(passcode, "35");
        // A wrong code gives a toast, clears the dots and starts nothing.
        assertEquals("Wrong!!", ShadowToast.getTextOfLatestToast());
        assertFalse(passcode.findViewById(R.id.dot1).isSelected());
        assertNull(shadowOf(passcode).getNextStartedActivity());
        // The fake code sets MyApplication.isActive and opens the gate. The real PASSCODE below
        // clears the flag.
        enterPasscode(passcode, "9999");
        assertTrue(MyApplication.isActive);
        assertEquals("YES", follow(passcode, ChangeDirActivity.class).getIntent().getStringExtra("FROM_PASSCODE"));

        // A fresh pad is needed for each case, because a successful unlock has already moved on.
        passcode = start(NewPassCode.class, toPasscode);
        enterPasscode(passcode, PASSCODE);
        assertFalse(MyApplication.isActive);
        follow(passcode, ChangeDirActivity.class);

        // Without the agreement, unlocking goes to AgreementActivity instead of the gate.
        prefs().putBoolean(agreementKey, false);
        enterPasscode(passcode = start(NewPassCode.class, toPasscode), PASSCODE);
        follow(passcode, AgreementActivity.class);
        // The agreement is still missing here, yet the missing security answer wins, so the answer
        // is checked first.
        prefs().putString(securityAnswerKey, null);
        enterPasscode(passcode = start(NewPassCode.class, toPasscode), PASSCODE);
        follow(passcode, SecurityQuestionActivity.class);
    }

    /**
     * Prepares a device for fingerprint unlock: first run done, fingerprint use switched on in
     * preferences, the fingerprint feature present, and the sensor and the enrolled-finger count
     * as given.
     */
    private ShadowFingerprintManager fingerprintDevice(boolean sensor, int fingers) {
        firstRunDone();
        prefs().putBoolean(useFingerPrintKey, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(sensor);
        fingerprints.setDefaultFingerprints(fingers);
        // JCA finds the provider by the name "AndroidKeyStore" and creates SoftKeyStore and
        // SoftKeyGenerator by reflection from these class names, so both classes must be public
        // with no-argument constructors. A second addProvider under the same name, as in the
        // two-device test, returns -1 and keeps the first registration.
        Security.addProvider(new Provider("AndroidKeyStore", "1", "the device's key store") {{
            put("KeyStore.AndroidKeyStore", SoftKeyStore.class.getName());
            put("KeyGenerator.AES", SoftKeyGenerator.class.getName());
        }});
        return fingerprints;
    }

    @Test
    public void fingerprintOpensTheRealVault() {
        ShadowFingerprintManager fingerprints = fingerprintDevice(true, 1);
        MyApplication.isActive = true; // left by a fake unlock earlier in this process
        NewPassCode passcode = openPasscodeScreen();
        ImageView icon = passcode.findViewById(R.id.fingureImage);
        // A failed match turns the icon red at once.
        fingerprints.authenticationFails();
        assertEquals(R.drawable.red_fingure, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 1100 ms of looper time lets the screen's delayed reaction run, which shows a toast and
        // restores the normal icon.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("Fingerprint can not recognize", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.setting_finger, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // On success the screen waits before acting. 600 ms is enough for it to clear isActive, so
        // the real vault opens, and to start the gate.
        fingerprints.authenticationSucceeds();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(MyApplication.isActive);
        follow(passcode, ChangeDirActivity.class);
    }

    @Test
    public void fingerprintWithoutSensorOrFingerIsTurnedOff() {
        // With no sensor, the app's isEnabled flag is cleared but the preference is left on.
        fingerprintDevice(false, 1);
        start(NewPassCode.class, toPasscode);
        assertFalse(MyApplication.isEnabled);
        assertTrue(prefs().getBoolean(useFingerPrintKey, false));

        // isEnabled is static and the first case cleared it, so it is set back to let the second
        // case start from the enabled state.
        MyApplication.isEnabled = true;
        // A sensor with no enrolled finger turns the fingerprint preference off.
        fingerprintDevice(true, 0);
        start(NewPassCode.class, toPasscode);
        assertFalse(prefs().getBoolean(useFingerPrintKey, true));
    }

    @Test
    public void securityQuestionStoresTheAnswer() {
        SecurityQuestionActivity screen = start(SecurityQuestionActivity.class, new Intent(app, SecurityQuestionActivity.class));
        EditText answer = screen.findViewById(R.id.txtbx_security_question);
        // An empty answer is refused with an error on the field, and nothing is stored.
        screen.findViewById(R.id.btn_security_question).performClick();
        assertEquals("Enter answer of question", answer.getError().toString());
        // Clearing the error first proves that the keyboard's Done action sets it again on its
        // own.
        answer.setError(null);
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Enter answer of question", answer.getError().toString());
        assertNull(prefs().getString(securityAnswerKey));

        ((Spinner) screen.findViewById(R.id.security_question_spinner)).setSelection(3);
        // Spinner passes its selection to the listener during a layout pass, so the looper is run
        // before saving.
        ShadowLooper.idleMainLooper();
        // Spaces around the answer are trimmed: " Blue " is stored as "Blue".
        answer.setText(" Blue ");
        ((EditText) screen.findViewById(R.id.edtRecoveryMail)).setText("me@mail.example");
        screen.findViewById(R.id.btn_security_question).performClick();
        // The spinner position, 3, is what gets stored as the question number.
        assertEquals(3, prefs().getInt(securityQuestionNumberKey));
        assertEquals("Blue", prefs().getString(securityAnswerKey));
        assertEquals("me@mail.example", prefs().getString(recoveryEmailKey));
        assertTrue(screen.isFinishing());
        // With no agreement yet, saving leads on to AgreementActivity.
        follow(screen, AgreementActivity.class);

        // Once the user has agreed, the same screen opens ChangePasscode instead.
        prefs().putBoolean(agreementKey, true);
        screen = start(SecurityQuestionActivity.class, new Intent(app, SecurityQuestionActivity.class));
        answer = screen.findViewById(R.id.txtbx_security_question);
        answer.setText("green");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("green", prefs().getString(securityAnswerKey));
        follow(screen, ChangePasscode.class);
    }

    @Test
    public void agreementIsStoredAndStorageRefusalOffersSettingsOrExit() {
        AgreementActivity agreement = start(AgreementActivity.class, new Intent(app, AgreementActivity.class));
        // Agreeing stores the flag and hands over to the storage gate.
        agreement.findViewById(R.id.btnBottom).performClick();
        assertTrue(prefs().getBoolean(agreementKey, false));
        assertTrue(agreement.isFinishing());
        follow(agreement, ChangeDirActivity.class);

        // A controller is kept so the activity can be paused and resumed later.
        ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class,
                new Intent(app, AgreementActivity.class)).setup();
        agreement = controller.get();
        // A plain denial of request 101, with no rationale, shows the dialog that points to
        // Settings.
        AlertDialog dialog = refuseStorage(agreement, 101);
        assertEquals("Grant permission to access storage", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens Settings for a result, with request code 1112.
        assertEquals(1112, press(agreement, dialog, BUTTON_POSITIVE).requestCode);
        // Coming back from Settings asks for storage again, with request code 101.
        controller.pause().resume();
        assertEquals(101, shadowOf(agreement).getLastRequestedPermission().requestCode);
        // On a second refusal, the negative button makes the screen exit.
        press(agreement, refuseStorage(agreement, 101), BUTTON_NEGATIVE);
        assertTrue(agreement.isFinishing());

        agreement = start(AgreementActivity.class, new Intent(app, AgreementActivity.class));
        // A fresh start asks for nothing until a permission result arrives.
        assertNull(shadowOf(agreement).getLastRequestedPermission());
        // When the system would show a rationale, a denial is answered with a new request instead
        // of the dialog.
        assertEquals(101, refuseWithRationale(agreement, 101).requestCode);
    }

    @Test
    public void storageGateMigratesTheVaultAndOpensHome() throws Exception {
        firstRunDone();
        // The vault root lives under external storage, and the real and fake vaults are sibling
        // folders inside it.
        File root = new File(Environment.getExternalStorageDirectory(), "Android/data/.examplecompassvault");
        File old = new File(root, "exampleCompassVault/images/old.jpg");
        File fakeOld = new File(root, "exampleFakeCompassVault/audio/song.mp3");
        File hidden = new File(root, "exampleCompassVault/images/done.jpg.jcmps");
        // createNewFile must return true, which proves the files were not left behind by an
        // earlier test.
        for (File file : new File[]{old, fakeOld, hidden}) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        // Unlocking runs the gate's migration synchronously, because freshProcess made the
        // executor run tasks inline.
        unlockToHome();
        // Every file without the .jcmps suffix gets it appended in both vaults, so images/old.jpg
        // becomes images/old.jpg.jcmps. A file that already has the suffix keeps its name.
        assertTrue(new File(root, "exampleCompassVault/images/old.jpg.jcmps").exists());
        assertTrue(new File(root, "exampleFakeCompassVault/audio/song.mp3.jcmps").exists());
        assertTrue(hidden.exists());
        assertFalse(old.exists());
        // Missing category folders are created, such as video in the real vault.
        assertTrue(new File(root, "exampleCompassVault/video").isDirectory());
    }

    @Test
    public void storageGateRefusedOffersSettingsOrExitOrAsksAgain() {
        firstRunDone();
        // Storage is refused, so the gate asks for it from onCreate with request code 801.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ChangeDirActivity> controller = Robolectric.buildActivity(ChangeDirActivity.class, toGate).setup();
        ChangeDirActivity gate = controller.get();
        assertEquals(801, shadowOf(gate).getLastRequestedPermission().requestCode);
        // The refusal dialog's positive button opens this app's details page in Settings, with
        // request code 1112.
        ShadowActivity.IntentForResult settings = press(gate, refuseStorage(gate, 801), BUTTON_POSITIVE);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals(1112, settings.requestCode);
        // The gate is paused while Settings is open. Storage is granted there, and Settings
        // returns RESULT_CANCELED before the gate resumes.
        controller.pause();
        grantStorage();
        shadowOf(gate).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(gate.exiting); // back from Settings: the home key closes the vault again
        // On resume with storage granted, the gate goes on to HomeActivity.
        controller.resume();
        follow(gate, HomeActivity.class);

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gate = start(ChangeDirActivity.class, toGate);
        // Declining to go to Settings closes the gate.
        press(gate, refuseStorage(gate, 801), BUTTON_NEGATIVE);
        assertTrue(gate.isFinishing());
        // A new gate asks again in onCreate. A later refusal with a rationale must produce a
        // second request rather than leave the first one as the latest.
        gate = start(ChangeDirActivity.class, toGate);
        ShadowActivity.PermissionsRequest first = shadowOf(gate).getLastRequestedPermission();
        assertNotSame(first, refuseWithRationale(gate, 801));
    }

    @Test
    public void forgottenPasscodeAsksTheSecurityQuestion() {
        firstRunDone();
        // Question 2 was stored, so the recovery screen preselects it.
        prefs().putInt(securityQuestionNumberKey, 2);
        NewPassCode passcode = start(NewPassCode.class, toPasscode);
        passcode.findViewById(R.id.tvForgetPasscode).performClick();
        ForgetPasscodeActivity forget = follow(passcode, ForgetPasscodeActivity.class);
        assertEquals(2, ((Spinner) forget.findViewById(R.id.spQuestionsForget)).getSelectedItemPosition());
        EditText answer = forget.findViewById(R.id.txtbx_security_answer);
        View submit = forget.findViewById(R.id.btn_security_answer);
        // An empty answer and then a wrong one are refused, and a wrong answer also clears the
        // field.
        submit.performClick();
        assertEquals("Please enter answer", answer.getError().toString());
        answer.setText("red");
        submit.performClick();
        assertEquals("Incorrect answer", answer.getError().toString());
        assertEquals("", answer.getText().toString());
        answer.setText("red");
        answer.setError(null);
        // The Done action runs the same check as the button.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Incorrect answer", answer.getError().toString());
        assertNull(shadowOf(forget).getNextStartedActivity());

        // Both "BLUE" and "Blue" are accepted, so the comparison ignores case.
        answer.setText("BLUE");
        submit.performClick();
        Intent reset = shadowOf(forget).getNextStartedActivity();
        assertEquals(ChangePasscode.class.getName(), reset.getComponent().getClassName());
        // With CLEAR_TOP, any activities above an existing ChangePasscode in the task are closed
        // instead of a second copy being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reset.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        answer.setText("Blue");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        follow(forget, ChangePasscode.class);
        // Pressing back on the recovery screen returns to the passcode pad.
        forget.onBackPressed();
        follow(forget, NewPassCode.class);
    }

    @Test
    public void resetPasscodeStoresTheNewOne() {
        firstRunDone();
        // Started the way the recovery screen starts it, with CLEAR_TOP.
        ChangePasscode reset = start(ChangePasscode.class, new Intent(app, ChangePasscode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        EditText code = reset.findViewById(R.id.edtNewpasscode);
        EditText confirm = reset.findViewById(R.id.edtReenterNewpasscode);
        View save = reset.findViewById(R.id.btnChangepasscode);
        TextInputLayout codeLayout = reset.findViewById(R.id.til1), confirmLayout = reset.findViewById(R.id.til2);
        // Fewer than four digits in the first field puts the error on its layout.
        code.setText("12");
        save.performClick();
        assertEquals("Enter new 4 digit passcode", codeLayout.getError().toString());
        code.setText("4321");
        // A short confirmation is flagged on the second layout.
        confirm.setText("43");
        save.performClick();
        assertEquals("Re-enter new 4 digit passcode", confirmLayout.getError().toString());
        // Four digits that differ are refused as well, and the stored passcode stays PASSCODE.
        confirm.setText("4322");
        save.performClick();
        assertEquals("Passcode and confirm passcode not match", confirmLayout.getError().toString());
        assertEquals(PASSCODE, prefs().getString(passcodeKey));

        // A matching pair replaces the passcode, shows a toast and returns to the pad, where the
        // new code then unlocks.
        confirm.setText("4321");
        save.performClick();
        assertEquals("4321", prefs().getString(passcodeKey));
        assertEquals("Your passcode successfully changed", ShadowToast.getTextOfLatestToast());
        NewPassCode passcode = follow(reset, NewPassCode.class);
        enterPasscode(passcode, "4321");
        follow(passcode, ChangeDirActivity.class);
    }

    @Test
    public void leavingClosesTheVault() {
        firstRunDone();
        // Both close reasons, the home key and the recent-apps key, finish the pad and end the
        // process.
        assertTrue(closes(Robolectric.buildActivity(NewPassCode.class, toPasscode).setup(), "homekey"));
        assertTrue(closes(Robolectric.buildActivity(NewPassCode.class, toPasscode).setup(), "recentapps"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage gate is exiting while the system asks for the permission.
        assertFalse(closes(Robolectric.buildActivity(ChangeDirActivity.class, toGate).setup(), "homekey"));

        // Back and the cross button each finish the pad.
        NewPassCode passcode = start(NewPassCode.class, toPasscode);
        passcode.onBackPressed();
        assertTrue(passcode.isFinishing());
        passcode = start(NewPassCode.class, toPasscode);
        passcode.findViewById(R.id.cross).performClick();
        assertTrue(passcode.isFinishing());
    }

    /** The system's close broadcast: true when the screen finished and ended the process. */
    @SuppressWarnings("removal")
    private boolean closes(ActivityController<? extends Activity> screen, String reason) {
        // Without this manager, an exit call from the app would stop the test JVM. checkExit turns
        // the exit into a SecurityException, and the empty checkPermission lets every other check
        // pass, including the later setSecurityManager(null).
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("process ended");
            }
        });
        // The receiver may run at once or on the main looper, so the looper is also idled inside
        // the try.
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            ShadowLooper.idleMainLooper();
            // Reaching this line means no exit was requested.
            return false;
        } catch (SecurityException ended) {
            // The exit propagated out of the app's receiver. It counts only if the screen also
            // finished itself.
            return screen.get().isFinishing();
        } finally {
            // Removing the manager restores normal exits, and destroying the controller keeps the
            // screen from outliving the check.
            System.setSecurityManager(null);
            screen.destroy();
        }
    }

    /**
     * Delivers a storage denial straight to the screen, as the system would after its prompt, and
     * returns the dialog the screen shows in answer. The cast requires an androidx AlertDialog.
     */
    private static AlertDialog refuseStorage(Activity screen, int requestCode) {
        screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A refusal the system will ask about again: no dialog, a new request. */
    private ShadowActivity.PermissionsRequest refuseWithRationale(Activity screen, int requestCode) {
        // With the rationale flag set, the screen takes the ask-again path.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The dialog seen before the denial must still be the latest one, which proves no new
        // dialog was shown.
        Object dialog = ShadowDialog.getLatestDialog();
        screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // This may be an older request, which is why callers compare it with the one they saw
        // before.
        return shadowOf(screen).getLastRequestedPermission();
    }

    /** Presses a dialog button; gives the screen it started for a result, if any. */
    private ShadowActivity.IntentForResult press(Activity screen, AlertDialog dialog, int button) {
        // Clearing first means the result can only come from this press. It is null if the press
        // started nothing.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(button).performClick();
        // Click work posted by the dialog or the screen runs before the check.
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private Intent launcher() {
        // The package's launcher intent, so the cover screen starts the way the home screen would
        // start it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static ArrayList<View> shown(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the search string, ignoring case, and
        // searches only visible children. A removed or hidden tooltip therefore gives an empty
        // list.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The device's key store for fingerprint keys: keeps the AES keys it generates by alias. */
    public static final class SoftKeyStore extends KeyStoreSpi {
        static final Map<String, Key> keys = new HashMap<>();

        public Key engineGetKey(String a, char[] p) { return keys.get(a); }
        public Certificate[] engineGetCertificateChain(String a) { return null; }
        public Certificate engineGetCertificate(String a) { return null; }
        public Date engineGetCreationDate(String a) { return null; }
        public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { keys.put(a, k); }
        public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
        public void engineSetCertificateEntry(String a, Certificate c) { }
        public void engineDeleteEntry(String a) { keys.remove(a); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        public boolean engineContainsAlias(String a) { return keys.containsKey(a); }
        public int engineSize() { return keys.size(); }
        public boolean engineIsKeyEntry(String a) { return keys.containsKey(a); }
        public boolean engineIsCertificateEntry(String a) { return false; }
        public String engineGetCertificateAlias(Certificate c) { return null; }
        public void engineStore(OutputStream o, char[] p) { }
        public void engineLoad(InputStream i, char[] p) { }
    }

    /**
     * Generates AES keys for the provider and files each one in SoftKeyStore.keys under the alias
     * of the KeyGenParameterSpec it was initialised with.
     */
    public static final class SoftKeyGenerator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(SecureRandom random) { }
        /**
         * Only the spec form keeps anything, namely the alias. Specs of another type fail the
         * cast, and the other init forms leave the alias unchanged.
         */
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
        protected void engineInit(int size, SecureRandom random) { }

        protected SecretKey engineGenerateKey() {
            // Every key is 16 bytes, an AES-128 key. The spec's other settings are not applied.
            SecretKey key = new SecretKeySpec(new byte[16], "AES");
            SoftKeyStore.keys.put(alias, key);
            return key;
        }
    }
}
