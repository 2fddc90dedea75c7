/*
 * Watches package install and removal broadcasts for the main weather app and passes them on to
 * the widget as custom action broadcasts. On install, when the network is connected, it also
 * launches that app once and starts the periodic weather refresh. On removal it only passes the
 * event on. Broadcasts for any other package have no effect.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.DebugLog;
import com.brinedor.weather.widget.util.NetworkState;

public class InstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The package name comes from the data URI, so a broadcast without data has nothing to
        // match and is dropped.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        // Package broadcasts carry a URI of the form package:name, and the scheme-specific part is
        // the bare package name compared below.
        String pkgName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                // 主天气app已安装
                if ("com.brinedor.temperature.weather".equals(pkgName)) {
                    DebugLog.log("激活天气主app");
                    WidgetProvider.sendActionBroadcast(context, "com.brinedor.weather.widget.ocean.INSTALLED_MAINAPP");

                    // 打开一次app
                    if(NetworkState.isNetworkConnected(context)){
                        PackageManager manager = context.getPackageManager();
                        try {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity; the exception that follows is swallowed by the
                            // empty catch, and the refresh below still runs.
                            Intent launchAppIntent = manager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            launchAppIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(launchAppIntent);
                        } catch (Exception ignored) {
                        }
                        PeriodicRefreshReceiver.scheduleRefresh(context);
                    }
                }
                break;
            // The widget reacts to this broadcast by switching its setting button back to the logo
            // and rebinding the body click.
            case Intent.ACTION_PACKAGE_REMOVED:
                // 主天气app已卸载
                if ("com.brinedor.temperature.weather".equals(pkgName)) {
                    DebugLog.log("移除主天气app");
                    WidgetProvider.sendActionBroadcast(context, "com.brinedor.weather.widget.ocean.REMOVE_MAINAPP");
                }
                break;
        }
    }
}
