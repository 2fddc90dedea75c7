/*
 * Holds the forecast as a list of day entries, each with a timestamp, icon id and Celsius high and
 * low. Fahrenheit values are not stored; they are computed on each call through the shared
 * toFahrenheit helper, which WeatherModel also uses.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * 逐日天气预报，第0天为今天
 */
public class WeatherDailyModel implements Serializable {
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * Package-private so WeatherModel, in the same package, converts with the same formula.
     */
    static double toFahrenheit(double celsius) {
        // For example, 20 °C gives 20*9/5+32 = 68 °F, and 10 °C gives 50 °F; the double operand
        // keeps the fraction, so 21 °C gives 69.8 °F.
        return celsius * 9 / 5 + 32;
    }

    /**
     * 一天的天气，dt为Unix时间（秒），温度为摄氏度
     */
    public static class WeatherDailyInfo implements Serializable {
        private final long dt;
        private final int weatherIconID;
        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(long dt, int weatherIconID, double tempMax, double tempMin) {
            this.dt = dt;
            this.weatherIconID = weatherIconID;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return toFahrenheit(tempMin);
        }
    }
}
