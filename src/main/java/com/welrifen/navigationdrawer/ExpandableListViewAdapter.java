/*
 * Adapter for the navigation drawer's expandable list, holding the entry list it is given. Groups
 * and children are both NavigationEntry objects and are drawn by the same populate method from one
 * layout; children differ only in having more left padding. Ids are plain positions, and
 * hasStableIds reports false.
 */
package com.welrifen.navigationdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

/**
 * The drawer list: the top-level entries are the groups, and each group's children are its child
 * entries. Every row shows the entry's icon and description.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private final Activity activity;
	private final List<NavigationEntry> navigationEntries;

	public ExpandableListViewAdapter(Activity activity, List<NavigationEntry> navigationEntries) {
		this.activity = activity;
		this.navigationEntries = navigationEntries;
	}

	@Override
	public int getGroupCount() {
		return navigationEntries.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's child list on every call, so a group with no children must return an
		// empty list, not null.
		return getGroup(groupPosition).getChildItemList().size();
	}

	@Override
	public NavigationEntry getGroup(int groupPosition) {
		return navigationEntries.get(groupPosition);
	}

	@Override
	public NavigationEntry getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getChildItemList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (the first child of every group has id 0), which fits
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return populate(getGroup(groupPosition), convertView, 0);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Children are indented under their group.
		return populate(getChild(groupPosition, childPosition), convertView, AndroidUtil.getPixelFromDensity(activity.getResources(), 24));
	}

	private View populate(NavigationEntry entry, View convertView, int indent) {
		// A recycled convertView is passed on here; because the left padding is reset on every
		// call, a recycled child view reused as a group loses its indent.
		View view = AndroidUtil.inflateLayout(activity, convertView, R.layout.navigation_entry);
		((ImageView) view.findViewById(R.id.imageViewNavigationEntryIcon)).setImageResource(entry.getResourceId());
		((TextView) view.findViewById(R.id.textViewNavigationEntryDescription)).setText(entry.description);
		// Left padding is 12dp plus the indent: 12dp for a group and 36dp for a child, since
		// getChildView adds 24dp; top, right and bottom keep the layout's values.
		view.setPadding(AndroidUtil.getPixelFromDensity(activity.getResources(), 12) + indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be clicked.
		return true;
	}
}
