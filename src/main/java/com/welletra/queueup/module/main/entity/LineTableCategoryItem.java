/*
 * One category offered when opening a table: its id, its name, the count of queued entries not yet
 * seated, and an ext flag separating history categories from table categories.
 */
package com.welletra.queueup.module.main.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 开台时分类以及排队个数
 */

public class LineTableCategoryItem {
    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("category_uniqid")
    public String categoryUniqid;

    @SerializedName("line_up_num")
    public String lineUpNum;//未加入台位个数

    @SerializedName("category_ext")
    public String categoryExt;//用来判断是历史分类还是历史餐桌分类,0历史分类,1餐桌分类
}
