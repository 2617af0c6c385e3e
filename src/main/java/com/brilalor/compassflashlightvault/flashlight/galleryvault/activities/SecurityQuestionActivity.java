/*
 * Collects a security question choice, its answer and a recovery email, and stores them in
 * PreferenceHelper. The spinner writes the chosen question index as soon as the selection changes.
 * The answer and email are written only when the trimmed answer is non-empty, from either the
 * submit button or the keyboard Done action, which share identical logic. When opened with the
 * "FromSetting" extra, saving just closes the screen. Otherwise the setup flow continues to the
 * agreement, or to ChangePasscode once the agreement has been accepted.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.normerio.galleryvault.activities.AgreementActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

public class SecurityQuestionActivity extends MainActivity {
    Toolbar toolbar;
    EditText answerInput;
    TextView recoveryMailInput;
    Button submitButton;
    Spinner questionSpinner;
    PreferenceHelper preferences;

    /**
     * Set only by the "FromSetting" extra. It decides whether a save ends here or continues the
     * setup flow.
     */
    boolean fromSetting = false;

    @Override
    public void onBackPressed() {
        ExitActivity.markInternalNavigation();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        toolbar = findViewById(R.id.toolbar);
        recoveryMailInput = findViewById(R.id.edtRecoveryMail);
        preferences = PreferenceHelper.getInstance(this);
        if (getIntent().hasExtra("FromSetting")) {
            fromSetting = true;
            getSupportActionBar();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setToolbar(toolbar);
        setToolbarTitleRes(R.string.activity_security_question);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_text_layout,
                getResources().getStringArray(R.array.sec_question));
        adapter.setDropDownViewResource(R.layout.spinner_text_layout);
        questionSpinner = findViewById(R.id.security_question_spinner);
        submitButton = (Button) findViewById(R.id.btn_security_question);
        answerInput = findViewById(R.id.txtbx_security_question);
        questionSpinner.setAdapter(adapter);
        // Reopens the spinner on the previously saved question position.
        questionSpinner.setSelection(preferences.getInt(PreferenceHelper.securityQuestionNumberKey));
        questionSpinner.setOnItemSelectedListener(new QuestionSelectedListener());
        answerInput.setOnEditorActionListener(new EditorActionListener());
        submitButton.setOnClickListener(new SubmitClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow only finishes this screen. Unlike onBackPressed, it does not mark
        // navigation as internal.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final class SubmitClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // The answer must be non-empty after trimming. For example, "   " trims to "" and
            // takes the error branch, so nothing is stored.
            String answer = answerInput.getText().toString().trim();
            if (answer.length() > 0) {
                preferences.putString(PreferenceHelper.securityAnswerKey, answerInput.getText().toString().trim());
                // The email is stored trimmed, even when empty. No format check is done here.
                preferences.putString(PreferenceHelper.recoveryEmailKey, recoveryMailInput.getText().toString().trim());
                // In the setup flow, the agreement screen comes first unless it was already
                // accepted, in which case the user goes straight to ChangePasscode.
                if (!fromSetting) {
                    ExitActivity.markInternalNavigation();
                    if (!preferences.getBoolean(PreferenceHelper.agreementKey, false)) {
                        startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                    } else {
                        ExitActivity.markInternalNavigation();
                        startActivity(new Intent(getApplicationContext(), ChangePasscode.class));
                    }
                }
                // Finishes on both routes, so pressing back from the next screen does not return
                // here.
                finish();
            } else {
                // On a blank answer, the field gets focus and an error, and no preference is
                // written.
                answerInput.setFocusable(true);
                answerInput.requestFocus();
                answerInput.setError("Enter answer of question");
            }
        }
    }

    final class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // Only the Done action is handled. Returning false lets the editor apply its default
            // handling to any other action.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }

            String answer = answerInput.getText().toString().trim();
            if (answer.length() > 0) {
                preferences.putString(PreferenceHelper.securityAnswerKey, answerInput.getText().toString().trim());
                preferences.putString(PreferenceHelper.recoveryEmailKey, recoveryMailInput.getText().toString().trim());
                if (!fromSetting) {
                    ExitActivity.markInternalNavigation();
                    if (!preferences.getBoolean(PreferenceHelper.agreementKey, false)) {
                        startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                    } else {
                        ExitActivity.markInternalNavigation();
                        startActivity(new Intent(getApplicationContext(), ChangePasscode.class));
                    }
                }
                finish();
            } else {
                answerInput.setFocusable(true);
                answerInput.requestFocus();
                answerInput.setError("Enter answer of question");
                return false;
            }
            return true;
        }
    }

    final class QuestionSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The index is written on every selection change, before any answer is submitted.
            // Leaving without submitting still keeps the newly chosen question.
            preferences.putInt(PreferenceHelper.securityQuestionNumberKey, position);
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
            // Stores -1 when the spinner reports that nothing is selected.
            preferences.putInt(PreferenceHelper.securityQuestionNumberKey, -1);
        }
    }
}
