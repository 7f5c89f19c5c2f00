/*
 * Replaces the content of the current fragment's child container R.id.bg with the next fragment
 * and hands it the bundle as its arguments. The change goes on the back stack, so Back brings the
 * previous child back, and it uses the standard open transition.
 */
package com.welletra.queueup.module.main.Helper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welletra.queueup.R;

public class FragmentJumpHelper {
    public static void jump2Fragment(Fragment currentFrg, Fragment nextFrg, Bundle bundle){
        FragmentTransaction fragmentTransaction = currentFrg.getChildFragmentManager().beginTransaction();
        nextFrg.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        //添加动画特效
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.bg, nextFrg);
        fragmentTransaction.commit();
    }
}
