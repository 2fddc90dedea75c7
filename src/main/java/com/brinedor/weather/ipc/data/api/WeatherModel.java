/*
 * Immutable current-weather snapshot with city, description, icon id and a Celsius temperature.
 * getCurrentTempFah converts on demand, so 21.5 °C reads as 21.5*9/5+32 = 70.7 °F.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * 当前天气，温度为摄氏度
 */
public class WeatherModel implements Serializable {
    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        // Reuses the daily model's converter, so current and daily temperatures convert with the
        // same formula.
        return WeatherDailyModel.toFahrenheit(currentTemp);
    }
}
