/*
 * A header button that flips the stored hide-done-episodes setting for a channel's item list. A
 * press toggles the setting, reloads the channel's items into the fragment's adapter with the new
 * flag, notifies the adapter, shows a toast and swaps the icon. updateView reads the same setting,
 * so the icon also matches it whenever the header refreshes.
 */
package com.welrifen.activity.podcast;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;
import com.welrifen.util.AndroidUtil;

public class ActionButtonShowHideDone extends ActionButton {

    private Context context;

    public ActionButtonShowHideDone(final ChannelFragment fragment, final Channel channel) {

        super(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The toggle returns the new value, so a hideDone of true means done episodes are
                // now hidden.
                boolean hideDone = ItemListAdapter.toggleAndGetHideDoneItems(fragment.getActivity());

                // Update adapter
                ItemListAdapter itemListAdapter = fragment.getListAdapter();
                itemListAdapter.setItems(channel.getItems(), hideDone);

                // The notification goes through notifyAdapterOnMainThread so the list redraws with
                // the new item set.
                AndroidUtil.notifyAdapterOnMainThread(itemListAdapter);

                String text = hideDone ? "Hiding episodes that are done" : "Showing episodes that are done";
                Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_SHORT).show();

                // Update view
                ActionButtonShowHideDone.setImageResource(fragment.getActivity(), (ImageButton) view);
            }
        }, Icons.getId(Icons.Icon.DONE_SHOW), "Toggle hide done");

        // Kept for updateView, which has no fragment to ask for an activity.
        context = fragment.getActivity();
    }

    @Override
    protected void updateView() {
        setImageResource(context, (ImageButton)getChild());
    }


    private static void setImageResource(Context context, ImageButton imageButton) {

        boolean showItemsThatAreDone = !ItemListAdapter.getHideDoneItems(context);
        // The icon shows the current state: DONE_SHOW when done episodes are visible, DONE_HIDE
        // when they are hidden.
        int resource = showItemsThatAreDone ? Icons.getId(Icons.Icon.DONE_SHOW) : Icons.getId(Icons.Icon.DONE_HIDE);
        imageButton.setImageResource(resource);
    }
}
