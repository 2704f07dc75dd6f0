/*
 * Shows and dismisses dialogs, catching any Throwable and only printing its stack trace, so a
 * failed show or dismiss never reaches the caller. showMessageDialog builds a one-button message
 * dialog whose button closes that same dialog.
 */
package com.calmeto.smartclient.ems.util;

import android.app.Dialog;
import android.content.Context;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.view.dialog.MessageDialog;

public final class DialogUtil {

    public static void showDialog(Dialog dialog) {
        try {
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void showMessageDialog(Context context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);

        dialog.setPositive(context.getString(R.string.message_dialog_sure_default),
                new DialogDismissListener(dialog));

        showDialog(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
