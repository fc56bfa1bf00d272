/*
 * Receives the text lines that AdIdProvider.check reports, one call per line.
 */
package com.velraria.identity;

public interface LogListener {
    void onLog(String log);
}
