/*
 * Menu for choosing how the media buttons are laid out: Gone, Small or Large. init must supply the
 * player view before the menu opens, because a click switches that view's layout, rewires the
 * media controller to it and closes the menu. cleanUp drops the static reference.
 */
package com.torvenex.android.mediaplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuActivity;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.rss.RssManager;

public class SwitchViewActivity extends SimpleMenuActivity
{
	private static View view;

	public static void init(View _view)
	{
		view = _view;
	}
	
	public static void cleanUp()
	{
		view = null;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if	(! WelriFenUtil.forceRootActivity(this))
		{
			((SimpleMenuRowAdapter)getListAdapter()).setHideIcon(true);
		}
	}

	public void doClick(ListView l, View v, int position, long id)
	{
		// The layout index is one less than the clicked position, so the order of rows in addRows
		// decides which layout each row selects.
		MediaPlayerLayoutManager.switchLayout(this, view, position - 1);
		RssManager.getMediaPlayerController().wireUp(view, this);
		finish();
	}

	@Override
	public String getSimpleTitle()
	{
		return "Switch Media Button View";
	}
	
	@Override
	protected String getFlurryDescription()
	{
		return "switch media button view";
	}
	
	@Override
	public void addRows()
	{
		addRow(new SimpleMenuRow("Gone", "", R.drawable.dialog_information_64x64));
		addRow(new SimpleMenuRow("Small", "", R.drawable.dialog_information_64x64));
		addRow(new SimpleMenuRow("Large", "", R.drawable.dialog_information_64x64));
	}
}
