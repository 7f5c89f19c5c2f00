/*
 * Stops a request before it is sent when the device reports no network connection. It throws a
 * no-network exception tagged with the NET_LOST code; otherwise the request goes down the chain
 * unchanged.
 */
package com.welletra.queueup.http;

import com.welletra.queueup.R;
import com.welletra.queueup.http.exception.BlueNoNetException;
import com.welletra.queueup.utils.NetUtils;
import com.welletra.queueup.utils.StringUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Runs on every call through this client, ahead of any later interceptor.
        if(!NetUtils.isNetConnected() ){
            BlueNoNetException exception = new BlueNoNetException(
                    StringUtil.getString(R.string.check_network_setting));
            exception.setErrorCode(ResponseStatus.NET_LOST);
            throw exception;
        }
        return chain.proceed(request);
    }
}
