/*
 * Envelope of the config request whose data carries the AppConfig; check isRet before relying on
 * it.
 */
package com.feng.base.bean;

/**
 * Answer of /api/cfg/config.
 */
public class ConfigResponse extends BaseResponse {
    private AppConfig data;

    public AppConfig getData() {
        return data;
    }
}
