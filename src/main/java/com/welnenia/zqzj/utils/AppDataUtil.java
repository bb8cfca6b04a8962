/*
 * Saves and reads a handful of per-user values through the SharedDataManager singleton, each under
 * a fixed string key. Every getter passes a fallback value along with its key. Callers check for
 * an empty string rather than null, because the string getters fall back to "" and clearUseInfo
 * writes "" as well. Location is stored as one joined string, not as two keys.
 */
package com.welnenia.zqzj.utils;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;

/**
 * 向ShareData存储内容的工具类
 */
public class AppDataUtil {

    /**
     * 保存用户 是否是引导页
     * @param isFirst
     */
    public static void saveFirstLuncher(boolean isFirst) {
        SharedDataManager.getIntence().saveBoolean("isFirst", isFirst);
    }

    /**
     * 获取用户 是否是引导页状态
     * @return
     */
    public static boolean isFirstLuncher() {
        // The fallback is true, so an install that has never called saveFirstLuncher reads as a
        // first launch.
        return SharedDataManager.getIntence().getBoolean("isFirst", true);
    }

    /**
     * 获取Tonken
     * @return
     */
    public static String getTonken() {
        // The fallback "" is also the value clearUseInfo writes, so a cleared token and one never
        // saved look the same to callers.
        return SharedDataManager.getIntence().getValue("token", "");
    }

    /**
     * 保存用户Token
     * @param token
     */
    public static void saveToken(String token) {
        SharedDataManager.getIntence().saveValue("token", token);
    }

    /**
     * 保存用户姓名
     * @param name
     */
    public static void saveUser(String name) {
        SharedDataManager.getIntence().saveValue("user", name);
    }

    /**
     * 获取用户姓名
     * @return
     */
    public static String getUser() {
        return SharedDataManager.getIntence().getValue("user", "");
    }

    /**
     * 获取电话号码
     * @return
     */
    public static String getPhoneNummber() {
        return SharedDataManager.getIntence().getValue("phone", "");
    }

    /**
     * 保存电话号码
     * @param phone
     */
    public static void savePhoneNummber(String phone) {
        SharedDataManager.getIntence().saveValue("phone", phone);
    }

    /**
     * 保存接收短信码电话号码
     * @param phone
     */
    public static void saveReciveMsgPhone(String phone) {
        SharedDataManager.getIntence().saveValue("msg_phone", phone);
    }

    /**
     * 获取接收短信码电话号码
     * @return
     */
    public static String getReciveMsgPhone() {
        return SharedDataManager.getIntence().getValue("msg_phone", "");
    }

    /**
     * 清除用户名、电话号码、Token
     */
    public static void clearUseInfo() {
        // This overwrites the three keys with empty strings rather than removing them. The
        // msg_phone, location, city, imageUrl and isFirst keys are left as they were.
        savePhoneNummber("");
        saveUser("");
        saveToken("");
    }

    /**
     * 保存用户的经纬度
     * @param lontitude 经度
     * @param latitude 纬度
     */
    public static void saveLocationInfo(String latitude, String lontitude) {
        // Latitude is the first argument, and the two values are joined by "=". For example,
        // ("31.2", "121.4") is stored as "31.2=121.4", so whoever reads getLocaton splits on "="
        // and takes latitude first.
        SharedDataManager.getIntence().saveValue("location", latitude + "=" + lontitude);
    }

    /**
     * 获取用户经纬度
     * @return
     */
    public static String getLocaton() {
        return SharedDataManager.getIntence().getValue("location", "");
    }

    /**
     * 获取启动图片链接
     * @return
     */
    public static String getLoadingImage() {
        return SharedDataManager.getIntence().getValue("imageUrl", "");
    }

    /**
     * 保存启动图片链接
     */
    public static void saveLoadingImage(String imageUrl) {
        SharedDataManager.getIntence().saveValue("imageUrl", imageUrl);
    }

    /**
     * 保存城市和cityCode
     */
    public static void saveCity(String cityId) {
        SharedDataManager.getIntence().saveValue("city", cityId);
    }

    /**
     * 获取城市和cityCode
     * @return
     */
    public static String getCity() {
        // The default holds two parts separated by a space, so code reading the city must handle
        // that form when nothing has been saved yet.
        return SharedDataManager.getIntence().getValue("city", "上海 shanghai");
    }
}
