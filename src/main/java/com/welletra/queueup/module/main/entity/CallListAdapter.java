/*
 * Binds a list of CallNumList categories to ListView rows, each showing the category name, the
 * current number, the waiting count and a next button. getView reuses row views through a
 * ViewHolder stored as the view's tag. Each row's button passes that row's own item to the
 * listener registered with setOnNextClickListener. The item's status decides what the number line
 * shows and whether the button is enabled.
 */
package com.welletra.queueup.module.main.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welletra.queueup.R;

import java.util.List;

public class CallListAdapter extends BaseAdapter {

    private Context context;//上下文,用于内部取得系统服务
    private List<CallNumList> mData;//数据
    /**
     * Receives the row's item when its next button is tapped; it may stay null, and then taps do
     * nothing.
     */
    private OnNextClickListener mNextClick;
    private OnCallClickListener mCallClick;

    public CallListAdapter(Context context, List<CallNumList> data) {
        this.context = context;
        this.mData = data;
    }

    public List<CallNumList> getData() {
        return mData;
    }

    /**
     * Only swaps the list reference; the ListView shows the new rows once notifyDataSetChanged is
     * called.
     */
    public void setData(List<CallNumList> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // 总共有几项
        int count = 0;
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        if (mData == null) {
            count = 0;
        } else {
            count = mData.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        //返回每项
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        //每项的id
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //滚轮加载
        ViewHolder vHolder = null;
        // A recycled view already carries its holder as its tag, set when it was first inflated
        // below.
        if (convertView != null) {
            /**
             * 提高加载性能,减少每一次新建view, 通过view中持有的tag找到holder
             */
            vHolder = (ViewHolder) convertView.getTag();

        } else {
            /**
             * 新建一个view对象, 并且赋值其中的控件resid,然后完成后续的持有者操作
             */
            vHolder = new ViewHolder();
            //加载自定义的资源文件,生成View对象
            convertView = View.inflate(context, R.layout.lv_item_call_list, null);
            //查找布局中的控件
            vHolder.tv_category_name = convertView.findViewById(R.id.tv_category_name);
            vHolder.tv_num = convertView.findViewById(R.id.tv_num);
            vHolder.tv_wait_num = convertView.findViewById(R.id.tv_wait_num);
            vHolder.btn_next = convertView.findViewById(R.id.btn_next);
            //设置标记
            convertView.setTag(vHolder);
        }

        //2.从集合中取得数据,完成界面的赋值过程
        final CallNumList item = mData.get(position);
        vHolder.tv_category_name.setText(item.categoryName);
        vHolder.tv_wait_num.setText(context.getString(R.string.waiting_counts_colon) + item.lineUpNum);
        // A new listener is set on every bind, so a recycled button always reports the item at its
        // current position, not the one it showed before.
        vHolder.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextClick != null) {
                    mNextClick.onClick(item);
                }
            }
        });
        // Status 1 shows the calling number and enables the button. Status 2 shows the number and
        // disables it. Status 3 shows the not-available text and disables it. Any other value
        // leaves the number line and button as the recycled view had them.
        switch (item.status) {
            case "1":
                vHolder.tv_num.setText(context.getString(R.string.ready_for_meal_colon) + item.callingNum);
                vHolder.btn_next.setEnabled(true);
                break;
            case "2":
                vHolder.tv_num.setText(context.getString(R.string.ready_for_meal_colon) + item.callingNum);
                vHolder.btn_next.setEnabled(false);
                break;
            case "3":
                vHolder.tv_num.setText(R.string.not_available_no_for_call);
                vHolder.btn_next.setEnabled(false);
                break;
        }
        return convertView;
    }

    public class ViewHolder {//自定义的持有者对象,完成对控件的整体持有
        public TextView tv_category_name;
        public TextView tv_num;
        public TextView tv_wait_num;
        public Button btn_next;
    }

    public void setOnNextClickListener(OnNextClickListener mNextClick) {
        this.mNextClick = mNextClick;
    }

    public void setOnCallClickListener(OnCallClickListener mCallClick) {
        this.mCallClick = mCallClick;
    }

    public interface OnNextClickListener {
        void onClick(CallNumList item);
    }

    public interface OnCallClickListener {
        void onClick(CallNumList item);
    }
}
