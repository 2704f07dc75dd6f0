/*
 * Swaps a popup window for a confirmation dialog. A click closes the popup, builds a titleless
 * dialog from the makesure layout and wires its two buttons. Confirm closes the dialog and deletes
 * the datalogger; cancel only closes it.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calmeto.smartclient.ems.nicest.R;

class ShowConfirmDialogListener implements View.OnClickListener {
    final HomeFragment fragment;
    private final PopupWindow popupWindow;

    ShowConfirmDialogListener(HomeFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();

        // Each click builds a new dialog. Touching outside the dialog cancels it, which ends the
        // same way as the cancel button.
        final Dialog dialog = new Dialog(fragment.getActivity(), R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(fragment.getActivity(), R.layout.makesure, null);
        Button surebtn = (Button) view.findViewById(R.id.surebtn);
        Button cancelbtn = (Button) view.findViewById(R.id.cancelbtn);

        surebtn.setOnClickListener(new ConfirmClickListener(this, dialog));

        cancelbtn.setOnClickListener(new CancelClickListener(this, dialog));

        dialog.setContentView(view);
        dialog.show();
    }
}
