/*
 * Maps short request keys to full server addresses, and on lookup can redirect every address to
 * another server named by a system property. The table is filled once in the static block and read
 * through getUrl by DRHttpManager.
 */
package com.welnenia.zqzj.component.network;

import java.util.HashMap;
import java.util.Map;

public class UrlManager {
   /**
    * Public and mutable, so entries can be added or replaced at run time; HashMap is not
    * synchronized.
    */
   public static Map<String,String> hashMap = new HashMap<>();
    static {
        hashMap.put("login", "http://203.0.113.10:9006/mobile/login");
        hashMap.put("register", "http://203.0.113.10:9006/mobile/step2");
        hashMap.put("sendSms", "http://203.0.113.10:9006/mobile/sendsms");
        hashMap.put("ziChanZhuanQu", "http://203.0.113.10:9006/mobileAssets/list");
        hashMap.put("ziChanZhuanQu_detail", "http://203.0.113.10:9006/mobileAssets/detail");
        hashMap.put("zhuanrang_zhuanqu", "http://203.0.113.10:9006/mobile/search");
        hashMap.put("my_zichan_duihuan", "http://203.0.113.10:9006/mobilePerson/myExchangeList");
        hashMap.put("zhuanRangZhuanQu_detail", "http://203.0.113.10:9006/mobile/detailist");
        hashMap.put("shourang_add", "http://203.0.113.10:9006/mobile/addorder");
        hashMap.put("my_shourang", "http://203.0.113.10:9006/mobilePerson/myTransferOrderList");
        hashMap.put("zichan_duihuan", "http://203.0.113.10:9006/mobileAssets/getOwnCreditor");
        hashMap.put("zichan_start_duihuan", "http://203.0.113.10:9006/mobileAssets/insertOrder");
        hashMap.put("my_zhuanrang", "http://203.0.113.10:9006/mobile/myTransferList");
        hashMap.put("upLoadImg", "http://203.0.113.10:9006/mobileUpload/upload");
        hashMap.put("zichan_zhaiquan_dengji", "http://203.0.113.10:9006/mobileAssets/insert");
        hashMap.put("my_info", "http://203.0.113.10:9006/mobilePerson/info");
        hashMap.put("edit_myinfo", "http://203.0.113.10:9006/mobilePerson/update");
        hashMap.put("my_zichan_duihuan_detail", "http://203.0.113.10:9006/mobilePerson/myAssectsExchangeList");
        hashMap.put("update","http://203.0.113.10:9006/mobile/checkapkversion");
        hashMap.put("my_zhuanrang_detail","http://203.0.113.10:9006/mobile/myTransferDetail");
        hashMap.put("user_duihuan_detial","http://203.0.113.10:9006/mobilePerson/detail");
        hashMap.put("duihuanToZhuanRang","http://203.0.113.10:9006/mobilePerson/exchangeTT");
        hashMap.put("zhuan_rang","http://203.0.113.10:9006/mobile/addtrans");
        hashMap.put("getVifity", "http://203.0.113.10:9006/mobile/isvifity");
        hashMap.put("duifu_dengji", "http://203.0.113.10:9006/mobileCash/insert");
    }
    /**
     * An unknown key yields null. With no override that null is returned; with an override set,
     * route throws NullPointerException on it.
     */
    public static String getUrl(String urlKey) {
        return route(hashMap.get(urlKey));
    }
    /** With the system property zqzj.server (e.g. http://127.0.0.1:9006) set, a written address keeps its path and takes that scheme, host and port. */
    public static String route(String url) {
        // Read on every call, so setting or clearing the property takes effect at the next lookup.
        String server = System.getProperty("zqzj.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
