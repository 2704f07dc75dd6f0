/*
 * Closes the confirmation dialog without deleting anything. The owner reference is kept, but the
 * click never uses it.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final Dialog dialog;
    final ShowConfirmDialogListener owner;

    CancelClickListener(ShowConfirmDialogListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
