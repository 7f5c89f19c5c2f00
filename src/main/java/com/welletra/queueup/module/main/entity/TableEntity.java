/*
 * Response wrapper whose data lists table categories with their tables.
 */
package com.welletra.queueup.module.main.entity;

import com.welletra.queueup.base.BaseResponseEntity;

import java.util.List;

public class TableEntity extends BaseResponseEntity {
    public List<TableData> data;
}
