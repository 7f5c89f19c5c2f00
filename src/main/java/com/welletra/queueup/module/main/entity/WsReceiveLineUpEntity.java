/*
 * Message received over the queue WebSocket: an event type code and the name of a cleared table.
 */
package com.welletra.queueup.module.main.entity;

import com.welletra.queueup.base.BaseResponseEntity;

/**
 * 接收服务器实体
 */

public class WsReceiveLineUpEntity extends BaseResponseEntity {
    public String cleanTableName;

    public String type;//2清台,3系统自动取号,4取消排队,5微信换台成功,6餐台换台,7动态餐台状态变化,8微信添加菜品
}
