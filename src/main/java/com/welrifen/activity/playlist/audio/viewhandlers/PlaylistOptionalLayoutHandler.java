/*
 * Shows or hides five optional sections of the playlist edit view, one boolean per section, so
 * each playlist editor can reveal only the settings its type uses.
 */
package com.welrifen.activity.playlist.audio.viewhandlers;

import android.view.View;

import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class PlaylistOptionalLayoutHandler
{
	public void showOptionalLayouts(View view, boolean virtual, boolean groupByFeed, boolean addEpisodes, boolean playWarning, boolean playOrder)
	{
		// Each flag goes to AndroidUtil.setVisibility with the view found by its id, so callers
		// must pass the flags in the parameter order shown.
		AndroidUtil.setVisibility(view.findViewById(R.id.linearLayoutIncludeVirtual), virtual);
		AndroidUtil.setVisibility(view.findViewById(R.id.linearLayoutGroupByFeed), groupByFeed);
		AndroidUtil.setVisibility(view.findViewById(R.id.linearLayoutEpisodeInsertPosition), addEpisodes);
		AndroidUtil.setVisibility(view.findViewById(R.id.textViewPlayOrderWarning), playWarning);
		AndroidUtil.setVisibility(view.findViewById(R.id.linearLayoutPlayOrder), playOrder);
	}
}
