/*
 * Drives MainActivity under Robolectric through its right-hand menu and the More page, checking
 * the activation dialogs, the about dialog and both ways of logging out. Each test builds its
 * activity through TestServers.openMain or Robolectric.buildActivity and tears it down with pause,
 * stop and destroy before the next one starts. The private helpers read dialogs through
 * ShadowDialog.getLatestDialog, so every check applies to whichever dialog was shown last.
 * Activation results and logout arrive asynchronously, so awaitDialog and assertLoggedOut poll
 * with TestServers.idleUntil instead of asserting at once. Cached flags such as user_is_activated
 * are written before an activity is built, because its startup reads them.
 */
package com.welletra.queueup.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.login.LoginActivity;
import com.welletra.queueup.module.main.fragment.MoreFragment;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.UserCenter;
import com.welletra.queueup.view.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

/** The main screen's right-hand menu (activation, about, exit) and More > exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startPromptsActivationAndTheLicenceServerRefusesTheKey() throws Exception {
        // Opens and destroys a main screen through the shared helper, so the rest of the test
        // starts from the state that helper leaves, without its activity still running.
        TestServers.openMain().pause().stop().destroy();
        // Marks the user as not activated before setup, which is what makes the next activity show
        // the activation prompt awaited below.
        CacheUtils.cacheStringData("user_is_activated", "0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The prompt appears only after startup work, so awaitDialog polls until the latest
        // dialog's message equals the expected text.
        Dialog prompt = awaitDialog(R.id.tv_dialog_msg, str(R.string.user_in_activated_and_activate_options));
        prompt.findViewById(R.id.btn_right).performClick();
        // The prompt's right button replaces it with the product-key dialog, which is now the
        // latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.product_user_desc), text(dialog, R.id.tv_product_desc));

        EditText key = dialog.findViewById(R.id.et_product_key);
        // Each pair holds the typed key and the toast it must raise: empty, too short, the right
        // length of 29 with a first group of six, and a right-shaped key whose last group is all
        // dashes.
        String[][] refused = {{"", str(R.string.input_not_allow_null)},
                {"abcde-fghij", str(R.string.product_key_length_incorrect)},
                {"ABCDEF-GHIJ-KLMNO-PQRST-UVWXY", str(R.string.product_key_format_incorrect)},
                {"ABCDE-FGHIJ-KLMNO-PQRST------", str(R.string.product_key_format_incorrect)}};
        for (String[] r : refused) {
            // Without the reset, the fourth case could pass on the toast left over from the third,
            // because both expect the same text.
            ShadowToast.reset();
            key.setText(r[0]);
            dialog.findViewById(R.id.btn_save).performClick();
            // The typed key is the assertion message, so a failure names its case, and the field
            // staying visible shows the dialog never left the entry step.
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, key.getVisibility());
        }
        key.setText("abcde-fghij-klmno-pqrst-uvwxy");
        // Lower-case input is shown upper-case, so the field converts what is typed.
        assertEquals("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY", key.getText().toString());
        dialog.findViewById(R.id.btn_save).performClick();
        // The save button's label turning into previous_step is the only signal that the server
        // has answered.
        TestServers.idleUntil(() -> str(R.string.previous_step).equals(text(dialog, R.id.btn_save)));
        // The description joins the activate_fail text with the refusal message returned by the
        // server.
        assertEquals(str(R.string.activate_fail) + "The licence server refused the product key", text(dialog, R.id.tv_product_desc));
        assertEquals(View.INVISIBLE, key.getVisibility());
        // The same button, now labelled previous_step, returns to the entry step with the key
        // field and the next label back.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.product_user_desc), text(dialog, R.id.tv_product_desc));
        assertEquals(View.VISIBLE, key.getVisibility());
        assertEquals(str(R.string.next), text(dialog, R.id.btn_save));
        // A refused key leaves the cached user flag at "0".
        assertEquals("0", CacheUtils.getStringData("user_is_activated", ""));
        main.pause().stop().destroy();

        // A registered business whose shop the server does not know as authorised.
        CacheUtils.cacheStringData("user_is_activated", "1");
        // The finally block restores the server's shop flag, so later tests still see an
        // authorised shop even if an assertion fails.
        TestServers.server.setShopActivated(false);
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // With the user flag at "1", startup asks about the shop instead, and its right button
            // leads to the shop authorisation text.
            awaitDialog(R.id.tv_dialog_msg, str(R.string.shop_in_activated_and_activate_options))
                    .findViewById(R.id.btn_right).performClick();
            assertEquals(str(R.string.product_shop_auth_desc), text(ShadowDialog.getLatestDialog(), R.id.tv_product_desc));
        } finally {
            TestServers.server.setShopActivated(true);
        }
        main.pause().stop().destroy();
    }

    @Test
    public void menuOpensActivateDialogInTheRightMode() throws Exception {
        ActivityController<MainActivity> main = TestServers.openMain();
        // The shop flag is cached as "1" only after startup has checked with the server, and
        // waiting for it makes the shop dialog open in its activated mode.
        TestServers.idleUntil(() -> "1".equals(CacheUtils.getStringData("shop_is_activated", "")));
        menu(main.get(), R.id.tv_user_activate);
        Dialog user = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.product_is_activated), text(user, R.id.tv_product_desc));
        // An activated user gets neither a save button nor a key field.
        assertEquals(View.GONE, user.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.INVISIBLE, user.findViewById(R.id.et_product_key).getVisibility());

        menu(main.get(), R.id.tv_shop_activate);
        Dialog shop = ShadowDialog.getLatestDialog();
        // Quoting keeps every character of the resource strings literal, and between them sits an
        // expiry of the form yyyy-MM-dd HH:mm:ss followed by a comma and a space.
        Pattern expiry = Pattern.compile(Pattern.quote(str(R.string.product_is_activated) + str(R.string.expiry_data_colon))
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, " + Pattern.quote(str(R.string.product_key_should_extend)));
        // The expiry is filled in only after the server replies, so the description is polled
        // until it matches.
        TestServers.idleUntil(() -> expiry.matcher(text(shop, R.id.tv_product_desc)).matches());
        // An activated shop keeps its save button so the key can still be extended.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_save).getVisibility());
        main.pause().stop().destroy();
    }

    @Test
    public void aboutShowsNameVersionAndContacts() throws Exception {
        ActivityController<MainActivity> main = TestServers.openMain();
        menu(main.get(), R.id.tv_about);
        assertEquals("QueueUp(V3.4.5)\n" + str(R.string.copyright) + "\n" + str(R.string.website) + "\n"
                + str(R.string.hotline), text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_msg));
        // A confirm dialog closes through its button, with or without a listener.
        new CommonDialog(main.get()).builder().setMsg("no listener").show();
        Dialog plain = ShadowDialog.getLatestDialog();
        // The right button dismisses the dialog even though no listener was set on it.
        plain.findViewById(R.id.btn_right).performClick();
        assertFalse(plain.isShowing());
        main.pause().stop().destroy();
    }

    @Test
    public void bothExitsReturnToLoginWithoutSession() throws Exception {
        ActivityController<MainActivity> main = TestServers.openMain();
        // The menu's exit item logs out directly.
        menu(main.get(), R.id.tv_exit);
        assertLoggedOut(main);

        main = TestServers.openMain();
        ListView tabs = main.get().findViewById(R.id.lv_choose_menu);
        // Position 3 of the left menu is the More tab.
        tabs.performItemClick(tabs.getChildAt(3), 3, 3);
        // The condition is already true, so this only gives the tab switch its chance to run
        // before the fragments are searched.
        TestServers.idleUntil(() -> true);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                GridView grid = f.getView().findViewById(R.id.gv_more);
                // Position 1 of the More grid is the entry that logs out, as assertLoggedOut then
                // checks.
                grid.performItemClick(grid.getChildAt(1), 1, 1);
            }
        }
        assertLoggedOut(main);
    }

    private static void assertLoggedOut(ActivityController<MainActivity> main) {
        // The activity finishes only after logout has completed, so this waits for it.
        TestServers.idleUntil(() -> main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout leaves the uid and app key empty rather than unset.
        assertEquals("", UserCenter.getUid());
        assertEquals("", UserCenter.getAppKey());
        main.pause().stop().destroy();
    }

    /** Opens the right-hand menu and taps an item. */
    private static void menu(MainActivity main, int item) {
        // rl_more toggles the menu, and it must be visible before an item can be tapped.
        main.findViewById(R.id.rl_more).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_right_menu).getVisibility());
        main.findViewById(item).performClick();
        // Tapping any item hides the menu again.
        assertEquals(View.GONE, main.findViewById(R.id.rl_right_menu).getVisibility());
    }

    private static Dialog awaitDialog(int id, String text) {
        // The null check covers the time before any dialog has been shown.
        TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && text.equals(text(ShadowDialog.getLatestDialog(), id)));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A dialog without that view yields null, so awaitDialog's equals check stays false and it
        // keeps waiting.
        return view == null ? null : view.getText().toString();
    }

    private static String str(int id) {
        // Expected texts come from the application's resources, so they follow whatever strings
        // are active.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
