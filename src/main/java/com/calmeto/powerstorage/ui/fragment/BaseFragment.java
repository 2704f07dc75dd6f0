package com.calmeto.powerstorage.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base class for fragments.<br/>
 * Override the following methods:
 * <ul>
 * <li>{@link #createView(LayoutInflater)}: create the root view with the layout</li>
 * <li>{@link #initViews(View)}: initialize the view resources, extracted from layout</li>
 * <li>{@link #initData()}: initialize the data</li>
 * </ul>
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Captured in onCreate, so it stays null for any code that runs before the fragment is
	 * created.
	 */
	protected FragmentActivity activity;
	protected View rootView;
	/**
	 * True from onAttach until onDetach. Lets callers check whether the fragment still has a host.
	 */
	protected boolean attached;

	/**
	 * Create the view hierarchy defined in layout xml
	 *
	 * @return the root view
	 */
	protected abstract View createView(LayoutInflater inflater);

	/**
	 * Initialize the view members
	 *
	 * @param root
	 *            the root view inflated from {@link #createView(LayoutInflater)}
	 */
	protected abstract void initViews(View root);

	/**
	 * init data after this fragment is created
	 */
	protected void initData() {
	}

	/**
	 * initData runs here, after onCreateView, so subclasses can use the views bound in initViews.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		this.attached = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() already returns the host here because onAttach has run.
		this.activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be bound in initViews before onCreateView returns, since initData depends on
		// them.
		rootView = this.createView(inflater);
		this.initViews(rootView);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.attached = false;
	}
}
