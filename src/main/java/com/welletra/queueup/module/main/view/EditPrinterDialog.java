/*
 * Edits one printer's settings: network address, data port, a printer type picked from a string
 * array, copies, feed lines, paper width, and either an ethernet or a USB connection with a device
 * name. Callers run builder(), then the setters to fill in the current values, then show(). On
 * save the inputs are checked, filled with defaults where allowed and passed as strings to
 * OnBtnClickListener.onSave before the dialog closes. The type field opens a CommonChooseDialog
 * and the choose button opens a UsbDeviceDialog, and each writes its pick back into this dialog's
 * views.
 */
package com.welletra.queueup.module.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.print.Utils;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.MyToast;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.view.GeneralDialogViewModel;
import com.zhy.autolayout.AutoLinearLayout;

public class EditPrinterDialog extends GeneralDialogViewModel<EditPrinterDialog> implements View.OnClickListener{

    private Button btn_choose, btn_save;
    private EditText et_ip, et_dataport, et_copies, et_feed_lines;
    private TextView tv_type, tv_usb_name;
    private RadioButton rb_printer80, rb_printer58, rb_usb_printer, rb_ethernet_printer;
    private AutoLinearLayout ll_usb_printer, ll_ethernet_printer;
    private OnBtnClickListener mBtnClickListener;
    /**
     * Last values given by the setters; the save handler overwrites both from the current radio
     * buttons and the USB label.
     */
    private String connMethod, usbName;
    /**
     * 0 checks rb_printer80 and 1 checks rb_printer58; save works this value out again from the
     * radio buttons.
     */
    private int paperType;
    /**
     * Printer type index reported on save, set by setType and the type chooser.
     */
    private int mPosition = 0;
    private ArrayAdapter<CharSequence> vendorAdapter;

    public EditPrinterDialog(Context context) {
        super(context, "EditPrinterDialog", R.style.SingleDialogStyle);
    }

