/*
 * Shows one channel's items in a RecyclerView under a feed header, with a floating button that
 * queues a refresh of that channel. setChannel stores the channel, fills the header, loads the
 * items through refreshAdapterContents and scrolls to a chosen item. onResume builds the update
 * handler and subscribes observers to the channel fetcher, the download thread and the
 * multi-select state, and onPause undoes each of those. Each observer ends in
 * refreshAdapterContents or a header redraw, so the list and header follow fetches, downloads,
 * content changes and selection changes. setChannel with a non-null channel uses the fab and the
 * RecyclerView, so onCreateView must have run first.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welrifen.activity.feed.edit.FeedEditActivity;
import com.welrifen.activity.item.ItemViewActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadEvent;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemAdapterScroller;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.ItemListUpdateHandler;
import com.welrifen.core.item.itemslist.ItemAdapter;
import com.welrifen.core.item.itemslist.RecyclerHelperItem;
import com.welrifen.core.item.multiselect.MultiSelectActionButtonList;
import com.welrifen.core.item.multiselect.MultiSelectBackListener;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.core.updater.ChannelUpdateEvent;
import com.welrifen.core.updater.autodelete.AutoDeletePolicy;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.ActionBarMultiSelect;
import com.welrifen.header.ActionButton;
import com.welrifen.header.HeaderFeed;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.themes.Icons;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.Constants;
import com.welrifen.util.EmptyAdapterMessageDisplayer;
import com.welrifen.util.LOG;
import com.welrifen.util.SnackBarUtil;
import com.welrifen.util.ToolTipDisplayer;
import com.welrifen.util.UpdateHandler;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ChannelFragment extends Fragment implements Constants {
    public static final String CHANNEL_FRAGMENT_TAG = "channel_fragment_tag";

    /**
     * Text that adapterEmptyObserver shows when the item adapter has no rows; it is bound to the
     * views in onResume.
     */
    private static final String NO_ROWS_MESSAGE = "There are no episodes to display.\n\nIf this feed has episodes but none are displaying here, it is possible that the 'hide done' filter is enabled.";
    /**
     * Static, so one setting covers every instance; it is read only by scrollToItem, for NEWS
     * channels when ItemViewActivity has no current item.
     */
    private static boolean jumpToOldestUnread = false;

    private FloatingActionButton fab;
    /**
     * Created with the fragment rather than the view, so the same adapter is wired to the
     * RecyclerView in onCreateView and handed to the update handler in onResume.
     */
    private ItemListAdapter itemListAdapter = new ItemListAdapter();
    private Channel channel = null;
    private ItemListUpdateHandler itemListUpdateHandler = null;
    /**
     * When true, populateFeedHeader hides the back button and never switches to the multi-select
     * action bar.
     */
    private boolean isMultiFragment = false;
    private RecyclerView recyclerView = null;
    private EmptyAdapterMessageDisplayer adapterEmptyObserver = new EmptyAdapterMessageDisplayer();

    public void setMultiFragment(boolean isMultiFragment) {
        this.isMultiFragment = isMultiFragment;
    }

    /**
     * Redraws the rows and the header so the header can switch between the main and multi-select
     * action bars when selection changes.
     */
    private Observer multiSelectionObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            itemListAdapter.notifyDataSetChanged();
            populateFeedHeader(getActivity(), channel);
        }
    };


    private Observer channelUpdateObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            // The cast relies on the fetcher thread delivering only ChannelUpdateEvent instances
            // to this observer.
            ChannelUpdateEvent event = (ChannelUpdateEvent) baseEvent;

            // Only a finished update, successful or not, reloads the items; the fab icon below is
            // refreshed for every event so it follows the queued state.
            if (event.getEventType() == ChannelUpdateEvent.EventType.ChannelUpdateSuccess ||
                    event.getEventType() == ChannelUpdateEvent.EventType.ChannelUpdateFailure) {
                refreshAdapterContents("ChannelUpdateEvent");
            }

            updateFabImageResource();
        }
    };


    private Observer downloadObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            DownloadEvent event = (DownloadEvent) baseEvent;
            // Only the start and completion of a download reload the list; other download event
            // types are ignored.
            if (event.eventType == DownloadEvent.EventType.DownloadStarted || event.eventType == DownloadEvent.EventType.DownloadComplete) {
                refreshAdapterContents("DownloadEvent");
            }
        }
    };


    private Observer channelContentsChangedObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            refreshAdapterContents("ChannelContentsChangedEvent");
        }
    };


    /**
     * The event string is used only in the log line, and nothing happens while no channel is set.
     * The hide-done preference is read on each call, so a changed filter applies on the next
     * refresh. Notification goes through notifyAdapterOnMainThread because callers include
     * observers of the fetcher and download threads.
     */
    private void refreshAdapterContents(String event) {
        if (channel != null) {
            LOG.i(ChannelFragment.class, event + " updating adapter: - " + channel.getTitleOrNickname());
            itemListAdapter.setItems(channel.getItems(), ItemListAdapter.getHideDoneItems(getActivity()
                    .getBaseContext()));
            AndroidUtil.notifyAdapterOnMainThread(itemListAdapter);
            populateFeedHeader(ChannelFragment.this.getActivity(), channel);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_list_for_channel, container,
                false);

        recyclerView = RecyclerHelperItem.findRecyclerView(view);
        RecyclerHelperItem.wireUp(this.getActivity(), recyclerView, itemListAdapter, false);

        fab = view.findViewById(R.id.FeedFragmentFab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the channel is already queued does nothing, so repeated taps never
                // queue it twice; the fab is shown only after setChannel got a non-null channel.
                if (!RssManager.isChannelQueued(channel)) {
                    SnackBarUtil.show(null, (ViewGroup) v.getParent(), "Updating " + channel.getTitleOrNickname());
                    RssManager.refreshChannel(channel, true);
                    updateFabImageResource();
                }
            }
        });

        // Stays hidden until setChannel receives a non-null channel.
        AndroidUtil.setVisibility(fab, false);
        Themes.Adapters.Background.apply(recyclerView);

        return view;
    }


    /**
     * Timer icon while the channel waits in the fetch queue, refresh icon otherwise; called after
     * a tap and on every channel update event.
     */
    private void updateFabImageResource() {
        if (RssManager.isChannelQueued(channel)) {
            fab.setImageResource(R.drawable.ic_action_timer_white);
        } else {
            fab.setImageResource(R.drawable.ic_action_refresh);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // A new handler is built on each resume because onPause stops the previous one.
        itemListUpdateHandler = new ItemListUpdateHandler(recyclerView);
        itemListUpdateHandler.setListAdapter(itemListAdapter);

        // The activity gets update callbacks only if it implements IUpdateListener.
        if (getActivity() instanceof UpdateHandler.IUpdateListener) {
            itemListUpdateHandler.setUpdateListener((UpdateHandler.IUpdateListener) getActivity());
        }

        itemListUpdateHandler.start();

        RssManager.getChannelFetcherThread().addObserver(channelUpdateObserver);
        DownloadQueue.getInstance().getDownloadThread().getObservers().add(downloadObserver);
        MultiSelector.getInstance().observers.add(multiSelectionObserver);

        // Bound here because getView() is non-null once onCreateView has run; the matching
        // unregister is in onPause.
        adapterEmptyObserver.bindViews(this.getView(),
                itemListAdapter.getItemAdapter(),
                R.id.emptyview,
                R.id.LayoutItemList,
                R.id.EmptyViewText,
                NO_ROWS_MESSAGE);
        itemListAdapter.getItemAdapter().registerAdapterDataObserver(adapterEmptyObserver);
    }


    /**
     * With a null channel only the header is cleared and the fab keeps its current visibility.
     * With a channel, the fab is shown and tinted with its vibrant colour on API 21 and up, the
     * items are loaded, the more-loader configured and the list scrolled before the contents
     * observer is attached.
     */
    public void setChannel(Channel c) {
        channel = c;
        populateFeedHeader(getActivity(), channel);

        if (c != null) {
            AndroidUtil.setVisibility(fab, true);
            if (ApiCompatibility.isVersionAtLeast(21)) {
                fab.setBackgroundTintList(ColorStateList.valueOf(c.getColor().getVibrant()));
            }

            refreshAdapterContents("SetChannel");
            getItemAdapter().configureMoreLoader(c);
            // Runs after the refresh so the adapter's item list already holds the item to scroll
            // to.
            scrollToItem();

            // Removed in onPause only from the channel held at that time.
            c.getContentsChangedObservers().add(channelContentsChangedObserver);

            new ToolTipDisplayer().showToolTip(recyclerView.getContext(),
                    recyclerView.getRootView(),
                    recyclerView,
                    "Long-pressing on an episode turns on multi-select mode",
                    "tooltip_multi_select");
        }
    }


    /**
     * Returning false leaves the context menu selection to other handlers.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }


    /**
     * The cast relies on ItemListAdapter holding an ItemAdapter.
     */
    private ItemAdapter getItemAdapter() {
        return (ItemAdapter) itemListAdapter.getItemAdapter();
    }


    /**
     * Reverses each registration made in onResume, plus the more-loader set up by setChannel.
     */
    @Override
    public void onPause() {
        super.onPause();

        itemListUpdateHandler.stop();
        getItemAdapter().deconfigureMoreLoader();
        RssManager.getChannelFetcherThread().removeObserver(channelUpdateObserver);
        DownloadQueue.getInstance().getDownloadThread().getObservers().remove(downloadObserver);
        MultiSelector.getInstance().observers.remove(multiSelectionObserver);

        if (channel != null) {
            channel.getContentsChangedObservers().remove(channelContentsChangedObserver);
        }

        itemListAdapter.getItemAdapter().unregisterAdapterDataObserver(adapterEmptyObserver);
    }


    public ItemListAdapter getListAdapter() {
        return itemListAdapter;
    }


    /**
     * Picks the item to scroll to. For a non-NEWS channel it is the media player's current item,
     * but only if the list contains it. For a NEWS channel an item left by ItemViewActivity wins
     * and is then cleared, so the jump happens once; otherwise the first NEW item is used only
     * when jumpToOldestUnread is set. Example: a NEWS channel reopened after viewing item Y
     * scrolls to Y, and the next call without an item view finds none. The target may stay null.
     */
    private void scrollToItem() {
        Item scrollToItem = null;
        if (channel != null) {
            if (channel.guessMediaType() != Item.ItemTypes.NEWS) {
                Item c = MediaPlayerController.instance().getCurrentItem();
                if (this.itemListAdapter.getItems().contains(c)) {
                    scrollToItem = c;
                }
            } else {
                if (ItemViewActivity.getCurrentItem() == null) {
                    if (ChannelFragment.jumpToOldestUnread) {
                        scrollToItem = ItemAdapterScroller.findFirstNewItem(itemListAdapter.getItems(), Item.ConsumedStates.NEW);
                    }
                } else {
                    scrollToItem = ItemViewActivity.getCurrentItem();
                    ItemViewActivity.setCurrentItem(null);
                }
            }

            ItemAdapterScroller.scrollListViewToItem(itemListAdapter, this.recyclerView, scrollToItem);
        }
    }


    /**
     * Does nothing before the view exists. A null channel blanks every header field and leaves the
     * action bar without buttons; a channel fills titles, thumbnail, counts and policies and adds
     * four action buttons.
     */
    public void populateFeedHeader(Activity a, Channel c) {
        if (this.getView() != null) {
            if (c == null) {
                HeaderFeed.setHeaderTitles(this.getView(), "", "");
                HeaderFeed.setFeedThumbnail(this.getView(), null, null);
                HeaderFeed.setDescription(this.getView(), false, "");
                HeaderFeed.setHeaderDetailTop(this.getView(), "", "");
                HeaderFeed.setHeaderDetailMiddle(this.getView(), "", "");
                HeaderFeed.setHeaderDetailBottom(this.getView(), "", "");
                HeaderFeed.setHeaderBackListener(this.getView(), a, R.id.LinearLayoutHeaderTop, null);
                HeaderFeed.setShowBackButton(this.getView().findViewById(R.id.LinearLayoutHeaderTop), false);
                HeaderFeed.showHeaderDetailsBackground(this.getView(), c);

                new ActionBarMain(this.getView(), null);
            } else {
                HeaderFeed.setToolbarStyle(this.getView(), channel);

                HeaderFeed.setHeaderTitles(this.getView(), c.getTitleOrNickname(), HeaderFeed.getPublishedDate(c));
                HeaderFeed.setFeedThumbnail(this.getView(), c, null);
                HeaderFeed.setDescription(this.getView(), false, "");
                // The downloaded count and the disk usage string are joined with no separator.
                HeaderFeed.setHeaderDetailTop(this.getView(), "Downloaded episodes:  ", String.valueOf(c.getCount(Item.States.DOWNLOADED)) + c.getDiskUsage());
                HeaderFeed.setHeaderDetailMiddle(this.getView(), "Auto-downloads: ", getMaxEnclosuresDescription(String.valueOf(channel.getMaxEnclosuresToDownload())));
                HeaderFeed.setHeaderDetailBottom(this.getView(), "Auto-delete: ", AutoDeletePolicy.getPolicyDescription(c));
                HeaderFeed.showHeaderDetailsBackground(this.getView(), c);

                new ActionBarMain(this.getView(),
                        ActionButton.createList(
                                new ActionButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FeedEditActivity.prepareForEdit(channel);
                                        // Opens the feed editor with request code 20, so the
                                        // hosting activity receives the result.
                                        ChannelFragment.this.getActivity().startActivityForResult(
                                                new Intent(ChannelFragment.this.getActivity(), FeedEditActivity.class),
                                                20);
                                    }
                                }, Icons.getId(Icons.Icon.FEED_OPTIONS), "Feed options"),
                                new ActionButtonShowHideDone(this, channel),
                                new ActionButtonChannelDiagnostics(getActivity(), channel),
                                new ActionButtonShowFeedMenu(getActivity(), channel)
                        ));

                // In the multi-pane layout the back button is hidden and the multi-select bar is
                // never shown here.
                if (this.isMultiFragment) {
                    HeaderFeed.setShowBackButton(this.getView().findViewById(R.id.LinearLayoutHeaderTop), false);
                    HeaderFeed.setHeaderBackListener(this.getView(), a, R.id.LinearLayoutHeaderTop, null);
                } else {
                    if (MultiSelector.getInstance().isMultiSelectMode()) {
                        new ActionBarMultiSelect(this.getView(), new MultiSelectActionButtonList(a));
                        HeaderFeed.setHeaderBackListener(this.getView(), a, R.id.LinearLayoutHeaderMultiSelect, new MultiSelectBackListener());
                        HeaderFeed.updateMultiSelectHeaderText(this.getView());
                    } else {
                        HeaderFeed.setHeaderBackListener(this.getView(), a, R.id.LinearLayoutHeaderTop, null);
                    }

                }
            }
        }
    }


    /**
     * Always reads the held channel's limit, not the argument. Example: a limit of 3 gives "3",
     * and 0 gives "disabled".
     */
    private String getMaxEnclosuresDescription(String originalValue) {
        String result = String.valueOf(channel.getMaxEnclosuresToDownload());
        if (channel.getMaxEnclosuresToDownload() == 0) {
            result = "disabled";
        }
        return result;
    }


    /**
     * Static, so the setting applies to every ChannelFragment on its next scrollToItem.
     */
    public static void setJumpToOldestUnread(boolean jumpToOldestUnread) {
        ChannelFragment.jumpToOldestUnread = jumpToOldestUnread;
    }

}
