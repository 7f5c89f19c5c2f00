/*
 * Builds one shared Retrofit instance on the first getInstance call, through the holder class, and
 * creates API service proxies from it. The OkHttp client has equal connect, write and read
 * timeouts and two interceptors: the network check, then one that adds fixed headers. Responses
 * are decoded with Gson, and calls can return RxJava 3 types.
 */
package com.welletra.queueup.http;

import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.utils.AppUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceManager {

    /**
     * 1000*30 = 30000 ms, so each timeout is 30 seconds.
     */
    private static final long DEFAULT_TIME_OUT = 1000*30;

    private static final String DEFAULT_APPFROM = "1";
    private static final String DEFAULT_COUNTRY = "CN";

    private Retrofit mRetrofit;



    private static class SingletonHolder {
        private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();
    }

    public static RetrofitServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RetrofitServiceManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        // Language and country are read only once, so these header values stay fixed for the
        // singleton's life even if the device locale changes later.
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        HttpCommonInterceptor interceptor = new HttpCommonInterceptor.Builder()
                .addHeaderParams("merchantId", "0")
                .addHeaderParams("shopId", "0")
                .addHeaderParams("lang",lang)
                .addHeaderParams("country", country)
                .addHeaderParams("apiVersion", "1.0.1")
                .addHeaderParams("appFrom", DEFAULT_APPFROM)
                .addHeaderParams("appVersion", AppUtils.getVersionCode(MyApplication.getInstants())+"")
                .build();

        // Interceptors run in the order they are added, so with no connection the exception is
        // thrown before headers are added or anything is sent.
        builder.addInterceptor(new NetCheckInterceptor());
        builder.addInterceptor(interceptor);

        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(HttpConstants.getUri(HttpConstants.BASE_URL))
                .build();
    }

    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }
}
