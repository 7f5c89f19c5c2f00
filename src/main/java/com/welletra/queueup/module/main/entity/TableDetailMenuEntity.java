/*
 * One menu entry shown after tapping a table, pairing a name with an int picture value.
 */
package com.welletra.queueup.module.main.entity;

/**
 * 台位点击后数据实体
 */

public class TableDetailMenuEntity {
    public TableDetailMenuEntity(String name, int pic) {
        this.name = name;
        this.pic = pic;
    }

    public String name;

    public int pic;
}
