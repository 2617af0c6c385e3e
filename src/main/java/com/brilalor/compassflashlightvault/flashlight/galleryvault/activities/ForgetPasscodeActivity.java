/*
 * Lets the user get past a forgotten passcode by answering the security question stored in
 * PreferenceHelper. onCreate preselects the stored question in a spinner filled from the
 * sec_question array, and wires the keyboard Done action and the submit button to one answer
 * check. That check compares the typed answer, ignoring case, with the stored answer. A match
 * opens ChangePasscode; an empty or wrong answer clears the field and shows an inline error. Back
 * opens NewPassCode instead of closing.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

public class ForgetPasscodeActivity extends MainActivity {
    Spinner questionSpinner;
    EditText answerField;
    PreferenceHelper passcodeHelper;
    Toolbar toolbar;
    Button submitButton;

    @Override
    public final void showToast(String toast) {
        Toast.makeText(this, String.valueOf(toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget_passcode);
        this.passcodeHelper = PreferenceHelper.getInstance((Context) this);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.answerField = this.findViewById(R.id.txtbx_security_answer);
        this.submitButton = this.findViewById(R.id.btn_security_answer);
        this.questionSpinner = this.findViewById(R.id.spQuestionsForget);
        this.setToolbar(this.toolbar);
        this.setToolbarTitle("Forget Passcode");
        // Done triggers the same path as tapping submit, by way of performClick.
        this.answerField.setOnEditorActionListener((TextView.OnEditorActionListener) (new ForgetPasscodeActivity.EditorActionHandler()));
        this.submitButton.setOnClickListener((View.OnClickListener) (new ForgetPasscodeActivity.AnswerClickListener()));
        ArrayAdapter questionsAdapter = new ArrayAdapter((Context) this, R.layout.spinner_text_dialog, (Object[]) this.getResources().getStringArray(R.array.sec_question));
        questionsAdapter.setDropDownViewResource(R.layout.spinner_text_dialog);
        this.questionSpinner.setAdapter((SpinnerAdapter) questionsAdapter);
        // The spinner only shows the saved question index; the answer check never reads its
        // selection.
        this.questionSpinner.setSelection(this.passcodeHelper.getInt(PreferenceHelper.securityQuestionNumberKey));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity, and the item is still passed to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        ExitActivity.markInternalNavigation();
        // super is not called and the activity does not finish, so it stays below NewPassCode in
        // the back stack.
        this.startActivity((new Intent((Context) this, NewPassCode.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final class EditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled;
            // Only IME_ACTION_DONE is handled; returning false for other actions leaves them to
            // the default editor handling.
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // The text is trimmed before the emptiness test, so an answer of only spaces
                    // counts as empty and is cleared.
                    if (ForgetPasscodeActivity.this.answerField.getText().toString().trim().length() > 0) {
                        ForgetPasscodeActivity.this.submitButton.performClick();
                        handled = true;
                    } else {
                        ForgetPasscodeActivity.this.answerField.setText((CharSequence) "");
                        ForgetPasscodeActivity.this.answerField.setError((CharSequence) "Please enter answer");
                        handled = false;
                    }
                    break;
                default:
                    handled = false;
            }

            return handled;
        }
    }

    final class AnswerClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (ForgetPasscodeActivity.this.answerField.getText().toString().trim().length() > 0) {
                // The emptiness test trims but this comparison does not, so with a stored "Blue"
                // the input "blue" matches while " blue" is reported as incorrect.
                if (!ForgetPasscodeActivity.this.answerField.getText().toString().equalsIgnoreCase(ForgetPasscodeActivity.this.passcodeHelper.getString(PreferenceHelper.securityAnswerKey))) {
                    ForgetPasscodeActivity.this.answerField.setText((CharSequence) "");
                    ForgetPasscodeActivity.this.answerField.setError((CharSequence) "Incorrect answer");
                } else if (ForgetPasscodeActivity.this.answerField.getText().toString().equalsIgnoreCase(ForgetPasscodeActivity.this.passcodeHelper.getString(PreferenceHelper.securityAnswerKey))) {
                    (new StringBuilder()).append("Your Passcode is :").append(ForgetPasscodeActivity.this.passcodeHelper.getString(PreferenceHelper.passcodeKey));
                    ExitActivity.markInternalNavigation();
                    // CLEAR_TOP removes any activities above an existing ChangePasscode in the
                    // task; this activity is not finished here.
                    ForgetPasscodeActivity.this.startActivity((new Intent(ForgetPasscodeActivity.this.getApplicationContext(), ChangePasscode.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            } else {
                // Reached for empty or whitespace-only input, the same case the Done handler
                // catches before clicking.
                ForgetPasscodeActivity.this.answerField.setText((CharSequence) "");
                ForgetPasscodeActivity.this.answerField.setError((CharSequence) "Please enter answer");
            }

        }
    }
}
