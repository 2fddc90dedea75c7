/*
 * Keeps the latest weather set in one file under the app's files directory, so it outlives the
 * process. saveWeather writes the current model and then the daily model as two serialized
 * objects, and getCachedWeather reads them back in that same order.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 缓存最近一次收到的天气数据，保存在应用的文件里，进程重启后仍可读取
 */
public class WeatherDataManager {
    private final File cacheFile;

    private WeatherDataManager(Context context) {
        cacheFile = new File(context.getFilesDir(), "weather_cache");
    }

    // The cache lives in the file alone, so each call may hand out a new manager.
    public static WeatherDataManager getInstance(Context context) {
        return new WeatherDataManager(context);
    }

    public WeatherSetModel getCachedWeather() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile))) {
            // The casts rely on saveWeather's order: current weather first, forecast second.
            return new WeatherSetModel((WeatherModel) in.readObject(), (WeatherDailyModel) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            // A missing or unreadable file, as before the first save, yields null rather than an
            // empty set, so callers must check for null.
            return null;
        }
    }

    public void saveWeather(WeatherSetModel weatherSetModel) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            out.writeObject(weatherSetModel.getWeatherModel());
            out.writeObject(weatherSetModel.getDailyModel());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
