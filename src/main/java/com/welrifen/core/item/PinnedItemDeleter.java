/*
 * Deletes the pinned items of an ItemList without blocking the caller. A toast is shown first; the
 * background worker collects the pinned items, then posts each deletion to a Handler on the main
 * looper so deleteItem runs on the main thread. The optional listener runs in onPostExecute, and
 * the returned task has already been started.
 */
package com.welrifen.core.item;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welrifen.util.Sleeper;

import java.util.ArrayList;
import java.util.List;

public class PinnedItemDeleter {

	public interface ICompletionListener {
		void onComplete();
	}
	
	public AsyncTask<Void, Void, List<Item>> delete(final Context context, final ItemList items, final ICompletionListener completionListener) {
		Toast.makeText(context, "Deleting pinned episodes",  Toast.LENGTH_SHORT).show();
		
		AsyncTask<Void, Void, List<Item>> task = new AsyncTask<Void, Void, List<Item>>() {
			@Override
			protected List<Item> doInBackground(Void... params) {
				List<Item> itemsToDelete = new ArrayList<Item>();
				for(Item item : items) {
					if(item.isPinned()) {
						itemsToDelete.add(item);
					}
				}
				
				for(final Item item : itemsToDelete) {
					// Deletion runs on the main thread
					Handler handler = new Handler(Looper.getMainLooper()) {
						
						@Override
						public void handleMessage(Message msg) {
							item.getChannel().deleteItem(item, "Deleting pinned episode");							
						}
						
					};
					
					handler.sendEmptyMessage(0);
					// The worker pauses 50 ms after posting each deletion, so n pinned items keep
					// the task running for at least n × 50 ms; for example, 10 items take at least
					// half a second.
					Sleeper.sleep(50L);
				}
				
				
				return itemsToDelete;
			}
			
			@Override
			protected void onPostExecute(List<Item> result) {
				if(completionListener != null) {
					completionListener.onComplete();
				}
			}
		};
		
		task.execute();
		return task;
	}
}
