package android.service.media;

/** Keeps what a MediaBrowserService sends, as the framework's browser connection would receive it. */
public class ResultCatcher<T> extends MediaBrowserService.Result<T> {

	/**
	 * Null until onResultSent has run.
	 */
	public T result;

	public ResultCatcher(MediaBrowserService service) {
		// Result is an inner class of the service, so it needs the service instance as its outer
		// object.
		service.super("job test");
	}

	/**
	 * Package-private in the framework; this class sits in android.service.media to override it.
	 */
	@Override
	void onResultSent(T result, int flags) {
		this.result = result;
	}
}
