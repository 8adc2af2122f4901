/*
 * Turns a stream of RMS values into a level reported every fourth value. Each RMS becomes whole
 * decibels, four are summed and integer-averaged, and the average reaches the listener as a
 * lowercase hex string at least two digits wide. clearSample discards a partial group. Nothing is
 * synchronized, so all calls belong on one thread.
 */
package com.prinonex.drmusic3.Audio;

public class CalculateMusicSyncValue {
    private static final String TAG = CalculateMusicSyncValue.class.getSimpleName();

    private int sumDecibel = 0;
    private int decibelCount = 0;
    private OnCalculateMusicSyncListener listener = null;

    public CalculateMusicSyncValue(OnCalculateMusicSyncListener listener){
        this.listener = listener;
    }

    public void addRms(double rmsValue) {
        int decibel = covertRmsTodB(rmsValue);
        sampling(decibel);
    }

    public void clearSample()
    {
        sumDecibel = 0;
        decibelCount=0;

    }

    /**
     * E.g. 60, 61, 62, 63 sum to 246, averaging 61, sent as "3d"; 5 would be sent as "05".
     */
    private void sampling(int decibel) {
        sumDecibel += decibel;
        decibelCount+=1;

        if (decibelCount == 4) {
            int decibelValue = sumDecibel / 4; //데시벨 샘플링 4뽑아 평균값

            sendListenerMusicSyncLevel(decibelValue);

            sumDecibel = 0;
            decibelCount=0;
        }
    }

    private void sendListenerMusicSyncLevel(int decibelValue){
        String hex = String.format("%02x", decibelValue);
        this.listener.onCalculateMusicSyncValue(hex);
    }

    private int covertRmsTodB(double rmsValue) {
        // 20·log10(rms), truncated to an int: rms 1000 gives 60 and 32767 gives 90; silence and
        // rms below 1 give 0.
        return (int)(20 * Math.log10(Math.max(rmsValue, 1)));
    }

}
