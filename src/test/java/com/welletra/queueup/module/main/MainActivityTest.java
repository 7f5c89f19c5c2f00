/*
 * Opens MainActivity against TestServers after writing a printer config.xml to external storage.
 * It then drives the tab menu, websocket live updates, back handling, key input and USB printer
 * events. Helpers reach private state through ReflectionHelpers: the bound LineUpService via the
 * activity's myBinder field, the service's timer listener and heartbeat time, and a list's key
 * listener. Two shadows, switched on per test with @Config, supply key code names and record USB
 * permission requests. Each test ends with close, which stops the service timer before destroying
 * the activity.
 */
package com.welletra.queueup.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.event.InputEvent;
import com.welletra.queueup.module.main.adapter.MainFragmentPagerAdapter;
import com.welletra.queueup.module.main.fragment.MoreFragment;
import com.welletra.queueup.module.main.service.LineUpService;
import com.welletra.queueup.module.print.PrintManager;
import com.welletra.queueup.module.service.OnTimerServiceListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowKeyEvent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The main screen's frame: tabs, live updates, back, keypad and USB printers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A USB printer entry with no address, 1 copy and no feed lines. Its usb-name is the same path
     * given to the UsbDevice in the USB test.
     */
    static final String USB = device("USB", "", 9100, "/dev/bus/usb/001/002", 1, 0);

    /** The printer stand-in, 2 copies, 3 feed lines. */
    static String wifi() throws Exception {
        TestServers.start();
        // The servers start first so the printer's port is known when the entry is built.
        return device("WIFI", "127.0.0.1", TestServers.printer.getPort(), "", 2, 3);
    }

    /**
     * Builds one device element of config.xml. The vendor and product ids are always 1155 and
     * 22339, the same values the USB test's device reports.
     */
    static String device(String conn, String ip, int port, String usbName, int copies, int feed) {
        return "<device><type>80</type><ipaddr>" + ip + "</ipaddr><dataport>" + port + "</dataport><statusport>4000</statusport>"
                + "<papertype>0</papertype><connmethod>" + conn + "</connmethod><usb-name>" + usbName + "</usb-name>"
                + "<vendor-id>1155</vendor-id><product-id>22339</product-id><copies>" + copies + "</copies><feedlines>"
                + feed + "</feedlines></device>";
    }

    /** Writes config.xml with these printers (as PrinterManageFragment saves it) and opens the main screen. */
    static ActivityController<MainActivity> open(String devices) throws Exception {
        TestServers.start();
        config(devices);
        return TestServers.openMain();
    }

    static void config(String devices) throws Exception {
        // Passing "" writes a devices element with no printer, which is how the tests open the
        // screen with no printer configured.
        File config = new File(Environment.getExternalStorageDirectory(), "welletra/config.xml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><devices>" + devices
                + "</devices>").getBytes(StandardCharsets.UTF_8));
        // PrintManager rereads the file just written, so the screen opened next sees these
        // printers.
        PrintManager.getInstance().updateConfig();
    }

    static LineUpService service(MainActivity a) {
        // The service is reached through the binder the activity keeps in myBinder, so it must
        // already be bound when this is called.
        return ReflectionHelpers.<LineUpService.MyBinder>getField(a, "myBinder").getServiceInstance();
    }

    /** Stops the service's timer and closes the screen. */
    static void close(ActivityController<MainActivity> c) {
        // The timer is stopped first, so no tick runs after the screen is destroyed.
        service(c.get()).stopTimer();
        c.pause().stop().destroy();
    }

    static void tab(MainActivity a, int i) {
        ListView menu = a.findViewById(R.id.lv_choose_menu);
        // The adapter's own row is passed as the clicked view, with position and id both i. Idling
        // the main looper lets the page switch and fragment lifecycle finish before the checks.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i as the list shows it. */
    static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void menuTabsSwitchPagesAndMoveHighlight() throws Exception {
        ActivityController<MainActivity> c = open("");
        MainActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.vp_choose_view);
        ListView menu = a.findViewById(R.id.lv_choose_menu);
        MainFragmentPagerAdapter pages = (MainFragmentPagerAdapter) pager.getAdapter();
        // Tabs are visited out of order (3, 1, 2, 0), so jumps are tested and not only single
        // steps. After each one, only the chosen menu row is selected and only that page's
        // fragment is resumed.
        for (int i : new int[] {3, 1, 2, 0}) {
            tab(a, i);
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, row(menu, j).findViewById(R.id.iv_item_food_tab).isSelected());
                assertEquals(i == j, pages.getItem(j).isResumed());
            }
        }
        close(c);
    }

    @Test
    public void liveUpdatesKeepAliveReconnectAndPushes() throws Exception {
        TestServers.start();
        for (String t : new String[] {"A1", "A2", "A3"}) {
            // Tables A1 to A3 are cleared first, so leftovers from earlier tests do not stop Next
            // from opening a table later.
            TestServers.server.clearTable(t);
        }
        ActivityController<MainActivity> c = open("");
        MainActivity a = c.get();
        TestServers.idleUntil(() -> a.mWebSocketClient != null && a.mWebSocketClient.isOpen());
        LineUpService service = service(a);
        service.stopTimer(); // its ticks are called here instead
        OnTimerServiceListener timer = ReflectionHelpers.getField(service, "onTimerServiceListener");
        // A keep-alive (type 6) is answered by the server's heartbeat.
        service.setServiceHeartTime(1000);
        timer.heartbeat();
        // The server's reply must push serviceHeartTime past the 1000 it was set to.
        TestServers.idleUntil(() -> ReflectionHelpers.<Long>getField(service, "serviceHeartTime") > 1000);
        // No heartbeat for too long: a new connection, which registers the shop again.
        WebSocketClient old = a.mWebSocketClient;
        // A heart time of 0 is older than any limit, so the next tick treats the link as dead and
        // reconnects. The old client must end up closed.
        service.setServiceHeartTime(0);
        timer.heartbeat();
        TestServers.idleUntil(() -> a.mWebSocketClient != old && a.mWebSocketClient.isOpen() && old.isClosed());
        // The first keep-alive goes out while the first connection is still opening: it stays the only one.
        ReflectionHelpers.callInstanceMethod(a, "closeConnect");
        // Registrations are counted before reconnecting, so exactly one new one can be detected.
        int registered = TestServers.server.registrations();
        // With the heart time set to now, the tick cannot see a timeout, and only the closed
        // connection drives it.
        service.setServiceHeartTime(System.currentTimeMillis());
        timer.heartbeat();
        TestServers.idleUntil(() -> a.mWebSocketClient.isOpen() && TestServers.server.registrations() > registered);
        // Waiting half a second gives a second, late registration time to arrive before the count
        // must still be exactly one more.
        Thread.sleep(500);
        assertEquals(registered + 1, TestServers.server.registrations());

        // Type 3: with no printer the app does not refresh by itself; the push does.
        ListView queue = a.findViewById(R.id.slv_category);
        TestServers.idleUntil(() -> queue.getAdapter() != null);
        // The count waiting in queue A is read before the tap. Row 0 must then show one more, for
        // example 5 becoming 6, and the refresh must come from the push.
        int waiting = TestServers.server.waiting("A").size();
        row(queue, 0).findViewById(R.id.btn_get_num).performClick();
        TestServers.idleUntil(() -> text(row(queue, 0), R.id.tv_wait_num).equals(str(R.string.waiting_counts_colon) + (waiting + 1)));
        // With no printer in config.xml, taking a number also shows the no-printer toast.
        TestServers.idleUntil(() -> str(R.string.no_printer_configured).equals(ShadowToast.getTextOfLatestToast()));

        // Type 4 after Next seats the number, type 2 after the stand-in clears the table.
        tab(a, 1);
        ListView calls = a.findViewById(R.id.lv_call_num);
        // Waits for the call list to load and for Next on row 0 to be enabled before tapping it.
        TestServers.idleUntil(() -> calls.getAdapter() != null && row(calls, 0).findViewById(R.id.btn_next).isEnabled());
        row(calls, 0).findViewById(R.id.btn_next).performClick();
        TextView table = a.findViewById(R.id.tv_clean_table_num);
        TextView desc = a.findViewById(R.id.tv_clean_table_desc);
        TestServers.idleUntil(() -> desc.getText().toString().equals(str(R.string.opened_table)));
        String name = table.getText().toString();
        assertEquals("4", TestServers.server.tableStatus(name));
        // clearTable returns true when it cleared the table. Its push must change the description
        // while the table name shown stays the same.
        assertTrue(TestServers.server.clearTable(name));
        TestServers.idleUntil(() -> desc.getText().toString().equals(str(R.string.cleared_wait_call)));
        assertEquals(name, table.getText().toString());
        close(c);
    }

    @Test
    public void backKeyAndButtonStepBack() throws Exception {
        ActivityController<MainActivity> c = open("");
        MainActivity a = c.get();
        ListView queue = a.findViewById(R.id.slv_category);
        TestServers.idleUntil(() -> queue.getAdapter() != null);
        Object before = queue.getAdapter();
        // Back on the queue page reloads the list, which shows up as a new adapter object.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestServers.idleUntil(() -> queue.getAdapter() != before);

        tab(a, 3);
        GridView more = a.findViewById(R.id.gv_more);
        // Opening the first More item pushes one entry onto MoreFragment's child back stack, and
        // ll_back must pop it again.
        more.performItemClick(row(more, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment moreFragment = null;
        // The fragment is found by type among the activity's fragments, and the last match is
        // kept.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                moreFragment = f;
            }
        }
        assertEquals(1, moreFragment.getChildFragmentManager().getBackStackEntryCount());
        a.findViewById(R.id.ll_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, moreFragment.getChildFragmentManager().getBackStackEntryCount());
        close(c);
    }

    /** KeyEvent.keyCodeToString as on a device ("KEYCODE_3"); Robolectric leaves its native part out. */
    @Implements(KeyEvent.class)
    public static class NamedKeyEvent extends ShadowKeyEvent {
        @Implementation
        protected static String nativeKeyCodeToString(int keyCode) throws IllegalAccessException {
            // Finds the public int KEYCODE_ constant with this value and drops the 8-character
            // "KEYCODE_" prefix. For example, KEYCODE_NUMPAD_4 gives "NUMPAD_4". Returns null when
            // no constant matches.
            for (Field f : KeyEvent.class.getFields()) {
                if (f.getName().startsWith("KEYCODE_") && f.getType() == int.class && f.getInt(null) == keyCode) {
                    return f.getName().substring(8);
                }
            }
            return null;
        }
    }

    /**
     * Holds the input of the latest InputEvent, set by onInput only while this test object is
     * registered on the bus.
     */
    private String input;

    @Subscribe
    public void onInput(InputEvent event) {
        input = ReflectionHelpers.getField(event, "input");
    }

    @Test
    @Config(shadows = NamedKeyEvent.class)
    public void keypadDigitsAreCollected() throws Exception {
        // Touch mode, as on the terminal's touch screen: no view holds the focus and keys reach the activity.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> c = open("");
        MainActivity a = c.get();
        // Registered only around the key presses, so events posted at other times are not
        // recorded.
        EventBus.getDefault().register(this);
        // A top-row digit and a numpad digit are both collected. After Enter, the latest
        // InputEvent holds "34".
        for (int key : new int[] {KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_NUMPAD_4, KeyEvent.KEYCODE_ENTER}) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        EventBus.getDefault().unregister(this);
        assertEquals("34", input);
        // The list's own listener (the list is never focusable, so it is called directly).
        OnKeyListener list = ReflectionHelpers.getField(ReflectionHelpers.getField(a.findViewById(R.id.lv_choose_menu), "mListenerInfo"), "mOnKeyListener");
        // The same digit, numpad, Enter sequence through the list's listener ends with a toast
        // showing the digits, "12".
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.KEYCODE_ENTER}) {
            list.onKey(null, key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("12", ShadowToast.getTextOfLatestToast());
        close(c);
    }

    /** Records the permission requests the real UsbManager would send to the system. */
    @Implements(UsbManager.class)
    public static class AskingUsbManager extends ShadowUsbManager {
        /**
         * Static because the shadow instance is created by the framework, not by the test. The
         * test clears it before use.
         */
        static final List<UsbDevice> asked = new ArrayList<>();

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            asked.add(device);
        }
    }

    @Test
    @Config(shadows = AskingUsbManager.class)
    public void usbPrinterAsksPermissionAndPlugsAreReported() throws Exception {
        // A single interface of the USB printer class. The device's path, vendor id and product id
        // match the USB config entry, so the app treats it as the configured printer.
        UsbInterface printerClass = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
        configuration.setInterfaces(new Parcelable[] {printerClass});
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22339, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // false means permission is not granted, so opening the screen must ask for it.
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        AskingUsbManager.asked.clear();
        ActivityController<MainActivity> c = open(USB);
        MainActivity a = c.get();
        // Opening the screen with the USB config asks permission exactly once, for this device.
        assertEquals(1, AskingUsbManager.asked.size());
        assertEquals(printer, AskingUsbManager.asked.get(0));

        // An attach broadcast for the printer shows the attach toast and asks permission a second
        // time. The detach broadcast then shows its own toast.
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有设备插入", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AskingUsbManager.asked.size());
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有设备拔出", ShadowToast.getTextOfLatestToast());
        close(c);
    }
}
