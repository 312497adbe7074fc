/*
 * Per-feed episode counts; ChannelUpdateStatus displays neww and inProgress.
 */
package com.welrifen.activity.podcast;

public class ChannelSummary {
    public int inProgress;
    public int neww;
    public int failed;
}
