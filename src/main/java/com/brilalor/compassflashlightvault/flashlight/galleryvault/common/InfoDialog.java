/*
 * Shows a themed dialog with a title, a message, an optional custom content view and OK and Cancel
 * buttons, and forwards button taps to a ButtonListener. The views are looked up only in onCreate,
 * which runs when the dialog is first created or shown. The setters that touch those views must
 * therefore be called after that point; setContainerView and hideCancelButton catch the failure
 * instead.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

public final class InfoDialog extends AlertDialog implements View.OnClickListener {
    public Context context;
    /**
     * Must be set before OK or Cancel is tapped, since onClick calls it without a null check.
     */
    public ButtonListener listener;
    public TextView messageView;
    public TextView titleView;
    public Button cancelButton;
    private Button okButton;
    private FrameLayout container;

    public InfoDialog(Context context) {
        super(context, R.style.InfoStyle);
        this.context = context;
    }

    public final void setDefaultCancelText() {
        this.setCancelText(this.context.getString(R.string.cancel_btn_text));
    }

    /**
     * Unlike setTitleText, both message setters also make the message view visible.
     */
    public final void setMessageText(Spanned message) {
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(message);
    }

    /**
     * Replaces whatever the container already holds, so it shows at most one custom view.
     */
    public final void setContainerView(View view) {
        try {
            this.container.removeAllViews();
            this.container.addView(view);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public final void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public final void setTitleText(String title) {
        this.titleView.setText(title);
    }

    public final void hideCancelButton() {
        try {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            this.cancelButton.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }

    }

    public final void setMessageTextPlain(String message) {
        this.messageView.setText(message);
        this.messageView.setVisibility(View.VISIBLE);
    }

    public final void setOkText(String text) {
        this.okButton.setText(text);
    }

    public final void setCancelText(String text) {
        this.cancelButton.setText(text);
    }

    @Override
    public final void onClick(View view) {
        // The title view is also registered as a click source, but its id has no case here, so
        // tapping it does nothing.
        switch (view.getId()) {
            case R.id.btnInfoCancle:
                this.listener.onCancel();
                break;
            case R.id.btnInfoOk:
                this.listener.onOk();
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the soft keyboard can show
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.setContentView(R.layout.info_dialog);
        this.okButton = this.findViewById(R.id.btnInfoOk);
        this.cancelButton = this.findViewById(R.id.btnInfoCancle);
        this.messageView = this.findViewById(R.id.tvInfoMessage);
        this.titleView = this.findViewById(R.id.tvInfoTitle);
        this.container = this.findViewById(R.id.flContainer);
        this.titleView.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * onClick only forwards the tap; it doesn't dismiss the dialog itself.
     */
    public interface ButtonListener {
        void onOk();

        void onCancel();
    }

    public interface TextListener {
        void onText(String text);
    }
}
