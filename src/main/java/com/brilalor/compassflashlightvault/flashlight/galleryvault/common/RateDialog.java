/*
 * Shows a two-button dialog from its own layout and forwards positive and negative taps to a
 * RateListener. The buttons and title are looked up in onCreate, so setNegativeText called before
 * that silently does nothing.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

public final class RateDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    androidx.appcompat.app.AlertDialog dialog;
    Button positiveButton;
    Button negativeButton;
    /**
     * Must be set before a button is tapped, since onClick calls it without a null check.
     */
    public RateListener listener;
    TextView title;
    Context context;

    public RateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public final void setNegativeText(String text) {
        try {
            this.negativeButton.setText(text);
        } catch (Throwable ignored) {
        }

    }

    @Override
    public final void onClick(View view) {
        // Taps are only forwarded; the dialog stays open unless the listener dismisses it.
        switch (view.getId()) {
            case R.id.btnIswiftNegative:
                this.listener.onNegative();
                break;
            case R.id.btnIswiftPositive:
                this.listener.onPositive();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show through.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the soft keyboard can show
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.setContentView(R.layout.ratedailog_layout);
        this.title = this.findViewById(R.id.tvISwiftDailogTitle);
        this.positiveButton = this.findViewById(R.id.btnIswiftPositive);
        this.negativeButton = this.findViewById(R.id.btnIswiftNegative);
        this.positiveButton.setOnClickListener(this);
        this.negativeButton.setOnClickListener(this);
        // dialog simply refers back to this same instance.
        this.dialog = this;
    }

    public interface RateListener {
        void onPositive();

        void onNegative();
    }
}
