/*
 * Base list activity for background work. A subclass shows a progress dialog, runs work off the
 * main thread, records any failure in the shared exception field and then calls finishThread.
 * finishThread posts to the handler, which dismisses the dialog and either shows the error or
 * returns RESULT_OK and finishes. It then calls onResume.
 */
package com.welrifen.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.welrifen.activity.flurry.FlurryListActivity;
import com.welrifen.util.Dialogs;

public abstract class ThreadedListActivity extends FlurryListActivity {

	protected final Handler mHandler = new Handler();

	protected ProgressDialog progressDialog = null;
	protected Exception exception = null;
	protected View view = null;
	protected boolean initialized = false;


	protected void finishThread(){
		if (exception == null) {
			initialized = true;
		} 
		// Posting moves result handling onto the thread whose looper mHandler was built with,
		// because the dialog and finish calls must run there rather than on the worker thread.
		mHandler.post(resultsRunnable);  
	}

	private final Runnable resultsRunnable = new Runnable()  
	{  
		public void run()  
		{  
			progressDialog.dismiss();
			handleResults();
			onResume(); 
		}  
	};
	protected void handleResults(){
		if (exception != null) {
			Dialogs.showException(this, exception, true);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void showDialog(String message){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		progressDialog.dismiss();
	}

}
