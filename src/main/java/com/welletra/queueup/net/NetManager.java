package com.welletra.queueup.net;

import com.welletra.queueup.http.RetrofitServiceManager;

public class NetManager {

    private static NetService sNetService;

    /**
     * The service is made once, on the first call.
     */
    public static synchronized NetService getNetService() {
        if (sNetService == null) {
            sNetService = RetrofitServiceManager.getInstance().create(NetService.class);
        }
        return sNetService;
    }
}
