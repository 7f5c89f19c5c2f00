/*
 * Builds a progress spinner in a dialog centred on screen and sized to its content, passing the
 * view and window settings to the base class's shared dialog setup.
 */
package com.welletra.queueup.view;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.welletra.queueup.R;

/**
 * A spinner shown while a request runs. Showing, hiding and the cancel flags come from
 * GeneralDialogViewModel.
 */
public class LoadingDialog extends GeneralDialogViewModel<LoadingDialog> {

    public LoadingDialog(Context context) {
        super(context, "LoadingDialog", R.style.SingleDialogStyle);
    }

    /**
     * Left empty: builder creates the content view in code instead of inflating a layout.
     */
    @Override
    protected void setLayout() {

    }

    /**
     * Left empty because builder sets the size through the window's layout params.
     */
    @Override
    protected void initHeightAndWidth() {

    }

    @Override
    public LoadingDialog builder() {
        mContentView = new ProgressBar(mContext);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // WRAP_CONTENT in both directions shrinks the window to the spinner's own size.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        initDialog(this, true, false, lp);
        return this;
    }
}
