/*
 * Turns a throwable into a plain-text crash report and posts it through NetManager's clientLog
 * call. The report has one line with the Android release and device model, one with the message,
 * then one line per stack frame. uploadError sends it on an IO thread and counts down the caller's
 * latch when the call finishes, whatever its outcome; the subscriber's callbacks do nothing.
 */
package com.welletra.queueup.exception;

import android.os.Build;

import com.welletra.queueup.base.BaseResponseEntity;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.MyLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;

public class ExceptionHelper {
    /**
     * Builds the same text as the Throwable overload below; a null message prints as "Exception:
     * null".
     */
    private static String getCrashReport(Exception ex) {
        StringBuffer exceptionStr = new StringBuffer();
        exceptionStr.append("Android: " + Build.VERSION.RELEASE
                + "(" + Build.MODEL + ")" + "\n");
        exceptionStr.append("Exception: " + ex.getMessage() + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            exceptionStr.append(elements[i].toString() + "\n");
        }
        return exceptionStr.toString();
    }

    private static String getCrashReport(Throwable ex) {
        StringBuffer exceptionStr = new StringBuffer();
        exceptionStr.append("Android: " + Build.VERSION.RELEASE
                + "(" + Build.MODEL + ")" + "\n");
        exceptionStr.append("Exception: " + ex.getMessage() + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            exceptionStr.append(elements[i].toString() + "\n");
        }
        return exceptionStr.toString();
    }


    /**
     * Sends the report; uploaded counts down once the call has ended, on its own thread.
     */
    public static void uploadError(Throwable ex, final CountDownLatch uploaded) {
        String crashReport = getCrashReport(ex);
        MyLog.iHttp("需要上报的异常为" + crashReport);
        // doFinally sits before observeOn, so the latch is released on the IO thread once the call
        // succeeds, fails or is disposed, even if the main thread is the one blocked waiting in
        // AppException.
        NetManager.getNetService().clientLog(crashReport)
                .subscribeOn(Schedulers.io())
                .doFinally(uploaded::countDown)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EasyPaySubscriber<BaseResponseEntity>(null){
                    @Override
                    protected void onSuccess(BaseResponseEntity baseResponseEntity) {
                    }

                    @Override
                    protected void onFail(String errorCode, String errorMsg, Object tag) {
                    }
                });

    }
}
