/*
 * Callback with a single no-argument onExit method for exit events.
 */
package com.valtavel.dastan.interfaces;

public interface ExitAppListener {

    void onExit();
}
