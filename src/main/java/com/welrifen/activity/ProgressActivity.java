/*
 * Runs the task given to setTask on a background thread while an indeterminate progress dialog
 * shows the task's text. It then passes completion, with any caught exception, to finishThread in
 * the parent class. finish clears the task, so setTask must be called before each launch.
 */
package com.welrifen.activity;

import android.os.Bundle;

public class ProgressActivity extends ThreadedListActivity {

	private static Task task;

	public static void setTask(Task task) {
		ProgressActivity.task = task;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showDialog(task.getDialogText());

		Thread t = new Thread() {
			public void run() {
				try {
					task.doInBackground();
				} catch (Exception e) {
					exception = e;
				} finally {
					ProgressActivity.this.finishThread();
				}
			}
		};
		t.start();
	}

	@Override
	public void finish() {
		super.finish();
		task = null;
	}

	public interface Task {
		public void doInBackground();
		public String getDialogText();
	}
}
