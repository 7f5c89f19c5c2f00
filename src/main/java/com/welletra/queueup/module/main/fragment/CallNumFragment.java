/*
 * Shows the list of queue numbers being called, and lets staff announce a number by voice or send
 * a skip or void request, after which the list is reloaded. The list is loaded when the view is
 * created and again when setUserVisibleHint reports the page visible. A BackLastTableEvent reloads
 * it only while isUserVisible is true, and CleanTableEvent or OpenTableEvent do the same. Every
 * request runs on the io scheduler, reports on the main thread and is disposed at
 * FragmentEvent.DESTROY. The EventBus handlers can only fire between register in onCreateView and
 * unregister in onDestroyView.
 */
package com.welletra.queueup.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.trello.rxlifecycle4.android.FragmentEvent;
import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseFragment;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.module.event.BackLastTableEvent;
import com.welletra.queueup.module.event.CleanTableEvent;
import com.welletra.queueup.module.event.OpenTableEvent;
import com.welletra.queueup.module.main.adapter.CallListAdapter;
import com.welletra.queueup.module.main.entity.BackLastType;
import com.welletra.queueup.module.main.entity.CallNumList;
import com.welletra.queueup.module.main.entity.CallNumListEntity;
import com.welletra.queueup.module.main.entity.CallNumNextEntity;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.AudioTrackPlayer;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.MyToast;
import com.welletra.queueup.utils.RawResourceUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 叫号页面
 */

public class CallNumFragment extends BaseFragment {

    /**
     * Show the table number and a status string from the latest CleanTableEvent or OpenTableEvent.
     */
    private TextView tv_clean_table_num, tv_clean_table_desc;
    private ListView lv_call_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Paired with unregister in onDestroyView; EventBus rejects a second register of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        //根据不同的分屏形态使用不同布局
        if (MainScreenManager.getInstance().isMinScreen()){
            view = inflater.inflate(R.layout.fragment_call_num_mini, null);
        } else {
            view = inflater.inflate(R.layout.fragment_call_num, null);
        }
        isFragmentCreate = true;
        // A freshly created view is treated as on screen, so event handlers reload the list until
        // setUserVisibleHint(false) clears this flag.
        isUserVisible = true;

        initView(view);
        // initData triggers the first list load as soon as the views are bound.
        initData();
        return view;
    }

    private boolean isFragmentCreate = false;
    private boolean isUserVisible;

    /**
     * Each visible hint reloads the list. A hidden hint only clears the flag, so later table
     * events update the text views but skip the network reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUserVisible = true;
            MyLog.iCustom("CallNumFragment", "可见 需要刷新数据");
            queryCallList();
        } else {
            isUserVisible = false;
            MyLog.iCustom("CallNumFragment", "不可见");

        }
    }

    /**
     * 需要刷新列表数据
     * 通过返回当前叫号台
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(BackLastTableEvent event){
        // Only the CALL_NUM and QUEUE_GET back types reload this list; other types and any event
        // while hidden are ignored.
        if (!isUserVisible) return;
        if (event.getType() == BackLastType.CALL_NUM || event.getType() == BackLastType.QUEUE_GET){
            queryCallList();
        }
    }


    /**
     * Event
     * 清空当前餐台信息事件
     * 清空当前餐台
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(CleanTableEvent event){
        if (isUserVisible){
            queryCallList();
        }
        // The text views are updated even while hidden, so the last cleared table is already shown
        // when the page becomes visible again.
        tv_clean_table_num.setText(event.getData());
        tv_clean_table_desc.setText(R.string.cleared_wait_call);
    }

    /**
     * Event
     * 开台信息事件
     * 开台（显示开台）
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(OpenTableEvent event){
        if (isUserVisible){
            queryCallList();
        }
        tv_clean_table_num.setText(event.getData());
        tv_clean_table_desc.setText(R.string.opened_table);
    }

    private void initView(View view) {
        tv_clean_table_num = view.findViewById(R.id.tv_clean_table_num);
        tv_clean_table_desc = view.findViewById(R.id.tv_clean_table_desc);
        lv_call_num = view.findViewById(R.id.lv_call_num);
    }

    private void initData() {
        queryCallList();
    }

    /**
     * 查询叫号列表
     */
    private void queryCallList() {
        // The dialog shown here is the one handed to EasyPaySubscriber through getLoadingDialog().
        showLoading();
        NetManager.getNetService().lineUpList("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new EasyPaySubscriber<CallNumListEntity>(getLoadingDialog()) {
                    @Override
                    protected void onFail(String code, String message, Object data) {
                        MyToast.makeText(message);
                    }

                    @Override
                    protected void onSuccess(CallNumListEntity entity) {
                        // Each successful load builds a new adapter from entity.data and replaces
                        // the old one, so the click listener must be attached to this new
                        // instance.
                        CallListAdapter adapter = new CallListAdapter(getActivity(), entity.data);
                        lv_call_num.setAdapter(adapter);

                        adapter.setOnCallClickListener(new CallListAdapter.OnCallClickListener() {
                            @Override
                            public void onCallClick(CallNumList list) {
                                callNum(list.callingNum);
                            }

                            @Override
                            public void onNextClick(CallNumList list) {
                                // Skip sends type "2" and void sends "3" (see onVoidClick) for the
                                // row's category and calling id; the meaning of each code is
                                // decided by the server.
                                callNext(list.categoryUniqid, list.callingId, "2");
                            }

                            @Override
                            public void onVoidClick(CallNumList list) {
                                callNext(list.categoryUniqid, list.callingId, "3");
                            }
                        });
                    }
                });
    }

    /**
     * 开始叫号
     * 逐个字符读出数字号码
     * 最后播放欢迎语音
     * @param callNum
     */
    private void callNum(String callNum){
        // play is called once per character, in order; for example "A12" makes three calls for
        // "A", "1" and "2", then one for the welcome clip.
        for (int i = 0; i < callNum.length(); i++) {
            AudioTrackPlayer.getInstance().play(RawResourceUtils.getInputStream(getContext(),
                    callNum.substring(i, i + 1)));
        }
        AudioTrackPlayer.getInstance().play(getResources().openRawResource(R.raw.welcome));
    }

    /**
     * 叫号 跳过 过号
     * @param categoryUniqid
     * @param callingId
     * @param type
     */
    private void callNext(String categoryUniqid, String callingId, String type) {

        showLoading();
        NetManager.getNetService().lineUpNext(categoryUniqid, callingId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new EasyPaySubscriber<CallNumNextEntity>(getLoadingDialog()) {
                    @Override
                    protected void onFail(String code, String message, Object data) {
                        MyToast.makeText(message);
                    }

                    @Override
                    protected void onSuccess(CallNumNextEntity entity) {
                        // Reloads the list after the server accepts the skip or void, so the row
                        // shows the new calling number.
                        queryCallList();
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering in onDestroyView rather than onDestroy stops events from reaching the text
        // views after the view is gone.
        EventBus.getDefault().unregister(this);
    }

}
