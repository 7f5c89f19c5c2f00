/*
 * Event that carries a list of table data; the list reference is stored and returned as given.
 */
package com.welletra.queueup.module.event;

import com.welletra.queueup.module.main.entity.TableData;

import java.util.List;

public class TableChildUpdateEvent {

    List<TableData> tableData;

    public TableChildUpdateEvent(List<TableData> tableData) {
        this.tableData = tableData;
    }

    public List<TableData> getTableData() {
        return tableData;
    }
}
