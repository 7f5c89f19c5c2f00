/*
 * Manages ViewPager pages as fragments through a FragmentManager. instantiateItem adds or
 * reattaches each page's fragment under a generated tag and caps it at STARTED. setPrimaryItem
 * raises the visible page to RESUMED and drops the previous page back to STARTED, and destroyItem
 * detaches pages. Tags of placed fragments are recorded so that setNewFragments can remove them
 * all. Because getItemPosition always returns POSITION_NONE, every notifyDataSetChanged makes the
 * pager rebuild all pages; setItem relies on this to swap one page's fragment. A static instance
 * holds the adapter last built by getInstance(fm, list).
 */
package com.welletra.queueup.module.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentPagerAdapter extends PagerAdapter {
    /**
     * Null until getInstance(fm, list) has run; after that it holds the adapter that call built.
     */
    private static MainFragmentPagerAdapter instance;
    private List<Fragment> fragmentList;
    private FragmentManager mFragmentManager;
    private Fragment mOldFragment;
    private Fragment mFragment;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * -1 means no swap is pending; setItem sets it and instantiateItem resets it once the swap is
     * done.
     */
    private int mPosition = -1;
    private static final boolean DEBUG = false;

    private static final String TAG = "mFragmentPagerAdapter";
    /**
     * Tags of fragments this adapter has placed; used to avoid adding a fragment twice and to find
     * what setNewFragments removes.
     */
    private List<String> tags =new ArrayList<>();

    public MainFragmentPagerAdapter(FragmentManager fm,  List<Fragment> fragmentList) {
        mFragmentManager = fm;
        this.fragmentList = fragmentList;
    }

    public static MainFragmentPagerAdapter getInstance(){
        return instance;
    }

    public static MainFragmentPagerAdapter getInstance(FragmentManager fm,List<Fragment> list){
        // Both branches build a new adapter; the else branch first empties the previous adapter's
        // lists.
        if (instance==null){
            instance = new MainFragmentPagerAdapter(fm,list);
        }else{
            //可以这里把adapter的缓存清掉，获取不同的分类
            if (instance.tags!=null){
                instance.mFragmentManager.getFragments().clear();
                // The old list is cleared in place, so a caller that passes that same list object
                // receives it empty.
                if (instance.fragmentList!=null)
                    instance.fragmentList.clear();
                instance.tags.clear();
            }
            instance = new MainFragmentPagerAdapter(fm,list);
        }
        return instance;
    }

    /**
     * Remembers the slot and the outgoing fragment. notifyDataSetChanged plus POSITION_NONE then
     * makes instantiateItem swap them, once.
     */
    public void setItem(int position, Fragment fragment) {
        mFragment = fragment;
        mPosition = position;
        // The outgoing fragment is kept so instantiateItem can reuse its tag and remove it.
        mOldFragment = fragmentList.get(position);
        fragmentList.set(position, fragment);
        notifyDataSetChanged();
    }

    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A null page, which instantiateItem returns while the state is 3 or higher, never matches
        // a view.
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null while the application state is 3 or higher, so no fragment is added for
        // that page; the other methods take null as a page without a fragment.
        if (MyApplication.getInstants().getState()>=3){
            return null;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment;

        // This is the swap set up by setItem. The new fragment takes the old fragment's tag, so
        // later lookups by tag find it. Unlike the other branch, this one sets no lifecycle cap
        // and does not execute pending transactions.
        if (mPosition==position){
            fragment = mFragment;
            transaction.add(container.getId(), fragment, mOldFragment.getTag());
            mOldFragment.onDestroyView();
            mOldFragment.onDestroy();
            transaction.remove(mOldFragment);
            transaction.commit();
            // Cleared so only the first rebuild of this position swaps.
            mPosition = -1;
        }else{
            String name = makeFragmentName(container.getId(), position);
            // A fragment found by tag was placed earlier and detached by destroyItem; attach
            // restores its view.
            fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = fragmentList.get(position);
                // A list fragment whose tag is already recorded is not added again.
                if (!tags.contains(fragment.getTag()))
                    transaction.add(container.getId(), fragment,name);
            }
            if (fragment != mCurrentPrimaryItem) {
                fragment.setMenuVisibility(false);
            }
            // Caps every page instantiated here at STARTED; setPrimaryItem resumes the current one.
            transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            transaction.commit();
            // Runs the transaction now, so the fragment's view exists before the pager matches
            // views in isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
        if (!tags.contains(fragment.getTag()))
            tags.add(fragment.getTag());
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Pages with no fragment need no detach.
        if (fragment == null) {
            return;
        }
        // A page that setNewFragments already removed is left alone, so it can be added again.
        if (fragment.isAdded()) {
            // Detach keeps the fragment and its tag in the manager, which lets instantiateItem
            // find it and reattach it.
            mFragmentManager.beginTransaction().detach(fragment).commit();
        }
        if (fragment.equals(mCurrentPrimaryItem)) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The pager calls this on every layout pass, so a transaction runs only when the primary
        // page changes.
        if (fragment != mCurrentPrimaryItem) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
                transaction.setMaxLifecycle(mCurrentPrimaryItem, Lifecycle.State.STARTED);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            }
            transaction.commit();
            mCurrentPrimaryItem = fragment;
        }
    }

    public void setNewFragments(boolean isClearList) {
        // At state 4 or higher nothing happens, not even a pager refresh.
        if (MyApplication.getInstants().getState()>=4) {
            return;
        }
        if (tags!=null){
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < tags.size(); i++) {
                if (MyApplication.getInstants().getState()<4) {
                    MyLog.iModule("remove "+ tags.get(i));
                    Fragment f = mFragmentManager.findFragmentByTag(tags.get(i));
                    transaction.remove(f);
                }
            }
            transaction.commit();
            // Removals finish before the pager is notified, so the tag lookups in the following
            // instantiateItem calls find nothing and the fragments are added fresh.
            mFragmentManager.executePendingTransactions();
            // When the flag is false, the same fragment objects stay in the list and are added
            // again, since their tags are no longer recorded.
            if (isClearList && fragmentList!=null){
                MyLog.iModule("clear list ");
                fragmentList.clear();
            }
            MyLog.iModule("clear tags ");
            tags.clear();
        }
        // With POSITION_NONE, this destroys and re-creates every page.
        notifyDataSetChanged();
    }

    private static String makeFragmentName(int viewId, long id) {
        // For example, container id 7 and position 2 give "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so each notifyDataSetChanged rebuilds all pages; setItem
        // and setNewFragments depend on this.
        return POSITION_NONE;
    }


}
