/*
 * One table category with its tables. Gson fills it from the table list response, and it is
 * Parcelable so it can be passed between Android components.
 */
package com.welletra.queueup.module.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableData implements Parcelable {

    @SerializedName("category_ext")
    public String categoryExt;//0历史分类,1餐桌分类

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("table_list")
    public List<TableListItem> tableList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order; adding or reordering a field must change both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryExt);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeTypedList(this.tableList);
    }

    public TableData() {}

    protected TableData(Parcel in) {
        this.categoryExt = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        // Rebuilds the table list with TableListItem.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        this.tableList = in.createTypedArrayList(TableListItem.CREATOR);
    }

    public static final Creator<TableData> CREATOR = new Creator<TableData>() {
        @Override
        public TableData createFromParcel(Parcel source) {
            return new TableData(source);
        }

        @Override
        public TableData[] newArray(int size) {
            return new TableData[size];
        }
    };
}
