/*
 * One table within a category as the server reports it: status, number, booking id, open time,
 * amount, guest count and shopping ids, all kept as strings. It is Parcelable so TableData can
 * carry its list of tables through a Parcel. Its nine fields are written and read as plain strings
 * in one fixed order.
 */
package com.welletra.queueup.module.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TableListItem implements Parcelable {
    @SerializedName("table_id")
    public String tableId;

    @SerializedName("table_status")
    public String tableStatus;//=1已结账,=2已点餐,=3有空闲台,=4待结账

    @SerializedName("table_status_desc")
    public String tableStatusDesc;

    @SerializedName("table_num")
    public String tableNum;

    @SerializedName("book_uniqid")
    public String bookUniqid;

    @SerializedName("open_time")
    public String openTime;

    @SerializedName("total_amount")
    public String totalAmount;

    @SerializedName("consumers_num")
    public String consumersNum;

    @SerializedName("shopping_id_list")
    public String shoppingIdList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine string fields in declaration order; the Parcel constructor below must read
     * them in exactly this order, since a Parcel holds no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tableId);
        dest.writeString(this.tableStatus);
        dest.writeString(this.tableStatusDesc);
        dest.writeString(this.tableNum);
        dest.writeString(this.bookUniqid);
        dest.writeString(this.openTime);
        dest.writeString(this.totalAmount);
        dest.writeString(this.consumersNum);
        dest.writeString(this.shoppingIdList);
    }

    public TableListItem() {}

    /**
     * Each readString returns null where null was written, so fields absent from the server
     * response survive the round trip.
     */
    protected TableListItem(Parcel in) {
        this.tableId = in.readString();
        this.tableStatus = in.readString();
        this.tableStatusDesc = in.readString();
        this.tableNum = in.readString();
        this.bookUniqid = in.readString();
        this.openTime = in.readString();
        this.totalAmount = in.readString();
        this.consumersNum = in.readString();
        this.shoppingIdList = in.readString();
    }

    /**
     * Used by TableData's createTypedArrayList to rebuild each table in the list from the parcel.
     */
    public static final Parcelable.Creator<TableListItem> CREATOR = new Parcelable.Creator<TableListItem>() {
        @Override
        public TableListItem createFromParcel(Parcel source) {
            return new TableListItem(source);
        }

        @Override
        public TableListItem[] newArray(int size) {
            return new TableListItem[size];
        }
    };
}
