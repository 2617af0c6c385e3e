/*
 * Drives the vault's settings screen under Robolectric, one test per feature. Each test unlocks
 * with a passcode, passes through ChangeDirActivity and HomeActivity, taps the Settings tile, then
 * clicks panels, rows, dialogs and switches. It checks visibility, action bar titles, dialog
 * errors, stored preferences and started intents. All helpers read the `settings` field that open
 * sets, so open must run before click, shown, label or title. Dialogs are read through the
 * statically imported latest() and intents through started().
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import static com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.VaultHomeTest.*;
import static com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.AppFlow;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.*;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/** The vault's settings, opened from the home screen's Settings tile after an unlock. */
@RunWith(RobolectricTestRunner.class)
public class VaultSettingsTest {
    private PreferenceHelper prefs;
    private VaultSettingActivity settings;

    /**
     * Runs before every test, so each one starts from the state AppFlow.firstRunDone leaves, with
     * a fresh prefs handle and alertDialogKey already true.
     */
    @Before
    public void firstRunDone() {
        AppFlow.firstRunDone();
        prefs = AppFlow.prefs();
        prefs.putBoolean(alertDialogKey, true);
    }

    /**
     * The passcode decides which vault opens; the fake-vault test stores 5678 as the fake passcode
     * and then unlocks with it. A panel of 0 leaves the screen on its main list, and any other id
     * is clicked as the first step.
     */
    private void open(String passcode, int panel) {
        NewPassCode passcodeScreen = AppFlow.openPasscodeScreen();
        AppFlow.enterPasscode(passcodeScreen, passcode);
        // The passcode screen leads to ChangeDirActivity first and only from there to
        // HomeActivity, so both hops are followed in that order.
        HomeActivity home = AppFlow.follow(AppFlow.follow(passcodeScreen, ChangeDirActivity.class), HomeActivity.class);
        tap(home, "Settings");
        settings = AppFlow.follow(home, VaultSettingActivity.class);
        if (panel != 0) {
            click(panel);
        }
    }

