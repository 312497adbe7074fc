/*
 * Shared base for subscribe screens that fetch an OPML outline in the background and show it in a
 * list, grid or recycler view. Callers set an OpmlLoaderDefault with setLoader and a subclass
 * inflates view. loadContent then fetches once, turns the outline into an adapter through the
 * subclass's createAdapter, and wires that adapter to getAdapterView. The loader is told of each
 * stage, and its progress text reaches the screen through onUpdate. Once an adapter exists, later
 * loadContent calls reuse it without fetching again.
 */
package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrifen.activity.podcast.ChannelListAdapter;
import com.welrifen.activity.podcast.RecyclerHelperChannel;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.feed.facade.FeedListTileProvider;
import com.welrifen.core.parsers.Outline;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

public abstract class SubscribeFragmentBase extends Fragment implements OpmlLoaderDefault.ILoaderListener {

    protected PreviewHelper previewHelper = new PreviewHelper();

	private BaseAdapter adapter;
	protected String title = "";
	protected View view;
	/**
	 * Set only after a fetch yields at least one child and an adapter is built.
	 */
	private boolean contentLoaded = false;
    private View customEmptyView;

	private OpmlLoaderDefault loader;
	private AsyncTask<Void,Void,Void> asynchTask;

	public boolean isContentLoaded() {
		return contentLoaded;
	}

	protected BaseAdapter getAdapter() {
		return this.adapter;
	}

	protected void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	protected OpmlLoaderDefault getLoader() {
		return loader;
	}


	public void setLoader(OpmlLoaderDefault loader) {
		this.loader = loader;
	}


    public void setEmptyView(View view) {
        customEmptyView = view;
    }

    public void setTitle(String s) {
		this.title = s;
	}
	public String getTitle() {
		return this.title;
	}

    /**
     * Subclasses that are initialised this way must override it, because the base version always
     * throws.
     */
    public void init(Activity activity, View rootView) {
		throw new RuntimeException("Not implemented, must override");
    }


	@Override
	public void onResume() {
		super.onResume();

        // view must already be inflated by the subclass, and a custom view set through
        // setEmptyView is swapped into the emptyview container on each resume.
        ViewGroup emptyView = (ViewGroup)view.findViewById(R.id.emptyview);
        if (customEmptyView != null) {
            AndroidUtil.replaceChild(emptyView, customEmptyView);
        }
	}

	private void showEmptyView(boolean show) {
		AndroidUtil.setVisibility(view, R.id.emptyview, show);
	}

	public abstract ViewGroup getAdapterView();
	public abstract AdapterView.OnItemClickListener getItemClickListener();
	protected abstract BaseAdapter createAdapter(Outline outline);

	public void loadContent() {

		if (getAdapterView() instanceof GridView) {
			((GridView)getAdapterView()).setOnItemClickListener(getItemClickListener());
		}

		// A null adapter means no fetch has succeeded yet; otherwise the existing adapter is only
		// reattached, with no network work.
		if (getAdapter() == null) {
			//not yet fetched - do it in background

			this.asynchTask = new AsyncTask<Void,Void,Void>() {

				Outline outline = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// Requires setLoader to have been called first, and the empty view stays
					// visible while the fetch runs.
					getLoader().onStart();

					showEmptyView(true);
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						// Any exception is logged and leaves outline null, which onPostExecute
						// then reports as an error.
						outline = getLoader().fetchChannel(getActivity());
					} catch (Exception e) {
						LOG.w(this, "Unable to load feeds from url: " + getLoader().getUrl() + " - " + e.toString());
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// There are three outcomes: no outline calls onError, an outline with no
					// children calls onNoResults, and anything else builds the adapter.
					if (outline == null) {
						getLoader().onError();
					}
					else if (outline.getChildren().size() == 0) {
						getLoader().onNoResults();
					}

					else {

						// a single container child is unwrapped and used as the root
						if (outline.getChildren().size() == 1 && outline.getChildren().elementAt(0).isContainer()) {
							// For example, a root whose only child is a folder of five feeds is
							// replaced by that folder, and clearing its parent makes the folder
							// the top level.
							outline = outline.getChildren().elementAt(0);
							outline.setParent(null);
						}

						BaseAdapter adapter = createAdapter(outline);
						configureAdapter(adapter);
						getLoader().onComplete(adapter);
						contentLoaded = true;
					}
				}
			};

			this.asynchTask .execute();
		}
		else {
			configureAdapter(getAdapter());
		}
	}

	private void configureAdapter(BaseAdapter adapter) {

		// A ChannelListAdapter needs getAdapterView to be a RecyclerView; it is wired through
		// RecyclerHelperChannel, selecting a channel opens a preview, and the per-item context
		// button is hidden.
		if (adapter instanceof ChannelListAdapter) {
			ChannelListAdapter channelListAdapter = ((ChannelListAdapter)adapter);
			RecyclerHelperChannel.wireUp((RecyclerView)getAdapterView(), channelListAdapter, new FeedListTileProvider());
            channelListAdapter.getChannelAdapter().feedSelectedListener = new FeedViewHolder.IFeedSelected() {
                @Override
                public void onSelected(Channel c, boolean humanTouch) {
                    previewHelper.previewChannel(SubscribeFragmentBase.this.getActivity(), c);
                }
            };
            channelListAdapter.getChannelAdapter().setShowContextButton(false);

		}
		else {
			// Any other adapter needs getAdapterView to return an AdapterView, such as the
			// GridView handled in loadContent.
			AdapterView adapterView = (AdapterView)getAdapterView();
			adapterView.setAdapter(adapter);
		}

		// Stored so later loadContent calls skip the fetch, and hiding the empty view reveals the
		// filled list.
		setAdapter(adapter);

		showEmptyView(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(true) may interrupt a fetch that is still running, and its result is only logged.
		if (this.asynchTask != null) {
			boolean cancelled = this.asynchTask.cancel(true);
			LOG.i(this, "Canceling background task: " + cancelled);
		}
	}

	@Override
	public void onUpdate(OpmlLoaderDefault.EventType eventType, String desc) {

		TextView emptyText = (TextView)view.findViewById(R.id.emptyviewText);
		ProgressBar progress = (ProgressBar)view.findViewById(R.id.progressBarFeedList);
		// The progress bar shows only while the description is empty: an empty desc clears the
		// text and shows the spinner, while any non-empty message is shown and the spinner hidden.
		boolean visible = desc.length()==0;

		// Both widgets must exist in the inflated layout, otherwise the update is ignored.
		if (emptyText != null && progress != null) {
			emptyText.setText(desc);
			AndroidUtil.setVisibility(progress, visible);
		}
	}
}
