/*
 * Base for screens that show one parameter list. It reads a function id and title from the
 * starting intent, binds ModbusTCPService through BaseParamListServiceConnection, and fills the
 * list from the subclass's createAdapter. Views are found in initViews, which AnimateBaseActivity
 * calls before initData, so initData can use them. getDevice returns null while service is unset.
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
import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.powerstorage.view.LoadingDialog;
import com.calmeto.smartclient.ems.nicest.R;

public abstract class BaseParamListActivity extends AnimateBaseActivity implements View.OnClickListener{

	protected static final String className = BaseParamListActivity.class.getName();
	/**
	 * Extra keys carry the class name as a prefix so they do not clash with other screens' extras.
	 */
	public static final String EXTRA_FUNCTION_ID = className + ".EXTRA_FUNCTION_ID";
	public static final String EXTRA_TITLE = className + ".EXTRA_TITLE";
	
	ModbusTCPService service;
	
	protected String functionId;
	protected String title;
	
	private View connectingView;
	private ListView listView;
	private TextView titleView;
	private View backView;
	private Dialog progressDialog;
	
	private ServiceConnection serviceConnection = new BaseParamListServiceConnection(this);
	
	private void bindModbusService(){
		Intent intent = new Intent(this, ModbusTCPService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
		// onDestroy unbinds it.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	protected abstract ListAdapter createAdapter();
	
	public void showStatus(int resId){
		if(connectingView != null){
			// The setting-in-progress string shows the connecting view; any other string hides it
			// and is shown as a toast. If the layout has no connecting view, nothing happens, not
			// even the toast.
			if(resId == R.string.progressing_param_setting){
				connectingView.setVisibility(View.VISIBLE);
			}else {
				connectingView.setVisibility(View.GONE);
				ToastHelper.showToast(this, getString(resId));
			}
		}
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		connectingView = findViewById(R.id.ll_connecting);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = findViewById(R.id.rl_back);
		listView = (ListView) findViewById(R.id.lv_param_list);
		
		progressDialog = new LoadingDialog(BaseParamListActivity.this, "", R.anim.frame);
		// The loading dialog shows from the start; subclasses hide it with showProgress(false).
		showProgress(true);
	}
	
	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	protected void showProgress(boolean show){
		// Errors from showing or dismissing are printed and ignored.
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
		setContentView(R.layout.activity_param_list_local);
	}

	@Override
	protected void initData() {
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null){
			functionId = intent.getStringExtra(EXTRA_FUNCTION_ID);
			title = intent.getStringExtra(EXTRA_TITLE);
		}
		setTitleText(title);
		bindModbusService();
		
		// bindService returns before any connection callback, so the adapter is built before a
		// connection exists.
		listView.setAdapter(createAdapter());
	}

	@Override
	protected void initListeners() {}
	
	protected ModbusCommunicator getDevice() {
		return service == null ? null : service.getDevice();
	}
	
	protected ListView getListView(){
		return listView;
	}
	
	@Override
	public void onClick(View v) {
		if(v == backView){
			exitWithAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
	}
}
