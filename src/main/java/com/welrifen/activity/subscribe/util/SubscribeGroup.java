package com.welrifen.activity.subscribe.util;

/**
 * One tile of the category or network grids: a title, the address it opens and its image.
 */
public class SubscribeGroup {
	private final String title;
	private final String url;
	private final String imageUrl;

	/**
	 * All three values are fixed here; there are no setters.
	 */
	public SubscribeGroup(String title, String url, String imageUrl) {
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
