/*
 * Marker type passed to login; it declares no methods.
 */
package com.drarotro.gamesdk.weixin.base;

public interface LoginListener {
}
