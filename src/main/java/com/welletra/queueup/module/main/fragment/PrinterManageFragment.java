/*
 * Lists the stored printer configurations and lets the user add, edit, delete or change the paper
 * type of each one. The list starts from FileUtil.read. Every change is applied to the
 * PrinterAdapter first, because the adapter is the source for what follows. updateXmlFile then
 * rewrites config.xml from the adapter's data on a background thread and asks PrintManager to
 * reload its configuration. updatePaperSupport recomputes a cached PaperSupport code from the
 * printers' paper types. Add and edit both build a fresh Device from the dialog fields, with
 * status port 4000 and USB vendor and product ids looked up by USB name.
 */
package com.welletra.queueup.module.main.fragment;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseFragment;
import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.manager.DialogManager;
import com.welletra.queueup.module.main.adapter.PrinterAdapter;
import com.welletra.queueup.module.main.view.EditPrinterDialog;
import com.welletra.queueup.module.print.Device;
import com.welletra.queueup.module.print.FileUtil;
import com.welletra.queueup.module.print.PrintManager;
import com.welletra.queueup.module.print.Utils;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.MyToast;
import com.welletra.queueup.view.SingleDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class PrinterManageFragment extends BaseFragment {

    private ListView lv_printer;
    private PrinterAdapter adapter;
    /**
     * Holds the application instance, taken again on each save for the USB lookup.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (MainScreenManager.getInstance().isMinScreen()) {
            view = inflater.inflate(R.layout.activity_printer_mini, null);
        }else {
            view = inflater.inflate(R.layout.activity_printer, null);
        }
        // Clears "more_page_exist", which MoreFragment checks before popping its child back stack
        // on a MORE back event.
        CacheUtils.cacheBooleanData("more_page_exist",false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {

        lv_printer = view.findViewById(R.id.lv_printer);

        Button btn_add = view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加打印机
                EditPrinterDialog dialog = new EditPrinterDialog(getActivity());
                dialog.builder().setOnBtnClick(new EditPrinterDialog.OnBtnClickListener() {
                    @Override
                    public void onSave(String ip, String port, String type, int paperType, String connMethod,
                                       String usbName, String copies, String feedLines) {
                        mContext = MyApplication.getInstants();

                        UsbDevice usbDevice = Utils.getUsbDeviceFromName(mContext,usbName);
                        // When no USB device matches usbName, both ids stay 0 and are stored as
                        // the string "0".
                        int vendorId = 0, productId = 0;
                        if(usbDevice != null) {
                            vendorId = usbDevice.getVendorId();
                            productId = usbDevice.getProductId();
                        }

                        Device dev = new Device();
                        dev.setStatusport(4000);
                        dev.setIpaddr(ip);
                        // Integer.parseInt throws NumberFormatException on empty or non-numeric
                        // port, copies or feedLines text, and nothing here catches it, so the
                        // dialog must supply digits.
                        dev.setDataport(Integer.parseInt(port));
                        dev.setType(type);
                        dev.setPapertype(paperType);
                        dev.setConnMethod(connMethod);
                        dev.setUsbName(usbName);
                        dev.setVendorId(""+vendorId);
                        dev.setProductId(""+productId);
                        dev.setCopies(Integer.parseInt(copies));
                        dev.setFeedLines(Integer.parseInt(feedLines));

                        // The adapter is updated before updateXmlFile because the write reads
                        // adapter.getData().
                        adapter.addItem(dev);
                        PrinterManageFragment.this.updateXmlFile();
                        PrinterManageFragment.this.updatePaperSupport();
                    }
                }).show();
            }
        });
    }

    private void initData() {
        // The printers last saved become the adapter's starting list.
        List<Device> data = FileUtil.read(getActivity());
        adapter = new PrinterAdapter(getActivity(), data);
        lv_printer.setAdapter(adapter);

        adapter.setOnItemBtnClickListener(new PrinterAdapter.OnItemBtnClickListener() {
            @Override
            public void onEdit(final Device device, final int position) {
                // The dialog is prefilled from the current device, with numbers turned into
                // strings so they round-trip through parseInt on save.
                new EditPrinterDialog(getActivity()).builder()
                        .setIp(device.getIpaddr())
                        .setDataport(device.getDataport() + "")
                        .setType(device.getType())
                        .setPaperType(device.getPapertype())
                        .setConnMethod(device.getConnMethod())
                        .setUsbName(device.getUsbName())
                        .setCopies(device.getCopies()+"")
                        .setFeedLines(device.getFeedLines()+"")
                        .setOnBtnClick(new EditPrinterDialog.OnBtnClickListener() {
                            @Override
                            public void onSave(String ip, String port, String type, int paperType, String connMethod,
                                               String usbName,String copies, String feedLines) {
                                mContext = MyApplication.getInstants();

                                UsbDevice usbDevice = Utils.getUsbDeviceFromName(mContext,usbName);
                                int vendorId = 0, productId = 0;
                                if(usbDevice != null) {
                                    vendorId = usbDevice.getVendorId();
                                    productId = usbDevice.getProductId();
                                }

                                // A new Device replaces the old one, so status port is reset to
                                // 4000 and USB ids are looked up again rather than copied.
                                Device dev = new Device();
                                dev.setStatusport(4000);
                                dev.setIpaddr(ip);
                                dev.setPapertype(paperType);
                                dev.setDataport(Integer.parseInt(port));
                                dev.setType(type);
                                dev.setConnMethod(connMethod);
                                dev.setUsbName(usbName);
                                dev.setVendorId(""+vendorId);
                                dev.setProductId(""+productId);
                                dev.setCopies(Integer.parseInt(copies));
                                dev.setFeedLines(Integer.parseInt(feedLines));

                                adapter.editItem(dev, position);
                                MyLog.iModule("feedLines:" + feedLines);

                                PrinterManageFragment.this.updateXmlFile();
                                PrinterManageFragment.this.updatePaperSupport();
                            }
                        }).show();
            }

            @Override
            public void onDelete(final Device item, final int position) {
                DialogManager.getInstance().showSingleDialog(getActivity(), getString(R.string.dialog_delete_printer),
                        getString(R.string.ignore_1), getString(R.string.ok), new SingleDialog.OnBtnClickListener() {
                            @Override
                            public void onRightClick() {
                                // Deletion only happens after the right-hand ok button is pressed;
                                // the left button leaves the list and file untouched.
                                adapter.deleteItem(item, position);

                                PrinterManageFragment.this.updateXmlFile();
                                PrinterManageFragment.this.updatePaperSupport();
                            }

                            @Override
                            public void onLeftClick() {

                            }
                        });
            }

            @Override
            public void onEditType(int paperType, int position) {
                // paperType and position are not used here. The write and the recount read
                // whatever paper types the adapter already holds.
                PrinterManageFragment.this.updateXmlFile();
                PrinterManageFragment.this.updatePaperSupport();
            }
        });
    }

    /**
     * Cached code: 2 when both paper type 0 and type 1 are present, 1 when only type 1 is present,
     * and 0 otherwise.
     */
    private int PaperSupport = 0;
    private void updatePaperSupport() {

        // With an empty list nothing is recomputed or cached, so deleting the last printer leaves
        // the previous cached value in place.
        if(adapter.getCount() > 0) {
            int SingleType = 0, DoubleType = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                Device printerDev = adapter.getItem(i);
                if (printerDev.getPapertype() == 0) SingleType = 1;
                if (printerDev.getPapertype() == 1) DoubleType = 1;
            }

            // Example: types [0, 1] give 2, [1, 1] give 1, and [0] or [3] give 0.
            if (SingleType == 1 && DoubleType == 1) PaperSupport = 2;
            else if (SingleType == 0 && DoubleType == 1) PaperSupport = 1;
            else PaperSupport = 0;
            CacheUtils.cacheStringData("PaperSupport", String.valueOf(PaperSupport));

            MyLog.iModule("PrintManage PaperSupport:" + String.valueOf(PaperSupport));
        }
    }

    /**
     * Each call starts its own thread and writes the whole list, rather than patching the file.
     */
    private void updateXmlFile() {
        // The write runs on a new thread and reads adapter.getData() there. Callers do not wait:
        // updatePaperSupport runs right after starting it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Device> devices = adapter.getData();
                    XmlSerializer serializer = Xml.newSerializer();
                    // Overwrites welletra/config.xml under external storage. The welletra directory
                    // must already exist, or FileOutputStream throws.
                    String sdcardDir = Environment.getExternalStorageDirectory().toString() + File.separator +"welletra"+ File.separator;
                    File file = new File(sdcardDir + "config.xml");
                    FileOutputStream fos = new FileOutputStream(file);
                    serializer.setOutput(fos, "utf-8");
                    // Starts the XML declaration with UTF-8 encoding and standalone set to true.
                    serializer.startDocument("utf-8", true);
                    //根节点
                    serializer.startTag(null, "devices");

                    //遍历list
                    for (int i = 0; i < devices.size(); i++) {
                        serializer.startTag(null, "device");
                        serializer.startTag(null, "type");
                        serializer.text(devices.get(i).getType());
                        serializer.endTag(null, "type");
                        serializer.startTag(null, "ipaddr");
                        serializer.text(devices.get(i).getIpaddr());
                        serializer.endTag(null, "ipaddr");
                        serializer.startTag(null, "dataport");
                        serializer.text(devices.get(i).getDataport() + "");
                        serializer.endTag(null, "dataport");
                        serializer.startTag(null, "statusport");
                        serializer.text(devices.get(i).getStatusport() + "");
                        serializer.endTag(null, "statusport");
                        serializer.startTag(null, "papertype");
                        MyLog.iModule("XML-- " + i + "--papertype:" + devices.get(i).getPapertype());
                        serializer.text(devices.get(i).getPapertype() + "");
                        serializer.endTag(null, "papertype");
                        serializer.startTag(null, "connmethod");
                        serializer.text(devices.get(i).getConnMethod());
                        serializer.endTag(null, "connmethod");
                        serializer.startTag(null, "usb-name");
                        serializer.text(devices.get(i).getUsbName());
                        serializer.endTag(null, "usb-name");
                        serializer.startTag(null, "vendor-id");
                        serializer.text(devices.get(i).getVendorId());
                        serializer.endTag(null, "vendor-id");
                        serializer.startTag(null, "product-id");
                        serializer.text(devices.get(i).getProductId());
                        serializer.endTag(null, "product-id");
                        serializer.startTag(null, "copies");
                        serializer.text(devices.get(i).getCopies()+"");
                        serializer.endTag(null, "copies");
                        serializer.startTag(null, "feedlines");
                        serializer.text(devices.get(i).getFeedLines()+"");
                        serializer.endTag(null, "feedlines");
                        serializer.endTag(null, "device");
                    }
                    //关闭根节点
                    serializer.endTag(null, "devices");
                    serializer.endDocument();
                    fos.close();
                    //更新打印机信息
                    PrintManager.getInstance().updateConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(R.string.system_error);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag again, so MoreFragment's back handling is not blocked after this page is
        // gone.
        CacheUtils.cacheBooleanData("more_page_exist",false);
    }

}
