/*
 * Listener with one method that takes an ad unit string on impression.
 */
package com.lorvirio.higngame;

public interface MopubListener {
    void onImpression(String adunit);
}
