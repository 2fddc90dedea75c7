/*
 * Compile-time switch; isServiceEnabled always returns true as written.
 */
package com.brinedor.weather.widget;

/**
 * 天气服务开关
 */
public class ServiceConfig {
    private static final boolean SERVICE_ENABLED = true;

    public static boolean isServiceEnabled() {
        return SERVICE_ENABLED;
    }
}
