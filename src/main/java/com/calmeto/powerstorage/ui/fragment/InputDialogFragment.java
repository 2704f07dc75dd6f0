package com.calmeto.powerstorage.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calmeto.smartclient.ems.nicest.R;

/**
 * Text input dialog; the host activity must implement InputDialogListener. The value is stored
 * in inputValue before the listener is told, and cleared on cancel.
 */
public class InputDialogFragment extends DialogFragment {

	String inputValue;
	EditText inputView;
	InputDialogListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rethrows with the activity's name, so a host without InputDialogListener fails as soon
		// as it attaches.
		try {
			listener = (InputDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement InputDialogListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated without a parent because the dialog does not exist yet, which is why
		// InflateParams is suppressed.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_input_local, null);

		inputView = view.findViewById(R.id.fragment_dialog_input_edittext_paramvalue);
		// Gives the keyboard a Done key. Its action goes to InputEditorActionListener, next to the
		// OK button's own listener.
		inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputView.setOnEditorActionListener(new InputEditorActionListener(this));
		view.findViewById(R.id.fragment_dialog_input_button_ok).setOnClickListener(new InputConfirmClickListener(this));
		view.findViewById(R.id.fragment_dialog_input_button_cancel).setOnClickListener(new InputCancelClickListener(this));
		// The keyboard is requested once the input view is laid out.
		inputView.post(new ShowKeyboardTask(this));
		builder.setView(view);

		return builder.create();
	}
}
