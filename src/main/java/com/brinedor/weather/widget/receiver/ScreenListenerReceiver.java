/*
 * Triggers a weather refresh on each screen-on broadcast, throttled so two refreshes are at least
 * MIN_REFRESH_INTERVAL_MS apart, using a timestamp kept in preferences. Screen-off is ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.NetworkState;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * 亮屏时刷新天气，两次刷新至少间隔10分钟
 */
public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    /**
     * 600,000 ms is 10 minutes.
     */
    private static final long MIN_REFRESH_INTERVAL_MS = 600000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON: // 亮屏
                    refreshOnScreenOn(context);
                    break;
                case Intent.ACTION_SCREEN_OFF:// 锁屏
                    break;
            }
        }
    }

    private void refreshOnScreenOn(Context context) {
        long lastTime = PrefsHelper.getLong(context, "screen_on", 0L);
        long currentTime = System.currentTimeMillis();
        // With no stored time the default 0 lets the first screen-on through; a screen-on 9
        // minutes (540,000 ms) after the last one is skipped.
        if (currentTime - lastTime >= MIN_REFRESH_INTERVAL_MS) {
            // The time is saved before the network check, so an offline attempt also starts a new
            // 10-minute window.
            PrefsHelper.putLong(context, "screen_on", currentTime);
            if (NetworkState.isNetworkConnected(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            } else {
                // Offline, the widget's own CLICK_REFRESH handling runs, which shows the progress
                // indicator for 5 seconds and also calls scheduleRefresh.
                WidgetProvider.sendActionBroadcast(context, "com.brinedor.weather.widget.ocean.CLICK_REFRESH");
            }
        }
    }
}
