/*
 * Reuses the web import results screen with a file layout. Its fragment's loader parses the static
 * path as a local OPML file.
 */
package com.welrifen.activity.subscribe.advanced;

import com.torvenex.android.applications.welrifen.v1_0.R;

public class ImportFromFileResultsActivity extends ImportFromWebResultsActivity  
{
	@Override
	protected void initFragment()
	{
		SubscribeFragmentImportFromFile importFragment = (SubscribeFragmentImportFromFile) getSupportFragmentManager().findFragmentById(R.id.subscribe_import_fragment);
		importFragment.init(this, url);
		importFragment.setLoadPending(true);
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.subscribe_import_file;
	}
}
