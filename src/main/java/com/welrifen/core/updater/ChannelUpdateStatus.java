/*
 * Holds one channel's update state as a description string with optional details, exception and
 * last-update time, and turns that state into text for the UI. ChannelUpdateThread creates a new
 * instance for each state change and sets the last-update time only on success. Every predicate
 * and getDisplayText classifies the state by a prefix match on the description, so any description
 * that begins with one of the constants counts as that state.
 */
package com.welrifen.core.updater;

import com.welrifen.core.RssDateable;

public class ChannelUpdateStatus {
    public static final String STATUS_INITIAL = "Initial";
    public static final String STATUS_NOT_UPDATED = "Not updated";
    public static final String STATUS_ERROR = "Error - check status of last update";
    public static final String STATUS_SUCCESS = "Success";
	public static final String STATUS_QUEUED = "Queued";
	public static final String STATUS_UPDATING = "Updating";
      
    private String description;
    private String details;
    private Exception exception;
    private String lastUpdate;

    public ChannelUpdateStatus(String status) {
        this.description = status;
    }

    public ChannelUpdateStatus(String status, String details, Exception exception) {
        this.description = status;
        this.details = details;
        this.exception = exception;
    }

    /**
     * An empty description makes every predicate return false and getDisplayText return "",
     * because details stays null.
     */
    public ChannelUpdateStatus() {
        this.description = "";
    }
    
    public Exception getException() {
        return exception;
    }

    /**
     * Compares against the same text as STATUS_QUEUED and STATUS_UPDATING, so a channel counts as
     * busy while it waits in the queue and while it is being fetched.
     */
    public boolean isBusy() {
        return description.startsWith("Queued") || description.startsWith("Updating");
    }
    
    public String getDisplayText() {
    	String displayText;
    	
        // Initial shows nothing. Success shows a relative time built from lastUpdate, or nothing
        // when no relative date comes back. Any other state joins description and details, e.g.
        // "Queued - " followed by the failing condition.
        if (description.equals(STATUS_INITIAL)) {
        	displayText = "";
        } else if (description.startsWith(STATUS_SUCCESS)) {
            RssDateable dateable = new RssDateable();
            dateable.setPubDate(lastUpdate);
            String displayDate = dateable.getPubDateRelative();
            displayText = (displayDate.length() > 0) ? "Updated: " + displayDate : "";
        } 
        else {
        	displayText = (details==null) ? description : description + " - " + details;
        }
    	
        return displayText;
    }
        
    public String getDetails() {
        return details;
    }
    
    public boolean isError() {
    	return description.startsWith(ChannelUpdateStatus.STATUS_ERROR);
    }
    
    public boolean isUpdated() {
        return description.startsWith(STATUS_SUCCESS);
    }
    
    void setLastUpdate(String updatedAt) {
        this.lastUpdate = updatedAt;
    }
    
    void setDetails(String details) {
        this.details = details;
    }
}
