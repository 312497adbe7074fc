package com.welrifen.activity.playlist.audio.viewhandlers;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.category.CategoryAdapter;
import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewHandler
{
	public Spinner populateSpinner(Context context, View view, IEditablePlaylistConfig playlist)
	{
		// Copies the adapter contents so inserting the pseudo-category below does not change the
		// shared category list.
		List<Category> categories = new ArrayList<Category>(CategoryAdapter.getInstance().getContents());

		// Insert the "All feeds" category which means do not build a category filter
		Category allFeedsCategory = new Category("All feeds");
		// Id -1 marks the pseudo-category; addCategoryToConfig relies on it to store no category
		// filter.
		allFeedsCategory.setId(-1L);
		categories.add(0, allFeedsCategory);

		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(context, android.R.layout.simple_spinner_item, categories);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner s = (Spinner) view.findViewById(R.id.SpinnerCategory);
		s.setAdapter(adapter);
		// Index 0 is the inserted "All feeds" entry, while getSelectedIndex returns -1 for an
		// unknown category; an empty filter selects index 0.
		s.setSelection(getSelectedIndex(playlist, categories));
		
		return s;
	}
	
	/**
	 * Returns the list position of the playlist's first category, or 0 when it has none; indexOf
	 * also yields -1 if the category is not in the list.
	 */
	protected int getSelectedIndex(IEditablePlaylistConfig playlist, List<Category> categories)
	{
		int selectedCategoryIndex = -1;
		if (playlist.getCategories().size()==0)
		{
			selectedCategoryIndex = 0; // All podcasts
		}
		else
		{
			selectedCategoryIndex = categories.indexOf(playlist.getCategories().get(0));
		}
		return selectedCategoryIndex;
	}	
	
	public void addCategoryToConfig(Spinner spinnerCategories, IEditablePlaylistConfig config)
	{
		Category category = (Category) spinnerCategories.getSelectedItem();
		// Clears first so that choosing "All feeds" leaves the config with no categories.
		config.getCategories().clear();

		// Only add category if not "All feeds"
		if (category.getId() != -1L)
		{
			config.getCategories().add(category);
		}
	}
}
