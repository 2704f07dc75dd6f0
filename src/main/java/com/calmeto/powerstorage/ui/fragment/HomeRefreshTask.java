/*
 * Refreshes the home screen's battery, PV, grid and load power readings from the configuration
 * held by the fragment's ModbusCommunicator. On a run while the fragment is visible, it marks the
 * power-flow function's related blocks online and reads five DataBlock entries by key. For each
 * reading it sends the text and unit to setValueText and the raw value to updatePowerState, then
 * enables the buttons. At the end of each run the fragment's refreshTask is posted again after
 * refreshInterval.
 */
package com.calmeto.powerstorage.ui.fragment;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.config.OptionRelatedBlock;
import com.calmeto.powerstorage.config.ParamItem;

import java.util.List;
import java.util.Map;

class HomeRefreshTask implements Runnable {

	final HomeFragment fragment;

	HomeRefreshTask(HomeFragment fragment) {
		this.fragment = fragment;     
	}

	@Override
	public void run() {
		// When the fragment is hidden, nothing is read and the buttons are untouched, but the
		// repost at the end still happens.
		if (this.fragment.visible) {
			ModbusCommunicator communicator = this.fragment.getDataProvider();
			if (communicator != null) {
				try {
					ConfigLoader config = communicator.getConfig();
					ParamItem powerFlowFunction = communicator.getConfig().getFunction("function_power_flow");
					if (powerFlowFunction != null) {
						// The cast assumes the power-flow function is an OptionRelatedBlock; any
						// other type throws and enables the buttons.
						List<String> relatedBlockIds = ((OptionRelatedBlock) powerFlowFunction).getRelatedBlockIds();
						// The id list is passed on only when it is non-null.
						if (relatedBlockIds != null) {
							communicator.markOnlineBlocks(relatedBlockIds);
						}
					}
					Map<String, DataBlock> params = config.getParams();
					// These keys must match the config's param ids exactly. When a lookup fails
					// partway, readings already set earlier in the run keep their new text, and
					// later ones keep their old text.
					DataBlock batteryActivePowerDecimal = params.get("param_decimal_staddr982_addrlen1");
					DataBlock pvOutputPowerDecimal = params.get("param_decimal_staddr984_addrlen1");
					DataBlock gridActivePowerDecimal = params.get("param_decimal_staddr983_addrlen1");
					DataBlock loadActivePowerDecimal1 = params.get("param_decimal_staddr985_addrlen1");
					DataBlock loadActivePowerDecimal2 = params.get("param_decimal_staddr986_addrlen1");

					Double value;
					String unit;
					// A missing param entry causes a NullPointerException here, which the catch
					// turns into enableButtons.
					value = batteryActivePowerDecimal.getValue();
					// lookupString turns the param's unit into the text shown beside the value.
					unit = this.fragment.lookupString(batteryActivePowerDecimal.getUnit());
					// The displayed text is the param's own formatted text, 0.0 for null, but
					// updatePowerState receives the string "null".
					this.fragment.setValueText("BATTERY_ACTIVE_POWER", value == null ? "0.0" : batteryActivePowerDecimal.getValueText(), unit);
					this.fragment.updatePowerState(value + "", "BATTERY_ACTIVE_POWER");
					value = pvOutputPowerDecimal.getValue();
					unit = this.fragment.lookupString(pvOutputPowerDecimal.getUnit());
					this.fragment.setValueText("PV_OUTPUT_POWER", value == null ? "0.0" : pvOutputPowerDecimal.getValueText(), unit);
					this.fragment.updatePowerState(value + "", "PV_OUTPUT_POWER");
					value = gridActivePowerDecimal.getValue();
					unit = this.fragment.lookupString(gridActivePowerDecimal.getUnit());
					this.fragment.setValueText("GRID_ACTIVE_POWER", value == null ? "0.0" : gridActivePowerDecimal.getValueText(), unit);
					this.fragment.updatePowerState(value + "", "GRID_ACTIVE_POWER");
					// Both load values are read before the null check. If either is null, the load
					// shows 0.0 and updatePowerState gets "0.0", unlike the other three readings,
					// which pass "null".
					Double loadValue1 = loadActivePowerDecimal1.getValue();
					Double loadValue2 = loadActivePowerDecimal2.getValue();
					// The unit comes from the first load param only; the second param's unit is
					// not used.
					unit = this.fragment.lookupString(loadActivePowerDecimal1.getUnit());
					// Load power is the sum of both load registers
					value = 0.0;
					String loadText = "0.0";
					if ((loadValue1 != null) && (loadValue2 != null)) {
						// For example, 1.5 and 2.0 give 3.5. That becomes the string "3.5" for
						// parseValue and then formatValue, and updatePowerState also gets "3.5".
						value = loadValue1 + loadValue2;
						// The sum goes back through the first load param to show with its digits.
						loadText = loadActivePowerDecimal1.formatValue(loadActivePowerDecimal1.parseValue(value + ""), 0);
					}
					this.fragment.setValueText("LOAD_ACTIVE_POWER", loadText, unit);
					this.fragment.updatePowerState(value + "", "LOAD_ACTIVE_POWER");

					// This path, the catch, and the no-communicator branch all call enableButtons,
					// so the buttons end up enabled after every visible run that reaches them.
					this.fragment.enableButtons();
				} catch (Exception e) {
					this.fragment.enableButtons();
				}
			}
			else {
				this.fragment.enableButtons();
			}
		}
		// This posts whatever task the fragment currently holds in refreshTask, not necessarily
		// this instance, and it also runs when the fragment is hidden.
		this.fragment.handler.postDelayed(this.fragment.refreshTask, this.fragment.refreshInterval);
	}
    
}
