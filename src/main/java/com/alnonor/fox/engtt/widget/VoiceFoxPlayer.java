/*
 * Plays one audio file split into numbered paragraphs, each with a start and end time in
 * milliseconds, in one of three modes. prepare loads the source, finds the lowest and highest
 * paragraph keys and starts asynchronous preparation, and onPrepared applies the stored speed.
 * play seeks to a paragraph, and onSeekComplete starts playback and a 100 ms timer. Each timer
 * tick compares the position with the current paragraph's bounds, then pauses, repeats or advances
 * by mode and reports paragraph changes to the listener. The public methods, the player callbacks
 * and the timer tick all lock the same instance.
 */
package com.alnonor.fox.engtt.widget;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.SparseArray;

import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;

import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.util.Log;

/**
 * 音频播放器，
 * 按段落点读、复读或循环播放。
 */
public class VoiceFoxPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener
        , MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final static String TAG = "AboutActivity";
    /**
     * 播放模式名称
     */
    public static String[] playModeItem = {"单句点读模式", "单句复读模式", "单课循环模式"};
    private MediaPlayer mediaPlayer;
    /**
     * Tracked by this class and checked together with isPlaying, since MediaPlayer does not expose
     * its own state.
     */
    private MediaFoxState mediaFoxState;
    private Timer mTimer;
    /**
     * Guards startTimer so that at most one tick task is scheduled at a time.
     */
    private boolean mTimerStart = false;
    private TimerTask mTimerTask;
    private SparseArray<AudioFoxParagraph> audioParagraphs;
    /**
     * Key of the current paragraph; prepare resets it to minSequence.
     */
    private int sequence = 1;
    /**
     * Smallest and largest keys of the paragraph map, found by prepare; keys need not be
     * contiguous.
     */
    private int minSequence ;
    private int maxSequence ;
    private float playSpeed = 1;
    /**
     * 0 pauses at a paragraph's end, 1 replays the paragraph, 2 moves to the next paragraph and
     * wraps to the first.
     */
    private int playMode = 0;

    public VoiceFoxPlayer() {
        try {
            initMedia();
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer initMedia err:" + e.getMessage());
        }
    }

    public VoiceFoxPlayer(float newPlaySpeed) {
        try {
            // Stored before the player exists so that onPrepared applies it after the first
            // prepare.
            this.playSpeed = newPlaySpeed;
            initMedia();
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer initMedia err:" + e.getMessage());
        }
    }

    public int getPlayMode() {
        return this.playMode;
    }

    public void setPlayMode(int newPlayMode) {
        this.playMode = newPlayMode;
    }

    /**
     * Does nothing if a player already exists; the new player reports every callback to this
     * object and stays INVALID until prepare succeeds.
     */
    private void initMedia() {
        if (this.mediaPlayer != null) {
            return;
        }
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setVolume(1, 1);
        this.mediaPlayer.setOnSeekCompleteListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaFoxState = MediaFoxState.INVALID;
    }

    @Override
    public synchronized void onSeekComplete(MediaPlayer mp) {
        // Every seek made by seekTo ends here, so play, mode 1 repeats and mode 2 wrap-arounds all
        // resume playback through this callback.
        this.start();
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        this.mediaFoxState = MediaFoxState.PREPARED;
        // On API 23 and above setPlaySpeed leaves the player paused, so sound waits for play;
        // below API 23 the state stays PREPARED.
        setPlaySpeed(this.playSpeed);
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        try {
            if ((this.mediaFoxState == MediaFoxState.PLAYING) || (this.mediaPlayer.isPlaying())) {
                if (this.playMode == 0) {
                    pauseAndStopTimer();
                } else if (this.playMode == 1) {
                    seekTo(this.audioParagraphs.get(this.sequence).getStart());
                } else if (this.playMode == 2) {
                    this.sequence = this.minSequence;
                    seekTo(this.audioParagraphs.get(this.sequence).getStart());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer onCompletion err:" + e.getMessage());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "AudioPlayer onError.");
        this.mediaFoxState = MediaFoxState.ERROR;
        // Returning false lets MediaPlayer go on to call onCompletion; the ERROR state makes play
        // ignore calls until the next prepare.
        return false;
    }

    /**
     * A positive key jumps to that paragraph. Zero or less restarts the current paragraph in modes
     * 0 and 1, but in mode 2 only resumes from the paused position. Calls before onPrepared are
     * ignored.
     */
    public synchronized void play(int newSequence) {
        if (newSequence > this.maxSequence) {
            Log.i(TAG, "AudioPlayer play warning: sequence exceed max size.");
            return;
        }
        try {
            if (this.isInPlaybackState()) {
                // Clearing the last reported key makes the next tick report the paragraph again,
                // even if it has not changed.
                this.audioPlayingListenerPara = 0;
                if ((newSequence <= 0) && (this.playMode != 0) && (this.playMode != 1)) {
                    this.start();
                    return;
                }
                if (newSequence > 0) {
                    this.sequence = newSequence;
                }
                AudioFoxParagraph audioFoxParagraph = this.audioParagraphs.get(this.sequence);
                if (audioFoxParagraph != null) {
                    seekTo(audioFoxParagraph.getStart());
                } else {
                    Log.i(TAG, "AudioPlayer play get audioParagraph null, sequence=" + this.sequence);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer play err:" + e.getMessage());
        }
    }

    /**
     * The timer stops first so that no tick reports a paragraph after the listener has been told
     * 0, meaning nothing is playing.
     */
    public synchronized void pauseAndStopTimer() {
        stopTimer();
        pause();
        if (this.onAudioPlayingListener != null) {
            this.onAudioPlayingListener.onAudioPlaying(0);
        }
    }

    /**
     * Needs a prepared source. Below API 23 it returns false without storing the speed. If the
     * player is not actively playing, it pauses after the change, so changing the speed never
     * starts sound.
     */
    public synchronized boolean setPlaySpeed(float newPlaySpeed) {
        if ((this.mediaPlayer == null)
                || !((this.mediaPlayer.isPlaying()) || (this.mediaFoxState == MediaFoxState.PREPARED)
                || (this.mediaFoxState == MediaFoxState.PLAYING) || (this.mediaFoxState == MediaFoxState.PAUSE))) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if ((this.mediaFoxState == MediaFoxState.PLAYING) && (this.mediaPlayer.isPlaying())) {
                    this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(newPlaySpeed));
                } else {
                    this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(newPlaySpeed));
                    this.mediaPlayer.pause();
                    this.mediaFoxState = MediaFoxState.PAUSE;
                }
                this.playSpeed = newPlaySpeed;
                return true;
            } catch (Exception e) {
                Log.i(TAG, "AudioPlayer setPlaySpeed err: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Also runs from PREPARED, PAUSE or the seeking state; it starts the tick timer, which pause
     * leaves running.
     */
    public synchronized void start() {
        if ((this.mediaPlayer == null)
                || ((this.mediaFoxState == MediaFoxState.PLAYING) || (this.mediaPlayer.isPlaying()))) {
            return;
        }
        mediaPlayer.start();
        this.mediaFoxState = MediaFoxState.PLAYING;
        startTimer();
    }

    public synchronized void pause() {
        if ((this.mediaPlayer == null) || (this.mediaFoxState == MediaFoxState.PAUSE)) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        this.mediaFoxState = MediaFoxState.PAUSE;
    }

    /**
     * Pausing first stops sound from the old position while the seek is pending; the seeking state
     * lets onSeekComplete's start proceed.
     */
    private void seekTo(int msec) {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                pause();
            }
            this.mediaPlayer.seekTo(msec);
            this.mediaFoxState = MediaFoxState.SEEK_TO_ING;
        }
    }

    private int position() {
        // Returns 0 once the player has been released.
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Only the constructors create a player, so after this the instance cannot play again. Returns
     * false if any step throws.
     */
    public synchronized boolean stopAndRelease() {
        try {
            pauseAndStopTimer();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isInPlaybackState() {
        // False for null, INVALID, ERROR and PREPARING; true for every other state.
        return (this.mediaFoxState != null)
                && (this.mediaFoxState != MediaFoxState.INVALID)
                && (this.mediaFoxState != MediaFoxState.ERROR)
                && (this.mediaFoxState != MediaFoxState.PREPARING);
    }

    private void startTimer() {
        if (this.mTimerStart) {
            return;
        }
        if (this.mTimer == null) {
            this.mTimer = new Timer();
        }
        this.mTimerTask = new MyTimerTask();
        // First tick after 100 ms, then every 100 ms.
        this.mTimer.schedule(this.mTimerTask, 100, 100);
        this.mTimerStart = true;
    }

    private void stopTimer() {
        if (!this.mTimerStart) {
            return;
        }
        this.mTimerStart = false;
        if (this.mTimerTask != null) {
            this.mTimerTask.cancel();
            this.mTimerTask = null;
            // The Timer's thread ends here; the next startTimer creates a fresh Timer.
            this.mTimer.cancel();
            this.mTimer = null;
        }
    }

    /**
     * Called on the Timer thread for paragraph changes, and on whichever thread calls
     * pauseAndStopTimer with 0.
     */
    private OnAudioPlayingListener onAudioPlayingListener;
    /**
     * Last key reported, so a tick notifies only when the paragraph changes.
     */
    private int audioPlayingListenerPara;

    public void setOnAudioPlayingListener(OnAudioPlayingListener listener) {
        this.onAudioPlayingListener = listener;
    }

    /**
     * Example: keys {2, 5, 9} give min 2 and max 9, and sequence starts at 2. A null map keeps the
     * previous bounds.
     */
    public synchronized void prepare(AssetFileDescriptor assetFileDescriptor, SparseArray<AudioFoxParagraph> audioParagraphs, int page) {
        if (audioParagraphs != null) {
            for (int index = 0; index < audioParagraphs.size(); index++) {
                int newSequence = audioParagraphs.keyAt(index);
                if (index == 0) {
                    this.minSequence = newSequence;
                    this.maxSequence = newSequence;
                } else {
                    if (this.minSequence > newSequence) {
                        this.minSequence = newSequence;
                    }
                    if (this.maxSequence < newSequence) {
                        this.maxSequence = newSequence;
                    }
                }
            }
        }
        this.sequence = this.minSequence;
        this.audioParagraphs = audioParagraphs;
        try {
            // The timer is stopped before reset so that no tick reads a player that has no source.
            stopTimer();
            this.mediaPlayer.reset();
            if (assetFileDescriptor != null) {
                this.mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
            } else {
                // Without an asset descriptor the file is read from SDPATH/voice/<current
                // book>/<page>.mp3.
                this.mediaPlayer
                        .setDataSource(Constant.SDPATH + "/voice/" + CurrentBookNo.getBookNo() + "/" + page + ".mp3");
            }
            // Returns at once; until onPrepared fires the state is PREPARING and play is ignored.
            this.mediaPlayer.prepareAsync();
            this.mediaFoxState = MediaFoxState.PREPARING;
        } catch (Exception e) {
            // The player was reset, so it holds no source and cannot play until prepared again.
            this.mediaFoxState = MediaFoxState.INVALID;
            Log.i(TAG, "AudioPlayer prepare err:" + e.getMessage());
        }
    }

    // 定时检查播放位置，按播放模式处理段落结束并更新当前段落
    private class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer's own thread about every 100 ms while playing. It compares the current
         * position with the bounds of the paragraph at sequence. It holds the player's lock, as
         * the public methods do, so a tick and a call from the main thread never interleave.
         */
        public void run() {
            synchronized (VoiceFoxPlayer.this) {
                // Without paragraphs the ticks do nothing, and onCompletion alone handles the end
                // of the file.
                if (((audioParagraphs == null) || (audioParagraphs.size() <= 0))) {
                    return;
                }
                int position = position();
                AudioFoxParagraph audioFoxParagraph = audioParagraphs.get(sequence);
                if (audioFoxParagraph == null) {
                    return;
                }
                int newSequence = sequence;
                // Reaching the end is tested with <=, so a position equal to getEnd already counts
                // as past the paragraph.
                if (audioFoxParagraph.getEnd() <= position) {
                    if (playMode == 0) {
                        pauseAndStopTimer();
                        return;
                    } else if (playMode == 1) {
                        seekTo(audioFoxParagraph.getStart());
                        return;
                    } else if (playMode == 2) {
                        // Example: with keys 1 to 5, the end of 5 wraps to 1 and seeks there.
                        // Otherwise the next key is tried and is only accepted by the check
                        // further down.
                        if (sequence >= maxSequence) {
                            sequence = minSequence;
                            seekTo(audioParagraphs.get(sequence).getStart());
                        } else {
                            newSequence = newSequence + 1;
                        }
                    }
                } else if ((audioFoxParagraph.getStart() > position) && (playMode == 2)) {
                    Log.i(TAG, "AudioPlayer loop to find sequence!");
                    for (int index = 0; index < audioParagraphs.size(); index++) {
                        AudioFoxParagraph paragraphAtIndex = audioParagraphs.valueAt(index);
                        if ((paragraphAtIndex.getStart() <= position) && (paragraphAtIndex.getEnd() >= position)) {
                            newSequence = audioParagraphs.keyAt(index);
                            break;
                        }
                    }
                }
                // A candidate is accepted only if its key exists and start <= position < end.
                // Example: if paragraph 2 ends at 7000 and paragraph 3 starts at 7500, then at
                // 7200 key 3 is rejected and sequence stays 2; at 7500 it becomes 3.
                audioFoxParagraph = audioParagraphs.get(newSequence);
                if ((audioFoxParagraph != null) && (audioFoxParagraph.getStart() <= position)
                        && (audioFoxParagraph.getEnd() > position)) {
                    sequence = newSequence;
                    if (audioPlayingListenerPara != sequence) {
                        audioPlayingListenerPara = sequence;
                        if (onAudioPlayingListener != null) {
                            onAudioPlayingListener.onAudioPlaying(sequence);
                        }
                    }
                }
            }
        }
    }

    public interface OnAudioPlayingListener {
        void onAudioPlaying(int sequence);
    }
}
