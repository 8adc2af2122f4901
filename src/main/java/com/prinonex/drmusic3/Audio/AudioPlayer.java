/*
 * Plays one audio source by pulling samples with MediaExtractor, decoding them with MediaCodec on
 * an AsyncTask thread and writing the PCM to a streaming AudioTrack. pause, pauseToPlay, seekTo
 * and stop only set volatile flags that the decode loop polls, so the caller's thread never
 * touches the codec. Events go the other way: the decode thread posts duration, current second,
 * state changes and a per-buffer RMS to a Handler, which calls the OnAudioPlayerEventListener and
 * feeds RMS into CalculateMusicSyncValue, whose averaged level returns through
 * onCalculateMusicSyncValue. setDataSource and setOnAudioPlayerInterface must come before play;
 * onPostExecute releases everything and reports Released.
 */
package com.prinonex.drmusic3.Audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prinonex.drmusic3.Data.MediaData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioPlayer implements OnCalculateMusicSyncListener {
    /**
     * Lifecycle as driven here: play sets Prepare, the first written PCM chunk sets Playing, an
     * observed pause flag sets Pause, the end of decoding sets Stopped, and onPostExecute sets
     * Released.
     */
    public enum State {Released, Stopped,Prepare, Playing, Pause};

    private static final String TAG = AudioPlayer.class.getSimpleName();

    /**
     * CURRENT_TIME_MSG and DURATION_TIME_MSG carry seconds in arg1; CHANGE_STATE_MSG carries a
     * State and CALCULATE_RMS_MSG a boxed Double in obj.
     */
    private static final int CURRENT_TIME_MSG = 1;
    private static final int DURATION_TIME_MSG = 2;
    private static final int CHANGE_STATE_MSG = 3;
    private static final int CALCULATE_RMS_MSG = 4;

    private AudioTrack audioTrack;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private Context context;

    private State state;

    private OnAudioPlayerEventListener eventListener = null;
    private CalculateMusicSyncValue calculateMusicSyncValue = null;

    /**
     * Built with Handler's no-argument constructor while the player is constructed, so it binds to
     * that thread's Looper and every listener callback runs there.
     */
    private DelegateHandler mAudioPlayerHandler = new DelegateHandler(this);

    /**
     * Written by the controlling thread and read by the decode thread; volatile makes each write
     * visible to the loop's next check.
     */
    private volatile boolean forceStop = false;
    private volatile boolean pause = false;
    private volatile boolean seek = false;
    /**
     * In seconds; decoding converts it to microseconds when it seeks.
     */
    private volatile int seekTime = 0;

    private int mediaType;
    private String mediaPath;

    /**
     * Set true only when the decoder emits output end-of-stream, so it stays false when decoding
     * ends through stop or the no-output limit.
     */
    private boolean isCompleteAudioPlay = false;



    public AudioPlayer(Context context) {
        this.context = context;

        setState(State.Stopped);
        calculateMusicSyncValue = new CalculateMusicSyncValue(this);
    }

    public void setOnAudioPlayerInterface(OnAudioPlayerEventListener onAudioPlayerInterface) {
        this.eventListener = onAudioPlayerInterface;
    }

    /**
     * For MediaData.DEMO the path is parsed as a Uri and opened through the context; any other
     * type is passed to the extractor as a path string.
     */
    public void setDataSource(int mediaType, String mediaPath) {
        this.mediaType = mediaType;
        this.mediaPath = mediaPath;
    }

    /**
     * Takes effect at the next input buffer the decode loop prepares, and only before input
     * end-of-stream.
     */
    public void seekTo(int time) {
        setSeek(true);
        setSeekTime(time);
    }

    public void pause() {
        setPause(true);
    }

    public void pauseToPlay() {
        setPause(false);
    }

    /**
     * Only raises the flag; the loop exits at its next condition check and onPostExecute then
     * releases the codec, extractor and track.
     */
    public void stop() {
        setForceStop(true);
    }

    @Override
    public void onCalculateMusicSyncValue(String musicSyncValue) {
        eventListener.onAudioPlayerMusicSyncLevel(musicSyncValue);
    }

    private class DecodeOperation extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "doInBackground");
            decodeLoop();
            return null;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.d(TAG, "onProgressUpdate");
        }

        /**
         * Runs on the main thread after decodeLoop returns by any route, including setup failure,
         * so releaseResources must cope with fields never created.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "onPostExecute");
            releaseResources(true);

            setState(State.Released);
            sendMessageHandler(CHANGE_STATE_MSG, State.Released);
        }
    }

    /**
     * Resets the completion and stop flags before starting, so a finished player can be replayed.
     * THREAD_POOL_EXECUTOR keeps decoding from waiting behind other AsyncTasks on the serial
     * executor.
     */
    public void play() throws IOException {
        setCompleteAudioPlay(false);
        setState(State.Prepare);
        setForceStop(false);

        sendMessageHandler(CHANGE_STATE_MSG, State.Prepare);

        DecodeOperation decodeOperation = new DecodeOperation();
        decodeOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Setup failures post Stopped and return early; onPostExecute still follows and reports
     * Released.
     */
    private void decodeLoop() {

        try {
            createMediaExtractor();
        } catch (Exception e) {
            e.printStackTrace();
            sendMessageHandler(CHANGE_STATE_MSG, State.Stopped);
            return;
        }

        // Track 0 is taken as the audio track; its format supplies duration, MIME type, sample
        // rate and channel count.
        MediaFormat format = extractor.getTrackFormat(0);

        getAudioDurationToEventListener(format);

        try {
            createCodecAndStart(format);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessageHandler(CHANGE_STATE_MSG, State.Stopped);
            return;
        }

        // Also selects track 0 on the extractor, which must happen before decoding reads samples.
        createAudioTrackAndStart(format);

        decoding();


        // forceStop is raised so the flag reads true after any exit route, including end of
        // stream.
        setState(State.Stopped);
        setForceStop(true);
        sendMessageHandler(CHANGE_STATE_MSG, State.Stopped);

        // Drops partial dB sums so the next run starts averaging from zero, on the handler's thread
        // after the RMS messages already queued.
        mAudioPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                calculateMusicSyncValue.clearSample();
            }
        });
    }

    /**
     * Each pass feeds at most one input sample and drains at most one output buffer. The loop
     * exits on output end-of-stream, on forceStop, or once noOutputCounter reaches 50. That
     * counter grows per input attempt and resets on non-empty output, so about 50 fruitless passes
     * with 20 ms timeouts end it.
     */
    private void decoding() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;

        int noOutputCounter = 0;
        int noOutputCounterLimit = 50;

        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        while (!sawOutputEOS && noOutputCounter < noOutputCounterLimit && !isForceStop()) {
            if (!sawInputEOS) {
                //pause
                if (isPause()) {
                    // The state message is sent once per pause. Paused passes skip both input and
                    // output and leave noOutputCounter alone, so a long pause never hits the
                    // limit.
                    if (getState() != State.Pause) {
                        setState(State.Pause);
                        sendMessageHandler(CHANGE_STATE_MSG, State.Pause); //send event
                    }
                    continue;
                }
                //play
                noOutputCounter++;
                // read a buffer before feeding it to the decoder.

                //seek
                if (isSeek()) {
                    // Seconds to microseconds, e.g. 42 becomes 42,000,000; SEEK_TO_CLOSEST_SYNC
                    // lands on a nearby sync sample, not the exact time.
                    extractor.seekTo(getSeekTime()*1000L*1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    setSeek(false);
                }

                // Waits up to 20,000 microseconds (20 ms) for a free input buffer.
                int inputBufIndex = codec.dequeueInputBuffer(20000);

                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = getInputBuffer(codecInputBuffers,inputBufIndex);

                    int sampleSize = extractor.readSampleData(dstBuf, 0);
                    long presentationTimeUs = 0;

                    // A negative size means the extractor has no more samples; an empty buffer
                    // flagged end-of-stream is still queued so the decoder flushes its remaining
                    // output.
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        sampleSize = 0;
                    }
                    else {
                        presentationTimeUs = extractor.getSampleTime();
                        // Whole seconds of the sample's presentation time, e.g. 3,750,000 us
                        // reports 3.
                        int curTime = (int)(presentationTimeUs/1000/1000);
                        sendMessageHandler(CURRENT_TIME_MSG,curTime);
                    }

                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (!sawInputEOS) {
                        extractor.advance();
                    }
                } else {
                    Log.e(TAG,"MediaCodec 에서 dequeue 하지 못하는 상황:Index"+inputBufIndex);
                }
            }

            int outputBufIndex = codec.dequeueOutputBuffer(info, 20000);
            if (outputBufIndex >= 0) {
                // Only output with data resets the counter; empty buffers and format changes do
                // not.
                if (info.size > 0) {
                    noOutputCounter = 0;
                }

                ByteBuffer buf = getOutputBuffer(codecOutputBuffers,outputBufIndex);

                //for music sync
                getRawAudioBuffers(buf);

                final byte[] chunk = new byte[info.size];
                buf.get(chunk); // Read the buffer all at once
                buf.clear(); // reset the buffer before it is handed back to the codec

                if (chunk.length > 0) {
                    // In MODE_STREAM this blocks until the track has room, which holds decoding to
                    // playback speed.
                    audioTrack.write(chunk, 0, chunk.length);
                    if (getState() != State.Playing) {
                        setState(State.Playing);
                        sendMessageHandler(CHANGE_STATE_MSG, State.Playing);
                    }
                }
                // Returned to the codec without rendering, since the bytes were already copied
                // into chunk.
                codec.releaseOutputBuffer(outputBufIndex,false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                    setCompleteAudioPlay(true);
                    Log.d(TAG, "sawOutputEOS = true");
                }
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Needed only for the pre-Lollipop array lookup; newer releases fetch buffers by
                // index.
                codecOutputBuffers = codec.getOutputBuffers();
                Log.d(TAG, "output buffers have changed.");
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = codec.getOutputFormat();
                Log.d(TAG, "output format has changed to " + outFormat);
            } else {
                Log.d(TAG,"MediaCodec 에서 outputBuffer 를 dequeue 하지 못하는 상황 Index: "+outputBufIndex);
            }
        }
    }

    /**
     * The track is mono or stereo as the source is, 16-bit PCM at the source sample rate with the
     * minimum buffer. In MODE_STREAM, write() blocks until there is space, which paces decoding to
     * playback.
     */
    private void createAudioTrackAndStart(MediaFormat format) {
        int sr = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Any channel count other than 1 maps to stereo.
        int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sr, channel,
                AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sr, channel, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        audioTrack.play();
        // 하나의 트랙(오디오 트랙)을 읽음
        extractor.selectTrack(0);
    }

    private void createCodecAndStart(MediaFormat format) throws IOException {
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Configured as a plain decoder: no output surface, no crypto and flags 0.
        codec.configure(format,null,null,0);
        codec.start();
    }

    private void getAudioDurationToEventListener(MediaFormat format) {
        // KEY_DURATION is in microseconds; e.g. 185,400,000 is reported as 185 seconds.
        long dur = format.getLong(MediaFormat.KEY_DURATION);

        int durationSec = (int)(dur/1000/1000);
        sendMessageHandler(DURATION_TIME_MSG,durationSec);
    }

    /**
     * IOException is logged and rethrown so decodeLoop can report Stopped.
     */
    private void createMediaExtractor() throws Exception {
       //extractor init
        if( extractor != null) {
            extractor =null;
        }
        extractor = new MediaExtractor();
        try {
            if (mediaType == MediaData.DEMO) {
                Uri mp3Uri = Uri.parse(mediaPath);
                extractor.setDataSource(context, mp3Uri, null);
            }
            else {
                extractor.setDataSource(mediaPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"MediaExtractor ERROR"); //  추출기  설정 ERROR
            throw e;
        }
    }

    /**
     * Treats the output as interleaved 16-bit PCM in native byte order and splits out the first
     * two channels. A stereo buffer of 4,096 bytes gives 2,048 shorts and 1,024 frames per
     * channel. For mono the left array is passed twice, so the average equals its own RMS.
     */
    private void getRawAudioBuffers(ByteBuffer buf) {
        int leftChannelIndex = 0;
        int rightChannelIndex = 1;

        ShortBuffer audioRawSamples = buf.order(ByteOrder.nativeOrder()).asShortBuffer();
        MediaFormat currentOutputFormat = codec.getOutputFormat();

        int numberOfChannels = currentOutputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        short[] leftAudioRaw = new short[audioRawSamples.remaining() / numberOfChannels];
        short[] rightAudioRaw = new short[audioRawSamples.remaining() / numberOfChannels];

        for (int i = 0; i < leftAudioRaw.length; i++) {
            leftAudioRaw[i] = audioRawSamples.get(i * numberOfChannels + leftChannelIndex);

            if (numberOfChannels > 1) {
                rightAudioRaw[i] = audioRawSamples.get(i * numberOfChannels + rightChannelIndex);
            }
        }

        if (numberOfChannels > 1) {
            calculateAvgRMSAudioRaw(leftAudioRaw, rightAudioRaw);
        } else {
            calculateAvgRMSAudioRaw(leftAudioRaw, leftAudioRaw);
        }
    }

    private void calculateAvgRMSAudioRaw(short[] leftAudioRaw, short[] rightAudioRaw) {

        double leftRMSAudioRaw = calculateRMSAudioRawData(leftAudioRaw);
        double rightRMSAudioRaw = calculateRMSAudioRawData(rightAudioRaw);
        // Plain mean of the two channels, e.g. left 1,000 and right 3,000 post 2,000.
        double avgRMS = (leftRMSAudioRaw + rightRMSAudioRaw) / 2;

        sendMessageHandler(CALCULATE_RMS_MSG,avgRMS);
    }

    /**
     * Square root of the mean of squared samples; an empty array yields 0 rather than dividing by
     * zero. E.g. {3, -4} gives sqrt(25 / 2) ≈ 3.54.
     */
    private double calculateRMSAudioRawData(short[] audioData) {
        double rms = 0;
        if (audioData.length > 0) {
            double sumOfSquares = 0;
            for (int i = 0 ; i < audioData.length; i++) {
                sumOfSquares += Math.pow(audioData[i], 2.00);
            }
            rms = Math.sqrt(sumOfSquares / audioData.length);
        }

        return rms;
    }

    /**
     * Integer payloads ride in arg1; obtainMessage reuses a pooled Message bound to this handler.
     */
    private void sendMessageHandler(int msgName, int value) {
        Message msg = mAudioPlayerHandler.obtainMessage();
        if (msg != null) {
            msg.what = msgName;
            msg.arg1 = value;
            mAudioPlayerHandler.sendMessage(msg);
        }
    }


    /**
     * Object payloads ride in obj; the RMS double is autoboxed to Double, which handleMessage
     * casts back.
     */
    private void sendMessageHandler(int msgName, Object objValue) {
        Message msg = mAudioPlayerHandler.obtainMessage();
        if (msg != null) {
            msg.what = msgName;
            msg.obj = objValue;
            mAudioPlayerHandler.sendMessage(msg);
        }
    }

    private ByteBuffer getOutputBuffer(ByteBuffer[] codecOutputBuffers, int outputBufIndex) {
        ByteBuffer buf;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buf = codec.getOutputBuffer(outputBufIndex);
        } else {
            buf = codecOutputBuffers[outputBufIndex];
        }

        return buf;
    }

    private ByteBuffer getInputBuffer(ByteBuffer[] codecInputBuffers, int inputBufferIndex) {
        ByteBuffer dstBuf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dstBuf = codec.getInputBuffer(inputBufferIndex);
        } else {
            dstBuf = codecInputBuffers[inputBufferIndex];
        }

        return dstBuf;
    }

    /**
     * The extractor and track are released whenever present; the codec only when release is true.
     * The track is stopped and flushed before release.
     */
    private void releaseResources(Boolean release) {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (codec != null && release) {
            codec.stop();
            codec.release();
            codec = null;
        }

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
    }

    public boolean isForceStop() {
        return forceStop;
    }

    public void setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isSeek() {
        return seek;
    }

    public void setSeek(boolean seek) {
        this.seek = seek;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Holds the player weakly, so queued messages do not keep it reachable.
     */
    private static class DelegateHandler extends Handler {
        private final WeakReference<AudioPlayer> playerReference;

        public DelegateHandler(AudioPlayer player) {
            playerReference = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerReference.get();
            super.handleMessage(msg);

            switch(msg.what) {
                case DURATION_TIME_MSG: {
                    player.eventListener.onAudioPlayerDuration(msg.arg1);
                    break;
                }
                case CURRENT_TIME_MSG: {
                    player.eventListener.onAudioPlayerCurrentTime(msg.arg1);
                    break;
                }
                case CHANGE_STATE_MSG: {
                    player.eventListener.onAudioPlayerChangeState(msg.obj);
                    break;
                }
                case CALCULATE_RMS_MSG: {
                    // RMS is summed on this thread, as is the clearSample posted after decoding,
                    // so the calculator's counters are touched from one thread only.
                    player.calculateMusicSyncValue.addRms((Double)msg.obj);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public boolean isCompleteAudioPlay() {
        return isCompleteAudioPlay;
    }

    public void setCompleteAudioPlay(boolean completeAudioPlay) {
        isCompleteAudioPlay = completeAudioPlay;
    }
}
