/*
 * Runs the vault's settings screen: a list of setting rows plus two sub-panels, "Login Settings"
 * and "More Settings", swapped in and out with slide animations, and one click handler that acts
 * on the row's view id. The passcode, fake passcode, security question and fingerprint choices are
 * read from and written to the store reached through app, using keys from PreferenceHelper. The
 * three panels are plain layouts shown and hidden by visibility, and onBackPressed reads that
 * visibility to choose between sliding back to the list and leaving for HomeActivity. onCreate
 * binds the views, sets row labels from stored values, registers listeners and loads a banner and
 * an interstitial, with a second network's interstitial when the first fails to load. When
 * MyApplication.isActive is set, the screen opens on the more-settings panel, the root directory
 * name comes from a different resource, and back goes straight home.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.interstitial.AdPlacementIds;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.interstitial.InterstitialAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.PrefsHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.RateDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.fingerprint.FingerprintHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.fingerprint.FingerprintListener;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import java.io.File;

public class VaultSettingActivity extends MainActivity implements View.OnClickListener, FingerprintListener {
    /**
     * Banner view found in onCreate and loaded there through GoogleAdManager; onPause and
     * onDestroy call into it only when it is non-null.
     */
    AdView adView;

    /**
     * Audience Network interstitial, created only inside the load callback when the Google
     * interstitial fails to load, so it can still be null at onDestroy, which checks for that.
     */
    InterstitialAd interstitialAd;


    /**
     * Google interstitial created in onCreate and handed to GoogleAdManager.loadInterstitial
     * together with the fallback callback.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;

    /**
     * Shared PrefsHelper singleton taken in onCreate; rateAppD2 uses it to reset "_rate_counter",
     * so it must be set before any rate dialog is shown.
     */
    PrefsHelper prefs;
    /**
     * "More Settings" sub-panel; whether it is visible decides which branch onBackPressed takes.
     */
    LinearLayout moreDetailsLayout;
    /**
     * Top-level list of setting rows, hidden while either sub-panel is on screen and slid back in
     * by onBackPressed.
     */
    LinearLayout settingsListLayout;
    RateDialog rateDialog;
    Switch fingerprintSwitch;
    /**
     * Label of the fake passcode row, "Create Fake Passcode" or "Change Fake Passcode"; onCreate
     * sets it and the create dialog switches it after the first save.
     */
    TextView fakePasscodeLabel;
    RelativeLayout loginRow;
    RelativeLayout privacyPolicyRow;
    RelativeLayout privacyPolicyTcRow;
    RelativeLayout moreRow;
    /**
     * "Login Settings" sub-panel, slid in by the rlLogin row and slid out by onBackPressed.
     */
    LinearLayout loginSettingsLayout;
    RelativeLayout fingerprintRow;
    RelativeLayout shareUsRow;
    RelativeLayout changePasscodeRow;
    RelativeLayout changeFakePasscodeRow;
    RelativeLayout securityQuestionRow;
    RelativeLayout rateUsRow;
    /**
     * Label of the security question row, set to "Add" or "Change" in onCreate according to the
     * stored question number.
     */
    TextView securityQuestionLabel;
    Toolbar settingsToolbar;
    /**
     * Resource name of the root directory, chosen in onCreate; the fake variant is used when
     * MyApplication.isActive is set.
     */
    String rootDirectoryName;


    /**
     * For request code 123 the screen rebuilds itself: it finishes and starts a fresh copy with no
     * animation and NO_HISTORY, so that copy is not kept on the back stack once the user leaves
     * it. Any other code gets only the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            finish();
            startActivity(new Intent(getApplicationContext(), VaultSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        }
    }

    /**
     * Three cases, checked in order. If MyApplication.isActive is set, back always goes home, even
     * though the more panel is showing in that mode. If a sub-panel is visible, it slides back to
     * the list. Otherwise back leaves for HomeActivity.
     */
    @Override
    public void onBackPressed() {
        if (MyApplication.isActive) {
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else if (this.moreDetailsLayout.getVisibility() == View.VISIBLE) {
            // The list is made visible at once so its slide-in can play, while the more panel
            // stays visible until its slide-out ends and its listener hides it; hiding it here
            // would cut the animation short.
            this.loginSettingsLayout.setVisibility(View.GONE);
            this.settingsListLayout.setVisibility(View.VISIBLE);
            // The list slides in from the right, and the toolbar title goes back to "Settings"
            // only when that animation ends.
            Animation slideInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
            slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    VaultSettingActivity.this.setToolbarTitle("Settings");
                }
            });
            // setAnimation only attaches the animation; with no start time set, it begins on the
            // view's next draw, so both panels animate together.
            this.settingsListLayout.setAnimation(slideInAnim);
            Animation slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    VaultSettingActivity.this.moreDetailsLayout.setVisibility(View.GONE);
                }
            });
            // Attached to the outgoing panel, whose listener sets it to GONE when the slide-out
            // ends.
            this.moreDetailsLayout.setAnimation(slideOutAnim);
        } else if (this.loginSettingsLayout.getVisibility() == View.VISIBLE) {
            // Same as the branch above with the roles swapped: the login panel slides out to the
            // right and is hidden at the end, while the list slides in and the title is reset.
            this.moreDetailsLayout.setVisibility(View.GONE);
            this.settingsListLayout.setVisibility(View.VISIBLE);
            Animation slideInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
            slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    VaultSettingActivity.this.setToolbarTitle("Settings");
                }
            });
            this.settingsListLayout.setAnimation(slideInAnim);
            Animation slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    VaultSettingActivity.this.loginSettingsLayout.setVisibility(View.GONE);
                }
            });
            this.loginSettingsLayout.setAnimation(slideOutAnim);
        } else {
            // No sub-panel is showing, so back leaves the screen. As in the first branch,
            // ExitActivity.markInternalNavigation is called before HomeActivity is started with
            // CLEAR_TOP and this activity finishes.
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * The FingerprintListener callbacks are empty; this screen uses FingerprintHelper only to ask
     * whether the hardware is available.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onNoHardware() {
    }

    @Override
    public void onNoEnrollment() {
    }

    /**
     * Acts on the id of the clicked view, and each case returns. Any registered view whose id has
     * no case, such as the two sub-panel layouts, reaches default and nothing happens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Change passcode. On Save the checks run in order: old passcode given, new given,
            // confirmation given, new equals confirmation, old equals the stored passcode, and new
            // differs from the stored fake passcode. The first failing check puts an error on its
            // field and the dialog stays open. All checks use trimmed text.
            case R.id.rlChangePasscode:
                final InfoDialog dialog = new InfoDialog(this);
                dialog.show();
                dialog.setTitleText("Change Passcode");
                View passcodeForm = LayoutInflater.from(this).inflate(R.layout.change_passcode, null);
                dialog.setContainerView(passcodeForm);
                final EditText passcodeInput = passcodeForm.findViewById(R.id.edtPassCode);
                final EditText confirmPasscodeInput = passcodeForm.findViewById(R.id.edtConfirmPassCode);
                final EditText oldPasscodeInput = passcodeForm.findViewById(R.id.edtCurrentPasscode);
                final TextView tvCurrentPasscode = passcodeForm.findViewById(R.id.tvCurrentPasscode);
                dialog.setOkText("Save");
                // Example: stored passcode "1234", fake "9999". Old "1234" with new "9999" typed
                // twice passes the first five checks but fails the last one, so the error lands on
                // the confirmation field.
                dialog.listener = new InfoDialog.ButtonListener() {
                    @Override
                    public void onOk() {

                        if (oldPasscodeInput.getText().toString().trim().length() <= 0) {
                            oldPasscodeInput.requestFocus();
                            oldPasscodeInput.setFocusable(true);
                            oldPasscodeInput.setError("Enter Old Passcode");
                        } else if (passcodeInput.getText().toString().trim().length() <= 0) {
                            passcodeInput.requestFocus();
                            passcodeInput.setFocusable(true);
                            passcodeInput.setError("Enter Passcode");
                        } else if (confirmPasscodeInput.getText().toString().trim().length() <= 0) {
                            confirmPasscodeInput.requestFocus();
                            confirmPasscodeInput.setFocusable(true);
                            confirmPasscodeInput.setError("Enter Confirm Passcode");
                        } else if (!passcodeInput.getText().toString().trim().equals(confirmPasscodeInput.getText().toString().trim())) {
                            confirmPasscodeInput.requestFocus();
                            confirmPasscodeInput.setFocusable(true);
                            confirmPasscodeInput.setError("Passcode does not match");
                        } else if (!oldPasscodeInput.getText().toString().trim().equals(app.getString(PreferenceHelper.passcodeKey))) {
                            oldPasscodeInput.requestFocus();
                            oldPasscodeInput.setFocusable(true);
                            oldPasscodeInput.setError("Passcode not match with old passcode");

                        } else if (!passcodeInput.getText().toString().trim().equals(app.getString(PreferenceHelper.fakePasscodeKey))) {
                            // Only the trimmed text is stored, the same form the checks compared,
                            // so leading or trailing spaces typed here are never part of the
                            // passcode.
                            app.putString(PreferenceHelper.passcodeKey, passcodeInput.getText().toString().trim());
                            dialog.dismiss();
                        } else {
                            confirmPasscodeInput.requestFocus();
                            confirmPasscodeInput.setFocusable(true);
                            confirmPasscodeInput.setError("enter  passcode different than fake passcode");
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                };
                return;
            // A null stored fake passcode means none exists yet, so this opens the create flow.
            // Otherwise the change flow further down runs.
            case R.id.rlChangeFakePasscode:
                if (this.app.getString(PreferenceHelper.fakePasscodeKey) == null) {
                    final InfoDialog createFakeDialog = new InfoDialog(this);
                    createFakeDialog.show();
                    createFakeDialog.setTitleText("Create Fake Passcode");
                    View createFakeForm = LayoutInflater.from(this).inflate(R.layout.change_passcode, null);
                    createFakeDialog.setContainerView(createFakeForm);
                    // The create flow reuses the change_passcode layout. The new and confirm
                    // fields hold the fake passcode, and the "current passcode" field keeps its
                    // label and must hold the real passcode.
                    final EditText edtNewFakePasscode = createFakeForm.findViewById(R.id.edtPassCode);
                    final EditText edtConfirmFakePasscode = createFakeForm.findViewById(R.id.edtConfirmPassCode);
                    final TextView tvNewPasscode = createFakeForm.findViewById(R.id.tvNewPasscode);
                    final TextView tvConfirmFakePasscode = createFakeForm.findViewById(R.id.tvConfirmpasscode);
                    final EditText edtOldPasscode = createFakeForm.findViewById(R.id.edtCurrentPasscode);
                    createFakeForm.findViewById(R.id.tvCurrentPasscode);
                    // Only the labels of the two new-passcode fields are replaced, so the form
                    // reads as fake-passcode entry.
                    tvNewPasscode.setText("Enter  Fake Passcode");
                    tvConfirmFakePasscode.setText("Re-Enter  Fake Passcode");
                    createFakeDialog.setOkText("Save");
                    createFakeDialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public void onOk() {

                            // Same order of checks as the real-passcode dialog: every field
                            // filled, the two fake entries equal, then the real passcode verified,
                            // then the fake checked against it.
                            if (edtOldPasscode.getText().toString().trim().length() <= 0) {
                                edtOldPasscode.requestFocus();
                                edtOldPasscode.setFocusable(true);
                                edtOldPasscode.setError("Enter current passcode");
                            } else if (edtNewFakePasscode.getText().toString().trim().length() <= 0) {
                                edtNewFakePasscode.requestFocus();
                                edtNewFakePasscode.setFocusable(true);
                                edtNewFakePasscode.setError("Enter fake passcode");
                            } else if (edtConfirmFakePasscode.getText().toString().trim().length() <= 0) {
                                edtConfirmFakePasscode.requestFocus();
                                edtConfirmFakePasscode.setFocusable(true);
                                edtConfirmFakePasscode.setError("Enter confirm fake passcode");
                            } else if (!edtNewFakePasscode.getText().toString().trim().equals(edtConfirmFakePasscode.getText().toString().trim())) {
                                edtConfirmFakePasscode.requestFocus();
                                edtConfirmFakePasscode.setFocusable(true);
                                edtConfirmFakePasscode.setError("Fake passcode does not match with Confirm passcode");
                            } else if (!edtOldPasscode.getText().toString().trim().equals(app.getString(PreferenceHelper.passcodeKey))) {
                                edtNewFakePasscode.setText("");
                                edtConfirmFakePasscode.setText("");
                                edtOldPasscode.setText("");
                                edtOldPasscode.requestFocus();
                                edtOldPasscode.setFocusable(true);
                                edtOldPasscode.setError("wrong passcode");
                            } else if (!edtNewFakePasscode.getText().toString().trim().equals(app.getString(PreferenceHelper.passcodeKey))) {
                                app.putString(PreferenceHelper.fakePasscodeKey, edtNewFakePasscode.getText().toString().trim());
                                fakePasscodeLabel.setText("Change Fake Passcode");
                                createFakeDialog.dismiss();
                            } else {
                                // Fake passcode equal to the real one: both new fields are cleared
                                // and the error goes on the first of them.
                                edtNewFakePasscode.setText("");
                                edtConfirmFakePasscode.setText("");
                                edtNewFakePasscode.requestFocus();
                                edtNewFakePasscode.setFocusable(true);
                                edtNewFakePasscode.setError("enter fake passcode different than passcode");
                            }
                        }

                        @Override
                        public void onCancel() {
                            createFakeDialog.dismiss();
                        }
                    };
                    return;
                }
                // Change flow for an existing fake passcode. The "current" field now asks for the
                // old fake passcode, not the real one.
                final InfoDialog changeFakeDialog = new InfoDialog(this);
                changeFakeDialog.show();
                changeFakeDialog.setTitleText("Change Fake Passcode");
                View changeFakeForm = LayoutInflater.from(this).inflate(R.layout.change_passcode, null);
                changeFakeDialog.setContainerView(changeFakeForm);
                final EditText edtNewFakePasscode2 = changeFakeForm.findViewById(R.id.edtPassCode);
                final EditText edtConfirmFakePasscode2 = changeFakeForm.findViewById(R.id.edtConfirmPassCode);
                final TextView tvNewPasscode2 = changeFakeForm.findViewById(R.id.tvNewPasscode);
                final TextView tvConfirmFakePasscode2 = changeFakeForm.findViewById(R.id.tvConfirmpasscode);
                final EditText edtOldFakePasscode = changeFakeForm.findViewById(R.id.edtCurrentPasscode);
                final TextView tvCurrentFakePasscode = changeFakeForm.findViewById(R.id.tvCurrentPasscode);
                tvCurrentFakePasscode.setText("Enter old fake passcode");
                tvNewPasscode2.setText("Enter New Fake Passcode");
                tvConfirmFakePasscode2.setText("Re-Enter New Fake Passcode");

                changeFakeDialog.setOkText("Save");
                changeFakeDialog.listener = new InfoDialog.ButtonListener() {
                    @Override
                    public void onOk() {

                        // Checks in order: old fake given, new given, confirmation given, new
                        // equals confirmation, old equals the stored fake, and new differs from
                        // both the stored fake and the real passcode.
                        if (edtOldFakePasscode.getText().toString().trim().length() <= 0) {
                            edtOldFakePasscode.requestFocus();
                            edtOldFakePasscode.setFocusable(true);
                            edtOldFakePasscode.setError("Enter old fake Passcode");
                            return;
                        } else if (edtNewFakePasscode2.getText().toString().trim().length() <= 0) {
                            edtNewFakePasscode2.requestFocus();
                            edtNewFakePasscode2.setFocusable(true);
                            edtNewFakePasscode2.setError("Enter fake passcode");
                        } else if (edtConfirmFakePasscode2.getText().toString().trim().length() <= 0) {
                            edtConfirmFakePasscode2.requestFocus();
                            edtConfirmFakePasscode2.setFocusable(true);
                            edtConfirmFakePasscode2.setError("Enter confirm fake passcode");
                        } else if (!edtNewFakePasscode2.getText().toString().trim().equals(edtConfirmFakePasscode2.getText().toString().trim())) {
                            edtConfirmFakePasscode2.requestFocus();
                            edtConfirmFakePasscode2.setFocusable(true);
                            edtConfirmFakePasscode2.setError("Passcode does not match with confirm passcode");
                        } else if (!edtOldFakePasscode.getText().toString().trim().equals(app.getString(PreferenceHelper.fakePasscodeKey))) {
                            edtOldFakePasscode.requestFocus();
                            edtOldFakePasscode.setFocusable(true);
                            edtOldFakePasscode.setError("Passcode not match with old passcode");
                        } else if (!edtNewFakePasscode2.getText().toString().trim().equals(app.getString(PreferenceHelper.fakePasscodeKey)) && !edtNewFakePasscode2.getText().toString().trim().equals(app.getString(PreferenceHelper.passcodeKey))) {
                            app.putString(PreferenceHelper.fakePasscodeKey, edtNewFakePasscode2.getText().toString().trim());
                            changeFakeDialog.dismiss();
                        } else {
                            edtNewFakePasscode2.setText("");
                            edtConfirmFakePasscode2.setText("");
                            edtNewFakePasscode2.requestFocus();
                            edtNewFakePasscode2.setFocusable(true);
                            edtNewFakePasscode2.setError("please use different passcode");
                        }
                    }

                    @Override
                    public void onCancel() {
                        changeFakeDialog.dismiss();
                    }
                };
                return;
            // Fingerprint row. When isHardwareAvailable returns false, the preference is forced to
            // false and a dialog offers to open system settings. Otherwise the switch flips and
            // the same value is stored, so the switch and the preference stay in step.
            case R.id.rlFingure:
                if (!FingerprintHelper.create(this, this).isHardwareAvailable(this)) {
                    this.app.putBoolean(PreferenceHelper.useFingerPrintKey, false);
                    final InfoDialog fingerprintDialog = new InfoDialog(this);
                    fingerprintDialog.show();
                    fingerprintDialog.setTitleText("No Registered FingerPrint Found");
                    fingerprintDialog.setMessageTextPlain("Register first from Settings");
                    fingerprintDialog.setOkText("Settings");
                    fingerprintDialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public void onOk() {

                            // The "android.settings.SETTINGS" action opens the main system
                            // settings screen; the dialog closes right after the activity is
                            // launched.
                            startActivity(new Intent("android.settings.SETTINGS"));
                            fingerprintDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            fingerprintDialog.dismiss();
                        }
                    };
                } else if (this.fingerprintSwitch.isChecked()) {
                    this.fingerprintSwitch.setChecked(false);
                    this.app.putBoolean(PreferenceHelper.useFingerPrintKey, false);
                } else {
                    this.fingerprintSwitch.setChecked(true);
                    this.app.putBoolean(PreferenceHelper.useFingerPrintKey, true);
                }
                return;
            // Login row: the more panel is hidden, the list slides out to the left and is hidden
            // with the title set when that ends, and the login panel slides in from the left. The
            // login panel is made visible at once so both slides play together.
            case R.id.rlLogin:
                this.moreDetailsLayout.setVisibility(View.GONE);
                Animation slideOutAnim3 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
                slideOutAnim3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        VaultSettingActivity.this.settingsListLayout.setVisibility(View.GONE);
                        VaultSettingActivity.this.setToolbarTitle("Login Settings");
                    }
                });
                this.settingsListLayout.setAnimation(slideOutAnim3);
                Animation slideInAnim3 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
                slideInAnim3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                this.loginSettingsLayout.setAnimation(slideInAnim3);
                this.loginSettingsLayout.setVisibility(View.VISIBLE);
                return;
            // Opens the privacy policy page through an ACTION_VIEW intent, which the system routes
            // to a handler such as a browser.
            case R.id.rlPrivacyPolicy:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/vault-privacy")));
                return;
            // The rate dialog is built in rateAppD2.
            case R.id.rlRateUs:
                rateAppD2();
                return;
            // Security question. The spinner lists R.array.sec_question. A stored question number
            // of -1 means none is set yet; otherwise that index is preselected and the stored
            // answer filled in.
            case R.id.rlSequrityQuestion:
                final InfoDialog questionDialog = new InfoDialog(this);
                questionDialog.show();
                questionDialog.setTitleText("Security Question");
                View questionForm = LayoutInflater.from(this).inflate(R.layout.security_question_layout, null);
                questionDialog.setContainerView(questionForm);
                TextView tvSecQuestion = questionForm.findViewById(R.id.tvSecQuestion);
                Spinner spQuestions = questionForm.findViewById(R.id.spQuestions);
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_dialog, getResources().getStringArray(R.array.sec_question));
                arrayAdapter.setDropDownViewResource(R.layout.spinner_text_dialog);
                spQuestions.setAdapter(arrayAdapter);
                final EditText edtAnswer = questionForm.findViewById(R.id.edtAnswer);
                // Both the dialog title and the row label in onCreate use the -1 value to choose
                // between "Add" and "Change".
                if (this.app.getInt(PreferenceHelper.securityQuestionNumberKey) == -1) {
                    questionDialog.setTitleText("Add security question");
                } else {
                    questionDialog.setTitleText("Change security question");
                    spQuestions.setSelection(this.app.getInt(PreferenceHelper.securityQuestionNumberKey));
                    edtAnswer.setText(this.app.getString(PreferenceHelper.securityAnswerKey));
                }
                questionDialog.setOkText("Save");
                questionDialog.listener = new InfoDialog.ButtonListener() {
                    @Override
                    public void onOk() {

                        // Only a non-empty trimmed answer is saved, together with the spinner
                        // position. That position is an index into sec_question, so reordering the
                        // array changes which question an existing saved index refers to.
                        if (edtAnswer.getText().toString().trim().length() > 0) {
                            app.putString(PreferenceHelper.securityAnswerKey, edtAnswer.getText().toString().trim());
                            app.putInt(PreferenceHelper.securityQuestionNumberKey, spQuestions.getSelectedItemPosition());

                            questionDialog.dismiss();
                            return;
                        }
                        // Empty answer: the field gets focus and an error, and the dialog stays
                        // open.
                        edtAnswer.requestFocus();
                        edtAnswer.setFocusable(true);
                        edtAnswer.setError("Enter answer");
                    }

                    @Override
                    public void onCancel() {
                        questionDialog.dismiss();
                    }
                };
                return;
            // Shares a plain-text message through the system chooser. The text joins the app name
            // with a store link built from getPackageName, so the link follows the installed
            // package id.
            case R.id.rlShareUs:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                StringBuilder append = new StringBuilder().append("Check out ")
                        .append(getResources().getString(R.string.app_name))
                        .append(", free app for hide media. https://play.google.com/store/apps/details?id=");
                intent.putExtra("android.intent.extra.TEXT", append.append(getPackageName()).toString());
                startActivity(Intent.createChooser(intent, "Share " + getResources().getString(R.string.app_name)));
                return;
            // More row, mirroring the login row: the login panel is hidden, the list slides out
            // left and is hidden with the title "More Settings" when that ends, and the more panel
            // is shown and slides in from the left.
            case R.id.rlmore:
                this.loginSettingsLayout.setVisibility(View.GONE);
                Animation slideOutAnim4 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
                slideOutAnim4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        VaultSettingActivity.this.settingsListLayout.setVisibility(View.GONE);
                        VaultSettingActivity.this.setToolbarTitle("More Settings");
                    }
                });
                this.settingsListLayout.setAnimation(slideOutAnim4);
                this.moreDetailsLayout.setVisibility(View.VISIBLE);
                Animation slideInAnim4 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
                slideInAnim4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                this.moreDetailsLayout.setAnimation(slideInAnim4);
                return;
            // Terms page, opened through ACTION_VIEW with the URL held in FileVault.termsUrl.
            case R.id.rltcPrivacyPolicy:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(FileVault.termsUrl)));
                return;
            default:
                return;
        }
    }

    /**
     * Order of setup: inflate the layout, take the shared prefs, look up the views, set labels and
     * the switch from stored values, register listeners, start ad loading, apply the isActive
     * panel layout, then wire the action row.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vault_setting);
        // The PrefsHelper singleton is created on first use with the name "myapprater". When
        // another screen has already created it, that instance is reused and the name given here
        // has no effect.
        if (PrefsHelper.instance == null) {
            PrefsHelper.instance = new PrefsHelper(VaultSettingActivity.this, "myapprater");
        }
        prefs = PrefsHelper.instance;
        this.adView = (AdView) findViewById(R.id.adView1);
        this.fingerprintSwitch = (Switch) findViewById(R.id.switchfingure);
        this.privacyPolicyTcRow = (RelativeLayout) findViewById(R.id.rltcPrivacyPolicy);
        this.fingerprintRow = (RelativeLayout) findViewById(R.id.rlFingure);
        this.settingsToolbar = (Toolbar) findViewById(R.id.settingsToolbar);
        this.changePasscodeRow = (RelativeLayout) findViewById(R.id.rlChangePasscode);
        this.changeFakePasscodeRow = (RelativeLayout) findViewById(R.id.rlChangeFakePasscode);
        this.securityQuestionRow = (RelativeLayout) findViewById(R.id.rlSequrityQuestion);
        this.rateUsRow = (RelativeLayout) findViewById(R.id.rlRateUs);
        this.shareUsRow = (RelativeLayout) findViewById(R.id.rlShareUs);
        this.privacyPolicyRow = (RelativeLayout) findViewById(R.id.rlPrivacyPolicy);
        this.fakePasscodeLabel = (TextView) findViewById(R.id.tvChangeFakepPasscodeone);
        this.securityQuestionLabel = (TextView) findViewById(R.id.tvSequrityQuestionone);
        this.loginRow = (RelativeLayout) findViewById(R.id.rlLogin);
        this.moreRow = (RelativeLayout) findViewById(R.id.rlmore);
        this.loginSettingsLayout = (LinearLayout) findViewById(R.id.llLoginMoreSettings);
        this.moreDetailsLayout = (LinearLayout) findViewById(R.id.llmoreDetailssettings);
        this.settingsListLayout = (LinearLayout) findViewById(R.id.iiHidethis);
        // Row labels follow stored state: a null fake passcode shows "Create", a question number
        // of -1 shows "Add".
        if (this.app.getString(PreferenceHelper.fakePasscodeKey) == null) {
            this.fakePasscodeLabel.setText("Create Fake Passcode");
        } else {
            this.fakePasscodeLabel.setText("Change Fake Passcode");
        }
        if (this.app.getInt(PreferenceHelper.securityQuestionNumberKey) == -1) {
            this.securityQuestionLabel.setText("Add Security Question");
        } else {
            this.securityQuestionLabel.setText("Change Security Question");
        }
        // The switch starts from the stored fingerprint flag, defaulting to false when nothing is
        // stored.
        this.fingerprintSwitch.setChecked(this.app.getBoolean(PreferenceHelper.useFingerPrintKey, false));
        // When MyApplication.isActive is set, the fake root directory name replaces the regular
        // one.
        this.rootDirectoryName = getString(R.string.root_dir_name);
        if (MyApplication.isActive) {
            this.rootDirectoryName = getString(R.string.fake_root_dir_name);
        }
        // The vault path built here is not used
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String str = File.separator;
        StringBuilder sb = new StringBuilder();
        sb.append(absolutePath);
        sb.append(str);
        sb.append(this.rootDirectoryName);
        sb.append(str);



        // The path row shows VaultFolders.getVaultDir, while the location dialog below shows
        // VaultFolders.getRootDir.
        TextView vaultPathText = findViewById(R.id.tvhideMediaPaths);
        vaultPathText.setText(VaultFolders.getVaultDir().getAbsolutePath());
        setToolbar(this.settingsToolbar);
        setToolbarTitleRes(R.string.vault_settings);
        this.fingerprintRow.setOnClickListener(this);
        this.changePasscodeRow.setOnClickListener(this);
        this.changeFakePasscodeRow.setOnClickListener(this);
        this.securityQuestionRow.setOnClickListener(this);
        this.rateUsRow.setOnClickListener(this);
        this.shareUsRow.setOnClickListener(this);
        this.privacyPolicyRow.setOnClickListener(this);
        this.loginSettingsLayout.setOnClickListener(this);
        this.moreDetailsLayout.setOnClickListener(this);
        this.loginRow.setOnClickListener(this);
        this.moreRow.setOnClickListener(this);
        // Vault location dialog. The message is HTML, with the root directory path in bold and
        // colour. Cancel is hidden, so "GOT IT" is the only button, and both callbacks just
        // dismiss.
        findViewById(R.id.rlHideMediaPath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final InfoDialog dialog = new InfoDialog(VaultSettingActivity.this);
                dialog.show();
                dialog.setTitleText("Vault Location");
                dialog.setMessageText(Html.fromHtml("Your hidden files are store at :<br><br><font color=#02cfa4><b>" + VaultFolders.getRootDir().getAbsolutePath() + "</b></font><br><br>Don't delete this folder"));
                dialog.hideCancelButton();
                dialog.setOkText("GOT IT");
                dialog.listener = new InfoDialog.ButtonListener() {
                    @Override
                    public void onOk() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                };
            }
        });

        this.privacyPolicyTcRow.setOnClickListener(this);
        // The condition is true whenever the SDK level is below 23 (Android 6.0), so on those
        // versions the fingerprint row is hidden and cannot be tapped.
        if ((Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && Build.VERSION.SDK_INT < 23) || Build.VERSION.SDK_INT < 23) {
            this.fingerprintRow.setVisibility(View.GONE);
        }
        // Ad loading sits inside a catch of Throwable, so an ad failure only prints a stack trace
        // and the screen still opens. The banner loads first, then the Google interstitial. If
        // that interstitial loads it is shown at once; if not, an Audience Network interstitial is
        // created with its placement id and loaded through InterstitialAdManager.
        try {
            GoogleAdManager.loadBanner(adView);
            googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            GoogleAdManager.loadInterstitial(googleInterstitial,
                    new GoogleAdManager.LoadCallback() {
                        @Override
                        public void onLoadResult(boolean loaded) {
                            if (loaded) {
                                GoogleAdManager.showInterstitialIfLoaded();
                                return;
                            }
                            InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
                            interstitialAd = new InterstitialAd(VaultSettingActivity.this, AdPlacementIds.facebookInterstitialPlacementId);
                            interstitialAdManager.loadInterstitial(interstitialAd);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // When isActive is set, only the more panel is shown. onBackPressed's first branch then
        // takes back straight home instead of sliding to the hidden list.
        if (MyApplication.isActive) {
            this.settingsListLayout.setVisibility(View.GONE);
            this.moreDetailsLayout.setVisibility(View.VISIBLE);
            this.loginSettingsLayout.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tvAppVersion)).setText("v1.0.5");

        // The action row only calls FileVault.showHideWarning with this activity.
        findViewById(R.id.rlAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileVault.showHideWarning(VaultSettingActivity.this);
            }
        });
    }

    /**
     * Releases the banner and, if one was created, the Audience Network interstitial once the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            this.adView.c();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
    }

    /**
     * The toolbar's up arrow runs the same path as the back key, so it also slides a sub-panel
     * back before leaving. The result of the default handling is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }


        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The banner is passed its pause call whenever the activity pauses, if it exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.b();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a rate dialog that cannot be dismissed by tapping outside it or pressing back.
     * Positive resets "_rate_counter" to 0 and opens the store page through a market: URI. If
     * starting that throws, for example when nothing handles market: links, it falls back to the
     * web store page. Both buttons then dismiss the dialog.
     */
    public void rateAppD2() {
        this.rateDialog = new RateDialog(this);
        this.rateDialog.setCancelable(false);
        this.rateDialog.show();
        this.rateDialog.setNegativeText("Cancel");
        this.rateDialog.listener = new RateDialog.RateListener() {
            @Override
            public void onPositive() {
                prefs.putInt("_rate_counter", 0);
                String packageName = getPackageName();
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                } catch (Exception unused) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                rateDialog.dismiss();
            }

            @Override
            public void onNegative() {
                rateDialog.dismiss();
            }
        };
    }
}
