/*
 * Tests the account screens reached from the About tab of HomeActivity: password change, nickname
 * and avatar editing, the about page and logout. Each test logs in through LoginActivity and
 * follows the intents it starts into the home screen and then into the sub-screen. Results are
 * checked twice, through toasts and views, and through the user record kept by the server. Input
 * checks are expected to toast at once, while server answers are awaited with waitUntil.
 */
package com.calmeto.smartclient.ems.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.auth.LoginActivity;
import com.calmeto.stub.cloud.CloudServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends CloudAuthSupport {
    /** Logs in through the launcher and opens the About tab of the home screen. */
    private ActivityController<HomeActivity> aboutTab(String usr, String pwd) throws Exception {
        LoginActivity login = pressLogIn(usr, pwd);
        waitUntil(login::isFinishing);
        // Builds the home screen from the intent that the finished login started, just as the app
        // moves from login to home.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        click(home.get(), R.id.rb_about);
        // A non-empty user name shows that the profile request has answered; later assertions read
        // this header text.
        waitUntil(() -> ((TextView) home.get().findViewById(R.id.tv_username)).length() > 0);
        return home;
    }

    private boolean logsIn(String usr, String pwd) throws Exception {
        // Clears toasts so that one left from an earlier step cannot end the wait below early.
        ShadowToast.reset();
        LoginActivity login = pressLogIn(usr, pwd);
        // Either outcome ends the wait: a good login finishes the screen, and a refused one
        // toasts. The return value tells which of the two happened.
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing();
    }

    @Test
    public void passwordChangeLetsOnlyTheNewPasswordIn() throws Exception {
        HomeActivity home = aboutTab("alice", "sunny2024").get();
        click(home, R.id.tv_about_change_pwd);
        PasswordChangeActivity a = follow(home, PasswordChangeActivity.class);
        // The change screen shows the logged-in user's name, passed on from the home screen.
        assertEquals("alice", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
        type(a, R.id.et_pwd_original, "sunny2024");
        type(a, R.id.et_pwd_new, "moon-2025");
        type(a, R.id.et_pwd_new_confirm, "moon-2025");
        click(a, R.id.btn_confirm);
        // Only the success toast shows that the server accepted the change.
        waitUntil(() -> a.getString(R.string.edit_pwd_succes).equals(ShadowToast.getTextOfLatestToast()));
        // After the change the old password is refused with the verification-failed message, and
        // only the new one logs in.
        assertFalse(logsIn("alice", "sunny2024"));
        assertEquals(a.getString(R.string.login_error_pwd_verif_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("alice", "moon-2025"));
    }

    @Test
    public void passwordChecksAndWrongOldPasswordStop() throws Exception {
        HomeActivity home = aboutTab("alice", "sunny2024").get();
        click(home, R.id.tv_about_change_pwd);
        PasswordChangeActivity a = follow(home, PasswordChangeActivity.class);
        // Each row breaks one local rule, such as an empty old password, an empty new one, a
        // mismatched confirmation or the 4-character "moon". The toast is read right after the
        // click, so these checks must answer without a server round trip.
        String[][] cases = {
                {"", "moon-2025", "moon-2025", "old_pwd_empty"},
                {"sunny2024", "", "", "new_pwd_empty"},
                {"sunny2024", "moon-2025", "moon-2026", "new_pwd_twice_diff"},
                {"sunny2024", "moon", "moon", "reg_pwd_length_tip"},
        };
        for (String[] c : cases) {
            type(a, R.id.et_pwd_original, c[0]);
            type(a, R.id.et_pwd_new, c[1]);
            type(a, R.id.et_pwd_new_confirm, c[2]);
            click(a, R.id.btn_confirm);
            assertEquals(a.getString(a.getResources().getIdentifier(c[3], "string", a.getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes every local check, so only the server can refuse it.
        type(a, R.id.et_pwd_original, "sunny2023");
        type(a, R.id.et_pwd_new, "moon-2025");
        type(a, R.id.et_pwd_new_confirm, "moon-2025");
        click(a, R.id.btn_confirm);
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // The stored hash still equals SHA-1 of the original password, so the refused request
        // changed nothing.
        assertEquals(CloudServer.sha1Hex("sunny2024"), user(cloud, "alice").get("pwdSha1").getAsString());
    }

    @Test
    public void nicknameAndAvatarAreSavedAndShownInTheHeader() throws Exception {
        ActivityController<HomeActivity> home = aboutTab("bob", "windy-bob7");
        // The header shows the nickname, not the login name.
        assertEquals("Bobby", ((TextView) home.get().findViewById(R.id.tv_username)).getText().toString());

        click(home.get(), R.id.ll_userinfo_container);
        UserInfoEditActivity edit = follow(home.get(), UserInfoEditActivity.class);
        // The current nickname is shown as the field's hint, not as its text, so the field starts
        // empty.
        assertEquals("Bobby", ((TextView) edit.findViewById(R.id.et_nickname)).getHint().toString());
        click(edit, R.id.iv_photo);
        // Tapping the photo opens the ll_photo chooser panel.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_photo).getVisibility());
        click(edit, R.id.btn_gallery);
        ShadowActivity shadow = shadowOf(edit);
        // Choosing the gallery starts an ACTION_GET_CONTENT activity for a result. Handing back an
        // image URI makes the screen start a second activity for a result, which carries that same
        // URI as its data.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());

        // A 150×150 yellow bitmap with a blue circle is returned as the "data" extra of the second
        // result; photoUrl being set shows that the image has been handled.
        Bitmap avatar = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        canvas.drawColor(Color.YELLOW);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawCircle(75, 75, 50, paint);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
        waitUntil(() -> edit.photoUrl != null);

        // A non-ASCII letter and an ampersand test that the nickname reaches the server unchanged.
        type(edit, R.id.et_nickname, "José M&Co");
        click(edit, R.id.rl_setting);
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        JsonObject bob = user(cloud, "bob");
        assertEquals("José M&Co", bob.get("qname").getAsString());
        // The server keeps exactly the nickname that was typed, and a photo value equal to the
        // screen's photoUrl.
        assertEquals(edit.photoUrl, bob.get("photo").getAsString());

        // Pausing and resuming makes the home screen refresh its header.
        home.pause().resume();
        ImageView photo = home.get().findViewById(R.id.iv_user_photo);
        // The avatar is set as the view's background, and its bitmap is 100 pixels wide, although
        // the source bitmap was 150 wide.
        waitUntil(() -> photo.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getBackground()).getBitmap().getWidth() == 100);
        assertEquals("José M&Co", ((TextView) home.get().findViewById(R.id.tv_username)).getText().toString());
        // The image goes on the background only; the foreground drawable stays empty.
        assertNull(photo.getDrawable());

        synchronized (cloud) {
            // With the server's images map emptied, a fresh login must still show the
            // 100-pixel-wide avatar.
            cloud.data().getAsJsonObject("images").entrySet().clear();
        }
        ImageView again = aboutTab("bob", "windy-bob7").get().findViewById(R.id.iv_user_photo);
        waitUntil(() -> ((BitmapDrawable) again.getBackground()).getBitmap().getWidth() == 100);
    }

    @Test
    public void editRefusesEmptyNicknameAndMissingCamera() throws Exception {
        HomeActivity home = aboutTab("alice", "sunny2024").get();
        click(home, R.id.ll_userinfo_container);
        UserInfoEditActivity edit = follow(home, UserInfoEditActivity.class);
        // Saving with no nickname typed is refused with a toast.
        click(edit, R.id.rl_setting);
        assertEquals(edit.getString(R.string.nickname_empty_tip), ShadowToast.getTextOfLatestToast());
        click(edit, R.id.iv_photo);
        click(edit, R.id.btn_take_photo);
        // In this environment, the take-photo button answers with the camera-not-enabled toast,
        // and the edit screen stays open.
        assertEquals(edit.getString(R.string.camera_not_enabled), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void logOutClearsCredentialsAndAboutPageGoesBack() throws Exception {
        HomeActivity home = aboutTab("alice", "sunny2024").get();
        assertEquals("alice", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        click(home, R.id.tv_about);
        AboutActivity about = follow(home, AboutActivity.class);
        // The about page shows its own title; the back button finishes that screen only.
        assertEquals(about.getString(R.string.page_about), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        click(about, R.id.rl_back);
        assertTrue(about.isFinishing());

        click(home, R.id.tv_logout);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout finishes the home screen, starts the login screen and leaves the owner token
        // empty.
        assertEquals("", ApiClient.getOwnerToken(home));
    }
}
