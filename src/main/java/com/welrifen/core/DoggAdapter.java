package com.welrifen.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T: subclasses give the row layout and fill a row from its T.
 * Callers that change the contents call notifyDataSetChanged themselves.
 */
public abstract class DoggAdapter<T> extends BaseAdapter {

	private final List<T> contents = new ArrayList<T>();
	/**
	 * Rows are inflated with whichever context was set last.
	 */
	private Context context;
	private boolean applyTheme = true;

	public DoggAdapter(Context context) {
		this.context = context;
	}

	protected abstract int getLayoutId();

	protected abstract void populateView(View view, T item, int position);

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Off, the rows keep their own background instead of the theme's row selector.
	 */
	public void setApplyTheme(boolean applyTheme) {
		this.applyTheme = applyTheme;
	}

	/**
	 * The live list: changes to it change the adapter.
	 */
	public List<T> getContents() {
		return contents;
	}

	public void add(T item) {
		contents.add(item);
	}

	public void addAll(List<T> items) {
		contents.addAll(items);
	}

	public void remove(T item) {
		// Removes the first item equal to the given one; nothing happens when it is absent.
		contents.remove(item);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public T getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is handed on for reuse, so populateView must set every field a row shows.
		View view = AndroidUtil.inflateLayout(context, convertView, getLayoutId());
		if (applyTheme) {
			Themes.Adapters.Row.Selector.apply(view);
		}
		populateView(view, getItem(position), position);
		return view;
	}
}
