/*
 * Runs the take-number and call pages against TestServers.server, with a ReceiptPrinter receiving
 * tickets over the network, and checks PrintManager's reprint of a ticket that could not be
 * printed. Queue sizes and job counts are read before each action and compared after it, so
 * entries left by other tests do not matter. Printed tickets are read from printer.jobs() starting
 * at the count taken beforehand. The call test captures audio through a ShadowAudioTrack listener
 * and compares each write with a raw resource whose header is stripped by pcm(). MainActivityTest
 * supplies the opening, row, tab and close helpers.
 */
package com.welletra.queueup.module.main;

import static com.welletra.queueup.module.main.MainActivityTest.row;
import static com.welletra.queueup.module.main.MainActivityTest.str;
import static com.welletra.queueup.module.main.MainActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.main.entity.LineUpPrintEntity;
import com.welletra.queueup.module.main.entity.LineUpPrintItem;
import com.welletra.queueup.module.print.PrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.ReceiptPrinter;

/** The take-number page and the call page against the stand-in server and printer. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndCallTest {

    /**
     * Searches every dialog shown so far for one holding iv_code, since other dialogs may have
     * opened after it; returns null until one appears.
     */
    private static Dialog codeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.iv_code) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void getNumberPrintsTicketShowsCodeAndCountsDown() throws Exception {
        // Opens the main screen with the printer settings from MainActivityTest.wifi().
        ActivityController<MainActivity> c = MainActivityTest.open(MainActivityTest.wifi());
        MainActivity a = c.get();
        ListView list = a.findViewById(R.id.slv_category);
        TestServers.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        int waiting = TestServers.server.waiting("B").size();
        // Row 1 is category B, and its label shows the server's current waiting count.
        assertEquals(str(R.string.waiting_counts_colon) + waiting, text(row(list, 1), R.id.tv_wait_num));
        // Jobs printed so far, so the new ticket is the job at this index.
        int jobs = TestServers.printer.jobs().size();

        row(list, 1).findViewById(R.id.btn_get_num).performClick();
        // Waits for both the code dialog and the print job.
        TestServers.idleUntil(() -> codeDialog() != null && TestServers.printer.jobs().size() > jobs);
        List<String> numbers = TestServers.server.waiting("B");
        // The last number waiting in B is the one just issued.
        String number = numbers.get(numbers.size() - 1);
        ReceiptPrinter.Job job = TestServers.printer.jobs().get(jobs);
        assertEquals(12, job.lines.size()); // 6 lines, 2 copies
        assertEquals("Welletra Demo Restaurant (size 2x2)", job.lines.get(0).toString());
        assertEquals(number + " (size 3x3)", job.lines.get(2).toString());
        assertEquals(job.lines.get(2).toString(), job.lines.get(8).toString());
        assertEquals(6, job.feeds);
        assertEquals(2, job.cuts);
        // The row's waiting count rises by one after the ticket is issued.
        TestServers.idleUntil(() -> text(row(list, 1), R.id.tv_wait_num).equals(str(R.string.waiting_counts_colon) + (waiting + 1)));

        Dialog dialog = codeDialog();
        ImageView code = dialog.findViewById(R.id.iv_code);
        TextView msg = dialog.findViewById(R.id.tv_msg);
        // The countdown has started once the message ends with " 8 s".
        TestServers.idleUntil(() -> code.getDrawable() != null && msg.getText().toString().endsWith(" 8 s"));
        assertEquals(150, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        // The dialog closes itself when the countdown ends.
        TestServers.idleUntil(() -> !dialog.isShowing());
        MainActivityTest.close(c);
    }

    private static byte[] pcm(MainActivity a, String clip) throws Exception {
        // Looks the clip up by name among the raw resources.
        try (InputStream in = a.getResources().openRawResource(a.getResources().getIdentifier(clip, "raw", a.getPackageName()))) {
            byte[] wav = in.readAllBytes();
            // Drops the first 44 bytes, the size of a canonical WAV header, leaving the samples
            // the track is given.
            return Arrays.copyOfRange(wav, 44, wav.length);
        }
    }

    @Test
    public void callPlaysNumberNextSeatsVoidDrops() throws Exception {
        TestServers.start();
        // Clearing C1 means the status asserted after Next comes from this test.
        TestServers.server.clearTable("C1");
        ActivityController<MainActivity> c = MainActivityTest.open("");
        MainActivity a = c.get();
        ListView queue = a.findViewById(R.id.slv_category);
        TestServers.idleUntil(() -> queue.getAdapter() != null);
        int before = TestServers.server.waiting("C").size();
        // Two numbers are taken so that one is left for Void after Next seats the first.
        row(queue, 2).findViewById(R.id.btn_get_num).performClick();
        TestServers.idleUntil(() -> TestServers.server.waiting("C").size() == before + 1);
        row(queue, 2).findViewById(R.id.btn_get_num).performClick();
        TestServers.idleUntil(() -> TestServers.server.waiting("C").size() == before + 2);
        List<String> waiting = TestServers.server.waiting("C");

        // Tab 1 is the call page, whose row 2 is category C.
        MainActivityTest.tab(a, 1);
        ListView calls = a.findViewById(R.id.lv_call_num);
        TestServers.idleUntil(() -> calls.getAdapter() != null
                && text(row(calls, 2), R.id.tv_wait_num).equals(str(R.string.waiting_counts_colon) + waiting.size()));
        // The ready number is the front of the server's queue.
        assertEquals(str(R.string.ready_for_meal_colon) + waiting.get(0), text(row(calls, 2), R.id.tv_num));
        assertTrue(row(calls, 2).findViewById(R.id.btn_call).isEnabled());

        // Call: each character's clip, then the welcome clip, in that order.
        List<byte[]> played = new ArrayList<>();
        // Writes may arrive on a thread other than the test's, so the list is guarded.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (played) {
                played.add(data);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        row(calls, 2).findViewById(R.id.btn_call).performClick();
        String number = waiting.get(0);
        // Expects one write per character plus the welcome clip, so a four-character number means
        // five writes.
        TestServers.idleUntil(() -> {
            synchronized (played) {
                return played.size() == number.length() + 1;
            }
        });
        // Removed so later tests do not keep collecting audio.
        ShadowAudioTrack.removeAudioDataListener(listener);
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            // Digits map to num_ plus the digit and letters to letter_ plus the lower-case letter,
            // so C plays letter_c.
            assertArrayEquals(pcm(a, Character.isDigit(ch) ? "num_" + ch : "letter_" + Character.toLowerCase(ch)), played.get(i));
        }
        assertArrayEquals(pcm(a, "welcome"), played.get(number.length()));

        // Next seats the called number; Void drops the next one.
        row(calls, 2).findViewById(R.id.btn_next).performClick();
        TestServers.idleUntil(() -> text(row(calls, 2), R.id.tv_num).equals(str(R.string.ready_for_meal_colon) + waiting.get(1)));
        // Next removes the called number from the server's queue and seats it.
        assertEquals(waiting.subList(1, waiting.size()), TestServers.server.waiting("C"));
        assertEquals("4", TestServers.server.tableStatus("C1"));
        row(calls, 2).findViewById(R.id.btn_void).performClick();
        TestServers.idleUntil(() -> text(row(calls, 2), R.id.tv_wait_num).equals(str(R.string.waiting_counts_colon) + (waiting.size() - 2)));
        // Void removes the new front number, leaving the list from index 2.
        assertEquals(waiting.subList(2, waiting.size()), TestServers.server.waiting("C"));
        MainActivityTest.close(c);
    }

    @Test
    public void ticketThePrinterCouldNotTakeIsPrintedAgain() throws Exception {
        // Port 0 lets the printer pick a free port, which is recorded and then freed, so printing
        // there fails.
        ReceiptPrinter printer = ReceiptPrinter.start(0);
        int port = printer.getPort();
        printer.stop();
        // Points the only configured printer at that closed port.
        MainActivityTest.config(MainActivityTest.device("WIFI", "127.0.0.1", port, "", 1, 3));
        LineUpPrintEntity ticket = new LineUpPrintEntity();
        LineUpPrintItem item = new LineUpPrintItem();
        item.printMsg = "B042";
        item.fontSize = "2";
        ticket.data = Collections.singletonList(item);
        // A one-element array lets the anonymous listener report its result.
        String[] result = new String[1];
        PrintManager.getInstance().printLineUp(ticket, new PrintManager.OnPrintListener() {
            @Override
            public void onSuccess() {
                result[0] = "printed";
            }

            @Override
            public void onFailed(String msg) {
                result[0] = msg;
            }
        });
        TestServers.idleUntil(() -> result[0] != null);
        // Formatting print_failed with an empty argument gives its fixed prefix, which the failure
        // message must begin with.
        assertTrue(result[0], result[0].startsWith(RuntimeEnvironment.getApplication().getString(R.string.print_failed, "")));

        // A printer now listens on the port that failed before.
        printer = ReceiptPrinter.start(port);
        try {
            // The first check reprints the failed ticket.
            PrintManager.getInstance().checkUnPrintCook();
            assertEquals("B042 (size 2x2)", printer.awaitJob(10000).lines.get(0).toString());
            PrintManager.getInstance().checkUnPrintCook();
            // A second check prints nothing within a second, so a reprinted ticket is not kept for
            // another attempt.
            assertEquals(null, printer.awaitJob(1000));
        } finally {
            printer.stop();
        }
    }
}
