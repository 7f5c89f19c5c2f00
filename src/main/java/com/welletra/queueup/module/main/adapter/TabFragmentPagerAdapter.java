/*
 * Feeds a ViewPager from a fixed list of fragments, adding each one to the FragmentManager under a
 * tag built from the container id and position, and detaching it when the pager drops the page.
 * Pages that are not current are capped at STARTED with their menus hidden, and setPrimaryItem
 * raises the current page to RESUMED and lowers the previous one. The tags of added fragments are
 * kept in tags so setNewFragments can remove them all; getItemPosition's POSITION_NONE then makes
 * the pager build every page again. Pages are made only while the state from getState is below
 * STARTED; otherwise instantiateItem returns null.
 */
package com.welletra.queueup.module.main.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends PagerAdapter {
    private static final String TAG = "TabFragmentPagerAdapter";
    private static final boolean DEBUG = true;

    private List<Fragment> mFragments;
    private List<String> mTitles;
    private final FragmentManager mFragmentManager;
    /**
     * Tags of the fragments this adapter has added, in add order; setNewFragments removes those
     * fragments and empties this list.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * The page now RESUMED with its menu shown. It is null before any page becomes primary and
     * after that page is detached.
     */
    private Fragment mCurrentPrimaryItem = null;

    /**
     * Both lists are kept as passed, not copied, so setNewFragments(true) also empties the
     * caller's lists.
     */
    public TabFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        mTitles = titles;
        mFragments = fragments;
        mFragmentManager = fm;
    }

    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is a fragment, and it matches the view that fragment created. A page made
        // while the state was too high has no fragment (null) and matches no view.
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * This method may be called by the ViewPager to obtain a title string
     * to describe the specified page.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Tag for a page: container id 100 and position 2 give "android:switcher:100:2".
     * instantiateItem uses it to find a page it added before.
     */
    private String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == null) {
            return;
        }

        FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction();
        Log.v(TAG, "Detaching item #" + position + ": f=" + object + " v="
                + fragment.getView());
        mCurTransaction.detach(fragment);
        // A page that setNewFragments already removed is left alone, so it can be added again.
        if (fragment.isAdded()) {
            mCurTransaction.commit();
        }
        // Drops the primary reference so setPrimaryItem does not later change the lifecycle of a
        // detached page.
        if (fragment.equals(mCurrentPrimaryItem)) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MyLog.iModule("instantiateItem position->" + position);
        // Compares the app's state value with the ordinal of STARTED, so pages are built only for
        // states ordered before STARTED; at STARTED or above no fragment is made.
        if (MyApplication.getInstants().getState() < Lifecycle.State.STARTED.ordinal()) {
            FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction();
            Fragment fragment = null;
            String fragmentName = makeFragmentName(container.getId(), position);
            fragment = mFragmentManager.findFragmentByTag(fragmentName);

            if (fragment != null) {                          // 恢复当前的Fragment
                MyLog.iModule("TabFragmentPagerAdapter,Attaching item #" + position + ": name="
                        + fragmentName);
                // A fragment detached by destroyItem is still in the manager under its tag, so it
                // is attached again instead of added a second time.
                mCurTransaction.attach(fragment);
            } else {
                // A fragment whose tag is already recorded in tags is not added again.
                fragment = mFragments.get(position);
                if (!this.tags.contains(fragment.getTag())) {
                    MyLog.iModule("TabFragmentPagerAdapter,Adding item #" + position + ": name="
                            + fragmentName);
                    mCurTransaction.add(container.getId(), fragment,
                            makeFragmentName(container.getId(), position));
                }
            }
            if (fragment != mCurrentPrimaryItem) {
                fragment.setMenuVisibility(false);
            }
            // Caps the page at STARTED so pages that are not shown are never resumed;
            // setPrimaryItem resumes the current one.
            mCurTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            mCurTransaction.commit();
            // Runs the transaction now, so the fragment already has its tag and view when the tag
            // is recorded and when isViewFromObject compares views.
            mFragmentManager.executePendingTransactions();
            if (!this.tags.contains(fragment.getTag())) {
                this.tags.add(fragment.getTag());
            }
            return fragment;
        } else {
            return null;
        }

    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Works only when the primary page changes; the transaction is committed but not run at
        // once. A null object, from a page that instantiateItem did not build, lowers the old
        // primary and leaves none.
        if (fragment != mCurrentPrimaryItem) {
            FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction();
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurTransaction.setMaxLifecycle(mCurrentPrimaryItem, Lifecycle.State.STARTED);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                mCurTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            }
            mCurTransaction.commit();
            mCurrentPrimaryItem = fragment;
        }
    }

    /**
     * Removes every recorded fragment in one transaction that runs at once. When isClear is true
     * it also empties the fragment and title lists. The tags list is then emptied and the pager
     * notified, so every page is rebuilt.
     */
    public void setNewFragments(boolean isClear) {
        if (this.tags != null) {
            FragmentTransaction mCurTransaction = this.mFragmentManager.beginTransaction();

            for (int i = 0; i < this.tags.size(); i++) {
                Fragment fragment = this.mFragmentManager.findFragmentByTag(this.tags.get(i));
                mCurTransaction.remove(fragment);
                MyLog.iModule("TabFragmentPagerAdapter,remove tag #" + this.tags.get(i));
            }
            mCurTransaction.commit();
            this.mFragmentManager.executePendingTransactions();

            if (isClear) {
                if (mFragments != null) {
                    mFragments.clear();
                    mTitles.clear();
                }
            }
            this.tags.clear();

        }
        this.notifyDataSetChanged();
    }

    // Always report items as changed so pages are recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
