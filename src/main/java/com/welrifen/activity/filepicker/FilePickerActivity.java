package com.welrifen.activity.filepicker;

import android.os.Environment;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

/**
 * The NoNonsense file picker, showing only .zip backups through DCFilePickerFragment.
 */
public class FilePickerActivity extends AbstractFilePickerActivity<File> {

	@Override
	protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode, boolean allowMultiple,
			boolean allowCreateDir, boolean allowExistingFile, boolean singleClick) {
		DCFilePickerFragment fragment = new DCFilePickerFragment();
		fragment.setArgs(startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath(),
				mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
		return fragment;
	}
}
