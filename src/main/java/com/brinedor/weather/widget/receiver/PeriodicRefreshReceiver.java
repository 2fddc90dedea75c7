/*
 * Schedules, cancels and receives the half-hourly weather refresh. scheduleRefresh asks
 * WeatherClientService for data at once and registers an inexact repeating alarm whose
 * PendingIntent carries ACTION_PERIODIC_ALARM. cancelRefresh rebuilds the same intent so
 * AlarmManager can match and remove that alarm. onReceive turns a periodic-alarm action into a
 * weather request, but only when ServiceConfig reports the service enabled and the network is
 * available.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.NetworkState;
import com.brinedor.weather.widget.ServiceConfig;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 接收定时刷新广播，通知WeatherClientService获取最新天气数据
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final String ACTION_PERIODIC_ALARM = "com.brinedor.weather.widget.ocean.receiver.action.widget.PERIODIC_ALARM";
    public static final long ONE_MILLION_MS = 1000000L;
    public static final int ONE_SECOND_MS = 1000;
    public static final int ONE_MINUTE_MS = 60000;
    public static final int ONE_HOUR_MS = 3600000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both conditions must hold; otherwise this tick is skipped without notice and the next
        // alarm tries again.
        if (ServiceConfig.isServiceEnabled() && NetworkState.isNetworkAvailable(context)) {
            if (intent != null) {
                String intentAction = intent.getAction();
                if (intentAction != null) {
                    switch (intentAction) {
                        case ACTION_PERIODIC_ALARM:
                            WeatherClientService.sendAction(context, "com.brinedor.weather.widget.oceanservice.REQUEST_WEATHER_DAT");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 定时更新天气数据
     */
    public static void scheduleRefresh(final Context context) {
        // When the service is disabled, nothing is requested and no alarm is set or reset.
        if (!ServiceConfig.isServiceEnabled()) {
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 马上获取一次天气数据
        WeatherClientService.sendAction(context, "com.brinedor.weather.widget.oceanservice.REQUEST_WEATHER_DAT");

        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction(ACTION_PERIODIC_ALARM);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first clears any alarm already registered for this PendingIntent, so each
        // call restarts the schedule from the current time.
        am.cancel(pendingIntent);

        // 每半小时定期执行，SystemClock为开机计算的时间
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ONE_HOUR_MS /2 , ONE_HOUR_MS/2, pendingIntent);
    }

    /**
     * 取消计时器
     */
    public static void cancelRefresh(final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction(ACTION_PERIODIC_ALARM);
        // Uses the same component, action and request code 0 as scheduleRefresh, so the
        // PendingIntent matches the scheduled one. FLAG_CANCEL_CURRENT cancels that existing
        // PendingIntent before a new one is made for am.cancel.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pendingIntent);
    }
}
