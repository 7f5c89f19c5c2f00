/*
 * App version check response: version code and name, release notes, download URL, publish date and
 * an advert URL, all as strings.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;
import com.welletra.queueup.base.BaseResponseEntity;

public class VersionEntity extends BaseResponseEntity {

    @SerializedName("version_code")
    public String versionCode;

    @SerializedName("version_name")
    public String versionName;

    public String content;

    public String url;

    @SerializedName("pub_date")
    public String pubDate;

    @SerializedName("advert_url")
    public String advertUrl;
}
