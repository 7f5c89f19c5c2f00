/*
 * Runs LoginActivity the way a user would: typing into fields, tapping views, then waiting for a
 * toast or a state change with idleUntil. TestServers provides the servers and the helpers that
 * open screens and log in. The tests cover the public-key wait before login is enabled, and device
 * and merchant logins followed by protected calls. They also cover local validation and server
 * error messages, remember-password across logout, the register panel's QR code, and the
 * phone-code password reset. UserCenter and the latest toast are shared across steps, so helpers
 * reset the toast before a tap and the tests check UserCenter after each login or logout.
 */
package com.welletra.queueup.module.login;

import static com.welletra.queueup.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.event.LogoutEvent;
import com.welletra.queueup.module.main.MainActivity;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.DeviceIdUtils;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.utils.UserCenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs, run as a user runs them against the stand-in merchant server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals comparisons
        // never meet a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static int background(View v) {
        // A button's state is read from the drawable resource its background was created from. For
        // example, bg_btn_gray is used while the key is being fetched or a countdown runs, and
        // bg_btn_blue when the button is usable again.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void type(LoginActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void tapAndWaitToast(LoginActivity a, int id, int message) {
        // Clearing first stops a toast from an earlier tap from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        idleUntil(() -> StringUtil.getString(message).equals(toast()));
    }

    @Test
    public void logInWithDeviceAndMerchantAccountsSignsLaterRequests() throws Exception {
        TestServers.start();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).create();
        LoginActivity login = c.get();
        // Tapped right after create, before start. At this point the key query is still pending,
        // so the tap only shows the querying toast and the button keeps its gray background.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(StringUtil.getString(R.string.querying_public_key), toast());
        assertEquals(R.drawable.bg_btn_gray, background(login.findViewById(R.id.btn_login)));
        c.start().resume().visible();
        // Only after start and resume does the key query finish. The background turning blue marks
        // login as available.
        idleUntil(() -> background(login.findViewById(R.id.btn_login)) == R.drawable.bg_btn_blue);

        String deviceId = DeviceIdUtils.getDeviceId(login);
        // For the device account the username field is prefilled with the device id, so that id
        // doubles as the username below.
        assertEquals(deviceId, text(login.findViewById(R.id.et_username)));
        // Account type "1" with an empty merchant id logs in the device account. The returned
        // intent is the one the activity started, and the activity finishes itself.
        Intent main = TestServers.login(login, "1", "", deviceId, "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("1001", UserCenter.getShopId());
        assertFalse(UserCenter.getAppKey().isEmpty());
        // Kept so the merchant login below can be shown to replace the uid.
        String deviceUid = UserCenter.getUid();
        // Protected calls are refused (403) unless signed with the user's app key.
        assertEquals(3, NetManager.getNetService().lineUpList("").blockingFirst().data.size());

        // Type "2" logs merchant 10001 in as admin from a new login screen. The uid changes to
        // 20001, while the shop id stays 1001 for both accounts.
        TestServers.login(TestServers.openLogin(), "2", "10001", "admin", "123456");
        assertEquals("20001", UserCenter.getUid());
        assertNotEquals(deviceUid, UserCenter.getUid());
        assertEquals("1001", UserCenter.getShopId());
        assertEquals(3, NetManager.getNetService().lineUpList("").blockingFirst().data.size());
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = TestServers.openLogin();
        login.findViewById(R.id.tv_choose_account).performClick();
        type(login, R.id.et_merchant_id, "");
        type(login, R.id.et_username, "admin");
        type(login, R.id.et_pwd, "123456");
        // An empty merchant id, and then an empty password, are each refused on the device with
        // the same message before anything is sent.
        tapAndWaitToast(login, R.id.btn_login, R.string.input_not_allow_null);
        type(login, R.id.et_merchant_id, "10001");
        type(login, R.id.et_pwd, "");
        tapAndWaitToast(login, R.id.btn_login, R.string.input_not_allow_null);

        type(login, R.id.et_pwd, "wrong1");
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password reaches the server, and the server's own message is shown as a toast.
        // The screen stays open and no uid is stored.
        idleUntil(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", UserCenter.getUid());
    }

    /** Logs in (ticking or not the remember box), logs out from the main screen, returns the new login form. */
    private static LoginActivity logInAndOut(boolean remember) throws Exception {
        LoginActivity login = TestServers.openLogin();
        CheckBox box = login.findViewById(R.id.cb_save_password);
        // Clicks only when the box differs from the wanted state, because the saved state carries
        // over from the previous call. After a remembered login the box opens checked.
        if (box.isChecked() != remember) {
            box.performClick();
        }
        Intent intent = TestServers.login(login, "2", "10001", "admin", "123456");
        ActivityController<MainActivity> main = TestServers.startMain(intent);
        // Posting LogoutEvent alone must make MainActivity start a new login screen and finish.
        EventBus.getDefault().post(new LogoutEvent());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        // The main screen is driven through its remaining lifecycle so it does not stay alive into
        // the next login.
        main.pause().stop().destroy();
        assertEquals("", UserCenter.getUid());
        return TestServers.openLogin();
    }

    @Test
    public void rememberPasswordRefillsTheFormAfterLogout() throws Exception {
        LoginActivity login = logInAndOut(true);
        // With remember ticked, the merchant row is visible and all three fields and the box come
        // back after logout.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_merchant_id).getVisibility());
        assertEquals("10001", text(login.findViewById(R.id.et_merchant_id)));
        assertEquals("admin", text(login.findViewById(R.id.et_username)));
        assertEquals("123456", text(login.findViewById(R.id.et_pwd)));
        assertTrue(((CheckBox) login.findViewById(R.id.cb_save_password)).isChecked());

        // Without remember, the merchant id and username still come back, but the password is
        // blank and the box stays unticked.
        login = logInAndOut(false);
        assertEquals("10001", text(login.findViewById(R.id.et_merchant_id)));
        assertEquals("admin", text(login.findViewById(R.id.et_username)));
        assertEquals("", text(login.findViewById(R.id.et_pwd)));
        assertFalse(((CheckBox) login.findViewById(R.id.cb_save_password)).isChecked());
    }

    private static String decodeQr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into an array that ZXing reads as luminance.
        // Decoding throws if no QR code can be found in them.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void registerShowsDeviceNumberAndQrCodeAndRefreshMakesANewOne() throws Exception {
        LoginActivity login = TestServers.openLogin();
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_register).getVisibility());
        String deviceNo = text(login.findViewById(R.id.tv_device_no));
        assertEquals(DeviceIdUtils.getDeviceId(login), deviceNo);
        ImageView qr = login.findViewById(R.id.iv_device_no);
        // The QR text is the device number after the fixed prefix "8,".
        assertEquals("8," + deviceNo, decodeQr(qr));

        // After refresh, DeviceIdUtils returns the same new number the screen shows, and the QR
        // image is redrawn to match it.
        login.findViewById(R.id.btn_refresh).performClick();
        String newNo = text(login.findViewById(R.id.tv_device_no));
        assertNotEquals(deviceNo, newNo);
        assertEquals(DeviceIdUtils.getDeviceId(login), newNo);
        assertEquals("8," + newNo, decodeQr(qr));

        login.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_register).getVisibility());
        // Going back from register puts the refreshed number into the username field.
        assertEquals(newNo, text(login.findViewById(R.id.et_username)));
    }

    @Test
    public void resetPasswordWithPhoneCodeThenLogInWithTheNewPassword() throws Exception {
        LoginActivity login = TestServers.openLogin();
        String deviceNo = DeviceIdUtils.getDeviceId(login);
        login.findViewById(R.id.tv_reset_pwd).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_reset_pwd).getVisibility());
        assertEquals(deviceNo, text(login.findViewById(R.id.et_device_no2)));
        // Sending with no phone number only prompts for one and starts no countdown.
        tapAndWaitToast(login, R.id.btn_verify_code, R.string.phone_number_hint);

        Button send = login.findViewById(R.id.btn_verify_code);
        type(login, R.id.et_phone, "13800138000");
        send.performClick();
        // The countdown text and gray background appear as soon as the button is tapped, before
        // the server has issued a code.
        assertEquals(StringUtil.getString(R.string.seconds_resend_init), text(send));
        assertEquals(R.drawable.bg_btn_gray, background(send));
        // The pattern matches 50 to 59 seconds, which proves the countdown is ticking. The
        // server's recorded code is then typed in as the user would.
        idleUntil(() -> TestServers.server.lastCode("13800138000") != null
                && text(send).matches("5\\d s to resend"));
        type(login, R.id.et_verify_code, TestServers.server.lastCode("13800138000"));
        login.findViewById(R.id.btn_next).performClick();
        // A correct code opens the password panel, hides the phone panel, and returns the send
        // button to its idle text and blue background.
        idleUntil(() -> login.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);
        assertEquals(StringUtil.getString(R.string.query_verify_code), text(send));
        assertEquals(R.drawable.bg_btn_blue, background(send));
        assertEquals(View.GONE, login.findViewById(R.id.ll_phone).getVisibility());

        // The checks run in order: an empty password, a 5-character one (under the 6 minimum), a
        // mismatched confirmation, then a valid pair. Each tap waits for its own toast.
        tapAndWaitToast(login, R.id.btn_next, R.string.input_password);
        type(login, R.id.et_password, "12345");
        type(login, R.id.et_confirm_password, "12345");
        tapAndWaitToast(login, R.id.btn_next, R.string.password_must_more_than_6_chars);
        type(login, R.id.et_password, "654321");
        type(login, R.id.et_confirm_password, "654320");
        tapAndWaitToast(login, R.id.btn_next, R.string.confirm_password_incorrect);
        type(login, R.id.et_confirm_password, "654321");
        tapAndWaitToast(login, R.id.btn_next, R.string.reset_success);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_reset_pwd).getVisibility());

        // The device account now logs in with the new password.
        Intent main = TestServers.login(login, "1", "", deviceNo, "654321");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        LoginActivity again = TestServers.openLogin();
        again.findViewById(R.id.tv_reset_pwd).performClick();
        // btn_back2 leaves the reset panel for the login form without resetting anything.
        again.findViewById(R.id.btn_back2).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_reset_pwd).getVisibility());
    }

    @Test
    public void exitClosesTheScreen() throws Exception {
        LoginActivity login = TestServers.openLogin();
        login.findViewById(R.id.tv_exit).performClick();
        assertTrue(login.isFinishing());
    }
}
