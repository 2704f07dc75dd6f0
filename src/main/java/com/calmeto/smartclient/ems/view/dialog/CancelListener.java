/*
 * Callback that NoClickListener runs when the MessageDialog no button is tapped.
 */
package com.calmeto.smartclient.ems.view.dialog;

public interface CancelListener {
    void onCancel();
}
