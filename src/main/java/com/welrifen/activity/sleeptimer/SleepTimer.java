/*
 * Shows a dialog of sleep timer durations and either schedules or cancels a wake-up alarm that
 * broadcasts to SleepTimerFireReceiver. The chosen row position is turned into minutes by
 * getMinutes, which must follow the row order of buildAdapter. The pending alarm time is kept in a
 * static calendar that other code reads through getCurrentAlarmCalendar. Selecting Cancel clears
 * that calendar, and so does the receiver when the alarm fires.
 */
package com.welrifen.activity.sleeptimer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;
import com.welrifen.themes.ThemedIcons;
import com.welrifen.themes.ThemedIconsLegacy;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;

import java.util.Calendar;

public class SleepTimer
{
    /**
     * Null while no timer is pending. Because it is static, every SleepTimer instance and the
     * receiver share it.
     */
    private static Calendar currentAlarmCalendar = null;

    public void showDialog(final Activity activity)
    {
        final SimpleMenuRowAdapter adapter = buildAdapter(activity);
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title("Sleep timer")
                .content("The sleep timer can be most easily viewed and controlled on the playing screen (press on feed thumb at bottom left)")
                .adapter(adapter, new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int selectedPos, CharSequence charSequence)
                    {
                        // The intent and request code 0 are the same on every selection, so the
                        // PendingIntent matches the one from an earlier choice. This is how cancel
                        // finds the pending alarm and how a new alarm replaces the old one.
                        Intent intent = new Intent(activity, SleepTimerFireReceiver.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
                        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                        int selectedMins = getMinutes(selectedPos);
                        // Position 0 is the Cancel Timer row, for which getMinutes gives 0.
                        if (selectedPos == 0)
                        {
                            alarmManager.cancel(pendingIntent);
                            resetAlarmCalendar(activity);
                        } else
                        {
                            // The alarm time is now plus the chosen minutes. For example, position
                            // 4 maps to 30, so a choice at 22:00 fires at 22:30.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            calendar.add(Calendar.MINUTE, selectedMins);

                            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the
                            // device when it fires.
                            ApiCompatibility.setAlarmExact(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            // Stored only after scheduling, so readers see the time of the alarm
                            // that was actually set.
                            currentAlarmCalendar = calendar;
                            LOG.i(this, "Set sleep timer at " + calendar.toString());
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    private int getMinutes(int selectedPos)
    {
        int i = 0;
        // Positions 1 to 8 follow the buildAdapter rows. Any other position falls through and
        // returns 0, which would set the alarm for the current time.
        switch(selectedPos)
        {
            case 0:
                break;
            case 1:
                i = 5;
                break;
            case 2:
                i = 10;
                break;
            case 3:
                i = 15;
                break;
            case 4:
                i = 30;
                break;
            case 5:
                i = 45;
                break;
            case 6:
                i = 60;
                break;
            case 7:
                i = 90;
                break;
            case 8:
                i = 120;
                break;
        }

        return i;
    }

    /**
     * Package-visible so the receiver can clear the stored time when the alarm fires. The context
     * is used only for logging.
     */
    protected static void resetAlarmCalendar(final Context context)
    {
        LOG.i(context, "Clearing sleep timer");
        currentAlarmCalendar = null;
    }

    /**
     * Returns null when no timer is pending.
     */
    public static Calendar getCurrentAlarmCalendar()
    {
        return currentAlarmCalendar;
    }

    @NonNull
    private SimpleMenuRowAdapter buildAdapter(Activity activity)
    {
        // The order of rows here defines the positions getMinutes decodes. Adding or reordering a
        // row needs the same change in that switch.
        SimpleMenuRowAdapter adapter = new SimpleMenuRowAdapter(activity);
        adapter.addRow(new SimpleMenuRow("Cancel Timer", "", ThemedIconsLegacy.getId(ThemedIconsLegacy.Icon.Clear)));
        adapter.addRow(new SimpleMenuRow("5 minutes", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("10 minutes", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("15 minutes", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("30 minutes", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("45 minutes", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("1 hour", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("1.5 hours", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        adapter.addRow(new SimpleMenuRow("2 hours", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.SleepTimer)));
        return adapter;
    }
}
