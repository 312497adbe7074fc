/*
 * A mutable snapshot of playback progress. eventType is one of the two constants, title starts
 * empty, and the numeric fields stay zero until the caller fills them in. toString puts every
 * field on one line for logging.
 */
package com.welrifen.mediaplayer;

public class MediaPlayerChangeEvent {
	
	public static final int EVENT_TYPE_PLAY_PROGRESS = 1;
	public static final int EVENT_TYPE_SEEK_POSITION = 2;
	
	/**
	 * Stays -1 only if a caller changes it back, because the constructor always sets it.
	 */
	public int eventType = -1;
	
	public int progress;
	public int remaining;
	public int position;
	public int duration;
	   
    public MediaPlayerController.PlayState playState;
    public int bufferPercent;
    public String title;

	public MediaPlayerChangeEvent(int eventType, MediaPlayerController.PlayState playState){
		this.title = "";
		this.playState = MediaPlayerController.PlayState.PLAYING;
		this.eventType = eventType;
		this.playState = playState;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Title: ").append(this.title);
		sb.append(" Playstate: ").append(this.playState);
		sb.append(" Progress: ").append(this.progress);
		sb.append(" Position: ").append(this.position);
		sb.append(" Remaining: ").append(this.remaining);
		sb.append(" Duration: ").append(this.duration);
		sb.append(" BufferPercent: ").append(this.bufferPercent);
		return sb.toString();
	}
	
}
