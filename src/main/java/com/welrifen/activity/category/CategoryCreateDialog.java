/*
 * Shows one text-input dialog that either builds a new category from the typed name or renames the
 * given one. The result is handed to RssManager to be stored.
 */
package com.welrifen.activity.category;

import android.content.Context;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.RssManager;

public class CategoryCreateDialog
{
	public enum Mode {Create, Edit}
	
	public void show(final Context context, final Category category, final Mode mode)
	{
		new MaterialDialog.Builder(context)
		.title(mode == Mode.Create ? "Create category" : "Rename category")
		.content("Name:")
		.inputType(InputType.TYPE_CLASS_TEXT)
		.input("", (mode==Mode.Create) ? "" : category.getName(), new MaterialDialog.InputCallback()
		{
			public void onInput(MaterialDialog dialog, CharSequence input)
			{
				if (mode == Mode.Create)
				{
					// This new local hides the category parameter, which stays unused when
					// creating.
					Category category = new Category(input.toString());
					RssManager.createCategory(category, context);
				} else {
					category.setName(input.toString());
					RssManager.updateCategory(category, context);
				}
			}
		})
		.positiveText(mode == Mode.Create ? "Create" : "Save")
		.negativeText("Cancel")
		.show();
	}
	
	
}
