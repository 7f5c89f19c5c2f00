/*
 * Background service that runs a repeating timer. Each tick calls the listener's heartbeat and
 * asks PrintManager to check for unprinted cook tickets. Clients bind through MyBinder to get the
 * service, set the listener and record heartbeat timestamps. The two check methods compare those
 * timestamps with fixed thresholds. onCreate starts the timer, whose first tick comes after 2 s,
 * and run() calls the listener directly, so the listener has to be set before that tick.
 */
package com.welletra.queueup.module.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welletra.queueup.module.print.PrintManager;
import com.welletra.queueup.module.service.OnTimerServiceListener;
import com.welletra.queueup.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class LineUpService extends Service {
    private Timer timer;
    private TimerTask task;
    /**
     * 60 × 1000 = 60 000 ms, one tick per minute after the first.
     */
    private long INTERVAL_TIME = 60 * 1000;


    /**
     * A time of 0 means it was never set. With 0, isWebsocketConnClose returns true and
     * checkLocalHeartTime returns false.
     */
    private long serviceHeartTime = 0;
    private long localHeartTime = 0;

    OnTimerServiceListener onTimerServiceListener;

    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        //返回代理对象
        return new MyBinder();
    }

    /**
     * 中间人对象,具备获取服务的功能
     */
    public class MyBinder extends Binder {

        /**
         * 提供一个获取服务的方法
         */
        public LineUpService getServiceInstance(){
            //返回到本地服务对象中
            return LineUpService.this;
        }

    }

    public void startTimer(){
        // Repeated calls do nothing while a timer exists; stopTimer nulls it so the timer can
        // start again.
        if (timer == null)
        {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the main thread.
                    onTimerServiceListener.heartbeat();
                    PrintManager.getInstance().checkUnPrintCook();
                }
            };
            timer.schedule(task, 2000, INTERVAL_TIME); // 2秒后启动task，每隔INTERVAL_TIME执行一次task
        }
    }

    public void setServiceHeartTime(long time){
        serviceHeartTime = time;
    }

    public void setLocalHeartTime(long time){
        localHeartTime = time;
    }

    public boolean checkLocalHeartTime(){
        MyLog.iModule("发送心跳时间间隔为：" + (System.currentTimeMillis() - localHeartTime));
        // The threshold is 120 000 ms; a local heartbeat 90 s ago returns true, and one 130 s ago
        // returns false.
        return (System.currentTimeMillis() - localHeartTime) < (60 * 2 * 1000);
    }

    public boolean isWebsocketConnClose(){
        MyLog.iModule("时间间隔为：" + (System.currentTimeMillis() - serviceHeartTime));
        // The threshold is 120 000 + 30 000 = 150 000 ms; a server heartbeat 140 s ago returns
        // false, and one 160 s ago returns true.
        return (System.currentTimeMillis() - serviceHeartTime) > ((60 * 2 * 1000) + (30 * 1000));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    public void stopTimer(){
        // Safe to call twice: the second call finds timer null and returns.
        if (timer != null) {
            task.cancel();
            timer.cancel();
            task = null;
            timer = null;
        }
    }

    public void setOnTimerServiceListener(OnTimerServiceListener onTimerServiceListener) {
        this.onTimerServiceListener = onTimerServiceListener;
    }

}
