/*
 * Shows menu tabs as rows with an icon and a name, highlighting exactly one row at choosedIndex.
 * The highlighted row gets the bg_color background, white text and a selected icon; the others get
 * a white background and grey text. setClickIndex moves the highlight and redraws. Rows are
 * recycled through a ViewHolder in the view tag, and the layout is chosen by screen size.
 */
package com.welletra.queueup.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.main.entity.MainTab;
import com.welletra.queueup.utils.MainScreenManager;

import java.util.List;

public class MenuTabAdapter extends BaseAdapter {

    private Context context;
    private List<MainTab> mData;

    public MenuTabAdapter(Context context, List<MainTab> mData) {
        this.context = context;
        this.mData = mData;
    }

    public List<MainTab> getData() {
        return mData;
    }
    /**
     * Replaces the list reference only; call notifyDataSetChanged to redraw.
     */
    public void setData(List<MainTab> mData) {
        this.mData = mData;
    }
    @Override
    public int getCount() {
        // A null list shows no tabs.
        return mData == null ? 0 : mData.size() ;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public RelativeLayout rl_bg;
        public ImageView iv_item_food_tab;
        public TextView tv_item_food_tab;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            if (MainScreenManager.getInstance().isMinScreen()){
                view = View.inflate(context, R.layout.lv_item_menu_tab_mini, null);
            }else{
                view = View.inflate(context, R.layout.lv_item_menu_tab, null);
            }
            viewHolder.rl_bg = view.findViewById(R.id.rl_bg);
            viewHolder.iv_item_food_tab = view.findViewById(R.id.iv_item_food_tab);
            viewHolder.tv_item_food_tab = view.findViewById(R.id.tv_item_food_tab);
            view.setTag(viewHolder);
        }

        MainTab mainTab = mData.get(i);

        // Both branches set background, text colour and icon state, so a recycled row never keeps
        // an old highlight. For example, after setClickIndex(2) only the third row is highlighted.
        if (choosedIndex==i){
            viewHolder.rl_bg.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
            viewHolder.tv_item_food_tab.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.iv_item_food_tab.setSelected(true);
        }else{
            viewHolder.rl_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_item_food_tab.setTextColor(context.getResources().getColor(R.color.main_6e6e6e));
            viewHolder.iv_item_food_tab.setSelected(false);
        }
        viewHolder.tv_item_food_tab.setText(mainTab.name);
        // icon is a drawable resource id.
        viewHolder.iv_item_food_tab.setImageResource(mainTab.icon);
        return view;
    }

    /**
     * Starts at 0, so the first tab is highlighted. The index is not checked against the list
     * size, and an out-of-range value leaves every row plain.
     */
    private int choosedIndex = 0;

    public void setClickIndex(int index){
        this.choosedIndex = index;
        // Redraws all visible rows, so the old highlight is cleared as the new one is applied.
        notifyDataSetChanged();
    }
}
