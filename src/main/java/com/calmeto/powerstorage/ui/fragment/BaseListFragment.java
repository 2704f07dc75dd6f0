/*
 * Lists function names passed as arguments and opens the read-write or read-only parameter page
 * for the tapped row. newInstance packs the name and id arrays, a title resource id and the page
 * flag. initData runs from onActivityCreated and reads them back. It resolves each name to a
 * string resource where one exists and binds a StringListAdapter. Read-write pages show an unlock
 * panel, which is hidden when the SHA-256 digest of the typed text matches.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.powerstorage.ui.activity.BaseParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadWriteParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadonlyParamListActivity;
import com.calmeto.smartclient.ems.nicest.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public class BaseListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String EXTRA_TITLE = BaseListFragment.class.getName()
			+ ".EXTRA_TITLE";
	public static final String EXTRA_FUNCTION_NAMES = BaseListFragment.class
			.getName() + ".EXTRA_FUNCTION_NAMES";
	public static final String EXTRA_FUNCTION_IDS = BaseListFragment.class
			.getName() + ".EXTRA_FUNCTION_IDS";
	public static final String EXTRA_TYPE_PAGE = BaseListFragment.class
			.getName() + ".EXTRA_TYPE_PAGE";

	/** SHA-256 (hex) of the dealer password that hides the unlock panel. */
	private static final String UNLOCK_PWD_SHA256 = "8e321a4f4fcdcbe581abd4a400c61da2ca45a44519689ae9b9458673b24409e0";

	private TextView titleView;

	protected View unlockContainer;
	protected EditText unlockInput;
	protected Button unlockButton;

	private View connectingLayout;
	private ListView listView;

	private String title;
	/**
	 * functionNames and functionIds are parallel: row i uses functionNames[i] as the title and
	 * functionIds[i] as the id.
	 */
	private String[] functionNames;
	private String[] functionIds;

	boolean readWrite;

	public static BaseListFragment newInstance(int title,
			String[] functionNames, String[] functionIds, boolean readWrite) {

		BaseListFragment ins = new BaseListFragment();

		Bundle bundle = new Bundle();
		bundle.putStringArray(EXTRA_FUNCTION_NAMES, functionNames);
		bundle.putStringArray(EXTRA_FUNCTION_IDS, functionIds);
		bundle.putInt(EXTRA_TITLE, title);
		bundle.putBoolean(EXTRA_TYPE_PAGE, readWrite);

		ins.setArguments(bundle);

		return ins;
	}

	/**
	 * Keeps each name as given unless a string resource of that name exists, in which case the
	 * resource text replaces it. A null entry becomes an empty string.
	 */
	private String[] resolveNames(String[] names) {
		String[] resolvedNames = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name == null) {
				name = "";
			}
			resolvedNames[i] = name;
			// Uses getResources and getActivity, so the fragment must be attached when this runs.
			int resId = getResources().getIdentifier(name, "string",
					(getActivity().getPackageName()));
			if (resId != 0) {
				name = getString(resId);
				resolvedNames[i] = name;
			}
		}

		return resolvedNames;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_param_list_local,
				null);
	}

	@Override
	protected void initData() {
		super.initData();

		this.functionIds = this.getArguments().getStringArray(EXTRA_FUNCTION_IDS);
		functionNames = this.getArguments().getStringArray(EXTRA_FUNCTION_NAMES);

		if (functionNames != null) {
			functionNames = resolveNames(functionNames);
		}

		// getInt returns 0 for a missing title, and 0 leaves title null.
		int resId = this.getArguments().getInt(EXTRA_TITLE);
		if (resId != 0) {
			this.title = this.getString(resId);
		}

		readWrite = this.getArguments().getBoolean(EXTRA_TYPE_PAGE, false);

		// The panel is hidden first and shown only on read-write pages, which also register this
		// fragment as the button listener.
		unlockContainer.setVisibility(View.GONE);
		if (readWrite) {
			unlockContainer.setVisibility(View.VISIBLE);
			unlockButton.setOnClickListener(this);
		}

		titleView.setText(title);

		// The adapter shows the resolved names in the same order as functionIds.
		StringListAdapter adapter = new StringListAdapter(this,
				Arrays.asList(functionNames));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void initViews(View root) {

		titleView = (TextView) root.findViewById(R.id.tv_title);
		connectingLayout = root.findViewById(R.id.ll_connecting);
		unlockContainer = root.findViewById(R.id.ll_unlock_container);
		unlockInput = (EditText) root.findViewById(R.id.et_unlock);
		unlockButton = (Button) root.findViewById(R.id.btn_unlock);

		listView = (ListView) root.findViewById(R.id.lv_param_list);
	}

	@Override
	public void onClick(View v) {

		if (v == unlockButton) {
			// The SHA-256 digest of the trimmed input is compared. A match only hides the panel.
			// No unlocked state is recorded here.
			String digest = null;
			try {
				digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
						.digest(unlockInput.getText().toString().trim().getBytes("UTF-8"))));
			} catch (Exception e) {
				// On failure digest stays null, so the check below fails and the error toast is
				// shown.
				e.printStackTrace();
			}
			if (UNLOCK_PWD_SHA256.equals(digest)) {
				unlockContainer.setVisibility(View.GONE);
			} else {
				ToastHelper
						.showToast(getActivity(), R.string.unlock_pwd_error);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> container, View view, int position,
			long id) {

		Intent it;

		if (readWrite) {
			it = new Intent(getActivity(), ReadWriteParamListActivity.class);
		} else {
			it = new Intent(getActivity(), ReadonlyParamListActivity.class);
		}

		// position indexes both arrays, so they must have the same length and order.
		it.putExtra(BaseParamListActivity.EXTRA_FUNCTION_ID,
				functionIds[position]);
		it.putExtra(BaseParamListActivity.EXTRA_TITLE, functionNames[position]);

		startActivity(it);
	}
}
