/*
 * Shows a title, a message and yes and no buttons from the dialog_message layout. Texts and
 * listeners are only held in fields until onCreate binds them once, so setters called after the
 * first show leave the views unchanged. Taps go through YesClickListener and NoClickListener,
 * which read the package-visible listener fields at tap time; neither path dismisses the dialog.
 */
package com.calmeto.smartclient.ems.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class MessageDialog extends Dialog {
    private Button noButton, yesButton;
    private TextView titleText;
    private TextView messageText;
    private View dividerView;
    private String title;
    private String message;
    private String yesText;
    private String noText;
    /**
     * Read by the click listeners on each tap; null makes that button do nothing.
     */
    CancelListener cancelListener;
    ConfirmListener confirmListener;

    public MessageDialog(Context context) {
        super(context, R.style.dialog);
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new YesClickListener(this));
        noButton.setOnClickListener(new NoClickListener(this));
    }

    private void bindTexts() {
        // A null field keeps the text already in the layout.
        if (title != null) {
            titleText.setText(title);
        }
        if (message != null) {
            messageText.setText(message);
        }
        if (yesText != null) {
            yesButton.setText(yesText);
        }
        if (noText != null) {
            noButton.setText(noText);
        }
    }

    private void findViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        dividerView = findViewById(R.id.view_divider);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set positive button text and listener
     *
     * @param text     - The text of positive button
     * @param listener - ConfirmListener
     */
    public void setPositive(String text, ConfirmListener listener) {
        // A null text keeps any earlier yes text, but the listener is replaced even when null.
        if (text != null) {
            yesText = text;
        }
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        // Unlike LoadingDialog, taps outside do not close this dialog.
        this.setCanceledOnTouchOutside(false);
        findViews();
        bindTexts();
        bindListeners();
    }

}
