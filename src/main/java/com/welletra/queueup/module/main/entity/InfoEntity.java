/*
 * Merchant info response reduced to its activation flag, read as a string from the is_activated
 * key.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;
import com.welletra.queueup.base.BaseResponseEntity;

/**
 * 商户信息查询实体
 */

public class InfoEntity extends BaseResponseEntity {
    @SerializedName("is_activated")
    public String isActivated;//激活状态
}
