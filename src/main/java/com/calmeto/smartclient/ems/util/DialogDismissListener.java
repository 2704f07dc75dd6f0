/*
 * Confirm handler that closes the MessageDialog it was built with, through DialogUtil so any error
 * during dismissal is swallowed.
 */
package com.calmeto.smartclient.ems.util;

import com.calmeto.smartclient.ems.view.dialog.ConfirmListener;
import com.calmeto.smartclient.ems.view.dialog.MessageDialog;

class DialogDismissListener implements ConfirmListener {
    private final MessageDialog dialog;

    DialogDismissListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        DialogUtil.dismissDialog(dialog);
    }
}
