/*
 * Pager page for one item, set by the adapter through setItem before the page is shown. It shows
 * the item's description as HTML in a WebView. onCreateView only inflates an empty layout, and the
 * content is loaded in onResume.
 */
package com.welrifen.activity.item;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.welrifen.core.item.Item;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ItemViewFragment extends Fragment {
	
	private Item item = null;
	private WebView webView = null;
	
	public void setItem(Item item) {
		this.item = item;
	}
	
	public Item getItem() {
		return this.item;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_view_single_layout, container, false);
        return layout;
    }
	
	@Override
    public void onResume() {
        super.onResume();

        // Loaded on each resume rather than in onCreateView. A page that comes back without setItem
        // (the activity recreated) has no item and loads nothing.
        this.webView = (WebView) getView().findViewById(R.id.WebViewItemDescription);
        if (item == null) {
            return;
        }
        // A null base URL and an about:blank history URL; the description is loaded as HTML text
        // in UTF-8.
        this.webView.loadDataWithBaseURL(null, item.getDescription(), "text/html", "UTF-8", "about:blank");
        this.webView.forceLayout();
	}
}
