/*
 * Every page and version endpoint is the base address plus a fixed path, and each one is computed
 * once when the class loads.
 */
package com.bratenia.net;

public class RequestHelp {
    //服务器地址，可用系统属性 bratenia.http 改
    public static final String http = System.getProperty("bratenia.http", "http://203.0.113.10:8089");
    /**
     * Ends in deviceId= so that callers can append the id directly, as the test's HOME does.
     */
    public static final String url = http + "/index.html?deviceId=";
    public static final String login = http + "/login.html";
    public static final String UNLOGIN = http + "/unlogin.html";
    public static final String GET_LAST_VERSION = http + "/version/getLastVersion";
    public static final String SET_DOWNLOAD_TIMES = http + "/version/setDownloadTimes";
}
