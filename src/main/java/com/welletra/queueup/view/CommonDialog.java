/*
 * Builds a centred, wrap-content message dialog with two buttons on top of GeneralDialogViewModel.
 * builder() picks a compact or normal layout from MainScreenManager, caches the message, the
 * button row, both buttons and the divider, and registers the content as non-cancelable. builder()
 * must run before any setter, because the setters use the views it looks up. The fluent setters
 * return this for chaining, and a click on either button goes through onClick to the optional
 * OnBtnClickListener and then closes the dialog.
 */
package com.welletra.queueup.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.utils.MainScreenManager;

public class CommonDialog extends GeneralDialogViewModel<CommonDialog> implements View.OnClickListener {

    private TextView tv_dialog_msg;
    private LinearLayout ll_btn;
    private Button btn_left;
    private Button btn_right;
    private View vw_line;
    private OnBtnClickListener mBtnClicklistener;

    /**
     * This dialog's buttons invoke only this listener; the base class's IEventClickedCallback is
     * not called from here.
     */
    public interface OnBtnClickListener {
        void onLeftClick();

        void onRightClick();
    }


    public CommonDialog(Context context) {
        super(context, "CommonDialog", R.style.SingleDialogStyle);
    }

    /**
     * Both hooks are empty, so the base class's calls to them do nothing; the window size comes
     * from the WRAP_CONTENT params set in builder().
     */
    @Override
    protected void setLayout() {

    }

    @Override
    protected void initHeightAndWidth() {

    }

    @Override
    public CommonDialog builder() {
        if (MainScreenManager.getInstance().isMinScreen()) {
            mContentView = View.inflate(mContext, R.layout.dialog_single_mini, null);
        } else {
            mContentView = View.inflate(mContext, R.layout.dialog_single, null);
        }

        tv_dialog_msg = mContentView.findViewById(R.id.tv_dialog_msg);
        ll_btn = mContentView.findViewById(R.id.ll_btn);
        btn_left = mContentView.findViewById(R.id.btn_left);
        btn_right = mContentView.findViewById(R.id.btn_right);
        vw_line = mContentView.findViewById(R.id.vw_line);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        // The window attributes are fetched, sized to wrap content and handed to initDialog, which
        // applies them only after setContentView.
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        // false, false means neither the back key nor a touch outside cancels the dialog, so it
        // closes only through a button or a dismiss() call.
        initDialog(this, false, false, lp);
        return this;
    }

    public CommonDialog setMsg(String msg) {
        tv_dialog_msg.setText(msg);
        return this;
    }

    public CommonDialog setLeftBtnText(String btnStr) {
        btn_left.setText(btnStr);
        return this;
    }

    public CommonDialog setRightBtnText(String btnStr) {
        btn_right.setText(btnStr);
        return this;
    }

    /**
     * Hiding either button always hides the divider, and the whole row collapses only when the
     * right button is already GONE; a later VISIBLE restores neither. For example, GONE here with
     * the right button visible hides the left button and the divider but keeps the row.
     */
    public CommonDialog setLeftBtnVisibility(int visibility) {
        btn_left.setVisibility(visibility);
        if (visibility == View.GONE && btn_right.getVisibility() == View.GONE) {
            ll_btn.setVisibility(View.GONE);
        }
        if(visibility == View.GONE){
            vw_line.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Mirror of setLeftBtnVisibility: the row collapses only when both buttons end up GONE, judged
     * from the left button's current visibility.
     */
    public CommonDialog setRightBtnVisibility(int visibility) {
        btn_right.setVisibility(visibility);
        if (visibility == View.GONE && btn_left.getVisibility() == View.GONE) {
            ll_btn.setVisibility(View.GONE);
        }
        if(visibility == View.GONE){
            vw_line.setVisibility(View.GONE);
        }
        return this;
    }

    public CommonDialog setOnBtnClick(OnBtnClickListener btnClicklistener) {
        mBtnClicklistener = btnClicklistener;
        return this;
    }

    /**
     * Checks the context before delegating; the base show() repeats that check and also skips a
     * finishing activity or a dialog that is already showing.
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
