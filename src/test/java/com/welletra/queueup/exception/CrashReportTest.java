package com.welletra.queueup.exception;

import com.welletra.queueup.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        TestServers.idleUntil(() -> TestServers.server.clientLogs().stream()
                .anyMatch(log -> log.contains("Exception: " + message) && log.contains("CrashReportTest")));
    }
}
