/*
 * Shows a fixed list of four advanced subscribe options and opens the matching activity when one
 * is tapped. The host must call loadContent after onCreateView has inflated the view, because the
 * adapter is built from that view's context. addRows fills the adapter in a set order, and
 * onListItemClick maps the tapped position, not the row id, back to an activity.
 */
package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrifen.activity.feed.edit.FeedEditActivity;
import com.welrifen.activity.subscribe.advanced.ImportFromFileActivity;
import com.welrifen.activity.subscribe.advanced.ImportFromWebActivity;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;
import com.welrifen.util.Constants;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeFragmentAdvanced extends ListFragment implements ILoadableFragment, Constants {

	/**
	 * Row ids handed to SimpleMenuRow; the click handling below never reads them and goes by list
	 * position instead.
	 */
	private static final int ID_VIRTUAL = 3;
	private static final int ID_RSS_URL = 4;
	private static final int ID_IMPORT_WEB = 1;
	private static final int ID_IMPORT_FILE = 2;

	private View view = null;
	private SimpleMenuRowAdapter adapter = null;

    public SubscribeFragmentAdvanced() {
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Kept in a field because loadContent takes its context from it, so calling loadContent
		// before this would find a null view.
		this.view = inflater.inflate(R.layout.subscribe_list, container, false);
        return this.view;
    }

	@Override
    public void init(final Activity activity, final View rootView) {
    }

	@Override
	public void loadContent() {

		//create adapter for the list of advanced subscribe options
		this.adapter = new SimpleMenuRowAdapter(this.view.getContext());

		addRows();

		setListAdapter(this.adapter);
	}

	/**
	 * The order of these calls fixes the positions 0 to 3 that onListItemClick switches on, so
	 * reordering them changes which activity each row opens.
	 */
	public void addRows() {

		//Add individual feed link URL
		addRow(new SimpleMenuRow("Feed RSS URL", "Enter an RSS URL for a feed", R.drawable.font_x_generic_32x32, ID_RSS_URL));

		//Add virtual feed
		addRow(new SimpleMenuRow("Virtual Feed",  "Make a feed from a directory on your SD card", R.drawable.folder_blue_open_64x64, ID_VIRTUAL));

		//Add import from file
		addRow(new SimpleMenuRow("Import from File",  "Import feeds from an OPML file on your SD card", R.drawable.media_flash_64x64, ID_IMPORT_FILE));

		//Add import from web
		addRow(new SimpleMenuRow("Import from Web",  "Import feeds from an OPML file on the web", R.drawable.applications_internet_64x64, ID_IMPORT_WEB));

	}
	public void addRow(SimpleMenuRow smr) {

		// The adapter is only created in loadContent, so this must not run before it.
		this.adapter.addRow(smr);
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {

		super.onListItemClick(l, v, position, id);

		// Position 0 is the RSS URL row, 1 Virtual Feed, 2 Import from File and 3 Import from Web,
		// following addRows; any other position does nothing.
		switch (position) {

			case 0:
				//Show Feed Edit for a new feed
				FeedEditActivity.prepareForCreate();
				// FeedEditActivity is prepared for a new feed before it starts, and request code 0
				// lets the host activity receive its result.
				getActivity().startActivityForResult(new Intent(getActivity(), FeedEditActivity.class),0);
				break;
			case 1:
				//Create Virtual Feed
				getActivity().startActivity(new Intent(getActivity(), CreateVirtualFeedActivity.class));
				break;

			case 2:
				//Import Feeds from File

				Intent intent = new Intent(getActivity(), ImportFromFileActivity.class);
				getActivity().startActivity(intent);
				break;

			case 3:
				//Import Feeds from Web
				getActivity().startActivity(new Intent(getActivity(), ImportFromWebActivity.class));

				break;
		}
	}

	@Override
	public String getTitle() {
		return "ADVANCED";
	}
}
