/*
 * Serves as a crash handler that reports an uncaught throwable to the server and then passes it to
 * the handler that was the default when the instance was made. getAppExceptionHandler creates the
 * instance. uncaughtException calls handleException, which starts a looper thread for
 * ExceptionHelper.uploadError and blocks on a latch. After that wait it closes the app's screens
 * through MyApplication and delegates. The wrapping constructor does something else: it writes the
 * exception's stack trace to a log file on external storage.
 */
package com.welletra.queueup.exception;

import android.os.Environment;
import android.os.Looper;

import com.welletra.queueup.base.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the no-argument constructor; an instance made by the wrapping constructor leaves
     * it null, so uncaughtException on such an instance has nothing to delegate to.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppException() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private AppException(Exception exception) {
        super(exception);
        saveErrorLog(exception);
    }

    public void saveErrorLog(Exception exception) {
        String strErrorReport = "";
        PrintWriter pw = null;
        FileWriter fw = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/OSChina/Log/";
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                strErrorReport = savePath + "errorlog" + ".txt";
            }
            // 没有挂载SD卡，无法写文件
            if (strErrorReport == "") {
                return;
            }
            File file = new File(strErrorReport);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            fw = new FileWriter(file, true);
            pw = new PrintWriter(fw);
            exception.printStackTrace(pw);
            pw.close();
            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the writers again for the case where file creation or printStackTrace threw
            // before the explicit close calls; a second close has no effect.
            if (pw != null) {
                pw.close();
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }

        }

    }

    public static AppException getAppExceptionHandler() {
        return new AppException();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, and only then is the earlier
        // handler called without closing the screens first.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // The platform handler ends the process, so the screens are closed first.
            MyApplication.getInstants().finishAll();
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // ExceptionHelper.uploadError counts this latch down when its network call ends, which
        // lets the crashing thread stop waiting before the timeout.
        final CountDownLatch uploaded = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare and loop give the new thread its own message queue; loop keeps
                // the thread running after the upload is started.
                Looper.prepare();
                ExceptionHelper.uploadError(ex, uploaded);
                Looper.loop();
            }
        }.start();
        // Waits until the report is sent or has failed (10 s at most) before the process may end.
        try {
            uploaded.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Returns true even when the wait timed out or was interrupted, so the screens are closed
        // either way.
        return true;
    }

}
