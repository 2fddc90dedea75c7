/*
 * Immutable serializable holder for the main app's temperature-unit code, which the service reads
 * from the main app's reply bundle.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * 主天气app的显示配置
 */
public class WeatherConfig implements Serializable {
    // 0 摄氏度，其他为华氏度
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
