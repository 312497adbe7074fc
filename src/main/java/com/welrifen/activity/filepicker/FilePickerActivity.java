/*
 * Hands the NNF activity a DCFilePickerFragment as its picker, passing on every option it
 * receives: start path, mode, multiple selection, folder creation, existing files and single
 * click.
 */
package com.welrifen.activity.filepicker;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

/**
 * NNF file picker screen that shows only .zip backups, through DCFilePickerFragment.
 */
public class FilePickerActivity extends AbstractFilePickerActivity<File> {

	@Override
	protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode, boolean allowMultiple, boolean allowCreateDir, boolean allowExistingFile, boolean singleClick) {
		DCFilePickerFragment fragment = new DCFilePickerFragment();
		fragment.setArgs(startPath, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
		return fragment;
	}
}
