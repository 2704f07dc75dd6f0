/*
 * Builds a dialog that shows one text message and a confirm button, with the text kept in the
 * fragment's argument bundle so it is still there when the fragment is recreated. newInstance
 * stores the message and onCreateDialog reads it back. onAttach takes the host activity as
 * listener when it implements MessageDialogCallback, and the button's clicks go to a
 * MessageDialogClickListener built with this fragment.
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

/**
 * Shows one message with an OK button.
 */
public class MessageDialogFragment extends DialogFragment {

	/**
	 * newInstance writes the message under this key and onCreateDialog reads it back with the same
	 * key.
	 */
	private static final String ARG_KEY_MESSAGE = "com.calmeto.smartlink.MessageDialogFragment.MESSAGE";

	/**
	 * Stays null when the host activity does not implement MessageDialogCallback.
	 */
	MessageDialogCallback listener;

	/**
	 * Create the fragment through this method, not with new alone: onCreateDialog calls
	 * getArguments(), which returns null on a fragment that was never given arguments.
	 */
	public static MessageDialogFragment newInstance(String message) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY_MESSAGE, message);
		MessageDialogFragment fragment = new MessageDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is only made when the activity implements the interface; otherwise listener
		// keeps its old value, which is null on a fresh fragment.
		if (activity instanceof MessageDialogCallback) {
			listener = (MessageDialogCallback) activity;
		}
	}

	/**
	 * support-v4 r7 has no dismissAllowingStateLoss; this removes the fragment the same way.
	 */
	public void dismissAllowingStateLoss() {
		// getFragmentManager() is null when the fragment is not attached, and then nothing is
		// removed. commitAllowingStateLoss also lets the removal run after the activity has saved
		// its state, where commit would throw.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fragment_dialog_message_local, null);

		TextView messageText = v.findViewById(R.id.tv_message);
		messageText.setText(getArguments().getString(ARG_KEY_MESSAGE));
		Button btnConfirm = v.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new MessageDialogClickListener(this));

		dialog.setContentView(v);
		return dialog;
	}
}
