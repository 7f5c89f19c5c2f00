/*
 * Binds each CallNumList entry to a list row showing its category, its current number, its waiting
 * count, and call, next and void buttons. All three buttons forward the row's item to one
 * OnCallClickListener; clicks do nothing until one is set. The item's status string decides the
 * number text and whether the buttons are enabled. Rows are recycled, with their child views
 * cached in a ViewHolder stored as the view tag. The layout is chosen by screen size.
 */
package com.welletra.queueup.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.module.main.entity.CallNumList;
import com.welletra.queueup.utils.MainScreenManager;

import java.util.List;

public class CallListAdapter extends BaseAdapter {

    private Context context;
    private List<CallNumList> mData;

    public CallListAdapter(Context context, List<CallNumList> mData) {
        this.context = context;
        this.mData = mData;
    }

    public List<CallNumList> getData() {
        return mData;
    }
    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void setData(List<CallNumList> mData) {
        this.mData = mData;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView or getItem for an
        // entry.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public class ViewHolder {
        public TextView tv_category_name;
        public TextView tv_num;
        public TextView tv_wait_num;
        public Button btn_call;
        public Button btn_next;
        public Button btn_void;
    }

    /**
     * Read when a button is clicked, not when the row is bound, so a listener set after rows are
     * shown still receives clicks.
     */
    private OnCallClickListener mCallClick;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A recycled view always carries a holder, because every newly inflated row gets one set
        // as its tag below; both layouts must provide the same view ids.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            if (MainScreenManager.getInstance().isMinScreen()){
                view = View.inflate(context, R.layout.lv_item_call_list_mini, null);
            }else{
                view = View.inflate(context, R.layout.lv_item_call_list, null);
            }
            viewHolder.tv_category_name = view.findViewById(R.id.tv_category_name);
            viewHolder.tv_num = view.findViewById(R.id.tv_num);
            viewHolder.tv_wait_num = view.findViewById(R.id.tv_wait_num);
            viewHolder.btn_call = view.findViewById(R.id.btn_call);
            viewHolder.btn_next = view.findViewById(R.id.btn_next);
            viewHolder.btn_void = view.findViewById(R.id.btn_void);
            view.setTag(viewHolder);
        }

        // The click handlers below capture this item and are replaced on every bind, so a recycled
        // row reports its current item rather than the one it showed before.
        CallNumList callNum = mData.get(i);

        viewHolder.tv_category_name.setText(callNum.categoryName);
        viewHolder.tv_wait_num.setText(context.getString(R.string.waiting_counts_colon)+callNum.lineUpNum);
        viewHolder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallClick!=null)
                    mCallClick.onCallClick(callNum);
            }
        });
        viewHolder.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallClick!=null)
                    mCallClick.onNextClick(callNum);
            }
        });
        viewHolder.btn_void.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallClick!=null)
                    mCallClick.onVoidClick(callNum);
            }
        });
        // Status "1" shows the calling number with all buttons enabled, "2" shows it with all
        // disabled, and "3" shows the not-available text with all disabled. Any other value
        // changes neither text nor enabled state, so a recycled row keeps what its previous item
        // set; for example, a row last bound with "2" stays disabled. A null status throws
        // NullPointerException.
        switch (callNum.status){
            case "1":
                viewHolder.tv_num.setText(context.getString(R.string.ready_for_meal_colon)+callNum.callingNum);
                viewHolder.btn_call.setEnabled(true);
                viewHolder.btn_next.setEnabled(true);
                viewHolder.btn_void.setEnabled(true);
                break;
            case "2":
                viewHolder.tv_num.setText(context.getString(R.string.ready_for_meal_colon)+callNum.callingNum);
                viewHolder.btn_call.setEnabled(false);
                viewHolder.btn_next.setEnabled(false);
                viewHolder.btn_void.setEnabled(false);
                break;
            case "3":
                viewHolder.tv_num.setText(R.string.not_available_no_for_call);
                viewHolder.btn_call.setEnabled(false);
                viewHolder.btn_next.setEnabled(false);
                viewHolder.btn_void.setEnabled(false);
                break;
            default:
                break;
        }
        return view;
    }

    public void setOnCallClickListener(OnCallClickListener callClick){
        this.mCallClick = callClick;
    }

    /**
     * One callback per button, each given the item of the row that was clicked.
     */
    public interface OnCallClickListener{
        void onCallClick(CallNumList callNum);
        void onNextClick(CallNumList callNum);
        void onVoidClick(CallNumList callNum);
    }
}
