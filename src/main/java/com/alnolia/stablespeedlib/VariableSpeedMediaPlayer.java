/*
 * Implements IMediaPlayer by decoding audio with a decoder class chosen at construction, passing
 * the PCM through Sonic when needed, and streaming it to an AudioTrack on a dedicated
 * PlayerThread. The outer object holds the listeners and the requested speed and forwards each
 * call to the current PlayerThread. reset() discards that thread and builds an empty one, so the
 * data source must be set again after every reset. prepare() opens the decoder and AudioTrack,
 * queues a pause and starts the thread, which then blocks until start() unpauses it. Events come
 * back through private helpers that skip null listeners.
 */
package com.alnolia.stablespeedlib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.vinuxproject.sonic.Sonic;
import org.vinuxproject.sonic.SonicI;
import org.vinuxproject.sonic.SonicJ;

public class VariableSpeedMediaPlayer implements IMediaPlayer {

    static String LOG_TAG = "StableSpeed";
    /**
     * Sentinel compared with fillOutputBuffer's result. run() outputs a chunk only when it gets
     * this value.
     */
    public static int DECODE_OK = -999999;
    private PlayerThread mediaPlayer;
    /**
     * The requested speed lives here because each new PlayerThread starts empty. initialisePlayers
     * copies it into Sonic, and run() reads it to choose the output path.
     */
    private float playbackSpeed = 1.0f;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private int lastKnownPosition = 0;
    private Class audioDecoderClass;

    /**
     * reset() builds the first PlayerThread; mediaPlayer is still null then, so there is no old
     * thread to stop. The class is instantiated by reflection at each prepare, so it needs a
     * no-argument constructor and must implement AudioDecoder.
     */
    public VariableSpeedMediaPlayer(Class audioDecoderClass) {
        Log.d(LOG_TAG, "Decoder is " + audioDecoderClass.getSimpleName());
        this.audioDecoderClass = audioDecoderClass;
        reset();
    }

    public Class getAudioDecoderClass() {
        return audioDecoderClass;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Blocks the caller while the decoder and AudioTrack open. A PlayerThread can be prepared
        // only once, because prepare ends with Thread.start(), which throws on a second call.
        mediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Runs prepare on a throwaway thread. Success reaches the prepared listener, and any
        // exception, IOException included, goes to the error listener instead of the caller.
        Thread t = new Thread() {
            public void run() {
                try {
                    prepare();
                    prepared();
                } catch (Exception e) {
                    error(e);
                }
            }
        };
        t.start();
    }

    @Override
    public void reset() {
        Log.d(LOG_TAG, "Reset. mp=" + mediaPlayer);
        // Waits up to 20 seconds for the old thread to end. The replacement starts with no data
        // source, decoder, AudioTrack or Sonic.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        mediaPlayer = new PlayerThread();
        mediaPlayer.setParent(this);
        mediaPlayer.setPlaybackSpeed(playbackSpeed);
        // Does nothing on a fresh thread, because its decoder is only created in prepare.
        mediaPlayer.resetDecoder();
    }

    @Override
    public void release() {
        Log.d(LOG_TAG, "Release. mp=" + mediaPlayer);
        // Stops and joins the playback thread first, so it is no longer decoding when its decoder,
        // AudioTrack and Sonic are freed.
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Log.d(LOG_TAG, "Seeking to " + msec);
        // Runs on the caller's thread, not the player thread, and the seek-complete listener is
        // called before this returns.
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        // The path is stored on the current PlayerThread, so a later reset() drops it.
        mediaPlayer.setMusicFilePath(path);
    }

    @Override
    public String getDataSource() {
        return mediaPlayer.getMusicFilePath();
    }

    @Override
    public void setDataSource(Context context, Uri dataSourceUri) throws IOException {
        mediaPlayer.setMusicFileUri(context, dataSourceUri);
    }

