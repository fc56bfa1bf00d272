/*
 * Generic view contract that receives its presenter of type T.
 */
package com.drarotro.gamesdk.base;

public interface BaseView<T> {

    void setPresneter(T presneter);

}
