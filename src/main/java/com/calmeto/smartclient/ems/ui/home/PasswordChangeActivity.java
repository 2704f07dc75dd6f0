/*
 * Lets a user change their password. The confirm button runs showUpdateDialog, which validates the
 * three inputs. If they pass, submitPasswordChange hashes both passwords, RC4-encrypts the new
 * hash with the old hash as the key and sends the result as an updatePassword request, whose
 * response PasswordChangeCallback handles. onDestroy cancels the request if it is still running.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {
    public static final String extraUsernameKey = PasswordChangeActivity.class.getName()
            + ".EXTRA_USERNAME";
    private TextView usernameView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button confirmButton;
    private TextView titleView;
    private View backView;
    private String username;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pwd_change;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = findViewById(R.id.rl_back);
        usernameView = (TextView) findViewById(R.id.tv_username);
        oldPwdEdit = (EditText) findViewById(R.id.et_pwd_original);
        newPwdEdit = (EditText) findViewById(R.id.et_pwd_new);
        confirmPwdEdit = (EditText) findViewById(R.id.et_pwd_new_confirm);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            username = getIntent().getStringExtra(extraUsernameKey);
        } else {
            // Without an intent, username stays null and the label shows empty.
            Logger.error("have no intent from oncreate");
        }
        usernameView.setText(username);
        // A password input type otherwise switches an EditText to a monospace font; resetting to
        // DEFAULT keeps these fields in the same font as the rest of the form.
        oldPwdEdit.setTypeface(Typeface.DEFAULT);
        newPwdEdit.setTypeface(Typeface.DEFAULT);
        confirmPwdEdit.setTypeface(Typeface.DEFAULT);
        titleView.setText(getString(R.string.edit_pwd));
    }

    private void showUpdateDialog() {
        // Inputs are trimmed, so leading and trailing spaces never become part of a password.
        String oldPassword = oldPwdEdit.getText().toString().trim();
        String newPassword = newPwdEdit.getText().toString().trim();
        String confirmPassword = confirmPwdEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure, each with its own toast: old password
        // empty, new password empty, mismatch, then length.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showShortToast(this, getString(R.string.old_pwd_empty));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showShortToast(this, getString(R.string.new_pwd_empty));
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showShortToast(this, getString(R.string.new_pwd_twice_diff));
            return;
        }
        // Length is counted after trimming and must be 6 to 32; for example, "abc12" (5
        // characters) or any 33-character password is rejected.
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6 || newPassword.length() > 32) {
            ToastUtil.showShortToast(this, getString(R.string.reg_pwd_length_tip));
            return;
        }

        submitPasswordChange(oldPassword, newPassword);
    }

    private void submitPasswordChange(String oldPassword, String newPassword) {
        // getBytes uses the platform default charset, so a non-ASCII password is hashed according
        // to that encoding.
        String oldPwdSHA1Hex = CryptoUtil.sha1Hex(oldPassword.getBytes());
        String newPwdSHA1Hex = CryptoUtil.sha1Hex(newPassword.getBytes());

        // The old password is never sent itself; its SHA-1 hex serves only as the RC4 key. RC4
        // output is as long as its input, so a 40-character hex hash gives 40 bytes, which become
        // an 80-character lowercase hex string.
        byte[] ret = CryptoUtil.rc4Encrypt(oldPwdSHA1Hex.getBytes()/*key*/, newPwdSHA1Hex.getBytes()/*pwd*/);
        String rc4Hex = CryptoUtil.toHexString(ret).toLowerCase();

        String updatePwdUrl = ApiClient.buildPublicUrl(this,
                CryptoUtil.format("&action=%s&newpwd=%s", "updatePassword", rc4Hex));
        OkHttpUtils.get().url(updatePwdUrl).tag(this).build().execute(new PasswordChangeCallback(this));
    }

    @Override
    public void onClick(View v) {
        if (backView == v) {
            finish();
            return;
        }
        if (v == confirmButton) {
            showUpdateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
