/*
 * Response to calling the next number: the new calling number and id, the remaining queue count,
 * and a table status telling whether to retry.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;
import com.welletra.queueup.base.BaseResponseEntity;

public class CallNumNextEntity extends BaseResponseEntity {

    public String data;

    @SerializedName("line_up_num")
    public String lineUpNum;

    @SerializedName("calling_num")
    public String callingNum;

    @SerializedName("table_status")
    public String tableStatus;//状态1,分类下没有空闲台了,不需要重试叫号2,分类下还有空闲台,重试叫号

    @SerializedName("calling_id")
    public String callingId;
}
