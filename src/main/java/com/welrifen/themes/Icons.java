/*
 * Maps fixed, theme-independent icon names to drawable resource ids. Icon covers general action
 * and header icons and EpisodeIcon covers icons on episode rows. Each enum has its own lookup, and
 * the two share names such as DOWNLOAD and WARNING without sharing drawables. Every constant of
 * both enums has a case, so a result of 0 only comes from a constant added without a matching
 * case.
 */
package com.welrifen.themes;

import com.torvenex.android.applications.welrifen.v1_0.R;

public class Icons {

	public enum Icon {AUTO_PLAY_ON, AUTO_PLAY_OFF,
					  DOWNLOAD, DOWNLOAD_PAUSED,
					  QUEUE_FAILED, QUEUE_CLEAR,
					  EPISODE_STATE_NEW, EPISODE_STATE_IN_PROGRESS, EPISODE_STATE_DONE,
					  VIEW_NOTES,
					  DONE_SHOW, DONE_HIDE, 
					  WARNING, FEED_OPTIONS,
					  SWAP_ORDER_UP, SWAP_ORDER_DOWN,
					  ANDROID_MARKET, BACK,
					  REFRESH, 
					  OVERFLOW,
					  THREE_BARS,
					  PERMISSIONS,
					  FOLDER_OPEN};
	


	/**
	 * A null icon throws NullPointerException at the switch rather than returning 0.
	 */
	public static int getId(Icon icon)
	{
		// 0 is kept when no case matches, and 0 is not a valid resource id.
		int id = 0;

		switch (icon)
		{
		case AUTO_PLAY_ON:
			id = R.drawable.ic_action_auto_play_on;
			break;

		case AUTO_PLAY_OFF:
			id = R.drawable.ic_action_auto_play_off;
			break;
			
		// Shares its drawable with the dark Folder icon in ThemedIcons.
		case FOLDER_OPEN:
			id = R.drawable.ic_action_folder_open_dark;
			break;
			
		case PERMISSIONS:
			id = R.drawable.ic_action_permissions;
			break;
			
		case THREE_BARS:
			id = R.drawable.ic_header_menu;
			break;
			
		case OVERFLOW:
			id = R.drawable.ic_action_overflow_white;
			break;
			
		case REFRESH:
			id = R.drawable.ic_action_refresh;
			break;
			
		case BACK:
			id = R.drawable.ic_header_back;
			break;
			
		case ANDROID_MARKET:
			id = R.drawable.ic_action_shop_dark;
			break;
			
		case SWAP_ORDER_DOWN:
			id = R.drawable.ic_action_swap_order_down;
			break;

		case SWAP_ORDER_UP:
			id = R.drawable.ic_action_swap_order_up;
			break;
			
		case DONE_HIDE:
			id = R.drawable.ic_action_done_hide;			
			break;
			
		case WARNING:
			id = R.drawable.ic_action_warning;			
			break;

		case FEED_OPTIONS:
			id = R.drawable.ic_action_feed_options;			
			break;

		case DONE_SHOW:
			id = R.drawable.ic_action_done_show;			
			break;

		case VIEW_NOTES:
			id = R.drawable.ic_action_view_notes;			
			break;

		case EPISODE_STATE_IN_PROGRESS:
			id = R.drawable.ic_action_episode_state_in_progress;			
			break;

		case EPISODE_STATE_NEW:
			id = R.drawable.ic_action_episode_state_new;			
			break;

		case EPISODE_STATE_DONE:
			id = R.drawable.ic_action_episode_state_done;			
			break;


		case QUEUE_CLEAR: 
			id = R.drawable.ic_action_queue_clear;		
			break;

		case QUEUE_FAILED: 
			id = R.drawable.ic_action_queue_failed;		
			break;

		case DOWNLOAD_PAUSED: 
			id = R.drawable.ic_action_download_paused;		
			break;

		case DOWNLOAD:
			id = R.drawable.ic_action_download;
			break;
		}

		return id;
	}
	


	/**
	 * Episode icons are separate from Icon, so EpisodeIcon.DOWNLOAD and Icon.DOWNLOAD map to
	 * different drawables.
	 */
	public enum EpisodeIcon {PIN, DOWNLOAD, STOP_DOWNLOAD, PLAY, STREAM, SHOW, WARNING, PAUSE_STREAM, UNKNOWN, PAUSE, MENU};
	
	/**
	 * Resolves to the _light drawable set whatever the configured theme; a null icon throws at the
	 * switch.
	 */
	public static int getEpisodeId(EpisodeIcon icon)
	{
		int id = 0;

		switch(icon)
		{
		case DOWNLOAD:
			id = R.drawable.ic_episode_download_light;
			break;

		case MENU:
			id = R.drawable.ic_episode_menu_light;
			break;

		case PAUSE:
			id = R.drawable.ic_episode_pause_light;
			break;

		case PAUSE_STREAM:
			id = R.drawable.ic_episode_pause_stream_light;
			break;

		case PIN:
			id = R.drawable.ic_episode_pin_icon_light;
			break;

		case PLAY:
			id = R.drawable.ic_episode_play_light;
			break;

		case SHOW:
			id = R.drawable.ic_episode_show_light;
			break;

		case STOP_DOWNLOAD:
			id = R.drawable.ic_episode_stop_download_light;
			break;

		// STREAM maps to the play-stream drawable, while PAUSE_STREAM has its own pause-stream
		// one.
		case STREAM:
			id = R.drawable.ic_episode_play_stream_light;
			break;

		case UNKNOWN:
			id = R.drawable.ic_episode_unknown_light;
			break;
			
			
		case WARNING:
			id = R.drawable.ic_episode_warning_light;
			break;
		}

		return id;
	}

}
