/*
 * Callback that YesClickListener runs when the MessageDialog yes button is tapped.
 */
package com.calmeto.smartclient.ems.view.dialog;

public interface ConfirmListener {
    void onConfirm();
}
