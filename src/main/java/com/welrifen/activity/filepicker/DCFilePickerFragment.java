/*
 * File picker fragment that narrows the list to ZIP files. It uses its own row layouts, and its
 * visibility check hides every plain file whose path does not end in ".zip", in any letter case.
 */
package com.welrifen.activity.filepicker;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerFragment;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;

/**
 * I could not make the NNF picker directly pick ZIP files, so had to override the appearance, and the matching
 */
public class DCFilePickerFragment extends FilePickerFragment {
	private static final String EXTENSION = ".zip";

	/**
	 * View type 0 gets a header holder and type 2 gets a checkable holder. Every other type gets a
	 * directory holder. Header and directory rows share the same directory layout.
	 */
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case 0:
				View v = LayoutInflater.from(getActivity())
					.inflate(R.layout.nnf_filepicker_listitem_dir_mine, parent, false);
				holder = new AbstractFilePickerFragment.HeaderViewHolder(v);
				break;
			case 2:
				v = LayoutInflater.from(getActivity())
					.inflate(R.layout.nnf_filepicker_listitem_checkable_mine, parent, false);
				holder = new AbstractFilePickerFragment.CheckableViewHolder(v);
				break;
			default:
				v = LayoutInflater.from(getActivity())
					.inflate(R.layout.nnf_filepicker_listitem_dir_mine, parent, false);
				holder = new AbstractFilePickerFragment.DirViewHolder(v);
				break;
		}
		return holder;
	}

	/**
	 * Returns the text from the last dot in the whole path, including the dot, or null if there is
	 * no dot. For example "/sd/Backup.ZIP" gives ".ZIP". For "/sd/my.dir/file" it gives
	 * ".dir/file", which does not match.
	 */
	private String getExtension(@NonNull File file) {
		String path = file.getPath();
		int i = path.lastIndexOf(".");
		if (i < 0) {
			return null;
		} else {
			return path.substring(i);
		}
	}

	/**
	 * Can only hide items the superclass would already show. Directories and pickers in
	 * directory-only mode are left as the superclass decides. A null extension compares unequal,
	 * so files with no dot are hidden.
	 */
	@Override
	protected boolean isItemVisible(final File file) {
		boolean ret = super.isItemVisible(file);
		if (ret && !isDir(file) && (mode == MODE_FILE || mode == MODE_FILE_AND_DIR)) {
			ret = EXTENSION.equalsIgnoreCase(getExtension(file));
		}
		return ret;
	}
}
