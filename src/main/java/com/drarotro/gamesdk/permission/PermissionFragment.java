/*
 * A retained fragment with no UI. requestPermissions stores one callback and asks Android for the
 * permissions, and onRequestPermissionsResult folds the grant results into one boolean and hands
 * it over once. isGranted and isPermanentlyDenied query the host activity, so the fragment must be
 * attached when they are called.
 */
package com.drarotro.gamesdk.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.drarotro.gamesdk.utils.LogUtils;

/**
 * Headless fragment that asks the system for permissions and hands the answer to the callback.
 */
public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 42;

    private String[] permissions;
    private PermissionCallback callback;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so that the pending callback survives a configuration change while the system
        // dialog is showing.
        setRetainInstance(true);
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void logRequest(String message) {
        LogUtils.d(message);
    }

    public boolean isGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermanentlyDenied(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    /**
     * Only one request is tracked: a second call replaces the stored callback.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Starts false for an empty result array, so a cancelled request counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The callback is cleared before it runs. A repeated result is therefore ignored, and a
        // new request made from inside onResult keeps its own callback.
        PermissionCallback cb = callback;
        callback = null;
        cb.onResult(allGranted);
    }
}
