/*
 * Backs a grid of table tiles, one per TableListItem. tableStatus picks each tile's background,
 * its text colours and which views show, the table number's measured length picks its text size,
 * and a timer text shows whole minutes since openTime. Rows reuse a ViewHolder kept as the view's
 * tag, and the small-screen flag picks both the layout and the smaller set of text sizes.
 */
package com.welletra.queueup.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.main.entity.TableListItem;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TableGvAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list as passed, not a copy; setData swaps it without notifying.
     */
    private List<TableListItem> mData;

    public TableGvAdapter(Context context, List<TableListItem> data) {
        super();
        this.context = context;
        this.mData = data;
    }

    public List<TableListItem> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int positon) {
        return mData.get(positon);
    }

    @Override
    public long getItemId(int position) {
        // Every tile reports id 0; tiles are told apart by position only.
        return 0;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify before the new list appears.
     */
    public void setData(List<TableListItem> list) {
        mData = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view brings its holder as its tag, and the layout size chosen when it was
        // inflated stays with that view.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            if (MainScreenManager.getInstance().isMinScreen()) {
                convertView = View.inflate(context, R.layout.item_gv_table_mini, null);
            } else {
                convertView = View.inflate(context, R.layout.item_gv_table, null);
            }
            holder.rl_table_bg = convertView.findViewById(R.id.rl_table_bg);
            holder.tv_item_msg = convertView.findViewById(R.id.tv_item_msg);
            holder.tv_item_name = convertView.findViewById(R.id.tv_item_name);
            holder.tv_people_num = convertView.findViewById(R.id.tv_people_num);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_free = convertView.findViewById(R.id.tv_free);
            holder.ll_no_free = convertView.findViewById(R.id.ll_no_free);
            convertView.setTag(holder);
        }
        TableListItem dataitem = mData.get(position);
        //台位状态（ 1空闲，2待结账,3已结账,4 开台）
        if ("1".equals(dataitem.tableStatus)) {
            // Status "1" gets a blue name and shows only the free label, hiding the people count
            // and the not-free block. Every branch sets all three visibilities because tiles are
            // recycled.
            holder.tv_item_name.setTextColor(context.getResources().getColor(R.color.main_1a96e7));
            holder.rl_table_bg.setBackgroundResource(R.drawable.bg_shape_table_free);
            holder.tv_free.setVisibility(View.VISIBLE);
            holder.ll_no_free.setVisibility(View.GONE);
            holder.tv_people_num.setVisibility(View.GONE);
        } else if ("2".equals(dataitem.tableStatus)) {
            // Status "2" and status "3" both show the people count and the not-free block, and
            // differ only in background and message colour.
            holder.tv_item_name.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl_table_bg.setBackgroundResource(R.drawable.bg_shape_table_unpay);
            holder.tv_free.setVisibility(View.GONE);
            holder.ll_no_free.setVisibility(View.VISIBLE);
            holder.tv_people_num.setVisibility(View.VISIBLE);
            holder.tv_item_msg.setTextColor(context.getResources().getColor(R.color.main_1fa01c));
        } else if ("3".equals(dataitem.tableStatus)) {
            holder.tv_item_name.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl_table_bg.setBackgroundResource(R.drawable.bg_shape_table_pay);
            holder.tv_free.setVisibility(View.GONE);
            holder.ll_no_free.setVisibility(View.VISIBLE);
            holder.tv_people_num.setVisibility(View.VISIBLE);
            holder.tv_item_msg.setTextColor(context.getResources().getColor(R.color.main_6C9DEC));
        } else {
            // Any other status, including "4" and null, gets the open-table style.
            holder.tv_item_name.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl_table_bg.setBackgroundResource(R.drawable.bg_shape_table_open);
            holder.tv_free.setVisibility(View.GONE);
            holder.ll_no_free.setVisibility(View.VISIBLE);
            holder.tv_people_num.setVisibility(View.VISIBLE);
            holder.tv_item_msg.setTextColor(context.getResources().getColor(R.color.main_FF8E49));
        }

        // Text sizes from smallest to largest, for long, medium and short table numbers: 9, 12 and
        // 14 on the small screen, and 12, 14 and 16 on others.
        int widthSize[] = new int[3];
        if (MainScreenManager.getInstance().isMinScreen()) {
            widthSize[0] = 9;
            widthSize[1] = 12;
            widthSize[2] = 14;
        } else {
            widthSize[0] = 12;
            widthSize[1] = 14;
            widthSize[2] = 16;
        }
        // Longer table numbers get smaller text, as measured by StringUtil.getTextLength. For
        // example, length 7 on a normal screen gives size 14. A length of 4 or less gets the
        // layout's 20.
        int length = StringUtil.getTextLength(dataitem.tableNum);
        if (length > 8) {
            holder.tv_item_name.setTextSize(widthSize[0]);
        } else if (length > 6) {
            holder.tv_item_name.setTextSize(widthSize[1]);
        } else if (length > 4) {
            holder.tv_item_name.setTextSize(widthSize[2]);
        } else {
            holder.tv_item_name.setTextSize(20);
        }
        holder.tv_item_name.setText(dataitem.tableNum);
        holder.tv_item_msg.setText(dataitem.tableStatusDesc);
        // People count followed by the persons string, e.g. consumersNum 4 gives "4" and then that
        // text.
        holder.tv_people_num.setText(dataitem.consumersNum + StringUtil.getString(R.string.persons));
        // The timer colours are set on every bind, whatever the status.
        holder.tv_time.setBackgroundColor(context.getResources().getColor(R.color.main_80black));
        holder.tv_time.setTextColor(context.getResources().getColor(R.color.white));
        // A null or unparseable openTime is swallowed, and tv_time is left empty.
        try {
            // openTime must match yyyy-MM-dd HH:mm:ss, and it is read in the device's default time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dataitem.openTime);
            long time = date.getTime();
            long nowTime = System.currentTimeMillis();

            // Whole minutes since opening, truncated: 150000 ms gives 2. An openTime in the future
            // gives a negative count.
            long openMinutes = (nowTime - time) / 1000 / 60;
            holder.tv_time.setText(openMinutes + StringUtil.getString(R.string.minutes));
        } catch (Exception e) {
            holder.tv_time.setText("");
        }

        return convertView;
    }

    /**
     * Child views of one tile, looked up once when it is inflated.
     */
    public class ViewHolder {
        public RelativeLayout rl_table_bg;
        public TextView tv_item_msg;
        public TextView tv_item_name;
        public TextView tv_people_num;
        public TextView tv_time;
        public TextView tv_free;
        public LinearLayout ll_no_free;
    }
}
