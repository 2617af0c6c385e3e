/*
 * Runs the lock screen that either records a first passcode or checks an entered one, with
 * optional fingerprint unlock on API 23 and up. onCreate reads the stored passcode, starts
 * fingerprint listening when the preference allows it, and wires the PasscodeView listener. The
 * real passcode and a fingerprint match set MyApplication.isActive to false, and the decoy
 * passcode sets it to true. All of them then route through the same order: the security question
 * if no answer is stored, the agreement if it is not accepted, otherwise ChangeDirActivity.
 * onPause stops fingerprint listening, and back closes the whole task.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.normerio.galleryvault.activities.AgreementActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.fingerprint.FingerprintHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.fingerprint.FingerprintListener;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.passcodeview.PasscodeView;

public class NewPassCode extends MainActivity implements FingerprintListener {

    private String savedPasscode;
    private FingerprintHelper fingerprintHelper;
    TextView tipText;
    ImageView fingerprintImage;
    TextView forgetPasscodeText;

    @Override
    public final void onError(int errorCode) {
        // Only error code 100 gets the shake and red icon. Any other code returns silently,
        // including the 111 that onCreate reports when no cipher can be made.
        if (errorCode != 100) {
            return;
        }
        fingerprintImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_fingure));
        // The keyframes swing the icon right and left with shrinking amplitude (25, 15, then 6 px)
        // over 1000 ms. They end at 0, so the icon rests where it started.
        ObjectAnimator anim = ObjectAnimator.ofFloat(fingerprintImage, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0}).setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The normal icon and the toast wait for the shake to end, so the red icon stays
                // visible for the full second.
                fingerprintImage.setImageDrawable(ContextCompat.getDrawable(NewPassCode.this, R.drawable.setting_finger));
                MyApplication.showToast("Fingerprint can not recognize");
            }
        });
        anim.start();
    }

    @Override
    public final void onSuccess() {
        MyApplication.isActive = false;
        // Navigation waits for the 500 ms restore animation. The branch order matches
        // onPasscodeEntered, so both unlock paths reach the same next screen.
        fingerprintImage.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (app.getString(PreferenceHelper.securityAnswerKey) == null) {
                    startActivity(new Intent(getApplicationContext(), SecurityQuestionActivity.class));

                } else if (!app.getBoolean(PreferenceHelper.agreementKey, false)) {
                    startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), ChangeDirActivity.class).putExtra("FROM_PASSCODE", "YES"));
                }
                finish();
            }
        }).start();
    }

    @Override
    public final void onNoHardware() {
        MyApplication.isEnabled = false;
    }

    @Override
    public final void onNoEnrollment() {
        // Once this preference is cleared, onCreate and onPause skip all fingerprint handling on
        // later launches.
        app.putBoolean(PreferenceHelper.useFingerPrintKey, false);
    }

    @Override
    public void onBackPressed() {
        // Navigation is marked internal before finishAffinity closes every activity in this task,
        // not just this screen.
        ExitActivity.markInternalNavigation();
        finishAffinity();
    }

    public void onClose(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen window features are requested before super.onCreate and
        // setContentView, because a window feature must be requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpasscode);
        app.putBoolean(PreferenceHelper.tooltipKey, true);
        // A null value means no passcode is stored yet, which later puts the view into setup mode
        // (type 0).
        savedPasscode = app.getString(PreferenceHelper.passcodeKey);
        // SDK_INT above 22 means API 23 or newer, where FingerprintManager exists.
        if (Build.VERSION.SDK_INT > 22) {
            if (app.getBoolean(PreferenceHelper.useFingerPrintKey, false)) {
                fingerprintHelper = FingerprintHelper.create(this, this);
                FingerprintHelper helper = fingerprintHelper;
                if (helper.cancelled) {
                    helper.cancel();
                }
                // Start listening for a fingerprint once the cipher is ready
                if (helper.isHardwareAvailable(helper.context)) {
                    FingerprintManager fingerprintManager = (FingerprintManager) helper.context.getSystemService("fingerprint");
                    // If initCipher fails, no CryptoObject is built, and error 111 is reported
                    // through the helper's callback instead of authenticating.
                    FingerprintManager.CryptoObject cryptoObject = helper.initCipher() ? new FingerprintManager.CryptoObject(helper.cipher) : null;
                    if (cryptoObject == null) {
                        helper.callback.onError(111);
                    } else {
                        // Each authenticate call gets a fresh CancellationSignal, which the
                        // helper's cancel uses when onPause runs.
                        helper.cancellationSignal = new CancellationSignal();
                        fingerprintManager.authenticate(cryptoObject, helper.cancellationSignal, 0, helper.new FingerprintAuthCallback(), null);
                    }
                }
            } else {
                MyApplication.isEnabled = false;
            }
        } else {
            MyApplication.isEnabled = false;
        }
        final PasscodeView passcodeView = findViewById(R.id.passcodeView);
        tipText = passcodeView.findViewById(R.id.tv_input_tip);
        fingerprintImage = passcodeView.findViewById(R.id.fingureImage);
        passcodeView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        forgetPasscodeText = passcodeView.findViewById(R.id.tvForgetPasscode);
        if (savedPasscode == null || savedPasscode.length() < 0) {
            passcodeView.passcodeType = 0;
        }
        // Hides the fingerprint icon below API 23, the same range where onCreate never starts
        // listening.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && Build.VERSION.SDK_INT < 23 ||
                Build.VERSION.SDK_INT < 23) {
            fingerprintImage.setVisibility(View.GONE);
        }

        passcodeView.listener = new PasscodeView.OnPasscodeListener() {
            @Override
            public final void onWrongPasscode() {
                Toast.makeText(getApplication(), "Wrong!!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public final void onPasscodeEntered(String str) {
                // Type 0 is setup mode. The entry becomes both the stored passcode and
                // localPasscode, and the type switches to 1 so that later entries are checked. Any
                // character outside '0' to '9' throws a RuntimeException.
                if (passcodeView.getPasscodeType() == 0) {
                    app.putString(PreferenceHelper.passcodeKey, str);
                    for (int i = 0; i < str.length(); i++) {
                        char digit = str.charAt(i);
                        if (digit < '0' || digit > '9') {
                            throw new RuntimeException("must be number digit");
                        }
                    }
                    passcodeView.localPasscode = str;
                    passcodeView.passcodeType = 1;
                } else if (passcodeView.getPasscodeType() != 1) {
                    return;
                } else {
                    // The real passcode is compared before the decoy. If both were "1234",
                    // entering "1234" would set isActive to false.
                    if (str.equals(app.getString(PreferenceHelper.passcodeKey))) {
                        MyApplication.isActive = false;
                    } else if (str.equals(app.getString(PreferenceHelper.fakePasscodeKey))) {
                        MyApplication.isActive = true;
                    } else {
                        // A mismatch shows the toast and returns, leaving the user on this screen
                        // to try again.
                        onWrongPasscode();
                        return;
                    }
                }
                // Both a completed setup and a matched passcode fall through to the same routing
                // as the fingerprint path.
                if (app.getString(PreferenceHelper.securityAnswerKey) == null) {
                    startActivity(new Intent(getApplicationContext(), SecurityQuestionActivity.class));
                } else if (!app.getBoolean(PreferenceHelper.agreementKey, false)) {
                    startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), ChangeDirActivity.class).putExtra("FROM_PASSCODE", "YES"));
                }
                finish();
            }
        };
        forgetPasscodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recovery without finishing, so pressing back there returns to this lock
                // screen.
                startActivity(new Intent(NewPassCode.this, ForgetPasscodeActivity.class));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // These are the same conditions under which onCreate created fingerprintHelper, so
        // listening stops while the screen is hidden.
        if (Build.VERSION.SDK_INT > 22) {
            if (app.getBoolean(PreferenceHelper.useFingerPrintKey, false)) {
                fingerprintHelper.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
