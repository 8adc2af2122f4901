/*
 * Callbacks from AudioPlayer, run on its handler thread: duration and current position in whole
 * seconds, the new State, and the hex sync level.
 */
package com.prinonex.drmusic3.Audio;

public interface OnAudioPlayerEventListener {
    public void onAudioPlayerDuration(int time);
    public void onAudioPlayerCurrentTime(int time);
    public void onAudioPlayerChangeState(Object state);
    public void onAudioPlayerMusicSyncLevel(String musicSyncValue);
}
