/*
 * Base activity that wraps every subclass layout inside a shared frame with an action bar, keeps
 * one loading dialog per activity and runs runtime permission requests. onCreate registers the
 * activity with MyApplication and builds the dialog. setContentView must run before any action-bar
 * method, because actionBarView is only found there and stays null until then. A permission
 * request stores one listener, and success() is called on it either at once, when everything is
 * already granted, or later from onRequestPermissionsResult. onDestroy unregisters the activity
 * and dismisses a showing dialog.
 */
package com.welletra.queueup.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.welletra.queueup.R;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.view.ActionBarView;
import com.welletra.queueup.view.CommonDialog;
import com.welletra.queueup.view.LoadingDialog;
import com.zhy.autolayout.AutoLinearLayout;

public class BaseActivity extends RxAppCompatActivity {
    public static final int PERMISSION_REQUEST_CODE = 2011;
    public static final int INSTALL_PACKAGES_REQUEST_CODE = 2012;
    public static final int INSTALL_PACKAGES_RESULT_CODE = 2112;
    public static final int MANAGE_APP_ALL_FILES_ACCESS_REQUEST_CODE = 2013;
    public int PaperSupport = 0;
    private ActionBarView actionBarView;
    private LoadingDialog mLoadingDialog;
    private AutoLinearLayout mContentView;
    /**
     * Holds only the listener from the latest requestPermission call; a second call before the
     * result arrives replaces it.
     */
    private BaseActivity.OnPermissionListener mPermissionListener;

    public BaseActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so the application's activity registry matches
        // the live activities.
        MyApplication.getInstants().addActivity(this);
        // The action bar view from activity_base takes the title's place. Must run before
        // setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is built here, before any setContentView call, so the show and hide helpers
        // can use it from the start.
        this.initView();
    }

    /**
     * Inflates the subclass layout into layout_content of activity_base rather than replacing the
     * whole window. It then binds the shared action bar, whose back button finishes the activity.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        this.mContentView = this.findViewById(R.id.layout_content);
        LayoutInflater.from(this).inflate(layoutResID, this.mContentView);
        this.actionBarView = this.findViewById(R.id.abv);
        this.actionBarView.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }

    /**
     * Builds the same frame as the layout-id version, but adds the given view to fill
     * layout_content.
     */
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_base);
        this.mContentView = this.findViewById(R.id.layout_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.mContentView.addView(view, params);
        this.actionBarView = this.findViewById(R.id.abv);
        this.actionBarView.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }

    private void initView() {
        this.mLoadingDialog = (new LoadingDialog(this)).builder();
    }

    public void setTitle(String title) {
        this.actionBarView.setTitle(title);
    }

    public void setTitle(int titleId) {
        this.actionBarView.setTitle(titleId);
    }

    public ActionBarView getActionBarView() {
        return this.actionBarView;
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        this.actionBarView.setOnBackClickListener(onBackClickListener);
    }

    public void hideActionbar() {
        this.actionBarView.setVisibility(View.GONE);
    }

    public void showActionbar() {
        this.actionBarView.setVisibility(View.VISIBLE);
    }

    public LoadingDialog getLoadingDialog() {
        // Returns null once the activity is finishing or destroyed, so callers must check for
        // null. isDestroyed exists only above API 17, hence the version guard.
        return this.isFinishing() ? null : (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed() ? null : this.mLoadingDialog);
    }

    public void showLoading() {
        this.showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        // Skips when there is no usable dialog or it is already showing, so repeated calls do not
        // show it again.
        if (this.getLoadingDialog() != null && !this.getLoadingDialog().isShowing()) {
            this.getLoadingDialog().setCancelable(cancelable);
            this.getLoadingDialog().setCanceledOnTouchOutside(cancelable);
            this.getLoadingDialog().show();
        }

    }

    public void hideLoading() {
        if (this.getLoadingDialog() != null && this.getLoadingDialog().isShowing()) {
            // Uses hide rather than dismiss, keeping the dialog for the next showLoading;
            // onDestroy dismisses it.
            this.getLoadingDialog().hide();
        }

    }

    /**
     * Scans permissions in order, and the first one not granted triggers one request for the whole
     * array and ends the scan. For example, with two permissions where only the first is granted,
     * i moves to 1, the request goes out, granted becomes false and success waits for
     * onRequestPermissionsResult. An empty array, or all permissions granted, calls success at
     * once.
     */
    public void requestPermission(String[] mPermissions, BaseActivity.OnPermissionListener onPermissionListener) {
        this.mPermissionListener = onPermissionListener;
        boolean granted = true;
        int i = 0;

        while(true) {
            if (i < mPermissions.length) {
                if (ContextCompat.checkSelfPermission(this, mPermissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    ++i;
                    continue;
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions[i])) {
                    ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
                }

                granted = false;
            }

            // Reached both after a full scan and after a request was sent; granted tells the two
            // cases apart.
            if (granted && this.mPermissionListener != null) {
                this.mPermissionListener.success();
            }

            return;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean granted = true;

            // Stops at the first denied permission and shows a single dialog: Cancel finishes the
            // activity and OK opens this app's system settings page. success only runs when every
            // result is granted, which includes empty result arrays.
            for(int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    (new CommonDialog(this)).builder().setMsg(StringUtil.getString(R.string.toast_permission_description)).setLeftBtnText(StringUtil.getString(R.string.cancel)).setRightBtnText(StringUtil.getString(R.string.ok)).setLeftBtnVisibility(View.VISIBLE).setRightBtnVisibility(View.VISIBLE).setOnBtnClick(new CommonDialog.OnBtnClickListener() {
                        public void onLeftClick() {
                            BaseActivity.this.finish();
                        }

                        public void onRightClick() {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", BaseActivity.this.getPackageName(), null));
                            // The settings screen is started with the same code used for
                            // permission requests.
                            BaseActivity.this.startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                        }
                    }).show();
                    break;
                }
            }

            if (granted && this.mPermissionListener != null) {
                this.mPermissionListener.success();
            }
        }

    }

    protected void onDestroy() {
        // Unregistering first keeps the registry from holding this activity even if the rest of
        // teardown throws.
        MyApplication.getInstants().removeActivity(this);

        try {
            super.onDestroy();
            // Any exception from super.onDestroy or the dismiss is printed and not rethrown.
            if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
                this.mLoadingDialog.dismiss();
                this.mLoadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callback for the case where all requested permissions are granted; there is no denial
     * callback, because denial is handled by the dialog.
     */
    public interface OnPermissionListener {
        void success();
    }
}
