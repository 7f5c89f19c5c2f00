/*
 * Shows a dialog with a ticket's code image and a message, then closes it after a countdown.
 * builder() has to run first, because it inflates the views that setImg and setMsg write to.
 * setImg downloads the picture on its own thread and hands the bitmap to a main-looper Handler.
 * show() starts a Timer whose thread passes each remaining count to the listener and posts dismiss
 * to the main thread once the count reaches zero.
 */
package com.welletra.queueup.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welletra.queueup.R;
import com.welletra.queueup.view.GeneralDialogViewModel;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shown after a number is taken: the code image of the ticket and a message. Once shown it counts
 * down once a second from COUNT_DOWN on a timer thread, reports each remaining count, and closes
 * at 0.
 */
public class LineUpGoFoodDialog extends GeneralDialogViewModel<LineUpGoFoodDialog> {

    private static final int COUNT_DOWN = 10;

    private ImageView iv_code;
    private TextView tv_msg;
    private OnCountDownListener mOnCountDownListener;
    /**
     * Bound to the main looper so the download thread and the timer thread can reach the views and
     * the dialog through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    /**
     * Reset to COUNT_DOWN by every show() and decremented only on the timer thread.
     */
    private int countDown;

    public interface OnCountDownListener {
        /**
         * Runs on the timer thread, not the main thread, so a listener that changes views must
         * post that work itself.
         */
        void countDown(int countTime);
    }

    public LineUpGoFoodDialog(Context context) {
        super(context, "LineUpGoFoodDialog", R.style.SingleDialogStyle);
    }

    @Override
    protected void setLayout() {

    }

    @Override
    protected void initHeightAndWidth() {

    }

    @Override
    public LineUpGoFoodDialog builder() {
        // The views exist only after this, so setMsg or setImg called before builder() works on
        // null fields and throws a NullPointerException.
        mContentView = View.inflate(mContext, R.layout.dialog_line_up_go_food, null);
        iv_code = mContentView.findViewById(R.id.iv_code);
        tv_msg = mContentView.findViewById(R.id.tv_msg);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        initDialog(this, true, true, lp);
        return this;
    }

    /**
     * Loads the image at url off the main thread and shows it when it arrives.
     */
    public LineUpGoFoodDialog setImg(final String url) {
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null when the bytes are not an image, and
                    // setImageBitmap(null) then leaves the view empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_code.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A bad URL or a network error is only printed, and the image view keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }
        }.start();
        return this;
    }

    public LineUpGoFoodDialog setMsg(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    public LineUpGoFoodDialog setOnCountDownClick(OnCountDownListener listener) {
        mOnCountDownListener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The first tick runs at once (delay 0) and reports 10, then 9 and so on every 1000 ms.
        // The tick that reports 0 finds countDown-- == 0 true and stops the timer. The listener
        // therefore gets 11 calls over about ten seconds.
        countDown = COUNT_DOWN;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mOnCountDownListener != null) {
                    mOnCountDownListener.countDown(countDown);
                }
                if (countDown-- == 0) {
                    timer.cancel();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread because the timer thread must not touch
                            // the dialog's window.
                            dismiss();
                        }
                    });
                }
            }
        }, 0, 1000);
    }
}
