/*
 * Plays one audio track split into numbered paragraphs, each a start and end position in
 * milliseconds on the player's timeline, and keeps playback within them according to playMode.
 * prepare loads the track and the paragraph map and prepares asynchronously. onPrepared applies
 * the stored speed and leaves the player paused, so play can seek to a paragraph; onSeekComplete
 * then starts playback and a 100 ms timer. Each tick compares the position with the current
 * paragraph's end to pause, repeat or advance, and reports a newly entered sequence to the
 * listener. mediaFoxState is the shared record of the player's state, and most entry points and
 * the tick synchronize on this object.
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

public class WordVoicePlayer implements
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private static final String TAG = "AboutActivity";

	/**
	 * Labels for the three modes, in the order of the playMode values.
	 */
	public static String[] playModeItem = new String[] { "单句点读模式", "单句复读模式", "单课循环模式" };
	/**
	 * Own record of the player's state, read by start, pause, setPlaySpeed and play (through
	 * isInPlaybackState) to decide which MediaPlayer calls to make; SEEK_TO_ING marks a seek whose
	 * completion will call start.
	 */
	private MediaFoxState mediaFoxState;
	private MediaPlayer mediaPlayer;

	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Keeps startTimer from scheduling a second task and lets stopTimer return when nothing runs.
	 */
	private boolean mTimerStart = false;

	/**
	 * Key of the paragraph currently playing; prepare resets it to minSequence, and play and the
	 * timer tick move it.
	 */
	private int sequence = 1;
	/**
	 * Smallest and largest keys of the paragraph map, found by prepare; both stay 0 until a
	 * non-empty map is given, and keep their previous values if a later map is null or empty.
	 */
	private int minSequence;
	private int maxSequence;
	private SparseArray<AudioFoxParagraph> audioParagraphs;
	/**
	 * Reapplied on every onPrepared; changed only when setPlaySpeed succeeds.
	 */
	private float playSpeed = 1.0f;
	/*
	 * 0 单句模式
	 * 1 单句复读模式
	 * 2 课内循环模式
	 */
	private int playMode = 0;

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	private OnAudioPlayingListener onAudioPlayingListener;
	/**
	 * Last sequence sent to the listener; play resets it to 0 so the next tick reports the target
	 * paragraph even if it was the one last reported.
	 */
	private int audioPlayingListenerPara;

	/**
	 * If initMedia throws, the failure is only logged and mediaPlayer may stay null, which start,
	 * pause and seekTo check for.
	 */
	public WordVoicePlayer() {
		super();
		try {
			initMedia();
		} catch (Exception e) {
			Log.i(TAG, "AudioPlayer initMedia err:"+e.getMessage());
		}
	}

	public WordVoicePlayer(float playSpeed) {
		super();
		try {
			this.playSpeed = playSpeed;
			initMedia();
		} catch (Exception e) {
			Log.i(TAG, "AudioPlayer initMedia err:"+e.getMessage());
		}
	}

	/**
	 * Creates the player only once. The listeners route preparation, seek, completion and error
	 * events back into this object, and the state stays INVALID until prepare succeeds.
	 */
	private void initMedia(){
		if(mediaPlayer != null){
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(1, 1);
		mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this); // 设置错误处理
        mediaFoxState = MediaFoxState.INVALID;
	}
	
	@Override
	public synchronized void onSeekComplete(MediaPlayer mp) {
		start();
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
        // 设置状态
        mediaFoxState = MediaFoxState.PREPARED;
        setPlaySpeed(playSpeed);
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		// Reached when the track ends before a tick catches the paragraph end. Mode 0 stops, mode
		// 1 seeks back to the current paragraph, and mode 2 restarts from minSequence; nothing
		// happens if playback was already paused.
		try{
	        if (mediaFoxState == MediaFoxState.PLAYING || mediaPlayer.isPlaying()) {
                switch (playMode){
                    case 0:
                        pauseAndStopTimer();
                        break;
                    case 1:
                        seekTo(audioParagraphs.get(sequence).getStart());
                        break;
                    case 2:
                        sequence = minSequence;
                        seekTo(audioParagraphs.get(sequence).getStart());
                        break;
                    default:
                        break;
                }
	        }
		}catch(Exception e){
			Log.i(TAG, "AudioPlayer onCompletion err:"+e.getMessage());
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "AudioPlayer onError.");
        mediaFoxState = MediaFoxState.ERROR;
        
		// Returning false makes MediaPlayer call onCompletion next, which then acts only if
		// isPlaying is true, since the state is now ERROR.
		return false;
	}
	
	public synchronized void play(int sequence){
		// Keys above maxSequence are rejected; zero or a negative value means the current
		// sequence.
		if(sequence > maxSequence){
			Log.i(TAG, "AudioPlayer play warning: sequence exceed max size.");
			return;
		}
		
		try{
	        if (isInPlaybackState()) {
	        	audioPlayingListenerPara = 0;
	        	// Example: in modes 0 and 1, play(0) replays the current paragraph from its start;
	        	// in mode 2, play(0) calls start and resumes from the current position.
	        	if(sequence>0 || playMode == 0 || playMode == 1){
		        	if(sequence>0){
		        		this.sequence = sequence;
		        	}
			        AudioFoxParagraph audioParagraph = audioParagraphs.get(this.sequence);
			        // A key inside the range can still be absent from the map, and then no seek is
			        // made.
			        if(audioParagraph != null){
				        seekTo(audioParagraph.getStart());
			        }else{
				        Log.i(TAG, "AudioPlayer play get audioParagraph null, sequence="+this.sequence);
			        }
	        	}else{
	        		start();
	        	}
	        	
	        }
		}catch(Exception e){
			Log.i(TAG, "AudioPlayer play err:"+e.getMessage());
		}
	}
	
	/**
	 * Stops the tick before pausing, then reports 0 to the listener.
	 */
	public synchronized void pauseAndStopTimer(){
		stopTimer();
		pause();
        if(onAudioPlayingListener != null){
        	onAudioPlayingListener.onAudioPlaying(0);
        }
	}
	
	public synchronized void prepare(AssetFileDescriptor afd, SparseArray<AudioFoxParagraph> audioParagraphs, int page) {
		//获取序号的范围，计算开始和结束。
        if(audioParagraphs != null){
            // Example: keys 4, 2 and 9 give minSequence 2 and maxSequence 9.
            for (int i = 0; i < audioParagraphs.size(); i++) {
            	int seq = audioParagraphs.keyAt(i);
            	if(i == 0){
                	maxSequence = seq;
                	minSequence = seq;
            	}else{
            		if(minSequence>seq){
            			minSequence = seq;
            		}
            		if(maxSequence<seq){
            			maxSequence = seq;
            		}
            	}
            }
        }
        sequence = minSequence;
        this.audioParagraphs = audioParagraphs;
        try {
        	stopTimer();
        	// reset returns the player to its idle state so a new data source can be set after an
        	// earlier track.
        	mediaPlayer.reset();
        	if(afd!=null){
        		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        	}else{
        		// With no asset, reads w<page>.mp3 from the current book's folder under
        		// SDPATH/voice.
        		String path = Constant.SDPATH + "/voice/" + CurrentBookNo.getBookNo() + "/";
        		mediaPlayer.setDataSource(path + "w" + page + ".mp3");
        	}
        	
        	mediaPlayer.prepareAsync();
        	// PREPARING is set only after prepareAsync returns. If setDataSource throws, the reset
        	// player holds no source, and the state says so until the next prepare.
        	mediaFoxState = MediaFoxState.PREPARING;
        }catch (Exception e) {
        	mediaFoxState = MediaFoxState.INVALID;
        	Log.i(TAG, "AudioPlayer prepare err:"+e.getMessage());
        }
	}
	
	/**
	 * Returns true only on API 23 and later, when the player is prepared, paused or playing and
	 * setPlaybackParams succeeds; otherwise playSpeed is left unchanged.
	 */
	public synchronized boolean setPlaySpeed(float speed){
		if(mediaPlayer != null && (mediaPlayer.isPlaying() || mediaFoxState == MediaFoxState.PREPARED || mediaFoxState == MediaFoxState.PLAYING || mediaFoxState == MediaFoxState.PAUSE)){
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        	try{
	        		if(mediaFoxState == MediaFoxState.PLAYING && mediaPlayer.isPlaying()){
	        			mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
	        		}else{
	        			mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
	        			// On a prepared or paused player a nonzero speed starts playback, so the
	        			// player is paused at once and PAUSE is recorded.
	        			mediaPlayer.pause();
                        mediaFoxState = MediaFoxState.PAUSE;
	        		}
	        		
		        	playSpeed = speed;
		        	return true;
	        	}catch(Exception e){
	        		Log.i(TAG, "AudioPlayer setPlaySpeed err: "+e.getMessage());
	        	}
	        }
		}
		return false;
	}

	public synchronized void start() {
		// Both checks keep a second call from restarting a running player; startTimer also ignores
		// repeats.
		if (mediaPlayer != null && mediaFoxState != MediaFoxState.PLAYING && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			mediaFoxState = MediaFoxState.PLAYING;
			startTimer();
		}
	}

	public synchronized void pause() {
		// Does not stop the timer, so ticks go on while paused; pauseAndStopTimer stops both.
		if (mediaPlayer != null && mediaFoxState != MediaFoxState.PAUSE) {
	        if (mediaPlayer.isPlaying()) {
		        mediaPlayer.pause();
	        }
            mediaFoxState = MediaFoxState.PAUSE;
		}
	}

	/**
	 * Callers hold the lock. Pausing first means playback resumes only through onSeekComplete, and
	 * start proceeds because the state is SEEK_TO_ING rather than PLAYING.
	 */
	private void seekTo(int position){
		if (mediaPlayer != null) {
	        if (mediaPlayer.isPlaying()) {
		        pause();
	        }
            mediaPlayer.seekTo(position);
            mediaFoxState = MediaFoxState.SEEK_TO_ING;
		}
	}
	
	private int position(){
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns false only if a call throws; the player is not recreated afterwards.
	 */
	public synchronized boolean stopAndRelease() {
		try{
	    	pauseAndStopTimer();
	    	if(mediaPlayer != null){
				if(mediaPlayer.isPlaying())
				{
	                mediaPlayer.stop();
				}
				mediaPlayer.release();
		    	mediaPlayer = null;
	    	}
	    	return true;
		}catch (Exception e) {
			return false;
		}
	}

	private boolean isInPlaybackState() {
	    return (mediaFoxState != null)
	            && (mediaFoxState != MediaFoxState.INVALID)
	            && (mediaFoxState != MediaFoxState.ERROR)
	            && (mediaFoxState != MediaFoxState.PREPARING);
	}
	
	private void startTimer(){
        if(mTimerStart){
        	return;
        }
        if(mTimer == null){
	        mTimer = new Timer(); 
        }
	    mTimerTask = new MyTimerTask();
	    // First run after 100 ms, then every 100 ms with a fixed delay between runs.
	    mTimer.schedule(mTimerTask, 100, 100);
	    mTimerStart = true;
	}
	
	private void stopTimer(){
        if(!mTimerStart){
        	return;
        }
		mTimerStart = false;		
        if(mTimerTask != null){
            mTimerTask.cancel();
    	    mTimerTask = null;    
    	    // Cancelling ends the Timer's thread; clearing mTimer makes the next startTimer() create
    	    // a new Timer.
    	    mTimer.cancel();
    	    mTimer = null;
        }

	}
	
    /** 自定义TimerTask */
    private class MyTimerTask extends TimerTask {
        /**
         * Runs every 100 ms on the Timer's background thread, so pause, seek and the listener are
         * all invoked off the caller's thread. It holds the player's lock, as the public methods
         * do, so a tick never meets a player that the main thread is releasing.
         */
        @Override
        public void run() {
        	synchronized (WordVoicePlayer.this) {
        		if(null == audioParagraphs || audioParagraphs.size() <= 0){
        			return;
        		}
        		int position = position();
        		AudioFoxParagraph audioParagraph = audioParagraphs.get(sequence);
        		if(audioParagraph == null){
        			return;
        		}
        		
        		int tempSequence = sequence;
        		// Mode 0 stops at the paragraph end, mode 1 jumps back to its start, and mode 2
        		// wraps from the last key to the first or tries the next key.
        		if(audioParagraph.getEnd() <= position){
        	        if(playMode == 0){
        	            pauseAndStopTimer();
        	            return;
        	        }else if (playMode == 1){
        	            seekTo(audioParagraph.getStart());
        	            return;
        	        }else if(playMode == 2){
        	            if(sequence>=maxSequence){
        	                sequence = minSequence;
        	                seekTo(audioParagraphs.get(sequence).getStart());
        	            }else{
        	                // Example: paragraph 3 ends at 5000 ms and paragraph 4 covers 5000 to
        	                // 8000; at position 5050 tempSequence becomes 4, which the check below
        	                // accepts and reports.
        	                tempSequence++;
        	            }
        	        }
        		}else{
        			// In mode 2, when playback is earlier than the current paragraph's start, the
        			// map is scanned for the paragraph holding the position, so sequence follows
        			// the audio rather than the stored key.
        			if(audioParagraph.getStart()>position && playMode == 2){
        	    		//重新校正sequence的值
        				Log.i(TAG, "AudioPlayer loop to find sequence!");
		                for (int i = 0; i < audioParagraphs.size(); i++) {
		                	AudioFoxParagraph paragraphAtIndex = audioParagraphs.valueAt(i);
			            	if(paragraphAtIndex.getStart() <= position && paragraphAtIndex.getEnd() >= position){
			            		tempSequence = audioParagraphs.keyAt(i);
			            		break;
			            	}
		                }
        			}
        		}
        		
        		audioParagraph = audioParagraphs.get(tempSequence);
        		// sequence changes only when the candidate holds the position, with its end
        		// excluded, and the listener hears each new value once.
        		if (audioParagraph != null && audioParagraph.getStart() <= position && audioParagraph.getEnd() > position) {
        			sequence = tempSequence;
		        	if(audioPlayingListenerPara != sequence){
		        		audioPlayingListenerPara = sequence;
		                if(onAudioPlayingListener != null){
			                onAudioPlayingListener.onAudioPlaying(sequence);
		                }
        			}
        		}

        	}
        }
    }
	
	/**
	 * Calls arrive on the timer thread while this object's lock is held.
	 */
	public void setOnAudioPlayingListener(OnAudioPlayingListener listener) {
        onAudioPlayingListener = listener;
    }
	    
	/**
	 * Receives the key of a newly entered paragraph, or 0 after pauseAndStopTimer.
	 */
	public interface OnAudioPlayingListener {
	    void onAudioPlaying(int sequence);
	}
}
