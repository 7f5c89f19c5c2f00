/*
 * Integer codes naming which list screen (queue pickup, call number, table, more) a back
 * navigation returns from.
 */
package com.welletra.queueup.module.main.entity;

public class BackLastType {
    public static int QUEUE_GET = 0;//队列取餐列表,返回上级需要判断是否来源于叫号里的菜单
    public static int CALL_NUM = 1;//叫号列表,返回上级需要判断是否来源于叫号里的菜单
    public static int TABLE = 2;//点餐列表,返回上级需要判断是否来源于叫号里的菜单
    public static int MORE = 3;//更多,返回上级需要判断是否来源于叫号里的菜单
}
