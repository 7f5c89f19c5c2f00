package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a network ESC/POS receipt printer (the kind the app prints to over a TCP socket at
 * ipaddr:dataport). Listens on 127.0.0.1; each connection is one job, read until the peer closes.
 * It understands ESC @, GS ! n (size), ESC d n (feed), GS V (cut) and LF, skips other ESC/GS
 * commands by their fixed lengths, decodes text as GBK, prints every job on stdout and keeps it
 * for tests.
 */
public class ReceiptPrinter {
    private static final Charset GBK = Charset.forName("GBK");
    /** ESC / GS commands with their number of parameter bytes; others take none. */
    private static final String ESC_1 = "!-EGMatRJd{V3 ", ESC_2 = "$\\c", GS_1 = "!BHfhwV", GS_2 = "LW";

    private final ServerSocket server;
    private final List<Job> jobs = new ArrayList<>();
    private final BlockingQueue<Job> pending = new LinkedBlockingQueue<>();

    /** One printed line: its text and its GS ! magnification. */
    public static class Line {
        public final String text;
        public final int width, height;

        Line(String text, int width, int height) {
            this.text = text;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return text + " (size " + width + "x" + height + ")";
        }
    }

    /** One connection's output. */
    public static class Job {
        public final List<Line> lines = new ArrayList<>();
        public int feeds, cuts;

        /** The lines' text joined with newlines. */
        public String text() {
            StringBuilder sb = new StringBuilder();
            for (Line l : lines) {
                sb.append(l.text).append('\n');
            }
            return sb.toString();
        }
    }

    private ReceiptPrinter(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts listening on port (0: a free one) on a background thread. */
    public static ReceiptPrinter start(int port) throws IOException {
        final ReceiptPrinter printer = new ReceiptPrinter(port);
        Thread t = new Thread(printer::serve, "receipt-printer");
        t.setDaemon(true);
        t.start();
        return printer;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Every job printed so far. */
    public synchronized List<Job> jobs() {
        return new ArrayList<>(jobs);
    }

    /** The next job not yet returned by this method, or null after timeoutMs. */
    public Job awaitJob(long timeoutMs) throws InterruptedException {
        return pending.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    data.write(buf, 0, n);
                }
                System.out.println("[printer] job from " + socket.getRemoteSocketAddress() + ", " + data.size() + " bytes");
                Job job = parse(data.toByteArray());
                synchronized (this) {
                    jobs.add(job);
                }
                pending.add(job);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.out.println("[printer] " + e);
                }
            }
        }
    }

    static Job parse(byte[] b) {
        Job job = new Job();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int w = 1, h = 1;
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xFF;
            int cmd = i + 1 < b.length ? b[i + 1] & 0xFF : -1;
            int arg = i + 2 < b.length ? b[i + 2] & 0xFF : 0;
            if (c == 0x0A || text.size() > 0 && (c == 0x1B && cmd == 'd' || c == 0x1D && cmd == 'V')) {
                endLine(job, text, w, h); // LF, or pending text a feed or cut prints first
            }
            if (c == 0x1B && cmd == '@') {
                w = h = 1;
            } else if (c == 0x1D && cmd == '!') {
                w = (arg >> 4) + 1;
                h = (arg & 0x0F) + 1;
            } else if (c == 0x1B && cmd == 'd') {
                job.feeds += arg;
                System.out.println("[printer] (feed " + arg + ")");
            } else if (c == 0x1D && cmd == 'V') {
                job.cuts++;
                System.out.println("[printer] --- cut ---");
                i += arg == 65 || arg == 66 ? 1 : 0; // GS V m n
            } else if (c != 0x1B && c != 0x1D) {
                if (c != 0x0A && c != 0x0D) {
                    text.write(c);
                }
                continue;
            }
            String one = c == 0x1B ? ESC_1 : GS_1, two = c == 0x1B ? ESC_2 : GS_2;
            i += 1 + (one.indexOf(cmd) >= 0 ? 1 : two.indexOf(cmd) >= 0 ? 2 : cmd == 'p' && c == 0x1B ? 3 : 0);
        }
        if (text.size() > 0) {
            endLine(job, text, w, h);
        }
        return job;
    }

    private static void endLine(Job job, ByteArrayOutputStream text, int w, int h) {
        Line line = new Line(new String(text.toByteArray(), GBK), w, h);
        job.lines.add(line);
        System.out.println("[printer] " + line);
        text.reset();
    }

    public static void main(String[] args) throws Exception {
        ReceiptPrinter printer = start(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("[printer] listening on 127.0.0.1:" + printer.getPort());
        Thread.currentThread().join();
    }
}
