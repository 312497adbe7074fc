/*
 * Connects each help icon on the feed edit screen to a click handler that shows a help message.
 * wireUp looks up every button by its id in the given view and gives each one its own
 * FeedEditHelpListener built around that same button. The listener reads the message from the
 * button's tag, so the help text for each option lives on the button and not in this class. wireUp
 * must run after the view holding all these ids has been inflated.
 */
package com.welrifen.activity.feed.edit;

import android.view.View;
import android.widget.ImageButton;

import com.torvenex.android.applications.welrifen.v1_0.R;

/**
 * wires up all the help buttons on this activity to the FeedEditHelpListener, so the helpful message is displayed
 */
public class FeedEditHelpButtons {
	/**
	 * Each field keeps the button found by wireUp; they stay null until wireUp is called.
	 */
	private ImageButton buttonHelpRssUrl;
	private ImageButton buttonHelpAutoDownloads;
	private ImageButton buttonHelpAutoDelete;
	private ImageButton buttonHelpNumberOfEpisodes;
	private ImageButton buttonHelpNickname;
	private ImageButton buttonHelpItemSortOrder;
	private ImageButton buttonHelpCredentials;
	private ImageButton buttonHelpFeedStorageDirectory;
	private ImageButton buttonHelpCustomFeedThumbnail;
	private ImageButton buttonHelpPinExpired;
	private ImageButton buttonHelpItemIdentifier;
	private ImageButton buttonHelpMakeFilenamesUnique;
	private ImageButton buttonHelpAlwaysSort;

	/**
	 * Every id must exist under the given view: findViewById returns null for an id it can't find,
	 * and the setOnClickListener call that follows would then throw. Each listener is built from
	 * the same button it is attached to, so a click shows that button's own tag text. To add an
	 * option, add a field, look it up by its id and attach a listener the same way.
	 */
	public void wireUp(View view) {
		buttonHelpRssUrl = (ImageButton) view.findViewById(R.id.buttonHelpRssUrl);
		buttonHelpRssUrl.setOnClickListener(new FeedEditHelpListener(buttonHelpRssUrl));
		buttonHelpAutoDownloads = (ImageButton) view.findViewById(R.id.buttonHelpAutoDownloads);
		buttonHelpAutoDownloads.setOnClickListener(new FeedEditHelpListener(buttonHelpAutoDownloads));
		buttonHelpAutoDelete = (ImageButton) view.findViewById(R.id.buttonHelpAutoDelete);
		buttonHelpAutoDelete.setOnClickListener(new FeedEditHelpListener(buttonHelpAutoDelete));
		buttonHelpNumberOfEpisodes = (ImageButton) view.findViewById(R.id.buttonHelpNumberOfEpisodes);
		buttonHelpNumberOfEpisodes.setOnClickListener(new FeedEditHelpListener(buttonHelpNumberOfEpisodes));
		buttonHelpNickname = (ImageButton) view.findViewById(R.id.buttonHelpNickname);
		buttonHelpNickname.setOnClickListener(new FeedEditHelpListener(buttonHelpNickname));
		buttonHelpItemSortOrder = (ImageButton) view.findViewById(R.id.buttonHelpItemSortOrder);
		buttonHelpItemSortOrder.setOnClickListener(new FeedEditHelpListener(buttonHelpItemSortOrder));
		buttonHelpCredentials = (ImageButton) view.findViewById(R.id.buttonHelpCredentials);
		buttonHelpCredentials.setOnClickListener(new FeedEditHelpListener(buttonHelpCredentials));
		buttonHelpFeedStorageDirectory = (ImageButton) view.findViewById(R.id.buttonHelpFeedStorageDirectory);
		buttonHelpFeedStorageDirectory.setOnClickListener(new FeedEditHelpListener(buttonHelpFeedStorageDirectory));
		buttonHelpCustomFeedThumbnail = (ImageButton) view.findViewById(R.id.buttonHelpCustomFeedThumbnail);
		buttonHelpCustomFeedThumbnail.setOnClickListener(new FeedEditHelpListener(buttonHelpCustomFeedThumbnail));
		buttonHelpPinExpired = (ImageButton) view.findViewById(R.id.buttonHelpPinExpired);
		buttonHelpPinExpired.setOnClickListener(new FeedEditHelpListener(buttonHelpPinExpired));
		buttonHelpItemIdentifier = (ImageButton) view.findViewById(R.id.buttonHelpItemIdentifier);
		buttonHelpItemIdentifier.setOnClickListener(new FeedEditHelpListener(buttonHelpItemIdentifier));
		buttonHelpMakeFilenamesUnique = (ImageButton) view.findViewById(R.id.buttonHelpMakeFilenamesUnique);
		buttonHelpMakeFilenamesUnique.setOnClickListener(new FeedEditHelpListener(buttonHelpMakeFilenamesUnique));
		buttonHelpAlwaysSort = (ImageButton) view.findViewById(R.id.buttonHelpAlwaysSort);
		buttonHelpAlwaysSort.setOnClickListener(new FeedEditHelpListener(buttonHelpAlwaysSort));
	}

}
