/*
 * Shows a two-item grid menu: item 0 opens PrinterManageFragment, item 1 posts a LogoutEvent.
 * setUserVisibleHint copies visibility into isUserVisible and into the cached "more_page_visible"
 * flag, and hides the soft keyboard when the page appears. A BackLastTableEvent of type MORE pops
 * the child back stack, but only while the page is visible and the cached "more_page_exist" flag
 * is not true. That pop also gives back the grid focus that switchMenu took away.
 */
package com.welletra.queueup.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseFragment;
import com.welletra.queueup.module.event.BackLastTableEvent;
import com.welletra.queueup.module.event.LogoutEvent;
import com.welletra.queueup.module.main.Helper.FragmentJumpHelper;
import com.welletra.queueup.module.main.adapter.MoreMenuAdapter;
import com.welletra.queueup.module.main.entity.BackLastType;
import com.welletra.queueup.module.main.entity.TableDetailMenuEntity;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多界面
 */

public class MoreFragment extends BaseFragment {

    private GridView gv_more;
    /**
     * Stays null until onCreateView runs, which is why setUserVisibleHint only uses it after
     * isFragmentCreate is set.
     */
    InputMethodManager inputMethodManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        EventBus.getDefault().register(this);
        //根据不同的分屏形态使用不同布局
        if (MainScreenManager.getInstance().isMinScreen()) {
            view = inflater.inflate(R.layout.fragment_more_mini, null);
        }else {
            view = inflater.inflate(R.layout.fragment_more, null);

        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);

        isFragmentCreate = true;
        // The page counts as visible on creation, but the cached "more_page_visible" flag is not
        // written here.
        isUserVisible = true;

        initView(view);
        initData();
        return view;
    }

    private boolean isFragmentCreate = false;
    private boolean isUserVisible;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions are needed. A true hint that arrives before onCreateView falls into the
        // else branch and records the page as hidden.
        if (isVisibleToUser && isFragmentCreate) {
            isUserVisible = true;
            CacheUtils.cacheBooleanData("more_page_visible",true);
            MyLog.iModule("MoreFragment 现在可见了");
            // getActivity() returns null while the fragment is detached; the catch turns that case
            // into a logged stack trace.
            try {
                if(getActivity().getCurrentFocus()!=null){
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        } else {
            isUserVisible = false;
            CacheUtils.cacheBooleanData("more_page_visible",false);
            MyLog.iModule("MoreFragment 现在隐藏了");

        }
    }

    /**
     * Event
     * 返回上一级：页面可见且没有子页面时弹出栈
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(BackLastTableEvent event){
        if (!isUserVisible) return;
        // PrinterManageFragment clears "more_page_exist" when its view is created and again when
        // it is destroyed, so the default false lets the pop go ahead.
        if (event.getType() == BackLastType.MORE && !CacheUtils.getBooleanData("more_page_exist",false)){
            //弹出栈
            getChildFragmentManager().popBackStack();
            //可获得焦点
            gv_more.setFocusable(true);
        }
    }

    private void initView(View view) {
        // The menu order set here decides the positions that switchMenu checks.
        gv_more = view.findViewById(R.id.gv_more);
        List<TableDetailMenuEntity> menuList = new ArrayList<>();
        menuList.add(new TableDetailMenuEntity(getString(R.string.printer_setting),
                R.drawable.icon_printsettings));
        menuList.add(new TableDetailMenuEntity(getString(R.string.exit),
                R.drawable.icon_tuichu));

        MoreMenuAdapter adapter = new MoreMenuAdapter(getActivity(), menuList);
        gv_more.setAdapter(adapter);

        gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 子选项中的点击事件
             * @param parent parent view
             * @param view 点击的子view
             * @param position 点击的位置
             * @param id view的id
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchMenu(position);

            }
        });
    }

    /**
     * 切换菜单页面
     * @param position
     */
    private void switchMenu(int position) {
        //失去焦点
        gv_more.setFocusable(false);
        // Cases match menuList order in initView: 0 is printer settings, 1 is exit. Adding or
        // reordering menu items means updating this switch.
        switch (position) {
            case 0:
                //跳转至打印页
                FragmentJumpHelper.jump2Fragment(this, new PrinterManageFragment(), null);

                break;
            case 1:
                // Focus stays off the grid after posting logout too; only the MORE back event
                // turns it on again.
                EventBus.getDefault().post(new LogoutEvent());
                break;
            default:
                break;
        }
    }

    private void initData() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with register in onCreateView, so back events stop once the view is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
