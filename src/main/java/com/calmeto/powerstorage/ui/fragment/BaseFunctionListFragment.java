/*
 * Lists the function groups (ParamItem) from the host activity's ModbusCommunicator configuration
 * and opens a parameter page for the tapped group. The arguments choose between read-write and
 * read-only groups. initData wires the views and the adapter, then posts loadTask, a
 * FunctionListPoller built with this fragment, after loadDelay ms. refreshData copies the chosen
 * groups into the functions list that the adapter shows. If the activity, communicator,
 * configuration or group list is missing, it clears the list through showEmptyList instead. On
 * read-write pages an unlock panel stays shown until the typed text hashes to the stored SHA-256
 * digest.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusCommunicatorHost;
import com.calmeto.powerstorage.ui.activity.BaseParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadWriteParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadonlyParamListActivity;
import com.calmeto.smartclient.ems.nicest.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class BaseFunctionListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String EXTRA_TITLE = BaseFunctionListFragment.class
			.getName() + ".EXTRA_TITLE";
	public static final String EXTRA_FUNCTION_NAMES = BaseFunctionListFragment.class
			.getName() + ".EXTRA_FUNCTION_NAMES";
	public static final String EXTRA_FUNCTION_IDS = BaseFunctionListFragment.class
			.getName() + ".EXTRA_FUNCTION_IDS";
	public static final String EXTRA_TYPE_PAGE = BaseFunctionListFragment.class
			.getName() + ".EXTRA_TYPE_PAGE";

	private static final String TAG = BaseFunctionListFragment.class.getName();
	/** SHA-256 (hex) of the password that unlocks the read-write page. */
	private static final String UNLOCK_PWD_SHA256 = "41e5653fc7aeb894026d6bb7b2db7f65902b454945fa8fd65a6327047b5277fb";
	private TextView titleView;

	protected View unlockContainer;
	protected EditText unlockInput;
	protected Button unlockButton;
	private View connectingLayout;
	private TextView loadingView;
	private ListView paramListView;

	private ConfigItemAdapter adapter;
	/**
	 * The adapter shares this list. refreshData and showEmptyList change it in place and then
	 * notify the adapter, so the list must not be replaced.
	 */
	ArrayList<ParamItem> functions = new ArrayList<ParamItem>();

	private String title;
	boolean readWrite;
	Handler handler;

	/**
	 * Set once the password matches. It keeps refreshData from showing the unlock panel again for
	 * the life of this instance.
	 */
	private boolean unlocked;
	long loadDelay = 50;

	boolean visible;

	/**
	 * Only the title and the readWrite flag go into the arguments bundle that initData reads back.
	 */
	public static BaseFunctionListFragment newInstance(String title,
			String[] functions, String[] functionIds, boolean readWrite) {

		BaseFunctionListFragment ins = new BaseFunctionListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		bundle.putBoolean(EXTRA_TYPE_PAGE, readWrite);
		ins.setArguments(bundle);

		return ins;
	}

	/**
	 * Runs its checks in order and stops at the first missing piece, showing the empty connecting
	 * state. The checks are: no activity, a host that is not a ModbusCommunicatorHost or has no
	 * communicator, no configuration, or no group list. The adapter is created in initData, so
	 * this must run after it.
	 */
	final void refreshData() {
		FragmentActivity act = this.getActivity();

		// no data
		if (act == null) {
			showEmptyList();
			return;
		}

		ModbusCommunicator comm = null;
		if (act instanceof ModbusCommunicatorHost) {
			comm = ((ModbusCommunicatorHost) act).getCommunicator();
		}

		// no data
		if (comm == null) {
			showEmptyList();
			return;
		}

		ConfigLoader conf = comm.getConfig();
		// no data
		if (conf == null) {
			showEmptyList();
			return;
		}

		// fetch read/write function groups
		List<ParamItem> funcs = null;
		if (this.readWrite) {
			funcs = conf.getReadWriteFunctions();
		} else {
			funcs = conf.getReadOnlyFunctions();
		}

		// no data
		if (funcs == null) {
			showEmptyList();
			return;
		}

		if (funcs != null) {
			// Any id other than progressing_param_setting hides the connecting layout, which marks
			// the data as loaded.
			showStatus(R.string.progressing_param_setting_success);

			// showEmptyList may have hidden the panel. It comes back only while the page is still
			// locked.
			if (this.readWrite && !this.unlocked) {
				unlockContainer.setVisibility(View.VISIBLE);
			}

			functions.clear();
			functions.addAll(funcs);
			adapter.notifyDataSetChanged();
		}
	}

	private void showEmptyList() {
		if (this.readWrite) {
			unlockContainer.setVisibility(View.GONE);
		}

		showStatus(R.string.progressing_param_setting);
		functions.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_param_list_local,
				null);
	}

	@Override
	protected void initData() {
		super.initData();
		// The Handler is created here, in onActivityCreated, and loadTask is posted on it at the
		// end of this method.
		handler = new Handler();
		title = this.getArguments().getString(EXTRA_TITLE);
		readWrite = this.getArguments().getBoolean(EXTRA_TYPE_PAGE, false);

		// The panel is hidden first and shown only for read-write pages. Only those pages register
		// this fragment as the unlock button's listener.
		unlockContainer.setVisibility(View.GONE);
		if (readWrite) {
			unlockContainer.setVisibility(View.VISIBLE);
			unlockButton.setOnClickListener(this);
		}

		titleView.setText(title);
		loadingView.setText(getString(R.string.datalogger_connecting));

		adapter = new ConfigItemAdapter(this, this.functions);

		paramListView.setAdapter(adapter);
		paramListView.setOnItemClickListener(this);

		// refresh data
		handler.postDelayed(loadTask, loadDelay);
	}

	private Runnable loadTask = new FunctionListPoller(BaseFunctionListFragment.this);

	/**
	 * Only progressing_param_setting shows the connecting layout; every other id hides it. Before
	 * initViews runs, connectingLayout is null and the call does nothing.
	 */
	public void showStatus(int resId) {
		if (connectingLayout != null) {
			if (resId == R.string.progressing_param_setting) {
				connectingLayout.setVisibility(View.VISIBLE);
			} else {
				connectingLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initViews(View root) {

		titleView = (TextView) root.findViewById(R.id.tv_title);
		connectingLayout = root.findViewById(R.id.ll_connecting);
		loadingView = (TextView) root.findViewById(R.id.tv_loading);
		unlockContainer = root.findViewById(R.id.ll_unlock_container);
		unlockInput = (EditText) root.findViewById(R.id.et_unlock);
		unlockButton = (Button) root.findViewById(R.id.btn_unlock);

		paramListView = (ListView) root.findViewById(R.id.lv_param_list);
	}

	@Override
	public void onClick(View v) {

		if (v == unlockButton) {
			// The SHA-256 digest of the trimmed input is compared. On a match the panel hides and
			// unlocked stops later refreshes from showing it again.
			String digest = null;
			try {
				// %064x pads the unsigned value to 64 hex digits. A digest whose first byte is
				// 0x0a therefore starts with 0a rather than a, so it stays comparable with the
				// stored string.
				digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
						.digest(unlockInput.getText().toString().trim().getBytes("UTF-8"))));
			} catch (Exception e) {
				// On failure digest stays null, the equals check below fails and the error toast
				// is shown.
				Log.e(TAG, "digest failed", e);
			}
			if (UNLOCK_PWD_SHA256.equals(digest)) {
				unlockContainer.setVisibility(View.GONE);
				unlocked = true;
			} else {
				ToastHelper
						.showToast(getActivity(), R.string.unlock_pwd_error);
			}
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		Log.i(TAG, "hidden=" + hidden);

		if (!hidden) {
			visible = true;
		} else {
			visible = false;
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

		ParamItem function = functions.get(position);
		it.putExtra(BaseParamListActivity.EXTRA_FUNCTION_ID,
				function.getId());
		String funcResName = function.getDescription();
		Log.e(TAG, "funcResName=" + funcResName);
		// A null description becomes an empty name, so getIdentifier gets a non-null string.
		if (TextUtils.isEmpty(funcResName)) {
			funcResName = "";
		}
		// The description is looked up as a string resource name. If such a resource exists, its
		// text becomes the title; otherwise the raw description is passed through unchanged.
		int resId = getResources().getIdentifier(funcResName, "string",
				(getActivity().getPackageName()));

		String title = null;

		if (resId != 0) {
			title = getString(resId);
		} else {
			title = funcResName;
		}

		it.putExtra(BaseParamListActivity.EXTRA_TITLE, title);

		startActivity(it);
	}

	@Override
	public void onPause() {
		super.onPause();

		visible = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		visible = !isHidden();

	}
}
