/*
 * Shows a product-activation dialog where the user types a key made of dash-separated groups. The
 * key is upper-cased as it is typed, checked locally and then sent to the activation service.
 * Callers run builder() first, then setMode() to pick the mode and text, then show(), because
 * setMode() uses views that builder() finds. The save button's label drives a small state machine
 * in onClick. The next label submits the key. The previous-step label, set after a failure, brings
 * back the input. Any other label, such as close after a success, reports onOk to the listener and
 * dismisses the dialog.
 */
package com.welletra.queueup.module.main.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseResponseEntity;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.module.main.entity.ExpiryEntity;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.DimensUtil;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyToast;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.utils.TimeUtils;
import com.welletra.queueup.view.GeneralDialogViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ActivateDialog extends GeneralDialogViewModel<ActivateDialog> implements View.OnClickListener{

    private Button btn_save, btn_cancel;
    private OnOkClickListener mListener;
    private TextView tv_product_intro, tv_product_key, tv_menu_name, tv_product_desc;
    private EditText et_product_key;
    /**
     * Set while onInputKey rewrites the text, so the afterTextChanged call caused by its own
     * setText does not run onInputKey again.
     */
    boolean isBlock = false;
    /**
     * Activation type sent along with the key, and used after a success to choose which cached
     * flag to set. setMode("12", …) sets it to "2", any mode other than "11" and "12" sets it to
     * the given type, and mode "11" leaves it unset.
     */
    private String mActivateType;
    /**
     * Description shown in tv_product_desc; onClick puts it back when the user steps back from a
     * failed activation.
     */
    private String mDesc;

    public ActivateDialog(Context context) {
        super(context, "ActivateDialog", R.style.DialogStyle);
    }

    @Override
    public ActivateDialog builder() {
        // Small screens get the mini layout, and every findViewById below is shared, so both
        // layouts need the same view ids.
        if (MainScreenManager.getInstance().isMinScreen()) {
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_activate_mini, null);
        } else {
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_activate, null);
        }
        tv_product_intro = mContentView.findViewById(R.id.tv_product_intro);
        tv_product_key = mContentView.findViewById(R.id.tv_product_key);
        tv_menu_name = mContentView.findViewById(R.id.tv_menu_name);
        tv_product_desc = mContentView.findViewById(R.id.tv_product_desc);
        btn_save = mContentView.findViewById(R.id.btn_save);
        et_product_key = mContentView.findViewById(R.id.et_product_key);
        et_product_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isBlock) {
                    onInputKey(s.toString());
                }
            }
        });
        btn_save.setOnClickListener(this);
        btn_cancel = mContentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        // Centers the dialog; show() sets the gravity again and also sets the width.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        initDialog(this, true, true, params);
        return this;
    }

    // Forces the product key to upper case while keeping the cursor position
    private void onInputKey(String input) {
        // Raised before setText, which calls afterTextChanged synchronously, and lowered after, so
        // only user edits reach this method.
        isBlock = true;
        // The cursor end is read before setText moves the cursor, so that it can be put back at
        // the same offset in the upper-cased text.
        int et_Start = et_product_key.getSelectionEnd();
        input = input.toUpperCase();
        et_product_key.setText(input);
        et_product_key.setSelection(et_Start);
        isBlock = false;
    }

    /**
     * Configures the dialog for a mode and must be called after builder(). Type "11" shows only
     * the description and hides the key input and the save button, so only cancel remains. Type
     * "12" sets activation type "2" and fetches the shop expiry to extend the description. Any
     * other type is used directly as the activation type.
     */
    public ActivateDialog setMode(String type, String desc) {
        if ("11".equals(type)) {
            mDesc = desc;
            tv_product_desc.setText(desc);
            btn_save.setVisibility(View.GONE);
            tv_product_intro.setVisibility(View.INVISIBLE);
            tv_product_key.setVisibility(View.INVISIBLE);
            et_product_key.setVisibility(View.INVISIBLE);
            return this;
        } else if ("12".equals(type)) {
            mActivateType = "2";
            String searchKeyword = "";
            // Results arrive on the main thread, so both callbacks can change views directly.
            NetManager.getNetService().queryShopExpiry(searchKeyword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EasyPaySubscriber<ExpiryEntity>(null) {
                        @Override
                        protected void onFail(String errorCode,
                                              String errorInfo, Object object) {
                            // On failure the dialog falls back to the view-only layout that mode
                            // "11" uses.
                            MyToast.makeText(errorInfo);
                            ActivateDialog.this.mDesc = desc;
                            tv_product_desc.setText(desc);
                            btn_save.setVisibility(View.GONE);
                            tv_product_intro.setVisibility(View.INVISIBLE);
                            tv_product_key.setVisibility(View.INVISIBLE);
                            et_product_key.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        protected void onSuccess(ExpiryEntity info) {
                            // An expiry of "0" adds only the extend prompt. Any other value is
                            // read as seconds and multiplied by 1000 for stampToDate, so "60"
                            // becomes 60000 ms before it is formatted.
                            if ("0".equals(info.expiryDate)) {
                                ActivateDialog.this.mDesc = desc + StringUtil.getString(R.string.product_key_should_extend);
                            } else {
                                String date = TimeUtils.stampToDate(Long.parseLong(info.expiryDate) * 1000);
                                ActivateDialog.this.mDesc = desc + StringUtil.getString(R.string.expiry_data_colon) + date + ", " + StringUtil.getString(R.string.product_key_should_extend);
                            }
                            tv_product_desc.setText(mDesc);
                        }
                    });
        } else {
            mActivateType = type;
            this.mDesc = desc;
            tv_product_desc.setText(desc);
        }
        return this;
    }

    /**
     * Sends the activation type and the key. On failure it shows the error and relabels save as
     * previous step, so that onClick can go back. On success it relabels save as close, hides
     * cancel and caches a flag: user_is_activated for type "1", shop_is_activated for "2", and no
     * flag for any other type.
     */
    private void showResult(String key) {
        NetManager.getNetService().activateProduct(mActivateType, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EasyPaySubscriber<BaseResponseEntity>(null) {
                    @Override
                    protected void onFail(String errorCode,
                                          String errorInfo, Object object) {
                        MyToast.makeText(errorInfo);
                        tv_product_desc.setText(StringUtil.getString(R.string.activate_fail) + errorInfo);
                        btn_save.setText(R.string.previous_step);
                    }

                    @Override
                    protected void onSuccess(BaseResponseEntity info) {
                        tv_product_desc.setText(R.string.activate_success);
                        btn_save.setText(R.string.close);
                        btn_cancel.setVisibility(View.GONE);
                        if ("1".equals(mActivateType)) {
                            CacheUtils.cacheStringData("user_is_activated", "1");
                        } else if ("2".equals(mActivateType)) {
                            CacheUtils.cacheStringData("shop_is_activated", "1");
                        }
                    }
                });
    }

    public ActivateDialog setOnOkClickListener(OnOkClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public void show() {
        // The width is set after super.show() and scales with the screen width. On a screen 1920
        // pixels wide it is (int)(1920*0.42)=806 on small screens and (int)(1920*0.38)=729
        // otherwise.
        super.show();
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (MainScreenManager.getInstance().isMinScreen()) {
            lp.width = (int) (DimensUtil.getScreenWidth(mContext) * 0.42);
        } else {
            lp.width = (int) (DimensUtil.getScreenWidth(mContext) * 0.38);
        }
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The key is trimmed before checking, so leading or trailing spaces do not count
                // toward its length.
                String key = et_product_key.getText().toString().trim();
                // Branches on the save button's current label, which showResult changes after each
                // request.
                if (btn_save.getText().toString().equals(mContext.getString(R.string.next))) {
                    if (!"".equals(key)) {
                        // 29 characters is exactly five 5-character groups joined by four dashes,
                        // e.g. ABCDE-FGHIJ-KLMNO-PQRST-UVWXY.
                        if (key.length() != 29) {
                            MyToast.makeText(R.string.product_key_length_incorrect);
                            return;
                        }
                        // The limit of -1 keeps empty trailing groups, so a key that ends in a
                        // dash gives a group of length 0 and is rejected. Together with the length
                        // check, this allows only five groups, since 5k+(k-1)=29 holds only for
                        // k=5.
                        for (String subk : key.split("-", -1)) {
                            if (subk.length() != 5) {
                                MyToast.makeText(R.string.product_key_format_incorrect);
                                return;
                            }
                        }
                        // The inputs stay hidden while the request runs; the previous-step branch
                        // shows them again.
                        tv_product_intro.setVisibility(View.INVISIBLE);
                        tv_product_key.setVisibility(View.INVISIBLE);
                        et_product_key.setVisibility(View.INVISIBLE);
                        showResult(key);
                    } else {
                        MyToast.makeText(R.string.input_not_allow_null);
                    }
                } else if (btn_save.getText().toString().equals(mContext.getString(R.string.previous_step))) {
                    tv_product_intro.setVisibility(View.VISIBLE);
                    tv_product_key.setVisibility(View.VISIBLE);
                    et_product_key.setVisibility(View.VISIBLE);
                    tv_product_desc.setText(mDesc);
                    btn_save.setText(R.string.next);
                } else {
                    mListener.onOk();
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                mListener.onCancel();
                dismiss();
                break;
        }
    }

    @Override
    protected void initHeightAndWidth() {

    }

    /**
     * Callback for the dialog's two exits: onOk after the final press of the save button and
     * onCancel from the cancel button. Each is followed by dismiss().
     */
    public interface OnOkClickListener {
        void onOk();

        void onCancel();
    }

    @Override
    protected void setLayout() {

    }
}
