/*
 * Screen that lists the shared download queue through the queue's own adapter, with a header and
 * media player controls. While the screen is visible, a DownloadQueueUpdateHandler calls
 * onHandlerUpdate, which refreshes the list and rewrites the header with the current failing
 * download condition. It is created in onResume and stopped in onPause. Two action bar buttons
 * queue failed and partial episodes from all channels or empty the queue. The inflated layout is
 * kept in a static field that cleanUp clears.
 */
package com.welrifen.core.downloadqueue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welrifen.activity.flurry.FlurryActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.ActionButton;
import com.welrifen.header.Header;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.layout.MediaPlayerActionButtonFactory;
import com.welrifen.mediaplayer.layout.MediaPlayerLayout;
import com.welrifen.menus.MenuIds;
import com.welrifen.themes.Icons;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.UpdateHandler;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class DownloadQueueActivity extends FlurryActivity implements MenuIds, UpdateHandler.IUpdateListener {

	private DownloadQueueUpdateHandler updateHandler;
	
	private DownloadQueue downloadQueue = null;
	
	private ItemListAdapter adapter; 
	private static final String HEADER_TITLE = "Download Queue";
	private Header header = new Header();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When this returns true, the rest of setup is skipped.
        if (WelriFenUtil.forceRootActivity(this)) { return; }

        // The current static view is passed in along with the layout id, and the result replaces
        // it.
        view = AndroidUtil.inflateLayout(this, view, R.layout.list_with_header_and_media_player);
        setContentView(view);

        this.downloadQueue = DownloadQueue.getInstance();
        
        // The adapter belongs to the singleton queue, so it is configured here with this activity
        // and feed images turned on.
        adapter = downloadQueue.getDownloadQueueAdapter();
        adapter.setShowFeedImages(true);
        adapter.setActivity(this);
        getListView().setAdapter(adapter);
        Themes.Adapters.Background.apply(getListView());
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh handler is made on each resume and stopped in onPause, so updates only arrive
		// while the screen is in front.
		updateHandler = new DownloadQueueUpdateHandler(); 				
		updateHandler.setUpdateListener(this);
		updateHandler.start();
		
		new ActionBarMain(view, ActionButton.createList(
			new ActionButton(new View.OnClickListener() { @Override public void onClick(View v) {
				DownloadQueue.getInstance();
				DownloadQueue.addFailedAndPartialToQueue(RssManager.getChannelListAdapter().getChannels(), true);
				Toast.makeText(DownloadQueueActivity.this, "Added episodes that have failed to download to queue", Toast.LENGTH_SHORT).show();
			}}, Icons.getId(Icons.Icon.QUEUE_FAILED), "Add failed to queue"),
			new ActionButton(new View.OnClickListener() { @Override public void onClick(View v) {
				DownloadQueue queue = DownloadQueue.getInstance();
				queue.removeAll();
				Toast.makeText(DownloadQueueActivity.this, "Queue cleared", Toast.LENGTH_SHORT).show();
			}}, Icons.getId(Icons.Icon.QUEUE_CLEAR), "Clear queue")
		));

		MediaPlayerLayout.attachMediaPlayerLayout(this, view);
		MediaPlayerController.instance().wireUpMediaPlayerButtons(this, view, MediaPlayerActionButtonFactory.createDefaultActionButtons());
		// The header subtitle shows the first failing download condition from the global
		// conditions.
		header.wireUp(view, this, HEADER_TITLE, RssManager.getDownloadConditions().getFailingDownloadCondition(true), null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		updateHandler.stop();
		header.unWire();
	}
    
    /**
     * Shared by every instance; getListView and onHandlerUpdate read it, so it must be set in
     * onCreate first.
     */
    public static View view = null;
	public static void cleanUp() {
		view = null;
	}
    
	@Override
	public void onHandlerUpdate() {
		// Redraws rows from the queue's current list and rebuilds the header text.
		downloadQueue.getDownloadQueueAdapter().notifyDataSetChanged();
		Header.updateHeaderText(view, HEADER_TITLE, RssManager.getDownloadConditions().getFailingDownloadCondition(true));
	}
	
	private ListView getListView() {
		return (ListView) view.findViewById(android.R.id.list);
	}
}
