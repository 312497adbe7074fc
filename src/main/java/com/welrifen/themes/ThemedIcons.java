/*
 * Resolves action icons to drawable ids that match the current theme. getActionId reads
 * Themes.Config.getTheme on every call, so an id fetched before a theme change stays on the old
 * set. Only THEME_DARK picks the dark switch, and every other value, THEME_LIGHT included, falls
 * to the light one. Both switches cover all 21 ActionIcon constants, so 0 is returned only for a
 * constant added without cases in both.
 */
package com.welrifen.themes;

import com.torvenex.android.applications.welrifen.v1_0.R;

public class ThemedIcons {

	/**
	 * Adding a constant needs a case in both the dark and the light switch, or that theme gets 0.
	 */
	public enum ActionIcon {Audio, Video, News, Folder, User, Dynamic, Add, SleepTimer, Refresh, RefreshCancel, Download, EventLog, AndroidMarket, Settings, Help, ReportProblem, Licenses, About, Exit, ArrowUp, ArrowDown};

	public static int getActionId(ActionIcon icon)
	{
		int id = 0;
		
		// Compared with THEME_DARK rather than THEME_LIGHT, so an unrecognised theme value gets
		// light icons.
		if (Themes.Config.getTheme() == Themes.THEME_DARK)
		{
			//
			// Dark icons
			//
			
			switch (icon)
			{
			case Audio:
				id = R.drawable.ic_action_audio_dark;	
				break;
				
			case Video:
				id = R.drawable.ic_action_video_dark;
				break;
				
			case News:
				id = R.drawable.ic_action_news_dark;
				break;
				
			// Same drawable as Icons.Icon.FOLDER_OPEN, which ignores the theme.
			case Folder:
				id = R.drawable.ic_action_folder_open_dark;
				break;
				
			case User:
				id = R.drawable.ic_action_user_dark;
				break;
				
			case Dynamic:
				id = R.drawable.ic_action_dynamic_playlist_dark;
				break;
				
			case Add:
				id = R.drawable.ic_action_add_feed_dark;
				break;
				
			case SleepTimer:
				id = R.drawable.ic_action_sleep_timer_dark;
				break;
				
			// Refresh, Download, EventLog, Settings and Help use unsuffixed drawables in the dark
			// set, the same ones Icons returns for REFRESH and DOWNLOAD.
			case Refresh:
				id = R.drawable.ic_action_refresh;
				break;
				
			case RefreshCancel:
				id = R.drawable.ic_action_refresh_cancel_dark;	
				break;
				
			case Download:
				id = R.drawable.ic_action_download;
				break;
				
			case EventLog:
				id = R.drawable.ic_action_event_log;
				break;
				
			case AndroidMarket:
				id = R.drawable.ic_action_shop_dark;
				break;
				
			case Settings:
				id = R.drawable.ic_action_settings;
				break;
				
			case Help:
				id = R.drawable.ic_action_help;
				break;
				
			case ReportProblem:
				id = R.drawable.ic_action_report_problem_dark;
				break;
				
			case Licenses:
				id = R.drawable.ic_action_licenses_dark;
				break;
				
			case About:
				id = R.drawable.ic_action_about_dark;
				break;
				
			case Exit:
				id = R.drawable.ic_action_exit_dark;
				break;
				
			case ArrowUp:
				id = R.drawable.ic_action_arrow_up_dark;
				break;

			case ArrowDown:
				id = R.drawable.ic_action_arrow_down_dark;
				break;
			}
		}
		else
		{
			//
			// Light icons
			//
			
			switch (icon)
			{
			case Audio:
				id = R.drawable.ic_action_audio_light;	
				break;
				
			case Video:
				id = R.drawable.ic_action_video_light;
				break;
				
			case News:
				id = R.drawable.ic_action_news_light;
				break;
				
			// Light names follow the dark ones with _light in place of _dark, or appended to an
			// unsuffixed name: ic_action_refresh becomes ic_action_refresh_light.
			case Folder:
				id = R.drawable.ic_action_folder_open_light;
				break;
				
			case User:
				id = R.drawable.ic_action_user_light;
				break;
				
			case Dynamic:
				id = R.drawable.ic_action_dynamic_playlist_light;
				break;
				
			case Add:
				id = R.drawable.ic_action_add_feed_light;
				break;
				
			case SleepTimer:
				id = R.drawable.ic_action_sleep_timer_light;
				break;
				
			case Refresh:
				id = R.drawable.ic_action_refresh_light;
				break;
				
			case RefreshCancel:
				id = R.drawable.ic_action_refresh_cancel_light;	
				break;
				
			case Download:
				id = R.drawable.ic_action_download_light;
				break;
				
			case EventLog:
				id = R.drawable.ic_action_event_log_light;
				break;
				
			case AndroidMarket:
				id = R.drawable.ic_action_shop_light;
				break;
				
			case Settings:
				id = R.drawable.ic_action_settings_light;
				break;
				
			case Help:
				id = R.drawable.ic_action_help_light;
				break;
				
			case ReportProblem:
				id = R.drawable.ic_action_report_problem_light;
				break;
				
			case Licenses:
				id = R.drawable.ic_action_licenses_light;
				break;
				
			case About:
				id = R.drawable.ic_action_about_light;
				break;
				
			case Exit:
				id = R.drawable.ic_action_exit_light;
				break;
				
			case ArrowUp:
				id = R.drawable.ic_action_arrow_up_light;
				break;

			case ArrowDown:
				id = R.drawable.ic_action_arrow_down_light;
				break;
			}
		}
		
		// 0 here means the switch for the active theme had no case for icon.
		return id;
	}
	

}
