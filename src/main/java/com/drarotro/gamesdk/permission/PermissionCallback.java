/*
 * Receives a single granted-or-not result from a permission request.
 */
package com.drarotro.gamesdk.permission;

/**
 *
 * 权限申请接口
 *
 */

public interface PermissionCallback {

    void onResult(boolean granted);

}
