/*
 * Hosts an import fragment that loads OPML from the static url field, which init must set first.
 * The screen is built only when WelriFenUtil.forceRootActivity returns false: the layout is
 * inflated, the header and action bar are wired, then initFragment runs. Subclasses change the
 * layout and fragment by overriding getLayoutResourceId and initFragment.
 */
package com.welrifen.activity.subscribe.advanced;

import android.os.Bundle;
import android.view.View;

import com.welrifen.activity.flurry.FlurryFragmentActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.Header;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ImportFromWebResultsActivity extends FlurryFragmentActivity
{
	/**
	 * Static, so the value set by init survives until onCreate. It is shared with
	 * ImportFromFileResultsActivity, which reads the same field.
	 */
	protected static String url = null;
	protected View view = null;
	// Set up header
	private Header header = new Header();


	
	public static void init(String url)
	{
		ImportFromWebResultsActivity.url = url;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		if (!WelriFenUtil.forceRootActivity(this))
		{
			view = AndroidUtil.inflateLayout(this, view, getLayoutResourceId());
			setContentView(view);	
			// Apply action bar
			header.wireUp(view, this, "Subscribe","", null);
			new ActionBarMain(view, null);
			
			// Do import
			initFragment();			
		}
	}	
	
	@Override
	protected void onDestroy() 
	{
		// The header is unwired in onDestroy even when onCreate skipped wire-up because
		// forceRootActivity returned true.
		super.onDestroy();
		
		// Tidy up header
		header.unWire();
	}
	
	/**
	 * Must run after setContentView, because the fragment is looked up by id in the inflated
	 * layout.
	 */
	protected void initFragment()
	{
		SubscribeFragmentImportFromWeb importFragment = (SubscribeFragmentImportFromWeb) getSupportFragmentManager().findFragmentById(R.id.subscribe_import_fragment);
		importFragment.init(this, url);
		importFragment.setLoadPending(true);
	}
	
	protected int getLayoutResourceId()
	{
		return R.layout.subscribe_import_web;
	}
}
