/*
 * Fills a grid of menu entries, each showing a picture resource and a name. Rows are recycled with
 * a ViewHolder kept in the view tag, and the layout depends on screen size. Clicks are not handled
 * here.
 */
package com.welletra.queueup.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.main.entity.TableDetailMenuEntity;
import com.welletra.queueup.utils.MainScreenManager;

import java.util.List;

public class MoreMenuAdapter extends BaseAdapter {

    private Context context;
    private List<TableDetailMenuEntity> mData;

    public MoreMenuAdapter(Context context, List<TableDetailMenuEntity> mData) {
        this.context = context;
        this.mData = mData;
    }

    public List<TableDetailMenuEntity> getData() {
        return mData;
    }
    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Changes only the reference; the grid redraws after notifyDataSetChanged.
     */
    public void setData(List<TableDetailMenuEntity> mData) {
        this.mData = mData;
    }

    public class ViewHolder {
        public ImageView iv_item_pic;
        public TextView tv_item_name;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Recycled cells reuse the holder set when they were first inflated.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            if (MainScreenManager.getInstance().isMinScreen()){
                view = View.inflate(context, R.layout.item_gv_more_menu_mini, null);
            }else{
                view = View.inflate(context, R.layout.item_gv_more_menu, null);
            }
            viewHolder.iv_item_pic = view.findViewById(R.id.iv_item_pic);
            viewHolder.tv_item_name = view.findViewById(R.id.tv_item_name);
            view.setTag(viewHolder);
        }

        TableDetailMenuEntity menu = mData.get(i);
        // pic must be a drawable resource id.
        viewHolder.iv_item_pic.setImageResource(menu.pic);
        viewHolder.tv_item_name.setText(menu.name);
        return view;
    }
}
