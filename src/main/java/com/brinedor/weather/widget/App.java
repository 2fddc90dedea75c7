/*
 * Application entry point that exposes itself through a static instance and holds the latest
 * WeatherConfig, which shows Celsius until the service replaces it. On creation it registers one
 * receiver for both screen-on and screen-off broadcasts.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

/**
 * 应用入口，保存主天气app最近一次发来的配置
 */
public class App extends Application {
    private static App instance;
    // 收到主app的配置前按摄氏度显示
    private WeatherConfig config = new WeatherConfig(0);

    public static App getInstance() {
        return instance;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public void setConfig(WeatherConfig config) {
        this.config = config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate; before onCreate runs, getInstance returns null.
        instance = this;
        // Android delivers screen on/off only to receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }
}
