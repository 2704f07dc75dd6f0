/*
 * Base for parameter screens with two tabs over one list. Besides the function id and title, it
 * reads a label and a min|max limit pair for each tab from the intent and binds ModbusTCPService
 * through BaseParamPagerServiceConnection. Tab clicks reach the subclass through onTabClicked with
 * selectedTab already set. Views are found in initViews before initData runs, and getDevice
 * returns null while service is unset.
 */
package com.calmeto.powerstorage.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.view.LoadingDialog;
import com.calmeto.smartclient.ems.nicest.R;

/**
 * Covers setBackgroundDrawable, used to clear a tab's background.
 */
@SuppressWarnings("deprecation")
public abstract class BaseParamPagerListActivity extends AnimateBaseActivity implements View.OnClickListener{
	protected static final String className = BaseParamPagerListActivity.class.getName();
	public static final String EXTRA_FUNCTION_ID = className + ".EXTRA_FUNCTION_ID";
	public static final String EXTRA_TITLE = className + ".EXTRA_TITLE";
	/**
	 * The tab text extras are string resource ids, while the limit extras are strings of the form
	 * min|max.
	 */
	public static final String EXTRA_LEFT_TAB_TEXT = className + ".EXTRA_LEFT_TAB_TEXT";
	public static final String EXTRA_RIGHT_TAB_TEXT = className + ".EXTRA_RIGHT_TAB_TEXT";
	public static final String EXTRA_LEFT_LIMIT = className + ".EXTRA_LEFT_LIMIT";
	public static final String EXTRA_RIGHT_LIMIT = className + ".EXTRA_RIGHT_LIMIT";
	
	ModbusTCPService service;
	
	protected String functionId;
	protected String title;
	protected String leftTabText;
	protected String rightTabText;
	protected String leftLimit;
	protected String rightLimit;
	/**
	 * Parsed from the limit extras; a value stays 0 when its extra is missing or malformed.
	 */
	protected int leftMin;
	protected int leftMax;
	protected int rightMin;
	protected int rightMax;

	private View connectingView;
	private ListView listView;
	private TextView titleView;
	private View backView;
	private Dialog progressDialog;
	private TextView leftTab;
	private TextView rightTab;
	
	private ServiceConnection serviceConnection = new BaseParamPagerServiceConnection(this);
	
	/**
	 * 0 for the left tab, 1 for the right; starts at 0.
	 */
	protected int selectedTab = 0;
	
	private void bindModbusService(){
		Intent intent = new Intent(this, ModbusTCPService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	protected abstract ListAdapter createAdapter();
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		connectingView = findViewById(R.id.ll_connecting);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = findViewById(R.id.rl_back);
		leftTab = (TextView) findViewById(R.id.tv_title_left);
		rightTab = (TextView) findViewById(R.id.tv_title_right);
		listView = (ListView) findViewById(R.id.lv_param_list);
		
		progressDialog = new LoadingDialog(BaseParamPagerListActivity.this, "", R.anim.frame);
		showProgress(true);
	}
	
	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	protected void showProgress(boolean show){
		try {
			if(show){
				progressDialog.show();
			}else {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_param_pager_list_local);
	}

	@Override
	protected void initData() {
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null){
			functionId = intent.getStringExtra(EXTRA_FUNCTION_ID);
			title = intent.getStringExtra(EXTRA_TITLE);
			// -1 marks a missing label, which leaves the text null and the tab blank.
			int leftTabTextRes = intent.getIntExtra(EXTRA_LEFT_TAB_TEXT, -1);
			if(leftTabTextRes != -1){
				leftTabText = getString(leftTabTextRes);
			}
			int rightTabTextRes = intent.getIntExtra(EXTRA_RIGHT_TAB_TEXT, -1);
			if(rightTabTextRes != -1){
				rightTabText = getString(rightTabTextRes);
			}
			leftLimit = intent.getStringExtra(EXTRA_LEFT_LIMIT);
			rightLimit = intent.getStringExtra(EXTRA_RIGHT_LIMIT);
			try {
				// The bar is bracketed because a bare | in a regex is an alternation of two empty
				// patterns. For "0|100" this gives leftMin 0 and leftMax 100.
				String[] leftLimits = leftLimit.split("[|]");
				leftMin = Integer.parseInt(leftLimits[0]);
				leftMax = Integer.parseInt(leftLimits[1]);
				
				String[] rightLimits = rightLimit.split("[|]");
				rightMin = Integer.parseInt(rightLimits[0]);
				rightMax = Integer.parseInt(rightLimits[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		leftTab.setText(leftTabText);
		rightTab.setText(rightTabText);
		setTitleText(title);
		// Binding completes later, so the adapter is built before any service connection exists.
		bindModbusService();
		
		listView.setAdapter(createAdapter());
	}

	@Override
	protected void initListeners() {
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
	}
	
	protected ModbusCommunicator getDevice() {
		return service == null ? null : service.getDevice();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == backView){
			exitWithAnimation();
		}
		// Highlights the clicked tab, clears the other's background and records selectedTab, then
		// calls onTabClicked so the subclass can reload for that tab.
		if(leftTab == v){
			selectedTab = 0;
			leftTab.setBackgroundResource(R.drawable.ab_transparent_light_holo);
			rightTab.setBackgroundDrawable(null);
			onTabClicked(v);
		}
		if(rightTab == v){
			selectedTab = 1;
			rightTab.setBackgroundResource(R.drawable.ab_transparent_light_holo);
			leftTab.setBackgroundDrawable(null);
			onTabClicked(v);
		}
	}

	protected abstract void onTabClicked(View v);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
	}
}
