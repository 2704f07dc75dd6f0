/*
 * Draws the power flow between PV, grid, battery and load. Each corner image holds an
 * AnimationDrawable background that runs while power flows along that path, and four text views
 * show the latest readings. updatePowerState turns a power reading for a Modbus parameter id into
 * the matching animation. setValueText writes value plus unit into the view that valueViews maps
 * to that id. initData disables the buttons and, after refreshInterval ms, posts refreshTask, a
 * HomeRefreshTask built with this fragment; onDestroy removes everything pending on handler. The
 * visible flag follows hidden, pause and resume changes.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusCommunicatorHost;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.HashMap;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	protected static final String TAG = HomeFragment.class.getName() + ".TAG";

	private ImageView topLeftImage;
	private ImageView topRightImage;
	private ImageView bottomLeftImage;
	private ImageView bottomRightImage;

	private ImageButton pvButton;
	private ImageButton batteryButton;
	private ImageButton gridButton;
	private ImageButton loadButton;
	private ImageButton controllerButton;

	private TextView pvPowerView;
	private TextView loadPowerView;
	private TextView gridPowerView;
	private TextView batteryPowerView;

	private TextView pvGenerationView;
	private TextView gridConsumptionView;
	private TextView gridGenerationView;
	private TextView batteryChargeView;
	private TextView batteryDischargeView;
	private TextView loadConsumptionView;
	private TextView titleView;

	/**
	 * Maps the four Modbus parameter ids to their power text views; filled in initViews.
	 */
	private HashMap<String, TextView> valueViews;

	Handler handler = new Handler();

	boolean visible;

	/**
	 * Delay in milliseconds before refreshTask first runs, 6000 by default.
	 */
	protected long refreshInterval = 6000;

	/**
	 * Returns the text of the string resource with this name, or an empty string when none exists.
	 */
	String lookupString(String resName) {

		String resValue = "";
		int resId = getResources().getIdentifier(resName, "string",
				(getActivity().getPackageName()));
		if (resId != 0) {
			resValue = getString(resId);
		}
		return resValue;
	}

	/**
	 * Acts only when the current background is an AnimationDrawable. Turning on starts the
	 * animation unless it is already running. Turning off stops it and replaces the background
	 * with onResId.
	 */
	private void updateBackgroundAnimation(ImageView view, boolean on,
			int onResId) {

		AnimationDrawable animation;

		Drawable bg = view.getBackground();
		if (bg != null) {
			if (bg instanceof AnimationDrawable) {
				if (on) {
					animation = (AnimationDrawable) bg;
					if (!animation.isRunning()) {
						animation.start();
					}
				} else {
					animation = (AnimationDrawable) bg;
					animation.stop();

					view.clearAnimation();
					view.setBackgroundResource(onResId);
				}
			}
		}

	}

	/**
	 * Positive power sets both charging and enabled, negative sets enabled only, and zero leaves
	 * both false. For GRID_ACTIVE_POWER, -1.5 runs the export animation, 2.0 runs import, and 0
	 * stops both. The finally block runs even when parsing fails, so a null or unparsable value
	 * also stops the flow for that id.
	 */
	final void updatePowerState(String value, String modbusParamId) {

		boolean enabled = false;

		boolean charging = false;
		try {
			double power = Double.parseDouble(value);
			if (power > 0) {
				charging = true;
				enabled = true;
			}
			if (power < 0) {
				charging = false;
				enabled = true;
			}
		} catch (Exception e) {
			// unparsable value: the flow below is shown as stopped
			return;
		} finally {
			if ("LOAD_ACTIVE_POWER".equals(modbusParamId)) {
				setLoadState(enabled);
			} else if ("GRID_ACTIVE_POWER".equals(modbusParamId)) {
				// Both directions share topRightImage. Each is cleared first, so only the
				// direction chosen below can be left running.
				setGridExportState(false);
				setGridImportState(false);

				if (charging) {
					setGridImportState(enabled);
				} else {
					setGridExportState(enabled);
				}
			} else if ("BATTERY_ACTIVE_POWER".equals(modbusParamId)) {
				// For the battery, a positive reading means charging and a negative one
				// discharging; both use bottomLeftImage.
				setBatteryDischargingState(false);
				setBatteryChargingState(false);

				if (charging) {
					setBatteryChargingState(enabled);
				} else {
					setBatteryDischargingState(enabled);
				}
			} else if ("PV_OUTPUT_POWER".equals(modbusParamId)) {
				setPvState(enabled);
			}
		}

	}

	/**
	 * Only the four ids put into valueViews in initViews have a view. Any other id gets null from
	 * the map, and setText then throws.
	 */
	void setValueText(String modbusParamId, String value, String unit) {
		TextView valueView = valueViews.get(modbusParamId);
		valueView.setText(value + unit);
	}

	private void setPvState(boolean charging) {
		// The animated background is set again before every update, because turning a flow off
		// leaves the view with the top_left_frame_000 background instead.
		topLeftImage
				.setBackgroundResource(R.drawable.top_left_top_bottom_frame_local);
		if (charging) {
			updateBackgroundAnimation(topLeftImage, true,
					R.drawable.top_left_frame_000);
		} else {
			updateBackgroundAnimation(topLeftImage, false,
					R.drawable.top_left_frame_000);
		}
	}

	private void setGridImportState(boolean charging) {
		topRightImage
				.setBackgroundResource(R.drawable.top_right_top_bottom_frame_local);
		if (charging) {
			updateBackgroundAnimation(topRightImage, true,
					R.drawable.top_right_frame_000);
		} else {
			updateBackgroundAnimation(topRightImage, false,
					R.drawable.top_right_frame_000);
		}
	}

	/**
	 * Re-enables the five buttons that initData and resetFlowState disable.
	 */
	final void enableButtons() {
		pvButton.setEnabled(true);
		batteryButton.setEnabled(true);
		gridButton.setEnabled(true);
		loadButton.setEnabled(true);
		controllerButton.setEnabled(true);
	}

	private void setGridExportState(boolean on) {
		// Export sets a different animated background on the same image that import uses.
		topRightImage
				.setBackgroundResource(R.drawable.top_right_bottom_top_frame_local);
		if (on) {
			updateBackgroundAnimation(topRightImage, true,
					R.drawable.top_right_frame_000);
		} else {
			updateBackgroundAnimation(topRightImage, false,
					R.drawable.top_right_frame_000);
		}
	}

	/**
	 * Returns null when the fragment is detached or the activity is not a ModbusCommunicatorHost.
	 */
	final ModbusCommunicator getDataProvider() {

		FragmentActivity act = this.getActivity();
		ModbusCommunicator provider = null;

		if (act instanceof ModbusCommunicatorHost) {
			provider = ((ModbusCommunicatorHost) act).getCommunicator();
		}

		return provider;
	}

	private void setLoadState(boolean charging) {
		bottomRightImage
				.setBackgroundResource(R.drawable.bottom_right_top_bottom_frame_local);

		if (charging) {
			updateBackgroundAnimation(bottomRightImage, true,
					R.drawable.bottom_right_frame_000);
		} else {
			updateBackgroundAnimation(bottomRightImage, false,
					R.drawable.bottom_right_frame_000);
		}
	}

	private void setBatteryChargingState(boolean state) {
		bottomLeftImage
				.setBackgroundResource(R.drawable.bottom_left_bottom_top_frame_local);
		if (state) {
			updateBackgroundAnimation(bottomLeftImage, true,
					R.drawable.bottom_left_frame_000);
		} else {
			updateBackgroundAnimation(bottomLeftImage, false,
					R.drawable.bottom_left_frame_000);
		}
	}

	private void setBatteryDischargingState(boolean state) {
		bottomLeftImage
				.setBackgroundResource(R.drawable.bottom_left_top_bottom_frame_local);
		if (state) {
			updateBackgroundAnimation(bottomLeftImage, true,
					R.drawable.bottom_left_frame_000);
		} else {
			updateBackgroundAnimation(bottomLeftImage, false,
					R.drawable.bottom_left_frame_000);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {

		return inflater.inflate(R.layout.fragment_main_local, null);
	}

	@Override
	protected void initData() {
		super.initData();

		titleView.setText(R.string.info_power_flow);

		// The buttons stay disabled until enableButtons runs.
		pvButton.setEnabled(false);
		batteryButton.setEnabled(false);
		gridButton.setEnabled(false);
		loadButton.setEnabled(false);

		controllerButton.setEnabled(false);

		pvButton.setOnClickListener(this);
		batteryButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		loadButton.setOnClickListener(this);

		controllerButton.setOnClickListener(this);

		// The first refresh runs refreshInterval ms, by default 6000, after the views are set up.
		handler.postDelayed(refreshTask, refreshInterval);
	}

	/**
	 * Built in the field initializer with this fragment. initData posts it, and onDestroy drops
	 * any pending post.
	 */
	Runnable refreshTask = new HomeRefreshTask(HomeFragment.this);

	@Override
	protected void initViews(View root) {

		titleView = (TextView) root.findViewById(R.id.tv_title);

		topLeftImage = (ImageView) root.findViewById(R.id.iv_top_left);
		topRightImage = (ImageView) root.findViewById(R.id.iv_top_right);
		bottomLeftImage = (ImageView) root.findViewById(R.id.iv_bottom_left);
		bottomRightImage = (ImageView) root.findViewById(R.id.iv_bottom_right);

		pvButton = (ImageButton) root.findViewById(R.id.ib_pv_icon);
		batteryButton = (ImageButton) root.findViewById(R.id.ib_battery_icon);
		gridButton = (ImageButton) root.findViewById(R.id.ib_grid_icon);
		loadButton = (ImageButton) root.findViewById(R.id.ib_load_icon);

		controllerButton = (ImageButton) root
				.findViewById(R.id.ib_controller_icon);

		pvPowerView = (TextView) root.findViewById(R.id.tv_pv_power);
		loadPowerView = (TextView) root.findViewById(R.id.tv_load_power);
		gridPowerView = (TextView) root.findViewById(R.id.tv_grid_power);
		batteryPowerView = (TextView) root.findViewById(R.id.tv_battery_power);

		pvGenerationView = (TextView) root.findViewById(R.id.tv_pv_generation);
		gridConsumptionView = (TextView) root
				.findViewById(R.id.tv_grid_consumption);
		gridGenerationView = (TextView) root.findViewById(R.id.tv_grid_generation);
		batteryChargeView = (TextView) root
				.findViewById(R.id.tv_battery_charge_energy);
		batteryDischargeView = (TextView) root
				.findViewById(R.id.tv_battery_discharge_energy);
		loadConsumptionView = (TextView) root
				.findViewById(R.id.tv_load_consumption);

		// The keys are the parameter ids that updatePowerState and setValueText use.
		valueViews = new HashMap<String, TextView>();
		valueViews.put("GRID_ACTIVE_POWER", gridPowerView);
		valueViews.put("LOAD_ACTIVE_POWER", loadPowerView);
		valueViews.put("PV_OUTPUT_POWER", pvPowerView);
		valueViews.put("BATTERY_ACTIVE_POWER", batteryPowerView);

	}

	/**
	 * Disables all five buttons and stops every flow animation. Battery charging is cleared before
	 * discharging, so the image ends on the discharging background.
	 */
	protected void resetFlowState() {

		pvButton.setEnabled(false);
		batteryButton.setEnabled(false);
		gridButton.setEnabled(false);
		loadButton.setEnabled(false);

		controllerButton.setEnabled(false);

		setBatteryChargingState(false);
		setLoadState(false);
		setBatteryDischargingState(false);
		setGridExportState(false);
		setGridImportState(false);
		setPvState(false);

	}

	@Override
	public void onClick(View v) {

		if (controllerButton == v) {
		}

	}

	@Override
	public void onDestroy() {
		// A null token removes every pending refreshTask post and message, so none of them runs
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			visible = true;
		} else {
			visible = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		visible = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// After resume the fragment counts as visible only if it is not hidden.
		visible = !isHidden();
	}

}
