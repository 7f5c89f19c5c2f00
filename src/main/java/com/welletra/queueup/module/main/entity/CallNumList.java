/*
 * Gson model of one call-number category row, with snake_case JSON keys mapped onto fields; every
 * value arrives as a string, including counts and the status code.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;

public class CallNumList {

    @SerializedName("calling_id")
    public String callingId;//正在叫号

    @SerializedName("eating_id")
    public String eatingId;//正在就餐

    @SerializedName("category_name")
    public String categoryName;//分类名称

    @SerializedName("category_uniqid")
    public String categoryUniqid;//分类编号

    @SerializedName("calling_num")
    public String callingNum;//叫号号码

    @SerializedName("eating_num")
    public String eatingNum;//就餐号码

    @SerializedName("line_up_num")
    public String lineUpNum;//排队人数

    public String status;//分类状态(1就餐中,2叫号中,3无资源,不可进行操作)
}
