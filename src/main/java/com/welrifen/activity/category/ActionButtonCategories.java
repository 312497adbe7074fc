/*
 * Makes a header button with the open-folder icon and the label "Feed categories" that opens the
 * category list in plain management mode.
 */
package com.welrifen.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonCategories extends ActionButton 
{
	
	public ActionButtonCategories(final Activity activity)
	{
		super(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clearing the channel first makes the list show no checkboxes, so row taps open
				// the rename and delete chooser; this needs CategoryAdapter's shared instance to
				// be set already.
				CategoryListActivity.init(null);
				Intent intent = new Intent(activity, CategoryListActivity.class);
				activity.startActivity(intent);
			}
		},
		Icons.getId(Icons.Icon.FOLDER_OPEN),
		"Feed categories");
	}	


}
