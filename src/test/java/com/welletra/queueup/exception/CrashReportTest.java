/*
 * Checks crash reporting in two ways. First, a real thread dies with an uncaught exception, and
 * the test server must then hold a client log with the message and this class's name. Second, the
 * application's handler is called directly, and it must deliver the report before it hands control
 * to whatever default handler is registered. Each message ends in System.nanoTime(), so a log left
 * by an earlier run cannot satisfy either check.
 */
package com.welletra.queueup.exception;

import static org.junit.Assert.assertTrue;

import com.welletra.queueup.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** An exception nobody catches reaches the handler the application registered, which reports it. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsSentToClientLog() throws Exception {
        TestServers.start();
        String message = "crash report test " + System.nanoTime();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        // The report travels asynchronously, so this polls the server's logs. The class name comes
        // from the thrown exception's stack frames, because the lambda that throws is compiled
        // into this class.
        TestServers.idleUntil(() -> TestServers.server.clientLogs().stream()
                .anyMatch(log -> log.contains("Exception: " + message) && log.contains("CrashReportTest")));
    }

    /** On a device the platform's handler ends the process: the report must have arrived before it runs. */
    @Test
    public void reportArrivesBeforeThePlatformHandlerRuns() throws Exception {
        TestServers.start();
        String message = "crash before exit " + System.nanoTime();
        AtomicBoolean arrived = new AtomicBoolean();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The probe records whether the report is already on the server at the moment the probe is
        // called. The test can only pass if the application's handler calls the current default
        // handler after its report has been stored.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> arrived.set(TestServers.server.clientLogs().stream()
                .anyMatch(log -> log.contains("Exception: " + message))));
        try {
            AppException.getAppExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        } finally {
            // Restored even when the call throws, so that crashes in later tests do not reach this
            // probe.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(arrived.get());
    }
}
