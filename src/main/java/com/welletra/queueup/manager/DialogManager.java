/*
 * Keeps one lazily created instance that shows a two-button message dialog. Each call builds a new
 * dialog with the given message, left and right button labels and click listener, then shows it at
 * once.
 */
package com.welletra.queueup.manager;

import android.content.Context;

import com.welletra.queueup.view.SingleDialog;

public class DialogManager {
    private static DialogManager manager;

    private DialogManager(){

    }

    public static DialogManager getInstance(){
        if (manager == null) {
            manager =  new DialogManager();
        }
        return manager;
    }

    /**
     * 左右button弹窗
     */
    public  void showSingleDialog(Context context, String msg, String left, String right, SingleDialog.OnBtnClickListener onBtnClickListener) {
        SingleDialog dialog=new SingleDialog(context);
        dialog.builder().setMsg(msg)
                .setLeftBtnText(left)
                .setRightBtnText(right)
                .setOnBtnClick(onBtnClickListener).show();
    }

}
