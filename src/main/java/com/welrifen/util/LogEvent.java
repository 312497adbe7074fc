/*
 * Times a multi-step operation. The constructor records a start time, each append adds a step
 * label with the milliseconds since the previous step, and each finish variant logs the
 * accumulated text with the total milliseconds since construction, at info or debug level.
 */
package com.welrifen.util;

public class LogEvent {
	private long start = 0;
	private long lastTime = 0;
	private String description = "";
	private Object caller;
	
	public LogEvent(Object caller, String description) {
		this.caller = caller;
		start = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		this.description = description;
	}
	
	public void append(String description) {
		// The step time is measured from lastTime, so the first append counts from construction;
		// steps appended 30 and 80 ms after construction show [30ms] then [50ms].
		this.description += " -> " + description + " [" + (System.currentTimeMillis() - lastTime) + "ms]";
		lastTime = System.currentTimeMillis();
	}
	
	public void finish() {
		LOG.i(caller, description + " - [" + getElapsedTime() + "ms]");
	}
	
	public void finish(String endDescription) {
		LOG.i(caller, description + " -> " + endDescription + " - [**" + getElapsedTime() + "ms**]");
	}
    public void finishDebug() {
        LOG.d(caller, description + " - [" + getElapsedTime() + "ms]");
    }

    public void finishDebug(String endDescription) {
        LOG.d(caller, description + " -> " + endDescription + " - [**" + getElapsedTime() + "ms**]");
    }
	
	public long getElapsedTime() {
		return System.currentTimeMillis() - start;
	}

	public String getDescription() {
		return description;
	}
}
