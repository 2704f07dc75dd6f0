/*
 * Click handler for the MessageDialog no button. It reads cancelListener at tap time, so a null
 * listener leaves the tap with no effect.
 */
package com.calmeto.smartclient.ems.view.dialog;

import android.view.View;

class NoClickListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;

    NoClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.cancelListener != null) {
            dialog.cancelListener.onCancel();
        }
    }
}
