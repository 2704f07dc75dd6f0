/*
 * Registration screen: it validates the form, then sends a signed GET request that
 * RegisterCallback handles. The password is never placed in the URL. Its SHA-1 hex serves as the
 * RC4 key for the product number's hash and as part of the signature. The salt is the current time
 * in milliseconds.
 */
package com.calmeto.smartclient.ems.ui.auth;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.Product;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisteActivity extends BaseActivity implements View.OnClickListener {
	private View backButton;
	private EditText usernameInput;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText phoneInput;
	private EditText pnInput;
	Button registerButton;

	private void attemptRegister() {
		String username = usernameInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String passwordConfirm = confirmPasswordInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		String pn = pnInput.getText().toString().trim();
		// Rules run in order, and the first failure shows a toast and returns. The username must
		// be 2–32 characters, the passwords must match, and the password must be 6–32 characters.
		// The email must be non-empty and match ApiClient.emailRegex, the phone must be 6–32
		// characters, and the product number must be at least 14 characters.
		if (TextUtils.isEmpty(username) || (username.length() < 2 || username.length() > 32)) {
			ToastUtil.showShortToast(this, getString(R.string.reg_name_tip));
			return;
		}
		if (!password.equals(passwordConfirm)) {
			ToastUtil.showShortToast(this, getString(R.string.reg_pwd_inconstent_tip));
			return;
		}
		if (TextUtils.isEmpty(password) || (password.length() < 6 || password.length() > 32)) {
			ToastUtil.showShortToast(this, getString(R.string.reg_pwd_length_tip));
			return;
		}
		if (TextUtils.isEmpty(email)) {
			ToastUtil.showShortToast(this, getString(R.string.reg_email_length_tip));
			return;
		}
		Pattern p = Pattern.compile(ApiClient.emailRegex);
		Matcher m = p.matcher(email);
		if (!m.matches()) {
			ToastUtil.showShortToast(this, getString(R.string.reg_email_format_tip));
			return;
		}
		if (TextUtils.isEmpty(phone) || (phone.length() < 6 || phone.length() > 32)) {
			ToastUtil.showShortToast(this, getString(R.string.reg_phone_length_tip));
			return;
		}
		if (TextUtils.isEmpty(pn)) {
			ToastUtil.showShortToast(this, getString(R.string.reg_datalogger_pn_tip));
			return;
		}
		// At least 14 characters are required, though only the first 10 are sent as sn.
		if (pn.length() < 14) {
			ToastUtil.showShortToast(this, getString(R.string.reg_datalogger_pn_tip));
			return;
		}

		String salt = System.currentTimeMillis() + "";
		// From here on, password holds the SHA-1 hex of the typed password, which both the RC4 key
		// and the signature use.
		password = CryptoUtil.sha1Hex(password.getBytes());
		// The pwd parameter is the SHA-1 hex of the product number, RC4-encrypted with the
		// password hash and sent as lowercase hex.
		byte[] encryptedPn = CryptoUtil.rc4Encrypt(CryptoUtil.sha1Hex(pn.getBytes()).getBytes(), password.getBytes());
		try {
			// Free-text fields are URL-encoded as UTF-8, while the hex value and the sn prefix are
			// inserted as they are.
			String actionParams = CryptoUtil.format(
					"&action=regAddPlant&usr=%s&pwd=%s&mobile=%s&email=%s&sn=%s&company-key=%s&source=%s",
					URLEncoder.encode(username, "UTF-8"),
					CryptoUtil.toHexString(encryptedPn).toLowerCase(),
					URLEncoder.encode(phone, "UTF-8"),
					URLEncoder.encode(email, "UTF-8"),
					pn.substring(0, 10),
					"YOUR_COMPANY_KEY",
					Product.EMS.getCode());

			// The signature is the SHA-1 hex of salt, password hash and action parameters joined
			// in that order. The parameters start with "&", so appending them after salt continues
			// the query string.
			String url = CryptoUtil.format(
					"http://android.vendor.example/public/?sign=%s&salt=%s%s",
					CryptoUtil.sha1Hex((salt + password + actionParams).getBytes()),
					salt, actionParams);
			OkHttpUtils.get().url(url).tag(this).build()
					.execute(new RegisterCallback(this));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		backButton = findViewById(R.id.rl_back);
		usernameInput = (EditText)findViewById(R.id.et_username);
		emailInput = (EditText)findViewById(R.id.et_email);
		passwordInput = (EditText)findViewById(R.id.et_pwd);
		confirmPasswordInput = (EditText)findViewById(R.id.et_pwd_confirm);
		phoneInput = (EditText)findViewById(R.id.et_phone);
		pnInput = (EditText)findViewById(R.id.et_pn);
		registerButton = (Button)findViewById(R.id.btn_registe);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Password inputs otherwise use a monospace face; this matches the other fields.
		passwordInput.setTypeface(Typeface.DEFAULT);
		confirmPasswordInput.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		}
		if (view == registerButton) {
			attemptRegister();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending registration requests are cancelled before the activity is torn down.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}
}
