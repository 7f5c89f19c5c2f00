/*
 * Robolectric tests that start activities as Android would: the login screen shows its login form
 * with the register form hidden, and after logging in through TestServers the main screen's menu
 * lists four entries.
 */
package com.welletra.queueup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.module.login.LoginActivity;
import com.welletra.queueup.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app starts as Android starts it: the launcher shows the login form, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        // The servers must be up before the activity is built, because TestServers points the app
        // at them through system properties.
        TestServers.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup() creates the application before the activity, so the singleton is already set.
        assertTrue(MyApplication.getInstants() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_register).getVisibility());
        assertTrue(login.findViewById(R.id.et_username).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void mainActivityStartsWithFourTabs() throws Exception {
        ActivityController<MainActivity> main = TestServers.openMain();
        ListView menu = main.get().findViewById(R.id.lv_choose_menu);
        assertEquals(4, menu.getAdapter().getCount());
        // Runs the rest of the lifecycle so this activity is destroyed before the next test.
        main.pause().stop().destroy();
    }
}
