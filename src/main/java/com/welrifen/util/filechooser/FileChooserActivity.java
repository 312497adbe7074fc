/*
 * Lets the user browse directories and pick one, returning its absolute path as the SELECTED_PATH
 * result extra and through an optional static ResultListener. currentDirectory and the inflated
 * view are static, so they outlive any one instance. onResume applies START_PATH, wires the select
 * and cancel buttons and fills the list; each list click may move currentDirectory and then
 * refills the list.
 */
package com.welrifen.util.filechooser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.activity.flurry.FlurryListActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileChooserActivity extends FlurryListActivity {
	
	public static final String START_PATH = "START_PATH";
	public static final String SELECTED_PATH = "SELECTED_PATH";
	public static final String PARENT_DIRECTORY = "..";
	
	/**
	 * Starts at the app's storage directory and keeps the last browsed location across instances
	 * when no START_PATH is given; getCurrentDirectory reads it.
	 */
	private static File currentDirectory = new File(Storage.getWelriFenDirectory());
	private static View view=null;
	private FileChooserAdapter adapter = new FileChooserAdapter(this);
	private static ResultListener resultListener = null;
	
	public interface ResultListener {
		void onResult(int result, String path);
	}
	
	/*
	 * Should set/clear each time an activity request is made
	 */
	public static void setResultListener(ResultListener resultListener) {
		FileChooserActivity.resultListener = resultListener;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (WelriFenUtil.forceRootActivity(this) == false) {
	        view = AndroidUtil.inflateLayout(this, null, R.layout.storage_chooser_layout);
	        setContentView(view);
	    }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        
        // Read on every resume, so coming back to the activity resets browsing to the start path.
        String startPath = getIntent().getStringExtra(START_PATH);
		if (startPath != null) {
	    	currentDirectory = new File(startPath);
		}
        
        Button buttonSelectDirectory = (Button) view.findViewById(R.id.buttonSelectDirectory);
        buttonSelectDirectory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The extra is put on the launching intent itself, so the result also carries the
				// caller's original extras.
				getIntent().putExtra(SELECTED_PATH, currentDirectory.getAbsolutePath());
				setResult(RESULT_OK, getIntent());
				notifyListener(RESULT_OK);
		        finish();
			}
        });

        Button buttonSelectDirectoryCancel = (Button) view.findViewById(R.id.buttonSelectDirectoryCancel);
        buttonSelectDirectoryCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED, getIntent());
				// The listener still gets the current directory's path on cancel; only the result
				// code differs.
				notifyListener(RESULT_CANCELED);
		        finish();
			}
        });

		populateAdapter();
	}
	
	private void notifyListener(int result) {
		if (resultListener != null) {
			resultListener.onResult(result, currentDirectory.getAbsolutePath());
		}
		resultListener = null;
	}
	
	private void populateAdapter() {
		// A failed listing only warns; the path and the parent entry are still shown so the user
		// can go back up.
		if (currentDirectory.listFiles() == null) {
			Toast.makeText(this, "Cannot list directory: " + currentDirectory.getAbsolutePath(), Toast.LENGTH_LONG).show();
		}
		
		// Set the current directory field
		TextView textViewCurrentDirectory = (TextView) view.findViewById(R.id.textViewCurrentDirectory);
		textViewCurrentDirectory.setText(currentDirectory.getAbsolutePath());
		
		List<File> fileList = new ArrayList<File>();
		
		// Allow user to select the parent directory
		fileList.add(new File(currentDirectory + File.separator + PARENT_DIRECTORY));
		
		// Add the files and folders of the current directory
		if (currentDirectory.exists() && currentDirectory.listFiles() != null) {
			List<File> currentDirectoryContents = Arrays.asList(currentDirectory.listFiles());
			// File.compareTo orders by path string; the sort runs in place on the fixed-size list
			// backed by the listFiles array.
			Collections.sort(currentDirectoryContents);
			fileList.addAll(currentDirectoryContents);
		}
		
		adapter.getContents().clear();
		adapter.addAll(fileList);
		setListAdapter(adapter);
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = (File) getListAdapter().getItem(position);
		if (file.isDirectory()) {
			// The first entry is currentDirectory plus a separator and "..", so its name is "..";
			// navigation uses getParentFile instead so the stored path stays plain, e.g. /a/b
			// becomes /a, and at the root nothing changes.
			if (file.getName().equals(PARENT_DIRECTORY)) {
				if (currentDirectory.getParentFile() != null) {
					if (currentDirectory.getParentFile().listFiles() == null) {
						Toast.makeText(this, "Cannot list directory: " + currentDirectory.getParentFile().getAbsolutePath(), Toast.LENGTH_LONG).show();
					} else {
						currentDirectory = currentDirectory.getParentFile();
					}
				}
			} else {
				// A directory whose listing is null is not entered, and a click on a plain file
				// just redraws the same list.
				if (file.listFiles() == null) {
					Toast.makeText(this, "Cannot view directory", Toast.LENGTH_SHORT).show();
				} else {
					currentDirectory = file;
				}
			}
		}
		populateAdapter();
	}
	
	public static File getCurrentDirectory() {
		return currentDirectory;
	}
	
	public static void cleanUp() {
		view = null;
	}
}
