/*
 * Backs a list of printer settings rows: each row shows one Device from mData with its number,
 * type, address or USB name, and an 80/58 paper-type radio pair. The list held in mData is the one
 * the caller passed in, so editItem, deleteItem and addItem change it in place and then call
 * notifyDataSetChanged to redraw. The edit and delete buttons and the radio group report back
 * through the OnItemBtnClickListener given to setOnItemBtnClickListener. The two radio buttons
 * also write the paper type straight into the Device. MainScreenManager's small-screen flag picks
 * the row layout.
 */
package com.welletra.queueup.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.print.Device;
import com.welletra.queueup.utils.MainScreenManager;

import java.util.List;

public class PrinterAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list passed in, not a copy; every row position indexes into it.
     */
    private List<Device> mData;

    public PrinterAdapter(Context context, List<Device> data) {
        super();
        this.context = context;
        this.mData = data;
    }

    public List<Device> getData() {
        return mData;
    }

    /**
     * Copies each field of bean into the Device already at position instead of putting bean in its
     * place, so any other holder of that Device object sees the new values and bean itself is
     * never stored. The position must be inside the list or get throws.
     */
    public void editItem(Device bean, int position) {
        mData.get(position).setType(bean.getType());
        mData.get(position).setDataport(bean.getDataport());
        mData.get(position).setIpaddr(bean.getIpaddr());
        mData.get(position).setStatusport(bean.getStatusport());
        mData.get(position).setPapertype(bean.getPapertype());
        mData.get(position).setConnMethod(bean.getConnMethod());
        mData.get(position).setUsbName(bean.getUsbName());
        mData.get(position).setVendorId(bean.getVendorId());
        mData.get(position).setProductId(bean.getProductId());
        mData.get(position).setCopies(bean.getCopies());
        mData.get(position).setFeedLines(bean.getFeedLines());

        notifyDataSetChanged();
    }

    /**
     * Removes by position only, so each later row moves up one. Row numbers are drawn from
     * position + 1, so they renumber on the redraw: deleting row 2 of 3 makes the old row 3 show
     * as 2.
     */
    public void deleteItem(Device bean, int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end, so the new printer is drawn last, numbered with the new size().
     */
    public void addItem(Device bean) {
        mData.add(bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Device getItem(int positon) {
        return mData.get(positon);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must notify before the
     * new list is drawn.
     */
    public void setData(List<Device> list) {
        mData = list;
    }

    /**
     * Receiver for edit, delete and paper-type events; it is null until set, and edit and delete
     * clicks do nothing while it is null.
     */
    private OnItemBtnClickListener mlistener;

    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.mlistener = listener;
    }


    /**
     * Callbacks from a row. Position is the row's index in mData when it was bound, and
     * onEditType's papertype is 0 for 80 mm or 1 for 58 mm.
     */
    public interface OnItemBtnClickListener {
        void onEdit(Device bean, int position);
        void onDelete(Device bean, int position);
        void onEditType(int papertype, int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder as its tag; only a fresh view is inflated and
        // has its child views looked up, once.
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // The small or normal layout is fixed when the view is inflated, and a recycled view
            // keeps the layout it was made with.
            if (MainScreenManager.getInstance().isMinScreen()) {
                convertView = View.inflate(context, R.layout.lv_item_printer_mini, null);
            } else {
                convertView = View.inflate(context, R.layout.lv_item_printer, null);
            }
            holder.tv_num = convertView.findViewById(R.id.tv_num);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_ip = convertView.findViewById(R.id.tv_ip);
            holder.tv_dataport = convertView.findViewById(R.id.tv_dataport);
            holder.btn_edit = convertView.findViewById(R.id.btn_edit);
            holder.btn_delete = convertView.findViewById(R.id.btn_delete);

            holder.rb_printer80 = convertView.findViewById(R.id.rb_printer80);
            holder.rb_printer58 = convertView.findViewById(R.id.rb_printer58);
            holder.rdg_printer_group = convertView.findViewById(R.id.rdg_printer_group);
            holder.tv_connect_method = convertView.findViewById(R.id.tv_connect_method);
            holder.tv_usb_name = convertView.findViewById(R.id.tv_usb_name);

            convertView.setTag(holder);
        }
        // Set on every bind, before the radios below, so a recycled row writes to the printer it
        // now shows.
        holder.rb_printer80.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Paper type 0 is the 80 mm printer, matching the radio group's mapping below.
                    mData.get(position).setPapertype(0);
                }
            }
        });
        holder.rb_printer58.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mData.get(position).setPapertype(1);
                }
            }
        });
        final Device dataitem = mData.get(position);

        // Numbering is one-based: position 0 shows the printer-number label followed by 1.
        holder.tv_num.setText(context.getString(R.string.printer_no_colon) + (position + 1));
        holder.tv_type.setText(context.getString(R.string.printer_type_colon) + dataitem.getType());
        holder.tv_ip.setText(context.getString(R.string.ip_address_colon) + dataitem.getIpaddr());
        holder.tv_dataport.setText(context.getString(R.string.port_colon) + dataitem.getDataport());

        // Type 0 checks the 80 mm button and type 1 the 58 mm one; any other value leaves both
        // unchecked.
        holder.rb_printer80.setChecked(mData.get(position).getPapertype() == 0);
        holder.rb_printer58.setChecked(mData.get(position).getPapertype() == 1);

        holder.tv_connect_method.setText(context.getString(R.string.connect_method_colon) + dataitem.getConnMethod());
        holder.tv_usb_name.setText(context.getString(R.string.usb_name_colon) + dataitem.getUsbName());
        // Only the exact, case-sensitive string "USB" switches the row to its USB name; any other
        // method, null included, shows IP and port. Both branches set all three views because a
        // recycled row may still carry the other case's visibility.
        if ("USB".equals(dataitem.getConnMethod())) {
            holder.tv_usb_name.setVisibility(View.VISIBLE);
            holder.tv_ip.setVisibility(View.GONE);
            holder.tv_dataport.setVisibility(View.GONE);
        } else {
            holder.tv_usb_name.setVisibility(View.GONE);
            holder.tv_ip.setVisibility(View.VISIBLE);
            holder.tv_dataport.setVisibility(View.VISIBLE);
        }

        // Edit and delete capture this bind's Device and position, and are replaced on every bind
        // so a recycled row reports the item it now shows.
        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) {
                    mlistener.onEdit(dataitem, position);
                }
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) {
                    mlistener.onDelete(dataitem, position);
                }
            }
        });

        // Passes a paper-type change for this row to the listener, 0 for 80 mm and 1 for 58 mm;
        // any other checked id is ignored.
        holder.rdg_printer_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_printer80:         // 80mm
                        mlistener.onEditType(0, position);
                        break;
                    case R.id.rb_printer58:         // 58mm
                        mlistener.onEditType(1, position);
                        break;

                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and kept as that row's tag.
     */
    public class ViewHolder {
        public TextView tv_num;
        public TextView tv_type;
        public TextView tv_ip;
        public TextView tv_dataport;
        public Button btn_edit, btn_delete;

        public RadioButton rb_printer80,rb_printer58;
        public RadioGroup rdg_printer_group;
        public TextView tv_connect_method,tv_usb_name;
    }
}
