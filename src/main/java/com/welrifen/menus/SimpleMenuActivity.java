package com.welrifen.menus;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistDeleter;
import com.welrifen.activity.playlist.audio.AudioPlaylistEditor;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistEditor;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.activity.playlist.user.UserPlaylistEditor;
import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;

import java.util.List;

/**
 * A list of SimpleMenuRows. It runs as a screen of its own, or PopupMenu shows its rows in a popup
 * over another activity (then it is never started, and finish() closes the popup).
 */
public abstract class SimpleMenuActivity extends ListActivity {

	/**
	 * A new adapter is made on every resetListAdapter. Rows added through addRow go only into the
	 * adapter current at that time.
	 */
	private SimpleMenuRowAdapter adapter;
	/** The activity the popup is shown over; null when this runs as a screen. */
	private Activity popupHost = null;
	/**
	 * Set together with popupHost, and only by showInPopup.
	 */
	private ListView popupListView = null;

	/**
	 * Called by resetListAdapter when rebuildRows is true. It adds rows through addRow, into the
	 * adapter just made.
	 */
	public abstract void addRows();

	/**
	 * Receives clicks both as a screen and from the popup; position is the row's index in getRows.
	 */
	public abstract void doClick(ListView listView, View view, int position, long id);

	public String getSimpleTitle() {
		return "";
	}

	public String getDescription() {
		return "";
	}

	protected boolean isShowDescription() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so the theme reaches the window and the
		// views made here.
		Themes.Misc.applyTheme(this);
		super.onCreate(savedInstanceState);
		setTitle(getSimpleTitle());
		// The description goes above the list, not into it, so list positions stay row indexes
		// (PlaylistContextMenuBuilder relies on that).
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String description = getDescription();
		if (description != null && description.length() > 0) {
			TextView header = new TextView(this);
			int padding = AndroidUtil.getPixelFromDensity(getResources(), 12);
			header.setPadding(padding, padding, padding, padding);
			header.setText(description);
			layout.addView(header);
		}
		ListView listView = new ListView(this);
		// ListActivity needs a ListView with the id android.R.id.list in its content, or
		// setContentView fails.
		listView.setId(android.R.id.list);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		// Comes after setContentView, because setListAdapter needs that list already in place.
		resetListAdapter(true);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		doClick(listView, view, position, id);
	}

	public SimpleMenuRowAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The adapter is null until onCreate or showInPopup has run, so rows can't be read before
	 * then.
	 */
	public List<SimpleMenuRow> getRows() {
		return adapter.getRows();
	}

	public void addRow(SimpleMenuRow row) {
		adapter.addRow(row);
	}

	/**
	 * Makes a new adapter and, with rebuildRows, fills it through addRows.
	 */
	public void resetListAdapter(boolean rebuildRows) {
		// In a popup this activity was never started, so the host provides the context for the row
		// views.
		Context context = popupHost != null ? popupHost : this;
		adapter = new SimpleMenuRowAdapter(context);
		adapter.setShowDescription(isShowDescription());
		if (rebuildRows) {
			addRows();
		}
		if (popupHost != null) {
			// Editors opened from a row need a running activity, which this one is not.
			adapter.setActivity(popupHost);
			popupListView.setAdapter(adapter);
		} else {
			setListAdapter(adapter);
		}
	}

	/**
	 * Called by PopupMenu: the rows go into listView, shown over host.
	 */
	void showInPopup(Activity host, ListView listView) {
		// popupHost must be set before resetListAdapter, so the adapter goes into listView and not
		// into setListAdapter.
		popupHost = host;
		popupListView = listView;
		resetListAdapter(true);
	}

	@Override
	public void finish() {
		// In a popup, finish() from a row closes the popup; there is no started activity to end.
		if (popupHost != null) {
			PopupMenu.getInstance().dismiss();
		} else {
			super.finish();
		}
	}

	/**
	 * The playlist context menu (PlaylistContextMenuBuilder): edit or delete the row's playlist
	 * through its editor; the rows are rebuilt afterwards.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != MenuIds.EDIT_USER_PLAYLIST_ID && id != MenuIds.DELETE_USER_PLAYLIST_ID
				&& id != MenuIds.EDIT_DYNAMIC_PLAYLIST_ID && id != MenuIds.DELETE_DYNAMIC_PLAYLIST_ID) {
			// Every id other than the four playlist ids gets the default handling.
			return super.onContextItemSelected(item);
		}
		// The row must hold a Playlist whose config is an IEditablePlaylistConfig; anything else
		// fails the casts.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		Playlist playlist = (Playlist) getRows().get(position).getObject();
		IEditablePlaylistConfig config = (IEditablePlaylistConfig) playlist.getConfig();
		AudioPlaylistEditor.IPlaylistUpdate listener = new AudioPlaylistEditor.IPlaylistUpdate() {
			@Override
			public void onUpdate(Playlist updated) {
				resetListAdapter(true);
			}
		};
		if (id == MenuIds.EDIT_USER_PLAYLIST_ID || id == MenuIds.EDIT_DYNAMIC_PLAYLIST_ID) {
			// Any playlist that is not a UserPlaylist is edited as a dynamic one, whichever edit
			// id was picked.
			AudioPlaylistEditor.IPLaylistEditor editor = playlist instanceof UserPlaylist ? new UserPlaylistEditor() : new DynamicPlaylistEditor();
			new AudioPlaylistEditor().show(editor, this, config, AudioPlaylistEditor.Action.EDIT, listener);
		} else {
			// Both delete ids go through the same deleter.
			new AudioPlaylistDeleter().deletePlaylist(this, config, listener);
		}
		// Returning true marks the item as handled, so it is not passed on.
		return true;
	}
}