    /** Lets the panels' slide animations run to their end. */
    private static void settle() {
        // The incoming panel turns VISIBLE at once, but the outgoing one is set GONE only when its
        // slide ends. Idling one simulated second lets that end run before the GONE checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns whatever dialog is newest, which may be an older one if the click opened none; the
     * fingerprint test uses that with assertSame.
     */
    private Dialog click(int view) {
        settings.findViewById(view).performClick();
        return latest();
    }

    private int shown(int view) {
        return settings.findViewById(view).getVisibility();
    }

    private String label(int view) {
        return ((TextView) settings.findViewById(view)).getText().toString();
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Clears the expected field's error first so a stale message from an earlier attempt cannot
     * pass. It returns "null" when the OK tap set no error, because String.valueOf of a null
     * reference gives that text.
     */
    private static String ok(Dialog dialog, String current, String next, String confirm, int errorField) {
        field(dialog, R.id.edtCurrentPasscode).setText(current);
        field(dialog, R.id.edtPassCode).setText(next);
        field(dialog, R.id.edtConfirmPassCode).setText(confirm);
        field(dialog, errorField).setError(null);
        dialog.findViewById(R.id.btnInfoOk).performClick();
        return String.valueOf(field(dialog, errorField).getError());
    }

    private String title() {
        return settings.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void panelsSlideInAndBackStepsOutThenHome() {
        // The login panel opens first; back must restore the main list before the more panel can
        // be opened.
        open(AppFlow.PASSCODE, R.id.rlLogin);
        assertEquals(View.VISIBLE, shown(R.id.llLoginMoreSettings));
        settle();
        assertEquals(View.GONE, shown(R.id.iiHidethis));
        assertEquals("Login Settings", title());
        settings.onBackPressed();
        assertEquals(View.VISIBLE, shown(R.id.iiHidethis));
        settle();
        assertEquals(View.GONE, shown(R.id.llLoginMoreSettings));
        assertEquals("Settings", title());

        click(R.id.rlmore);
        assertEquals(View.VISIBLE, shown(R.id.llmoreDetailssettings));
        settle();
        assertEquals(View.GONE, shown(R.id.iiHidethis));
        assertEquals("More Settings", title());
        settings.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, shown(R.id.iiHidethis));
        assertEquals(View.GONE, shown(R.id.llmoreDetailssettings));

        // With no panel open, back leaves settings: it starts HomeActivity with only
        // FLAG_ACTIVITY_CLEAR_TOP and finishes.
        settings.onBackPressed();
        Intent home = started(settings);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void fakeVaultShowsOnlyMoreSettingsAndBackGoesHome() {
        // Storing the fake passcode before unlocking makes "5678" open the fake vault. There the
        // settings screen skips the list and shows only the more panel, so one back goes straight
        // home.
        prefs.putString(fakePasscodeKey, "5678");
        open("5678", 0);
        assertTrue(MyApplication.isActive);
        assertEquals(View.GONE, shown(R.id.iiHidethis));
        assertEquals(View.GONE, shown(R.id.llLoginMoreSettings));
        assertEquals(View.VISIBLE, shown(R.id.llmoreDetailssettings));
        settings.onBackPressed();
        assertEquals(HomeActivity.class.getName(), started(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changePasscodeKeepsEachRule() {
        // A fake passcode is stored so the rule against reusing it can be hit.
        prefs.putString(fakePasscodeKey, "5678");
        open(AppFlow.PASSCODE, R.id.rlLogin);
        Dialog dialog = click(R.id.rlChangePasscode);
        assertEquals("Change Passcode", text(dialog, R.id.tvInfoTitle));
        // Each attempt fails on the first rule it breaks, in the order old empty, new empty,
        // confirm empty, confirm mismatch, wrong old passcode, new equal to the fake one. Each
        // error lands on the field passed last.
        assertEquals("Enter Old Passcode", ok(dialog, "", "", "", R.id.edtCurrentPasscode));
        assertEquals("Enter Passcode", ok(dialog, "1234", "", "", R.id.edtPassCode));
        assertEquals("Enter Confirm Passcode", ok(dialog, "1234", "4321", "", R.id.edtConfirmPassCode));
        assertEquals("Passcode does not match", ok(dialog, "1234", "4321", "4322", R.id.edtConfirmPassCode));
        assertEquals("Passcode not match with old passcode", ok(dialog, "1111", "4321", "4321", R.id.edtCurrentPasscode));
        assertEquals("enter  passcode different than fake passcode", ok(dialog, "1234", "5678", "5678", R.id.edtConfirmPassCode));
        // None of the failed attempts touched the stored passcode, and the dialog stays open for
        // another try; this also shows AppFlow.PASSCODE is "1234".
        assertEquals("1234", prefs.getString(passcodeKey));
        assertTrue(dialog.isShowing());
        // A valid triple saves at once and dismisses the dialog.
        ok(dialog, "1234", "4321", "4321", R.id.edtPassCode);
        assertEquals("4321", prefs.getString(passcodeKey));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fakePasscodeIsCreatedThenChangedUnlikeTheRealOne() {
        // With no fake passcode stored, the row's label and the dialog both offer to create one.
        open(AppFlow.PASSCODE, R.id.rlLogin);
        assertEquals("Create Fake Passcode", label(R.id.tvChangeFakepPasscodeone));
        Dialog create = click(R.id.rlChangeFakePasscode);
        assertEquals("Create Fake Passcode", text(create, R.id.tvInfoTitle));
        assertEquals("Enter current passcode", ok(create, "", "", "", R.id.edtCurrentPasscode));
        assertEquals("Enter fake passcode", ok(create, "1234", "", "", R.id.edtPassCode));
        assertEquals("Enter confirm fake passcode", ok(create, "1234", "5678", "", R.id.edtConfirmPassCode));
        assertEquals("Fake passcode does not match with Confirm passcode", ok(create, "1234", "5678", "5679", R.id.edtConfirmPassCode));
        // A wrong current passcode also empties the new-passcode field, as the next assertion
        // checks.
        assertEquals("wrong passcode", ok(create, "0000", "5678", "5678", R.id.edtCurrentPasscode));
        assertEquals("", text(create, R.id.edtPassCode));
        // A fake passcode equal to the real one is refused, and nothing has been stored yet.
        assertEquals("enter fake passcode different than passcode", ok(create, "1234", "1234", "1234", R.id.edtPassCode));
        assertNull(prefs.getString(fakePasscodeKey));
        ok(create, "1234", "5678", "5678", R.id.edtPassCode);
        assertEquals("5678", prefs.getString(fakePasscodeKey));
        assertFalse(create.isShowing());
        // Once a fake passcode exists, the same row switches to change mode and asks for the old
        // fake passcode instead of the real one.
        assertEquals("Change Fake Passcode", label(R.id.tvChangeFakepPasscodeone));

        Dialog change = click(R.id.rlChangeFakePasscode);
        assertEquals("Enter old fake passcode", text(change, R.id.tvCurrentPasscode));
        assertEquals("Enter old fake Passcode", ok(change, "", "", "", R.id.edtCurrentPasscode));
        // In change mode the old value must match the fake "5678". The new one may equal neither
        // the real "1234" nor the current fake.
        assertEquals("Passcode not match with old passcode", ok(change, "1234", "2468", "2468", R.id.edtCurrentPasscode));
        assertEquals("please use different passcode", ok(change, "5678", "1234", "1234", R.id.edtPassCode));
        assertEquals("please use different passcode", ok(change, "5678", "5678", "5678", R.id.edtPassCode));
        ok(change, "5678", "2468", "2468", R.id.edtPassCode);
        assertEquals("2468", prefs.getString(fakePasscodeKey));
        assertFalse(change.isShowing());
    }

    @Test
    public void fingerprintSwitchNeedsAnEnrolledFinger() {
        // The preference starts on so the test can see the tap turn it off when no sensor exists.
        prefs.putBoolean(useFingerPrintKey, true);
        open(AppFlow.PASSCODE, R.id.rlLogin);
        Dialog none = click(R.id.rlFingure);
        assertEquals("No Registered FingerPrint Found", text(none, R.id.tvInfoTitle));
        assertEquals("Register first from Settings", text(none, R.id.tvInfoMessage));
        assertFalse(prefs.getBoolean(useFingerPrintKey, true));
        none.findViewById(R.id.btnInfoOk).performClick();
        // OK on that dialog opens the system settings screen and dismisses itself.
        assertEquals("android.settings.SETTINGS", started(settings).getAction());
        assertFalse(none.isShowing());

        // Hardware is present but no finger is enrolled, so the tap still opens a dialog.
        shadowOf(settings.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(settings.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Java evaluates arguments left to right, so the first one is the old dialog and the
        // second is the newly returned one.
        assertNotSame("a sensor but no finger", none, none = click(R.id.rlFingure));
        // With one enrolled finger the row only toggles the switch and the preference, each tap
        // flipping both. No new dialog appears, which the final assertSame shows.
        sensor.setDefaultFingerprints(1);
        Switch toggle = settings.findViewById(R.id.switchfingure);
        toggle.setChecked(false);
        click(R.id.rlFingure);
        assertTrue(toggle.isChecked() && prefs.getBoolean(useFingerPrintKey, false));
        click(R.id.rlFingure);
        assertFalse(toggle.isChecked() || prefs.getBoolean(useFingerPrintKey, true));
        assertSame(none, latest());
    }

    @Test
    public void securityQuestionIsChangedButNeverEmptied() {
        // The dialog opens with the stored answer already filled in.
        open(AppFlow.PASSCODE, R.id.rlLogin);
        Dialog dialog = click(R.id.rlSequrityQuestion);
        assertEquals("Change security question", text(dialog, R.id.tvInfoTitle));
        assertEquals("blue", text(dialog, R.id.edtAnswer));
        // An answer of only spaces counts as empty, so the answer is trimmed before the check and
        // nothing is saved.
        field(dialog, R.id.edtAnswer).setText("  ");
        dialog.findViewById(R.id.btnInfoOk).performClick();
        assertEquals("Enter answer", String.valueOf(field(dialog, R.id.edtAnswer).getError()));
        assertEquals("blue", prefs.getString(securityAnswerKey));

        ((Spinner) dialog.findViewById(R.id.spQuestions)).setSelection(2);
        // Saving trims the answer to "red" and stores the spinner position 2. Reopening the dialog
        // restores both.
        field(dialog, R.id.edtAnswer).setText(" red ");
        dialog.findViewById(R.id.btnInfoOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("red", prefs.getString(securityAnswerKey));
        assertEquals(2, prefs.getInt(securityQuestionNumberKey));
        dialog = click(R.id.rlSequrityQuestion);
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spQuestions)).getSelectedItemPosition());
        assertEquals("red", text(dialog, R.id.edtAnswer));
    }

    @Test
    public void rateShareAndTheLegalPages() {
        // The rate dialog keeps a counter under "_rate_counter" in the "myapprater" preferences.
        // Cancel sets it to 1 and the positive button resets it to 0 while opening the store
        // listing.
        open(AppFlow.PASSCODE, R.id.rlmore);
        String store = "details?id=" + settings.getPackageName();
        RateDialog rate = (RateDialog) click(R.id.rlRateUs);
        assertEquals("Cancel", text(rate, R.id.btnIswiftNegative));
        rate.findViewById(R.id.btnIswiftNegative).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, settings.getSharedPreferences("myapprater", 0).getInt("_rate_counter", -1));
        rate = (RateDialog) click(R.id.rlRateUs);
        rate.findViewById(R.id.btnIswiftPositive).performClick();
        assertEquals(0, settings.getSharedPreferences("myapprater", 0).getInt("_rate_counter", -1));
        assertEquals("market://" + store, started(settings).getDataString());
        assertFalse(rate.isShowing());

        click(R.id.rlShareUs);
        // Share starts a chooser whose wrapped intent carries the share text with the store link
        // for this package.
        Intent share = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out Audio Manager, free app for hide media. https://play.google.com/store/apps/" + store,
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The privacy and terms rows each open their address as the data of a started intent.
        click(R.id.rlPrivacyPolicy);
        assertEquals("https://policy.example/vault-privacy", started(settings).getDataString());
        click(R.id.rltcPrivacyPolicy);
        assertEquals(FileVault.termsUrl, started(settings).getDataString());
    }

    @Test
    public void vaultLocationWarningAndLabels() {
        // The more panel labels show the vault folder's path and the version string.
        open(AppFlow.PASSCODE, R.id.rlmore);
        String root = VaultFolders.getRootDir().getAbsolutePath();
        assertEquals(VaultFolders.getVaultDir().getAbsolutePath(), label(R.id.tvhideMediaPaths));
        assertEquals("v1.0.5", label(R.id.tvAppVersion));

        Dialog where = click(R.id.rlHideMediaPath);
        assertEquals("Vault Location", text(where, R.id.tvInfoTitle));
        // The location dialog names the root folder and has no cancel button, so OK is its only
        // way out.
        assertEquals("Your hidden files are store at :\n\n" + root + "\n\nDon't delete this folder", text(where, R.id.tvInfoMessage));
        assertEquals(View.INVISIBLE, where.findViewById(R.id.btnInfoCancle).getVisibility());
        where.findViewById(R.id.btnInfoOk).performClick();
        assertFalse(where.isShowing());

        Dialog warning = click(R.id.rlAction);
        assertEquals("Read carefully", text(warning, R.id.tvInfoTitle));
        assertTrue(text(warning, R.id.tvInfoMessage).startsWith("[1] Do not delete " + root + ","));
        // The warning dialog ignores back; only OK dismisses it.
        warning.onBackPressed();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.btnInfoOk).performClick();
        assertFalse(warning.isShowing());
    }

    @Test
    public void unfilledBannerHidesAndTheInterstitialFallsBackToFacebook() {
        // Settling lets the ad loads fail. Then the banner is hidden and the fallback interstitial
        // has been assigned.
        open(AppFlow.PASSCODE, 0);
        settle();
        assertEquals(View.GONE, shown(R.id.adView1));
        assertNotNull("made only in AdMob's failure callback", settings.interstitialAd);
    }
}
