/*
 * Searches podcasts through the ITunes engine. Callers set the search string first, then
 * fetchChannel passes it to the search and returns the outline. Search-specific texts are supplied
 * for no results and for errors.
 */
package com.welrifen.activity.subscribe.search;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.engines.itunes.ITunes;
import com.welrifen.core.parsers.Outline;

public class OpmlLoaderSearch extends OpmlLoaderDefault {
	
	/**
	 * Starts empty rather than null. The search fragment sets it only after the text passes its
	 * 3-character check.
	 */
	protected String searchString = "";
	
	public OpmlLoaderSearch() {
		super(null);
	}
	
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	
	@Override
	public Outline fetchChannel(Context context) throws Exception {
		return new ITunes().search(searchString);
	}

	@Override
	public String getNoResultsText() {
		return "No podcasts were found";
	}

	@Override
	public String getErrorText() {
		return "Unable to search, please try again";
	}	
}
