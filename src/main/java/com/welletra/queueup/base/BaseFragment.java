/*
 * Gives fragments the same loading and permission helpers as BaseActivity. When the host is a
 * BaseActivity, loading calls pass to its dialog. Otherwise the fragment builds its own dialog the
 * first time it is needed and dismisses it in onDestroy. Permission requests go through the
 * fragment's own requestPermissions, so results arrive in its onRequestPermissionsResult under
 * request code 1.
 */
package com.welletra.queueup.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.trello.rxlifecycle4.components.support.RxFragment;
import com.welletra.queueup.view.LoadingDialog;

public abstract class BaseFragment extends RxFragment {
    public final int PERMISSION_REQUEST_CODE = 1;
    public int PaperSupport = 0;
    private BaseFragment.OnPermissionListener mPermissionListener;
    /**
     * Used only when the host is not a BaseActivity, and stays null until first needed.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Returns null when the fragment is detached, since there is then no activity to build a
     * dialog for.
     */
    public LoadingDialog getLoadingDialog() {
        if (this.getActivity() instanceof BaseActivity) {
            return ((BaseActivity) this.getActivity()).getLoadingDialog();
        } else {
            if (this.getActivity() != null) {
                if (this.mLoadingDialog == null) {
                    this.mLoadingDialog = (new LoadingDialog(this.getActivity())).builder();
                }

                return this.mLoadingDialog;
            } else {
                return null;
            }
        }
    }

    public void showLoading(boolean cancelable) {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity) this.getActivity()).showLoading(cancelable);
        } else {
            // Unlike BaseActivity.showLoading, this path calls show even if the dialog is already
            // showing.
            if (this.getActivity() != null) {
                if (this.mLoadingDialog == null) {
                    this.mLoadingDialog = (new LoadingDialog(this.getActivity())).builder();
                }

                this.mLoadingDialog.setCancelable(cancelable);
                this.mLoadingDialog.setCanceledOnTouchOutside(cancelable);
                this.mLoadingDialog.show();
            }

        }
    }

    public void showLoading() {
        this.showLoading(true);
    }

    public void hideLoading() {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity) this.getActivity()).hideLoading();
        } else if (this.getActivity() != null && (!this.getActivity().isFinishing() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !this.getActivity().isDestroyed())) {
            if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
                this.mLoadingDialog.dismiss();
            }

        }
    }

    /**
     * Checks only the first permission. If it is granted, success runs without looking at the
     * others; otherwise the whole array is requested.
     */
    public void requestPermission(String[] mPermissions, BaseFragment.OnPermissionListener onPermissionListener) {
        this.mPermissionListener = onPermissionListener;
        if (ContextCompat.checkSelfPermission(this.getActivity(), mPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), mPermissions[0])) {
                this.requestPermissions(mPermissions, PERMISSION_REQUEST_CODE);
            } else {
                this.requestPermissions(mPermissions, PERMISSION_REQUEST_CODE);
            }
            return;
        }
        this.mPermissionListener.success();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Calls success once for each granted permission, so two granted permissions give two
            // calls. Each denied permission shows a toast naming it.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (this.mPermissionListener != null) {
                        this.mPermissionListener.success();
                    }
                } else {
                    Toast.makeText(this.getActivity(), this.getString(2131755311) + permissions[i] + this.getString(2131755312), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Dismisses the fragment's own dialog only; a host BaseActivity dismisses its dialog itself.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
            this.mLoadingDialog.dismiss();
            this.mLoadingDialog = null;
        }

    }

    public interface OnPermissionListener {
        void success();
    }
}
