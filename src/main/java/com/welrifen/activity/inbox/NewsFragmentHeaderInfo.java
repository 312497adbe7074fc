/*
 * Header for the news tab. It shows a fixed "News" title and an article count, offers the same
 * action buttons as the audio tab, and supplies no header click action.
 */
package com.welrifen.activity.inbox;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.item.BaseHeaderInfo;
import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.core.downloadqueue.ActionButtonDownloadQueue;
import com.welrifen.core.marshmallow.ActionButtonMarshmallowPermissions;
import com.welrifen.header.ActionButton;
import com.welrifen.util.storage.ActionButtonStorageWarning;

import java.util.List;

public class NewsFragmentHeaderInfo extends BaseHeaderInfo implements IHeaderInfo {
	public NewsFragmentHeaderInfo(final BaseItemListFragment fragment) {
		super(fragment);
	}

	@Override
	public String getPrimaryHeaderText() {
		return "News";
	}

	@Override
	public String getStatusText() {
		// For example, an adapter holding 3 rows shows "3 articles".
		return fragment.getListAdapter().getCount() + " articles";
	}

	@Override
	public List<ActionButton> getActionButtons(final Activity fromActivity, final Tabs tabs) {
		// Uses the same four buttons, in the same order, as the audio header.
		List<ActionButton> list = ActionButton.createList (
					new ActionButtonDownloadQueue(fromActivity),
					new ActionButtonToggleDisplayOrder(fragment, tabs),
					new ActionButtonMarshmallowPermissions(fromActivity),
					new ActionButtonStorageWarning(fromActivity)
				);
		return list;
	}

	@Override
	public View.OnClickListener getOnClickListener(final Activity activity, final View view) {
		// Returns null, so unlike the audio header no click action is given for the header.
		return null;
	}
}
