/*
 * Search tab that does not load when shown. Instead it places a search form as its empty view and
 * loads only when the user submits. init wires an OpmlLoaderSearch to this fragment, and the
 * search button writes the typed text into that same loader before starting the load through
 * loadSearchResultsContent. Load events swap the progress indicator with the form, and any message
 * they carry is shown as a toast.
 */
package com.welrifen.activity.subscribe.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.SubscribeFragmentCardGrid;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeFragmentSearch extends SubscribeFragmentCardGrid {

	public SubscribeFragmentSearch() {
		super();
		setTitle("SEARCH");
	}
	
	@Override
	public void loadContent() {
		// don't load content automatically
	}
	
	/**
	 * Calls the base loadContent directly, because this class overrides its own loadContent to do
	 * nothing.
	 */
	public void loadSearchResultsContent() {
		super.loadContent();
	}
	

	@Override
	public void onUpdate(OpmlLoaderDefault.EventType eventType, String message) {
		// Start hides the form and shows progress. Any other event restores the form.
		if (eventType == OpmlLoaderDefault.EventType.Start) {
			AndroidUtil.setVisibility(view, R.id.searchProgress, true);
			AndroidUtil.setVisibility(view, R.id.searchForm, false);
		} else {
			AndroidUtil.setVisibility(view, R.id.searchProgress, false);
			AndroidUtil.setVisibility(view, R.id.searchForm, true);	
			// An empty message shows no toast.
			if (message.length() > 0) {
				Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	@Override
	public void init(final Activity activity, View layout) {
		final OpmlLoaderSearch loaderSearch = new OpmlLoaderSearch();
		loaderSearch.setActivity(activity);
		loaderSearch.setLoaderListener(this);
		setLoader(loaderSearch);

		// prepare the search form
		View searchFormView = AndroidUtil.inflateLayout(activity, null, R.layout.subsribe_search_form);
		Button buttonSearch =(Button)searchFormView.findViewById(R.id.buttonOk);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit text is found through the button's parent, so it must sit in the same
				// ViewGroup as the button.
				EditText textViewSearchString = (EditText)((ViewGroup)v.getParent()).findViewById(R.id.EditTextSearchString);
				String searchString = textViewSearchString.getText().toString();
				// For example, "ab" is rejected with a short toast and no load starts, while "abc"
				// goes ahead.
				if (searchString.length() < 3) {
					Toast.makeText(activity, "Please enter at least 3 characters", Toast.LENGTH_SHORT).show();
				} else {
					loaderSearch.setSearchString(searchString);
					// Clearing the adapter drops the previous search's results before the new load
					// begins.
					setAdapter(null);
					AndroidUtil.closeKeyboard(activity, textViewSearchString);
					SubscribeFragmentSearch.this.loadSearchResultsContent();
				}
			}
		});	
		setEmptyView(searchFormView);	
		Button buttonClear =(Button)searchFormView.findViewById(R.id.buttonClear);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText textViewSearchString = (EditText)((ViewGroup)v.getParent()).findViewById(R.id.EditTextSearchString);
				textViewSearchString.setText("");
			}
		});	
		// The form's progress indicator starts hidden until a load begins.
		AndroidUtil.setVisibility(searchFormView, R.id.searchProgress, false);		
	}
}
