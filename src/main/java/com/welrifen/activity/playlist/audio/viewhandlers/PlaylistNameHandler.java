/*
 * Reads, writes and checks the playlist name field. populateName copies the config's name into the
 * EditText, getName reads it back as a String, and validate rejects an empty field and shows a
 * short toast.
 */
package com.welrifen.activity.playlist.audio.viewhandlers;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class PlaylistNameHandler
{
	public EditText populateName(View view, IEditablePlaylistConfig config)
	{
		EditText name = (EditText) view.findViewById(R.id.editTextPlaylistName);
		name.setText(config.getName());
		return name;
	}

	public String getName(EditText nameEditText)
	{
		return nameEditText.getText().toString();
	}

	public boolean validate(TextView nameEditor)
	{
		boolean validated = false;
		
		// Only the length is checked, so a name made only of spaces passes.
		if (nameEditor.getText().length()>0)
		{
			validated = true;
		}
		else
		{
			// The toast takes the editor's own context, so validate needs no Context parameter.
			Toast.makeText(nameEditor.getContext(), "Please enter a name for the playlist", Toast.LENGTH_SHORT).show();
		}
		
		return validated;
	}
	
}
