/*
 * Keeps the typed digits in one StringBuilder: onClick appends to it or trims it, and updateDots
 * mirrors its length into the dots' selected state. A key's digit is the index of its id in
 * digitKeyIds, so those ids must stay in 0 to 9 order. A full entry is copied to a string before
 * the listener runs and cleared right after, so the view does not hold the code past that call.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

/**
 * Four-digit passcode keypad (0-9 and delete) with four dots that fill as digits are typed. The
 * layout also holds the tip text, the fingerprint icon, the close cross and the forget link, which
 * the screen looks up by id. When the fourth digit is typed, the code goes to
 * listener.onPasscodeEntered in both types, with no comparison here (the screen compares it
 * against the real and the fake passcode), and the entry is cleared. passcodeType 1 = check (the
 * default), 0 = create.
 */
public class PasscodeView extends FrameLayout implements View.OnClickListener {
    private static final int PASSCODE_LENGTH = 4;
    private static final int[] digitKeyIds = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
    private static final int[] dotIds = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};

    public int passcodeType = 1;
    public String localPasscode = "";
    public OnPasscodeListener listener;
    /**
     * Never longer than PASSCODE_LENGTH. Appends stop at four digits, and a full entry is cleared
     * at once.
     */
    private final StringBuilder entered = new StringBuilder();
    private final View[] dots = new View[PASSCODE_LENGTH];
    private TextView tipText;

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_passcode_view, this, true);
        tipText = findViewById(R.id.tv_input_tip);
        for (int id : digitKeyIds) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.keyDelete).setOnClickListener(this);
        for (int i = 0; i < PASSCODE_LENGTH; i++) {
            dots[i] = findViewById(dotIds[i]);
        }
    }

    public int getPasscodeType() {
        return passcodeType;
    }

    // The screen sets passcodeType after inflating, so the tip is chosen once the view is shown.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A passcodeType of 0 gives the create tip; any other value gives the enter tip.
        tipText.setText(passcodeType == 0 ? "Create a 4 digit passcode" : "Enter passcode");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.keyDelete) {
            // Pressing delete on an empty entry only redraws the dots.
            if (entered.length() > 0) {
                entered.deleteCharAt(entered.length() - 1);
            }
            updateDots();
            return;
        }
        for (int digit = 0; digit < digitKeyIds.length; digit++) {
            // The length check turns extra digits into no-ops. Example: after 1, 2 and 3 the entry
            // is "123"; key7 appends 7 to make "1237", which reaches the listener.
            if (view.getId() == digitKeyIds[digit] && entered.length() < PASSCODE_LENGTH) {
                entered.append(digit);
            }
        }
        updateDots();
        if (entered.length() == PASSCODE_LENGTH) {
            String code = entered.toString();
            if (listener != null) {
                listener.onPasscodeEntered(code);
            }
            // The entry is cleared even when no listener is set, so the next four digits start a
            // new code.
            entered.setLength(0);
            updateDots();
        }
    }

    private void updateDots() {
        for (int i = 0; i < PASSCODE_LENGTH; i++) {
            // Dot i is selected while more than i digits are typed: with two digits, dot1 and dot2
            // are selected and dot3 and dot4 are not.
            dots[i].setSelected(i < entered.length());
        }
    }

    public interface OnPasscodeListener {
        void onWrongPasscode();

        void onPasscodeEntered(String code);
    }
}
