/*
 * Response wrapper carrying the call-number category rows in data.
 */
package com.welletra.queueup.module.main.entity;

import com.welletra.queueup.base.BaseResponseEntity;

import java.util.List;

public class CallNumListEntity extends BaseResponseEntity {

    public List<CallNumList> data;
}
