/*
 * Response whose data lists the categories offered when opening a table, with queue counts.
 */
package com.welletra.queueup.module.main.entity;

import com.welletra.queueup.base.BaseResponseEntity;

import java.util.List;

/**
 * 开台时分类以及排队个数实体
 */

public class LineTableCategoryEntity extends BaseResponseEntity {
    public List<LineTableCategoryItem> data;
}
