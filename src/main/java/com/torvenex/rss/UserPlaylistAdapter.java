/*
 * Binds UserPlaylist content to rows of a DoggAdapter; the adapter is built from a Context and
 * uses the category row layout for every row.
 */
package com.torvenex.rss;

import android.content.Context;
import android.view.View;

import com.torvenex.android.activity.playlist.UserPlaylist;
import com.torvenex.android.util.LOG;
import com.torvenex.external.R;

public class UserPlaylistAdapter extends DoggAdapter<UserPlaylist>{

	public UserPlaylistAdapter(Context context) {
		super(context);
	}

	@Override
	protected void populateView(View view, UserPlaylist content) {
		LOG.i(this, "blah");
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.category_row_layout;
	}

}
