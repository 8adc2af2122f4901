/*
 * Wraps AudioManager focus handling for music playback: the constructor fetches the system audio
 * service, requestFocus and abandonFocus pass this same object as the listener, and focus changes
 * only produce log entries.
 */
package com.prinonex.drmusic3.cmn;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAudioManager;
    Context mContext;

    public AudioFocusHelper(Context ctx){
        mContext = ctx;
        // The context must be able to supply AUDIO_SERVICE, because both focus methods call
        // through this field.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
        // Asks for long-lasting focus on the music stream; any result other than GRANTED, such as
        // a failed request, yields false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    /** Abandons audio focus. Returns whether request was successful or not.*/
    public boolean abandonFocus() {
        // Abandoning must use the same listener instance that was registered by requestFocus.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.abandonAudioFocus(this);
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i("TAG", "AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i("TAG", "AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i("TAG", "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i("TAG", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }
}
