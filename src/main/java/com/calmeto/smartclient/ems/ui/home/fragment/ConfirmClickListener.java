/*
 * Handles the confirm button: it closes the dialog first, then asks the home fragment, reached
 * through the owner listener, to delete the datalogger.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.app.Dialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    private final Dialog dialog;
    final ShowConfirmDialogListener owner;

    ConfirmClickListener(ShowConfirmDialogListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.fragment.deleteDatalogger();
    }
}
