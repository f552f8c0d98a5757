package com.feng.base.bean;

/**
 * The app's remote settings; config is a JSON object text of flags and limits.
 */
public class AppConfig {
    private String config;

    public String getConfig() {
        return config;
    }
}
