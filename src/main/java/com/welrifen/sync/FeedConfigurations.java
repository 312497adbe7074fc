/*
 * Deserializes a JSON array into a list of FeedConfiguration objects and serializes the list back,
 * using the shared Gson builder.
 */
package com.welrifen.sync;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class FeedConfigurations extends ArrayList<FeedConfiguration>  {

	public static FeedConfigurations createInstance(String json) {
		
		return GsonHelper.getBuilder().fromJson(json, FeedConfigurations.class);
		
	}
	public String toJson() {
		return GsonHelper.getBuilder().toJson(this);
	}

}
