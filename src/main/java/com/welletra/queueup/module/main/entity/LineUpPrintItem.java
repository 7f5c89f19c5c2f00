/*
 * One ticket line: the text to print and its font size as a string.
 */
package com.welletra.queueup.module.main.entity;

/**
 * 排队号码打印小票实体
 */

public class LineUpPrintItem {
    public String printMsg;

    public String fontSize;
}
