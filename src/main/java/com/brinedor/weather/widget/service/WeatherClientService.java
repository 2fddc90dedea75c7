/*
 * Started service that the widget, its alarm and its buttons address by action; binding returns no
 * binder. onStartCommand dispatches each action. A weather request calls the main app's content
 * provider, saves the reply and broadcasts it to the widget. Alarm, skin and refresh actions are
 * forwarded as broadcasts, and widget and setting clicks open the main app or its store page.
 * Every start returns START_NOT_STICKY, so the system does not restart the service with a null
 * intent after killing it.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.DebugLog;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * 与主天气app通信的服务：向主app请求天气数据，并转发定时器和按钮的点击事件
 */
public class WeatherClientService extends Service {

    /**
     * Callers pass one of the actions onStartCommand switches on; any other falls to its default
     * case and does nothing.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public static void stopClient(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "com.brinedor.weather.widget.oceanservice.REQUEST_WEATHER_DAT":
                requestWeather();
                break;
            // 定时器和按钮的PendingIntent发到服务，由接收器处理
            case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM:
            case "com.brinedor.weather.widget.ocean.CLICK_SKIN":
            case "com.brinedor.weather.widget.ocean.CLICK_REFRESH":
                WidgetProvider.sendActionBroadcast(this, action);
                break;
            case "com.brinedor.weather.widget.ocean.CLICK_WIDGET":
                // A launch intent exists only when the main app is installed, so this lookup
                // decides between opening the app and opening its store page.
                if (getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather") != null) {
                    new WidgetProvider().launchMainApp(this);
                } else {
                    // 未安装主app，跳转应用商店
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinedor.temperature.weather"));
                    // Starting an activity from a service context requires a new task.
                    market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(market);
                }
                break;
            case "com.brinedor.weather.widget.ocean.CLICK_SETTING":
                new WidgetProvider().launchMainApp(this);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * 向主天气app请求天气数据，保存后通知WidgetProvider显示；主app没有应答时什么也不改
     */
    private void requestWeather() {
        Bundle reply;
        try {
            reply = getContentResolver().call(Uri.parse("content://com.brinedor.temperature.weather.ipc"), "REQUEST_WEATHER_DATA", null, null);
        } catch (Exception e) {
            DebugLog.log("主天气app未应答: " + e);
            return;
        }
        if (reply == null) {
            return;
        }
        // Without the app's class loader the bundle cannot rebuild WeatherConfig and
        // WeatherSetModel when it is unparcelled.
        reply.setClassLoader(getClassLoader());
        // The config is replaced on every reply before the weather is saved and broadcast, so the
        // new unit is in place before the widget receives the update.
        App.getInstance().setConfig((WeatherConfig) reply.getSerializable("INTENT_KEY_CONFIG"));
        String background = reply.getString("KEY_LASTEST_WIDGET_BACKGROUND");
        // A reply without a background leaves the stored value unchanged.
        if (background != null) {
            PrefsHelper.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", background);
        }
        WeatherSetModel weatherSetModel = reply.getParcelable("INTENT_KEY_DATA");
        // Saved before broadcasting, so a widget drawn later from the cache matches what the
        // broadcast carries.
        WeatherDataManager.getInstance(this).saveWeather(weatherSetModel);
        Intent intent = new Intent("com.brinedor.weather.widget.ocean.ACTION_UPDATE_WEATHER");
        intent.putExtra("INTENT_KEY_DATA", weatherSetModel);
        sendBroadcast(intent);
    }
}
