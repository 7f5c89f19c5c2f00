/*
 * Shows one page of tables in a grid. The page index and the table data come from the fragment
 * arguments when the view is created. While the view exists, TableChildUpdateEvent posts from the
 * EventBus rebuild the grid from the TableData at that same index. A compact layout is used when
 * MainScreenManager reports a small screen.
 */
package com.welletra.queueup.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseFragment;
import com.welletra.queueup.module.event.TableChildUpdateEvent;
import com.welletra.queueup.module.main.adapter.TableGvAdapter;
import com.welletra.queueup.module.main.entity.TableData;
import com.welletra.queueup.module.main.entity.TableListItem;
import com.welletra.queueup.utils.MainScreenManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TableChildFragment extends BaseFragment {
    public static final int MODE_CHANGE_TABLE=0x1;
    private GridView gv_table;
    private List<TableListItem> tableList;

    private int jumpTableType;
    private String oldTableId;
    private String oldTableName;
    private String shoppingId;
    /**
     * Index of this page's TableData within the list an update event carries, read from the
     * "position" argument.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view ;
        if (MainScreenManager.getInstance().isMinScreen()){
            view = inflater.inflate(R.layout.fragment_table_child_mini, null);
        }else{
            view = inflater.inflate(R.layout.fragment_table_child, null);
        }
        // Registered on each view creation and unregistered in onDestroyView, so a recreated view
        // does not register the same subscriber twice, which EventBus rejects.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        return view;
    }

    // Refreshes this page's tables from the updated table data
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(TableChildUpdateEvent event){
        List<TableData> dataTable = event.getTableData();
        // The event list must have at least position + 1 entries; for example, position 2 reads
        // the third TableData, and a two-entry list throws IndexOutOfBoundsException.
        TableData tableData = dataTable.get(position);
        tableList = tableData.tableList;
        // A fresh adapter replaces the old one, so the grid is rebuilt entirely from the new list.
        TableGvAdapter tableGvAdapter = new TableGvAdapter(getActivity(),tableList);
        gv_table.setAdapter(tableGvAdapter);

    }

    private void initView(View view) {
        gv_table = view.findViewById(R.id.gv_table);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            // When a bundle is present it must carry "table_data", because its table list is read
            // without a null check.
            TableData tableData = bundle.getParcelable("table_data");
            jumpTableType = bundle.getInt("jump_table_type");
            oldTableId = bundle.getString("tableId");
            oldTableName = bundle.getString("tableName");
            shoppingId = bundle.getString("shoppingId");
            tableList = tableData.tableList;
        }
        TableGvAdapter tableGvAdapter = new TableGvAdapter(getActivity(),tableList);
        gv_table.setAdapter(tableGvAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, so messageEventBus never touches a destroyed
        // grid.
        EventBus.getDefault().unregister(this);
    }


}
