/*
 * Compares the global options received from the server with a snapshot of the local ones through
 * PojoComparer, and notifies observers only when at least one field differs.
 */
package com.welrifen.sync;

import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;

public class GlobalFeedOptionsReconciler {

	public void reconcile(Observers<GlobalFeedOptionsSynchronizationEvent> feedSynchronizationChangedObservers, GlobalFeedOptions globalFeedOptions,
	        FeedConfiguration feedConfiguration) {
		GlobalFeedOptionsSerializer existingFeedConfiguration = new GlobalFeedOptionsSerializer(globalFeedOptions);
		GlobalFeedOptionsSerializer newFeedConfiguration = feedConfiguration.getGlobalFeedOptionsSerializer();

		PojoComparer.CompareResult result = PojoComparer.compare(newFeedConfiguration, existingFeedConfiguration);

		if (result.getNumFieldsDifferent() > 0) {
			LOG.i(this, "Updating global feed options " + result.getFieldDifferences());
			// Observers receive the server's values, not the local snapshot, and the event carries
			// no context.
			feedSynchronizationChangedObservers.notifyObservers(new GlobalFeedOptionsSynchronizationEvent(newFeedConfiguration, null));
		}
	}
}
