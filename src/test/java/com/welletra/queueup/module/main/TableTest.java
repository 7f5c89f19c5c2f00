/*
 * Checks the table page's category tabs and table grids against TestServers.server, and that the
 * tabs are built on a later visit when the first load fails. grid() walks TableOpenFragment's
 * child fragments and picks the one whose position argument matches a tab. The first test stops
 * the service timer and closes the web socket, so a seated table can only show up after the page
 * is shown again. The second test sends RxJava's io work to the trampoline scheduler during
 * startup, so the refused request has failed by the time setup returns.
 */
package com.welletra.queueup.module.main;

import static com.welletra.queueup.module.main.MainActivityTest.row;
import static com.welletra.queueup.module.main.MainActivityTest.str;
import static com.welletra.queueup.module.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.main.fragment.TableOpenFragment;
import com.welletra.queueup.utils.UserCenter;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The table page: one tab per table category, each table's state, refreshed when shown again. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

    /** The grid of the table category at this tab position. */
    private static GridView grid(MainActivity a, int position) {
        // Each tab's grid lives in a child fragment of TableOpenFragment, which carries its tab
        // position in its arguments.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TableOpenFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child.getArguments().getInt("position") == position) {
                        return child.getView().findViewById(R.id.gv_table);
                    }
                }
            }
        }
        // Null until the child fragments exist, so callers poll.
        return null;
    }

    @Test
    public void tablesShowStateAndRefreshWhenShownAgain() throws Exception {
        TestServers.start();
        // Clearing B1 and B2 makes both start free.
        TestServers.server.clearTable("B1");
        TestServers.server.clearTable("B2");
        ActivityController<MainActivity> c = MainActivityTest.open("");
        MainActivity a = c.get();
        TabLayout tabs = a.findViewById(R.id.tab_layout_child_table);
        // Waits for all three category tabs and the grid behind tab 1.
        TestServers.idleUntil(() -> tabs.getTabCount() == 3 && grid(a, 1) != null);
        assertEquals("Medium table (3-4 guests)", tabs.getTabAt(1).getText().toString());
        GridView b = grid(a, 1);
        // B1 starts free.
        assertEquals(View.VISIBLE, row(b, 0).findViewById(R.id.tv_free).getVisibility());
        // No pushes from here on: only showing the page again can refresh it.
        MainActivityTest.service(a).stopTimer();
        // closeBlocking returns only once the socket is closed, so no push can arrive afterwards.
        a.mWebSocketClient.closeBlocking();

        ListView queue = a.findViewById(R.id.slv_category);
        int before = TestServers.server.waiting("B").size();
        row(queue, 1).findViewById(R.id.btn_get_num).performClick();
        // One number is taken in category B, matched by row 1 of the queue list.
        TestServers.idleUntil(() -> TestServers.server.waiting("B").size() == before + 1);
        MainActivityTest.tab(a, 1);
        ListView calls = a.findViewById(R.id.lv_call_num);
        TestServers.idleUntil(() -> calls.getAdapter() != null
                && text(row(calls, 1), R.id.tv_wait_num).equals(str(R.string.waiting_counts_colon) + (before + 1)));
        // Next seats the new number, and the server then reports B1 with status "4".
        row(calls, 1).findViewById(R.id.btn_next).performClick();
        TestServers.idleUntil(() -> "4".equals(TestServers.server.tableStatus("B1")));

        // Tab 2 is the table page, and showing it again is what triggers the refresh.
        MainActivityTest.tab(a, 2);
        TestServers.idleUntil(() -> text(row(b, 0), R.id.tv_item_msg).equals("Open"));
        View open = row(b, 0);
        assertEquals("B1", text(open, R.id.tv_item_name));
        assertEquals("4" + str(R.string.persons), text(open, R.id.tv_people_num));
        // Zero minutes because the table has only just been opened.
        assertEquals("0" + str(R.string.minutes), text(open, R.id.tv_time));
        // The shadow reports the drawable resource the background was built from.
        assertEquals(R.drawable.bg_shape_table_open, shadowOf(open.findViewById(R.id.rl_table_bg).getBackground()).getCreatedFromResId());
        assertEquals(a.getColor(R.color.main_FF8E49), ((TextView) open.findViewById(R.id.tv_item_msg)).getCurrentTextColor());
        View free = row(b, 1);
        // B2 was not used and stays free.
        assertEquals(View.VISIBLE, free.findViewById(R.id.tv_free).getVisibility());
        assertEquals(R.drawable.bg_shape_table_free, shadowOf(free.findViewById(R.id.rl_table_bg).getBackground()).getCreatedFromResId());
        c.pause().stop().destroy();
    }

    @Test
    public void tabsAreBuiltByTheNextLoadWhenTheFirstFails() throws Exception {
        // Logs in through the login screen and keeps the intent it produces for the main screen.
        Intent intent = TestServers.login(TestServers.openLogin(), "2", "10001", "admin", "123456");
        UserCenter.logout(); // the server refuses the first table request
        // Requests run where they are made, so the first one has failed once setup() returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ActivityController<MainActivity> c;
        try {
            c = TestServers.startMain(intent);
        } finally {
            // Restored in a finally block so the trampoline never reaches other tests, even if
            // startup throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        MainActivity a = c.get();
        // Runs the main looper so the failed response is handled before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = a.findViewById(R.id.tab_layout_child_table);
        // The failed load leaves the page without tabs.
        assertEquals(0, tabs.getTabCount());
        // Logging in again makes the server accept the next request.
        TestServers.login(TestServers.openLogin(), "2", "10001", "admin", "123456");
        MainActivityTest.tab(a, 2);
        // Showing the table page again loads the categories and builds all three tabs.
        TestServers.idleUntil(() -> tabs.getTabCount() == 3);
        MainActivityTest.close(c);
    }
}
