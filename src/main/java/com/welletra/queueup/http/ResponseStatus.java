/*
 * String status codes for responses; NET_LOST is set locally by the network-check interceptor, not
 * returned by a server.
 */
package com.welletra.queueup.http;

public class ResponseStatus {

    public static final String SUCCESS="200";//成功
    public static final String NO_DATA="524";//无数据
    public static final String CHECK_SIGN_FAIL="401";//检查秘钥
    public static final String SERVICE_ERROR = "500"; // 服务器错误
    public static final String NET_OUT_TIME="1001";//超时
    public static final String NET_LOST="1002";//网络断开
}
