package android.support.v7.media;

/**
 * Stand-in for mediarouter-v7's MediaRouteSelector (mediarouter-v7 is not served): the Cast
 * receiver application whose routes a MediaRouteButton would offer.
 */
public class MediaRouteSelector {

	private final String applicationId;

	public MediaRouteSelector(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
