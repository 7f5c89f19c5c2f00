/*
 * Constants passed from the category list to the table list to say which action opened it.
 */
package com.welletra.queueup.module.main.entity;

/**
 * 分类列表跳转到桌台列表传递数据类型
 */

public class JumpTableType {
    public static final int OPEN_TABLE = 0;//开台跳转
    public static final int CHOOSE_TABLE = 1;//调整跳转
    public static final int CHANGE_TABLE = 2;//扫码换台跳转
    public static final int MOVE_ITEM = 3;//退菜跳转
}
