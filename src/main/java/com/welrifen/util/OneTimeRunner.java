package com.welrifen.util;

import android.content.Context;
import android.content.SharedPreferences;

//runs a block of code once & only once, tracks completion via shared preferences
public class OneTimeRunner {
	private Context context = null;
	private String action = null;
	
	public OneTimeRunner(Context context, String action) {
		this.context = context;
		this.action = action;
	}
	
	
	/**
	 * A missing key counts as not run.
	 */
	public boolean hasRun() {
		SharedPreferences settings = context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", Context.MODE_PRIVATE);
		boolean hasRun = settings.getBoolean(action, false);
		return hasRun;
	}
	
	public void markAsRun() {
	    // We need an Editor object to make preference changes.
	    SharedPreferences settings = context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(action, true);
	    editor.commit();		
	}
	
	/**
	 * The flag is saved only after the runnable returns, so if it throws it runs again next time.
	 * Two threads calling this together may both run it.
	 */
	public boolean run(OneTimeRunnable runnable) {
		boolean runSuccess = false;
		
		if (!hasRun()) {
			runnable.run();
			markAsRun();
			runSuccess = true;
		}
		
		return runSuccess;
	}
	
	
	public interface OneTimeRunnable {
		public void run();
	}
}
