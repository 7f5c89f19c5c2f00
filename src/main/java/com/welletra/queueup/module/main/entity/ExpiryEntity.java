/*
 * Response carrying the expiry date, kept as the raw string the server sends.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;
import com.welletra.queueup.base.BaseResponseEntity;

/**
 * 绑定体验接口实体
 */

public class ExpiryEntity extends BaseResponseEntity {
    @SerializedName("expiry_date")
    public String expiryDate;//过期时间
}
