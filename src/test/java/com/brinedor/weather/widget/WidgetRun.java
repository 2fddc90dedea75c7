/*
 * Runs the widget end to end under Robolectric beside MainAppStub and prints what the widget
 * displays instead of asserting it. The run installs a seven-day Celsius forecast, adds a widget,
 * and lets started services and broadcasts run. It then reads back the texts, whether the
 * temperature bitmap was drawn, the forecast rows and the setting icon's resource name.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.WidgetTest.text;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.temperature.weather.MainAppStub;
import com.brinedor.weather.ipc.data.WeatherConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start, not a test: runs the widget in Robolectric as a launcher would, beside the stand-in
 * for the main weather app, and prints what the widget shows. mvn -B test -Dtest=WidgetRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetRun {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        MainAppStub.install(app, WidgetTest.lisbon(7), new WeatherConfig(0), null);
        View widget = WidgetTest.addWidget(app);
        // Drains the services that adding the widget started, including the weather request the
        // stub answers.
        WidgetHost.runSystem(app);

        System.out.println("city:        " + text(widget, R.id.city));
        System.out.println("description: " + text(widget, R.id.weather_des));
        System.out.println("temperature: " + (WidgetTest.shownBitmap(widget, R.id.temp) != null ? "drawn" : "missing"));
        System.out.println("today:       " + text(widget, R.id.max_min));
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each forecast row is a child of linearLayout with its own weekday and temperature
            // texts.
            System.out.println("  " + text(rows.getChildAt(i), R.id.item_week) + "  " + text(rows.getChildAt(i), R.id.item_temp));
        }
        System.out.println("iv_setting:  " + app.getResources().getResourceEntryName(WidgetTest.imageRes(widget, R.id.iv_setting)));
    }
}
