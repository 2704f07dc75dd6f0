/*
 * Shows a list dialog for choosing one value of a parameter. Its arguments hold the parameter's
 * id, index, name, current value and the list of allowed values. onCreate unpacks these and builds
 * a SelectFragmentAdapter from the value list and current value. onCreateDialog shows the
 * parameter name above a ListView that uses that adapter and a SelectFragmentItemClickListener.
 * selectedValue is reset to null each time the fragment is created.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class SelectDialogFragment extends DialogFragment {

	private static final String ARG_PARAM_ID = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_ID";
	private static final String ARG_PARAM_INDEX = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_INDEX";
	private static final String ARG_PARAM_NAME = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_NAME";
	private static final String ARG_PARAM_VALUE = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_VALUE";
	private static final String ARG_PARAM_VALUE_LIST = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_VALUE_LIST";

	String[] valueList;
	String selectedValue;

	private String paramId;
	private String paramName;
	private String paramValue;
	private int paramIndex;
	private SelectFragmentAdapter adapter;

	SelectFragmentCallback listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement SelectFragmentCallback; otherwise attaching throws
			// a ClassCastException that names the activity.
			listener = (SelectFragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement InputDialogListener");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must be non-null here. A missing key gives null for the strings and the
		// array, and 0 for the index.
		Bundle args = getArguments();
		paramId = args.getString(ARG_PARAM_ID);
		paramIndex = args.getInt(ARG_PARAM_INDEX);
		paramName = args.getString(ARG_PARAM_NAME);
		paramValue = args.getString(ARG_PARAM_VALUE);
		valueList = args.getStringArray(ARG_PARAM_VALUE_LIST);
		selectedValue = null;
		// The adapter is built once per fragment instance, so it is reused if onCreateDialog runs
		// again.
		adapter = new SelectFragmentAdapter(this, valueList, paramValue);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_dialog_select_local, null);

		ListView selectListView = view.findViewById(R.id.fragment_dialog_select_listview);
		selectListView.setAdapter(adapter);
		selectListView.setOnItemClickListener(new SelectFragmentItemClickListener(this));
		TextView paramNameText = view.findViewById(R.id.fragment_dialog_select_textview_paramname);
		paramNameText.setText(paramName);
		builder.setView(view);

		// The dialog has no buttons; a value is chosen only through item clicks.
		return builder.create();
	}
	
}
