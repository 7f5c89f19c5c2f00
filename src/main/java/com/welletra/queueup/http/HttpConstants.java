/*
 * Maps a setting key to a server address chosen by the device's default locale. getUri first uses
 * a JVM system property with the same name as the key. Otherwise it builds a language_country
 * string and takes the matching value from the develop, zh_CN or zh_TW holder class, with zh_CN
 * used for every other locale.
 */
package com.welletra.queueup.http;

import com.welletra.queueup.utils.MyLog;

import java.util.Locale;

public class HttpConstants {
    /**
     * These strings are both the case labels in getUri and the system property names it checks;
     * they differ from the constant names, so a property must use the string value.
     */
    public static final String WEB_SOCKET_PRINT_IP = "web_stock_print_id";
    public static final String WEB_SOCKET_WAIT_IP = "web_stock_wai_ip";
    public static final String MEITUAN_MAPPING_URL = "meituan_mapping_url";
    public static final String BASE_URL = "base_url";
    public static final String WEB_MCH_URL = "web_mch_url";

    /**
     * Each holder class keeps one value per key for one environment; getUri reads from the holder
     * whose case label equals lang.
     */
    private static class develop{//开发环境
        public static final String WEB_SOCKET_PRINT_IP = "ws://203.0.113.20:9510";
        public static final String WEB_SOCKET_WAIT_IP = "ws://203.0.113.20:9512";
        public static final String MEITUAN_MAPPING_URL = "https://open-erp.meituan.com/@#<DEV_DEVELOPER_ID>@#<DEV_SIGN_KEY>";
        public static final String BASE_URL = "https://dev1.merchant-cloud.example/";
        public static final String WEB_MCH_URL = "http://192.168.0.105:8080/#/signin";
    }

    private static class zh_CN{//中国大陆环境
        public static final String WEB_SOCKET_PRINT_IP = "ws://203.0.113.10:9510";
        public static final String WEB_SOCKET_WAIT_IP = "ws://203.0.113.10:9512";
        public static final String MEITUAN_MAPPING_URL = "https://open-erp.meituan.com/@#<DEVELOPER_ID>@#<SIGN_KEY>";
        public static final String BASE_URL = "https://openapi.merchant-cloud.example/";
        public static final String WEB_MCH_URL = "https://mc.merchant-cloud.example/#/signin";
    }

    private static class zh_TW{//中国台湾环境
        public static final String WEB_SOCKET_PRINT_IP = "ws://203.0.113.30:9510";
        public static final String WEB_SOCKET_WAIT_IP = "ws://203.0.113.30:9512";
        public static final String MEITUAN_MAPPING_URL = "https://open-erp.meituan.com/@#<DEVELOPER_ID>@#<SIGN_KEY>";
        public static final String BASE_URL = "https://twapi.merchant-cloud.example/";
        public static final String WEB_MCH_URL = "https://twm.merchant-cloud.example/#/signin";
    }

    public static String getUri(String key){
        // A system property of the same key points the app at another server, such as a stand-in.
        if (System.getProperty(key) != null) {
            return System.getProperty(key);
        }
        Locale locale = Locale.getDefault();
        //zh_CN
        String lang = locale.getLanguage() + "_" +locale.getCountry();
        MyLog.iModule("lang->" + lang);
        // Stays empty when key matches none of the five constants, so callers get an empty string,
        // not null.
        String baseUri = "";
        switch(key){
            case WEB_SOCKET_PRINT_IP:
                switch (lang) {
                    case "develop":baseUri = develop.WEB_SOCKET_PRINT_IP;break;
                    case "zh_CN":baseUri = zh_CN.WEB_SOCKET_PRINT_IP;break;
                    case "zh_TW":baseUri = zh_TW.WEB_SOCKET_PRINT_IP;break;
                    // Any lang not listed, such as en_US, uses the zh_CN value; the other four
                    // keys follow the same rule.
                    default:baseUri = zh_CN.WEB_SOCKET_PRINT_IP;break;

                }break;
            case WEB_SOCKET_WAIT_IP:
                switch (lang) {
                    case "develop":baseUri = develop.WEB_SOCKET_WAIT_IP;break;
                    case "zh_CN":baseUri = zh_CN.WEB_SOCKET_WAIT_IP;break;
                    case "zh_TW":baseUri = zh_TW.WEB_SOCKET_WAIT_IP;break;
                    default:baseUri = zh_CN.WEB_SOCKET_WAIT_IP;break;

                }break;
            case MEITUAN_MAPPING_URL:
                switch (lang) {
                    case "develop":baseUri = develop.MEITUAN_MAPPING_URL;break;
                    case "zh_CN":baseUri = zh_CN.MEITUAN_MAPPING_URL;break;
                    case "zh_TW":baseUri = zh_TW.MEITUAN_MAPPING_URL;break;
                    default:baseUri = zh_CN.MEITUAN_MAPPING_URL;break;

                }break;
            case BASE_URL:
                switch (lang) {
                    case "develop":baseUri = develop.BASE_URL;break;
                    case "zh_CN":baseUri = zh_CN.BASE_URL;break;
                    case "zh_TW":baseUri = zh_TW.BASE_URL;break;
                    default:baseUri = zh_CN.BASE_URL;break;

                }break;
            case WEB_MCH_URL:
                switch (lang) {
                    case "develop":baseUri = develop.WEB_MCH_URL;break;
                    case "zh_CN":baseUri = zh_CN.WEB_MCH_URL;break;
                    case "zh_TW":baseUri = zh_TW.WEB_MCH_URL;break;
                    default:baseUri = zh_CN.WEB_MCH_URL;break;

                }break;
        }

        return baseUri;
    }

}
