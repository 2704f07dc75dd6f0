/*
 * Lets the user enter a Wi-Fi SSID and password and pushes them to a device through the bound
 * ModbusTCPService as a chain of three command frames. saveWifiSettings validates the input, sends
 * the SSID frame, locks the inputs, shows the saving progress view and starts the 10 s timer.
 * handleSsidResult then sends the password frame, handlePwdResult sends a frame with code 29, and
 * handleRebootResult ends the chain by showing the router tip. Each failure branch in the result
 * handlers cancels the 10 s timer, hides the progress view and re-enables the inputs, returning
 * the screen to an editable state.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarex.platform.DebugLogger;
import com.calmeto.powerstorage.link.collector.DefaultResponseHandler;
import com.calmeto.powerstorage.link.protocol.StatusPdu;
import com.calmeto.powerstorage.link.protocol.modbus.CommandFrame;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.link.timer.RepeatingTimer;
import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.powerstorage.ui.fragment.LinkFragment;
import com.calmeto.powerstorage.ui.fragment.MessageDialogFragment;
import com.calmeto.powerstorage.ui.fragment.RouterTipDialogFragment;
import com.calmeto.powerstorage.ui.fragment.WiFiListDialogFragment;
import com.calmeto.powerstorage.ui.fragment.WiFiListListener;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.regex.Pattern;

public class LinkRouterSettingActivity extends AnimateBaseActivity implements View.OnClickListener, WiFiListListener {
    static final String TAG = LinkRouterSettingActivity.class.getName();
    WiFiAdmin                 collectorHelper; //控制网络配置的帮助类
    ConnectivityManager       connectivityManager;
    ModbusTCPService          modbusService;
    private ImageView         ssidSelector;
    private ImageView         pwdVisibleSwitcher;
    View savingProgressView;
    String                    savedSsid     = "";
    String                    savedPassword = "";
    /**
     * Started only by showRouterTip, after the last frame of the chain has been acknowledged with
     * status 0.
     */
    private RepeatingTimer    timeout40sTimer   = new RouterSettingTimer(this, 40000, 1000);
    /**
     * Guards the send chain: it is started in saveWifiSettings once the SSID frame is handed to
     * the service, and cancelled in every end branch of the result handlers.
     */
    private RepeatingTimer timeout10sTimer = new RouterTimeoutTimer(this, 10000, 1000);;
    /**
     * Set by saveWifiSettings to the trimmed, validated field text; password is kept so that
     * handleSsidResult can send it one step later.
     */
    private String            ssid;
    private String            password;
    /**
     * Passed into every DefaultResponseHandler so that device replies come back on it; onDestroy
     * clears its pending messages.
     */
    private Handler           handler          = new LinkRouterHandler(this);
    private TextView          mainTitleView;
    private TextView          actionView;
    private TextView          backView;
    private EditText ssidEditText;
    private EditText passwordEditText;
    /**
     * The same instance is used to bind in initData and to unbind in onDestroy, which the unbind
     * call requires.
     */
    private ServiceConnection serviceConnection = new LinkRouterServiceConnection(this);
    boolean initialized;
    RouterTipDialogFragment routerTipFragment;

    /**
     * 检测字符串是否完全是ASCII可见字符，如果含有非ASCII字符，检测后返回false。
     */
    private boolean isPrintableAscii(String str) {
        // Matches one or more characters from space (0x20) to tilde (0x7E), the printable ASCII
        // range; because of the + an empty string fails, and "café" fails because é lies outside
        // the range.
        Pattern pattern = Pattern.compile("[ -~]+");
        return pattern.matcher(str).matches();
    }

    /**
     * Second step of the chain: only arg1 of 0 is acted on, msg.obj is then read as a StatusPdu,
     * and status 0 sends the password as frame code 43, tagged 1 in its DefaultResponseHandler.
     */
    final void handleSsidResult(Message msg) {
        DebugLogger.log("ssid handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            StatusPdu statusPdu = (StatusPdu) msg.obj;
            if (statusPdu.status == 0) {
                if (modbusService != null) {
                    CommandFrame frame = new CommandFrame((byte) 43, password);
                    modbusService.stopDevice();
                    boolean sent = modbusService.sendRequest(frame, new DefaultResponseHandler(1, 3, handler));
                    // If the service refuses the frame the chain stops here, so the inputs, timer
                    // and progress view are restored before the error toast.
                    if (!sent) {
                        enableInputs();
                        timeout10sTimer.cancel();
                        savingProgressView.setVisibility(View.GONE);
                        ToastHelper.showToast(this, getString(R.string.collector_result_tip_error_status));
                    }
                }
            } else {
                // A non-zero status means the device rejected the step; this is reported with a
                // dialog rather than the toast used for send errors.
                timeout10sTimer.cancel();
                savingProgressView.setVisibility(View.GONE);
                enableInputs();
                MessageDialogFragment.newInstance(getString(R.string.network_set_resp_tip_failed)).show(getSupportFragmentManager(), getClass().getName());
            }
        }
    }

    /**
     * Same shape as handleSsidResult one step later: status 0 sends frame code 29 with the text
     * "1", tagged 2, and any other status ends the chain with the failure dialog.
     */
    protected void handlePwdResult(Message msg) {
        Log.e(TAG, "pwd handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            StatusPdu statusPdu = (StatusPdu) msg.obj;
            if (statusPdu.status == 0) {
                if (modbusService != null) {
                    CommandFrame frame = new CommandFrame((byte) 29, String.valueOf(1));
                    modbusService.stopDevice();
                    boolean sent = modbusService.sendRequest(frame, new DefaultResponseHandler(2, 3, handler));
                    if (!sent) {
                        timeout10sTimer.cancel();
                        savingProgressView.setVisibility(View.GONE);
                        enableInputs();
                        ToastHelper.showToast(this, getString(R.string.collector_result_tip_error_status));
                    }
                }
            } else {
                timeout10sTimer.cancel();
                savingProgressView.setVisibility(View.GONE);
                enableInputs();
                MessageDialogFragment.newInstance(getString(R.string.network_set_resp_tip_failed)).show(getSupportFragmentManager(), getClass().getName());
            }
        }
    }

    /**
     * Last step: status 0 hides the progress view but leaves the inputs disabled and hands over to
     * showRouterTip, while a non-zero status restores the inputs and shows the failure dialog.
     */
    final void handleRebootResult(Message msg) {
        Log.e(TAG, "reboot handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            StatusPdu status = (StatusPdu) msg.obj;
            if (status.status == 0) {
                timeout10sTimer.cancel();
                savingProgressView.setVisibility(View.GONE);
                showRouterTip();
            } else {
                timeout10sTimer.cancel();
                savingProgressView.setVisibility(View.GONE);
                enableInputs();
                MessageDialogFragment.newInstance(getString(R.string.network_set_resp_tip_failed)).show(getSupportFragmentManager(), getClass().getName());
            }
        }
    }

    /**
     * Maps arg1 to a message (3 busy, 2 error status, 1 timeout); whatever the value, the timer is
     * cancelled, the progress view is hidden and the inputs are re-enabled before the dialog
     * shows.
     */
    final void handleCollectorResult(Message msg) {
        String message = "";
        if (msg.arg1 == 3) {
            message = getString(R.string.collector_result_tip_busy);
        } else if (msg.arg1 == 2) {
            message = getString(R.string.collector_result_tip_error_status);
        } else if (msg.arg1 == 1) {
            message = getString(R.string.collector_result_tip_timeout);
        }
        timeout10sTimer.cancel();
        savingProgressView.setVisibility(View.GONE);
        enableInputs();
        MessageDialogFragment.newInstance(message).show(getSupportFragmentManager(), getClass().getName());
    }

    private void showRouterTip() {
        // The fragment is kept in routerTipFragment, and the 40 s timer starts as the dialog
        // appears.
        routerTipFragment = RouterTipDialogFragment.newInstance(true);
        routerTipFragment.show(getSupportFragmentManager(), "routerTip");
        timeout40sTimer.start();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mainTitleView = (TextView) findViewById(R.id.tv_main_title);
        actionView = (TextView) findViewById(R.id.tv_action);
        backView = (TextView) findViewById(R.id.tv_back);
        ssidEditText = (EditText) findViewById(R.id.et_ssid);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        this.savingProgressView = findViewById(R.id.ll_saving_progress);
        this.pwdVisibleSwitcher = (ImageView) findViewById(R.id.iv_pwd_visible_switcher);
        this.ssidSelector = (ImageView) findViewById(R.id.iv_ssid_selector);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_link_router_setting_local);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
        mainTitleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        actionView.setText(getString(R.string.collector_setting));
        mainTitleView.setText(getString(R.string.network_network_setting));
        backView.setText(getString(R.string.back));
        savingProgressView.setVisibility(View.GONE);
        // The field starts hidden; the typeface is reset because password input types switch an
        // EditText to monospace.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        Intent intent = new Intent(this, ModbusTCPService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; every send elsewhere checks
        // modbusService for null first.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Loads any stored SSID and password from the private "link_ssid_info" preferences,
        // defaulting to empty strings.
        SharedPreferences ssidPref = getSharedPreferences("link_ssid_info", Context.MODE_PRIVATE);
        savedSsid = ssidPref.getString(LinkFragment.FIELD_SSID, "");
        savedPassword = ssidPref.getString(LinkFragment.FIELD_PASSWORD, "");
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
    }

    @Override
    protected void initListeners() {
        pwdVisibleSwitcher.setOnClickListener(this);
        actionView.setOnClickListener(this);
        backView.setOnClickListener(this);
        ssidSelector.setOnClickListener(this);
        this.collectorHelper = new WiFiAdmin(this,"ALL");
        this.initialized = false;
    }

    /**
     * Re-enables every control that can start another save or leave the screen; it mirrors
     * disableInputs, which runs once the SSID frame is out.
     */
    final void enableInputs() {
        ssidEditText.setEnabled(true);
        passwordEditText.setEnabled(true);
        actionView.setEnabled(true);
        backView.setEnabled(true);
        pwdVisibleSwitcher.setEnabled(true);
        ssidSelector.setEnabled(true);
    }

    private void disableInputs() {
        ssidEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        actionView.setEnabled(false);
        backView.setEnabled(false);
        pwdVisibleSwitcher.setEnabled(false);
        ssidSelector.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                saveWifiSettings();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_pwd_visible_switcher:
                togglePasswordVisibility();
                break;
            case R.id.iv_ssid_selector:
                // The dialog reports the chosen network back through onWiFiListConfirmed, because
                // this activity is set as its listener.
                WiFiListDialogFragment dialogFragment = WiFiListDialogFragment.newInstance();
                dialogFragment.setListener(this);
                dialogFragment.show(getSupportFragmentManager(), "dialog");
                break;
        }
    }

    /**
     * Decides the current state by comparing the exact visible-password input type, then swaps
     * both icon and type; the cursor is moved to the end and the default typeface restored so the
     * field does not fall back to monospace.
     */
    private void togglePasswordVisibility() {
        if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            pwdVisibleSwitcher.setImageResource(R.drawable.link_pwd_invisible);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            pwdVisibleSwitcher.setImageResource(R.drawable.link_pwd_visible);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        passwordEditText.setSelection(passwordEditText.getText().length());
        passwordEditText.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Both fields are trimmed and then checked in order, so only the first problem is toasted:
     * SSID 1 to 30 characters, password 8 to 30, each printable ASCII without '?', ',' or '='; for
     * example "pass,word1" has 10 characters but fails on the comma.
     */
    private void saveWifiSettings() {
        ssid = ssidEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(ssid) || ssid.length() < 1) {
            ToastHelper.showToast(this, getString(R.string.network_ssid_set_tip_length_short_illegal));
            return;
        }
        if (ssid.length() > 30) {
            ToastHelper.showToast(this, getString(R.string.network_ssid_set_tip_length_long_illegal));
            return;
        }
        if (!isPrintableAscii(ssid) || ssid.contains("?") || ssid.contains(",") || ssid.contains("=")) {
            ToastHelper.showToast(this, getString(R.string.network_ssid_set_tip_illegal));
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 8) {
            ToastHelper.showToast(this, getString(R.string.network_password_set_tip_length_short_illegal));
            return;
        }
        if (password.length() > 30) {
            ToastHelper.showToast(this, getString(R.string.network_password_set_tip_length_long_illegal));
            return;
        }
        if (!isPrintableAscii(password) || password.contains("?") || password.contains(",") || password.contains("=")) {
            ToastHelper.showToast(this, getString(R.string.network_password_set_tip_illegal));
            return;
        }
        Log.e(TAG, String.format("ssid=%s", ssid));
        if (this.modbusService != null) {
            // First frame of the chain, code 41 carrying the SSID and tagged 0; if the service
            // refuses it the method returns before locking anything, so nothing needs restoring.
            CommandFrame cf = new CommandFrame((byte) 41, ssid);
            modbusService.stopDevice();
            boolean sent = modbusService.sendRequest(cf, new DefaultResponseHandler(0, 3, handler));
            if (!sent) {
                ToastHelper.showToast(this, getString(R.string.collector_result_tip_error_status));
                return;
            }
        }
        // Inputs are locked and the timer is started only after the hand-off; the result handlers
        // undo this.
        disableInputs();
        savingProgressView.setVisibility(View.VISIBLE);
        timeout10sTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "Collector resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        // Drops pending messages so that no result handler runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWiFiListConfirmed(WiFiListDialogFragment wifiList) {
        String ssid = wifiList.getSelectedSsid();
        // An empty selection leaves the current SSID text untouched.
        if (!TextUtils.isEmpty(ssid)) {
            ssidEditText.setText(ssid);
        }
    }
}
