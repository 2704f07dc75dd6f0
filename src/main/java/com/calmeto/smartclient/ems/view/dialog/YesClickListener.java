/*
 * Click handler for the MessageDialog yes button. It reads confirmListener, set by setPositive, at
 * tap time; if it is null, nothing happens.
 */
package com.calmeto.smartclient.ems.view.dialog;

import android.view.View;

class YesClickListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;

    YesClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.confirmListener != null) {
            dialog.confirmListener.onConfirm();
        }
    }
}
