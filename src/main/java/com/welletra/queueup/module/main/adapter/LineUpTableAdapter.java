/*
 * Lists queue table categories. Each row shows the category name joined with its extension text,
 * the waiting count, and a get-number button that passes the row's item to one
 * OnGetNumClickListener. Rows are recycled through a ViewHolder kept in the view tag, and the
 * layout is chosen by screen size.
 */
package com.welletra.queueup.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.main.entity.LineTableCategoryItem;
import com.welletra.queueup.utils.MainScreenManager;

import java.util.List;

public class LineUpTableAdapter extends BaseAdapter {

    private Context context;
    private List<LineTableCategoryItem> mData;

    public LineUpTableAdapter(Context context, List<LineTableCategoryItem> mData) {
        this.context = context;
        this.mData = mData;
    }

    public List<LineTableCategoryItem> getData() {
        return mData;
    }
    /**
     * Only replaces the list reference; notifyDataSetChanged is still needed for the rows to
     * update.
     */
    public void setData(List<LineTableCategoryItem> mData) {
        this.mData = mData;
    }
    @Override
    public int getCount() {
        // A null list shows no rows rather than failing.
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

    public class ViewHolder {
        public Button btn_get_num;
        public TextView tv_item_name;
        public TextView tv_wait_num;
    }

    /**
     * Looked up at click time, so rows drawn before the listener was set still report clicks.
     */
    private OnGetNumClickListener mListener;
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view != null) {
            // Works only because each freshly inflated row gets its holder set as tag below.
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            if (MainScreenManager.getInstance().isMinScreen()){
                view = View.inflate(context, R.layout.lv_item_line_up_table_type_mini, null);
            }else{
                view = View.inflate(context, R.layout.lv_item_line_up_table_type, null);
            }
            viewHolder.tv_item_name = view.findViewById(R.id.tv_item_name);
            viewHolder.tv_wait_num = view.findViewById(R.id.tv_wait_num);
            viewHolder.btn_get_num = view.findViewById(R.id.btn_get_num);
            view.setTag(viewHolder);
        }
        LineTableCategoryItem lineTableCategoryItem = mData.get(i);

        // The two strings are joined with no separator, and a null part appears as the text
        // "null".
        viewHolder.tv_item_name.setText(lineTableCategoryItem.categoryName+ lineTableCategoryItem.categoryExt);
        viewHolder.tv_wait_num.setText(context.getString(R.string.waiting_counts_colon)+lineTableCategoryItem.lineUpNum);
        // The handler is replaced on every bind, so a recycled row reports the item it now shows.
        viewHolder.btn_get_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null)
                    mListener.onClick(lineTableCategoryItem);
            }
        });
        return view;
    }

    public void setOnGetNumClickListener(OnGetNumClickListener listener){
        this.mListener = listener;
    }

    public interface OnGetNumClickListener{
        void onClick(LineTableCategoryItem item);
    }
}
