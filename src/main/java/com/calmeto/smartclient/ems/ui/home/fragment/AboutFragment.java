/*
 * Account page that wires taps on logout, password change, about and the user info row to their
 * screens, and fetches account info from the server whenever it resumes or becomes visible. The
 * fetch is tagged with this fragment and handed an AccountInfoCallback built on it. The two
 * package-private strings start empty and are passed as extras to the password and user info
 * screens, so those screens get empty values until something assigns them.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.ui.BaseFragment;
import com.calmeto.smartclient.ems.ui.auth.LoginActivity;
import com.calmeto.smartclient.ems.ui.home.AboutActivity;
import com.calmeto.smartclient.ems.ui.home.PasswordChangeActivity;
import com.calmeto.smartclient.ems.ui.home.UserInfoEditActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private TextView logoutView;
    private TextView changePwdView;
    private TextView systemSettingView;
    private TextView aboutView;

    TextView usernameView;
    ImageView userPhotoView;

    private View userInfoContainer;

    String pwdChangeAccount = "";
    String userInfoValue = "";

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_about, null);
    }

    @Override
    protected void initData() {
        super.initData();

        // Relies on initViews having already looked up these views; before that every one of them
        // is null.
        logoutView.setOnClickListener(this);
        changePwdView.setOnClickListener(this);
        systemSettingView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        userInfoContainer.setOnClickListener(this);
    }

    @Override
    protected void initViews(View v) {
        logoutView = (TextView) v.findViewById(R.id.tv_logout);
        changePwdView = (TextView) v.findViewById(R.id.tv_about_change_pwd);
        systemSettingView = (TextView) v.findViewById(R.id.tv_about_system_setting);
        aboutView = (TextView) v.findViewById(R.id.tv_about);

        usernameView = (TextView) v.findViewById(R.id.tv_username);
        userPhotoView = (ImageView) v.findViewById(R.id.iv_user_photo);
        userInfoContainer = v.findViewById(R.id.ll_userinfo_container);
    }

    @Override
    public void onClick(View v) {
        if (v == logoutView) {
            // Owner and vendor credentials are both cleared, then the host activity is finished
            // and the login screen opened in its place.
            ApiClient.clearOwnerCredentials(getActivity());
            ApiClient.clearVendorCredentials(getActivity());
            getActivity().finish();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v == changePwdView) {
            Intent intent = new Intent(getActivity(), PasswordChangeActivity.class);
            intent.putExtra(PasswordChangeActivity.extraUsernameKey, pwdChangeAccount);
            startActivity(intent);
        } else if (v == aboutView) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (v == userInfoContainer) {
            Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
            intent.putExtra(UserInfoEditActivity.NICKNAME_EXTRA, userInfoValue);
            startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        // Cancels any request still tagged with this fragment, so no account callback is started
        // for a destroyed fragment.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a fetch; being hidden makes no request.
        if (!hidden) {
            loadAccountInfo();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Both onResume and onHiddenChanged(false) fetch, so a resume and an unhide can each send
        // a request.
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // The formatted action parameter is turned into a full URL by buildPublicUrl; the response
        // goes to a callback that holds a reference to this fragment.
        String param = CryptoUtil.format("&action=%s", "queryAccountInfo");
        String url = ApiClient.buildPublicUrl(getActivity(), param);
        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .execute(new AccountInfoCallback(this));
    }
}
