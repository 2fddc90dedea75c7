/*
 * Robolectric tests that drive the widget as a launcher and the system would, through the
 * WidgetHost shadow, with MainAppStub answering as the main weather app. Each test adds a widget,
 * installs or withholds the stub, and sets the network state. It then runs started services and
 * broadcasts with runSystem or runNextService before checking views, alarms, started services and
 * activities. redraw rebuilds the widget from the updates the host kept, which checks that later
 * updates did not lose earlier content. Started-service intents form a queue that countStarted
 * drains, so a later count sees only newer starts.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.WidgetHost.redraw;
import static com.brinedor.weather.widget.WidgetHost.runNextService;
import static com.brinedor.weather.widget.WidgetHost.runSystem;
import static com.brinedor.weather.widget.WidgetHost.sendToManifestReceivers;
import static com.brinedor.weather.widget.WidgetHost.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppStub;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel.WeatherDailyInfo;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetTest {
    /**
     * Action the widget starts the service with to fetch weather; it must match the case label in
     * WeatherClientService exactly.
     */
    private static final String REQUEST = "com.brinedor.weather.widget.oceanservice.REQUEST_WEATHER_DAT";
    // Monday 2026-12-14, 12:00 UTC
    private static final long MONDAY_NOON = 1797249600L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Weather for Lisbon: day i has a max of 20+i °C and a min of 10+i °C. */
    static WeatherSetModel lisbon(int days) {
        List<WeatherDailyInfo> daily = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Entries are one day apart and share icon id 11, the same id as the current weather,
            // which the tests expect to map to the rain image.
            daily.add(new WeatherDailyInfo(MONDAY_NOON + i * 86400L, 11, 20 + i, 10 + i));
        }
        return new WeatherSetModel(new WeatherModel("Lisbon", "Light rain", 11, 21.5), new WeatherDailyModel(daily));
    }

    /** Adds a widget as a launcher does and returns its view. */
    static View addWidget(Application app) {
        // createWidget binds a new widget id to WidgetProvider with the weather_widget layout; the
        // tests expect this alone to arm the alarm and start a weather request.
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        return launcher.getViewFor(launcher.createWidget(WidgetProvider.class, R.layout.weather_widget));
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static Bitmap shownBitmap(View widget, int id) {
        Drawable drawable = ((ImageView) widget.findViewById(id)).getDrawable();
        // Null when the image holds no bitmap, for example when it is unset or shows a resource
        // drawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static int imageRes(View widget, int id) {
        // Resource id the drawable was created from, for comparison with R.mipmap ids.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Drains the started-service queue while counting, so each call sees only the starts since the
     * previous drain.
     */
    private int countStarted(String action) {
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast reaches App's runtime receiver only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingWidgetArmsHalfHourAlarmAndRequestsWeather() {
        addWidget(app);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(30 * 60 * 1000L, alarms.get(0).interval);
        Intent alarmIntent = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM, alarmIntent.getAction());
        // The alarm targets the service rather than a receiver; the service forwards the alarm
        // action as a broadcast.
        assertEquals(WeatherClientService.class.getName(), alarmIntent.getComponent().getClassName());
        assertTrue(countStarted(REQUEST) >= 1);
    }

    @Test
    public void refreshClickShowsSpinner() {
        View widget = addWidget(app);
        MainAppStub.install(app, lisbon(5), new WeatherConfig(0), null);
        runSystem(app);
        WeatherClientService.sendAction(app, "com.brinedor.weather.widget.ocean.CLICK_REFRESH");
        // Runs only the refresh start, not anything it starts next, so the spinner is checked
        // mid-refresh.
        runNextService(app);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        // The redraw checks that the spinner update did not wipe the city drawn earlier.
        assertEquals("Lisbon", text(redraw(app), R.id.city));
    }

    @Test
    public void installingAndRemovingMainAppSwitchesSettingButton() throws Exception {
        View widget = addWidget(app);
        setOnline(app, true);
        MainAppStub.install(app, lisbon(5), new WeatherConfig(0), null);
        // Sent straight to the manifest receivers because a package intent carries data, which
        // Robolectric's registered receivers would not match.
        sendToManifestReceivers(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.brinedor.temperature.weather")));
        assertEquals(R.mipmap.icon_settings, imageRes(widget, R.id.iv_setting));
        widget = redraw(app);
        assertEquals(R.mipmap.icon_settings, imageRes(widget, R.id.iv_setting));
        // Handling the install is also expected to start an activity in the main app.
        assertEquals("com.brinedor.temperature.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        sendToManifestReceivers(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.brinedor.temperature.weather")));
        // widget now refers to the redrawn view, which later updates still reach.
        assertEquals(R.mipmap.weather_logo, imageRes(widget, R.id.iv_setting));
    }

    @Test
    public void screenOnTwiceInTenMinutesRefreshesOnce() {
        // Online, so the screen-on path is allowed to request weather.
        setOnline(app, true);
        screenOn();
        screenOn();
        assertEquals(1, countStarted(REQUEST));
    }

    @Test
    public void screenOnOfflineSendsRefreshClick() {
        setOnline(app, false);
        screenOn();
        // Index 1 because the screen-on broadcast itself is recorded first; the refresh click is
        // the next broadcast.
        assertEquals("com.brinedor.weather.widget.ocean.CLICK_REFRESH", shadowOf(app).getBroadcastIntents().get(1).getAction());
    }

    @Test
    public void firedAlarmRequestsWeatherOnlyWithNetwork() throws Exception {
        setOnline(app, false);
        addWidget(app);
        // Drains the requests that adding the widget started, so the counts below reflect only the
        // alarm.
        countStarted(REQUEST);
        PendingIntent alarm = shadowOf(alarmManager).getNextScheduledAlarm().operation;
        alarm.send();
        // Runs the start made by the alarm's PendingIntent. The service forwards the alarm as a
        // broadcast, and the receiver is expected to request weather only when online.
        runNextService(app);
        assertEquals(0, countStarted(REQUEST));

        setOnline(app, true);
        alarm.send();
        runNextService(app);
        assertEquals(1, countStarted(REQUEST));
    }

    @Test
    public void removingLastWidgetCancelsAlarmAndStopsService() {
        addWidget(app);
        // The disabled broadcast is what the system sends when the provider's last widget is
        // removed; it targets the provider by component.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, WidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unknownWeatherIconsFallBackToClear() {
        WidgetProvider provider = new WidgetProvider();
        // Ids outside the known set, including zero, negatives and 20, map to the clear icon; 16
        // maps to thunderstorms.
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(0));
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(-1));
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(20));
        assertEquals(R.mipmap.tstorms, provider.getWeatherIcon(16));
    }

    @Test
    public void weatherFromMainAppIsDrawnInFahrenheit() {
        setOnline(app, true);
        View widget = addWidget(app);
        MainAppStub.install(app, lisbon(7), new WeatherConfig(1), null);
        runSystem(app);
        assertEquals(View.GONE, widget.findViewById(R.id.loading_error).getVisibility());
        assertEquals("Lisbon", text(widget, R.id.city));
        assertEquals("Light rain", text(widget, R.id.weather_des));
        assertNotNull(shownBitmap(widget, R.id.temp));
        assertEquals(R.mipmap.rain, imageRes(widget, R.id.icon_weather));
        // Config unit 1 is not Celsius, so today's 20 °C and 10 °C show as 68° and 50°.
        assertEquals("68°/50°", text(widget, R.id.max_min));
        LinearLayout rows = widget.findViewById(R.id.linearLayout);
        // Seven days give four rows, starting with the day after today.
        assertEquals(4, rows.getChildCount());
        assertEquals("Tue", text(rows.getChildAt(0), R.id.item_week));
        // Day 1 is 21/11 °C, or 69.8/51.8 °F, shown as 69°/51°: the fraction is dropped, not
        // rounded.
        assertEquals("69°/51°", text(rows.getChildAt(0), R.id.item_temp));
        assertEquals("Fri", text(rows.getChildAt(3), R.id.item_week));
        assertEquals(R.mipmap.icon_settings, imageRes(widget, R.id.iv_setting));
        // The redraw checks that the kept full update still holds the city and setting icon after
        // later updates.
        View redrawn = redraw(app);
        assertEquals("Lisbon", text(redrawn, R.id.city));
        assertEquals(R.mipmap.icon_settings, imageRes(redrawn, R.id.iv_setting));
    }

    @Test
    public void offlineWeatherShowsLogoThatLeadsToStoreClick() {
        setOnline(app, false);
        View widget = addWidget(app);
        MainAppStub.install(app, lisbon(5), new WeatherConfig(0), null);
        runSystem(app);
        assertEquals("Lisbon", text(widget, R.id.city));
        assertEquals(R.mipmap.weather_logo, imageRes(widget, R.id.iv_setting));
        // Clicking the logo fires its PendingIntent, which starts the service with CLICK_WIDGET;
        // only that start is checked here.
        widget.findViewById(R.id.iv_setting).performClick();
        assertEquals("com.brinedor.weather.widget.ocean.CLICK_WIDGET", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void widgetAddedAfterWeatherArrivedDrawsCacheAtOnce() {
        MainAppStub.install(app, lisbon(5), new WeatherConfig(0), null);
        // No widget exists yet, so the request is sent by hand and its reply is cached by
        // WeatherDataManager.
        WeatherClientService.sendAction(app, REQUEST);
        runSystem(app);
        View widget = addWidget(app);
        assertEquals("Lisbon", text(widget, R.id.city));
        // The widget added afterwards draws from that cache at once, showing day 0's 20/10 in
        // Celsius.
        assertEquals("20°/10°", text(widget, R.id.max_min));
    }

    @Test
    public void skinClickShowsLatestBackgroundBlurred() throws Exception {
        // The stub reports this path as the latest background, but the file is written only after
        // the first check.
        File background = new File(app.getCacheDir(), "background.png");
        View widget = addWidget(app);
        MainAppStub.install(app, lisbon(5), new WeatherConfig(0), background.getPath());
        runSystem(app);
        Bitmap beforeClick = shownBitmap(widget, R.id.widget_background);
        // Before the click, the background must not already be the red image, which does not exist
        // yet.
        assertTrue(beforeClick == null || beforeClick.getPixel(0, 0) != Color.RED);

        BufferedImage halves = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Left half red and right half blue, so a blur mixes the two along the middle.
                halves.setRGB(x, y, x < 4 ? Color.RED : Color.BLUE);
            }
        }
        ImageIO.write(halves, "png", background);
        widget.findViewById(R.id.iv_skin).performClick();
        runSystem(app);
        Bitmap shown = shownBitmap(widget, R.id.widget_background);
        // Expected to stay pure red, so the blur window from the left edge must not reach the blue
        // half at x = 4.
        assertEquals(Color.RED, shown.getPixel(0, 0));
        int edge = shown.getPixel(4, 4);
        // Pixel (4,4) is in the first blue column, so any blur radius of at least 1 mixes red into
        // it.
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
        View redrawn = redraw(app);
        assertEquals("Lisbon", text(redrawn, R.id.city));
        assertEquals(Color.RED, shownBitmap(redrawn, R.id.widget_background).getPixel(0, 0));
    }

    @Test
    public void bodyClickOpensMainAppOrElseItsStorePage() {
        View widget = addWidget(app);
        MainAppStub.install(app, lisbon(5), new WeatherConfig(0), null);
        runSystem(app);
        // Clicks go to the redrawn view, whose click PendingIntents come from the kept update.
        widget = redraw(app);
        widget.findViewById(R.id.relativeLayout).performClick();
        runSystem(app);
        assertEquals("com.brinedor.temperature.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // With the stub removed, the launch-intent lookup finds nothing, so the service opens the
        // store page instead.
        MainAppStub.uninstall(app);
        widget.findViewById(R.id.relativeLayout).performClick();
        runSystem(app);
        assertEquals("market://details?id=com.brinedor.temperature.weather", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void noReplyFromMainAppLeavesLoadingMessage() {
        View widget = addWidget(app);
        // No stub is installed, so the request gets no reply and nothing is saved or broadcast.
        runSystem(app);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.loading_error).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.relativeLayout).getVisibility());
        assertNull(WeatherDataManager.getInstance(app).getCachedWeather());
    }
}
