/*
 * UpdateHandler whose message id is fixed at 2.
 */
package com.welrifen.activity.podcast;

import com.welrifen.util.UpdateHandler;

public class NavigationDrawerUpdateHandler extends UpdateHandler {
    public int getMessageId() {
        return 2;
    }
}
