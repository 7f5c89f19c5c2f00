/*
 * Holds one printer's settings as plain fields, filled by FileUtil.read from config.xml and read
 * by the print code. connMethod picks the fields that matter: the address and data port for a
 * socket printer, or the USB name and ids for a USB one.
 */
package com.welletra.queueup.module.print;

/**
 * One configured printer, as stored in config.xml. papertype 0 is 80mm paper and 1 is 58mm;
 * connMethod is "WIFI" (socket to ipaddr:dataport) or "USB" (usbName, vendorId, productId).
 */
public class Device {
    private String type;
    private String ipaddr;
    /**
     * TCP port that the ticket bytes are written to when the printer is reached over the network.
     */
    private int dataport;
    /**
     * Parsed from config.xml as an integer like the other numeric fields, so a missing value makes
     * the read fail.
     */
    private int statusport;
    private int papertype;
    private String connMethod;
    /**
     * Device path of the USB printer. It is tried first when matching attached devices, before
     * vendor and product alone.
     */
    private String usbName;
    /**
     * Stored as text and parsed with Integer.parseInt when matching attached USB devices, so a
     * non-numeric value throws during that match.
     */
    private String vendorId;
    private String productId;
    /**
     * A value of 0 is printed as a single copy, because the ticket builder uses at least one.
     */
    private int copies;
    /**
     * Number of lines fed with ESC d before the cut. It is written as one byte, so only values 0
     * to 255 keep their meaning.
     */
    private int feedLines;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public int getDataport() {
        return dataport;
    }

    public void setDataport(int dataport) {
        this.dataport = dataport;
    }

    public int getStatusport() {
        return statusport;
    }

    public void setStatusport(int statusport) {
        this.statusport = statusport;
    }

    public int getPapertype() {
        return papertype;
    }

    public void setPapertype(int papertype) {
        this.papertype = papertype;
    }

    public String getConnMethod() {
        return connMethod;
    }

    public void setConnMethod(String connMethod) {
        this.connMethod = connMethod;
    }

    public String getUsbName() {
        return usbName;
    }

    public void setUsbName(String usbName) {
        this.usbName = usbName;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getFeedLines() {
        return feedLines;
    }

    public void setFeedLines(int feedLines) {
        this.feedLines = feedLines;
    }
}
