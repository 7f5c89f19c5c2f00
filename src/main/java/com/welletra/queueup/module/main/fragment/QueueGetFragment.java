/*
 * Shows the queue-number categories in a list loaded from the server and lets the user take a
 * number for one category, which is printed before a dialog is shown. onCreateView registers with
 * EventBus, inflates the mini or full layout and runs the first load through initData and
 * queryTableType. The load runs again when the fragment becomes visible or when a QUEUE_GET
 * BackLastTableEvent arrives while it is visible. A tap on a list item goes to lineUp, which
 * requests a number, prints it through PrintManager, and on print success reloads the list and
 * opens the countdown dialog.
 */
package com.welletra.queueup.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle4.android.FragmentEvent;
import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseFragment;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.module.event.BackLastTableEvent;
import com.welletra.queueup.module.main.adapter.LineUpTableAdapter;
import com.welletra.queueup.module.main.entity.BackLastType;
import com.welletra.queueup.module.main.entity.LineTableCategoryEntity;
import com.welletra.queueup.module.main.entity.LineTableCategoryItem;
import com.welletra.queueup.module.main.entity.LineUpPrintEntity;
import com.welletra.queueup.module.main.view.LineUpGoFoodDialog;
import com.welletra.queueup.view.ScrollviewListView;
import com.welletra.queueup.module.print.PrintManager;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.MyToast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueueGetFragment extends BaseFragment {

    /**
     * Gets a new adapter on every successful load, so it always shows the latest category
     * response.
     */
    private ScrollviewListView slv_category;

    /**
     * Gates the EventBus refresh: true from onCreateView or a visible hint, false after a hidden
     * hint.
     */
    private boolean isUserVisible;

    /**
     * The EventBus registration at the top of this method is balanced by the unregister in
     * onDestroyView, so each recreated view registers exactly once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册事件
        EventBus.getDefault().register(this);

        View rootView;
        // Small screens get the mini layout; both layouts must contain slv_category for initView
        // to find it.
        if(MainScreenManager.getInstance().isMinScreen()){
            rootView = inflater.inflate(R.layout.fragment_queueup_get_mini, null);
        }else{
            rootView = inflater.inflate(R.layout.fragment_queueup_get, null);
        }

        // The fragment starts out as visible, so a BackLastTableEvent that arrives before any
        // visibility hint still triggers a reload.
        isUserVisible = true;

        initView(rootView);
        // First load; it needs slv_category, so it must run after initView.
        initData();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each switch to visible fetches the categories again instead of keeping the earlier list.
        if(isVisibleToUser){
            //如果可见，将isUserVisible设置为true
            isUserVisible = true;
            MyLog.iCustom("QueueGetFragment", "可见 需要刷新数据");
            initData();
        }else{
            isUserVisible = false;

            MyLog.iCustom("QueueGetFragment", "不可见");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(BackLastTableEvent backLastTableEvent) {
        // Events that reach a hidden fragment are dropped, and the next visible hint reloads the
        // list anyway.
        if(!isUserVisible){
            return;
        }

        // Other BackLastType values belong to other screens and are ignored here.
        if(backLastTableEvent.getType() == BackLastType.QUEUE_GET){
            initData();
        }
    }

    private void initView(View rootView) {
        slv_category = rootView.findViewById(R.id.slv_category);
    }

    private void initData() {
        queryTableType();
    }


    /**
     * 查询台号类型
     *
     */
    private void queryTableType() {
        // The same loading dialog is handed to the subscriber below, which receives the result.
        showLoading();
        // The request runs on the io scheduler and its result arrives on the main thread. The
        // subscription is bound to FragmentEvent.DESTROY, so no callback reaches the fragment
        // after it is destroyed.
        NetManager.getNetService().lineTableCategory("").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(bindUntilEvent(FragmentEvent.DESTROY)).
                subscribe(new EasyPaySubscriber<LineTableCategoryEntity>(getLoadingDialog()) {
                    @Override
                    protected void onFail(String code, String message, Object object) {
                        // On failure only the message is shown, and the list keeps its previous
                        // adapter.
                        MyToast.makeText(message);
                    }

                    @Override
                    protected void onSuccess(LineTableCategoryEntity response) {
                        // The listener is set right after the adapter is attached, so each item
                        // tap in this new list reaches lineUp.
                        LineUpTableAdapter lineUpTableAdapter = new LineUpTableAdapter(getContext(), response.data);
                        slv_category.setAdapter(lineUpTableAdapter);

                        lineUpTableAdapter.setOnGetNumClickListener(new LineUpTableAdapter.OnGetNumClickListener() {
                            @Override
                            public void onClick(LineTableCategoryItem categoryItem) {
                                // The tapped category's categoryUniqid is the only input the
                                // number request needs.
                                lineUp(categoryItem.categoryUniqid);
                            }
                        });
                    }
                });
    }

    private void lineUp(String categoryUniqid) {
        // Same threading and lifecycle binding as queryTableType, but this call asks for a new
        // queue number in the given category.
        showLoading();
        NetManager.getNetService().addNewNumber(categoryUniqid).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(bindUntilEvent(FragmentEvent.DESTROY)).
                subscribe(new EasyPaySubscriber<LineUpPrintEntity>(getLoadingDialog()) {
                    @Override
                    protected void onFail(String code, String message, Object object) {
                        MyToast.makeText(message);
                    }

                    @Override
                    protected void onSuccess(LineUpPrintEntity infoEntity) {
                        // Printing comes before anything else. If printing fails, only a toast is
                        // shown, and the list is not reloaded and no dialog opens.
                        PrintManager.getInstance().printLineUp(infoEntity, new PrintManager.OnPrintListener() {
                            @Override
                            public void onSuccess() {
                                // Reloads the categories so the list reflects the number just
                                // issued.
                                initData();

                                // The dialog shows the image at the number's xcxCodeUrl.
                                LineUpGoFoodDialog dialog = new LineUpGoFoodDialog(getContext()).
                                        builder().
                                        setImg(infoEntity.xcxCodeUrl);

                                dialog.setOnCountDownClick(new LineUpGoFoodDialog.OnCountDownListener() {
                                    @Override
                                    public void countDown(int countTime) {
                                        // The message update is posted to the UI thread, so it is
                                        // safe whatever thread calls countDown.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // countTime sits between two string resources, so a
                                                // countTime of 3 puts "3" between them.
                                                dialog.setMsg(getString(R.string.take_queue_number_success_self_order) + countTime + getString(R.string.minutes_return_to_home_page));
                                            }
                                        });
                                    }
                                });

                                dialog.show();
                            }

                            @Override
                            public void onFailed(String msg) {
                                MyToast.makeText(msg);
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        //反注册事件
        super.onDestroyView();
        // Unregistering after super keeps registration paired with onCreateView. EventBus throws
        // if an object that is already registered registers again.
        EventBus.getDefault().unregister(this);
    }
}
