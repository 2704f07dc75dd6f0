/*
 * Shows a modal result dialog after a router setting attempt, built from a success flag stored in
 * its arguments. On success it shows the success text, the reboot tip and the countdown, and hides
 * retry and reset. On failure it hides the tip and countdown and wires retry and reset to confirm
 * and cancel listeners. The host activity becomes the RouterTipCallback when it implements that
 * interface, and setCountDownText updates the countdown.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class RouterTipDialogFragment extends DialogFragment {

	private static final String ARG_KEY_SUCCESS = "com.calmeto.smartlink.RouterTipDialogFragment.SUCCESS";

	RouterTipCallback listener;

	private boolean success;
	private TextView resultText;
	private TextView countDownText;
	private TextView rebootTipText;

	/**
	 * Create the dialog through this factory: onCreate reads the flag from the arguments and would
	 * throw if none were set.
	 */
	public static RouterTipDialogFragment newInstance(boolean success) {
		Bundle args = new Bundle();
		// Save the result flag into bundle
		args.putBoolean(ARG_KEY_SUCCESS, success);
		// Create new dialog
		RouterTipDialogFragment fragment = new RouterTipDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof RouterTipCallback) {
			// listener stays null when the activity does not implement RouterTipCallback.
			listener = (RouterTipCallback)activity;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prepare parameters
		Bundle args = getArguments();
		success = args.getBoolean(ARG_KEY_SUCCESS);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		// Touches outside the dialog do not cancel it, and neither does back; key presses go to
		// BackKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new BackKeyListener(this));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fragment_link_dialog_router_tip_local, null);
		
		countDownText = v.findViewById(R.id.tv_count_down);
		resultText = v.findViewById(R.id.tv_result_tip);
		rebootTipText = v.findViewById(R.id.tv_reboot_tip);
		Button btnRetry = v.findViewById(R.id.btn_retry);
		Button btnReset = v.findViewById(R.id.btn_reset);

		if (success) {
			btnRetry.setVisibility(View.GONE);
			btnReset.setVisibility(View.GONE);
			resultText.setText(getString(R.string.router_setting_success));
		} else {
			rebootTipText.setVisibility(View.GONE);
			countDownText.setVisibility(View.GONE);
			resultText.setText(getString(R.string.router_setting_failed));

			btnRetry.setOnClickListener(new RouterTipConfirmListener(this));
			btnReset.setOnClickListener(new RouterTipCancelListener(this));
		}

		dialog.setContentView(v);
		return dialog;
	}

	/**
	 * Valid only after onCreateDialog has bound countDownText; before that the field is null.
	 */
	public void setCountDownText(String text) {
		countDownText.setText(text);
	}
}
