package com.welletra.queueup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welletra.queueup.module.login.LoginActivity;
import com.welletra.queueup.module.main.MainActivity;
import com.welletra.queueup.module.main.service.LineUpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stub.MerchantServer;
import stub.ReceiptPrinter;

/**
 * Starts the merchant server and receipt printer stand-ins once on free loopback ports, points the
 * app at them (the base_url and web_stock_wai_ip settings), and drives the app as a user would.
 */
public final class TestServers {
    public static MerchantServer server;
    public static ReceiptPrinter printer;
    private static ServiceController<LineUpService> service;

    private TestServers() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = MerchantServer.start(0, 0);
            printer = ReceiptPrinter.start(0);
            System.setProperty("base_url", server.baseUrl());
            System.setProperty("web_stock_wai_ip", server.wsUrl());
        }
    }

    /** Runs the main looper until the condition holds; the stand-ins answer on other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the login screen and waits for its key exchange. */
    public static LoginActivity openLogin() throws Exception {
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> ReflectionHelpers.<Boolean>getField(login, "isCanLog"));
        return login;
    }

    /** Logs in through the login screen; returns the intent it started for the main screen. */
    public static Intent login(LoginActivity login, String type, String merchantId, String username, String password) {
        login.findViewById(type.equals("2") ? R.id.tv_choose_account : R.id.tv_choose_phone).performClick();
        ((EditText) login.findViewById(R.id.et_merchant_id)).setText(merchantId);
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in with the merchant sub-account and starts the main screen. */
    public static ActivityController<MainActivity> openMain() throws Exception {
        return startMain(login(openLogin(), "2", "10001", "admin", "123456"));
    }

    /**
     * Starts the main screen with LineUpService bound as Android would bind it. Android destroys a
     * bound-only service when its client unbinds; Robolectric does not, so the previous one is
     * destroyed here and its timer stops.
     */
    public static ActivityController<MainActivity> startMain(Intent intent) {
        if (service != null) {
            service.destroy();
        }
        service = Robolectric.buildService(LineUpService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LineUpService.class), service.get().onBind(null));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
