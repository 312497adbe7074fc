/*
 * Drives the edit screen for a dynamic playlist. bindViews must run first: it stores the view and
 * the widgets that later calls read, fills them from the config, and makes group-by-feed and
 * play-order changes refresh a warning. populateConfig copies widget state back into the config,
 * and validate checks only the name. createPlaylist stores the config as a new or an edited
 * dynamic playlist through AudioPlaylistManager. showOptionalLayouts reveals every optional
 * section except episode insert position.
 */
package com.welrifen.activity.playlist.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistEditor;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.welrifen.activity.playlist.audio.viewhandlers.CategoryViewHandler;
import com.welrifen.activity.playlist.audio.viewhandlers.PlaylistNameHandler;
import com.welrifen.activity.playlist.audio.viewhandlers.PlaylistOptionalLayoutHandler;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class DynamicPlaylistEditor implements AudioPlaylistEditor.IPLaylistEditor
{
	/**
	 * These widget fields stay null until bindViews has run.
	 */
	private EditText name;
	private Spinner spinnerCategories;
	private Spinner spinnerPlayOrder;
	private CheckBox includeVirtual;
	private CheckBox groupByFeed;
	private View view;

	public View bindViews(final View view, IEditablePlaylistConfig playlist)
	{
		this.view = view;
		
		// Any other config type passed here throws ClassCastException.
		DynamicPlaylistConfig config = (DynamicPlaylistConfig) playlist;
		name = new PlaylistNameHandler().populateName(view, config);
		
		// Category
		spinnerCategories = new CategoryViewHandler().populateSpinner(view.getContext(), view, config);
		
		// Include virtual
		includeVirtual = (CheckBox) view.findViewById(R.id.checkBoxPlaylistIncludeVirtual);
		includeVirtual.setChecked(config.isIncludeVirtual());

		// Group by feed
		groupByFeed = (CheckBox) view.findViewById(R.id.checkBoxPlaylistGroupByFeed);
		groupByFeed.setChecked(config.isGroupByFeed());
		// The checkbox has already toggled when onClick runs, so the warning reflects the new
		// state.
		groupByFeed.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				updatePlayOrderWarning(view);
			}
		});
		
		// Play order
		// create an ArrayAdapter from the String Array
		spinnerPlayOrder = (Spinner) view.findViewById(R.id.SpinnerPlayOrder);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        view.getContext(), R.array.play_order, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerPlayOrder.setAdapter(adapter);
	    // The stored play order is looked up in play_order_values, and its index selects the label
	    // in play_order, so the two arrays must line up position by position.
	    int selectedPlayOrderIndex = AndroidUtil.getArrayValueIndex(view.getResources(), R.array.play_order_values, config.getPlayOrder());
	    spinnerPlayOrder.setSelection(selectedPlayOrderIndex); 
	    // Any play order selection re-evaluates the warning.
	    spinnerPlayOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onNothingSelected(AdapterView<?> arg0){}
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				updatePlayOrderWarning(view);
			}
		});
	    // Called once directly so the warning matches the loaded config before the user touches
	    // anything.
	    updatePlayOrderWarning(view);
		
		return view;
	}
	
	public void populateConfig(Resources resources, IEditablePlaylistConfig playlist)
	{
		DynamicPlaylistConfig config = (DynamicPlaylistConfig) playlist;
		// Name
		config.setName(name.getText().toString());
		config.setIncludeVirtual(includeVirtual.isChecked());
		config.setGroupByFeed(groupByFeed.isChecked());

		// Play order
		int selectedPlayOrder = AndroidUtil.getSelectedIntItemIndex(resources, R.array.play_order_values, spinnerPlayOrder);
		config.setPlayOrder(selectedPlayOrder);

		// Categories
		new CategoryViewHandler().addCategoryToConfig(spinnerCategories, config);
	}

	public boolean validate(Context context)
	{
		// Only the name is validated.
		return new PlaylistNameHandler().validate(name);
	}

	public void showOptionalLayouts()
	{
		// Show optional layouts
		boolean virtual = true;
		boolean groupByFeed = true;
		// The episode insert section stays hidden; its handler works on UserPlaylistConfig, not
		// this config.
		boolean addEpisodes = false;
		boolean playWarning = true;
		boolean playOrder = true;
		new PlaylistOptionalLayoutHandler().showOptionalLayouts(view, virtual, groupByFeed, addEpisodes, playWarning, playOrder);
	}

	public Playlist createPlaylist(AudioPlaylistEditor.Action editAction, IEditablePlaylistConfig playlist)
	{
		DynamicPlaylistConfig config = (DynamicPlaylistConfig) playlist;
		Playlist dynamicPlaylist = null;
		// Any action other than CREATE or EDIT returns null.
		if (editAction == AudioPlaylistEditor.Action.CREATE)
		{
			dynamicPlaylist = AudioPlaylistManager.getInstance().getDynamicPlaylists().create(config);
		}
		else if (editAction == AudioPlaylistEditor.Action.EDIT)
		{
			AudioPlaylistManager.getInstance().getDynamicPlaylists().update(config);
			// For an edit, update returns nothing, so the Playlist returned here comes from the
			// manager's updatePlaylist.
			dynamicPlaylist = AudioPlaylistManager.getInstance().updatePlaylist();
		}
		return dynamicPlaylist;
	}
	
	private void updatePlayOrderWarning(View view)
	{
		boolean showWarning;
		// Show play order warning if not group by feed and play order is disabled
		showWarning = !groupByFeed.isChecked() && AndroidUtil.getSelectedIntItemIndex(view.getResources(), R.array.play_order_values, spinnerPlayOrder)==0;

		TextView playWarningTextView = (TextView) view.findViewById(R.id.textViewPlayOrderWarning);
		AndroidUtil.setVisibility(playWarningTextView, showWarning);
	}

}
