/*
 * WebSocket queue connection message: a shop id and a type code.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;

public class WsLineUpConnEntity {
    @SerializedName("shop_id")
    public String shopId;

    public String type;//1建立连接
}
