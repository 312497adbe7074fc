/*
 * Core action titled "Sleep timer" that opens the sleep timer dialog on a new SleepTimer instance.
 * The anchor view is not used.
 */
package com.welrifen.activity.sleeptimer;

import android.app.Activity;
import android.view.View;

import com.welrifen.core.actions.ICoreAction;

public class ActionSleepTimer implements ICoreAction
{
    public String getTitle()
    {
        return "Sleep timer";
    }

    public void doAction(final Activity activity, final View anchor)
    {
        new SleepTimer().showDialog(activity);
    }
}
