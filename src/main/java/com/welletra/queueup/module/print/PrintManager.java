package com.welletra.queueup.module.print;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.welletra.queueup.R;
import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.module.main.entity.LineUpPrintEntity;
import com.welletra.queueup.module.main.entity.LineUpPrintItem;
import com.welletra.queueup.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prints queue tickets as ESC/POS to every printer in config.xml. All printing runs on one worker
 * thread; results are reported on the main thread. Jobs a printer failed are kept and retried by
 * checkUnPrintCook.
 */
public class PrintManager {
    private static PrintManager manager;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Failed jobs, touched only on the worker thread. */
    private final List<Job> unPrinted = new ArrayList<>();
    private volatile List<Device> devices;

    private PrintManager() {
        updateConfig();
    }

    public static synchronized PrintManager getInstance() {
        if (manager == null) {
            manager = new PrintManager();
        }
        return manager;
    }

    /**
     * Re-reads the printers from config.xml.
     */
    public void updateConfig() {
        devices = FileUtil.read(MyApplication.getInstants());
    }

    /**
     * Prints the ticket on every configured printer. onFailed gets the first error; failed jobs
     * are kept for checkUnPrintCook.
     */
    public void printLineUp(final LineUpPrintEntity entity, final OnPrintListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (devices.isEmpty()) {
                    error = MyApplication.getInstants().getString(R.string.no_printer_configured);
                }
                for (Device device : devices) {
                    Job job = new Job(device, ticket(entity, device));
                    try {
                        send(job);
                    } catch (Exception e) {
                        MyLog.iPrint("print failed: " + e);
                        unPrinted.add(job);
                        if (error == null) {
                            error = MyApplication.getInstants().getString(R.string.print_failed, String.valueOf(e.getMessage()));
                        }
                    }
                }
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the failed jobs again; each one that prints is dropped.
     */
    public void checkUnPrintCook() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Job> it = unPrinted.iterator(); it.hasNext(); ) {
                    try {
                        send(it.next());
                        it.remove();
                    } catch (Exception e) {
                        MyLog.iPrint("reprint failed: " + e);
                    }
                }
            }
        });
    }

    /**
     * ESC/POS bytes of the ticket: per copy, ESC @, each item as a GBK line in its size, ESC d
     * feedLines, GS V 1 (cut). fontSize is a magnification, "1" normal and "2" double width and
     * height (up to 8); anything else prints normal.
     */
    private static byte[] ticket(LineUpPrintEntity entity, Device device) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A USB printer saved with an empty copies field has 0 copies: print one.
        for (int c = 0; c < Math.max(1, device.getCopies()); c++) {
            put(out, 0x1B, 0x40);
            for (LineUpPrintItem item : entity.data) {
                int n = 1;
                try {
                    n = Math.min(8, Math.max(1, Integer.parseInt(item.fontSize.trim())));
                } catch (Exception e) {
                    // not a number: normal size
                }
                put(out, 0x1D, 0x21, (n - 1) << 4 | (n - 1));
                byte[] text = item.printMsg.getBytes(Charset.forName("GBK"));
                out.write(text, 0, text.length);
                put(out, 0x0A);
            }
            put(out, 0x1D, 0x21, 0, 0x1B, 0x64, device.getFeedLines(), 0x1D, 0x56, 0x01);
        }
        return out.toByteArray();
    }

    private static void put(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private static void send(Job job) throws IOException {
        if ("USB".equals(job.device.getConnMethod())) {
            sendUsb(job.device, job.data);
            return;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(job.device.getIpaddr(), job.device.getDataport()), 5000);
            OutputStream out = socket.getOutputStream();
            out.write(job.data);
            out.flush();
        }
    }

    private static void sendUsb(Device device, byte[] data) throws IOException {
        UsbManager usbManager = (UsbManager) MyApplication.getInstants().getSystemService(Context.USB_SERVICE);
        // Vendor, product and device name first; else vendor and product only (the printer may
        // come back under a new device path), as MainActivity.requestUSBPrinterPermission does.
        UsbDevice match = null;
        for (UsbDevice usb : usbManager.getDeviceList().values()) {
            if (usb.getVendorId() == Integer.parseInt(device.getVendorId())
                    && usb.getProductId() == Integer.parseInt(device.getProductId())) {
                if (usb.getDeviceName().equals(device.getUsbName())) {
                    match = usb;
                    break;
                }
                if (match == null) {
                    match = usb;
                }
            }
        }
        if (match == null) {
            throw new IOException("USB printer not attached: " + device.getUsbName());
        }
        UsbDeviceConnection connection = usbManager.openDevice(match);
        if (connection == null) {
            throw new IOException("cannot open USB printer " + match.getDeviceName());
        }
        UsbInterface usbInterface = match.getInterface(0);
        UsbEndpoint endpoint = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_OUT) {
                endpoint = e;
            }
        }
        try {
            if (endpoint == null || !connection.claimInterface(usbInterface, true)
                    || connection.bulkTransfer(endpoint, data, data.length, 5000) < 0) {
                throw new IOException("USB transfer to " + match.getDeviceName() + " failed");
            }
        } finally {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

    private static class Job {
        final Device device;
        final byte[] data;

        Job(Device device, byte[] data) {
            this.device = device;
            this.data = data;
        }
    }

    public interface OnPrintListener {
        void onSuccess();

        void onFailed(String msg);
    }
}
