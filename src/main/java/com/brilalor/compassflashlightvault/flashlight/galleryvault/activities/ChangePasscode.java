/*
 * Resets the passcode. validateInput checks the two entries; on success, the trimmed value is
 * stored under passcodeKey, the user is sent back to NewPassCode, and this screen finishes.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

public class ChangePasscode extends MainActivity {
    EditText newPasscodeEdit, confirmPasscodeEdit;
    Button changeButton;
    PreferenceHelper prefs;
    TextInputLayout newPasscodeLayout, confirmPasscodeLayout;
    /**
     * ExitActivity.markInternalNavigation is called before the default back handling, as on the
     * other in-app navigation paths.
     */
    @Override
    public void onBackPressed() {
        ExitActivity.markInternalNavigation();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        newPasscodeEdit =findViewById(R.id.edtNewpasscode);
        confirmPasscodeEdit =findViewById(R.id.edtReenterNewpasscode);
        changeButton =findViewById(R.id.btnChangepasscode);
        newPasscodeLayout =findViewById(R.id.til1);
        confirmPasscodeLayout =findViewById(R.id.til2);

        prefs = PreferenceHelper.getInstance(this);
        changeButton.setOnClickListener(v -> {
            if (validateInput()) {
                // The value is stored trimmed, which is the same form that validateInput compared.
                String passcode = newPasscodeEdit.getText().toString().trim();
                prefs.putString(PreferenceHelper.passcodeKey, passcode);
                Toast.makeText(ChangePasscode.this, "Your passcode successfully changed", Toast.LENGTH_SHORT).show();
                // CLEAR_TOP closes any activities above an existing NewPassCode in the task, and
                // finish also removes this screen.
                startActivity(new Intent(getApplicationContext(), NewPassCode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle("Reset Passcode");
    }

    /**
     * The checks run in order and stop at the first failure: the new passcode must have at least 4
     * characters after trimming, then the confirmation must too, then the two must be equal. Only
     * the minimum length is enforced, so "12345" or "abcd" pass. For example, "1234" and "1243"
     * fail at the match step, which shows the error on the confirmation field and clears only that
     * field.
     */
    private boolean validateInput() {
        if (newPasscodeEdit.getText().toString().trim().length() < 4) {
            newPasscodeEdit.setFocusable(true);
            newPasscodeEdit.requestFocus();
            newPasscodeEdit.setText("");

            newPasscodeLayout.setError("Enter new 4 digit passcode");
            return false;
        } else {
            if (confirmPasscodeEdit.getText().toString().trim().length() < 4) {
                confirmPasscodeEdit.setFocusable(true);
                confirmPasscodeEdit.requestFocus();
                confirmPasscodeEdit.setText("");

                confirmPasscodeLayout.setError("Re-enter new 4 digit passcode");
                return false;
            } else if (!newPasscodeEdit.getText().toString().trim().equals(confirmPasscodeEdit.getText().toString().trim())) {
                confirmPasscodeEdit.setFocusable(true);
                confirmPasscodeEdit.requestFocus();
                confirmPasscodeLayout.setError("Passcode and confirm passcode not match");
                confirmPasscodeEdit.setText("");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
