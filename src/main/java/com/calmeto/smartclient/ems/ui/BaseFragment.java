/*
 * Base for fragments that splits setup across lifecycle callbacks. onCreate caches the host
 * activity, and onCreateView builds the root through createView, creates the loading dialog and
 * binds views. onActivityCreated then calls initData, so data loading runs only after the views
 * exist.
 */
package com.calmeto.smartclient.ems.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.view.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {
	protected View rootView;
	protected FragmentActivity activity;
	private boolean attached;

	public LoadingDialog loadingDialog;

	protected abstract View createView(LayoutInflater inflater);

	protected abstract void initViews(View view);

	protected void initData() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = createView(inflater);
		// Created before initViews so subclasses can show it while binding views.
		loadingDialog = new LoadingDialog(getActivity(), getString(R.string.loading), R.anim.loading_dialog_frame);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData is a no-op unless overridden, and runs once the host activity has finished
		// creating.
		initData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}
}
