/*
 * Creates and reads the XML settings files in a welletra folder on external storage. The write
 * methods only create a default file when none exists, so saved settings are never overwritten.
 * The read methods share one pull-parser pass that turns each record element into a map from child
 * tag to text, and then copy those maps into objects. A missing or unreadable file is logged and
 * yields no records, so callers get an empty printer list or the default label settings.
 */
package com.welletra.queueup.module.print;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.welletra.queueup.utils.MyLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The printer configuration files under external storage's welletra directory. config.xml has
 * the format PrinterManageFragment.updateXmlFile writes: devices/device with one child element per
 * field (type, ipaddr, dataport, statusport, papertype, connmethod, usb-name, vendor-id,
 * product-id, copies, feedlines).
 */
public class FileUtil {
    /**
     * Put in front of every generated file, so the files declare UTF-8, which matches the charset
     * the parser is given.
     */
    private static final String HEADER = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>";

    /**
     * Creates config.xml with no printers when it is absent.
     */
    public static void write(Context context) {
        writeIfAbsent("config.xml", HEADER + "<devices></devices>");
    }

    public static List<Device> read(Context context) {
        List<Device> devices = new ArrayList<>();
        // Each map is one device element. Every numeric child must be present and an integer;
        // otherwise Integer.parseInt throws out of read, which has no catch of its own.
        for (Map<String, String> m : parse("config.xml", "device")) {
            Device dev = new Device();
            dev.setType(m.get("type"));
            dev.setIpaddr(m.get("ipaddr"));
            dev.setDataport(Integer.parseInt(m.get("dataport")));
            dev.setStatusport(Integer.parseInt(m.get("statusport")));
            dev.setPapertype(Integer.parseInt(m.get("papertype")));
            dev.setConnMethod(m.get("connmethod"));
            dev.setUsbName(m.get("usb-name"));
            dev.setVendorId(m.get("vendor-id"));
            dev.setProductId(m.get("product-id"));
            dev.setCopies(Integer.parseInt(m.get("copies")));
            dev.setFeedLines(Integer.parseInt(m.get("feedlines")));
            devices.add(dev);
        }
        return devices;
    }

    /**
     * Creates label.xml (the label printer settings) with the defaults when it is absent.
     */
    public static void writeLabel(Context context) {
        writeIfAbsent("label.xml", HEADER + "<label><charsperline>" + Label.DEFAULT_CHARS_PER_LINE
                + "</charsperline></label>");
    }

    public static Label readLabel(Context context) {
        Label label = new Label();
        // If several label records exist, the last one wins. A record without charsperline leaves
        // the default of 32.
        for (Map<String, String> m : parse("label.xml", "label")) {
            if (m.get("charsperline") != null) {
                label.charsPerLine = m.get("charsperline");
            }
        }
        return label;
    }

    /**
     * Creates video.xml (the video player settings, video off) when it is absent.
     */
    public static void writeVideo(Context context) {
        writeIfAbsent("video.xml", HEADER + "<video><enabled>false</enabled><dir>welletra/video</dir></video>");
    }

    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), "welletra" + File.separator + name);
    }

    private static void writeIfAbsent(String name, String xml) {
        File file = file(name);
        if (file.exists()) {
            return;
        }
        // Creates the welletra folder on first use. Its result is not checked, so a failure shows
        // up as the FileOutputStream error logged below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes("utf-8"));
        } catch (Exception e) {
            // Write errors are only logged, so the caller cannot tell whether the file was
            // created.
            MyLog.iPrint("write " + file + " failed: " + e);
        }
    }

    /**
     * One map per record element, from child element name to its text.
     */
    private static List<Map<String, String>> parse(String name, String record) {
        List<Map<String, String>> list = new ArrayList<>();
        // A missing file raises FileNotFoundException, which the catch below turns into an empty
        // list.
        try (FileInputStream in = new FileInputStream(file(name))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            Map<String, String> current = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if (record.equals(parser.getName())) {
                    // A record start tag opens a new map, and the child tags that follow go into
                    // it until the next record starts. Tags before the first record, such as the
                    // devices root, are skipped because current is still null. For example,
                    // <device><type>a</type><copies>2</copies></device> gives {type=a, copies=2}.
                    list.add(current = new HashMap<>());
                } else if (current != null) {
                    // nextText needs an element that holds only text; a nested element makes it
                    // throw. The catch then returns the records collected so far, with the last
                    // one possibly incomplete.
                    current.put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            MyLog.iPrint("read " + name + " failed: " + e);
        }
        return list;
    }

    /**
     * Label printer settings.
     */
    public static class Label {
        static final String DEFAULT_CHARS_PER_LINE = "32";
        /**
         * Kept as text and returned unchanged, so any string found in label.xml is passed on as
         * is.
         */
        private String charsPerLine = DEFAULT_CHARS_PER_LINE;

        public String getCharsPerLine() {
            return charsPerLine;
        }
    }
}
