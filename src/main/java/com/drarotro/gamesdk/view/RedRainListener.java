/*
 * Declares two no-argument callbacks, showView and deleteView, neither returning a value.
 */
package com.drarotro.gamesdk.view;

public interface RedRainListener {
    void showView();
    void deleteView();
}
