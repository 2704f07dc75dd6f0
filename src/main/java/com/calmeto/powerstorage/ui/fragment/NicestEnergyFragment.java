/*
 * Fills an energy bar chart for each EnergyKind from the Modbus config of the host activity.
 * initViews maps each kind to its chart view, and initData sets the title and posts a
 * PeriodicRefreshTask to the handler. onHiddenChanged records whether the tab is visible in
 * autoRefresh and refreshes right away each time it is shown. refreshData reads the params that
 * each kind's config function refers to and gives their labels, values and unit to that kind's
 * chart. onDestroy clears the handler so that no posted task runs after the fragment is gone.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusCommunicatorHost;
import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.view.EnergyBarChart;
import com.calmeto.powerstorage.view.EnergyKind;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Energy tab: one bar chart per EnergyKind, with the values of the params of its config function.
 * Refreshed each time the tab is shown and every 5 minutes while it stays shown.
 */
public class NicestEnergyFragment extends BaseFragment {

	/**
	 * True while the tab is shown and false while it is hidden; only onHiddenChanged sets it.
	 */
	boolean autoRefresh;
	Handler handler = new Handler();

	private TextView titleText;
	private HashMap<EnergyKind, EnergyBarChart> charts;

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_energy_local, null);
	}

	@Override
	protected void initViews(View root) {
		titleText = root.findViewById(R.id.tv_title);
		// refreshData finds each kind's chart in this map by its EnergyKind key.
		charts = new HashMap<EnergyKind, EnergyBarChart>();
		charts.put(EnergyKind.PVEnergy, (EnergyBarChart) root.findViewById(R.id.bc_pv_energy));
		charts.put(EnergyKind.LoadEnergy, (EnergyBarChart) root.findViewById(R.id.bc_load_energy));
		charts.put(EnergyKind.GeneratorEnergy, (EnergyBarChart) root.findViewById(R.id.bc_generator_energy));
		charts.put(EnergyKind.GridEnergyFromGrid, (EnergyBarChart) root.findViewById(R.id.bc_grid_purchase_energy));
		charts.put(EnergyKind.GridEnergyToGrid, (EnergyBarChart) root.findViewById(R.id.bc_grid_sell_energy));
	}

	@Override
	protected void initData() {
		super.initData();
		titleText.setText(R.string.tab_energy_info);
		handler.post(new PeriodicRefreshTask(this));
	}

	/**
	 * Looks up a string resource by its name at run time, so the config can name labels and units
	 * by resource name. getIdentifier returns 0 for an unknown name, and the method then gives ""
	 * instead of throwing.
	 */
	private String lookupString(String resName) {
		int resId = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
		return resId != 0 ? getString(resId) : "";
	}

	/**
	 * Returns without doing anything if the host activity is not a ModbusCommunicatorHost, has no
	 * communicator, or has not loaded a config yet.
	 */
	final void refreshData() {
		ModbusCommunicator communicator = null;
		if (getActivity() instanceof ModbusCommunicatorHost) {
			communicator = ((ModbusCommunicatorHost) getActivity()).getCommunicator();
		}
		if (communicator == null || communicator.getConfig() == null) {
			return;
		}
		ConfigLoader config = communicator.getConfig();
		Map<String, DataBlock> params = config.getParams();
		for (EnergyKind kind : EnergyKind.values()) {
			ParamItem function = config.getFunction(kind.getFunctionKey());
			if (function == null) {
				continue;
			}
			List<String> labels = new ArrayList<String>();
			List<Float> values = new ArrayList<Float>();
			// The unit ends up as the unit of the last referenced param; for example, two params
			// in kWh give "kWh". A function that refers to no params gets empty lists and the unit
			// "".
			String unit = "";
			for (String paramId : function.getRefParamIds()) {
				DataBlock param = params.get(paramId);
				Double value = param.getValue();
				labels.add(lookupString(param.getName()));
				// A param that has no value yet is drawn as 0.
				values.add(value == null ? 0f : value.floatValue());
				unit = lookupString(param.getUnit());
			}
			charts.get(kind).setupChart(false, true, labels, values, lookupString(function.getDescription()), unit, kind);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		autoRefresh = !hidden;
		if (autoRefresh) {
			refreshData();
		}
	}

	@Override
	public void onDestroy() {
		// Passing a null token removes every pending callback and message, including the posted
		// refresh task.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
