/*
 * Fetches the table list, shows one tab page per table category, and keeps those pages current.
 * Visibility hints and four EventBus events all lead to initData(true). Its onSuccess either
 * builds the pager or posts a TableChildUpdateEvent, depending on the isUpdate flag and whether an
 * adapter already exists. isFragmentCreate stops visibility hints from loading before the view
 * exists. isUserVisible gates the BackLastTableEvent, CleanTableEvent and OpenTableEvent handlers,
 * while BackBaseTableEvent refreshes in any state.
 */
package com.welletra.queueup.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseFragment;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.module.event.BackBaseTableEvent;
import com.welletra.queueup.module.event.BackLastTableEvent;
import com.welletra.queueup.module.event.CleanTableEvent;
import com.welletra.queueup.module.event.OpenTableEvent;
import com.welletra.queueup.module.event.TableChildUpdateEvent;
import com.welletra.queueup.module.main.TableChildFragment;
import com.welletra.queueup.module.main.adapter.TabFragmentPagerAdapter;
import com.welletra.queueup.module.main.entity.BackLastType;
import com.welletra.queueup.module.main.entity.JumpTableType;
import com.welletra.queueup.module.main.entity.TableData;
import com.welletra.queueup.module.main.entity.TableEntity;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Table tabs, one TableChildFragment per table category. The first load that succeeds builds the
 * pager; later loads only post TableChildUpdateEvent with fresh data.
 */
public class TableOpenFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> mTitleList;//页卡标题集合
    /**
     * Starts empty in the constructor and is replaced with a new list each time the pager is
     * built.
     */
    private List<Fragment> mFragmentList ;//页卡视图集合
    /**
     * A non-null adapter means the pager was built, which lets later loads post updates instead of
     * rebuilding.
     */
    private TabFragmentPagerAdapter mTabFragmentPagerAdapter;

    /**
     * Stays false until onCreateView runs, so an early visibility hint only marks the fragment
     * hidden and does not query.
     */
    private boolean isFragmentCreate;
    /**
     * Set by onCreateView and the visibility hints; read by three of the four event handlers.
     */
    private boolean isUserVisible;



    /**
     * Only the fragment list and the created flag get values here; views and the adapter wait for
     * onCreateView and the first successful load.
     */
    public TableOpenFragment(){
        mFragmentList = new ArrayList<>();
        isFragmentCreate = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册事件
        EventBus.getDefault().register(this);

        View rootView;
        if(MainScreenManager.getInstance().isMinScreen()){
            rootView = inflater.inflate(R.layout.fragment_table_open_mini, null);
        }else{
            rootView = inflater.inflate(R.layout.fragment_table_open, null);
        }

        CacheUtils.cacheBooleanData("table_page_exist", false);

        isFragmentCreate = true;
        // The fragment counts as visible on creation, so table events arriving before any hint
        // still refresh it.
        isUserVisible = true;

        initView(rootView);
        // This call builds the pager. Later calls pass true and only post updates (or build the
        // pager if this load failed), so the tabs keep the categories of the first response until
        // the view is recreated.
        initData(false);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both conditions must hold. A visible hint before the view exists falls into the else
        // branch and sets isUserVisible to false until a later hint or onCreateView.
        if(isVisibleToUser && isFragmentCreate){
            //如果可见，将isUserVisible设置为true
            isUserVisible = true;
            MyLog.iModule("TableOpenFragment 现在可见了");
            initData(true);
        }else{
            isUserVisible = false;

            MyLog.iModule("TableOpenFragment 现在隐藏了");
        }
    }

    /**
     * 类别更新 需要刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(BackBaseTableEvent baseTableEvent) {
        // Category changes refresh even while the fragment is hidden, unlike the other three
        // events.
        initData(true);
    }

    /**
     * 返回上一级 需要刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(BackLastTableEvent backLastTableEvent) {
        // A hidden fragment ignores this event; the next visible hint reloads anyway.
        if(!isUserVisible){
            return;
        }

        // Only the TABLE type applies to this screen.
        if(backLastTableEvent.getType() == BackLastType.TABLE){
            initData(true);
        }
    }

    /**
     * 清台 需要刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(CleanTableEvent cleanTableEvent) {
        // Clearing a table changes table states, so the list is fetched again while visible.
        if(!isUserVisible){
            return;
        }
        initData(true);
    }

    /**
     * 开台 需要刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(OpenTableEvent openTableEvent) {
        // Opening a table changes table states, so the list is fetched again while visible.
        if(!isUserVisible){
            return;
        }

        initData(true);
    }

    private void initView(View rootView) {
        mTabLayout = rootView.findViewById(R.id.tab_layout_child_table);
        mViewPager = rootView.findViewById(R.id.view_pager_child_table);
    }

    /**
     * With isUpdate false the pager is always rebuilt, even if an adapter exists. With isUpdate
     * true it is rebuilt only when the adapter is still null, for example when the first load
     * failed.
     */
    private void initData(boolean isUpdate) {
        // Failures are dropped silently. If the first load fails, the next one builds the tabs.
        NetManager.getNetService().queryTableList("").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(bindUntilEvent(FragmentEvent.DESTROY)).
                subscribe(new EasyPaySubscriber<TableEntity>(getLoadingDialog()) {
                    @Override
                    protected void onFail(String code, String reason, Object data) {

                    }

                    @Override
                    protected void onSuccess(TableEntity info) {

                        if(isUpdate && mTabFragmentPagerAdapter != null){
                            //更新数据
                            EventBus.getDefault().post(new TableChildUpdateEvent(info.data));
                        }else{
                            //第一次初始化
                            initFragmentViewPager(info.data);
                        }
                    }
                });
    }

    private void initFragmentViewPager(List<TableData> data){
        mTitleList = new ArrayList<>();
        mFragmentList = new ArrayList<>();

        // Each page gets its index, its own TableData and the OPEN_TABLE jump type, and its tab
        // title is the category name at the same index.
        for(int i=0;i<data.size();i++){
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putParcelable("table_data", data.get(i));
            bundle.putInt("jump_table_type", JumpTableType.OPEN_TABLE);


            TableChildFragment tableChildFragment = new TableChildFragment();
            tableChildFragment.setArguments(bundle);

            mFragmentList.add(tableChildFragment);
            mTitleList.add(data.get(i).categoryName);
        }

        // The child fragment manager ties the pages to this fragment's lifecycle.
        mTabFragmentPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(),mTitleList,mFragmentList);
        mViewPager.setAdapter(mTabFragmentPagerAdapter);

        // The tabs take their titles from the adapter. The offscreen limit set next equals the
        // page count, so every category page stays alive instead of only the neighbours; for
        // example, 5 categories give a limit of 5. ViewPager raises a value below 1 to 1.
        mTabLayout.setupWithViewPager(mViewPager);

        //预加载
        mViewPager.setOffscreenPageLimit(data.size());

    }

    @Override
    public void onDestroyView() {
        //反注册事件
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each recreated view registers only once.
        EventBus.getDefault().unregister(this);
    }
}
