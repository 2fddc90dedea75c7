/*
 * Renders weather data into the home-screen widget and reacts both to the standard widget
 * lifecycle and to custom action broadcasts that other receivers send through sendActionBroadcast.
 * Weather arrives as a WeatherSetModel in an ACTION_UPDATE_WEATHER broadcast, or from the cache in
 * onUpdate. updateWidget pushes a full layout to every widget instance and then adds the blurred
 * background and click bindings as partial updates. Clicks are PendingIntents that start
 * WeatherClientService with an action string, all using request code 0 and kept apart by their
 * actions. onEnabled and onUpdate start the periodic refresh, and onDisabled stops the client and
 * cancels it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.DateUtils;
import com.brinedor.weather.widget.util.DebugLog;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.NetworkState;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息接收类，主要接收用户点击事件及其他状态变化
 */
public class WidgetProvider extends AppWidgetProvider {


    // 最近一次保存的背景图片
    private String cachedBackground;
    // true表示已显示过天气数据，onUpdate时不再读取缓存
    private boolean isWeatherShown = false;


    // 广播，发送消息
    public static void sendActionBroadcast(Context context, String action) {
        // Sends an implicit broadcast carrying only the action; any exception is printed and not
        // rethrown, so callers never see a failure.
        try {
            Intent broadCastIntent = new Intent(action);
            context.sendBroadcast(broadCastIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call routes standard widget broadcasts to onUpdate, onEnabled, onDisabled
        // and onDeleted; the custom actions below only reach the switch.
        super.onReceive(context, intent);
        String strAction = intent.getAction();
        switch (strAction) {
            case "com.brinedor.weather.widget.ocean.CLICK_SKIN"://皮肤
                refreshBackground(context);
                break;
            case "com.brinedor.weather.widget.ocean.CLICK_REFRESH":
                DebugLog.log("点击刷新按钮");
                refreshWidget(context);
                break;
            case "com.brinedor.weather.widget.ocean.INSTALLED_MAINAPP":
                DebugLog.log("激活天气主app");
                showSettingsButton(context);
                bindMainAppClick(context);
                break;
            case "com.brinedor.weather.widget.ocean.REMOVE_MAINAPP":
                DebugLog.log("移除主天气app");
                showLogoButton(context);
                bindGooglePlayClick(context);
                break;
            case "com.brinedor.weather.widget.ocean.ACTION_UPDATE_WEATHER":
                // 更新天气显示信息
                updateWidget(context,-1,  intent.getParcelableExtra("INTENT_KEY_DATA"));
                break;
            default:
                break;
        }
    }

    /**
     * 刷新皮肤
     */
    private void refreshBackground(Context context) {
        // Reads the last saved background path from preferences; null or an empty string leaves
        // the current background as it is.
        cachedBackground = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (cachedBackground != null && !cachedBackground.equals("")) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            // Pushed as its own partial update to every instance of this widget.
            remoteView.setImageViewBitmap(R.id.widget_background, BitmapUtils.applyBlur(BitmapUtils.loadBitmap(cachedBackground), 2));
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            // Sent as a partial update to every instance id of this provider, so only the
            // background image changes.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteView);
        }
    }

    /**
     * 状态回调，开启定时刷新，尚未显示天气时使用缓存数据
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // scheduleRefresh also requests data immediately, so each update both fetches and restarts
        // the 30-minute alarm.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Once updateWidget has rendered real data, isWeatherShown skips this cache read.
        if (!isWeatherShown) {
            // A null cache result leaves the widget unchanged until a weather broadcast arrives.
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getCachedWeather();
            if (weatherSetModel != null) {
                updateWidget(context, 0, weatherSetModel);
            }
        }
    }

    /**
     * 状态回调，有新widget添加，开启定时刷新
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DebugLog.log("添加桌面小部件");

        // Runs when the first instance is added; onUpdate makes the same call on each update.
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    /**
     * 状态回调，无widget了，取消服务
     */
    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed: the client is stopped before the alarm is
        // cancelled, and both happen before the superclass call.
        DebugLog.log("移除桌面小部件");
        // 停止天气服务
        WeatherClientService.stopClient(context);
        // 取消计时
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * 状态回调，有widget被删除，但是还存在至少一个widget
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }


