/*
 * Holds an Android Dialog plus the state shared by fluent dialog subclasses, where T is the
 * subclass so that setters can return it for chaining. The constructor creates the Dialog with the
 * given style and reads the default display. A subclass's builder() inflates mContentView and then
 * calls initDialog, which attaches the view, sets the cancel rules, calls initHeightAndWidth and
 * applies window params. show, dismiss and hide guard against a missing dialog, the wrong showing
 * state and a finishing activity, and they swallow exceptions, so a failure only prints a stack
 * trace.
 */
package com.welletra.queueup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public abstract class GeneralDialogViewModel<T extends GeneralDialogViewModel> {
    private static final String TAG = GeneralDialogViewModel.class.getSimpleName();
    /**
     * Set through setEventClickedCallback and kept for subclasses; nothing in this class invokes
     * it.
     */
    protected IEventClickedCallback mClickedCallback;
    protected Dialog mDialog;
    protected Context mContext;
    /**
     * The default display is captured once in the constructor for subclasses that size the window
     * from it.
     */
    protected Display mDisplay;
    //view
    protected View mContentView;
    protected View mViewConfirm;
    protected View mViewCancel;
    //flag
    protected boolean mCancelFlag;
    /**
     * The subclass instance returned by every chained setter. It is assigned only in initDialog,
     * so a setter called before builder() returns null.
     */
    protected T mSubDialogView;
    /**
     * Used only as a log label in show().
     */
    private String mSubDialogName;

    public interface IEventClickedCallback<Result> {
        void onCancelClicked(Result mResultDate);

        void onConfirmClicked(Result mResultDate);
    }

    public T setEventClickedCallback(IEventClickedCallback _clickedCallback) {
        mClickedCallback = _clickedCallback;
        return mSubDialogView;
    }

    protected GeneralDialogViewModel(Context _context, String _dialogName, int style) {
        mContext = _context;
        mSubDialogName = _dialogName;
        mDialog = new Dialog(mContext, style);
        // getSystemService is called on the context directly, so construction needs a non-null
        // context.
        mDisplay = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    protected abstract void initHeightAndWidth();

    protected abstract void setLayout();

    /**
     * _isCancelable controls the back key and _isOut controls touches outside. Without an inflated
     * content view the whole call is skipped and mSubDialogView stays null.
     */
    protected void initDialog(T _subClass, boolean _isCancelable, boolean _isOut, WindowManager.LayoutParams l) {
        if (mContentView != null) {
            mSubDialogView = _subClass;
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(_isCancelable);
            mDialog.setCanceledOnTouchOutside(_isOut);
            initHeightAndWidth();
            // The params are applied after initHeightAndWidth, so params passed here override any
            // window attributes that hook set.
            if (l != null) {
                mDialog.getWindow().setAttributes(l);
            }
        }
    }


    /**
     * mCancelFlag records the value even when there is no dialog, though this class never reads
     * it.
     */
    public T setCancelable(boolean _flag) {
        mCancelFlag = _flag;
        if (mDialog != null) {
            mDialog.setCancelable(_flag);
        }
        return mSubDialogView;
    }

    public T setCanceledOnTouchOutside(boolean _flag) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(_flag);
        }
        return mSubDialogView;
    }

    public T setCanceledOnKeyList(DialogInterface.OnKeyListener _listener) {
        if (mDialog != null) {
            mDialog.setOnKeyListener(_listener);
        }
        return mSubDialogView;
    }

    public abstract T builder();

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }


    /**
     * setLayout runs each time the dialog is about to appear, but not when it is already showing.
     */
    public void show() {
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        setLayout();
        Log.d(TAG, mSubDialogName + " --> show");
        if (mContext != null) {
            try {
                // An Activity context takes precedence over the dialog's owner activity; when
                // neither exists, the dialog is shown without the finishing check.
                Activity mActivity = mDialog.getOwnerActivity();
                if (mContext instanceof Activity) {
                    mActivity = (Activity) mContext;
                }
                if (mActivity != null) {
                    // For a finishing activity or one without a window, the show is skipped
                    // quietly and nothing is logged.
                    if (!mActivity.isFinishing() && mActivity.getWindow() != null) {
                        mDialog.show();
                    }
                } else {
                    mDialog.show();
                }
            } catch (Exception e) {
                // Any exception from showing is printed and swallowed, so callers get no signal
                // that the dialog did not appear.
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "context is null can't show!");
        }


    }


    /**
     * Returns at once if the dialog is not showing. With an Activity context the dismiss is
     * skipped while the activity is finishing, and the inner isShowing check in the other branch
     * repeats the guard above.
     */
    public void dismiss() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }

        if (mContext != null) {
            try {
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        mDialog.dismiss();
                    }
                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "context is null can't dismiss!");
        }
    }

    /**
     * Same guards as dismiss, but hide() keeps the dialog set up so a later show() can reuse it,
     * and it does not fire the dismiss listener.
     */
    public void hide() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }

        if (mContext != null) {
            try {
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        mDialog.hide();
                    }
                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.hide();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "context is null can't hide!");
        }
    }

    /**
     * A null listener is ignored, so this and setOnCancelListener cannot clear a listener that is
     * already set.
     */
    public void setDialogDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        if (mDialog != null && mOnDismissListener != null) {
            mDialog.setOnDismissListener(mOnDismissListener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (mDialog != null && onCancelListener != null) {
            mDialog.setOnCancelListener(onCancelListener);
        }
    }

}
