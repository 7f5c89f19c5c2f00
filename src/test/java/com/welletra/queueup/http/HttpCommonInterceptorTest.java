/*
 * Drives HttpCommonInterceptor through an OkHttp client against a JDK HttpServer that always
 * answers 200 with a fixed body. Each bad body must make the call throw BlueOtherException with
 * the expected code and user-facing message. The server handler stores the request method in a
 * static field, so a test can check after the call what actually went out. Every call creates,
 * starts and stops its own server.
 */
package com.welletra.queueup.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.welletra.queueup.R;
import com.welletra.queueup.http.exception.BlueOtherException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Replies the common interceptor must refuse, each with the code and message the user sees. */
@RunWith(RobolectricTestRunner.class)
public class HttpCommonInterceptorTest {

    /**
     * Written on the server's handler thread and read by the test after execute returns. It only
     * ever holds the method of the latest request.
     */
    private static String method;

    private static void assertRefused(String reply, String code, String message) throws Exception {
        assertRefused(reply, code, message, new FormBody.Builder().add("a", "1").build());
    }

    /** Sends the body as a POST, or a GET when it is null. */
    private static void assertRefused(String reply, String code, String message, RequestBody sent) throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // For the JDK server, -1 means no response body and 0 would mean chunked, so an empty
            // reply is sent as -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpCommonInterceptor.Builder().build()).build();
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/x")
                .method(sent == null ? "GET" : "POST", sent).build();
        try {
            client.newCall(request).execute();
            // Reaching this line means the interceptor let the reply through, which fails the
            // test.
            fail("accepted: " + reply);
        } catch (BlueOtherException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(message, e.getErrorMessage());
        } finally {
            // Stopped with no delay even when an assertion fails, so no server outlives its call.
            server.stop(0);
        }
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void badRepliesAreRefused() throws Exception {
        // Seconds rather than milliseconds, matching the timestamp field written into the replies.
        long now = System.currentTimeMillis() / 1000;
        // A fresh timestamp with sign "0" is refused as a bad signature (401). The next reply has
        // neither timestamp nor sign and gets the same 401.
        assertRefused("{\"status\":\"200\",\"statusMsg\":\"ok\",\"timestamp\":\"" + now + "\",\"data\":[],\"sign\":\"0\"}",
                "401", str(R.string.response_check_sign_fail));
        assertRefused("{\"status\":\"200\",\"statusMsg\":\"ok\",\"data\":[]}", "401", str(R.string.response_check_sign_fail));
        // A timestamp 301 seconds old gives the timestamp error even though sign is still the
        // failing "0". This shows the age check runs before the signature check and that 301
        // seconds is outside the allowed window.
        assertRefused("{\"status\":\"200\",\"statusMsg\":\"ok\",\"timestamp\":\"" + (now - 301) + "\",\"data\":[],\"sign\":\"0\"}",
                "500", str(R.string.response_timestamp_error));
        // A non-200 status passes its statusMsg through unchanged. With no statusMsg, as in the
        // next reply, the generic system error string is used instead.
        assertRefused("{\"status\":\"403\",\"statusMsg\":\"Please log in first\",\"data\":[]}", "403", "Please log in first");
        assertRefused("{\"status\":\"500\",\"data\":[]}", "500", str(R.string.system_error));
        // An empty body fails with code 500 and the literal SERVICE_ERROR message rather than a
        // resource string.
        assertRefused("", "500", "SERVICE_ERROR");
    }

    @Test
    public void getRequestGoesOutAsGet() throws Exception {
        // The 403 reply exists only so the call throws. The method the server recorded can then be
        // checked.
        assertRefused("{\"status\":\"403\",\"statusMsg\":\"Please log in first\",\"data\":[]}", "403", "Please log in first", null);
        assertEquals("GET", method);
    }
}
