/*
 * Validates a feed before it is used: callers set static state with init, start the activity, then
 * read the result through getChannel and reset with cleanUp. onCreate shows a progress dialog and
 * runs the check on a background thread, which rejects two unsupported URL prefixes, fetches the
 * feed through RssManager and keeps the original URL; virtual channels skip the check. Any
 * exception is stored in the inherited field and extended in handleResults.
 */
package com.welrifen.activity.podcast;

import android.os.Bundle;

import com.welrifen.activity.ThreadedListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.util.HttpErrors;

/**
 * Activity used to validate a channel.
 */
public class ChannelValidateActivity extends ThreadedListActivity {
    public static final String STATUS_MESSAGE_DEFAULT = "Validating Feed, please wait";
    /**
     * Static so the value set by init is there when onCreate runs; after a successful fetch it
     * holds the fetched channel.
     */
    private static Channel channel = null;
    private static String statusMessage = null;
    private static boolean virtual = false;
    private static final String ITUNES_URL_1 = "itpc://";
    private static final String ITUNES_URL_2 = "http://phobos.apple.com";
    private static final String ITUNES_NOT_SUPPORTED_MESSAGE = 
    		"That looks like an ITunes URL which is not supported.  "+
    				"Most likely you can find a standard RSS URL for this feed on the publisher's website.";

    public static void init(Channel channel, boolean virtual) {
        init(channel, virtual, ChannelValidateActivity.STATUS_MESSAGE_DEFAULT);
    }

    public static void init(Channel channel, boolean virtual, String statusMessage) {
        ChannelValidateActivity.channel = channel;
        ChannelValidateActivity.statusMessage = statusMessage;
        ChannelValidateActivity.virtual = virtual;
    }

    /**
     * Only the channel is reset; statusMessage and virtual keep their last values until the next
     * init.
     */
    public static void cleanUp() {
        channel = null;
    }

    public static Channel getChannel() {
        return channel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showDialog(statusMessage);

        Thread Thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (!virtual) {

                        if (channel.getUrl().startsWith(ITUNES_URL_1) ||
                                channel.getUrl().startsWith(ITUNES_URL_2)) {
                            // Thrown inside the try so this message reaches handleResults the same
                            // way a fetch error does.
                            throw new Exception(ITUNES_NOT_SUPPORTED_MESSAGE);
                        }

                        String originalUrl = channel.getUrl();

                        //restore the original url after fetching
                        channel = RssManager.fetchChannel(channel);
                        channel.setUrl(originalUrl);

                    }
                } catch (Exception exception) {
                    ChannelValidateActivity.this.exception = exception;
                } finally {
                    // Runs on success and on failure, so finishThread is called however the thread
                    // ends.
                    finishThread();
                }
            }
        };

        Thread.start();


    }

    @Override
    protected void handleResults() {
        if (exception != null) {
            String originalError = exception.getMessage();
            String commonErrors = new HttpErrors().getCause(exception.getMessage());

            // An empty cause leaves the exception unchanged; otherwise, for message "M" and cause
            // "C" the new message is "M", a blank line, then "C".
            if (!commonErrors.equals("")) {
                exception = new Exception(originalError + "\n\n" + commonErrors);
            }
        }

        super.handleResults();
    }
}