    @Override
    public Uri getDataSourceUri() {
        return mediaPlayer.getMusicFileUri();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void start() throws IllegalStateException {
        // start() still needs a prior prepare(), because play() reads the thread's AudioTrack and
        // prepare creates it.
        if (mediaPlayer == null) {
            throw new IllegalStateException();
        }
        mediaPlayer.play();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        Log.d(LOG_TAG, "Changing speed to " + speed);

        // The field keeps the raw value, 0 included, while the thread hands Sonic 1.0 for 0.
        // Before prepare, Sonic does not exist, and initialisePlayers applies this value later.
        this.playbackSpeed = speed;
        mediaPlayer.setPlaybackSpeed(speed);

    }

    @Override
    public float getPlaybackSpeed() {
        Log.d(LOG_TAG, "Current playback speed is " + playbackSpeed);
        return playbackSpeed;
    }

    @Override
    public void stop() throws IllegalStateException {
        mediaPlayer.stopPlaying();
    }

    @Override
    public int getDuration() {
        // Returns 0 until a prepared decoder exists.
        return (mediaPlayer != null && mediaPlayer.audioDecoder != null) ? mediaPlayer.audioDecoder.getSampleTime() : 0;
    }

    /**
     * Each helper below skips a null listener and runs the listener on whichever thread calls the
     * helper.
     */
    private void prepared() {
        if (preparedListener != null) {
            Log.d(LOG_TAG, "Telling client it's prepared");
            preparedListener.onPrepared(this);
        }
    }

    private void completed() {
        if (completionListener != null) {
            Log.d(LOG_TAG, "Telling client it's completed");
            completionListener.onCompletion(this);
        }
    }

    private void error(Exception e) {
        if (errorListener != null) {
            Log.d(LOG_TAG, "Telling client there's an error");
            errorListener.onError(e);
        }
    }

    private void bufferingUpdate(int bufferPercent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, bufferPercent);
        }
    }

    /**
     * Work queued for the player thread. run() executes it once, only in an iteration whose input
     * still has data, and then clears it.
     */
    private interface PlayerCommand {
        void doCommand(VariableSpeedMediaPlayer mp) throws Exception;
    }

    /**
     * Owns one playback session. prepare() creates the decoder, Sonic and AudioTrack on the
     * caller's thread, and run() then uses them on this thread. Calls from other threads steer it
     * through the terminate, paused and playerCommand fields.
     */
    private class PlayerThread extends Thread {
        private AudioDecoder audioDecoder;
        private PlayerCommand playerCommand = null;
        /**
         * Checked at the top of each loop iteration. Setting it ends playback without marking the
         * file completed.
         */
        private boolean terminate = false;
        private byte[] outBuffer;
        /**
         * Guards the wait/notify handshake between PauseCommand on this thread and unpause() on
         * the caller's thread.
         */
        private final Object pauseLock = new Object();
        private volatile boolean paused = false;
        private boolean isPlaying;
        private String musicFilePath;
        private Uri musicFileUri;
        private Context context;
        private SonicI sonic;
        private AudioTrack audioTrack;
        private VariableSpeedMediaPlayer parent;
        /**
         * Set only when input ran dry and weShouldStop agreed. run()'s finally block then reports
         * completion.
         */
        boolean fileCompleted = false;
        /**
         * System time in ms when the current stretch of empty input began, or 0 while data is
         * flowing.
         */
        private long audioProbablyFinished;
        /**
         * AudioTrack head position, in frames, read at the previous empty-input check. It starts
         * at 0.
         */
        private int lastShutdownHeadPosition;

        /**
         * Setting a path clears any Uri and vice versa, and createAudioDecoder tries the path
         * first.
         */
        public void setMusicFilePath(String musicFilePath) {
            this.musicFilePath = musicFilePath;
            this.musicFileUri = null;
        }

        public void setMusicFileUri(Context context, Uri musicFileUri) {
            this.context = context;
            this.musicFileUri = musicFileUri;
            this.musicFilePath = null;
        }

        public int getCurrentPosition() {
            if (audioDecoder == null) {
                return 0;
            } else {
                // This also refreshes the outer lastKnownPosition. The decoder's value is narrowed
                // to int.
                lastKnownPosition = (int) audioDecoder.getCurrentPos();
                return lastKnownPosition;
            }
        }

        public void setParent(VariableSpeedMediaPlayer parent) {
            this.parent = parent;
        }

        public void setPlaybackSpeed(float playbackSpeed) {
            // A speed of 0 is sent to Sonic as 1.0.
            if (playbackSpeed == 0) {
                playbackSpeed = 1.0f;
            }
            // Before prepare there is no Sonic, so the value only takes effect through
            // initialisePlayers.
            if (sonic != null) {
                sonic.setSpeed(playbackSpeed);
            }
            Log.d(LOG_TAG, "Playback speed changed to " + playbackSpeed + " sonic=" + sonic);
        }

        public String getMusicFilePath() {
            return musicFilePath;
        }

        public Uri getMusicFileUri() {
            return musicFileUri;
        }

        /**
         * The order matters. The decoder must exist before initialisePlayers reads its sample rate
         * and channel count. pause() must queue its command before start(), so run() blocks in
         * PauseCommand on its first iteration with data until play() is called.
         */
        public void prepare() throws IOException {
            createAudioDecoder();
            outBuffer = initialisePlayers();

            // If the decoder finds no usable audio info, prepare fails with IOException and the
            // thread is never started.
            if (!audioDecoder.start()) {
                throw new IOException("Can't find audio info!");
            }

            pause();

            Log.d(LOG_TAG, "Prepare complete. Starting thread");
            start();
        }

        public void resetDecoder() {
            if (audioDecoder != null) {
                audioDecoder.reset();
            }
        }

        /**
         * Each pass fills input and decodes a chunk to the AudioTrack. It then either handles
         * empty input or runs a queued command, and finally reports the buffer percent.
         */
        public void run() {
            try {
                // With no source the thread ends at once, though the finally block still releases
                // whatever prepare created.
                if (musicFilePath == null && musicFileUri == null) {
                    Log.d(LOG_TAG, "No file path -- nothing to do");
                    return;
                }

                Log.d(LOG_TAG, "Decoder started with terminate=" + terminate);

                while (!terminate) {
                    audioDecoder.fillInputBuffer();

                    if (audioDecoder.hasData()) {
                        if (audioDecoder.fillOutputBuffer() == DECODE_OK) {
                            // At exactly 1.0, a NativeAudioDecoder's chunk goes straight to the
                            // AudioTrack. Every other case goes through Sonic, even at 1.0 with
                            // other decoders.
                            if (playbackSpeed == 1.0f && audioDecoder instanceof NativeAudioDecoder) {
                                makeSoundWithoutSonic();
                            } else {
                                makeSoundWithSonic(outBuffer, outBuffer.length);
                            }
                        }
                    }

                    // Empty input does not end playback at once, because the AudioTrack may still
                    // be draining. The loop polls weShouldStop every 300 ms instead.
                    if (!audioDecoder.hasData()) {
                        Log.d(LOG_TAG, "Input Stream is empty -- maybe we should stop.");
                        if (weShouldStop()) {
                            Log.d(LOG_TAG, "Audio has finished playing");
                            fileCompleted = true;
                            break;
                        } else {
                            Log.d(LOG_TAG, "Input Stream is empty, but we're still playing");
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    } else {
                        if (audioProbablyFinished != 0) {
                            Log.d(LOG_TAG, "We've got data again. Audio NOT probably finished");
                        }
                        // Data came back, so the next empty stretch restarts the 3-second timer.
                        audioProbablyFinished = 0;

                        // Check for player commands.
                        if (playerCommand != null) {
                            // Because commands run only in iterations with data, a pause requested
                            // while input is empty waits until data returns.
                            playerCommand.doCommand(parent);
                            playerCommand = null;
                        }
                    }

                    bufferingUpdate(audioDecoder.getBufferPercent());
                }

                Log.d(LOG_TAG, "Main processing terminated " + terminate + " fileCompleted " + fileCompleted);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception in Thread", e);
                error(e);
            } finally {
                // Runs on every exit, including the no-source return and exceptions.
                release();
                if (fileCompleted) {
                    // Completion is reported from a new thread because a completion listener may
                    // call reset(), which joins this thread. Run from here, that join would wait
                    // its full 20 seconds on itself.
                    Runnable tellComplete = new Runnable() {
                        @Override
                        public void run() {
                            parent.completed();
                        }
                    };
                    new Thread(tellComplete).start();
                }
            }

            Log.d(LOG_TAG, "Playback thread finished");
        }

        /**
         * Any failure to create the instance becomes an IOException. That includes a class that is
         * not an AudioDecoder, since the cast is inside the try.
         */
        private void createAudioDecoder() throws IOException {
            try {
                audioDecoder = (AudioDecoder) audioDecoderClass.newInstance();
            } catch (Exception e) {
                throw new IOException("Unable to instantiate " + audioDecoderClass.getName());
            }
            audioDecoder.reset();

            Log.d(LOG_TAG, "Created decoder engine " + audioDecoderClass.getSimpleName());

            if (musicFilePath != null) {
                Log.d(LOG_TAG, "Running with file " + musicFilePath);
                audioDecoder.setDataSource(musicFilePath);
            } else if (musicFileUri != null) {
                Log.d(LOG_TAG, "Running with uri " + musicFileUri.toString());
                audioDecoder.setDataSource(context, musicFileUri);
            }
        }

        private void makeSoundWithoutSonic() {
            // In stream mode AudioTrack.write blocks until the data is queued, which paces the
            // decode loop.
            audioTrack.write(audioDecoder.getChunk(), 0, audioDecoder.getChunk().length);

            audioDecoder.releaseOutputBuffer();
        }

        /**
         * An empty chunk flushes Sonic so its buffered samples come out. The loop then drains
         * Sonic until receiveBytes returns 0. For example, 20000 ready bytes with a 16384-byte
         * buffer give writes of 16384 and 3616, then a 0 that ends the loop.
         */
        private void makeSoundWithSonic(byte[] outBuffer, int bufferSize) {
            byte[] decoded = audioDecoder.getChunk();
            if (decoded.length > 0) {
                sonic.putBytes(decoded, decoded.length);
            } else {
                sonic.flush();
            }

            // Play back results
            while (true) {
                int numWritten = sonic.receiveBytes(outBuffer, bufferSize);
                if (numWritten > 0) {
                    int writtenBytes = audioTrack.write(outBuffer, 0, numWritten);
                    if (writtenBytes < 0) {
                        Log.d(LOG_TAG, "Wrote BAD DATA to audioTrack " + writtenBytes);
                    }
                } else {
                    break;
                }
            }

            audioDecoder.releaseOutputBuffer();
        }

        /**
         * Declares the end when input has been empty for more than 3000 ms, or when the AudioTrack
         * head has not moved since the previous check, about 300 ms earlier. For example, reading
         * 50000 twice means the track is silent. Since the stored position starts at 0, a track
         * that never advanced stops at the first check.
         */
        private boolean weShouldStop() {
            if (audioProbablyFinished == 0) {
                audioProbablyFinished = System.currentTimeMillis();
            }
            boolean stopNow = false;
            if (System.currentTimeMillis() - audioProbablyFinished > 3000) {
                Log.d(LOG_TAG, "Waiting too long for natural shutdown. Doing it manually");
                stopNow = true;
            }

            // If the playback head hasn't moved then the audio isn't playing anymore
            if (lastShutdownHeadPosition == audioTrack.getPlaybackHeadPosition()) {
                Log.d(LOG_TAG, "Head position unchanged since last time. We are done");
                stopNow = true;
            }
            lastShutdownHeadPosition = audioTrack.getPlaybackHeadPosition();
            return stopNow;
        }

        /**
         * Sets the AudioTrack buffer to four times the platform minimum, so a 7104-byte minimum
         * gives 28416 bytes, and outBuffer gets that same size. A count of exactly two channels
         * maps to stereo; any other count is set up as mono.
         */
        private byte[] initialisePlayers() throws IOException {
            audioDecoder.prepare();

            int samplerate = audioDecoder.getSampleRate();
            int channelCount = audioDecoder.getChannelCount();
            Log.d(LOG_TAG, "Sample rate is " + samplerate + " channel count " + channelCount);

            int mono_stereo = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int audioTrackBufferSize = 4 * AudioTrack.getMinBufferSize(samplerate, mono_stereo, AudioFormat.ENCODING_PCM_16BIT);

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, mono_stereo,
                    AudioFormat.ENCODING_PCM_16BIT, audioTrackBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.setPlaybackRate(samplerate);

            // A failed AudioTrack surfaces as a RuntimeException, not the IOException that prepare
            // declares.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e(LOG_TAG, "Unable to initialise audio track");
                throw new RuntimeException("Unable to initialise audio track");
            } else {
                Log.d(LOG_TAG, "Initialised audio track ok");
            }

            Log.d(LOG_TAG, "Starting Sonic with speed " + playbackSpeed);
            // NativeAudioDecoder gets SonicJ and every other decoder gets Sonic. Pitch, rate and
            // volume stay at 1.0, so only speed alters playback.
            if (audioDecoder instanceof NativeAudioDecoder) {
                sonic = new SonicJ(samplerate, channelCount);
            } else {
                sonic = new Sonic(samplerate, channelCount);
            }

            byte[] outBuffer = new byte[audioTrackBufferSize];

            float pitch = 1.0f;

            float rate = 1.0f;

            float volume = 1.0f;

            boolean emulateChordPitch = false;
            sonic.setSpeed(playbackSpeed);
            sonic.setPitch(pitch);
            sonic.setRate(rate);
            sonic.setVolume(volume);
            sonic.setChordPitch(emulateChordPitch);

            return outBuffer;
        }

        /**
         * Only sets flags and queues a command. The AudioTrack itself is paused later, on the
         * player thread, when run() executes PauseCommand.
         */
        private void pause() {
            Log.d(LOG_TAG, "About to pause");
            paused = true;
            playerCommand = new PauseCommand();
            isPlaying = false;
        }

        /**
         * Clearing the queued command first cancels a pause that run() has not reached yet. The
         * lock and notifyAll wake a thread already waiting in PauseCommand.
         */
        private void unpause() {
            Log.d(LOG_TAG, "About to unpause - waiting for pauseLock");
            playerCommand = null;
            synchronized (pauseLock) {
                Log.d(LOG_TAG, "About to unpause - waiting for pauseLock granted");
                paused = false;
                pauseLock.notifyAll();
                Log.d(LOG_TAG, "Unpause notified");
            }
        }

        private void stopPlaying() {
            // terminate is set before unpause, so the woken thread leaves its loop at the next
            // check instead of decoding on.
            terminate = true;
            unpause();
            isPlaying = false;
        }

        private void play() {
            Log.d(LOG_TAG, "Start Playing");
            unpause();
            Log.d(LOG_TAG, "Telling audioTrack to play: " + (audioTrack.getState() == AudioTrack.STATE_INITIALIZED));
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();
            }

            isPlaying = true;
        }

        private synchronized void release() {
            try {
                if (audioDecoder != null) {
                    audioDecoder.release();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Bad thing in release decoder", e);
            }
            try {
                if (audioTrack != null) {
                    audioTrack.flush();
                    audioTrack.release();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Bad thing in reset audiotrack", e);
            }
            if (sonic != null) {
                sonic.close();
            }
        }

        private void reset() {
            Log.d(LOG_TAG, "Doing a MediaPlayer.reset");
            terminate = true;

            stopPlaying();
            try {
                Log.d(LOG_TAG, "Waiting for PlayerThread to finish");
                // join returns at once for a thread that was never started. Otherwise it waits up
                // to 20 seconds and only logs an interrupt.
                this.join(20000);
                Log.d(LOG_TAG, "Waiting for PlayerThread to finish... done");
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, "Failed to join with thread during reset");
            }
        }

        private boolean isPlaying() {
            return isPlaying;
        }

        /**
         * Runs on the player thread. It pauses the AudioTrack, then waits on pauseLock while
         * paused is true, rechecking the flag after each wake-up, so only unpause() lets it
         * return.
         */
        private class PauseCommand implements PlayerCommand {
            @Override
            public void doCommand(VariableSpeedMediaPlayer mp) {
                try {
                    synchronized (pauseLock) {
                        Log.d(LOG_TAG, "About to pause audio track");
                        audioTrack.pause();
                        Log.d(LOG_TAG, "Paused audio track");
                        while (paused) {
                            pauseLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d(LOG_TAG, "Pause interrupted");
                }
            }
        }

        /**
         * Moves the decoder while run() may be decoding on the player thread.
         */
        private void seekTo(long msec) {
            audioDecoder.seekTo(msec);
            notifySeek();
        }

        private void notifySeek() {
            if (seekCompleteListener != null) {
                Log.d(LOG_TAG, "SeekCompleteListener -- in");
                seekCompleteListener.onSeekComplete(VariableSpeedMediaPlayer.this);
                Log.d(LOG_TAG, "SeekCompleteListener -- out");
            }
        }
    }
}
