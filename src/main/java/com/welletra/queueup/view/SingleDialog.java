/*
 * Builds a centred, wrap-content message dialog with two buttons on top of GeneralDialogViewModel,
 * choosing a compact or normal layout through MainScreenManager. builder() must run first, because
 * it inflates the layout and caches the message view and both buttons that the setters use. setMsg
 * renders the message with a first-line indent, and a button click goes through onClick to the
 * optional listener and then closes the dialog.
 */
package com.welletra.queueup.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.utils.DimensUtil;
import com.welletra.queueup.utils.MainScreenManager;

public class SingleDialog extends GeneralDialogViewModel<SingleDialog> implements View.OnClickListener {

    private TextView tv_dialog_msg;
    private Button btn_left;
    private Button btn_right;
    private OnBtnClickListener mBtnClicklistener;

    public interface OnBtnClickListener {
        void onLeftClick();

        void onRightClick();
    }


    public SingleDialog(Context context) {
        super(context, "SingleDialog", R.style.SingleDialogStyle);
    }

    @Override
    protected void setLayout() {

    }

    @Override
    protected void initHeightAndWidth() {

    }

    @Override
    public SingleDialog builder() {
        if (MainScreenManager.getInstance().isMinScreen()) {
            mContentView = View.inflate(mContext, R.layout.dialog_single_mini, null);
        } else {
            mContentView = View.inflate(mContext, R.layout.dialog_single, null);
        }

        // Only the message and the two buttons are looked up; no setter here changes button
        // visibility.
        tv_dialog_msg = mContentView.findViewById(R.id.tv_dialog_msg);
        btn_left = mContentView.findViewById(R.id.btn_left);
        btn_right = mContentView.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        // true, true means the back key and a touch outside both cancel the dialog, which closes
        // it without calling OnBtnClickListener.
        initDialog(this, true, true, lp);
        return this;
    }

    public SingleDialog setMsg(String msg) {
        // 48 is a dp indent for the first line of each paragraph. For example, "Line A\nLine B"
        // indents both lines by 48dp, while wrapped continuation lines start at the edge.
        setSpanText(mContext, tv_dialog_msg, msg, 48);

        return this;
    }

    public SingleDialog setLeftBtnText(String btnStr) {
        btn_left.setText(btnStr);
        return this;
    }

    public SingleDialog setRightBtnText(String btnStr) {
        btn_right.setText(btnStr);
        return this;
    }


    public SingleDialog setOnBtnClick(OnBtnClickListener btnClicklistener) {
        mBtnClicklistener = btnClicklistener;
        return this;
    }

    /**
     * @param paragraphSize 段落缩进大小, 单位dp
     */
    public void setSpanText(Context context, TextView textView, String text, int paragraphSize) {
        SpannableString spanned = new SpannableString(text);
        // In Standard(first, rest) only the first line of each paragraph gets the converted
        // indent; rest is 0.
        LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(DimensUtil.dp2px(context, paragraphSize), 0);
        // Covering 0 to length applies the margin to every paragraph in the string.
        spanned.setSpan(leadingMarginSpan, 0, spanned.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spanned);
    }

    /**
     * Checks the context before delegating; the base show() also skips a finishing activity or a
     * dialog that is already showing.
     */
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

    /**
     * The callback, if one was set with setOnBtnClick, runs before the dialog is dismissed.
     */
    @Override
    public void onClick(View view) {
        // Only the two button ids are handled, so any other view that used this listener would be
        // ignored.
        switch (view.getId()) {
            case R.id.btn_left:
                if (mBtnClicklistener != null) {
                    mBtnClicklistener.onLeftClick();
                }
                dismiss();
                break;
            case R.id.btn_right:
                if (mBtnClicklistener != null) {
                    mBtnClicklistener.onRightClick();
                }
                dismiss();
                break;
        }
    }
}
