/*
 * Shows a centered, content-sized list dialog with a title, used to pick one entry from an
 * ArrayAdapter. The picked position is passed to an OnItemClickListener and the dialog then closes
 * itself. Call builder() before setTitle or setAdapter, because they use the views it finds.
 */
package com.welletra.queueup.module.main.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.view.GeneralDialogViewModel;

public class CommonChooseDialog extends GeneralDialogViewModel<CommonChooseDialog>{
    private TextView tv_title;
    private ListView lv_list;
    private OnItemClickListener mOnItemClickListener;

    public CommonChooseDialog(Context context) {
        super(context, "CommonChooseDialog", R.style.SingleDialogStyle);
    }

    @Override
    public CommonChooseDialog builder() {
        // Small screens get the mini layout; both must provide tv_title and lv_list.
        if (MainScreenManager.getInstance().isMinScreen()) {
            mContentView = View.inflate(mContext, R.layout.dialog_common_choose_mini, null);
        } else {
            mContentView = View.inflate(mContext, R.layout.dialog_common_choose, null);
        }
        tv_title = mContentView.findViewById(R.id.tv_title);
        lv_list = mContentView.findViewById(R.id.lv_list);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; //宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        initDialog(this, true, true, lp);
        return this;
    }

    public CommonChooseDialog setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public CommonChooseDialog setTitle(int resId) {
        tv_title.setText(resId);
        return this;
    }

    /**
     * The listener field is read only when a row is tapped. So setOnItemClickListener may come
     * before or after this call, but it must be set before the first tap. After passing on the
     * position, the dialog dismisses itself.
     */
    public CommonChooseDialog setAdapter(ArrayAdapter<CharSequence> adapter) {
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnItemClickListener.onItemClick(position);
                dismiss();
            }
        });
        return this;
    }

    public CommonChooseDialog setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    @Override
    public void show() {
        // Showing is skipped when there is no context.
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

    /**
     * Receives the zero-based adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    protected void initHeightAndWidth() {

    }

    @Override
    protected void setLayout() {

    }
}
