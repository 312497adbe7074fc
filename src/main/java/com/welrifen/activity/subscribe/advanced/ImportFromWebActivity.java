/*
 * Dialog-themed screen that asks for an OPML URL and prefills it with the last URL entered. OK
 * saves the URL under the "last_opml_import_url" preference, stores it statically on
 * ImportFromWebResultsActivity and opens that screen. Cancel finishes with RESULT_CANCELED.
 */
package com.welrifen.activity.subscribe.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrifen.activity.flurry.FlurryActivity;
import com.welrifen.themes.Themes;
import com.welrifen.util.PreferenceUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ImportFromWebActivity extends FlurryActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Current welrifen theme
		Themes.Misc.applyDialogTheme(this);
		setContentView(R.layout.import_feed_from_web_layout);
		final EditText opmlUrl = (EditText) findViewById(R.id.EditTextOpmlUrl);
		Button okButton = (Button) findViewById(R.id.buttonOk);
		Button okCancel = (Button) findViewById(R.id.buttonCancel);

		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String url = opmlUrl.getText().toString();
				// The URL is saved before navigating, so the next visit shows it even if the
				// import that follows fails.
				PreferenceUtil.savePreference(getApplicationContext(), "last_opml_import_url", url);
				// This has to come before startActivity, because the results activity reads the
				// static URL during its onCreate.
				ImportFromWebResultsActivity.init(url);
				startActivity(new Intent(ImportFromWebActivity.this, ImportFromWebResultsActivity.class));
			}
		});
		okCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Signal cancel...
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Populate last supplied URL
		String lastOpmlImportUrl = PreferenceUtil.getPreference(getApplicationContext(), "last_opml_import_url","");
		// Runs after both listeners are wired, filling the field with the saved URL or with the
		// default when none is stored.
		opmlUrl.setText(lastOpmlImportUrl);		
	}
}
