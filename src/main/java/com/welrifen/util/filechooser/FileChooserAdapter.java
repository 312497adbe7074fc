/*
 * Binds each File of the chooser list to a storage_chooser_row view, showing its name and an icon
 * that tells files from other entries.
 */
package com.welrifen.util.filechooser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.core.DoggAdapter;
import com.welrifen.themes.ThemedIcons;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;

public class FileChooserAdapter extends DoggAdapter<File> {
	
	public FileChooserAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.storage_chooser_row;
	}

	@Override
	protected void populateView(View view, File file, int position) {
		final TextView filename = (TextView) view.findViewById(R.id.textViewFilename);
		filename.setText(file.getName());

		final ImageView icon = (ImageView) view.findViewById(R.id.imageViewFileIcon);
		// Anything that is not a regular file, including the ".." entry and paths that no longer
		// exist, gets the themed folder icon.
		if (file.isFile()) {
			icon.setImageResource(R.drawable.text_x_generic_64x64);
		} else {
			icon.setImageResource(ThemedIcons.getActionId(ThemedIcons.ActionIcon.Folder));
		}
	}
}
