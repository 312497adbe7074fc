package com.welrifen.core.updater;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * In the end, we end up with a lot of "other things to run after a feed
 * refresh". We need to support this "many special handlers" pattern and give it
 * a name
 * 
 */
public class ChannelUpdatePostProcessors {
	private List<IUpdatePostProcessor> updatePostProcessors = new ArrayList<ChannelUpdatePostProcessors.IUpdatePostProcessor>();

	public int size() {
		return updatePostProcessors.size();
	}

	public void addPostProcessor(IUpdatePostProcessor updatePostProcessor) {
		updatePostProcessors.add(updatePostProcessor);
	}

	/**
	 * Call all handlers and then empty list so we don't accidently call them
	 * again
	 */
	void doPostProcessing(ChannelUpdater updater, Channel existingChannel, Channel freshChannel, ItemList itemsAdded) {
		// Processors may call updater.updateChannel again, so they run from a copy of the list.
		// Cleared before the run, so each processor fires once per registration.
		List<IUpdatePostProcessor> processors = new ArrayList<IUpdatePostProcessor>(updatePostProcessors);
		updatePostProcessors.clear();
		for (IUpdatePostProcessor updatePostProcessor : processors) {
			updatePostProcessor.process(updater, existingChannel, freshChannel, itemsAdded);
		}
	}

	public interface IUpdatePostProcessor {
		void process(ChannelUpdater channelUpdater, Channel existingChannel, Channel freshChannel, ItemList itemsAdded);
	}
}
