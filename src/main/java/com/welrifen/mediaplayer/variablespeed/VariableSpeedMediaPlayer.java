/*
 * Plays an audio source at adjustable speed on a dedicated playback thread. The outer class
 * implements the player interface and forwards calls to an inner PlayerThread, which builds a
 * decoder from the class passed to the constructor, opens an AudioTrack and a Sonic
 * time-stretcher, then loops decoding chunks and writing PCM to the track. Calls are expected in
 * the order setDataSource, prepare or prepareAsync, then start; prepare queues a pause so the loop
 * blocks on a shared lock until start releases it. Prepared, completion, error, buffering and seek
 * callbacks go through helpers that skip absent listeners, and reset swaps in a fresh thread
 * carrying over the stored speed.
 */
package com.welrifen.mediaplayer.variablespeed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.util.Log;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.EpisodeSupportedResult;
import com.welrifen.mediaplayer.IMediaPlayer;
import com.welrifen.util.LOG;
import com.alnolia.stablespeedlib.AudioDecoder;
import com.alnolia.stablespeedlib.NativeAudioDecoder;

import java.io.IOException;

import org.vinuxproject.sonic.Sonic;
import org.vinuxproject.sonic.SonicI;
import org.vinuxproject.sonic.SonicJ;

public class VariableSpeedMediaPlayer implements IMediaPlayer
{
    /**
     * Replaced on every reset; public calls are forwarded to whichever instance is current.
     */
    private PlayerThread mediaPlayer;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    /**
     * Instantiated reflectively in createAudioDecoder for each prepare, so it must be an
     * AudioDecoder with an accessible no-arg constructor.
     */
    private Class audioDecoderClass = null;
    /**
     * Speed kept across resets; the playback loop compares it with 1 to decide whether Sonic can
     * be bypassed, and initialisePlayers hands it to Sonic.
     */
    private float playbackSpeed = 1f;
    /**
     * Refreshed each time PlayerThread.getCurrentPosition reads the decoder.
     */
    private int lastKnownPosition = 0;
    private OnSeekCompleteListener seekCompleteListener;
    private OnBufferingUpdateListener bufferingUpdateListener;

    public VariableSpeedMediaPlayer( Class decoderClass )
    {
        super();
        Log.d( "StableSpeed", "Decoder is " + decoderClass.getSimpleName() );
        audioDecoderClass = decoderClass;
        // Creating the first PlayerThread here means mediaPlayer is set before any other method
        // can run.
        reset();
    }

    public Class getAudioDecoderClass()
    {
        return audioDecoderClass;
    }

    @Override
    public int getCurrentPosition()
    {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void pause() throws IllegalStateException
    {
        mediaPlayer.pause();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException
    {
        mediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException
    {
        // prepare runs on a throwaway thread and the outcome is reported through the prepared or
        // error listener; the playback thread itself is only started inside prepare.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    prepare();
                    prepared();
                }
                catch ( Exception e )
                {
                    error( e );
                }
            }
        };

        t.start();
    }

    @Override
    public void reset()
    {
        Log.d( "StableSpeed", "Reset. mp=" + mediaPlayer );
        // The old thread is told to stop, and reset waits up to 20 seconds for its loop to end and
        // release its resources before it is replaced.
        if ( mediaPlayer != null )
            mediaPlayer.reset();

        // A Java Thread can only be started once, so each reset cycle needs a new PlayerThread.
        mediaPlayer = new PlayerThread();
        mediaPlayer.setParent( this );
        // Sonic does not exist yet at this point, so this call only logs; the speed is applied
        // when initialisePlayers reads the stored field.
        mediaPlayer.setPlaybackSpeed( playbackSpeed );
        mediaPlayer.resetDecoder();
    }

    @Override
    public void release()
    {
        Log.d( "StableSpeed", "Release. mp=" + mediaPlayer );
        // Stopping and joining the thread comes first so the loop is no longer writing audio when
        // the decoder, track and Sonic are released.
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    @Override
    public void seekTo( int msec ) throws IllegalStateException
    {
        Log.d( "StableSpeed", "Seeking to " + msec );
        mediaPlayer.seekTo( msec );
    }

    @Override
    public void setDataSource( String path ) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        // Setting a path clears any URI, so createAudioDecoder takes the path branch.
        mediaPlayer.setMusicFilePath( path );

    }

