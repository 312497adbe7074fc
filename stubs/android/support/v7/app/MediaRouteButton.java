package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for mediarouter-v7's MediaRouteButton (mediarouter-v7 is not served): a plain button
 * that keeps its route selector. With no Cast device it is never shown.
 */
public class MediaRouteButton extends Button {

	private MediaRouteSelector routeSelector;

	public MediaRouteButton(Context context) {
		super(context);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Accepts null, unlike the library, which throws.
	 */
	public void setRouteSelector(MediaRouteSelector selector) {
		routeSelector = selector;
	}
}
