/*
 * Login screen. It validates the entered name and password and sends a GET built by ApiClient, and
 * LoginCallback handles the reply. It also links to registration and to a local mode that skips
 * login. On creation it checks for updates without an up-to-date toast and pre-fills remembered
 * credentials. The trimmed name and password are kept in package fields so the callback can store
 * them when remembering is checked.
 */
package com.calmeto.smartclient.ems.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.powerstorage.WelcomeMainActivity;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.ToastUtil;
import com.calmeto.smartclient.ems.imageloader.BitmapUtils;
import com.zhy.http.okhttp.OkHttpUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button loginButton;
	private Button registerButton;
	private Button localButton;
	private EditText usernameInput;
	private EditText passwordInput;
	CheckBox rememberCheckBox;

	String username, password;

	private ImageView logoImage;
	private TextView versionText;

	/**
	 * Finishes this screen so back does not return to login.
	 */
	private void enterLocalMode() {
		startActivity(new Intent(this, WelcomeMainActivity.class));
		finish();
	}

	private void openRegister() {
		openActivity(RegisteActivity.class, null);
	}

	private void attemptLogin() {
		// Input is trimmed, so whitespace-only counts as empty. The name is checked before the
		// password, and the first empty one stops the login with a toast.
		username = usernameInput.getText().toString().trim();
		if (username.length() == 0) {
			ToastUtil.showShortToast(this, getString(R.string.username_not_empty));
			return;
		}

		password = passwordInput.getText().toString().trim();
		if (password.length() == 0) {
			ToastUtil.showShortToast(this, getString(R.string.password_not_empty));
			return;
		}

		String url = ApiClient.buildSourceAuthUrl(username, password);
		// Tagging with the activity lets onDestroy cancel the request if the screen closes first.
		OkHttpUtils.get().url(url).tag(this).build().execute(new LoginCallback(this));
	}

	@Override
	protected void initListeners() {
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		localButton.setOnClickListener(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		loginButton = (Button)findViewById(R.id.btn_login);
		registerButton = (Button)findViewById(R.id.btn_registe);
		localButton = (Button)findViewById(R.id.btn_local);

		usernameInput = (EditText)findViewById(R.id.et_username);
		passwordInput = (EditText)findViewById(R.id.et_pwd);
		rememberCheckBox = (CheckBox)findViewById(R.id.cb_remember);
		versionText = (TextView)findViewById(R.id.version);
		versionText.setText(R.string.version);

		logoImage = (ImageView)findViewById(R.id.app_logo);
		Bitmap logoBmp = BitmapUtils.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		// When the circular conversion yields null, the layout's own image stays.
		if (logoBmp != null) {
			logoImage.setImageBitmap(logoBmp);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// false: an up-to-date result shows no toast here.
		checkForUpdate(false);

		// Password inputs otherwise use a monospace face; this matches the other fields.
		passwordInput.setTypeface(Typeface.DEFAULT);

		// Fills both fields only when ApiClient reports the remember option was saved.
		if (ApiClient.isRememberLogin(this)) {
			rememberCheckBox.setChecked(true);
			usernameInput.setText(ApiClient.getLoginName(this));
			passwordInput.setText(ApiClient.getLoginPassword(this));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == loginButton) {
			attemptLogin();
		}
		if (view == registerButton) {
			openRegister();
		}
		if (view == localButton) {
			enterLocalMode();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending login requests are cancelled before the activity is torn down.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}
}
