/*
 * Counts down from a fixed duration, calling onTick about once per interval with the time left and
 * calling onFinish when the time runs out, all from a Handler. start fixes an end time on the
 * elapsed-realtime clock and posts the first message at once. Each handled message schedules the
 * next one until the end time passes, and cancel removes any pending message.
 */
package com.drarotro.gamesdk.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时
 */

public abstract class CountDownTimer {

    /**
     * 总的时间 单位 ：毫秒
     */
    private final long millisInFuture;

    /**
     * 间隔 单位 ：毫秒
     */
    private final long countDownInterval;

    /**
     * 定时停止的时间
     */
    private long stopTimeMillis;

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * timer, and onTick and onFinish run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    sendMessageDelayed(obtainMessage(0x1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    long delay;
                    // If onTick took longer than an interval, whole intervals are skipped. For
                    // example, with a 1000 ms interval and an onTick that takes 2500 ms, the delay
                    // goes from -1500 to -500 to 500 ms.
                    for (delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime(); delay < 0; delay += countDownInterval) {
                    }
                    sendMessageDelayed(obtainMessage(0x1), delay);
                }
            }
        }
    };


    /**
     * @param millisInFuture    总的时间
     * @param countDownInterval 间隔的时间
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * 取消计时器
     */
    public final void cancel() {
        handler.removeMessages(0x1);
    }

    public abstract void onFinish();

    /**
     * 间隔内事件执行
     *
     * @param millisUntilFinished 剩余的毫秒数
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 开始计时
     */
    public final synchronized CountDownTimer start() {
        // A zero or negative duration calls onFinish synchronously inside start and posts nothing.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(0x1));
        return this;
    }


}
