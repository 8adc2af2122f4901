/*
 * Receives each four-sample average decibel level as a hex string.
 */
package com.prinonex.drmusic3.Audio;

public interface OnCalculateMusicSyncListener {
    public void onCalculateMusicSyncValue(String value);
}