    /**
     * 更新天气状态
     */
    private void refreshWidget(final Context context) {
        // Shows the progress indicator in place of the refresh icon, starts a fetch through
        // scheduleRefresh, and restores the icon after a fixed 5 seconds whether or not new data
        // has arrived.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //获得widget组件
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        //更新刷新图标
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        // 重设计时器
        PeriodicRefreshReceiver.scheduleRefresh(context);


        // 定时5秒恢复
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task builds its own RemoteViews because it runs later on the timer's thread
                // and only needs to flip the two views back.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);//获得widget组件
                //恢复刷新图标
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);

                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
            }
        };

        // Each call creates its own Timer, whose thread runs the task once after 5000 ms; the
        // spinner push below happens right away.
        Timer timer = new Timer();
        timer.schedule(task, 5000);
        // 显示加载进度
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * 更新天气信息
     */
    public void updateWidget(Context context,int chose,  WeatherSetModel weatherSetModel) {
        // weatherSetModel, its WeatherModel and the config must all be non-null, or nothing is
        // drawn. isWeatherShown becomes true as soon as the WeatherModel exists, even if the
        // config then turns out null.
        if (weatherSetModel != null) {
            WeatherModel weatherModel = weatherSetModel.getWeatherModel();
            if(weatherModel != null){
                // 已显示天气数据
                isWeatherShown = true;
                WeatherConfig config = App.getInstance().getConfig();
                if (config != null) {
                    ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                    remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.loading_error, View.GONE);

                    // 城市
                    remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
                    // 天气描述
                    remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
                    // 天气图标和温度
                    int dimens = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
                    remoteViews.setImageViewResource(R.id.icon_weather, getWeatherIcon(weatherModel.getWeatherIconID()));
                    // Unit 0 uses the plain temperature getters and any other value uses the Fah
                    // ones. The (int) cast drops the fraction toward zero, so 21.8 shows 21° and
                    // -3.7 shows -3°.
                    if (config.getTemperatureUnit() == 0) {
                        remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), FontUtils.getDefaultTypeface(), dimens, Color.WHITE));
                    } else {
                        remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), FontUtils.getDefaultTypeface(), dimens, Color.WHITE));
                    }

                    WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
                    if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
                        List<WeatherDailyModel.WeatherDailyInfo> weatherDailyModels;
                        // Only the first five days are used: with seven entries, subList(0, 5)
                        // keeps indexes 0 to 4, giving the header range plus four rows.
                        if (weatherDailyModel.getWeathers().size() > 5) {
                            weatherDailyModels = weatherDailyModel.getWeathers().subList(0, 5);
                        } else {
                            weatherDailyModels = weatherDailyModel.getWeathers();
                        }

                        // Clears the container's children so only the rows added in this pass are
                        // shown.
                        remoteViews.removeAllViews(R.id.linearLayout);
                        for (int i = 0; i < weatherDailyModels.size(); i++) {
                            WeatherDailyModel.WeatherDailyInfo dailyModel = weatherDailyModels.get(i);
                            // Day 0 fills the max/min header text; each later day becomes an item
                            // row with its range, weekday and icon.
                            if (i == 0) {
                                if (config.getTemperatureUnit() == 0) {
                                    remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyModel.getTempMax(), (int) dailyModel.getTempMin()));
                                } else {
                                    remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyModel.getTempMaxFah(), (int) dailyModel.getTempMinFah()));
                                }
                            } else {
                                RemoteViews repView = new RemoteViews(context.getPackageName(), R.layout.item);
                                if (config.getTemperatureUnit() == 0) {
                                    repView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyModel.getTempMax(), (int) dailyModel.getTempMin()));
                                } else {
                                    repView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyModel.getTempMaxFah(), (int) dailyModel.getTempMinFah()));
                                }

                                repView.setTextViewText(R.id.item_week, DateUtils.formatWeekday(dailyModel.getDt()));
                                repView.setImageViewResource(R.id.item_weather, getWeatherIcon(dailyModel.getWeatherIconID()));

                                remoteViews.addView(R.id.linearLayout, repView);
                            }

                        }
                    }
                    // A full update by ComponentName, replacing the views of every instance of
                    // this provider.
                    AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
                    // The background and the buttons follow as partial updates, which the full
                    // one above would otherwise replace.
                    refreshBackground(context);
                    // 绑定按钮事件
                    bindActionClicks(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                }
            }
        }

    }

    /**
     * Maps a weather icon id to a drawable. 0, negative ids and any id above 19 fall back to the
     * clear icon, and several ids share one icon; for example, 11 to 14 and 19 all give rain.
     */
    public int getWeatherIcon(int id) {
        int resId = R.mipmap.clear;
        switch (id) {
            case 1:
                resId = R.mipmap.nt_clear;
                break;
            case 2:
                resId = R.mipmap.fewclouds;
                break;
            case 3:
                resId = R.mipmap.nt_fewclouds;
                break;
            case 4:
                resId = R.mipmap.scatteredclouds;
                break;
            case 5:
                resId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                resId = R.mipmap.brokenclouds;
                break;
            case 7:
                resId = R.mipmap.brokenclouds;
                break;
            case 8:
                resId = R.mipmap.fog;
                break;
            case 9:
                resId = R.mipmap.fog;
                break;
            case 10:
                resId = R.mipmap.hazy;
                break;
            case 11:
                resId = R.mipmap.rain;
                break;
            case 12:
                resId = R.mipmap.rain;
                break;
            case 13:
                resId = R.mipmap.rain;
                break;
            case 14:
                resId = R.mipmap.rain;
                break;
            case 15:
                resId = R.mipmap.snow;
                break;
            case 16:
                resId = R.mipmap.tstorms;
                break;
            case 17:
                resId = R.mipmap.snow;
                break;
            case 18:
                resId = R.mipmap.snow;
                break;
            case 19:
                resId = R.mipmap.rain;
                break;

        }
        return resId;
    }

    /**
     * 打开app
     */
    public void launchMainApp(final Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context. A
        // null launch intent, when the app has no launcher entry, ends in the catch and is only
        // printed.
        try {
            // 进入主界面
            PackageManager packageManager = context.getPackageManager();
            Intent launchAppIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            launchAppIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchAppIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定logo点击事件--点击跳转google play
     */
    public void showLogoButton(final Context context) {
        // Sets iv_setting to the logo image and binds its click to the service as CLICK_WIDGET, in
        // a partial update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // 设置logo图标
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        //创建pendingIntent
        try {
            // Request code 0 is shared with the other click intents, but the CLICK_WIDGET action
            // keeps this PendingIntent separate; FLAG_UPDATE_CURRENT reuses an existing one with
            // the same action.
            PendingIntent pend = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.ocean.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, pend);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //更新appwidget
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * 绑定设置点击事件
     */
    public void showSettingsButton(final Context context) {
        // Sets iv_setting to the settings icon and binds its click to the service with the
        // CLICK_SETTING action, in a partial update so the rest of the widget stays as drawn.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // 设置设置图标
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);

        //点击图标发送设置事件
        PendingIntent pend = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.ocean.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, pend);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
        DebugLog.log("点击设置按钮");
    }

    /**
     * 绑定没有主app点击事件--点击跳转google play
     * 主要处理body块点击事件
     */
    public void bindGooglePlayClick(final Context context) {
        DebugLog.log("点击widget跳到googleplay");
        // Binds a click on the body layout to CLICK_WIDGET. The service receives the same action
        // as from bindMainAppClick, so what the click does is decided there.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //创建pendingIntent
        try {
            PendingIntent pend = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.ocean.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, pend);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //更新appwidget
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * 绑定主app点击事件
     * 主要处理body块点击事件
     */
    public void bindMainAppClick(final Context context) {
        DebugLog.log("点击widget进入主天气app");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //点击body块发送widget点击事件
        PendingIntent pend = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.ocean.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, pend);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);

    }

    /**
     * 绑定各类按钮点击事件
     */
    private void bindActionClicks(final Context context, RemoteViews remoteViews) {
        // The network state picks the button pair: offline gives the logo and the
        // bindGooglePlayClick body click, online gives the settings icon and bindMainAppClick.
        // Each of those calls pushes its own partial update.
        if (!NetworkState.isNetworkConnected(context)) {
            showLogoButton(context);
        } else {
            showSettingsButton(context);
        }

        if (!NetworkState.isNetworkConnected(context)) {
            bindGooglePlayClick(context);
        } else {
            bindMainAppClick(context);
        }

        // 皮肤
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.brinedor.weather.widget.ocean.CLICK_SKIN");
        // Skin and refresh clicks go to WeatherClientService, not to this receiver; both are
        // collected on the passed RemoteViews and pushed together below.
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // 刷新
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.brinedor.weather.widget.ocean.CLICK_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // A partial update, so these click bindings join the views already set instead of
        // replacing them.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);

    }
}
