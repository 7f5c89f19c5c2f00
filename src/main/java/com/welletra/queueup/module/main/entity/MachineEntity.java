/*
 * Response to activating the machine, carrying the account identity (uid, merchant, shop, role and
 * user type), the app key and the session token; fields without an annotation map to JSON keys of
 * the same name.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;
import com.welletra.queueup.base.BaseResponseEntity;

/**
 * 激活机器实体
 */

public class MachineEntity extends BaseResponseEntity {
    public String uid;
    @SerializedName("merchant_id")
    public String merchantId;

    public String username;

    @SerializedName("app_key")
    public String appKey;

    public String nickname;

    @SerializedName("is_activated")
    public String isActivated;

    @SerializedName("role_id")
    public String roleId;//角色类型(1商户3员工4收银)

    @SerializedName("user_type")
    public String userType;//用户类型(商户还是员工)

    @SerializedName("shop_id")
    public String shopId;

    public String token;
}
