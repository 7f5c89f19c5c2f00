/*
 * Lists the names of the USB devices attached when it is constructed, inside a CommonChooseDialog,
 * and passes the text of the tapped row to a listener. The list is a snapshot taken once, so
 * devices plugged in later show up only in a new instance. builder() attaches the title, the
 * adapter and the click handler, and show() displays the wrapped dialog.
 */
package com.welletra.queueup.module.main.view;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ArrayAdapter;

import com.welletra.queueup.R;

/**
 * Lists the names of the attached USB devices, or none_usb_device when there are none, and
 * reports the tapped name. Shown by the printer dialog's USB chooser.
 */
public class UsbDeviceDialog {

    private CommonChooseDialog mChooseDialog;
    private ArrayAdapter<CharSequence> mAdapter;
    private OnSelectItemListener mOnSelectItemListener;

    public interface OnSelectItemListener {
        void onSelectItem(String text);
    }

    public UsbDeviceDialog(Context context) {
        mChooseDialog = new CommonChooseDialog(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // getDeviceList is keyed by device name, and each row holds a path such as
        // /dev/bus/usb/001/002.
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            mAdapter.add(usbDevice.getDeviceName());
        }
        if (mAdapter.isEmpty()) {
            // With no devices this placeholder is the only row. Tapping it sends its text to the
            // listener just like a device name, so the listener has to tell it apart.
            mAdapter.add(context.getString(R.string.none_usb_device));
        }
    }

    public UsbDeviceDialog builder() {
        mChooseDialog.builder()
                .setTitle(R.string.str_usb_connect)
                .setAdapter(mAdapter)
                .setOnItemClickListener(new CommonChooseDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // setOnSelectItem must have been called before a row is tapped, because
                        // the listener is used here without a null check.
                        mOnSelectItemListener.onSelectItem(mAdapter.getItem(position).toString());
                    }
                });
        return this;
    }

    public UsbDeviceDialog setOnSelectItem(OnSelectItemListener listener) {
        mOnSelectItemListener = listener;
        return this;
    }

    public void show() {
        mChooseDialog.show();
    }
}
