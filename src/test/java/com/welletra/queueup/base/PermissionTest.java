/*
 * Checks requestPermission on the main screen and on one of its fragments, with the camera
 * permission granted and then denied through Robolectric's shadow application. When it is granted,
 * the success callback runs at once. When it is denied, the activity answers the system result
 * with a dialog that either opens this app's settings page or finishes the activity, and the
 * fragment shows a toast naming the permission. A counter confirms that success does not run on
 * the denied path.
 */
package com.welletra.queueup.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welletra.queueup.R;
import com.welletra.queueup.TestServers;
import com.welletra.queueup.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** requestPermission of BaseActivity and BaseFragment, answered by the system as granted or denied. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void activityRunsSuccessWhenGrantedElseOffersSettings() throws Exception {
        ActivityController<MainActivity> main = TestServers.openMain();
        AtomicInteger successes = new AtomicInteger();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // With the permission already granted, the callback runs synchronously, so the counter
        // reads 1 without idling the looper.
        main.get().requestPermission(CAMERA, successes::incrementAndGet);
        assertEquals(1, successes.get());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        main.get().requestPermission(CAMERA, successes::incrementAndGet);
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(BaseActivity.PERMISSION_REQUEST_CODE, request.requestCode);
        // Robolectric does not answer the request itself, so the result is fed back by hand; -1 is
        // PackageManager.PERMISSION_DENIED.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_permission_description),
                ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // The right button leads to the system app-details page for this package.
        dialog.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals(Uri.fromParts("package", "com.welletra.queueup", null), settings.intent.getData());

        // A second denial reopens the dialog so the left button can be checked, which finishes the
        // activity.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(main.get().isFinishing());
        assertEquals(1, successes.get());
        main.pause().stop().destroy();
    }

    @Test
    public void fragmentRunsSuccessWhenGrantedElseToastsThePermission() throws Exception {
        ActivityController<MainActivity> main = TestServers.openMain();
        BaseFragment fragment = null;
        // The loop keeps the last fragment in the manager's list and casts each one to
        // BaseFragment.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            fragment = (BaseFragment) f;
        }
        AtomicInteger successes = new AtomicInteger();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        fragment.requestPermission(CAMERA, successes::incrementAndGet);
        assertEquals(1, successes.get());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        fragment.requestPermission(CAMERA, successes::incrementAndGet);
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // Idles the main looper until the toast appears, since it may be posted rather than shown
        // directly.
        TestServers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Permission denied: " + Manifest.permission.CAMERA + ", please allow it in the settings",
                ShadowToast.getTextOfLatestToast());
        // Still 1, because the denied request never called success.
        assertEquals(1, successes.get());
        main.pause().stop().destroy();
    }
}
