package com.welrifen.menus;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistEditor;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;

/**
 * Shows the rows of a SimpleMenuActivity in a popup under a view, without starting it. One popup
 * at a time.
 */
public class PopupMenu {

	private static final int WIDTH_DP = 300;
	/**
	 * Only getInstance is synchronized; the popup itself is meant to be used from the UI thread.
	 */
	private static PopupMenu instance = null;

	private PopupWindow popupWindow = null;
	private SimpleMenuActivity menu = null;

	private PopupMenu() {
	}

	public static synchronized PopupMenu getInstance() {
		if (instance == null) {
			instance = new PopupMenu();
		}
		return instance;
	}

	public void displayPopupMenu(Activity activity, final SimpleMenuActivity simpleMenu, View anchor) {
		// Closes any popup already shown, so only one is open at a time; the new
		// SimpleMenuActivity then replaces menu.
		dismiss();
		menu = simpleMenu;
		final ListView listView = new ListView(activity);
		Themes.ListViews.apply(listView);
		simpleMenu.showInPopup(activity, listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				simpleMenu.doClick(listView, view, position, id);
			}
		});
		// The width is 300 dp in pixels, and the height follows the rows. The last argument makes
		// the popup focusable, so it takes key events such as Back.
		popupWindow = new PopupWindow(listView, AndroidUtil.getPixelFromDensity(activity.getResources(), WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for touches outside to close the popup; the list draws its own.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Set to null so isShowing is false afterwards; menu still points to the last
			// SimpleMenuActivity.
			popupWindow = null;
		}
	}

	/**
	 * Rebuilds the rows of the shown menu, e.g. after a playlist was edited from it.
	 */
	public AudioPlaylistEditor.IPlaylistUpdate getAdapterResetListener() {
		return new AudioPlaylistEditor.IPlaylistUpdate() {
			@Override
			public void onUpdate(Playlist playlist) {
				// A listener made earlier can fire after the popup closed. Rows are rebuilt only
				// while a popup shows, and for whichever menu is current then.
				if (isShowing()) {
					menu.resetListAdapter(true);
				}
			}
		};
	}
}
