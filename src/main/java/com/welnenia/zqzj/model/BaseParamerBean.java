/*
 * Mutable holder for the app version, source and device fields, with a getter and setter over
 * each.
 */
package com.welnenia.zqzj.model;

public class BaseParamerBean {
    //APP版本
    private String appVersion;
    //来源
    private String fromSource;
    //手机型号
    private String deviceInfo;

    /**
     * The defaults are fixed literals, not read from the running device; callers change them
     * through the setters.
     */
    public BaseParamerBean(){
        appVersion = "1.0";
        fromSource = "android";
        deviceInfo = "sanxing";
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
