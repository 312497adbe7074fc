/*
 * Shows a list of SimpleMenuRow items in a ListView-style widget, one inflated row layout per item
 * with title, optional icon, optional description and an optional context button. Rows are
 * appended with addRow, and getView reads them by position each time the list draws or recycles a
 * view. The context button treats the row's object as a Playlist and opens the matching playlist
 * editor. The Activity handed to that editor comes from setActivity and stays null until it is
 * called.
 */
package com.welrifen.menus;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistEditor;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistConfig;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistEditor;
import com.welrifen.activity.playlist.user.UserPlaylistConfig;
import com.welrifen.activity.playlist.user.UserPlaylistEditor;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleMenuRowAdapter extends BaseAdapter
{
	public static final int BLANK_IMAGE = -1;
	
	private List<SimpleMenuRow> rows;
	private boolean showDescription;
	/**
	 * When true, getView applies the row text appearances to title and description. The
	 * constructor starts it false.
	 */
	private boolean applyRowTextStyles;
	protected Context context;
	private Activity activity;
	
	public SimpleMenuRowAdapter(Context context)
	{
		rows = new ArrayList<SimpleMenuRow>();
		showDescription = true;
		applyRowTextStyles = false;
		this.context = context;
		this.activity = null;
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	protected void setShowDescription(boolean flag)
	{
		showDescription = flag;
	}
	
	public List<SimpleMenuRow> getRows()
	{
		return rows;
	}
	
	public void addRow(final SimpleMenuRow row)
	{
		// An id of -1 means unassigned, so the row takes the current list size. The first such row
		// gets 0 and the third gets 2. An explicit id can repeat an assigned one.
		if (row.getId() == -1)
			row.setId(rows.size());
		
		rows.add(row);
	}
	
	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		final SimpleMenuRow row = rows.get(position);
		// Returns the row's own id, which differs from position when addRow was given an explicit
		// id.
		return row.getId();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{
		final SimpleMenuRow row = rows.get(position);
		
		// A recycled view keeps whatever the previous row set, so every field below is written
		// again for the new row.
		if (view == null)
			view = AndroidUtil.inflateLayout(context, null, R.layout.simple_menu_row_layout);
			
		TextView textViewTitle = (TextView)view.findViewById(R.id.TextViewSimpleMenuRowTitle);
		ImageView imageViewDrawable = (ImageView)view.findViewById(R.id.ImageViewSimpleMenuRowDrawable);
		
		textViewTitle.setText(row.getTitle());
		imageViewDrawable.setImageResource(row.getDrawableResourceId());
		
		TextView textViewDescription = (TextView)view.findViewById(R.id.TextViewSimpleMenuRowDescription);
		textViewDescription.setText(row.getDescription());
		// Length is read after setText, so an empty or null description hides the view even when
		// showDescription is true.
		AndroidUtil.setVisibility(textViewDescription, showDescription && textViewDescription.length() > 0);
			
		if (applyRowTextStyles)
		{
			Themes.Text.applyTextAppearance(textViewTitle, R.style.Row_Primary_Dark);
			Themes.Text.applyTextAppearance(textViewDescription, R.style.Row_Secondary_Dark);
		}
			
		// A drawable id of 0 hides the whole icon container, not just the image.
		AndroidUtil.setVisibility(view, R.id.LinearLayoutIcon, row.getDrawableResourceId() != 0);

		// Context button...
		FrameLayout frameLayoutSimpleRowContext = (FrameLayout)view.findViewById(R.id.FrameLayoutSimpleRowContext);
		// INVISIBLE rather than GONE keeps the button's space reserved in rows without it.
		frameLayoutSimpleRowContext.setVisibility(!row.isShowContextButton() ? View.INVISIBLE : View.VISIBLE);

		Button buttonContext = (Button)view.findViewById(R.id.ImageButtonSimpleRowContext);
		// The listener is attached only when the button shows. A recycled view may keep an earlier
		// row's listener, but its container is then invisible.
		if (row.isShowContextButton())
		{
			buttonContext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Any row showing the context button must carry a Playlist as its object,
					// otherwise this cast throws ClassCastException.
					Playlist playlist = (Playlist)row.getObject();

					// User playlist ids get the user editor and a UserPlaylistConfig cast. Every
					// other id is treated as a dynamic playlist config.
					if (Playlist.isUserPlaylist(playlist.getConfig().getId()))
					{
						new AudioPlaylistEditor().show(
							new UserPlaylistEditor(),
							activity, 
							(UserPlaylistConfig)playlist.getConfig(), 
							AudioPlaylistEditor.Action.EDIT, 
							PopupMenu.getInstance().getAdapterResetListener());
					}
					else
					{
						new AudioPlaylistEditor().show(
							new DynamicPlaylistEditor(),
							activity, 
							(DynamicPlaylistConfig)playlist.getConfig(), 
							AudioPlaylistEditor.Action.EDIT, 
							PopupMenu.getInstance().getAdapterResetListener());
					}
				}
			});
		}
		
		// Selector
		Themes.Adapters.Row.Selector.apply(view);
		
		// Runs after the selector is applied, so for selected rows this background is the last one
		// set.
		setRowStyleForSelected(row, view);
		
		return view;
	}
	
	void setRowStyleForSelected(final SimpleMenuRow row, final View view)
	{
		if (row.isSelected())
			view.setBackgroundColor(0x228f8f8f);
	}
}
