/*
 * Started service that owns one countdown. It registers on EventBus in onCreate, and in onDestroy
 * it cancels any running timer and unregisters. Each TimeEvent replaces the current timer, so only
 * the latest countdown posts ticks.
 */
package quasabex.yixu.com.yizugong.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.ypy.eventbus.EventBus;

import quasabex.yixu.com.yizugong.event.TimeClientEvent;
import quasabex.yixu.com.yizugong.event.TimeEvent;

/**
 * 验证码倒计时: 收到 TimeEvent 开始计时, 每次计时发 TimeClientEvent(1, 剩余秒数), 结束时发 TimeClientEvent(2, 0)
 */
public class TimeService extends Service {

    private CountDownTimer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * EventBus finds this method by its name and runs it on the main thread.
     */
    public void onEventMainThread(TimeEvent event) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(event.getMillisInFuture(), event.getCountDownInterval()) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Posts whole seconds rounded down: 59500 ms left posts 59.
                EventBus.getDefault().post(new TimeClientEvent(1, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new TimeClientEvent(2, 0));
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