    @Override
    public EditPrinterDialog builder() {
        if (MainScreenManager.getInstance().isMinScreen()) {
            mContentView = View.inflate(mContext, R.layout.dialog_edit_printer_mini, null);
        } else {
            mContentView = View.inflate(mContext, R.layout.dialog_edit_printer, null);
        }
        et_ip = mContentView.findViewById(R.id.et_ip);
        et_dataport = mContentView.findViewById(R.id.et_dataport);
        tv_type = mContentView.findViewById(R.id.tv_type);
        // Type names come from the printer_type_array resource; save keeps the chosen index, not
        // the name.
        vendorAdapter = ArrayAdapter.createFromResource(mContext, R.array.printer_type_array, R.layout.lv_spinner_item);
        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonChooseDialog(mContext)
                        .builder()
                        .setTitle(R.string.choose_printer_type)
                        .setAdapter(vendorAdapter)
                        .setOnItemClickListener(new CommonChooseDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                mPosition = position;
                                tv_type.setText(vendorAdapter.getItem(position));
                            }
                        })
                        .show();
            }
        });
        et_copies = mContentView.findViewById(R.id.et_copies);
        et_feed_lines = mContentView.findViewById(R.id.et_feed_lines);
        rb_printer80 = mContentView.findViewById(R.id.rb_printer80);
        rb_printer58 = mContentView.findViewById(R.id.rb_printer58);
        ll_ethernet_printer = mContentView.findViewById(R.id.ll_ethernet_printer);
        ll_usb_printer = mContentView.findViewById(R.id.ll_usb_printer);
        rb_ethernet_printer = mContentView.findViewById(R.id.rb_ethernet_printer);
        // Switches the ethernet and USB sections so that only one is visible, driven by whether
        // the ethernet button is checked.
        rb_ethernet_printer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_ethernet_printer.setVisibility(View.VISIBLE);
                    ll_usb_printer.setVisibility(View.GONE);
                } else {
                    ll_ethernet_printer.setVisibility(View.GONE);
                    ll_usb_printer.setVisibility(View.VISIBLE);
                }
            }
        });
        rb_usb_printer = mContentView.findViewById(R.id.rb_usb_printer);
        tv_usb_name = mContentView.findViewById(R.id.tv_usb_name);
        btn_choose = mContentView.findViewById(R.id.btn_choose);
        btn_save = mContentView.findViewById(R.id.btn_save);
        ImageView iv_close = mContentView.findViewById(R.id.iv_close);
        btn_choose.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; //宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        initDialog(this, true, true, lp);
        return this;
    }

    public EditPrinterDialog setIp(String ip) {
        et_ip.setText(ip);
        return this;
    }

    public EditPrinterDialog setDataport(String dataport) {
        et_dataport.setText(dataport);
        return this;
    }

    /**
     * The type is an index into the type array. "2" with a three-entry array selects the third
     * name. An index at or past the count is ignored and keeps the previous mPosition. A
     * non-numeric string makes parseInt throw.
     */
    public EditPrinterDialog setType(String type) {
        int position = Integer.parseInt(type);
        if (vendorAdapter.getCount() > position) {
            tv_type.setText(vendorAdapter.getItem(position));
            mPosition = position;
        }
        return this;
    }

    public EditPrinterDialog setCopies(String copies) {
        et_copies.setText(copies);
        return this;
    }

    public EditPrinterDialog setFeedLines(String feedLines) {
        et_feed_lines.setText(feedLines);
        return this;
    }

    /**
     * A value other than 0 or 1 leaves both buttons unchecked, and save then records 0.
     */
    public EditPrinterDialog setPaperType(int paperType) {
        this.paperType = paperType;
        rb_printer80.setChecked(paperType == 0);
        rb_printer58.setChecked(paperType == 1);
        return this;
    }

    /**
     * Compared against CONN_METHOD names, so a value such as BLUETOOTH checks neither button.
     */
    public EditPrinterDialog setConnMethod(String connMethod) {
        this.connMethod = connMethod;
        rb_ethernet_printer.setChecked(connMethod.equals(CONN_METHOD.WIFI.toString()));
        rb_usb_printer.setChecked(connMethod.equals(CONN_METHOD.USB.toString()));
        return this;
    }

    public EditPrinterDialog setUsbName(String usbName) {
        this.usbName = usbName;
        tv_usb_name.setText(usbName);
        return this;
    }

    public EditPrinterDialog setOnBtnClick(OnBtnClickListener listener) {
        mBtnClickListener = listener;
        return this;
    }

    @Override
    public void show() {
        if (mContext != null) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_choose:
                MyLog.iModule("UsbDeviceDialog");
                new UsbDeviceDialog(mContext)
                        .builder()
                        .setOnSelectItem(new UsbDeviceDialog.OnSelectItemListener() {
                            @Override
                            public void onSelectItem(String text) {
                                MyLog.iModule("UsbDeviceDialog Selected" + text);
                                // Only the label changes here; save reads usbName back from it.
                                tv_usb_name.setText(text);
                            }
                        })
                        .show();
                break;
            case R.id.btn_save:
                String mIp = et_ip.getText().toString();
                String mDataport = et_dataport.getText().toString();
                // An empty data port defaults to 9100 before either connection branch uses it.
                if (TextUtils.isEmpty(mDataport)) {
                    mDataport = "9100";
                }
                // Built from an int, so it is never empty.
                String mType = mPosition + "";
                String mCopies = et_copies.getText().toString();
                String mFeedLines = et_feed_lines.getText().toString();
                if (rb_printer58.isChecked()) {
                    paperType = 1;
                } else {
                    paperType = 0;
                }
                usbName = tv_usb_name.getText().toString();
                // With USB checked, save stops when no device matches the name shown.
                if (Utils.getUsbDeviceFromName(mContext, usbName) == null && rb_usb_printer.isChecked()) {
                    MyToast.makeText(R.string.usb_name_is_invalid);
                    return;
                }
                // A USB feed count below 3 only shows a suggestion and saving goes on: "2" shows
                // it, "3" does not.
                if (rb_usb_printer.isChecked() && !TextUtils.isEmpty(mFeedLines) && Long.parseLong(mFeedLines) < 3) {
                    MyToast.makeText(R.string.suggest_usb_printer_feed_lines_more_than);
                }
                // Ethernet needs every text field filled in; the port was already given its
                // default.
                if (rb_ethernet_printer.isChecked()) {
                    connMethod = CONN_METHOD.WIFI.toString();
                    if (!TextUtils.isEmpty(mIp) && !TextUtils.isEmpty(mDataport) && !TextUtils.isEmpty(mType) && !TextUtils.isEmpty(mCopies) && !TextUtils.isEmpty(mFeedLines)) {
                        mBtnClickListener.onSave(mIp, mDataport, mType, paperType, connMethod, usbName, mCopies, mFeedLines);
                        dismiss();
                    } else {
                        MyToast.makeText(R.string.input_not_allow_null);
                    }
                } if (rb_usb_printer.isChecked()) {
                    connMethod = CONN_METHOD.USB.toString();
                    mIp = TextUtils.isEmpty(mIp) ? "127.0.0.1" : mIp;
                    mType = TextUtils.isEmpty(mType) ? "0" : mType;
                    mCopies = TextUtils.isEmpty(mCopies) ? "0" : mCopies;
                    mFeedLines = TextUtils.isEmpty(mFeedLines) ? "0" : mFeedLines;
                    if (TextUtils.isEmpty(usbName) && usbName.equals(R.string.none_usb_device)) {
                        MyToast.makeText(StringUtil.getString(R.string.str_usb_connect) + ":" + StringUtil.getString(R.string.none_usb_device));
                    } else {
                        mBtnClickListener.onSave(mIp, mDataport, mType, paperType, connMethod, usbName, mCopies, mFeedLines);
                        dismiss();
                    }
                }
                break;
        }
    }

    @Override
    protected void initHeightAndWidth() {

    }

    /**
     * Receives every setting as a string except paperType; connMethod is a CONN_METHOD name.
     */
    public interface OnBtnClickListener {
        void onSave(String ip, String dataPort, String type, int paperType, String connMethod, String usbName, String copies, String feedLines);
    }

    /**
     * toString returns the stored name, which setConnMethod compares against and save passes on.
     */
    public enum CONN_METHOD {
        BLUETOOTH("BLUETOOTH"), USB("USB"), WIFI("WIFI"), SERIAL_PORT("SERIAL_PORT");

        private String name;

        CONN_METHOD(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    @Override
    protected void setLayout() {

    }
}
