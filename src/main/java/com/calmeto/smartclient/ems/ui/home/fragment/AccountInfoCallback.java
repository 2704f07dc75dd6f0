/*
 * Fills the about screen's account area from a fetched account record. The username view shows the
 * display name when one is set and the login name otherwise, and the user photo is loaded only
 * when its URL has changed. Server and transport failures are ignored, so the previous values stay
 * on screen.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.text.TextUtils;

import com.calmeto.smartclient.ems.entity.AccountInfoBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.image.ImageLoader;

import okhttp3.Call;

class AccountInfoCallback extends ServerJsonGenericsCallback<AccountInfoBean> {
    final AboutFragment fragment;

    AccountInfoCallback(AboutFragment fragment) {
        this.fragment = fragment;
    }

    public void updateAccountInfo(AccountInfoBean bean, int id) {
        // pwdChangeAccount always keeps usr, whichever name ends up in the text view.
        fragment.pwdChangeAccount = bean.usr;
        fragment.userInfoValue = bean.qname;
        fragment.usernameView.setText(fragment.pwdChangeAccount);
        if (!TextUtils.isEmpty(fragment.userInfoValue)) {
            fragment.usernameView.setText(fragment.userInfoValue);
        }
        String photoUrl = bean.photo;
        if (!TextUtils.isEmpty(photoUrl)) {
            // The view's tag holds the last URL loaded, and a matching tag skips the reload. The
            // tag is set before the load starts, so a repeated response for the same photo does
            // nothing.
            if (!photoUrl.equals(fragment.userPhotoView.getTag())) {
                ImageLoader imageLoader = new ImageLoader(fragment.getActivity());
                fragment.userPhotoView.setTag(photoUrl);
                imageLoader.load(photoUrl, fragment.userPhotoView, R.drawable.image_user_photo_default);
            }
        }
    }

    @Override
    public void onServerRspSuccess(AccountInfoBean response, int id) {
        this.updateAccountInfo(response, id);
    }

    @Override
    public void onServerRspException(Rsp e, int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }
}
