/*
 * Stand-in for the main weather app (com.brinedor.temperature.weather), another program that
 * the widget only talks to. It answers the widget's REQUEST_WEATHER_DATA call with the weather,
 * config and background path that its caller gave it, and install() makes it look installed in
 * Robolectric: the provider under the main app's authority and a launcher activity.
 */
package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import org.robolectric.Robolectric;

public class MainAppStub extends ContentProvider {
    private static final ComponentName LAUNCHER = new ComponentName("com.brinedor.temperature.weather", "com.brinedor.temperature.weather.MainActivity");
    private final Bundle reply = new Bundle();

    public static void install(Context context, WeatherSetModel weather, WeatherConfig config, String backgroundPath) {
        MainAppStub stub = Robolectric.setupContentProvider(MainAppStub.class, "com.brinedor.temperature.weather.ipc");
        stub.reply.putParcelable("INTENT_KEY_DATA", weather);
        stub.reply.putSerializable("INTENT_KEY_CONFIG", config);
        if (backgroundPath != null) {
            stub.reply.putString("KEY_LASTEST_WIDGET_BACKGROUND", backgroundPath);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(LAUNCHER, filter);
    }

    /** Removes the launcher activity, so that the main app no longer looks installed. */
    public static void uninstall(Context context) {
        shadowOf(context.getPackageManager()).clearIntentFilterForActivity(LAUNCHER);
        shadowOf(context.getPackageManager()).removePackage(LAUNCHER.getPackageName());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return "REQUEST_WEATHER_DATA".equals(method) ? reply : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
