/*
 * Exercises the printer list reached through More, seeding config.xml with MainActivityTest.config
 * and device() and then driving the page's add, edit, delete and paper controls. Every change is
 * checked twice: in the file read back by config() and in the size of PrintManager's private
 * devices list, which awaitConfig reads by reflection. awaitConfig polls because saving finishes
 * asynchronously. The cached PaperSupport value is checked next to the file, and the first test
 * reopens the main screen to show that the saved printers load back. row() waits for a list child
 * to exist before returning it, since rows appear only once the list lays them out.
 */
package com.welletra.queueup.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.welletra.queueup.module.main.MainActivityTest.str;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.main.fragment.MoreFragment;
import com.welletra.queueup.module.print.Device;
import com.welletra.queueup.module.print.PrintManager;
import com.welletra.queueup.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** More > printer settings: the printers of config.xml, changed through the page's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

    @Test
    public void addEditDeleteAndPaperTypeRewriteConfigAndSurviveRestart() throws Exception {
        // One WIFI printer of type 1 with paper type 0 is seeded, which is why PaperSupport reads
        // "0" after startup.
        MainActivityTest.config(device("1", "10.0.0.1", 0));
        ActivityController<MainActivity> main = TestServers.openMain();
        assertEquals("0", CacheUtils.getStringData("PaperSupport", ""));
        ListView list = openPrinters(main.get());
        assertEquals(1, list.getAdapter().getCount());

        // Ethernet: every field is required; the type comes from the type list.
        Dialog edit = add(list);
        ((EditText) edit.findViewById(R.id.et_copies)).setText("");
        // A blank copies field is refused with a toast and nothing is saved.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.input_not_allow_null), ShadowToast.getTextOfLatestToast());
        // tv_type opens a list dialog, and picking position 2 is what the file later records as
        // type 2.
        edit.findViewById(R.id.tv_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, 2, 2);
        ((EditText) edit.findViewById(R.id.et_ip)).setText("10.0.0.2");
        ((EditText) edit.findViewById(R.id.et_dataport)).setText("9101");
        ((EditText) edit.findViewById(R.id.et_copies)).setText("2");
        // The 58 radio is saved as paper type 1, as the edit check below shows.
        edit.findViewById(R.id.rb_printer58).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        // The second argument is the printer count PrintManager must reach, here the seeded one
        // plus this one.
        awaitConfig("<type>2</type><ipaddr>10.0.0.2</ipaddr><dataport>9101</dataport>", 2);
        // PaperSupport is recomputed when printers change, not only at startup.
        assertEquals("2", CacheUtils.getStringData("PaperSupport", ""));

        // USB: only an attached device is taken; fewer than 3 feed lines only warns.
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 1046, 20497, 7, 1, 2, "Maker", "Printer",
                "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The true argument grants permission, so the device can be offered in the chooser.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(usb, true);
        edit = add(list);
        edit.findViewById(R.id.rb_usb_printer).performClick();
        // USB chosen without picking a device is refused with usb_name_is_invalid.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.usb_name_is_invalid), ShadowToast.getTextOfLatestToast());
        // The chooser lists attached devices, and position 0 is the one just registered.
        edit.findViewById(R.id.btn_choose).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        ((EditText) edit.findViewById(R.id.et_feed_lines)).setText("2");
        // Two feed lines raise only a suggestion toast, and the save still goes through.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.suggest_usb_printer_feed_lines_more_than), ShadowToast.getTextOfLatestToast());
        // The device path is stored as usb-name and its vendor id as vendor-id, with three
        // printers now in PrintManager.
        awaitConfig("<connmethod>USB</connmethod><usb-name>/dev/bus/usb/001/002</usb-name><vendor-id>1046</vendor-id>", 3);

        // Editing keeps what the user did not change, the printer type too.
        row(list, 1).findViewById(R.id.btn_edit).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_ip)).setText("10.0.0.3");
        edit.findViewById(R.id.btn_save).performClick();
        // Only the IP changed, yet type 2, port 9101, paper type 1 and copies 2 must all survive
        // the edit.
        awaitConfig("<type>2</type><ipaddr>10.0.0.3</ipaddr><dataport>9101</dataport><statusport>4000</statusport>"
                + "<papertype>1</papertype><connmethod>WIFI</connmethod><usb-name></usb-name><vendor-id>0</vendor-id>"
                + "<product-id>0</product-id><copies>2</copies>", 3);

        // Delete asks first.
        row(list, 2).findViewById(R.id.btn_delete).performClick();
        // The confirm dialog's right button performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Deleting the USB printer brings the count back to 2.
        awaitConfig("10.0.0.3", 2);
        assertTrue(!config().contains("USB"));

        // The paper radios of a row.
        row(list, 0).findViewById(R.id.rb_printer58).performClick();
        awaitConfig("<ipaddr>10.0.0.1</ipaddr><dataport>9100</dataport><statusport>4000</statusport><papertype>1", 2);
        // With both remaining printers on paper type 1, PaperSupport becomes "1".
        assertEquals("1", CacheUtils.getStringData("PaperSupport", ""));

        // The new main screen has to rebuild its list from config.xml, which proves the changes
        // were written there.
        main.pause().stop().destroy();
        list = openPrinters(TestServers.openMain().get());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 still shows the edited address after the restart.
        assertEquals(str(R.string.ip_address_colon) + "10.0.0.3", ((TextView) row(list, 1).findViewById(R.id.tv_ip)).getText().toString());
    }

    @Test
    public void scrolledRowsChangeOnlyTheirOwnPrinter() throws Exception {
        // Eight printers with only the first on paper type 1, so papers() starts as "10000000".
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            xml.append(device("0", "10.0.1." + i, i == 0 ? 1 : 0));
        }
        MainActivityTest.config(xml.toString());
        ListView list = openPrinters(TestServers.openMain().get());
        // Fewer children than printers means row views are reused while scrolling.
        assertTrue(list.getChildCount() < 8);
        // Thirty steps of 40 pixels scroll to the end, idling after each one so reused rows are
        // rebound.
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(40);
            TestServers.idleUntil(() -> true);
        }
        // Reused rows must not carry the first row's radio state onto other printers.
        assertEquals("10000000", papers(list));
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last visible row is printer 8, counted from 1.
        assertEquals(str(R.string.printer_no_colon) + "8", ((TextView) last.findViewById(R.id.tv_num)).getText().toString());
        last.findViewById(R.id.rb_printer58).performClick();
        // Only the eighth printer's paper type changes.
        assertEquals("10000001", papers(list));
    }

    /** Opens More (the fourth tab) and its printer settings; returns the printer list. */
    private static ListView openPrinters(MainActivity main) {
        ListView menu = main.findViewById(R.id.lv_choose_menu);
        // Position 3 of the left menu is More, and position 0 of its grid opens printer settings.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        TestServers.idleUntil(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                GridView grid = f.getView().findViewById(R.id.gv_more);
                grid.performItemClick(grid.getChildAt(0), 0, 0);
                // The printer list is inflated after the grid click, so this waits for it.
                TestServers.idleUntil(() -> f.getView().findViewById(R.id.lv_printer) != null);
                return f.getView().findViewById(R.id.lv_printer);
            }
        }
        // Reached only when no MoreFragment is attached.
        throw new AssertionError("no More page");
    }

    private static Dialog add(ListView list) {
        // btn_add lives outside the list, so it is found from the list's root view, and the dialog
        // it opens becomes the latest one.
        list.getRootView().findViewById(R.id.btn_add).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(ListView list, int position) {
        TestServers.idleUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Waits until config.xml holds the text and PrintManager the number of printers. */
    private static void awaitConfig(String text, int printers) {
        // PrintManager exposes no count, so its private devices list is read by reflection.
        TestServers.idleUntil(() -> config().contains(text)
                && ReflectionHelpers.<List<Device>>getField(PrintManager.getInstance(), "devices").size() == printers);
    }

    private static String papers(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Paper types are read from adapter items rather than row views, so printers scrolled
            // off screen count too.
            s.append(((Device) list.getAdapter().getItem(i)).getPapertype());
        }
        return s.toString();
    }

    private static File configFile() {
        return new File(Environment.getExternalStorageDirectory(), "welletra/config.xml");
    }

    private static String config() {
        // A missing or unreadable file reads as empty, so awaitConfig keeps polling instead of
        // failing.
        try {
            return new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String device(String type, String ip, int paper) {
        // Builds one device element with data port 9100, status port 4000, WIFI, one copy and
        // three feed lines.
        return "<device><type>" + type + "</type><ipaddr>" + ip + "</ipaddr><dataport>9100</dataport><statusport>4000"
                + "</statusport><papertype>" + paper + "</papertype><connmethod>WIFI</connmethod><usb-name></usb-name>"
                + "<vendor-id>0</vendor-id><product-id>0</product-id><copies>1</copies><feedlines>3</feedlines></device>";
    }
}
