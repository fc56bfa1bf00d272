/*
 * Requests Android runtime permissions for an activity through a headless PermissionFragment kept
 * under the tag PermissionsManager. Callers chain getManager(context), request(...) and
 * execute(callback) in that order; each getManager builds a new manager but reuses the fragment
 * already attached to the activity. execute skips permissions that are granted or permanently
 * denied and asks the fragment for the rest, which reports back to the callback. Below Android 6.0
 * every permission counts as granted.
 */
package com.drarotro.gamesdk.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;

import com.drarotro.gamesdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 单独权限申请工具类
 */

public class PermissionsManager {

    /**
     * 当前用户申请的权限列表
     */
    private String[] permissions;

    /**
     * 权限申请Fragment
     */
    private PermissionFragment fragment;

    private PermissionsManager(Activity activity) {
        this.fragment = getOrCreateFragment(activity);
        LogUtils.w("PermissionsManager >>> " + fragment.toString());
    }

    /**
     * 获取权限申请容器
     */
    private PermissionFragment findFragment(Activity activity) {
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag("PermissionsManager");
    }

    /**
     * 获取当前上下文的 PermissionsManager
     */
    public static PermissionsManager getManager(Context context) {
        // Only an Activity can host the fragment, so any other Context, such as an application
        // context, throws.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return new PermissionsManager(activity);
        }
        throw new IllegalArgumentException("PermissionsManager.getManager/Context can not cast to Activity");
    }

    /**
     * 检查是否有权限需要申请
     */
    private void checkPermissionsNotEmpty(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("PermissionsManager.request/requestEach requires at least one input permission");
        }
    }

    /**
     * 请求尚未授予且未被拒绝的权限
     */
    private void requestPermissions(String[] permissions, PermissionCallback permissionsCallback) {
        List<String> requestedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            fragment.logRequest("Requesting permission " + permission);
            // Granted and permanently denied permissions are left out of the request; the empty
            // branch is that skip.
            if (isGranted(permission) || isPermanentlyDenied(permission)) {
            } else {
                requestedPermissions.add(permission);
            }
        }
        // With nothing left to ask, the callback gets true at once. For example, CAMERA granted
        // and STORAGE permanently denied leaves an empty list, so onResult(true) runs without the
        // fragment being asked.
        if (!requestedPermissions.isEmpty()) {
            final String[] targetPermissions = requestedPermissions.toArray(new String[requestedPermissions.size()]);
            fragment.requestPermissions(targetPermissions, permissionsCallback);
        } else {
            permissionsCallback.onResult(true);
        }
    }

    /**
     * 是否需要权限申请
     */
    private boolean needsRuntimePermission() {
        // Runtime permissions exist from API 23 (M); on older versions isGranted returns true and
        // isPermanentlyDenied returns false for any permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取或创建申请容器
     */
    private PermissionFragment getOrCreateFragment(Activity activity) {
        PermissionFragment fragment = findFragment(activity);
        boolean isNewInstance = fragment == null;
        if (isNewInstance) {
            fragment = PermissionFragment.newInstance();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(fragment, "PermissionsManager")
                    .commitAllowingStateLoss();
            // The commit runs asynchronously, so pending transactions are executed here to attach
            // the fragment before it is returned; otherwise a second lookup by tag could miss it
            // and add a duplicate.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 申请权限
     */
    public void execute(PermissionCallback permissionsCallback) {
        if (permissionsCallback == null) {
            throw new IllegalArgumentException("PermissionsManager.execute/PermissionsCallback must not be null");
        }
        requestPermissions(permissions, permissionsCallback);
    }

    /**
     * 权限是否已授予
     */
    public boolean isGranted(String permission) {
        return !needsRuntimePermission() || fragment.isGranted(permission);
    }

    /**
     * 权限申请列表
     */
    public PermissionsManager request(String... permissions) {
        checkPermissionsNotEmpty(permissions);
        this.permissions = permissions;
        this.fragment.setPermissions(permissions);
        return this;
    }

    /**
     * 权限是否被拒绝
     */
    public boolean isPermanentlyDenied(String permission) {
        return needsRuntimePermission() && fragment.isPermanentlyDenied(permission);
    }

}
