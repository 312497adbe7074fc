/*
 * Binds the episode insert position spinner of a user playlist to its config. populateSpinner
 * fills the spinner with five fixed labels and selects the stored position. saveInsertPosition
 * writes the selected position back. The stored value is the spinner index itself, and both
 * methods find the spinner through findSpinner by the same view id.
 */
package com.welrifen.activity.playlist.audio.viewhandlers;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welrifen.activity.playlist.user.UserPlaylistConfig;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.ArrayList;
import java.util.List;

public class EpisodeInsertViewHandler
{
	public Spinner populateSpinner(Context context, View view, UserPlaylistConfig playlist)
	{
		// create an ArrayAdapter from the insert position labels
		List<String> addLabelArray = new ArrayList<String>();
		// Label order fixes the meaning of the stored numbers, from "Disabled" at 0 to "Random" at
		// 4, so reordering or inserting labels changes what saved positions mean.
		addLabelArray.add("Disabled");
		addLabelArray.add("Beginning");
		addLabelArray.add("Middle");
		addLabelArray.add("End");
		addLabelArray.add("Random");
		
		ArrayAdapter<String> addAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, addLabelArray);
	    addAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    Spinner addSpinner = findSpinner(view);
	    addSpinner.setAdapter(addAdapter);
	    // getAddPosition is used directly as the spinner index, so it must lie in 0..4.
	    addSpinner.setSelection(playlist.getAddPosition());
	    return addSpinner;
	}
	
	public void saveInsertPosition(View view, UserPlaylistConfig config)
	{
		Spinner addSpinner = findSpinner(view);
		// Stores the zero-based position, for example "Middle" saves 2.
		config.setAddPosition(addSpinner.getSelectedItemPosition());
	}

	public static Spinner findSpinner(View view)
	{
		return (Spinner) view.findViewById(R.id.SpinnerEpisodeInsertPosition);
	}
}
