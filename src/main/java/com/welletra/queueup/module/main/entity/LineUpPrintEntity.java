/*
 * Response for printing a queue ticket: the lines to print with their font sizes, two code URLs, a
 * queue QR code and the queue id.
 */
package com.welletra.queueup.module.main.entity;

import com.welletra.queueup.base.BaseResponseEntity;

import java.util.List;

public class LineUpPrintEntity extends BaseResponseEntity {
    public List<LineUpPrintItem> data;

    public String gzhCodeUrl;

    public String xcxCodeUrl;

    public String lineUpQrCode;

    public String lineUpId;//排队号码
}
