/*
 * Shows a dialog of a feed's update details, one read-only row per item, with an OK button.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.feed.Channel;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;
import com.welrifen.util.DateUtil;

public class ChannelUpdateStatus {
    public void showDialog(final Activity activity, final Channel channel) {
        SimpleMenuRowAdapter adapter = new SimpleMenuRowAdapter(activity);
        ChannelSummary summary = channel.getSummary();
        // The last-updated value is parsed and then reformatted, while the publication date below
        // is formatted directly; both use month/day/year with a 12-hour clock.
        adapter.addRow(new SimpleMenuRow("Last update date", DateUtil.formatDate(DateUtil.parseDate(channel.getLastUpdated()), "MM/dd/yyyy h:mm aa"), 0));
        adapter.addRow(new SimpleMenuRow("Last update result", channel.getUpdateStatus().getDisplayText(), 0));
        adapter.addRow(new SimpleMenuRow("New episodes", String.valueOf(summary.neww), 0));
        adapter.addRow(new SimpleMenuRow("In progress episodes", String.valueOf(summary.inProgress), 0));
        adapter.addRow(new SimpleMenuRow("Feed publication date", DateUtil.formatDate(channel.getPubDate(), "MM/dd/yyyy h:mm aa"), 0));
        // The log entries appear in the list's toString form.
        adapter.addRow(new SimpleMenuRow("Update actions", channel.getLogEntryList().toString(), 0));
        // A null row callback leaves the rows without click handling.
        new MaterialDialog.Builder(activity)
                .title("Feed update status")
                .positiveText("OK")
                .adapter(adapter, null)
                .show();
    }
}
