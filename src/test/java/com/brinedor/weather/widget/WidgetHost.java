package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part that Robolectric leaves out: Android's widget service, which pushes an
 * update for a provider to each of its widgets and keeps a full update with the partial ones merged
 * into it, and the running of started services.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        kept.put(appWidgetId, views);
        super.updateAppWidget(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            if (kept.get(appWidgetId) == null) {
                updateAppWidget(appWidgetId, views);
            } else {
                kept.get(appWidgetId).mergeRemoteViews(views);
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
            }
        }
    }

    /** The launcher draws the widget anew from what the widget service kept, as after a restart. */
    public static View redraw(Application app) {
        int appWidgetId = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider.class))[0];
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        launcher.reconstructWidgetViewAsIfPhoneWasRotated(appWidgetId);
        return launcher.getViewFor(appWidgetId);
    }

    /** Runs each started service and delivers the broadcasts, until nothing is left to do. */
    public static void runSystem(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        while (runNextService(app)) {
        }
    }

    /** Runs the next started service, if any, and delivers what it broadcasts. */
    public static boolean runNextService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return false;
        }
        Robolectric.buildService(WeatherClientService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Delivers a broadcast as the system does to the receivers that the manifest declares for it:
     * Robolectric registers those with their actions only, so an intent with data reaches none.
     */
    public static void sendToManifestReceivers(Application app, Intent intent) throws Exception {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Online: a connected, available Wi-Fi network; offline: none. */
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