    @Override
    public void setOnPreparedListener( OnPreparedListener listener )
    {
        preparedListener = listener;

    }

    @Override
    public void setOnCompletionListener( OnCompletionListener listener )
    {
        completionListener = listener;

    }

    @Override
    public void setOnErrorListener( OnErrorListener errorListener )
    {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnSeekCompleteListener( OnSeekCompleteListener seekCompleteListener )
    {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnBufferingUpdateListener( OnBufferingUpdateListener bufferingUpdateListener )
    {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void start() throws IllegalStateException
    {
        if ( mediaPlayer == null )
        {
            throw new IllegalStateException();
        }

        mediaPlayer.play();
    }

    @Override
    public void setPlaybackSpeed( float speed, Item.PlayMode playMode )
    {
        // In LOCAL mode the speed is stored and survives resets; otherwise the thread is forced to
        // 1x but the stored speed is left as it was, so a speed of 1.5 set earlier comes back
        // after the next reset.
        if ( playMode == Item.PlayMode.LOCAL )
        {
            Log.d( "StableSpeed", "Changing speed to " + speed );
            playbackSpeed = speed;
            mediaPlayer.setPlaybackSpeed( speed );
        }
        else
        {
            Log.d( "StableSpeed", "Ignoring speed change while streaming" );
            mediaPlayer.setPlaybackSpeed( 1f );
        }
    }

    @Override
    public void stop() throws IllegalStateException
    {
        mediaPlayer.stopPlaying();
    }

    @Override
    public int getDuration()
    {
        // Reads 0 until prepare has created a decoder; afterwards the value comes from the
        // decoder's getSampleTime.
        return mediaPlayer == null || mediaPlayer.audioDecoder == null ? 0 : mediaPlayer.audioDecoder.getSampleTime();
    }

    /**
     * These notification helpers run on whatever thread calls them: the prepare thread, the
     * playback loop or a completion thread.
     */
    private void prepared()
    {
        if ( preparedListener != null )
        {
            Log.d( "StableSpeed", "Telling client it's prepared" );
            preparedListener.onPrepared( this );
        }
    }

    private void completed()
    {
        if ( completionListener != null )
        {
            Log.d( "StableSpeed", "Telling client it's completed" );
            completionListener.onCompletion( this );
        }
    }

    private void error( Exception e )
    {
        if ( errorListener != null )
        {
            Log.d( "StableSpeed", "Telling client there's an error" );
            errorListener.onError( e );
        }
    }

    private void bufferingUpdate( int bufferPercent )
    {
        if ( bufferingUpdateListener != null )
            bufferingUpdateListener.onBufferingUpdate( this, bufferPercent );
    }

    /**
     * The capability answers below are fixed and do not depend on the item or the player state.
     */
    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public boolean supportsLocalPlayback()
    {
        return true;
    }

    @Override
    public EpisodeSupportedResult supportsEpisode( Item item )
    {
        return new EpisodeSupportedResult( true, "" );
    }

    @Override
    public boolean supportsSeekWhenPaused()
    {
        return true;
    }

    /**
     * One-shot action that the playback loop runs on its own thread when the decoder has data;
     * pausing is delivered this way.
     */
    private interface PlayerCommand
    {
        public void doCommand( VariableSpeedMediaPlayer p ) throws Exception;
    }

    /**
     * Owns the decoder, AudioTrack, Sonic instance and output buffer; its run loop is the only
     * place that writes audio to the track.
     */
    private class PlayerThread extends Thread
    {
        private String musicFilePath;
        private Uri musicFileUri;
        private AudioTrack audioTrack;
        private SonicI sonic;
        private byte[] outBuffer;
        private AudioDecoder audioDecoder;
        /**
         * Written by pause and unpause on caller threads and consumed by the loop, which runs it
         * and then clears it.
         */
        private PlayerCommand playerCommand = null;
        /**
         * Set by stopPlaying and reset and checked once per loop iteration, so the loop ends after
         * its current pass.
         */
        private boolean terminate = false;
        /**
         * Monitor that PauseCommand waits on and unpause notifies.
         */
        private final Object pauseLock = new Object();
        boolean fileCompleted = false;
        private VariableSpeedMediaPlayer parent;
        private Context context;
        /**
         * Playback head position seen on the previous weShouldStop call, used to detect that the
         * track has stopped consuming samples.
         */
        private int lastShutdownHeadPosition;
        /**
         * Wall-clock milliseconds at which the decoder first ran dry, or 0 while data is flowing.
         */
        private long audioProbablyFinished;

        public void setMusicFilePath( String musicFilePath )
        {
            this.musicFilePath = musicFilePath;
            musicFileUri = null;
        }

        public void setMusicFileUri( Context context, Uri musicFileUri )
        {
            this.context = context;
            this.musicFileUri = musicFileUri;
            musicFilePath = null;
        }

        public int getCurrentPosition()
        {
            // Before prepare creates a decoder the position reads as 0 and the cached value is
            // left untouched.
            if (audioDecoder == null)
                return 0;

            lastKnownPosition = (int)audioDecoder.getCurrentPos();
            return lastKnownPosition;
        }

        public void setParent( VariableSpeedMediaPlayer parent )
        {
            this.parent = parent;
        }

        public void setPlaybackSpeed( float playbackSpeed )
        {
            // A zero speed is treated as normal speed, so 0 becomes 1.
            if ( playbackSpeed == 0f )
                playbackSpeed = 1f;

            // Before initialisePlayers creates Sonic nothing is applied here, and the parameter is
            // not stored on the thread.
            if ( sonic != null )
                sonic.setSpeed( playbackSpeed );

            Log.d( "StableSpeed", "Playback speed changed to " + playbackSpeed + " sonic=" + sonic );
        }

        public String getMusicFilePath()
        {
            return musicFilePath;
        }

        public Uri getMusicFileUri()
        {
            return musicFileUri;
        }

        public void prepare() throws IOException
        {
            // The flag lets the finally block release a partly built decoder or track when any
            // step throws, while the exception still propagates to the caller.
            boolean prepared = false;
            try
            {
                createAudioDecoder();
                outBuffer = initialisePlayers();

                // A false result from start is reported as an unreadable stream.
                if ( !audioDecoder.start() )
                    throw new IOException( "Can't find audio info!" );
                prepared = true;
            }
            finally
            {
                if ( !prepared )
                    release();
            }

            // Queuing a pause before starting the thread makes the loop block at its first chunk
            // with data until play is called; the track is not playing yet.
            pause();
            Log.d( "StableSpeed", "Prepare complete. Starting thread" );
            // Thread.start can only be called once per thread, so a second prepare on the same
            // PlayerThread throws IllegalThreadStateException.
            start();
        }

        public void resetDecoder()
        {
            if ( audioDecoder != null )
                audioDecoder.reset();
        }

        @Override
        public void run()
        {
            try
            {
                // With neither a path nor a URI the thread exits at once, although the finally
                // block still releases resources.
                if ( musicFilePath == null && musicFileUri == null )
                {
                    Log.d( "StableSpeed", "No file path -- nothing to do" );
                    return;
                }

                Log.d( "StableSpeed", "Decoder started with terminate=" + terminate );
                while ( !terminate )
                {
                    // Each pass feeds input to the decoder, then tries to take one decoded chunk
                    // out.
                    audioDecoder.fillInputBuffer();

                    // A chunk is played only when fillOutputBuffer returns exactly -999999; any
                    // other result skips output for this pass.
                    if ( audioDecoder.hasData() && audioDecoder.fillOutputBuffer() == -999999 )
                    {
                        // Sonic is bypassed only at exactly 1x with a NativeAudioDecoder; every
                        // other combination is time-stretched.
                        if ( playbackSpeed == 1f && audioDecoder instanceof NativeAudioDecoder )
                            makeSoundWithoutSonic();
                        else
                            makeSoundWithSonic( outBuffer, outBuffer.length );
                    }

                    // With no decoder data, weShouldStop chooses between finishing and sleeping
                    // 300 ms so the track can keep draining.
                    if ( !audioDecoder.hasData() )
                    {
                        Log.d( "StableSpeed", "Input Stream is empty -- maybe we should stop." );
                        if ( weShouldStop() )
                        {
                            Log.d( "StableSpeed", "Audio has finished playing" );
                            fileCompleted = true;
                            break;
                        }
                        else
                        {
                            Log.d( "StableSpeed", "Input Stream is empty, but we're still playing" );
                            try
                            {
                                Thread.sleep( 300 );
                            }
                            catch ( InterruptedException e )
                            {
                            }
                        }
                    }
                    else
                    {
                        if ( audioProbablyFinished != 0 )
                            Log.d( "StableSpeed", "We've got data again. Audio NOT probably finished" );
                        // Clearing the timestamp gives a later dry spell its own full 3-second
                        // window.
                        audioProbablyFinished = 0;

                        // Reading the field once keeps the call safe if unpause nulls it between
                        // the check and the call; commands only run while data is available, so a
                        // pause queued during a dry spell waits until data returns.
                        PlayerCommand command = playerCommand;
                        if ( command != null )
                        {
                            command.doCommand( parent );
                            // For a PauseCommand this runs only after unpause has woken it.
                            playerCommand = null;
                        }
                    }

                    // Buffering progress is reported on every pass, paused or not.
                    bufferingUpdate( audioDecoder.getBufferPercent() );
                }

                Log.d( "StableSpeed", "Main processing terminated " + terminate + " fileCompleted " + fileCompleted );
            }
            catch ( Exception e )
            {
                Log.e( "StableSpeed", "Exception in Thread", e );
                // Errors go to the error listener; fileCompleted stays false on this path, so no
                // completion is reported.
                error( e );
            }
            finally
            {
                // Resources are freed whether the loop ended normally, by terminate or by an
                // exception.
                release();
                if ( fileCompleted )
                {
                    Runnable tellComplete = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parent.completed();
                        }
                    };

                    // Completion is delivered on a separate thread, so a listener that calls
                    // reset, which joins this thread, is not stuck joining the thread it runs on.
                    new Thread( tellComplete ).start();
                }
            }
            Log.d( "StableSpeed", "Playback thread finished" );
        }

        private void createAudioDecoder() throws IOException
        {
            try
            {
                // Any instantiation failure becomes an IOException naming the class, and the
                // original cause is not kept.
                audioDecoder = (AudioDecoder) audioDecoderClass.newInstance();
            }
            catch ( Exception e )
            {
                throw new IOException( "Unable to instantiate " + audioDecoderClass.getName() );
            }
            audioDecoder.reset();
            Log.d( "StableSpeed", "Created decoder engine " + audioDecoderClass.getSimpleName() );

            // A path wins over a URI; with neither set, the decoder is given no source.
            if ( musicFilePath != null )
            {
                Log.d( "StableSpeed", "Running with file " + musicFilePath );
                audioDecoder.setDataSource( musicFilePath );
            }
            else if ( musicFileUri != null )
            {
                Log.d( "StableSpeed", "Running with uri " + musicFileUri.toString() );
                audioDecoder.setDataSource( context, musicFileUri );
            }
        }

        private void makeSoundWithoutSonic()
        {
            // The decoded chunk goes straight to the track with no time-stretching.
            audioTrack.write( audioDecoder.getChunk(), 0, audioDecoder.getChunk().length );
            audioDecoder.releaseOutputBuffer();
        }

        private void makeSoundWithSonic( byte[] outBuffer, int bufferSize )
        {
            // get the decoded audio data
            byte[] chunk = audioDecoder.getChunk();

            // An empty chunk flushes Sonic so the samples it still holds are emitted.
            if ( chunk.length > 0 )
                sonic.putBytes( chunk, chunk.length );
            else
                sonic.flush();

            int numWritten;
            // Processed audio is drained in pieces of at most bufferSize bytes until Sonic has
            // none left; in stream mode AudioTrack.write blocks until there is room, which paces
            // the loop to real playback.
            do
            {
                numWritten = sonic.receiveBytes( outBuffer, bufferSize );
                if ( numWritten > 0 )
                {
                    int wrote = audioTrack.write( outBuffer, 0, numWritten );
                    if ( wrote < 0 )
                        Log.d( "StableSpeed", "Wrote BAD DATA to audioTrack " + wrote );
                }
            }
            while ( numWritten > 0 );

            // The decoder's buffer is returned only after all output for this chunk has been
            // drained.
            audioDecoder.releaseOutputBuffer();
        }

        /**
         * Returns true once 3 seconds have passed since the decoder first ran dry, or when the
         * head has not moved since the previous call; for example, reading 48000 on two calls 300
         * ms apart stops playback well before the 3-second limit.
         */
        private boolean weShouldStop()
        {
            if ( audioProbablyFinished == 0 )
                audioProbablyFinished = System.currentTimeMillis();

            boolean stopNow = false;
            if ( System.currentTimeMillis() - audioProbablyFinished > 3000 )
            {
                Log.d( "StableSpeed", "Waiting too long for natural shutdown. Doing it manually" );
                stopNow = true;
            }

            if ( lastShutdownHeadPosition == audioTrack.getPlaybackHeadPosition() )
            {
                Log.d( "StableSpeed", "Head position unchanged since last time. We are done" );
                stopNow = true;
            }
            lastShutdownHeadPosition = audioTrack.getPlaybackHeadPosition();

            return stopNow;
        }

        private byte[] initialisePlayers() throws IOException
        {
            audioDecoder.prepare();
            int sampleRate = audioDecoder.getSampleRate();
            int channelCount = audioDecoder.getChannelCount();
            Log.d( "StableSpeed", "Sample rate is " + sampleRate + " channel count " + channelCount );

            int monoOrStereo;
			// Any channel count other than 2 is set up as mono.
			if ( channelCount == 2 )
				monoOrStereo = AudioFormat.CHANNEL_OUT_STEREO;
			else
				monoOrStereo = AudioFormat.CHANNEL_OUT_MONO;
			
            // Four times the minimum buffer, so a minimum of 3528 bytes gives 14112; the Sonic
            // output buffer uses the same size, so each receiveBytes result fits in a single
            // write.
            int audioTrackBufferSize = 4 * AudioTrack.getMinBufferSize( sampleRate, monoOrStereo, AudioFormat.ENCODING_PCM_16BIT );
            LOG.d( this, "Audio track buffer size: " + audioTrackBufferSize );
            
            audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, sampleRate, monoOrStereo, AudioFormat.ENCODING_PCM_16BIT, audioTrackBufferSize, AudioTrack.MODE_STREAM );
            // The track plays at the decoder's own sample rate, so speed changes come only from
            // Sonic.
            audioTrack.setPlaybackRate( sampleRate );
            // Unsupported parameters leave the track uninitialised; the RuntimeException still
            // makes prepare's finally release, and prepareAsync catches it as an Exception and
            // reports it.
            if ( audioTrack.getState() != AudioTrack.STATE_INITIALIZED )
            {
                Log.e( "StableSpeed", "Unable to initialise audio track" );
                throw new RuntimeException( "Unable to initialise audio track" );
            }
            Log.d( "StableSpeed", "Initialised audio track ok" );

            Log.d( "StableSpeed", "Starting Sonic with speed " + playbackSpeed );
            // A NativeAudioDecoder is paired with SonicJ, and any other decoder with Sonic.
            if (audioDecoder instanceof NativeAudioDecoder)
                sonic = new SonicJ( sampleRate, channelCount );
            else
                sonic = new Sonic( sampleRate, channelCount );

            byte[] outBuffer = new byte[audioTrackBufferSize];
            // Only speed varies: pitch, rate and volume stay at 1 and chord pitch is off, so a
            // speed change alters tempo without shifting pitch.
            float pitch = 1;
            float rate = 1;
            float volume = 1;
            boolean emulateChordPitch = false;
            sonic.setSpeed( playbackSpeed );
            sonic.setPitch( pitch );
            sonic.setRate( rate );
            sonic.setVolume( volume );
            sonic.setChordPitch( emulateChordPitch );

            return outBuffer;
        }

        private void pause()
        {
            Log.d( "StableSpeed", "About to pause" );
            // This only queues the pause; the track actually pauses when the loop next runs
            // commands, on a pass that has data.
            playerCommand = new PauseCommand();
        }

        private void unpause()
        {
            Log.d( "StableSpeed", "About to unpause - waiting for pauseLock" );
            // Clearing the command first makes a PauseCommand that has not yet taken the lock
            // return through its identity check, while notifyAll wakes one that is already
            // waiting.
            playerCommand = null;

            synchronized ( pauseLock )
            {
                Log.d( "StableSpeed", "About to unpause - waiting for pauseLock granted" );
                pauseLock.notifyAll();
                Log.d( "StableSpeed", "Unpause notified" );
            }
        }

        private void stopPlaying()
        {
            // Setting terminate before unpausing means a loop blocked in PauseCommand wakes up and
            // then leaves at its next check.
            terminate = true;
            unpause();
        }

        private void play()
        {
            Log.d( "StableSpeed", "Start Playing" );
            unpause();
            Log.d( "StableSpeed", "Telling audioTrack to play: " + (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) );
            // The track is only told to play when it initialised correctly.
            if ( audioTrack.getState() == AudioTrack.STATE_INITIALIZED )
                audioTrack.play();
        }

        /**
         * Synchronized on the thread object, so the loop's finally and an outer release call run
         * one at a time; the decoder and track steps catch and log their own failures so the later
         * steps still run.
         */
        private synchronized void release()
        {
            Log.i( "StableSpeed", "Decoder release started" );
            try
            {
                if ( audioDecoder != null )
                {
                    audioDecoder.stop();
                    audioDecoder.release();
                }
            }
            catch ( Exception e )
            {
                Log.e( "StableSpeed", "Bad thing in release decoder", e );
            }
            Log.i( "StableSpeed", "Decoder release finished" );

            Log.i( "StableSpeed", "AudioTrack release started" );
            try
            {
                if ( audioTrack != null )
                {
                    audioTrack.flush();
                    audioTrack.release();
                }
            }
            catch ( Exception e )
            {
                Log.e( "StableSpeed", "Bad thing in reset audiotrack", e );
            }
            Log.i( "StableSpeed", "AudioTrack release finished" );

            Log.i( "StableSpeed", "Sonic close started" );
            if ( sonic != null )
                sonic.close();
            Log.i( "StableSpeed", "Sonic close finished" );
        }

        private void reset()
        {
            Log.d( "StableSpeed", "Doing a MediaPlayer.reset" );
            terminate = true;
            stopPlaying();

            try
            {
                Log.d( "StableSpeed", "Waiting for PlayerThread to finish" );
                // Waits at most 20 seconds; if the loop has not finished by then, reset returns
                // anyway.
                this.join( 20000 );
                Log.d( "StableSpeed", "Waiting for PlayerThread to finish... done" );
            }
            catch ( InterruptedException e )
            {
                Log.d( "StableSpeed", "Failed to join with thread during reset" );
            }
        }

        /**
         * The seek runs on the caller's thread directly against the decoder, and the listener is
         * notified straight afterwards on that same thread.
         */
        private void seekTo( long msec )
        {
            audioDecoder.seekTo( msec );
            notifySeek();
        }

        private void notifySeek()
        {
            if ( seekCompleteListener != null )
            {
                Log.d( "StableSpeed", "SeekCompleteListener -- in" );
                seekCompleteListener.onSeekComplete( VariableSpeedMediaPlayer.this );
                Log.d( "StableSpeed", "SeekCompleteListener -- out" );
            }
        }

        /**
         * Run by the loop: pauses the track and blocks the loop on pauseLock until unpause
         * notifies it.
         */
        private class PauseCommand implements PlayerCommand
        {
            @Override
            public void doCommand( VariableSpeedMediaPlayer p )
            {
                try
                {
                    synchronized ( pauseLock )
                    {
                        // If unpause or a newer pause replaced this command before the lock was
                        // taken, the pause is skipped.
                        if ( playerCommand != this )
                            return;
                        Log.d( "StableSpeed", "About to pause audio track" );
                        audioTrack.pause();
                        Log.d( "StableSpeed", "Paused audio track" );
                        // Waiting releases pauseLock so unpause can take it; after waking, control
                        // returns to the loop, which clears playerCommand.
                        pauseLock.wait();
                    }
                }
                catch ( InterruptedException e )
                {
                    Log.d( "StableSpeed", "Pause interrupted" );
                }
            }
        }
    }
}
