/*
 * Response carrying the public key and the AES key, read from the public_key and aes_key JSON
 * keys.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;
import com.welletra.queueup.base.BaseResponseEntity;

public class QueryKeyEntity extends BaseResponseEntity {

    @SerializedName("public_key")
    public String publicKey;

    @SerializedName("aes_key")
    public String aesKey;
}
