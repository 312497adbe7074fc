package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mediarouter-v7's MediaRouteSelector (mediarouter-v7 is not served): the control
 * categories of the routes a MediaRouteButton would offer.
 */
public class MediaRouteSelector {

	private final List<String> controlCategories = new ArrayList<String>();

	public List<String> getControlCategories() {
		return controlCategories;
	}
}
